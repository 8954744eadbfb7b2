package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: focus with the keys, a link to a new page (and a missing one), back and forward, 7/9 paging, a pointer tap. */
public class JobNavigationTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("home");
	}

	static Widget page() {
		return GameCanvas2.instance.topTarget().host;
	}

	static int count(String request) {
		int n = 0;
		synchronized (requests) {
			for (String r : requests) if (r.startsWith(request)) n++;
		}
		return n;
	}

	@Test
	public void keysLinksBackForwardPagingAndTap() {
		shows("Welcome");
		Widget2 first = page().getFocusedNode();
		phone.key(Phone.DOWN);
		assertNotSame("focus did not move", first, page().getFocusedNode());
		keysTo("Send", Phone.UP, Phone.FIRE); // follows "To the form"
		requested("GET /forms ");
		keysTo("Welcome", '7'); // back: the frame stack's page 1
		assertEquals(2, count("GET /home "));
		keysTo("Send", '9'); // forward: the frame stack's page 2
		assertEquals(2, count("GET /forms "));
		keysTo("Welcome", '7');
		keysTo("Line 1", Phone.SOFT_RIGHT); // "Long"
		Phone.clearTexts();
		phone.key('9');
		assertTrue("9 did not page down", phone.waitFor(() -> page().getScrollOffset() > 0, 2000));
		shows("Line 30");
		Widget2 home = page().getFocusedNode();
		assertEquals("the link in view gets the focus", 1, home.typeId);
		phone.key('7');
		assertEquals("7 did not page up", 0, page().getScrollOffset());
		phone.key('9', Phone.DOWN);
		// the last line is above the soft-key label
		Widget2 last = page().getFocusedNode();
		assertTrue("last line under the soft keys", Widget2.computeOffset(last) - page().root.y + GameCanvas2.instance.getTopOffset()
				+ last.h <= GameCanvas2.instance.height - ScreenBridge.getFontHeight(GlobalState.fontIndex) - 4);
		// a missing page: its error Alert gets the release of the held key, which does not fire again
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(() -> phone.current() instanceof Alert, 3000));
		Phone.sleep(600);
		phone.release(Phone.FIRE);
		phone.command(phone.commands().get(0).getLabel());
		Phone.sleep(500);
		assertEquals("the held key repeated", 1, count("GET /nopage "));
		int x = home.computeX(0) - page().root.x + 3;
		int y = Widget2.computeOffset(home) - page().root.y + GameCanvas2.instance.getTopOffset() + home.h / 2;
		Phone.clearTexts();
		phone.tap(x, y);
		shows("Welcome");
		assertEquals("tap on the link", 4, count("GET /home "));
		assertTrue(Phone.errors().toString(), Phone.errors().isEmpty());
	}
}
