/*
 * Static fields shared across the program, most with set starting values. Reset clears only the
 * inherited state flag and leaves every static field as it is.
 */
package unnamed;

public final class GlobalState extends Resettable {
    public static int fontIndex = 1;
    public static int mode = 1;
    public static int index = 0;
    public static int offset = 0;
    public static int timeout = 300;
    public static int lastId = -1;
    public static int pointerHighlight = 0;
    public static Node settings;
    public static TextBuffer headerA;
    public static TextBuffer headerB;
    public static TextBuffer headerC;
    public static TextBuffer headerD;
    public static int screenWidth;
    public static int screenHeight;
    public static int freeMemoryKib;
    public static int totalMemoryKib;
    public static int defaultFrameStep = 1;
    public static char[] textBuffer;
    public static char[] keyBuffer;
    public static char[] valueBuffer;
    public static char[] tempChars;

    public final void reset() {
        // A state already at 0 makes the call return at once, so reset can run more than once
        // without effect.
        if (super.state == 0) {
            return;
        }
        super.state = 0;
    }
}
