package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7 on stubs/pages/script.txt: onload (a loop, a form field, a timer before the page's dialog),
 * a link's onclick (the input dialog), soft-key actions naming procedures (report: form field,
 * arithmetic, scrolling, opening a URL; quit: exit).
 */
public class ScriptPageTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("stubs/pages", "script");
	}

	@Test
	public void handlersAndBuiltInFunctionsRun() {
		shows("Script page");
		assertTrue("onload set the field", Phone.texts().contains("guest"));
		assertFalse("the dialog did not wait for the timer", Phone.texts().contains("Shown after the timer"));
		shows("Shown after the timer");
		phone.key(Phone.SOFT_LEFT, Phone.FIRE); // the dialog's OK, then the link
		phone.answer("Ann");
		keysTo("Form received", Phone.SOFT_LEFT);
		requested("GET /form?who=Ann&sum=3&total=69&calc=47&loads=1&asked=1&scroll=40 ");
		Phone.clearTexts();
		GameCanvas2.instance.session.send(1, new TextBuffer("script".toCharArray()));
		shows("Shown after the timer");
		phone.key(Phone.SOFT_LEFT);
		phone.press(Phone.SOFT_RIGHT); // no settling: the MIDlet ends
		phone.release(Phone.SOFT_RIGHT);
		assertTrue("exit", phone.waitFor(() -> phone.exited(), 5000));
	}
}
