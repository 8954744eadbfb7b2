/*
 * Wraps a TextBuffer as a string object that scripts call by operation index through call, with a
 * static signature table that maps each script-visible method name and return type name to an
 * index from 0 to 20. The Java-side wrappers first call resetState on the engine, then write
 * arguments into the engine's ints, strings and objects arrays, set the matching counters and
 * invoke call. Results come back as the int return value, or through engine.stringResult and
 * engine.objectResult. Many operations clear the three counters with resetRegisters once their
 * arguments are read. reset tears the object down once and leaves buffer null, and the operations
 * that use the buffer check for that.
 */
package dalroria;

import unnamed.GameSession;
import unnamed.ScriptObject;
import unnamed.TextUtil;
import unnamed.ScreenBridge;
import unnamed.Resettable;
import unnamed.TextBuffer;
import unnamed.ObjectList;

/**
 * New instances are also made inside call by operations 8, 18, 19 and 20, which bind each one to
 * this object's engine with setEngine and push it onto that engine before returning it.
 */
public class SCV8String extends ScriptObject {
    /**
     * Script-visible method names and return type names, stored as char arrays; the static block
     * fills them and pairs them up in signatureTable.
     */
    private static final char[] lengthName;
    private static final char[] appendCharName;
    private static final char[] setName;
    private static final char[] appendName;
    private static final char[] indexOfName;
    private static final char[] toLowerCaseName;
    private static final char[] toUpperCaseName;
    private static final char[] toStringName;
    private static final char[] subStringName;
    private static final char[] trimName;
    private static final char[] charAtName;
    private static final char[] startsWithName;
    private static final char[] compareToName;
    private static final char[] equalsIgnoreCaseName;
    private static final char[] resetName;
    private static final char[] reverseName;
    private static final char[] lastIndexOfName;
    private static final char[] endsWithName;
    private static final char[] valueOfName;
    private static final char[] splitName;
    private static final char[] getNewInstanceName;
    private static final char[] intName;
    private static final char[] voidName;
    private static final char[] objectName;
    private static final char[] stringName;
    /**
     * Passed as the first table to the ScriptObject constructor; it is an array with no rows.
     */
    private static Object[][] emptyArgTable;
    /**
     * One-element arrays holding each row's operation index; row k of signatureTable carries
     * opIndexk, so a row's position and the opcode handled in call agree.
     */
    private static int[] opIndex0;
    private static int[] opIndex1;
    private static int[] opIndex2;
    private static int[] opIndex3;
    private static int[] opIndex4;
    private static int[] opIndex5;
    private static int[] opIndex6;
    private static int[] opIndex7;
    private static int[] opIndex8;
    private static int[] opIndex9;
    private static int[] opIndex10;
    private static int[] opIndex11;
    private static int[] opIndex12;
    private static int[] opIndex13;
    private static int[] opIndex14;
    private static int[] opIndex15;
    private static int[] opIndex16;
    private static int[] opIndex17;
    private static int[] opIndex18;
    private static int[] opIndex19;
    private static int[] opIndex20;
    /**
     * Each row is name, return type name and operation index; the return type names used are int,
     * void, String and Object.
     */
    private static Object[][] signatureTable;
    /**
     * Holds the text. The constructor creates it, only reset sets it to null, and operations 5 and
     * 9 replace it with the buffer that toLowerCase or trim returns.
     */
    TextBuffer buffer;
    /**
     * The constructor sets no engine itself; code that creates an instance inside call runs
     * setEngine on it before any further use.
     */
    public SCV8String() {
        super(SCV8String.emptyArgTable, SCV8String.signatureTable);
        // Creating the buffer here lets a fresh instance be filled at once with appendChars, as
        // operations 8, 18 and 19 do.
        this.buffer = new TextBuffer(null);
    }
    
    /**
     * Zeroes the three argument counters so the next call does not pick its variant from counts
     * left over from this one. Only the counters are cleared; ints, strings and objects
     * keep their contents.
     */
    private void resetRegisters() {
        this.getEngine().engine.intArgCount = 0;
        this.getEngine().engine.stringArgCount = 0;
        this.getEngine().engine.objectArgCount = 0;
    }
    
    public final int length() {
        // Operation 0 reads no arguments and returns buffer.length, or 0 once reset has released
        // the buffer.
        this.getEngine().resetState();
        return this.call(0, null);
    }
    
    /**
     * Operation 1 narrows code to a char, keeping only the low 16 bits, so 0x10041 appends the
     * same character as 0x41, 'A'.
     */
    public final void appendCharCode(final int code) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = code;
        this.call(1, null);
    }
    
    /**
     * Same single-int setup as appendCharCode but sent to operation 3, whose int branch appends
     * the text TextUtil.intToString builds from code rather than one character.
     */
    public final void appendCode(final int code) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = code;
        this.call(3, null);
    }
    
    /**
     * stringArgCount 1 with strings[0] selects the string branch of operation 3. A null text throws
     * NullPointerException after stringArgCount has already been set.
     */
    public final void appendString(final String text) {
        this.getEngine().resetState();
        this.getEngine().engine.stringArgCount = 1;
        this.getEngine().engine.strings[0] = text.toCharArray();
        this.call(3, null);
    }
    
    /**
     * Appends straight to the buffer without touching the engine or its counters.
     */
    public final void appendChars(final char[] chars) {
        this.buffer.appendChars(chars);
    }
    
    /**
     * Operations that take another SCV8String as an argument read its text through this method;
     * after reset it returns null.
     */
    public final char[] toChars() {
        if (this.buffer != null) {
            return this.buffer.toCharArray();
        }
        return null;
    }
    
    /**
     * Reads the text back from engine.stringResult, which operation 7 fills.
     */
    public String toString() {
        this.getEngine().resetState();
        this.call(7, null);
        return new String(this.getEngine().engine.stringResult);
    }
    
    /**
     * Returns a new one-character SCV8String, not a character code: the two ints index and index +
     * 1 select the range branch of operation 8, so charAt(3) asks for the range from 3 to 4.
     */
    public final SCV8String charAt(final int index) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 2;
        this.getEngine().engine.ints[0] = index;
        this.getEngine().engine.ints[1] = index + 1;
        this.call(8, null);
        return (SCV8String)this.getEngine().engine.objectResult;
    }
    
    /**
     * This wrapper always sets two ints and so always takes the range branch of operation 8; the
     * one-int tail branch is not reached from here.
     */
    public final SCV8String substring(final int start, final int end) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 2;
        this.getEngine().engine.ints[0] = start;
        this.getEngine().engine.ints[1] = end;
        this.call(8, null);
        return (SCV8String)this.getEngine().engine.objectResult;
    }
    
    /**
     * Searches from index 0 through the string branch of operation 4. A null text throws
     * NullPointerException in toCharArray before call runs, and a released buffer gives -1.
     */
    public final int indexOf(final String text) {
        this.getEngine().resetState();
        this.getEngine().engine.stringArgCount = 1;
        this.getEngine().engine.strings[0] = text.toCharArray();
        return this.call(4, null);
    }
    
    /**
     * Operation 14 is listed in the signature table under the script name reset, yet it only
     * empties the text. The Java reset method below is separate and releases the whole object.
     */
    public final void clearBuffer() {
        this.getEngine().resetState();
        this.call(14, null);
    }
    
    // Runs the script method with the given index in the signature table; arguments come from the engine registers.
    public final int call(final int opcode, final Object arg) {
        // Each operation picks its variant from the exact combination of three counters.
        // slotLevels (intArgCount) is the number of ints in ints, subMode (stringArgCount) is 1 when strings[0]
        // holds a string, and objectArgCount is the number of objects in objects. A combination no
        // branch accepts falls through to that operation's fallback result.
        switch (opcode) {
            case 0: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    final TextBuffer buffer = self.buffer;
                    return buffer.length;
                }
                return 0;
            }
            // Only intArgCount is checked. Any count other than exactly one appends nothing, but
            // the counters are still cleared.
            case 1: {
                final SCV8String self = this;
                if (self.getEngine().engine.intArgCount == 1) {
                    if (self.buffer != null) {
                        final char c = (char)self.getEngine().engine.ints[0];
                        self.buffer.appendChar(c);
                    }
                }
                self.resetRegisters();
                return 0;
            }
            // Replaces the whole text through assign with a temporary TextBuffer holding the
            // argument's characters. The object argument is checked first, so it wins when both an
            // object and a string are set, and ints are ignored.
            case 2: {
                final SCV8String self = this;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                if (self.buffer != null) {
                    if (objectArgCount == 1) {
                        final SCV8String other = (SCV8String)self.getEngine().engine.objects[0];
                        final char[] chars = other.toChars();
                        final TextBuffer part = new TextBuffer(null);
                        part.appendChars(chars);
                        self.buffer.assign(part);
                        ScreenBridge.disposeIfNeeded(chars);
                    }
                    else if (subMode == 1) {
                        // strings[0] belongs to the engine, so unlike the toChars array above it
                        // is not passed to disposeIfNeeded.
                        final char[] chars2 = self.getEngine().engine.strings[0];
                        final TextBuffer part = new TextBuffer(null);
                        part.appendChars(chars2);
                        self.buffer.assign(part);
                    }
                }
                self.resetRegisters();
                return 0;
            }
            // Unlike operation 2, each branch needs the other two counters to be zero, so an int
            // combined with a string appends nothing and only clears the counters.
            case 3: {
                final SCV8String self = this;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int slotLevels = self.getEngine().engine.intArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                if (self.buffer != null) {
                    if (objectArgCount == 1 && slotLevels == 0 && subMode == 0) {
                        final SCV8String other2 = (SCV8String)self.getEngine().engine.objects[0];
                        final char[] chars = other2.toChars();
                        self.buffer.appendChars(chars);
                        ScreenBridge.disposeIfNeeded(chars);
                    }
                    else if (subMode == 1 && objectArgCount == 0 && slotLevels == 0) {
                        final char[] chars = self.getEngine().engine.strings[0];
                        self.buffer.appendChars(chars);
                    }
                    else if (slotLevels == 1 && subMode == 0 && objectArgCount == 0) {
                        // Number branch used by appendCode. The int becomes text through
                        // TextUtil.intToString, and both that TextBuffer and its array go to
                        // disposeIfNeeded once appended.
                        final int value = self.getEngine().engine.ints[0];
                        final TextBuffer tmp = TextUtil.intToString(value);
                        final char[] temp = tmp.toCharArray();
                        self.buffer.appendChars(temp);
                        ScreenBridge.disposeIfNeeded(tmp);
                        ScreenBridge.disposeIfNeeded(temp);
                    }
                }
                self.resetRegisters();
                return 0;
            }
            // The variants are tried in this order: object, string, object with start index,
            // string with start index, character code, and character code with start index. Any
            // unmatched combination and a released buffer end in -1.
            case 4: {
                final SCV8String self = this;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int slotLevels = self.getEngine().engine.intArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                if (self.buffer != null) {
                    if (objectArgCount == 1 && slotLevels + subMode == 0) {
                        final SCV8String other3 = (SCV8String)self.getEngine().engine.objects[0];
                        final char[] chars2 = other3.toChars();
                        // The search starts at 0. The toChars array is disposed before the
                        // counters are cleared and the index returned.
                        final int n3 = self.buffer.indexOfChars(chars2, 0);
                        ScreenBridge.disposeIfNeeded(chars2);
                        self.resetRegisters();
                        return n3;
                    }
                    if (subMode == 1 && slotLevels + objectArgCount == 0) {
                        // The argument string is read after the reset. That still works because
                        // resetRegisters clears only the counters, not strings.
                        self.resetRegisters();
                        final char[] chars4 = self.getEngine().engine.strings[0];
                        return self.buffer.indexOfChars(chars4, 0);
                    }
                    // Object plus one int: ints[0] is the position the forward search starts from.
                    if (objectArgCount == 1 && slotLevels == 1 && subMode == 0) {
                        final SCV8String other3 = (SCV8String)self.getEngine().engine.objects[0];
                        final char[] chars2 = other3.toChars();
                        final int n3 = self.buffer.indexOfChars(chars2, self.getEngine().engine.ints[0]);
                        ScreenBridge.disposeIfNeeded(chars2);
                        self.resetRegisters();
                        return n3;
                    }
                    if (subMode == 1 && slotLevels == 1 && objectArgCount == 0) {
                        self.resetRegisters();
                        final char[] chars6 = self.getEngine().engine.strings[0];
                        return self.buffer.indexOfChars(chars6, self.getEngine().engine.ints[0]);
                    }
                    if (objectArgCount + subMode == 0 && slotLevels == 1) {
                        // One int alone is a character code, not a start index: ints[0] = 97
                        // searches for 'a' from position 0.
                        final char c = (char)self.getEngine().engine.ints[0];
                        self.resetRegisters();
                        return self.buffer.indexOfChar(c, 0);
                    }
                    // With two ints, ints[0] is the character code and ints[1] is the index
                    // the forward search starts from.
                    if (objectArgCount + subMode == 0 && slotLevels == 2) {
                        final char c = (char)self.getEngine().engine.ints[0];
                        final int from = self.getEngine().engine.ints[1];
                        self.resetRegisters();
                        return self.buffer.indexOfChar(c, from);
                    }
                }
                self.resetRegisters();
                return -1;
            }
            // The buffer is replaced by the one toLowerCase returns. No arguments are read and the
            // counters are left as they were.
            case 5: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    final TextBuffer buffer = self.buffer.toLowerCase();
                    self.buffer = buffer;
                }
                return 0;
            }
            // Upper-cases in place for ASCII 'a' to 'z' only. Subtracting 32 maps 'q' (113) to 'Q'
            // (81), and every other character is unchanged.
            case 6: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    final TextBuffer buffer = self.buffer;
                    int i = 0;
                    // Only positions below buffer.length are visited.
                    while (i < buffer.length) {
                        if (buffer.chars[i] >= 'a' && buffer.chars[i] <= 'z') {
                            buffer.chars[i] -= 32;
                        }
                        ++i;
                    }
                    // Stores the same buffer object back; the change was already made in
                    // buffer.chars.
                    self.buffer = buffer;
                }
                return 0;
            }
            case 7: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    self.getEngine().engine.stringResult = self.buffer.toCharArray();
                    // The array is pushed onto the engine, just as operations 8, 18, 19 and 20
                    // push the objects they create.
                    self.getEngine().pushObject(self.getEngine().engine.stringResult);
                }
                else {
                    // With no buffer, stringResult is set to GameSession.EMPTY_CHARS and nothing
                    // is pushed.
                    self.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
                }
                // Integer.MIN_VALUE carries no result. It pairs with the String return type in the
                // signature table, and the text itself is left in engine.stringResult.
                return Integer.MIN_VALUE;
            }
            case 8: {
                final SCV8String self = this;
                final int slotLevels = self.getEngine().engine.intArgCount;
                if (self.buffer != null && (slotLevels == 1 || slotLevels == 2)) {
                    TextBuffer buffer2 = null;
                    // One int takes the tail starting at ints[0]. Two ints take the range from
                    // ints[0] to ints[1].
                    if (slotLevels == 1) {
                        buffer2 = self.buffer.substring(self.getEngine().engine.ints[0]);
                    }
                    else if (slotLevels == 2) {
                        buffer2 = self.buffer.substringRange(self.getEngine().engine.ints[0], self.getEngine().engine.ints[1]);
                    }
                    // The new string shares this object's context and is pushed onto it before
                    // being handed back through objectResult.
                    final SCV8String other4 = new SCV8String();
                    other4.setEngine(self.getEngine());
                    // The part's characters are appended to the new object's own buffer. The array
                    // and the temporary buffer2 are then handed to disposeIfNeeded.
                    final char[] chars2 = buffer2.toCharArray();
                    other4.buffer.appendChars(chars2);
                    self.getEngine().pushObject(other4);
                    self.getEngine().engine.objectResult = other4;
                    self.resetRegisters();
                    ScreenBridge.disposeIfNeeded(chars2);
                    ScreenBridge.disposeIfNeeded(buffer2);
                }
                else {
                    self.getEngine().engine.objectResult = null;
                    self.resetRegisters();
                }
                // -2147483647 is Integer.MIN_VALUE + 1 and goes with the Object return type. The
                // real result is in engine.objectResult, which is null when the buffer has been
                // released or the int count is neither one nor two.
                return -2147483647;
            }
            // trim returns the buffer that replaces the current one. Arguments are ignored and the
            // counters are left as they were.
            case 9: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    self.buffer = self.buffer.trim();
                }
                return 0;
            }
            // Returns the character at ints[0] as an int code, unlike the Java charAt wrapper,
            // which builds a new string through operation 8. The counters are cleared only on the
            // path that returns 0, which is taken when there is not exactly one int or the buffer
            // is released.
            case 10: {
                final SCV8String self = this;
                final int slotLevels = self.getEngine().engine.intArgCount;
                if (slotLevels == 1 && self.buffer != null) {
                    final int index = self.getEngine().engine.ints[0];
                    return self.buffer.charAt(index);
                }
                self.resetRegisters();
                return 0;
            }
            // Returns what startsWithChars gives for the prefix and its full length. The two ifs
            // are not chained, but their counter conditions exclude each other. With no match, or
            // a released buffer, n11 stays 0.
            case 11: {
                final SCV8String self = this;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                int n11 = 0;
                if (self.buffer != null) {
                    if (objectArgCount == 1 && subMode == 0) {
                        final SCV8String other5 = (SCV8String)self.getEngine().engine.objects[0];
                        final char[] temp = other5.toChars();
                        n11 = self.buffer.startsWithChars(temp, temp.length);
                        ScreenBridge.disposeIfNeeded(temp);
                    }
                    if (subMode == 1 && objectArgCount == 0) {
                        final char[] temp = self.getEngine().engine.strings[0];
                        n11 = self.buffer.startsWithChars(temp, temp.length);
                    }
                }
                self.resetRegisters();
                return n11;
            }
            case 12: {
                final SCV8String self = this;
                final int slotLevels = self.getEngine().engine.intArgCount;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                if (self.buffer != null) {
                    // With an int argument, ints[0] is passed to compareWith as its mode. The
                    // variants without an int use mode 1.
                    if (slotLevels == 1 && objectArgCount == 1) {
                        final Object arg4 = self.getEngine().engine.objects[0];
                        final int mode = self.getEngine().engine.ints[0];
                        self.resetRegisters();
                        final char[] chars9 = ((SCV8String)arg4).toChars();
                        final int compareWith = self.buffer.compareWith(chars9, mode);
                        ScreenBridge.disposeIfNeeded(chars9);
                        return compareWith;
                    }
                    if (slotLevels == 1 && subMode == 1) {
                        final char[] chars15 = self.getEngine().engine.strings[0];
                        final int mode = self.getEngine().engine.ints[0];
                        self.resetRegisters();
                        return self.buffer.compareWith(chars15, mode);
                    }
                    if (subMode == 1 && slotLevels + objectArgCount == 0) {
                        self.resetRegisters();
                        return self.buffer.compareWith(self.getEngine().engine.strings[0], 1);
                    }
                    if (objectArgCount == 1 && slotLevels + subMode == 0) {
                        final Object arg5 = self.getEngine().engine.objects[0];
                        self.resetRegisters();
                        final char[] chars9 = ((SCV8String)arg5).toChars();
                        final int compareWith2 = self.buffer.compareWith(chars9, 1);
                        ScreenBridge.disposeIfNeeded(chars9);
                        return compareWith2;
                    }
                }
                // Unmatched combinations and a released buffer return -1.
                self.resetRegisters();
                return -1;
            }
            // Turns compareWith in mode 0 into a flag: a result of 0 gives 1, anything else gives
            // 0. Only a string argument is accepted, so an object argument or a released buffer
            // yields 0.
            case 13: {
                final SCV8String self = this;
                final int subMode = self.getEngine().engine.stringArgCount;
                if (subMode == 1 && self.buffer != null) {
                    self.resetRegisters();
                    final char[] chars19 = self.getEngine().engine.strings[0];
                    if (self.buffer.compareWith(chars19, 0) != 0) {
                        return 0;
                    }
                    return 1;
                }
                else {
                    self.resetRegisters();
                    return 0;
                }
            }
            // Empties the text but keeps the buffer object, so later appends still work. No
            // counters are read or cleared.
            case 14: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    self.buffer.clear();
                }
                return 0;
            }
            // Reverses in place. Like operations 5, 6, 9 and 14, it returns 0 and leaves the
            // counters alone.
            case 15: {
                final SCV8String self = this;
                if (self.buffer != null) {
                    self.buffer.reverse();
                }
                return 0;
            }
            // lastIndex starts at 0, so every rejected combination and a released buffer return 0
            // here, whereas indexOf returns -1.
            case 16: {
                final SCV8String self = this;
                final int slotLevels = self.getEngine().engine.intArgCount;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                int lastIndex = 0;
                if (self.buffer != null) {
                    // Object with start index. If objects[0] is null, this branch is skipped; the
                    // next if then fails on subMode, the else chain fails on objectArgCount, and
                    // the result is 0.
                    if (objectArgCount == 1 && slotLevels == 1 && subMode == 0) {
                        final Object other6 = self.getEngine().engine.objects[0];
                        final int from = self.getEngine().engine.ints[0];
                        if (other6 != null) {
                            final char[] chars2 = ((SCV8String)other6).toChars();
                            self.resetRegisters();
                            lastIndex = self.buffer.lastIndexOfChars(chars2, from);
                            ScreenBridge.disposeIfNeeded(chars2);
                            return lastIndex;
                        }
                    }
                    if (subMode == 1 && slotLevels == 1 && objectArgCount == 0) {
                        final char[] chars11 = self.getEngine().engine.strings[0];
                        final int from = self.getEngine().engine.ints[0];
                        if (chars11 != null) {
                            lastIndex = self.buffer.lastIndexOfChars(chars11, from);
                            self.resetRegisters();
                            return lastIndex;
                        }
                    }
                    else {
                        if (subMode == 0 && objectArgCount == 0 && slotLevels == 1) {
                            // One int is a character code searched for over the whole buffer. Two
                            // ints add ints[1] as the position lastIndexOfFrom starts from.
                            final int code = self.getEngine().engine.ints[0];
                            self.resetRegisters();
                            return self.buffer.lastIndexOf((char)code);
                        }
                        if (subMode == 0 && objectArgCount == 0 && slotLevels == 2) {
                            final char c2 = (char)self.getEngine().engine.ints[0];
                            final int from = self.getEngine().engine.ints[1];
                            self.resetRegisters();
                            return self.buffer.lastIndexOfFrom(c2, from);
                        }
                    }
                }
                self.resetRegisters();
                return 0;
            }
            case 17: {
                final SCV8String self = this;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                char[] chars22 = null;
                if (self.buffer != null) {
                    // The object argument is checked before the string, so it takes priority when
                    // both are set.
                    if (objectArgCount == 1) {
                        final SCV8String other7 = (SCV8String)self.getEngine().engine.objects[0];
                        chars22 = other7.toChars();
                    }
                    else if (subMode == 1) {
                        chars22 = self.getEngine().engine.strings[0];
                    }
                    self.resetRegisters();
                    final int endsWithChars = self.buffer.endsWithChars(chars22);
                    // The array is disposed only when it came from toChars on the object argument.
                    // In the string case it is the engine's strings[0] array and is left alone.
                    if (objectArgCount == 1) {
                        ScreenBridge.disposeIfNeeded(chars22);
                    }
                    return endsWithChars;
                }
                self.resetRegisters();
                return 0;
            }
            // The check on this object's buffer gates the whole operation, even though its text is
            // never read. The new string is filled from a one-character TextBuffer through its
            // array, and both are handed to disposeIfNeeded.
            case 18: {
                final SCV8String self = this;
                if (self.getEngine().engine.intArgCount == 1 && self.buffer != null) {
                    // Builds a one-character string from ints[0] narrowed to a char.
                    final char c9 = (char)self.getEngine().engine.ints[0];
                    final SCV8String other8 = new SCV8String();
                    other8.setEngine(self.getEngine());
                    final TextBuffer part = TextBuffer.ofChar(c9);
                    final char[] chars12 = part.toCharArray();
                    other8.appendChars(chars12);
                    ScreenBridge.disposeIfNeeded(chars12);
                    self.getEngine().pushObject(other8);
                    self.getEngine().engine.objectResult = other8;
                    ScreenBridge.disposeIfNeeded(part);
                }
                self.resetRegisters();
                return -2147483647;
            }
            // The separator is taken in priority order: an object, then one int used as a
            // separator character, then a string. The object and string forms are wrapped in a
            // temporary TextBuffer for split, and that wrapper is disposed afterwards.
            case 19: {
                final SCV8String self = this;
                final int objectArgCount = self.getEngine().engine.objectArgCount;
                final int slotLevels = self.getEngine().engine.intArgCount;
                final int subMode = self.getEngine().engine.stringArgCount;
                if (self.buffer != null) {
                    ObjectList part3 = null;
                    if (objectArgCount == 1) {
                        final SCV8String other9 = (SCV8String)self.getEngine().engine.objects[0];
                        final TextBuffer other10 = new TextBuffer(other9.toChars());
                        part3 = self.buffer.split(other10);
                        ScreenBridge.disposeIfNeeded(other10);
                    }
                    else if (slotLevels == 1) {
                        final char c = (char)self.getEngine().engine.ints[0];
                        part3 = self.buffer.splitByChar(c);
                    }
                    else if (subMode == 1) {
                        final TextBuffer other11 = new TextBuffer(null);
                        other11.appendChars(self.getEngine().engine.strings[0]);
                        part3 = self.buffer.split(other11);
                        ScreenBridge.disposeIfNeeded(other11);
                    }
                    // objectResult is an SCV8Array only when split produced at least one part. An
                    // empty list, a null list or a released buffer gives null.
                    if (part3 != null) {
                        if (part3.size > 0) {
                            // The array is bound to the engine and pushed onto it before any
                            // element is added, and create(2) is called on it first.
                            final SCV8Array array = new SCV8Array();
                            array.setEngine(self.getEngine());
                            self.getEngine().pushObject(array);
                            array.create(2);
                            int i2 = 0;
                            while (i2 < part3.size) {
                                // Each non-null part becomes a new SCV8String that is pushed onto
                                // the engine and added in list order. Null parts are skipped but
                                // still passed to disposeIfNeeded, like every part.
                                final TextBuffer textBuffer46 = (TextBuffer)part3.get(i2);
                                if (textBuffer46 != null) {
                                    final SCV8String scv8String11 = new SCV8String();
                                    scv8String11.setEngine(self.getEngine());
                                    final char[] chars25 = textBuffer46.toCharArray();
                                    scv8String11.appendChars(chars25);
                                    ScreenBridge.disposeIfNeeded(chars25);
                                    self.getEngine().pushObject(scv8String11);
                                    array.addObject(scv8String11);
                                }
                                ScreenBridge.disposeIfNeeded(textBuffer46);
                                ++i2;
                            }
                            self.getEngine().engine.objectResult = array;
                        }
                        else {
                            self.getEngine().engine.objectResult = null;
                        }
                    }
                    else {
                        self.getEngine().engine.objectResult = null;
                    }
                    ScreenBridge.disposeIfNeeded(part3);
                }
                else {
                    self.getEngine().engine.objectResult = null;
                }
                self.resetRegisters();
                return -2147483647;
            }
            // Creates an empty string bound to the same engine and returns it through
            // objectResult. It reads no arguments and does not look at this object's buffer.
            case 20: {
                final ScriptObject owner = this;
                final SCV8String other12 = new SCV8String();
                other12.setEngine(owner.getEngine());
                owner.getEngine().pushObject(other12);
                owner.getEngine().engine.objectResult = other12;
                return -2147483647;
            }
            // Opcodes outside 0 to 20 do nothing and return 0.
            default: {
                return 0;
            }
        }
    }
    
    /**
     * The state flag guards teardown, so a second reset returns at once instead of releasing and
     * disposing again.
     */
    public final void reset() {
        if (((Resettable)this).state == 0) {
            return;
        }
        ((Resettable)this).state = 0;
        // release runs first, while buffer is still set; the buffer is disposed afterwards.
        this.release();
        if (this.buffer != null) {
            // After this, every operation takes its released-buffer path: 0, -1, a null
            // objectResult or the empty stringResult. toChars then returns null.
            ScreenBridge.disposeIfNeeded(this.buffer);
            this.buffer = null;
        }
        this.buffer = null;
    }
    
    static {
        // Each array spells one script-visible method name or return type name.
        lengthName = new char[] { 'l', 'e', 'n', 'g', 't', 'h' };
        appendCharName = new char[] { 'a', 'p', 'p', 'e', 'n', 'd', 'C', 'h', 'a', 'r' };
        setName = new char[] { 's', 'e', 't' };
        appendName = new char[] { 'a', 'p', 'p', 'e', 'n', 'd' };
        indexOfName = new char[] { 'i', 'n', 'd', 'e', 'x', 'O', 'f' };
        toLowerCaseName = new char[] { 't', 'o', 'L', 'o', 'w', 'e', 'r', 'C', 'a', 's', 'e' };
        toUpperCaseName = new char[] { 't', 'o', 'U', 'p', 'p', 'e', 'r', 'C', 'a', 's', 'e' };
        toStringName = new char[] { 't', 'o', 'S', 't', 'r', 'i', 'n', 'g' };
        subStringName = new char[] { 's', 'u', 'b', 'S', 't', 'r', 'i', 'n', 'g' };
        trimName = new char[] { 't', 'r', 'i', 'm' };
        charAtName = new char[] { 'c', 'h', 'a', 'r', 'A', 't' };
        startsWithName = new char[] { 's', 't', 'a', 'r', 't', 's', 'W', 'i', 't', 'h' };
        compareToName = new char[] { 'c', 'o', 'm', 'p', 'a', 'r', 'e', 'T', 'o' };
        equalsIgnoreCaseName = new char[] { 'e', 'q', 'u', 'a', 'l', 's', 'I', 'g', 'n', 'o', 'r', 'e', 'C', 'a', 's', 'e' };
        resetName = new char[] { 'r', 'e', 's', 'e', 't' };
        reverseName = new char[] { 'r', 'e', 'v', 'e', 'r', 's', 'e' };
        lastIndexOfName = new char[] { 'l', 'a', 's', 't', 'I', 'n', 'd', 'e', 'x', 'O', 'f' };
        endsWithName = new char[] { 'e', 'n', 'd', 's', 'W', 'i', 't', 'h' };
        valueOfName = new char[] { 'v', 'a', 'l', 'u', 'e', 'O', 'f' };
        splitName = new char[] { 's', 'p', 'l', 'i', 't' };
        getNewInstanceName = new char[] { 'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e' };
        intName = new char[] { 'i', 'n', 't' };
        voidName = new char[] { 'v', 'o', 'i', 'd' };
        objectName = new char[] { 'O', 'b', 'j', 'e', 'c', 't' };
        stringName = new char[] { 'S', 't', 'r', 'i', 'n', 'g' };
        SCV8String.emptyArgTable = new Object[0][];
        SCV8String.opIndex0 = new int[] { 0 };
        SCV8String.opIndex1 = new int[] { 1 };
        SCV8String.opIndex2 = new int[] { 2 };
        SCV8String.opIndex3 = new int[] { 3 };
        SCV8String.opIndex4 = new int[] { 4 };
        SCV8String.opIndex5 = new int[] { 5 };
        SCV8String.opIndex6 = new int[] { 6 };
        SCV8String.opIndex7 = new int[] { 7 };
        SCV8String.opIndex8 = new int[] { 8 };
        SCV8String.opIndex9 = new int[] { 9 };
        SCV8String.opIndex10 = new int[] { 10 };
        SCV8String.opIndex11 = new int[] { 11 };
        SCV8String.opIndex12 = new int[] { 12 };
        SCV8String.opIndex13 = new int[] { 13 };
        SCV8String.opIndex14 = new int[] { 14 };
        SCV8String.opIndex15 = new int[] { 15 };
        SCV8String.opIndex16 = new int[] { 16 };
        SCV8String.opIndex17 = new int[] { 17 };
        SCV8String.opIndex18 = new int[] { 18 };
        SCV8String.opIndex19 = new int[] { 19 };
        SCV8String.opIndex20 = new int[] { 20 };
        // Row order must match the opcodes in call. Row 14, the script reset, maps to clearing the
        // buffer, not to the Java reset method. The String and Object rows are exactly the
        // operations that leave their result in stringResult or objectResult.
        SCV8String.signatureTable = new Object[][] { { SCV8String.lengthName, SCV8String.intName, SCV8String.opIndex0 }, { SCV8String.appendCharName, SCV8String.voidName, SCV8String.opIndex1 }, { SCV8String.setName, SCV8String.voidName, SCV8String.opIndex2 }, { SCV8String.appendName, SCV8String.voidName, SCV8String.opIndex3 }, { SCV8String.indexOfName, SCV8String.intName, SCV8String.opIndex4 }, { SCV8String.toLowerCaseName, SCV8String.voidName, SCV8String.opIndex5 }, { SCV8String.toUpperCaseName, SCV8String.voidName, SCV8String.opIndex6 }, { SCV8String.toStringName, SCV8String.stringName, SCV8String.opIndex7 }, { SCV8String.subStringName, SCV8String.objectName, SCV8String.opIndex8 }, { SCV8String.trimName, SCV8String.voidName, SCV8String.opIndex9 }, { SCV8String.charAtName, SCV8String.intName, SCV8String.opIndex10 }, { SCV8String.startsWithName, SCV8String.intName, SCV8String.opIndex11 }, { SCV8String.compareToName, SCV8String.intName, SCV8String.opIndex12 }, { SCV8String.equalsIgnoreCaseName, SCV8String.intName, SCV8String.opIndex13 }, { SCV8String.resetName, SCV8String.voidName, SCV8String.opIndex14 }, { SCV8String.reverseName, SCV8String.voidName, SCV8String.opIndex15 }, { SCV8String.lastIndexOfName, SCV8String.intName, SCV8String.opIndex16 }, { SCV8String.endsWithName, SCV8String.intName, SCV8String.opIndex17 }, { SCV8String.valueOfName, SCV8String.objectName, SCV8String.opIndex18 }, { SCV8String.splitName, SCV8String.objectName, SCV8String.opIndex19 }, { SCV8String.getNewInstanceName, SCV8String.objectName, SCV8String.opIndex20 } };
    }
}
