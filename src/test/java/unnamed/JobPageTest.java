/*
 * Starts the MIDlet once on the "home" test page and checks what it draws. The first test reads
 * one fresh frame for the page's runs, title and soft key labels, checks the font each run was
 * last drawn with, and checks where the focused link and the next link sit. The second test asks
 * the running session for the "styles" page and counts screen pixels of given colours for the
 * image, the block background and the block border. Both tests begin by waiting for "Welcome", so
 * each starts on the home page.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;
import javax.microedition.lcdui.Font;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: a page's text and link runs, headings, bold, italic, line breaks, image, styled block, title and soft keys. */
public class JobPageTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("home");
	}

	@Test
	public void drawsTheRunsTitleAndSoftKeys() {
		shows("Welcome");
		// frame() clears the recorded texts and waits for new frames, so the list holds only what
		// the current page repaints, not the earlier loading.
		List<String> f = frame();
		assertTrue(f.toString(), f.containsAll(java.util.Arrays.asList("Start", "Welcome", "Plain, ", "italic", "To the form",
				"A long page", "Forms", "Long")));
		// bold is drawn twice, one pixel apart
		assertEquals(f.toString(), 2 * Collections.frequency(f, "italic"), Collections.frequency(f, "bold"));
		assertEquals("h1 in the large font", Font.SIZE_LARGE, Phone.fonts.get("Welcome").getSize());
		assertTrue("italic run in italics, plain text not", Phone.fonts.get("italic").isItalic() && !Phone.fonts.get("Plain, ").isItalic());
		// The page's widget box comes from the target on top; on first display its focused node
		// must be a link, which has typeId 1.
		Widget page = GameCanvas2.instance.topTarget().host;
		Widget2 link = page.getFocusedNode();
		assertEquals("the first link has the focus", 1, link.typeId);
		// computeOffset gives the link's absolute y, and subtracting the root's y makes it
		// relative to the page top, so two link heights leave room for the heading line and the
		// text line.
		int y = Widget2.computeOffset(link) - page.root.y;
		assertTrue("heading and text line above the link: " + y, y >= 2 * link.h);
		// Probing one pixel below the link's line, at x=2, must hit a different link, which shows
		// that the break put the second link at the start of the next line.
		Widget2 next = page.findNodeAt(2, y + link.h + 1);
		assertTrue("line break: the second link starts the next line", next != null && next != link && next.typeId == 1);
	}

	@Test
	public void drawsTheStyledBlockAndTheImage() {
		shows("Welcome");
		GameCanvas2.instance.session.send(1, new TextBuffer("styles".toCharArray()));
		shows("A styled block");
		Widget page = GameCanvas2.instance.topTarget().host;
		// Siblings are followed through prevSibling from the first node; nodes with no owner are
		// skipped, and every other node must be as wide as getWidth(1).
		for (Widget2 n = page.getFirstNode().prevSibling; n != null; n = n.prevSibling)
			assertTrue("a heading after a heading and a block after them take the whole width", n.owner == null || n.w == page.getWidth(1));
		// A 24x24 image gives exactly 576 pixels of this colour, and polling for up to 5 s lets
		// the image appear after the text has been drawn.
		assertTrue("image", phone.waitFor(() -> pixels(0x3080C0) == 24 * 24, 5000));
		assertTrue("block background", pixels(0xFFE0A0) > 100);
		assertTrue("block border", pixels(0xC04000) > 50);
		assertFalse("alt text drawn over the image", frame().contains("A blue square"));
	}
}
