package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player jobs of the embedded game, run from the start as a player would: the page server
 * stand-in serves stubs/pages/war2.txt (its page variable war2init names the game server
 * stand-in), the game's server stand-in stubs/War2Server.java keeps the world, and the MIDlet runs
 * in-process. The jobs follow one another in one game (one MIDlet per JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class War2JobsTest extends PhoneJob {
	static final int L = Phone.LEFT, R = Phone.RIGHT, U = Phone.UP, D = Phone.DOWN, F = Phone.FIRE,
			SL = Phone.SOFT_LEFT, SR = Phone.SOFT_RIGHT;
	static String war2init;

	@BeforeClass
	public static void startPhone() throws Exception {
		port = freePort();
		int game = freePort();
		war2init = "http://localhost:" + game;
		server("game server stand-in", "stubs/War2Server.java", "" + game, "http://localhost:" + port + "/war2");
		server("page server stand-in", "-Dwar2init=" + war2init, "stubs/PageServer.java", "" + port);
		phone = Phone.start("unnamed.Main", "MIDlet-Name: Pages", "Start-Page: http://localhost:" + port + "/war2?user=tester");
	}

	@Test
	public void a_logsInAndShowsTheCity() {
		shows("\u6d1b\u9633(120,300)"); // the city's name and place
		requested("GET /ww2?cmd=503!502!513!701!810!1805!704!806!506,0!2501,3,1,tester,1,0,0,0!501!206");
		assertEquals("page variable set by the page's script", war2init, label(3, "war2init"));
		keysTo("\u6c11\u5c453\u7ea7", SR); // the welcome tip closes: houses, level 3, are selected
	}

	@Test
	public void b_buildsCancelsUpgradesAndDemolishes() {
		keysTo("\u7a7a\u5730", R); // an empty slot
		keysTo("\u5efa \u9020", F, F); // its menu, then "build": the build list
		keysTo("\u7cae\u98df 40", F); // the first row's cost
		keysTo("\u6c11\u5c450\u7ea7", SL); // confirmed: houses at level 0 are being built
		requested("GET /ww2?cmd=507,2,5!513!506,0");
		keysTo("\u53d6\u6d88", F); // the slot's menu now offers speed-up and cancel
		keysTo("\u786e\u5b9a\u8981\u53d6\u6d88\u5efa\u9020\u5417\uff1f", D, F);
		keysTo("\u7a7a\u5730", SL);
		requested("GET /ww2?cmd=508,");
		keysTo("\u5347\u7ea7\u8be6\u60c5", L, F, F); // the houses: upgrade details
		keysTo("\u6c11\u5c453\u7ea7", SL);
		requested("GET /ww2?cmd=510,");
		keysTo("\u62c6\u9664", U, F);
		keysTo("\u6c11\u5c451\u7ea7\uff0c\u786e\u5b9a\u62c6\u9664\uff1f\u60a8\u5c06\u635f\u593175%\u7684\u8d44", D, F);
		phone.key(SL);
		requested("GET /ww2?cmd=509,");
	}

	@Test
	public void c_showsBothZones() {
		keysTo("\u70bc\u94a2\u53821\u7ea7", '2'); // resource zone: a steel mill
		requested("GET /ww2?cmd=701!704!810!503!502!806!506,1");
		keysTo("\u6c11\u5c451\u7ea7", '1');
	}

	@Test
	public void d_opensABuildingsPage() {
		keysTo("\u8fdb\u5165", U, F); // the factory's menu
		keysTo("buildingId = 1006", F);
		keysTo("\u6d1b\u9633(120,300)", SL); // back to the game, which logs in again
		keysTo("\u6c11\u5c453\u7ea7", SR);
		keysTo("\u53d6\u6d88", F); // the houses' upgrade, still running, is cancelled in the new game
		keysTo("\u786e\u5b9a\u8981\u53d6\u6d88\u5347\u7ea7\u5417\uff1f", D, F);
		keysTo("\u6c11\u5c453\u7ea7", SL);
	}

	@Test
	public void e_movesOnTheMapAndOpensACell() {
		keysTo("(120,300)\u6d1b\u9633", '3'); // the map, at the city's cell (keys wait until it shows)
		requested("GET /ww2?cmd=301,114,277,30,30!1207"); // the stand-in answers eleven own territories
		keysTo("(119,300)\u5e73\u539f5\u7ea7", L);
		keysTo("\u4fa6\u67e5", F); // the cell's menu, once the server described the cell
		requested("GET /ww2?cmd=302,119,300&q=302");
		keysTo("\u533a\u57df \u534e\u5317", F); // its details
		keysTo("(119,300)\u5e73\u539f5\u7ea7", SR);
		keysTo("\u6c11\u5c451\u7ea7", '1');
	}

	@Test
	public void f_switchesCity() {
		keysTo("\u9644\u5c5e\u91ce\u5730", SL); // the popup menu
		keysTo("\u57ce\u5e02\u5217\u8868", D, D, D, D, D, D); // its seventh entry: the city list
		keysTo("\u5929\u6d25", F);
		keysTo("\u5929\u6d25(126,311)", D, F);
		requested("GET /ww2?cmd=505,2!513!1207!1805");
	}

	@Test
	public void g_sendsAndReadsChat() {
		keysTo("\u3010\u4e16\u3011\u8001\u5175\u8bf4:\u6b22\u8fce\u65b0\u7edf\u5e05!", '4'); // the chat room
		java.awt.image.BufferedImage s = phone.screen();
		int top = 0; // the list's top, where its scrollbar's track starts
		while ((s.getRGB(175, top) & 0xFFFFFF) != 0x514E3B) top++;
		assertEquals("no chat row over the input rows", 0, pixels(0, 0, 176, top, c -> c == 0x00CCFF));
		phone.key(F);
		answer("hello");
		requested("GET /ww2?cmd=2503,hello");
		shows("\u3010\u4e16\u3011tester\u8bf4:hello");
		keysTo("\u73a9\u5bb6\u540d\u79f0", '3'); // private chat: a row for the player's name
		phone.key(F);
		answer("\u8001\u5175");
		shows("\u8001\u5175");
		phone.key(D, F);
		answer("nihao");
		requested("GET /ww2?cmd=2505,");
		assertTrue("reply", phone.waitFor(() -> isDrawn("\u3010\u79c1\u3011\u8001\u5175\u5bf9\u4f60\u8bf4:\u6536\u5230: nihao"), 30000));
		phone.key(SR);
	}

	@Test
	public void h_opensTheResourcesPanel() {
		keysTo("\u6c11\u5fc3/\u6c11\u6028", '#'); // the resources tab: morale, gold, people, food..
		keysTo("\u519b\u4e8b12", R, R); // the officers tab
		keysTo("\u65e0", R, R); // the units tab, past the rows of the five kinds
		keysTo("\u7edf\u5e05\uff1atester", R); // the profile tab
		phone.key(SR);
	}

	@Test
	public void i_opensTheExpeditionLists() {
		keysTo("\u63a0\u593a \u6572\u57ce(130,305)", '*');
		requested("GET /ww2?cmd=501!1207!1002,0,0,0!1002,1,0,0!1002,2,5,1&fg=10");
	}

	@Test
	public void j_playsABattleRound() {
		keysTo("\u56de\u5408:1", F); // "command" on the army at war
		requested("GET /ww2?cmd=1108,7001");
		assertTrue("orders", phone.waitFor(() -> has("GET /ww2?cmd=1109,7001,1,0,1"), 30000));
		assertTrue("next round", phone.waitFor(() -> isDrawn("\u56de\u5408:2"), 30000));
		phone.key(SR);
	}

	@Test
	public void k_exits() {
		keysTo("\u60c5\u62a5(*)", SR); // the action menu
		keysTo("\u9000\u51fa\u6e38\u620f", U); // its last entry: leave the game
		keysTo("Back to the login", F); // the game leaves to its page
		assertEquals("-333", label(3, "action"));
		assertTrue("still running", !phone.exited());
		assertEquals("setting kept in the record store", "1", label(1, "rms_sc"));
		keysTo("Play", F); // the link: the login page
		keysTo("\u6d1b\u9633(120,300)", D, F); // logged in again, after f_ left the game in the second city
		keysTo("\u6c11\u5c453\u7ea7", SR); // the first city's slots too (houses, level 3)
	}

	/** Answers the game's text input dialog once it is shown. */
	static void answer(String text) {
		assertTrue("input dialog", phone.waitFor(() -> !(phone.current() instanceof javax.microedition.lcdui.Canvas), 10000));
		phone.answer(text);
		// the game goes on once the dialog has closed (a key sent before would be held and repeated)
		assertTrue("dialog closed", phone.waitFor(() -> phone.current() instanceof javax.microedition.lcdui.Canvas, 10000));
		phone.waitFor(() -> false, 500);
	}

	/** A label through the engine's stores (1 settings in the record store, 3 page variables). */
	static String label(int store, String name) {
		TextBuffer value = GameCanvas2.lookupValue(store, new TextBuffer(name.toCharArray()));
		return value == null ? null : new String(value.toCharArray());
	}
}
