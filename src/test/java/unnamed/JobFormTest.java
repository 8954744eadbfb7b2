package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: text inputs through the input dialog, checkbox, radio, select, and the submission. */
public class JobFormTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("forms");
	}

	@Test
	public void fillsTheFieldsAndSubmitsThem() {
		shows("Send");
		phone.press(Phone.FIRE); // the name: the input dialog, which gets the key's release
		assertTrue(phone.waitFor(() -> phone.current() instanceof TextBox, 3000));
		phone.release(Phone.FIRE);
		phone.answer(""); // the page requires a name: refused ...
		assertTrue("empty name taken", phone.waitFor(() -> phone.current() instanceof Alert, 3000));
		phone.command(phone.commands().get(0).getLabel());
		assertTrue("not asked again", phone.waitFor(() -> phone.current() instanceof TextBox, 3000));
		phone.answer("Ann Lee");
		// back on the page, and the key that opened the dialog does not open it again
		assertTrue(phone.waitFor(() -> phone.current() instanceof Canvas, 3000));
		assertFalse("the held key opened it again", phone.waitFor(() -> phone.current() instanceof TextBox, 1000));
		phone.key(Phone.DOWN, Phone.FIRE); // the password
		phone.answer("a&b");
		assertTrue(phone.waitFor(() -> phone.current() instanceof Canvas, 3000));
		phone.key(Phone.DOWN, Phone.FIRE); // checkbox on
		phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE); // radio: blue
		phone.key(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // select: open, Large, take it
		Phone.clearTexts();
		phone.key(Phone.DOWN, Phone.FIRE); // submit
		requested("GET /form?name=Ann+Lee&pw=a%26b&agree=yes&color=blue&size=l ");
		shows("You sent 5 field(s)");
		assertTrue(Phone.errors().toString(), Phone.errors().isEmpty());
	}
}
