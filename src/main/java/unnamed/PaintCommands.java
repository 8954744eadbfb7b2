package unnamed;

import dalroria.PaintBoard;
import dalroria.SCV8Array;

/**
 * Abstract drawing surface. The final methods below fill the shared session.engine.engine block and
 * run a numbered opcode, so each clears that block first to keep values from the previous call
 * out.
 */
public abstract class PaintCommands {
    public OpcodeHandler session;
    public PaintBoard board;
    public GameSession hub;
    public ObjectList pending;

    public abstract void flushCommands();
    public abstract void reset();
    public abstract void setPen(int value);
    public abstract int readStatus(int value);
    public abstract int readValue(int value);
    public abstract void moveTo(int x, int y);
    public abstract void setFont(int size);
    public abstract void clearBoard();
    public abstract void drawText(String text);
    public abstract void drawArray(int index, SCV8Array v);
    public abstract void setMode(int n);
    public abstract int hitTest(int x, int y);

    // The two int parameters are not passed on; the opcode always gets 0 and 128.
    public final String formatMessage(int first, int second, String s1, String s2, String s3) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.intArgCount = 2;
        handler.engine.engine.ints[0] = 0;
        handler.engine.engine.ints[1] = 128;
        handler.engine.engine.stringArgCount = 3;
        handler.engine.engine.strings[0] = s1.toCharArray();
        handler.engine.engine.strings[1] = s2.toCharArray();
        handler.engine.engine.strings[2] = s3.toCharArray();
        handler.executeOpcode(7);
        // The opcode's answer is read back from stringResult. A null string argument throws
        // NullPointerException at toCharArray, before the opcode runs.
        return new String(handler.engine.engine.stringResult);
    }

    public final int queryStatus() {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        return handler.executeOpcode(33);
    }

    public final int measureWidth(String text) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.stringArgCount = 1;
        handler.engine.engine.strings[0] = text.toCharArray();
        // The width comes back as the opcode's return value, not through stringResult.
        return handler.executeOpcode(28);
    }

    public final void drawImage(ScriptObject obj) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.objectArgCount = 1;
        handler.engine.engine.objects[0] = obj;
        handler.executeOpcode(9);
    }

    public final void writeString(String s) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.stringArgCount = 1;
        handler.engine.engine.strings[0] = s.toCharArray();
        handler.executeOpcode(1);
    }

    public final void endFrame() {
        // Unlike the other calls this does not clear the arguments, so opcode 47 sees whatever the
        // previous call left in the block.
        this.session.executeOpcode(47);
    }

    public final void setLabel(int index, String s) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.intArgCount = 1;
        handler.engine.engine.ints[0] = index;
        handler.engine.engine.stringArgCount = 1;
        handler.engine.engine.strings[0] = s.toCharArray();
        handler.executeOpcode(26);
    }

    public final String readLabel(int index, String s) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.intArgCount = 1;
        handler.engine.engine.ints[0] = index;
        handler.engine.engine.stringArgCount = 1;
        handler.engine.engine.strings[0] = s.toCharArray();
        // The index and the string travel together in one call; the answer is read from
        // stringResult as a new String.
        handler.executeOpcode(27);
        return new String(handler.engine.engine.stringResult);
    }

    public final String readString(String s) {
        OpcodeHandler handler = this.session;
        handler.engine.resetState();
        handler.engine.engine.stringArgCount = 1;
        handler.engine.engine.strings[0] = s.toCharArray();
        handler.executeOpcode(35);
        return new String(handler.engine.engine.stringResult);
    }
}
