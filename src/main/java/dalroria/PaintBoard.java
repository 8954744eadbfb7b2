/*
 * Exposes a drawing surface to scripts: the dispatch table maps each script-visible name and
 * return type to an opcode, and call(opcode, arg) reads that opcode's arguments from the engine's
 * shared argument block and forwards them to ScreenBridge, NativeBridge and TextUtil against a
 * single native bitmap handle. The handle is acquired lazily by ensureHandle, either from the
 * parser's board (engine-owned) or as a new bitmap at the size given to createBoard (user-owned),
 * and handleOwned decides whether release and reset may free it. Handle 0 is the target canvas, so
 * several opcodes correct its sizes and offsets with GameCanvas2.instance. The Java wrapper
 * methods clear the argument block with resetState, fill it, then call the matching opcode, so the
 * counts they set must match what each case checks.
 */
package dalroria;

import unnamed.NativeBridge;
import unnamed.UiResources;
import unnamed.ScriptObject;
import unnamed.TextUtil;
import unnamed.ScreenBridge;
import unnamed.Resettable;
import unnamed.GlobalState;
import unnamed.GameCanvas2;

public class PaintBoard extends ScriptObject {

    /**
     * Native bitmap handle used by every drawing opcode; -1 means not yet acquired or already
     * released, and both call and ensureHandle treat -1 as the trigger to acquire one.
     */
    private int handle2 = -1;
    int handleOwned = 1;  // 1 = engine-owned (from target canvas), 0 = user-owned (createBoard)

    /**
     * Hands ScriptObject an empty table and the dispatchTable built at the bottom of this class,
     * whose rows pair each script name and return type with the opcode that call switches on.
     */
    public PaintBoard() {
        super(emptyTable, dispatchTable);
    }

    /**
     * Forgets the native handle so that the next operation acquires it again.
     */
    public final void resetHandle() {
        // Ownership is left unchanged, so a user-owned board will get a new bitmap at savedX by
        // savedY, while an engine-owned one will be re-read from the parser.
        handle2 = -1;
    }

    /**
     * Returns the handle, acquiring it if needed. A user-owned board gets a fresh bitmap at the
     * size from createBoard, so a released board is rebuilt on next use. An engine-owned board
     * takes the parser's board bitmap and falls back to 0 (the target canvas). -1 is returned
     * only when a user-owned bitmap cannot be created.
     */
    public final int ensureHandle() {
        if (handle2 == -1) {
            // Ownership is checked first because a user-owned board must never fall back to the
            // parser's or the canvas bitmap, which it does not own and would later release.
            if (handleOwned == 0) {
                // User-owned board: create NEW bitmap at saved dimensions, not the canvas bitmap
                handle2 = ScreenBridge.createBitmap(savedX, savedY);
                if (handle2 == -1) return -1;  // caller should skip rasterizing
            } else if (getEngine().getParser() != null) {
                // getParser() is called twice; both calls must return the same parser for the
                // index to be meaningful.
                handle2 = getEngine().getParser().getBoardIndex();
                // A missing board index falls back to 0, which the handle2 == 0 branches in call
                // treat as the target canvas and adjust by the GameCanvas2 offsets and size.
                if (handle2 == -1) handle2 = 0;
            } else {
                handle2 = 0;
            }
        }
        return handle2;
    }

    // Dimensions from createBoard, used to recreate the bitmap when the handle is gone
    private int savedX, savedY;

    /**
     * Arguments come from getEngine().engine rather than the parameters. intArgCount is the int
     * argument count. Every case checks it before reading and does nothing on a mismatch. Void
     * opcodes return 0.
     */
    public final int call(int opcode, Object arg) {
        // Lazy-init: attach to current target canvas on first access.
        // Except for createBoard (opcode 0) which must override the bitmap.
        if (handle2 == -1 && opcode != 0) {
            // Opcode 0 is exempt because createBoard replaces the handle itself; acquiring one
            // first would attach to the canvas or build a bitmap at stale saved sizes for nothing.
            handle2 = ensureHandle();
            // Only a user-owned board whose bitmap cannot be created reaches this point, and every
            // opcode then returns 0 without touching native code.
            if (handle2 == -1) return 0;
        }
        switch (opcode) {
            case 0:
            {
                // createBoard(width, height) — allocate a new native bitmap
                PaintBoard self = this;
                // Exactly two ints are required; any other count leaves the current handle and
                // ownership untouched and returns 0, which scripts see as failure.
                if (self.getEngine().engine.intArgCount == 2) {
                    int x = self.getEngine().engine.ints[0];
                    int y = self.getEngine().engine.ints[1];
                    // Release the previous user-owned bitmap
                    if (self.handleOwned == 0 && self.handle2 != -1) {
                        // Only a bitmap this board created is freed; an engine-owned handle such
                        // as 0 or the parser's board index is simply overwritten below.
                        ScreenBridge.releaseBitmap(self.handle2);
                        self.handle2 = -1;
                    }
                    self.handleOwned = 0;  // mark as user-owned
                    // The result of createBitmap is stored unchecked, but the saved sizes below
                    // mean a -1 here is retried by ensureHandle on the next non-create opcode.
                    self.handle2 = ScreenBridge.createBitmap(x, y);
                    self.savedX = x;
                    self.savedY = y;
                    return 1;
                }
                return 0;
            }
            case 1:
            {
                // x = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 1) {
                    int x = self.getEngine().engine.ints[0];
                    // Sets the drawing colour on this board's handle; the int is passed through as
                    // given.
                    ScreenBridge.setColor2(self.handle2, x);
                }
                return 0;
            }
            case 2:
            {
                // x, y, w, h = int
                PaintBoard self = this;
                // Four ints are read in order as x, y, width and height; with any other count
                // nothing is drawn.
                if (self.getEngine().engine.intArgCount == 4) {
                    int x = self.getEngine().engine.ints[0];
                    int y = self.getEngine().engine.ints[1];
                    int w = self.getEngine().engine.ints[2];
                    int h = self.getEngine().engine.ints[3];
                    ScreenBridge.fillRect2(self.handle2, x, y, w, h);
                }
                return 0;
            }
            case 3:
            {
                // x, y, anchor = int
                // src : object=SCImage
                PaintBoard self = this;
                int slotLevels = self.getEngine().engine.intArgCount;
                int hasObject = self.getEngine().engine.objectArgCount;
                // At least two ints and exactly one object are required; a third int, when
                // present, is the anchor, and a count above three is also accepted but only the
                // first three are read.
                if (slotLevels >= 2 && hasObject == 1) {
                    int[] intArgs = self.getEngine().engine.ints;
                    SCImage src = (SCImage)self.getEngine().engine.objects[0];
                    // Native handle of the source image
                    int textureHandle = src.ensureLoaded();
                    if (textureHandle >= 0) {
                    int anchor = 0;
                    if (slotLevels == 3) {
                        anchor = self.getEngine().engine.ints[2];
                    }
                    int x = intArgs[0];
                    int y = intArgs[1];
                    if (textureHandle >= 0) {
                        // Shift the position by the image size according to the anchor bits
                        if (anchor > 0) {
                            // Bit 0x40 suppresses any horizontal shift; when it is clear, 0x20
                            // takes precedence over 0x10, so both set still centres rather than
                            // right-aligns.
                            if ((anchor & 0x40) == 0) {
                                int imgW = ScreenBridge.getImageWidth(textureHandle);
                                if ((anchor & 0x20) != 0) {
                                    x -= imgW / 2;
                                } else if ((anchor & 0x10) != 0) {
                                    x -= imgW;
                                }
                            }
                            // Bit 0x04 plays the same role vertically: it suppresses the shift,
                            // and otherwise 0x02 halves the height before 0x01 subtracts the full
                            // height.
                            if ((anchor & 0x04) == 0) {
                                if ((anchor & 0x02) != 0) {
                                    y -= ScreenBridge.getImageHeight(textureHandle) / 2;
                                } else if ((anchor & 0x01) != 0) {
                                    y -= ScreenBridge.getImageHeight(textureHandle);
                                }
                            }
                        }
                        // x and y are already shifted, so the native call always receives the
                        // top-left position.
                        ScreenBridge.drawImage2(self.handle2, textureHandle, x, y);
                    }
                    }
                }
                return 0;
            }
            case 4:
            {
                // x, y = int
                // srcBoard : object=PaintBoard
                PaintBoard self = this;
                // Exactly two ints and one object are needed; the source board is cast without a
                // type check, so staging any other object type fails with a ClassCastException.
                if (self.getEngine().engine.intArgCount == 2) {
                    int[] intArgs = self.getEngine().engine.ints;
                    if (self.getEngine().engine.objectArgCount == 1) {
                        PaintBoard srcBoard = (PaintBoard)self.getEngine().engine.objects[0];
                        int destHandle = self.handle2;
                        // ensureHandle on the source acquires its handle if it was never used, so
                        // drawing a fresh board lazily attaches it to the canvas or builds its
                        // bitmap.
                        int srcHandle = srcBoard.ensureHandle();
                        ScreenBridge.drawBitmap(destHandle, srcHandle, intArgs[0], intArgs[1]);
                    }
                }
                return 0;
            }
            case 5:
            {
                // x = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 1) {
                    int[] intArgs = self.getEngine().engine.ints;
                    int x = intArgs[0];
                    // Selects a font by index on this board's handle; the value is passed through
                    // unchanged.
                    ScreenBridge.setFont2(self.handle2, x);
                }
                return 0;
            }
            case 6:
            {
                // x, y, anchor = int
                // str : char[] or object=SCV8String
                PaintBoard self = this;
                char[] str = null;
                int[] intArgs = null;
                boolean shouldDispose = false;
                int slotLevels = self.getEngine().engine.intArgCount;
                int hasCharArray = self.getEngine().engine.stringArgCount;
                int hasObject = self.getEngine().engine.objectArgCount;
                // Text comes either as a raw char array in strings[0] or as an SCV8String in
                // objects[0], in both cases with exactly three ints for x, y and anchor; if
                // neither form matches, nothing is drawn.
                if (slotLevels == 3 && hasCharArray == 1) {
                    str = self.getEngine().engine.strings[0];
                    intArgs = self.getEngine().engine.ints;
                } else if (slotLevels == 3 && hasObject == 1) {
                    SCV8String sc = (SCV8String)self.getEngine().engine.objects[0];
                    if (sc != null) {
                        // toChars yields a char array for this call only, so it is marked for
                        // disposal once drawing is done; a raw char array from strings[0] belongs
                        // to the caller and is not disposed.
                        str = sc.toChars();
                        shouldDispose = true;
                    }
                    intArgs = self.getEngine().engine.ints;
                }
                if (str != null)
                    NativeBridge.copyChars(self.handle2, str, 0, str.length, intArgs[0], intArgs[1], intArgs[2]);
                if (shouldDispose) {
                    ScreenBridge.disposeIfNeeded(str);
                }
                return 0;
            }
            case 7:
            {
                // font index = int
                ScriptObject self = this;
                byte result = 0;
                if (self.getEngine().engine.intArgCount == 1) {
                    int[] intArgs = self.getEngine().engine.ints;
                    int fontIndex = intArgs[0];
                    // fontIndex indexes glyphBases directly and the byte read there is widened to
                    // int on return; with any other int count the result stays 0.
                    result = UiResources.glyphBases[fontIndex];
                }
                return result;
            }
            case 8:
            {
                // str : char[] or object=SCV8String
                // font index = int
                ScriptObject self = this;
                int length = 0;
                char[] str = null;
                int[] intArgs = null;
                int slotLevels = self.getEngine().engine.intArgCount;
                int hasCharArray = self.getEngine().engine.stringArgCount;
                int hasObject = self.getEngine().engine.objectArgCount;
                // Exactly one int (the font index) plus either a char array or an SCV8String is
                // required; a null object or any other shape returns 0 before measuring.
                if (slotLevels == 1 && hasCharArray == 1) {
                    str = self.getEngine().engine.strings[0];
                    intArgs = self.getEngine().engine.ints;
                } else if (slotLevels == 1 && hasObject == 1) {
                    SCV8String sc = (SCV8String)self.getEngine().engine.objects[0];
                    if (sc != null) str = sc.toChars();
                    intArgs = self.getEngine().engine.ints;
                }
                if (str == null) return 0;
                length = str.length;
                // The whole string is measured with the font index from ints[0], and TextUtil's
                // result is returned as is.
                return TextUtil.measure(intArgs[0], str, 0, length);
            }
            case 9:
            {
                // x, y, w, h = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 4) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // Handle 0 is the target canvas, whose bitmap covers the full pixel buffer, so
                    // the viewport is outlined first from the canvas translation. For example, a
                    // translation of 30 with offsetX 10 gives vpX 20, so that rectangle starts at
                    // x -20.
                    if (self.handle2 == 0) {
                        // Target canvas bitmap includes full pixel buffer — clip to viewport
                        int tx = ScreenBridge.getTranslate(self.handle2)[0];
                        int ty = ScreenBridge.getTranslate(self.handle2)[1];
                        int vpX = tx - GameCanvas2.instance.offsetX;
                        int vpY = ty - GameCanvas2.instance.offsetY;
                        NativeBridge.drawRect(self.handle2, -vpX, -vpY,
                                       GameCanvas2.instance.width, GameCanvas2.instance.height);
                        NativeBridge.fillRect(self.handle2, intArgs[0], intArgs[1],
                                       intArgs[2], intArgs[3]);
                    } else {
                        // Any other board gets only drawRect with the given rectangle, without the
                        // fillRect the canvas branch adds.
                        NativeBridge.drawRect(self.handle2, intArgs[0], intArgs[1],
                                       intArgs[2], intArgs[3]);
                    }
                }
                return 0;
            }
            case 10:
            {
                PaintBoard self = this;
                // On the target canvas the native bitmap spans the whole pixel buffer, so the
                // script sees the viewport width from GameCanvas2 rather than the bitmap's.
                if (this.handle2 == 0) {
                    // Target canvas bitmap is pixel-sized; return viewport dimensions
                    return GameCanvas2.instance.width;
                }
                return ScreenBridge.getBitmapWidth(self.handle2);
            }
            case 11:
            {
                PaintBoard self = this;
                if (this.handle2 == 0) {
                    // Same substitution as the width opcode: the target canvas reports the
                    // viewport height instead of its bitmap height.
                    return GameCanvas2.instance.height;
                }
                return ScreenBridge.getBitmapHeight(self.handle2);
            }
            case 12:
            {
                // x1, y1, x2, y2 = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 4) {
                    int[] intArgs = self.getEngine().engine.ints;
                    int x = intArgs[0];
                    int y = intArgs[1];
                    int x2 = intArgs[2];
                    int y2 = intArgs[3];
                    // Endpoints are passed in order x1, y1, x2, y2; with any other count nothing
                    // is drawn.
                    ScreenBridge.drawLine2(self.handle2, x, y, x2, y2);
                }
                return 0;
            }
            case 13:
            {
                // x, y, w, h = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 4) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // Goes through NativeBridge.fillRect rather than ScreenBridge, with the four
                    // ints in x, y, width, height order.
                    NativeBridge.fillRect(self.handle2, intArgs[0], intArgs[1],
                                   intArgs[2], intArgs[3]);
                }
                return 0;
            }
            case 14:
            {
                PaintBoard self = this;
                // Reads the colour back from the native handle, so it reflects the last setColor
                // as well as any colour tag applied by the wrapped-text opcode.
                return ScreenBridge.getColor2(self.handle2);
            }
            case 15:
            {
                // x, y, w, h, arcWidth, arcHeight = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 6) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // Six ints are needed; the last two are passed as the corner arc sizes.
                    ScreenBridge.fillRoundRect2(self.handle2, intArgs[0], intArgs[1], intArgs[2], intArgs[3], intArgs[4], intArgs[5]);
                }
                return 0;
            }
            case 16:
            {
                // x, y, w, h, arcWidth, arcHeight = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 6) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // Outline counterpart of the opcode above, with the same six-int layout and
                    // count check.
                    ScreenBridge.drawRoundRect2(self.handle2, intArgs[0], intArgs[1], intArgs[2], intArgs[3], intArgs[4], intArgs[5]);
                }
                return 0;
            }
            case 17:
            {
                // x, y, w, h, startAngle, arcAngle = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 6) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // The last two ints are the start angle and arc angle, passed through without
                    // normalising.
                    ScreenBridge.drawArc2(self.handle2, intArgs[0], intArgs[1], intArgs[2], intArgs[3], intArgs[4], intArgs[5]);
                }
                return 0;
            }
            case 18:
            {
                // x, y = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 2) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // Shifts this board's origin on the native side; the handle-0 branches of the
                    // translate getters subtract GameCanvas2 offsets from this same translation.
                    ScreenBridge.translate2(self.handle2, intArgs[0], intArgs[1]);
                }
                return 0;
            }
            case 19:
            {
                // x, y, w, h, vertical = int
                // colors : object=SCV8Array
                PaintBoard self = this;
                int slotLevels = self.getEngine().engine.intArgCount;
                int hasArray = self.getEngine().engine.objectArgCount;
                // Exactly five ints and one array object are required; the fifth int selects which
                // dimension drives the interpolation.
                if (slotLevels == 5 && hasArray == 1) {
                    int[] intArgs = self.getEngine().engine.ints;
                    SCV8Array sc = (SCV8Array)self.getEngine().engine.objects[0];
                    // The array must hold pairs of values
                    if (sc.getSize() % 2 == 0) {
                        int[] colorArray = new int[sc.getSize()];
                        for (int i = 0; i < colorArray.length; i++)
                            colorArray[i] = sc.getIntAt(i);
                        int[] stripes;
                        if (intArgs[4] == 0) {
                            // A zero fifth int interpolates across the width (ints[2]) and any
                            // other value across the height (ints[3]); for example four entries
                            // with width 100 call interpolate(colors, 100).
                            stripes = TextUtil.interpolate(colorArray, intArgs[2]);
                        } else {
                            stripes = TextUtil.interpolate(colorArray, intArgs[3]);
                        }
                        int nbStripes = stripes.length;
                        // The stripe count passed is the length of the array interpolate returned,
                        // so drawStripes never reads past it.
                        ScreenBridge.drawStripes(self.handle2, stripes, nbStripes,
                            intArgs[0], intArgs[1], intArgs[2], intArgs[3], intArgs[4]);
                        // Both arrays were made for this call only and are handed back once
                        // drawing is done.
                        ScreenBridge.disposeIfNeeded(colorArray);
                        ScreenBridge.disposeIfNeeded(stripes);
                    }
                }
                return 0;
            }
            case 20:
            {
                PaintBoard self = this;
                // Returns element 0 of the native clip array; the next three clip opcodes return
                // elements 1, 2 and 3 of the same array.
                return ScreenBridge.getClip(self.handle2)[0];
            }
            case 21:
            {
                PaintBoard self = this;
                return ScreenBridge.getClip(self.handle2)[1];
            }
            case 22:
            {
                PaintBoard self = this;
                // Target canvas bitmap includes full pixel buffer; script expects viewport offset
                if (this.handle2 == 0) {
                    // On the target canvas the script expects a viewport-relative origin; a native
                    // translation of 50 with offsetX 10 returns 40, while other boards return the
                    // raw value.
                    return ScreenBridge.getTranslate(self.handle2)[0] - GameCanvas2.instance.offsetX;
                }
                return ScreenBridge.getTranslate(self.handle2)[0];
            }
            case 23:
            {
                PaintBoard self = this;
                if (this.handle2 == 0) {
                    // Vertical counterpart: the canvas translation has offsetY removed, for
                    // example 25 with offsetY 5 returns 20.
                    return ScreenBridge.getTranslate(self.handle2)[1] - GameCanvas2.instance.offsetY;
                }
                return ScreenBridge.getTranslate(self.handle2)[1];
            }
            case 24:
            {
                PaintBoard self = this;
                return ScreenBridge.getClip(self.handle2)[2];
            }
            case 25:
            {
                PaintBoard self = this;
                return ScreenBridge.getClip(self.handle2)[3];
            }
            case 26:
            {
                // x, y, w, h, startAngle, arcAngle = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 6) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // Filled counterpart of the arc opcode, reading the same six ints in the same
                    // order.
                    ScreenBridge.fillArc2(self.handle2, intArgs[0], intArgs[1], intArgs[2], intArgs[3], intArgs[4], intArgs[5]);
                }
                return 0;
            }
            case 27:
            {
                // x1, y1, x2, y2, x3, y3 = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 6) {
                    int[] intArgs = self.getEngine().engine.ints;
                    // The six ints are the three vertices as x, y pairs, in order.
                    ScreenBridge.fillTriangle2(self.handle2, intArgs[0], intArgs[1], intArgs[2], intArgs[3], intArgs[4], intArgs[5]);
                }
                return 0;
            }
            case 28:
            {
                // x, y, w, h = int
                PaintBoard self = this;
                if (self.getEngine().engine.intArgCount == 4) {
                    int x = self.getEngine().engine.ints[0];
                    int y = self.getEngine().engine.ints[1];
                    int w = self.getEngine().engine.ints[2];
                    int h = self.getEngine().engine.ints[3];
                    // Outline rectangle through ScreenBridge, with x, y, width and height taken
                    // one by one from the int slots.
                    ScreenBridge.drawRect2(self.handle2, x, y, w, h);
                }
                return 0;
            }
            case 29:
            {
                // x, y, w, h, lineSpacing, measureOnly = int
                // str : char[] or object=SCV8String
                PaintBoard self = this;
                char[] str = null;
                int[] intArgs = null;
                int slotLevels = self.getEngine().engine.intArgCount;
                int hasCharArray = self.getEngine().engine.stringArgCount;
                int hasObject = self.getEngine().engine.objectArgCount;
                // Exactly six ints are needed; any other count returns 0 before any text or colour
                // is touched.
                if (slotLevels != 6) {
                    return 0;
                }
                if (slotLevels == 6 && hasCharArray == 1) {
                    str = self.getEngine().engine.strings[0];
                    intArgs = self.getEngine().engine.ints;
                } else if (slotLevels == 6 && hasObject == 1) {
                    SCV8String sc = (SCV8String)self.getEngine().engine.objects[0];
                    if (sc != null) {
                        str = sc.toChars();
                    }
                    intArgs = self.getEngine().engine.ints;
                }
                if (str == null) return 0;
                int y = intArgs[1];
                int w = intArgs[2];
                int h = intArgs[3];
                int lineSpacing = intArgs[4];
                // A nonzero sixth int skips drawing, yet each line is still counted below, so the
                // call then only returns the total height the text would take.
                int markup = intArgs[5];
                int startPos = 0;
                // Kept so a colour set by a tag lasts only until the next line that ends in a
                // newline, after which it is restored, and no longer than this call.
                int savedColor = ScreenBridge.getColor2(self.handle2);
                int savedY = 0;
                boolean hadEmbeddedNl = false;
                while (startPos < str.length) {
                    // Lines are broken with the font in GlobalState.fontIndex and ints[3] as the
                    // limit; a zero result ends the loop, so text it cannot fit is left undrawn.
                    int info = TextUtil.measureWithLimit(GlobalState.fontIndex, str, startPos, str.length - startPos, h);
                    if (info == 0)
                        break;
                    // Only the low 16 bits are the visible character count for this line; the
                    // upper bits are not used here.
                    int visLen = info & 0xFFFF;
                    // check for embedded newlines within visible range
                    int effectiveLen = visLen;
                    // The scan stops at the first newline, keeping it inside the line, or at a
                    // colour tag found after the first character, so the text before the tag is
                    // drawn as its own line.
                    for (int i = 0; i < visLen; i++) {
                        if (str[startPos + i] == '\n') {
                            effectiveLen = i + 1;  // include the newline
                            hadEmbeddedNl = true;
                            break;
                        }
                        // check for markup tags
                        if (i > 0 && str[startPos + i] == '[' &&
                            i + 9 < effectiveLen &&
                            str[startPos + i + 1] == 'C' && str[startPos + i + 2] == '#' &&
                            str[startPos + i + 9] == ']') {
                            effectiveLen = i;
                            break;
                        }
                    }
                    // check for markup at current position
                    if (effectiveLen > 9 && str[startPos] == '[' &&
                        str[startPos + 1] == 'C' && str[startPos + 2] == '#' && str[startPos + 9] == ']') {
                        // parse 6-digit hex, skip tag
                        int hexVal = 0, shift = 0;
                        // The six characters are read right to left with shift rising by 4, so the
                        // first is most significant: FF8000 becomes 0x000000, then 0x8000, then
                        // 0xF08000 and finally 0xFF8000. Upper-case letters are folded to lower
                        // case first, and any non-hex character makes the colour -1.
                        for (int i = 6; i > 0; i--) {
                            char hexCh = str[startPos + 2 + i];
                            if (hexCh >= 'A' && hexCh <= 'F') hexCh += 32;
                            if (hexCh >= 'a' && hexCh <= 'f') { hexVal += (hexCh - 97 + 10) << shift; shift += 4; }
                            else if (hexCh >= '0' && hexCh <= '9') { hexVal += (hexCh - 48) << shift; shift += 4; }
                            else { hexVal = -1; break; }
                        }
                        int hexVal2 = hexVal;
                        startPos += 10;
                        // The parsed value, -1 included, is applied at once and stays in force
                        // until an embedded newline or the end of the call restores savedColor.
                        ScreenBridge.setColor2(self.handle2, hexVal2);
                        continue;
                    }
                    // render the line
                    if (markup == 0) {
                        int trimLen = 0;
                        // Trailing line breaks are not drawn: a line ending in carriage return
                        // plus newline loses two characters, and one ending in either alone loses
                        // one, so "abcd" followed by both is drawn as four characters.
                        if (str[startPos + effectiveLen - 1] == '\n')
                            trimLen = (effectiveLen > 1 && str[startPos + effectiveLen - 2] == '\r') ? -2 : -1;
                        else if (str[startPos + effectiveLen - 1] == '\r')
                            trimLen = -1;
                        // The line is drawn from ints[0] at the starting y plus the height of all
                        // lines so far, with ints[2] as the final argument.
                        NativeBridge.copyChars(self.handle2, str,
                            startPos,
                            effectiveLen + trimLen,
                            intArgs[0], y + savedY, w);
                    }
                    // Advancing by effectiveLen rather than the drawn length also skips the
                    // trailing newline, so the next line starts after it.
                    startPos += effectiveLen;
                    // Every drawn or measured line adds the font base for GlobalState.fontIndex plus
                    // lineSpacing; the total is the return value. For example, a base of 12,
                    // spacing 2 and three lines give 42.
                    savedY += UiResources.glyphBases[GlobalState.fontIndex] + lineSpacing;
                    if (hadEmbeddedNl) {
                        // A colour tag therefore reaches only up to the next newline, and lines
                        // broken only by width keep the tagged colour.
                        ScreenBridge.setColor2(self.handle2, savedColor);
                        hadEmbeddedNl = false;
                    }
                }
                // The colour is restored on every exit from the loop, including a break, so a tag
                // never leaks past this call.
                ScreenBridge.setColor2(self.handle2, savedColor);
                return savedY;
            }
            case 30:
            {
                PaintBoard self = this;
                // An engine-owned handle is left alone; for a user-owned one the handle becomes
                // -1, so any later opcode rebuilds a bitmap at savedX by savedY through
                // ensureHandle.
                if (self.handleOwned == 0) {  // user-owned, safe to release
                    ScreenBridge.releaseBitmap(self.handle2);
                    self.handle2 = -1;
                }
                return 0;
            }
            case 31:
            {
                // eight ints and src : object=SCImage
                int[] intArgs;
                PaintBoard self = this;
                intArgs = self.getEngine().engine.ints;
                // Needs exactly eight ints and one object, and the image must report checkReady()
                // == 1; in any other case nothing is drawn.
                if (self.getEngine().engine.intArgCount == 8) {
                    if (self.getEngine().engine.objectArgCount == 1) {
                        SCImage src = (SCImage)self.getEngine().engine.objects[0];
                        if (src.checkReady() == 1) {
                            int destHandle = self.handle2;
                            int srcHandle = src.ensureLoaded();
                            // Translate the anchor bits in intArgs[7] into the native alignment flags
                            int flags = 0;
                            // Anchor bits in ints[7] become native alignment flags: horizontally
                            // 0x40 gives 4, 0x20 gives 1 and 0x10 gives 8, and the first set bit
                            // wins. For example 0x22 gives 1 from this block and 2 from the next,
                            // 3 in all.
                            if ((intArgs[7] & 0x40) != 0) {
                                flags |= 4;
                            } else if ((intArgs[7] & 0x20) != 0) {
                                flags |= 1;
                            } else if ((intArgs[7] & 0x10) != 0) {
                                flags |= 8;
                            }
                            // Vertically, bit 4 gives 0x10, bit 2 gives 2 and bit 1 gives 0x20,
                            // again with only the first set bit used.
                            if ((intArgs[7] & 4) != 0) {
                                flags |= 0x10;
                            } else if ((intArgs[7] & 2) != 0) {
                                flags |= 2;
                            } else if ((intArgs[7] & 1) != 0) {
                                flags |= 0x20;
                            }
                            // ints[0] to ints[6] go through unchanged in order, followed by the
                            // translated flags.
                            ScreenBridge.drawRegion2(destHandle, srcHandle,
                                intArgs[0], intArgs[1], intArgs[2], intArgs[3],
                                intArgs[4], intArgs[5], intArgs[6], flags);
                        }
                    }
                }
                return 0;
            }
            default:
                // Unknown opcodes do nothing and return 0, the same value the void opcodes return.
                return 0;
        }
    }

    /**
     * Every wrapper below clears the shared argument block, stages its arguments there and
     * dispatches an opcode, so the argument count and flags must match what that opcode's case
     * checks.
     */
    public final void drawImageAt(SCImage x, int y, int w) {
        // Two ints and one object take case 3 without an anchor, so the image's top-left corner
        // lands at y, w.
        getEngine().resetState();
        getEngine().engine.intArgCount = 2;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.objects[0] = x;
        call(3, null);
    }

    /**
     * Three ints make case 3 read h as the anchor and shift the image by its size before drawing.
     */
    public final void drawImageAnchored(SCImage x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 3;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.ints[2] = h;
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.objects[0] = x;
        call(3, null);
    }

    /**
     * Stages the other board and a position for case 4, which draws that board's bitmap onto this
     * one.
     */
    public final void drawBoardAt(PaintBoard x, int y, int w) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 2;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.objects[0] = x;
        call(4, null);
    }

    /**
     * Returns 1 once a new bitmap has been requested at x by y, replacing and freeing any bitmap
     * this board already owned.
     */
    public final int createBoard(int x, int y) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 2;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        return call(0, null);
    }

    /**
     * One int reaches case 1, which sets the colour on this board's handle.
     */
    public final void setColor(int x) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.ints[0] = x;
        call(1, null);
    }

    /**
     * Four ints reach case 2, the ScreenBridge rectangle fill.
     */
    public final void fillRect(int x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 4;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        getEngine().engine.ints[2] = w;
        getEngine().engine.ints[3] = h;
        call(2, null);
    }

    /**
     * One int reaches case 5, which selects the font on this board's handle.
     */
    public final void setFontIndex(int x) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.ints[0] = x;
        call(5, null);
    }

    /**
     * Four ints reach case 9; on the target canvas that case also outlines the viewport before
     * filling.
     */
    public final void clearRect(int x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 4;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        getEngine().engine.ints[2] = w;
        getEngine().engine.ints[3] = h;
        call(9, null);
    }

    /**
     * Staging an object rather than a string routes case 6 to its SCV8String branch, which
     * disposes the converted chars after drawing.
     */
    public final void drawStringAt(SCV8String x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 3;
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.ints[2] = h;
        getEngine().engine.objects[0] = x;
        call(6, null);
    }

    /**
     * The six ints land in order, so h becomes the width argument, z the line-break limit,
     * lineSpacing the per-line gap and y2 the draw-or-measure switch; the return value is the
     * summed line height.
     */
    public final int measureStringAt(SCV8String x, int y, int w, int h, int z, int lineSpacing, int y2) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 6;
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.ints[2] = h;
        getEngine().engine.ints[3] = z;
        getEngine().engine.ints[4] = lineSpacing;
        getEngine().engine.ints[5] = y2;
        getEngine().engine.objects[0] = x;
        return call(29, null);
    }

    /**
     * toCharArray gives case 6 a new char array through strings[0], so that branch does not
     * dispose it.
     */
    public final void drawStringAt(String x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 3;
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.ints[2] = h;
        getEngine().engine.strings[0] = x.toCharArray();
        call(6, null);
    }

    /**
     * Same int layout as the SCV8String version, but the text travels as a char array in
     * strings[0].
     */
    public final int measureStringAt(String x, int y, int w, int h, int z, int lineSpacing, int y2) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 6;
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.ints[2] = h;
        getEngine().engine.ints[3] = z;
        getEngine().engine.ints[4] = lineSpacing;
        getEngine().engine.ints[5] = y2;
        getEngine().engine.strings[0] = x.toCharArray();
        return call(29, null);
    }

    /**
     * The caller's own array is staged unchanged and is not disposed by case 6.
     */
    public final void drawCharsAt(char[] x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 3;
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.ints[0] = y;
        getEngine().engine.ints[1] = w;
        getEngine().engine.ints[2] = h;
        getEngine().engine.strings[0] = x;
        call(6, null);
    }

    /**
     * Dispatches opcode 7, which returns the glyphBases entry at index x.
     */
    public final int getCharsWidth(int x) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.ints[0] = x;
        return call(7, null);
    }

    /**
     * The font index goes first in ints[0] and the text as an object, matching the one-int layout
     * of case 8.
     */
    public final int getStringWidth(int x, SCV8String y) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.ints[0] = x;
        getEngine().engine.objects[0] = y;
        return call(8, null);
    }

    /**
     * Same as the overload above but passes the text as a fresh char array in strings[0].
     */
    public final int getStringWidth(int x, String y) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.ints[0] = x;
        getEngine().engine.strings[0] = y.toCharArray();
        return call(8, null);
    }

    /**
     * Four ints reach case 28, the ScreenBridge outline rectangle.
     */
    public final void drawRect(int x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 4;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        getEngine().engine.ints[2] = w;
        getEngine().engine.ints[3] = h;
        call(28, null);
    }

    /**
     * Case 12 reads the four ints as x1, y1, x2, y2.
     */
    public final void drawLine(int x, int y, int w, int h) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 4;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        getEngine().engine.ints[2] = w;
        getEngine().engine.ints[3] = h;
        call(12, null);
    }

    /**
     * Two ints reach case 18, which passes them to translate2 on this board's handle.
     */
    public final void releaseBoard(int x, int y) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 2;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        call(18, null);
    }

    /**
     * No arguments are staged; the value comes from the native clip array of this board's handle.
     */
    public final int getClipX() {
        getEngine().resetState();
        return call(20, null);
    }

    public final int getClipY() {
        getEngine().resetState();
        return call(21, null);
    }

    /**
     * On the target canvas the result has GameCanvas2 offsetX removed, as case 22 does.
     */
    public final int getTranslateX() {
        getEngine().resetState();
        return call(22, null);
    }

    /**
     * On the target canvas the result has GameCanvas2 offsetY removed, as case 23 does.
     */
    public final int getTranslateY() {
        getEngine().resetState();
        return call(23, null);
    }

    public final int getClipWidth() {
        getEngine().resetState();
        return call(24, null);
    }

    public final int getClipHeight() {
        getEngine().resetState();
        return call(25, null);
    }

    /**
     * Six ints are staged and dispatched to opcode 27, which reads them as three x, y pairs.
     */
    public final void drawRegion(int x, int y, int w, int h, int z, int y2) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 6;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        getEngine().engine.ints[2] = w;
        getEngine().engine.ints[3] = h;
        getEngine().engine.ints[4] = z;
        getEngine().engine.ints[5] = y2;
        call(27, null);
    }

    /**
     * The state flag makes a second call return at once, so a user-owned bitmap is released at
     * most once.
     */
    public final void reset() {
        if (((Resettable) this).state == 0) {
            return;
        }
        ((Resettable) this).state = 0;
        release();
        // Only a user-owned bitmap is released here
        if (handleOwned == 0 && this.handle2 != -1) {
            ScreenBridge.releaseBitmap(this.handle2);
            this.handle2 = -1;
        }
    }

    /**
     * Each name array below is a script-visible method name; dispatchTable pairs it with a return
     * type name and the opcode call switches on.
     */
    private static final char[] createBoardName = new char[]{'c', 'r', 'e', 'a', 't', 'e', 'B', 'o', 'a', 'r', 'd'};
    private static final char[] setColorName = new char[]{'s', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
    private static final char[] fillRectName = new char[]{'f', 'i', 'l', 'l', 'R', 'e', 'c', 't'};
    private static final char[] drawImageName = new char[]{'d', 'r', 'a', 'w', 'I', 'm', 'a', 'g', 'e'};
    private static final char[] drawBoardName = new char[]{'d', 'r', 'a', 'w', 'B', 'o', 'a', 'r', 'd'};
    private static final char[] setFontName = new char[]{'s', 'e', 't', 'F', 'o', 'n', 't'};
    private static final char[] drawStringName = new char[]{'d', 'r', 'a', 'w', 'S', 't', 'r', 'i', 'n', 'g'};
    private static final char[] getFontHeightName = new char[]{'g', 'e', 't', 'F', 'o', 'n', 't', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] getCharsWidthName = new char[]{'g', 'e', 't', 'C', 'h', 'a', 'r', 's', 'W', 'i', 'd', 't', 'h'};
    private static final char[] setClipName = new char[]{'s', 'e', 't', 'C', 'l', 'i', 'p'};
    private static final char[] getBoardWidthName = new char[]{'g', 'e', 't', 'B', 'o', 'a', 'r', 'd', 'W', 'i', 'd', 't', 'h'};
    private static final char[] getBoardHeightName = new char[]{'g', 'e', 't', 'B', 'o', 'a', 'r', 'd', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] drawLineName = new char[]{'d', 'r', 'a', 'w', 'L', 'i', 'n', 'e'};
    private static final char[] clipRectName = new char[]{'c', 'l', 'i', 'p', 'R', 'e', 'c', 't'};
    private static final char[] roundFillName = new char[]{'r', 'o', 'u', 'n', 'd', 'F', 'i', 'l', 'l'};
    private static final char[] roundRectName = new char[]{'r', 'o', 'u', 'n', 'd', 'R', 'e', 'c', 't'};
    private static final char[] drawArcName = new char[]{'d', 'r', 'a', 'w', 'A', 'r', 'c'};
    private static final char[] translateName = new char[]{'t', 'r', 'a', 'n', 's', 'l', 'a', 't', 'e'};
    private static final char[] gradientFillName = new char[]{'g', 'r', 'a', 'd', 'i', 'e', 'n', 't', 'F', 'i', 'l', 'l'};
    private static final char[] getClipXName = new char[]{'g', 'e', 't', 'C', 'l', 'i', 'p', 'X'};
    private static final char[] getClipYName = new char[]{'g', 'e', 't', 'C', 'l', 'i', 'p', 'Y'};
    private static final char[] getTranslateXName = new char[]{'g', 'e', 't', 'T', 'r', 'a', 'n', 's', 'l', 'a', 't', 'e', 'X'};
    private static final char[] getTranslateYName = new char[]{'g', 'e', 't', 'T', 'r', 'a', 'n', 's', 'l', 'a', 't', 'e', 'Y'};
    private static final char[] getClipWidthName = new char[]{'g', 'e', 't', 'C', 'l', 'i', 'p', 'W', 'i', 'd', 't', 'h'};
    private static final char[] getClipHeightName = new char[]{'g', 'e', 't', 'C', 'l', 'i', 'p', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] fillArcName = new char[]{'f', 'i', 'l', 'l', 'A', 'r', 'c'};
    private static final char[] fillTriangleName = new char[]{'f', 'i', 'l', 'l', 'T', 'r', 'i', 'a', 'n', 'g', 'l', 'e'};
    private static final char[] drawRectName = new char[]{'d', 'r', 'a', 'w', 'R', 'e', 'c', 't'};
    private static final char[] drawStringWName = new char[]{'d', 'r', 'a', 'w', 'S', 't', 'r', 'i', 'n', 'g', 'W'};
    private static final char[] getColorName = new char[]{'g', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
    private static final char[] releaseName = new char[]{'r', 'e', 'l', 'e', 'a', 's', 'e'};
    private static final char[] drawRegionName = new char[]{'d', 'r', 'a', 'w', 'R', 'e', 'g', 'i', 'o', 'n'};
    /**
     * Return type names used in the second column of dispatchTable rows: int for opcodes whose
     * call result is meaningful, void for the rest.
     */
    private static final char[] intTypeName = new char[]{'i', 'n', 't'};
    private static final char[] voidTypeName = new char[]{'v', 'o', 'i', 'd'};
    /**
     * Passed to ScriptObject as the first constructor argument; it has no rows.
     */
    private static Object[][] emptyTable = new Object[0][];
    /**
     * Each one-element array holds the opcode for the matching dispatchTable row; the value must
     * equal the case number in call that implements that name.
     */
    private static int[] opcode0 = new int[]{0};
    private static int[] opcode1 = new int[]{1};
    private static int[] opcode2 = new int[]{2};
    private static int[] opcode3 = new int[]{3};
    private static int[] opcode4 = new int[]{4};
    private static int[] opcode5 = new int[]{5};
    private static int[] opcode6 = new int[]{6};
    private static int[] opcode7 = new int[]{7};
    private static int[] opcode8 = new int[]{8};
    private static int[] opcode9 = new int[]{9};
    private static int[] opcode10 = new int[]{10};
    private static int[] opcode11 = new int[]{11};
    private static int[] opcode12 = new int[]{12};
    private static int[] opcode13 = new int[]{13};
    private static int[] opcode14 = new int[]{14};
    private static int[] opcode15 = new int[]{15};
    private static int[] opcode16 = new int[]{16};
    private static int[] opcode17 = new int[]{17};
    private static int[] opcode18 = new int[]{18};
    private static int[] opcode19 = new int[]{19};
    private static int[] opcode20 = new int[]{20};
    private static int[] opcode21 = new int[]{21};
    private static int[] opcode22 = new int[]{22};
    private static int[] opcode23 = new int[]{23};
    private static int[] opcode24 = new int[]{24};
    private static int[] opcode25 = new int[]{25};
    private static int[] opcode26 = new int[]{26};
    private static int[] opcode27 = new int[]{27};
    private static int[] opcode28 = new int[]{28};
    private static int[] opcode29 = new int[]{29};
    private static int[] opcode30 = new int[]{30};
    private static int[] opcode31 = new int[]{31};
    /**
     * Row order follows the opcodes 0 to 31, and each row holds name, return type and opcode, so
     * adding a script method means a new name array, a new opcode array, a new row and a matching
     * case in call.
     */
    private static Object[][] dispatchTable = new Object[][]{
            {createBoardName, intTypeName, opcode0},
            {setColorName, voidTypeName, opcode1},
            {fillRectName, voidTypeName, opcode2},
            {drawImageName, voidTypeName, opcode3},
            {drawBoardName, voidTypeName, opcode4},
            {setFontName, voidTypeName, opcode5},
            {drawStringName, voidTypeName, opcode6},
            {getFontHeightName, intTypeName, opcode7},
            {getCharsWidthName, intTypeName, opcode8},
            {setClipName, voidTypeName, opcode9},
            {getBoardWidthName, intTypeName, opcode10},
            {getBoardHeightName, intTypeName, opcode11},
            {drawLineName, voidTypeName, opcode12},
            {clipRectName, voidTypeName, opcode13},
            {getColorName, intTypeName, opcode14},
            {roundFillName, voidTypeName, opcode15},
            {roundRectName, voidTypeName, opcode16},
            {drawArcName, voidTypeName, opcode17},
            {translateName, voidTypeName, opcode18},
            {gradientFillName, voidTypeName, opcode19},
            {getClipXName, intTypeName, opcode20},
            {getClipYName, intTypeName, opcode21},
            {getTranslateXName, intTypeName, opcode22},
            {getTranslateYName, intTypeName, opcode23},
            {getClipWidthName, intTypeName, opcode24},
            {getClipHeightName, intTypeName, opcode25},
            {fillArcName, voidTypeName, opcode26},
            {fillTriangleName, voidTypeName, opcode27},
            {drawRectName, voidTypeName, opcode28},
            {drawStringWName, intTypeName, opcode29},
            {releaseName, voidTypeName, opcode30},
            {drawRegionName, voidTypeName, opcode31}
    };
}
