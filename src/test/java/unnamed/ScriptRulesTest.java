package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script interpreter's rules: the procedures of the test page rules.txt (encoded by the
 * stand-in, loaded by the MIDlet from chunk 0) run through GameSession.runScript, which gives
 * their return values.
 */
public class ScriptRulesTest extends PhoneJob {
	static GameSession script;

	@BeforeClass
	public static void startPhone() throws Exception {
		start("rules");
		shows("Rules");
		script = GameCanvas2.instance.topTarget().getInterpreter().listener;
	}

	/** Runs the procedure of that name (its id from the function table). */
	static int run(String name) {
		Object[] table = script.getCallTable();
		for (int i = 0; i < table.length; i++) {
			Object[] function = (Object[]) table[i];
			if (new String((char[]) function[0]).equals(name)) return script.runScript(((int[]) function[1])[0], null);
		}
		throw new AssertionError("no procedure " + name);
	}

	@Test
	public void expressionsKeepPrecedenceAndAssociativity() {
		assertEquals("20 - 2 * 3 - 4 * 2 - 1", 5, run("e1"));
		assertEquals("5 + 2 * 3 < 10", 0, run("e2"));
		assertEquals("(10 - 2) * 3", 24, run("e3"));
		assertEquals("2 - 3 - 4", -5, run("e4"));
		assertEquals("-2 * 3 + 10 % 4", -4, run("e5"));
		assertEquals("1 < 2 and 3 > 4 or not 0", 1, run("e6"));
		assertEquals("6 & 3 | 8 << 1", 20, run("e7"));
		assertEquals("a STRING compared with a text", 1, run("e8"));
		assertEquals("-(1 + 2) + 5", 2, run("e9"));
		assertEquals("not (2 > 1)", 0, run("e10"));
		assertEquals("not 5", 0, run("e11"));
	}

	@Test
	public void ifAndWhileNestAndReturnLeavesALoop() {
		// nested while with if/else: 1 + (1 + 10) + (1 + 10 + 1); then a return from inside a while
		assertEquals(24 + 1000 * 8, run("loops"));
		// a while whose body is empty, or starts with a while, is skipped to its own endwhile
		assertEquals(3, run("emptyAndNestedFirst"));
	}

	@Test
	public void callsPassIntsStringsAndObjectsInOrderAndRecurse() {
		// mix(3, "abc", 4, t "xy"): 3 * 100 + 4 * 10 + length "xyabc"; fact(5) = 120
		assertEquals(120 * 1000 + 345, run("calls"));
	}

	@Test
	public void objectCallsTakeAndGiveIntsStringsAndObjects() {
		// "hello" + global "world"; subString(1, 4).length() 3; array of 2; indexOf("world") 5
		assertEquals(325, run("objects"));
		assertEquals("indexOf(\"o\", 5) in \"hello world\"", 7, run("search"));
	}
}
