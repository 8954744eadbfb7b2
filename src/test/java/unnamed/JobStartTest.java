/*
 * Starts the MIDlet on "home?wait=400" and checks the recorded draw order. At least one of the
 * config's progress texts must be drawn before the page heading. The next fresh frame must show
 * the page without the progress text and with the title bar colour, and no error may have been
 * recorded.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the MIDlet starts, shows the load progress, reads its texts and shows the first page. */
public class JobStartTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("home?wait=400");
	}

	@Test
	public void showsProgressThenTheFirstPageFromStartPage() {
		shows("Welcome");
		requested("GET /home?wait=400 ");
		UiResources config = GameCanvas2.instance.config;
		List<String> drawn = drawn();
		int page = drawn.indexOf("Welcome");
		int progress = -1;
		// Keeps the smallest draw index among the four progress texts; for example, progressBar
		// drawn at index 3 and progressTotal at 7 gives 3, and none drawn leaves -1, which the
		// next assertion rejects.
		for (TextBuffer t : new TextBuffer[] { config.resourceUpperU, config.resourceAQ, config.progressBar, config.progressTotal })
			if (drawn.indexOf(text(t)) != -1 && (progress == -1 || drawn.indexOf(text(t)) < progress)) progress = drawn.indexOf(text(t));
		assertTrue("no progress before the page: " + drawn, progress != -1 && progress < page);
		List<String> frame = frame();
		assertTrue(frame.toString(), frame.containsAll(java.util.Arrays.asList("Start", "Forms", "Long", "To the form")));
		// frame() records only a fresh repaint, so the progress text must be absent now, not
		// merely drawn earlier.
		assertFalse("progress still shown: " + frame, frame.contains(text(config.resourceUpperU)));
		// Masking drops the alpha byte that getRGB returns, leaving 0xRRGGBB to compare.
		assertEquals(0x0152A3, phone.screen().getRGB(100, 5) & 0xFFFFFF); // the title bar
		assertTrue(Phone.errors().toString(), Phone.errors().isEmpty());
	}
}
