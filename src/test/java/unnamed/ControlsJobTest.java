package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10 on stubs/pages/controls.txt: a game script creates controls in its form and reads their
 * values back; the page script builds a block, styles it and attaches an event that changes it
 * and makes a drop list in a new block.
 */
public class ControlsJobTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("stubs/pages", "controls");
	}

	@Test
	public void controlsAndDom() {
		shows("Values appear here");
		shows("Click me");
		assertTrue("the block's background", pixels(0, 0, 176, 220, c -> c == 0xFFCC99) > 1000);
		assertTrue("the image control", phone.waitFor(() -> pixels(110, 30, 60, 50, c -> c >> 16 < 0x60) == 24 * 24, 3000));
		assertTrue("the block's image", pixels(0, 160, 60, 30, c -> c >> 16 < 0x60) == 12 * 10);
		assertTrue("the button's background", pixels(0, 110, 176, 30, c -> c == 0x99CCFF) > 500);
		assertTrue("the page block's button", pixels(134, 12, 42, 16, c -> c == 0xDDDDDD) > 300);
		phone.tap(30, 132); // the button: its event takes the drop list's selected first item out
		shows("guest,0,00,l,okRead"); // and reads the values into the label: the next item is selected
		assertTrue("the closed list shows it", frame().contains("Large"));
		phone.tap(50, 54); // the text box: the input dialog
		phone.answer("Ann");
		phone.tap(10, 72); // the checkbox
		phone.tap(70, 92); // the second radio
		phone.tap(40, 112); // the drop list opens
		assertTrue("the open list's items", frame().containsAll(java.util.Arrays.asList("Large", "Huge")));
		phone.key(Phone.DOWN, Phone.FIRE); // its second item
		Phone.clearTexts();
		phone.tap(30, 132);
		shows("Ann,1,01,h,okRead");
		phone.tap(50, 155); // the block: its onclick
		shows("Tea"); // the drop list it makes in a new block, with the item added after it
		shows("Clicked 1 colour 16711680 left 20 ");
		shows("size 2 align 2 line 28"); // the next line
		assertTrue("the new text colour, at the right", pixels(100, 0, 76, 220, c -> c == 0xFF0000) > 10
				&& pixels(0, 0, 100, 220, c -> c == 0xFF0000) == 0);
		java.awt.image.BufferedImage s = phone.screen();
		int box = 0, text = 0;
		while ((s.getRGB(10, box) & 0xFFFFFF) != 0xFFCC99) box++; // the block's top, left of its text
		for (int y = 219; y >= 0; y--)
			for (int x = 0; x < 176; x++) if ((s.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) text = y; // the text's top
		assertTrue("the text in the middle of its 28 pixel line", text - box > 6);
		assertTrue("the block stays in place", pixels(0, 0, 20, 220, c -> c == 0xFFCC99) > 100);
	}
}
