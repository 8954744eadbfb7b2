package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 11 on stubs/pages/game.txt: a game script in a GameParser paints with PaintBoard each frame,
 * takes keys and the pointer, opens a GameUI1 dialog, list and list group and gets the choice, and
 * runs a GameUI2 animation and smart rect.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("stubs/pages", "game");
	}

	@Test
	public void paintsAndAnswers() {
		shows("choice none");
		int frames = Phone.frames();
		Phone.clearTexts();
		shows("key 0 up 0 at 0,0");
		assertTrue("painted each frame", Phone.frames() > frames);
		// a colour tag colours its drawStringW line only, not the drawString lines below it
		assertTrue("the tag's colour", pixels(0, 148, 100, 16, c -> c == 0xFF) > 10 && pixels(0, 164, 176, 40, c -> c == 0xFF) == 0);
		// the frames are noisy red and green squares at 150,4 (below the 16 pixels of the title)
		boolean[] seen = new boolean[2];
		phone.waitFor(() -> {
			int red = phone.screen().getRGB(156, 26) >> 16 & 0xFF;
			seen[0] |= red > 0xC0;
			seen[1] |= red < 0x40;
			return seen[0] && seen[1];
		}, 5000);
		assertTrue("the animation shows both frames", seen[0] && seen[1]);
		assertTrue("the smart rect", pixels(120, 126, 40, 30, c -> c >> 16 < 0x40) == 40 * 30);
		phone.key('1'); // the dialog; its second button
		shows("Which colour?");
		phone.key(Phone.RIGHT, Phone.FIRE);
		shows("choice green");
		phone.key('3'); // the list; its third item
		shows("Pick");
		phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		shows("choice blue");
		phone.key('3', Phone.UP); // UP on the first item leaves the list: onlistdeactive
		shows("choice edge");
		phone.tap(60, 100);
		shows("key 51 up 3 at 60,84");
		phone.key('5', Phone.RIGHT); // the list group; RIGHT shows the list of its second tab
		shows("B1");
		phone.key(Phone.FIRE);
		shows("choice b1");
	}

	@Test
	public void showsABarAndRemovesTheAnimation() { // after paintsAndAnswers, which starts from no key
		phone.key('7'); // a bar, a smart rect of only its top row of parts (the others 0 wide and high); the animation once more
		phone.key('9'); // removes the animation, shown twice now
		assertTrue("the bar", pixels(120, 106, 40, 4, c -> c >> 16 < 0x40) == 40 * 4 && pixels(120, 110, 40, 6, c -> c == 0xFFFFFF) == 40 * 6);
		keysTo("Pick", '3'); // the frame is painted on to the list
	}

	@Test
	public void tellsTheTitleAreaAndScrollOfADialogWithNoText() { // after showsABarAndRemovesTheAnimation, which leaves the list open
		phone.key(Phone.UP); // leaves the list
		keysTo("title area 20 scrolled 0", '2'); // its skin asks them
	}
}
