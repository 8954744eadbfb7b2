/*
 * Builds pages in code and checks the rules the page jobs depend on. Markup encodes elements,
 * attributes and text runs as chars; compile() feeds them through an Interpreter and
 * MethodCompiler and activates the page. One test writes a page stream by hand and reads it back
 * through DataLoader, and the others check compiled nodes, focus movement under repeated commands,
 * and the form query the page server logs. All tests share the phone that startPhone launches
 * after the home page is shown.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the page jobs rest on, on pages built here: the page stream (DataLoader), the markup
 * compile (MethodCompiler), focus and scroll (TouchTarget keys), the form query (QueryMap).
 */
public class PageRulesTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("home");
		shows("Welcome");
	}

	/** Markup chars (notes/start.md): elements with (opcode, value) attributes, text runs. */
	static final class Markup {
		/**
		 * Encoded chars: open chars stay below 0x4000 while type and pair count are under 128,
		 * close chars fall in 0x4000..0x7FFF, and text headers are 0x8000 or above.
		 */
		final StringBuilder code = new StringBuilder();

		Markup open(int type, Object... attributes) {
			// The low seven bits hold the number of (op, value) pairs, so attributes must come in
			// pairs; open(9, 2, url, 3, "f") gives 9<<7|2 = 1154.
			code.append((char) (type << 7 | attributes.length / 2));
			for (int i = 0; i < attributes.length; i += 2) {
				int op = (Integer) attributes[i];
				Object v = attributes[i + 1];
				// An Integer value takes three chars (header 0x200|op, value truncated to 16 bits,
				// then 0), a String takes a header, its length and its chars, and null gives a
				// lone 0x400|op flag.
				if (v instanceof Integer) code.append((char) (2 << 8 | op)).append((char) (int) (Integer) v).append((char) 0);
				else if (v instanceof String) code.append((char) (3 << 8 | op)).append((char) ((String) v).length()).append((String) v);
				else code.append((char) (4 << 8 | op));
			}
			return this;
		}

		Markup close(int type) {
			code.append((char) (0x4000 | type << 7));
			return this;
		}

		Markup text(String s) {
			code.append((char) (0x8000 | s.length())).append(s);
			return this;
		}

		Markup element(int type, String text, Object... attributes) {
			open(type, attributes);
			if (text != null) text(text);
			return close(type);
		}

		/** Compiles it as the session does and puts the page up. */
		TouchTarget compile() {
			// The page address is set to /built on the local server before compiling, and
			// activate() puts the compiled page up as the current one.
			Interpreter data = new Interpreter();
			data.code = code.toString().toCharArray();
			data.setAddress(new TextBuffer(("http://localhost:" + port + "/built").toCharArray()));
			MethodCompiler compiler = new MethodCompiler(data);
			compiler.compile();
			TouchTarget page = compiler.getClassCompiler();
			page.activate();
			return page;
		}
	}

	static void nodes(Widget box, List<Widget2> into) {
		// Nodes are collected in prevSibling order, and a node whose owner is another box is
		// followed depth-first by that box's own nodes.
		for (Widget2 n = box.getFirstNode(); n != null; n = n.prevSibling) {
			into.add(n);
			if (n.owner != null && n.owner != box) nodes(n.owner, into);
		}
	}

	static void le(ByteStream b, String s) {
		// Writes an int length followed by one short per char; the stream below uses this for
		// resource names, string table entries, code and style fields.
		b.writeInt(s.length());
		for (char c : s.toCharArray()) b.writeShort((short) c);
	}

	@Test
	public void pageStreamParse() {
		ByteStream b = new ByteStream(16);
		b.writeInt(1); // resources: name, length, bytes
		le(b, "r");
		b.writeInt(2);
		b.writeBytes(new byte[] { 1, 2 });
		b.write((byte) 1); // a frame stack: rows {type 1, params 0, branch, leaf, value}
		b.write((byte) 2);
		for (int v = 1; v <= 2; v++) {
			b.write((byte) 1);
			b.write((byte) 0);
			b.write((byte) 1);
			b.writeShort((short) 'k');
			String leaf = v == 1 ? "back" : "next";
			b.write((byte) leaf.length());
			for (char c : leaf.toCharArray()) b.writeShort((short) c);
			b.write((byte) v);
		}
		b.writeInt(2); // the string table
		le(b, "one");
		le(b, "two");
		le(b, "\u8005Hello"); // the code: one text run
		b.writeInt(1); // a style rule: type, data, name
		b.writeShort((short) -1);
		le(b, "\u0114");
		le(b, "box");
		// Each chunk is a flag byte, an int length and that many bytes, so chunk 0 is empty and
		// block 1 carries 7, 8, 9.
		b.writeInt(2); // chunk 0 (no script) and data block 1
		b.write((byte) 0);
		b.writeInt(0);
		b.write((byte) 0);
		b.writeInt(3);
		b.writeBytes(new byte[] { 7, 8, 9 });
		LimitedByteStream in = new LimitedByteStream(-1);
		in.writeBytes(b.toByteArray());
		in.finished = 1;
		DataLoader loader = new DataLoader(-1, new TextBuffer("page".toCharArray()), in);
		loader.pendingPhase = 1;
		loader.load();
		Interpreter data = loader.getData();
		assertNotNull("stream refused", data);
		// After the single load() call the loader must report state 3 with every section read back
		// as written.
		assertEquals(3, loader.loadState);
		assertEquals("page", text(data.getAddress()));
		assertEquals("back", text(data.frameStack.findValue(1)));
		assertEquals("next", text(data.frameStack.findValue(2)));
		assertEquals("two", text(data.getStringTable()[1]));
		assertEquals("\u8005Hello", new String(data.code));
		assertEquals("box", text(data.getStyleNames()[0]));
		assertEquals(-1, data.getStyleKinds()[0]);
		assertEquals("\u0114", new String(data.getStyleData()[0]));
		assertEquals(2, data.getDataBlocks().length);
		assertArrayEquals(new byte[] { 7, 8, 9 }, data.getDataBlocks()[1]);
	}

	@Test
	public void markupCompile() {
		// The assertions show the meaning: element 4 carries the title (5), soft key label (6) and
		// action (8), 6 is a bold run, 2 a line break, 1 a link whose attribute 2 becomes
		// attribute 257, and 3 a heading.
		TouchTarget page = new Markup().element(4, null, 5, "T", 6, "Go", 8, "there").text("Hi ").element(6, "B")
				.element(2, null).element(1, "L", 2, "x").element(2, null)
				.element(3, "H", 2, 1).compile();
		Interpreter data = page.getInterpreter();
		assertEquals("T", text(data.title));
		assertEquals("Go", text(data.getLeftSoftKeyLabel()));
		assertEquals("there", text(data.getLeftSoftKeyAction()));
		List<Widget2> all = new ArrayList<Widget2>();
		nodes(page.host, all);
		Widget2 bold = null, link = null, heading = null;
		for (Widget2 n : all) {
			if (n.typeId == 1) link = n;
			// A bold run is a text node (typeId 127) whose font weight is 12; for each kind the
			// last match in node order is kept.
			if (n.typeId == 127 && n.node.getFontWeight() == 12) bold = n;
			if (n.typeId == 14) heading = n;
		}
		assertNotNull("bold run", bold);
		assertNotNull("link", link);
		assertEquals("x", text((TextBuffer) link.getAttribute(257)));
		assertTrue("line break before the link", Widget2.computeOffset(link) > Widget2.computeOffset(bold));
		assertEquals("the link has the focus", link, page.host.getFocusedNode());
		assertTrue("heading block on the next line", heading != null && Widget2.computeOffset(heading) > Widget2.computeOffset(link));
	}

	@Test
	public void focusAndScroll() {
		Markup m = new Markup().element(1, "first", 2, "a");
		// Forty text lines, each ended by a break, push the second link far below the first
		// screen.
		for (int i = 0; i < 40; i++) m.text("line " + i).element(2, null);
		TouchTarget page = m.element(1, "last", 2, "b").compile();
		Widget box = page.host;
		Widget2 first = box.getFocusedNode(), last = null;
		int downs = 0;
		while (last == null && downs++ < 100) {
			page.handleCommand(9);
			Widget2 f = box.getFocusedNode();
			// After each down step, either no node has focus, the first link keeps it while the
			// scroll offset is still under its height, or another node has it.
			assertTrue("the focus left the view", f == null || f == first && box.getScrollOffset() < f.h || f != first);
			if (f != null && f != first) last = f;
		}
		assertEquals("b", text((TextBuffer) last.getAttribute(257)));
		int y = Widget2.computeOffset(last) - box.root.y;
		// The last link counts as visible when its bottom is below the box top and its top is
		// above getVisible(), after some scrolling.
		assertTrue("the last link is in view", box.getScrollOffset() > 0 && y + last.h > 0 && y < box.getVisible());
		assertTrue("down scrolls by steps, not at once", downs > 2);
		while (box.getScrollOffset() > 0 && downs-- > -100) page.handleCommand(7);
		assertSame("up to the top gives the first link the focus", first, box.getFocusedNode());
	}

	@Test
	public void queryBuilding() {
		// The form (9) posts to a URL that already has ?x=1, and inputs are element 10 with kind
		// (2), name (3), value (5) and flag (7).
		TouchTarget page = new Markup().open(9, 2, "http://localhost:" + port + "/form?x=1", 3, "f")
				.element(10, null, 2, 1, 3, "t", 5, "a b/\u00e9").element(10, null, 2, 4, 3, "c", 5, "1", 7, null)
				.element(10, null, 2, 4, 3, "c", 5, "2", 7, null).element(10, null, 2, 4, 3, "d", 5, "3")
				.open(11, 2, "s").element(12, "A", 1, "v1").element(12, "B", 1, "v2", 2, null).close(11)
				.close(9).compile();
		page.host.getResourceTable().buildQuery(0);
		// The expected request shows the rules: the space becomes +, the slash becomes %2F, é is
		// sent as UTF-8 %C3%A9, both flagged c inputs are sent, unflagged d is left out, and the
		// select sends its flagged option v2.
		requested("GET /form?x=1&t=a+b%2F%C3%A9&c=1&c=2&s=v2 ");
	}
}
