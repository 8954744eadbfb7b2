/*
 * Static helpers: two pass drawing calls straight on to ScreenBridge, and one turns an int into a
 * decimal TextBuffer.
 */
package unnamed;

public final class NativeBridge
{	
	final public static void copyChars(int c1, char[] chars, int start, int count, int x, int y, int width)
	{
		ScreenBridge.drawText(c1, chars, start, count, x, y, width);
	}

	final public static void drawRect(int c1, int c2, int c3, int c4, int c5)
	{
		ScreenBridge.setClip2(c1, c2, c3, c4, c5);
	}

	final public static void fillRect(int c1, int c2, int c3, int c4, int c5)
	{
		ScreenBridge.clipRect2(c1, c2, c3, c4, c5);
	}

	/**
	 * Converts the number to its decimal characters in a new text buffer.
	 */
	final public static TextBuffer createPointer(int blocky)
	{
		// Twenty characters is enough for any int; -2147483648 takes 11. Only the cnt characters
		// written by intToChars are kept.
		char[] itoABuf = new char[20];
		int cnt = ScreenBridge.intToChars(blocky, itoABuf);
		TextBuffer tbuf = new TextBuffer(null);
		tbuf.setChars(itoABuf, 0, cnt);
		return tbuf;
	}

}
