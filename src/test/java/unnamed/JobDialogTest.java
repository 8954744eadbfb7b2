package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: a deferred sub-page shown as a dialog with its title, body and two soft buttons. */
public class JobDialogTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("dialog");
	}

	@Test
	public void showsTheDialogAndClosesItWithEitherButton() {
		shows("The first dialog.");
		List<String> f = frame();
		assertTrue(f.toString(), f.containsAll(Arrays.asList("Hello", "Yes", "No", "Dialogs")));
		assertEquals(1, GameCanvas2.instance.modalActive());
		phone.key(Phone.SOFT_LEFT);
		assertEquals("left button", 0, GameCanvas2.instance.modalActive());
		assertFalse(frame().contains("The first dialog."));
		keysTo("The second dialog.", Phone.FIRE); // the link to the second page, which has one too
		assertTrue(frame().contains("Again"));
		phone.key(Phone.SOFT_RIGHT);
		assertEquals("right button", 0, GameCanvas2.instance.modalActive());
		f = frame();
		assertTrue(f.contains("Under the dialog.") && !f.contains("The second dialog."));
	}
}
