/*
 * Exposes six script-callable operations for frame animations and nine-part stretchable
 * rectangles, dispatched by id through call(). Animations are registered by name in anis and
 * started by adding entries to playing. paint advances, draws and expires those entries on each
 * call, while hideAni and removeAni take entries out of playing. Playing entries refer to
 * animations by slot index, so removal nulls a slot rather than shifting the list, and createAni
 * refills the first null slot. Smart rects are stored once and drawn on demand into a given
 * PaintBoard by tiling their edge and center parts between four corners.
 */
package dalroria;

import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ObjectList;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;

public class GameUI2 extends ScriptObject
{
    /**
     * Return-type names referenced by the methods table; createSmartRect is the only entry
     * declared as int.
     */
    private static final char[] intType;
    private static final char[] voidType;
    
    static {
        intType = new char[] { 'i', 'n', 't' };
        voidType = new char[] { 'v', 'o', 'i', 'd' };
    }
    /**
     * Empty, so the superclass receives no field descriptors for this object.
     */
    private static Object[][] fields;
    private static final char[] showAniName;
    private static final char[] createAniName;
    private static final char[] hideAniName;
    private static final char[] removeAniName;
    private static final char[] createSmartRectName;
    private static final char[] drawSmartRectName;
    /**
     * The ids 0 to 5 are the case labels that call() switches on; each sits in a one-element array
     * inside the methods table.
     */
    private static int[] showAniId;
    private static int[] createAniId;
    private static int[] hideAniId;
    private static int[] removeAniId;
    private static int[] createSmartRectId;
    private static int[] drawSmartRectId;
    // Each entry: name, return type, id passed to call()
    private static Object[][] methods;
    // Each entry: { name, frame images, frame durations, frame offsets }; removed slots are null
    private ObjectList anis;
    // Each entry: { ani index, frame start time, frame, x, y, width, height, expiry time }
    private ObjectList playing;
    // Each entry: { nine parts of { source x, source y, width, height }, image }
    private ObjectList smartRects;
    
    static {
        fields = new Object[0][];
        showAniName = new char[] { 's', 'h', 'o', 'w', 'A', 'n', 'i' };
        createAniName = new char[] { 'c', 'r', 'e', 'a', 't', 'e', 'A', 'n', 'i' };
        hideAniName = new char[] { 'h', 'i', 'd', 'e', 'A', 'n', 'i' };
        removeAniName = new char[] { 'r', 'e', 'm', 'o', 'v', 'e', 'A', 'n', 'i' };
        createSmartRectName = new char[] { 'c', 'r', 'e', 'a', 't', 'e', 'S', 'm', 'a', 'r', 't', 'R', 'e', 'c', 't' };
        drawSmartRectName = new char[] { 'd', 'r', 'a', 'w', 'S', 'm', 'a', 'r', 't', 'R', 'e', 'c', 't' };
        GameUI2.showAniId = new int[] { 0 };
        GameUI2.createAniId = new int[] { 1 };
        GameUI2.hideAniId = new int[] { 2 };
        GameUI2.removeAniId = new int[] { 3 };
        GameUI2.createSmartRectId = new int[] { 4 };
        GameUI2.drawSmartRectId = new int[] { 5 };
        GameUI2.methods = new Object[][] { { GameUI2.showAniName, GameUI2.voidType, GameUI2.showAniId }, { GameUI2.createAniName, GameUI2.voidType, GameUI2.createAniId }, { GameUI2.hideAniName, GameUI2.voidType, GameUI2.hideAniId }, { GameUI2.removeAniName, GameUI2.voidType, GameUI2.removeAniId }, { GameUI2.createSmartRectName, GameUI2.intType, GameUI2.createSmartRectId }, { GameUI2.drawSmartRectName, GameUI2.voidType, GameUI2.drawSmartRectId } };
    }
    
    public GameUI2() {
        // The static tables go to the superclass, and the three lists start empty.
        super(GameUI2.fields, GameUI2.methods);
        this.anis = new ObjectList(5);
        this.playing = new ObjectList(5);
        this.smartRects = new ObjectList(5);
    }
    
    /**
     * Dispatches on the method id from the table. Arguments are read from the engine's typed
     * argument arrays (ints, strings, objects) and their counts, not from o. Every case returns 0
     * except two: createAni returns the new slot index (or 0), and createSmartRect returns an
     * index or -1.
     */
    public final int call(final int n, final Object o) {
        switch (n) {
            case 0: {
                final int intCount;
                // showAni takes duration, x, y and optionally width and height; any other int
                // count returns at once with no effect.
                if ((intCount = this.getEngine().engine.intArgCount) != 3 && intCount != 5) {
                    return 0;
                }
                char[] name;
                // The name comes either as the single plain string argument or as a string object
                // in the first object slot. Both paths yield a char array that is handed to
                // disposeIfNeeded once the lookup is done.
                if (this.getEngine().engine.stringArgCount == 1) {
                    name = TextUtil.cloneChars(this.getEngine().engine.strings[0]);
                }
                else {
                    name = ((SCV8String)this.getEngine().engine.objects[0]).toChars();
                }
                int width = 0;
                int height = 0;
                // duration is given in seconds
                final int duration = this.getEngine().engine.ints[0];
                final int x = this.getEngine().engine.ints[1];
                final int y = this.getEngine().engine.ints[2];
                if (intCount == 5) {
                    width = this.getEngine().engine.ints[3];
                    height = this.getEngine().engine.ints[4];
                }
                final int index;
                // An unknown name starts nothing. Each call adds a new playing entry, so the same
                // animation can run several times at once.
                if ((index = this.findAni(name)) != -1) {
                    int expireAt;
                    // A duration of 0 or less stores expiry 0, which paint treats as play once
                    // through. For example, duration 3 at elapsed 5000 ms gives expiry 8000.
                    if (duration > 0) {
                        expireAt = ScreenBridge.elapsedMillis() + duration * 1000;
                    }
                    else {
                        expireAt = 0;
                    }
                    // Frame 0 starts now. Width and height of 0 mean paint draws the frame once
                    // rather than tiling it.
                    this.playing.add(new int[] { index, ScreenBridge.elapsedMillis(), 0, x, y, width, height, expireAt });
                }
                ScreenBridge.disposeIfNeeded(name);
                return 0;
            }
            case 1: {
                SCV8Array array = null;
                SCV8Array array2;
                SCV8Array array3;
                char[] name;
                // With a plain string name, the arrays are objects 0, 1 and an optional 2 (images,
                // durations, offsets). With a string object as the name, everything shifts up by
                // one, so the offsets array is present only when there are 4 objects.
                if (this.getEngine().engine.stringArgCount == 1) {
                    array2 = (SCV8Array)this.getEngine().engine.objects[0];
                    array3 = (SCV8Array)this.getEngine().engine.objects[1];
                    if (this.getEngine().engine.objectArgCount == 3) {
                        array = (SCV8Array)this.getEngine().engine.objects[2];
                    }
                    name = TextUtil.cloneChars(this.getEngine().engine.strings[0]);
                }
                else {
                    array2 = (SCV8Array)this.getEngine().engine.objects[1];
                    array3 = (SCV8Array)this.getEngine().engine.objects[2];
                    if (this.getEngine().engine.objectArgCount == 4) {
                        array = (SCV8Array)this.getEngine().engine.objects[3];
                    }
                    name = ((SCV8String)this.getEngine().engine.objects[0]).toChars();
                }
                final int result = this.createAni(name, array2, array3, array);
                ScreenBridge.disposeIfNeeded(name);
                return result;
            }
            case 2: {
                // Only the plain string form is handled; a name passed as an object does nothing.
                if (this.getEngine().engine.stringArgCount == 1) {
                    this.hideAni(this.getEngine().engine.strings[0]);
                }
                return 0;
            }
            case 3: {
                if (this.getEngine().engine.stringArgCount == 1) {
                    final char[] name = this.getEngine().engine.strings[0];
                    final int index;
                    if ((index = this.findAni(name)) != -1) {
                        // Playing entries refer to the animation by index, so every one of them is
                        // stopped before the slot is cleared. Otherwise paint would look up a null slot.
                        for (int p = this.playing.size - 1; p >= 0; --p) {
                            final int[] entry = (int[])this.playing.get(p);
                            if (entry[0] == index) {
                                this.playing.removeAt(p);
                                ScreenBridge.disposeIfNeeded(entry);
                            }
                        }
                        // The slot is nulled, not removed, so the indices held by other playing
                        // entries stay valid. The name, image list, durations and each offset pair
                        // are then handed to disposeIfNeeded.
                        final Object[] ani = (Object[])this.anis.get(index);
                        this.anis.set(index, null);
                        ScreenBridge.disposeIfNeeded(ani[0]);
                        ani[0] = null;
                        ScreenBridge.disposeIfNeeded(ani[1]);
                        ani[1] = null;
                        ScreenBridge.disposeIfNeeded(ani[2]);
                        ani[2] = null;
                        final int[][] offsets = (int[][])ani[3];
                        for (int i = 0; i < offsets.length; ++i) {
                            ScreenBridge.disposeIfNeeded(offsets[i]);
                            offsets[i] = null;
                        }
                        ScreenBridge.disposeIfNeeded(ani[3]);
                        ani[3] = null;
                    }
                }
                return 0;
            }
            case 4: {
                // createSmartRect takes an image and a flat array of 36 ints: nine parts of source
                // x, source y, width and height. drawSmartRect uses them in the order top-left,
                // top, top-right, left, center, right, bottom-left, bottom, bottom-right. Any
                // other argument shape returns -1.
                if (this.getEngine().engine.objectArgCount == 2) {
                    final SCImage scImage = (SCImage)this.getEngine().engine.objects[0];
                    final SCV8Array scv8Array = (SCV8Array)this.getEngine().engine.objects[1];
                    if (scv8Array.getSize() == 36) {
                        // The size before adding is the index the new rect will occupy. Rects are
                        // never removed, so the index stays valid.
                        final int size = this.smartRects.size;
                        final int[][] parts = new int[9][];
                        int valueIndex = 0;
                        for (int part = 0; part < 9; ++part) {
                            parts[part] = new int[4];
                            for (int value = 0; value < 4; ++value) {
                                parts[part][value] = scv8Array.getIntAt(valueIndex);
                                ++valueIndex;
                            }
                        }
                        this.smartRects.add(new Object[] { parts, scImage });
                        return size;
                    }
                    return -1;
                }
                return -1;
            }
            case 5: {
                // drawSmartRect takes rect index, x, y, width, height and a PaintBoard; an index
                // out of range draws nothing.
                if (this.getEngine().engine.intArgCount == 5 && this.getEngine().engine.objectArgCount == 1) {
                    final int[] ints = this.getEngine().engine.ints;
                    final PaintBoard paintBoard = (PaintBoard)this.getEngine().engine.objects[0];
                    final int rectIndex = ints[0];
                    final int x = ints[1];
                    final int y = ints[2];
                    final int width = ints[3];
                    final int height = ints[4];
                    if (rectIndex >= 0 && rectIndex < this.smartRects.size) {
                        final Object[] rect = (Object[])this.smartRects.get(rectIndex);
                        final int[][] parts = (int[][])rect[0];
                        final SCImage scImage = (SCImage)rect[1];
                        // The current clip is saved here and passed to clearRect again after the
                        // per-tile setClip2 calls.
                        final int clipX = paintBoard.getClipX();
                        final int clipY = paintBoard.getClipY();
                        final int clipWidth = paintBoard.getClipWidth();
                        final int clipHeight = paintBoard.getClipHeight();
                        paintBoard.clearRect(x, y, width, height);
                        // Each part is drawn by clipping to its destination box and drawing the
                        // whole image shifted back by the part's source position, so only that
                        // source region shows through.
                        final int handle = scImage.ensureLoaded();
                        // corners
                        ScreenBridge.setClip2(paintBoard.ensureHandle(), x, y, parts[0][2], parts[0][3]);
                        ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x - parts[0][0], y - parts[0][1]);
                        // Right-hand corners are anchored to the far edge. With width 100 and an
                        // 8-wide top-right part, its box starts at x + 92 and the image is drawn
                        // at x + 92 minus the part's source x.
                        ScreenBridge.setClip2(paintBoard.ensureHandle(), x + width - parts[2][2], y, parts[2][2], parts[2][3]);
                        ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x + width - parts[2][2] - parts[2][0], y - parts[2][1]);
                        // Bottom corners likewise start at y + height minus their own height.
                        ScreenBridge.setClip2(paintBoard.ensureHandle(), x, y + height - parts[6][3], parts[6][2], parts[6][3]);
                        ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x - parts[6][0], y + height - parts[6][3] - parts[6][1]);
                        ScreenBridge.setClip2(paintBoard.ensureHandle(), x + width - parts[8][2], y + height - parts[8][3], parts[8][2], parts[8][3]);
                        ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x + width - parts[8][2] - parts[8][0], y + height - parts[8][3] - parts[8][1]);
                        // top edge
                        final int topStep = parts[1][2];
                        int topRemaining = width - parts[0][2] - parts[2][2];
                        // The span between the two corners is tiled with part 1, and the last tile
                        // is clipped to what remains. For example, width 100 with 8-wide corners
                        // and a 16-wide part 1 gives a span of 84: tiles at offsets 0, 16, …, 80,
                        // the last one 4 wide. The step is the part's width, so a part that is
                        // not positive in that direction draws no tiles.
                        for (int offset = 0; topStep > 0 && offset < width - parts[0][2] - parts[2][2]; offset += topStep) {
                            int tileWidth;
                            if ((tileWidth = parts[1][2]) > topRemaining) {
                                tileWidth = topRemaining;
                            }
                            ScreenBridge.setClip2(paintBoard.ensureHandle(), x + parts[0][2] + offset, y, tileWidth, parts[1][3]);
                            ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x + parts[0][2] + offset - parts[1][0], y - parts[1][1]);
                            topRemaining -= parts[1][2];
                        }
                        // bottom edge
                        final int bottomStep = parts[7][2];
                        int bottomRemaining = width - parts[6][2] - parts[8][2];
                        // The bottom edge mirrors the top, spanning between parts 6 and 8, with
                        // its tiles placed at y + height minus part 7's height.
                        for (int offset = 0; bottomStep > 0 && offset < width - parts[6][2] - parts[8][2]; offset += bottomStep) {
                            int tileWidth;
                            if ((tileWidth = parts[7][2]) > bottomRemaining) {
                                tileWidth = bottomRemaining;
                            }
                            ScreenBridge.setClip2(paintBoard.ensureHandle(), x + parts[6][2] + offset, y + height - parts[7][3], tileWidth, parts[7][3]);
                            ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x + parts[6][2] + offset - parts[7][0], y + height - parts[7][3] - parts[7][1]);
                            bottomRemaining -= parts[7][2];
                        }
                        // left edge
                        final int leftStep = parts[3][3];
                        int leftRemaining = height - parts[0][3] - parts[6][3];
                        // The left edge tiles part 3 downward between the heights of parts 0 and 6
                        // and clips the last tile to the remaining height. A part 3 height that is
                        // not positive draws nothing.
                        for (int offset = 0; leftStep > 0 && offset < height - parts[0][3] - parts[6][3]; offset += leftStep) {
                            int tileHeight;
                            if ((tileHeight = parts[3][3]) > leftRemaining) {
                                tileHeight = leftRemaining;
                            }
                            ScreenBridge.setClip2(paintBoard.ensureHandle(), x, y + parts[0][3] + offset, parts[3][2], tileHeight);
                            ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x - parts[3][0], y + parts[0][3] + offset - parts[3][1]);
                            leftRemaining -= parts[3][3];
                        }
                        // right edge
                        final int rightStep = parts[5][3];
                        int rightRemaining = height - parts[2][3] - parts[8][3];
                        // The right edge works like the left, spanning between parts 2 and 8, and
                        // is placed at x + width minus part 5's width.
                        for (int offset = 0; rightStep > 0 && offset < height - parts[2][3] - parts[8][3]; offset += rightStep) {
                            int tileHeight;
                            if ((tileHeight = parts[5][3]) > rightRemaining) {
                                tileHeight = rightRemaining;
                            }
                            ScreenBridge.setClip2(paintBoard.ensureHandle(), x + width - parts[5][2], y + parts[2][3] + offset, parts[5][2], tileHeight);
                            ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x + width - parts[5][2] - parts[5][0], y + parts[2][3] + offset - parts[5][1]);
                            rightRemaining -= parts[5][3];
                        }
                        // center
                        final int centerStepX = parts[4][2];
                        final int centerStepY = parts[4][3];
                        // The center grid runs from below part 1 to above part 7 and from right of
                        // part 3 to left of part 5, so it uses edge sizes, not corner sizes. Rows
                        // and columns each clip their last tile to the remaining space, and both
                        // center steps must be positive or no center tile is drawn.
                        int centerRemainingY = height - parts[1][3] - parts[7][3];
                        for (int offsetY = 0; centerStepX > 0 && centerStepY > 0 && offsetY < height - parts[1][3] - parts[7][3]; offsetY += centerStepY) {
                            // The remaining width is reset at the start of each row.
                            int centerRemainingX = width - parts[3][2] - parts[5][2];
                            int tileHeight;
                            if ((tileHeight = parts[4][3]) > centerRemainingY) {
                                tileHeight = centerRemainingY;
                            }
                            for (int offsetX = 0; offsetX < width - parts[3][2] - parts[5][2]; offsetX += centerStepX) {
                                int tileWidth;
                                if ((tileWidth = parts[4][2]) > centerRemainingX) {
                                    tileWidth = centerRemainingX;
                                }
                                ScreenBridge.setClip2(paintBoard.ensureHandle(), x + parts[3][2] + offsetX, y + parts[1][3] + offsetY, tileWidth, tileHeight);
                                ScreenBridge.drawImage2(paintBoard.ensureHandle(), handle, x + parts[3][2] + offsetX - parts[4][0], y + parts[1][3] + offsetY - parts[4][1]);
                                centerRemainingX -= parts[4][2];
                            }
                            centerRemainingY -= parts[4][3];
                        }
                        // The saved clip rectangle goes back through clearRect once all nine parts
                        // are drawn.
                        paintBoard.clearRect(clipX, clipY, clipWidth, clipHeight);
                    }
                }
                return 0;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Stops only the first playing entry of the named animation, whereas removeAni stops all of
     * them; an unknown name does nothing. Returning right after removeAt keeps the loop from
     * running on shifted indices.
     */
    private void hideAni(final char[] array) {
        final int index;
        if ((index = this.findAni(array)) != -1) {
            for (int n = 0; n < this.playing.size; ++n) {
                final int[] array2;
                if ((array2 = (int[])this.playing.get(n))[0] == index) {
                    this.playing.removeAt(n);
                    ScreenBridge.disposeIfNeeded(array2);
                    return;
                }
            }
        }
    }
    
    /**
     * Builds an animation record from frame images, per-frame durations in milliseconds and
     * optional offsets, then returns its slot index. Returns 0 without storing anything when
     * images and durations differ in length.
     */
    public final int createAni(final char[] array, final SCV8Array scv8Array, final SCV8Array scv8Array2, final SCV8Array scv8Array3) {
        if (scv8Array.getSize() != scv8Array2.getSize()) {
            return 0;
        }
        final ObjectList list = new ObjectList();
        for (int n = 0; n < scv8Array.getSize(); ++n) {
            final Object element;
            // A frame may be an image object or a name. A name the engine does not yet know gets a
            // fresh SCImage that is pushed to the engine and registered under that name, so later
            // lookups of the same name share it.
            if ((element = scv8Array.getObject(n)) instanceof SCImage) {
                list.add(element);
            }
            else {
                final char[] array2 = (char[])element;
                SCImage scImage;
                if ((scImage = this.getEngine().findImage(array2)) == null) {
                    (scImage = new SCImage()).setEngine(this.getEngine());
                    this.getEngine().pushObject(scImage);
                    this.getEngine().putImage(array2, scImage);
                }
                list.add(scImage);
            }
        }
        final int[] array3 = new int[scv8Array2.getSize()];
        for (int i = 0; i < scv8Array2.getSize(); ++i) {
            array3[i] = scv8Array2.getIntAt(i);
        }
        final int[][] array4 = new int[array3.length][];
        // Each offset string is split at commas, and its first two pieces go through
        // TextUtil.getTextLength to give the x and y offsets. Without an offsets array every frame
        // gets 0,0. The offsets array is read once per duration index, so it needs at least that
        // many entries, each containing a comma.
        for (int j = 0; j < array4.length; ++j) {
            if (scv8Array3 != null) {
                array4[j] = new int[2];
                final TextBuffer textBuffer;
                (textBuffer = new TextBuffer(null)).appendChars((char[])scv8Array3.getObject(j));
                final ObjectList parts = textBuffer.splitByChar(',');
                array4[j][0] = TextUtil.getTextLength((TextBuffer)parts.get(0));
                array4[j][1] = TextUtil.getTextLength((TextBuffer)parts.get(1));
                TextUtil.clearAll(parts);
                ScreenBridge.disposeIfNeeded(textBuffer);
            }
            else {
                array4[j] = new int[2];
                array4[j][0] = 0;
                array4[j][1] = 0;
            }
        }
        // Record layout is name copy, image list, durations, offsets, matching the indices that
        // paint and removeAni read.
        final Object[] array5 = { TextUtil.cloneChars(array), list, array3, array4 };
        // The first null slot left by removeAni is reused before the list grows, so indices of
        // live animations never change.
        for (int n2 = 0; n2 < this.anis.size; ++n2) {
            if (this.anis.get(n2) == null) {
                this.anis.set(n2, array5);
                return n2;
            }
        }
        this.anis.add(array5);
        return this.anis.size - 1;
    }
    
    /**
     * Linear search by exact name that skips removed slots, returning the first match or -1.
     * createAni does not check for duplicates, so the earlier slot wins when two animations share
     * a name.
     */
    private int findAni(final char[] array) {
        for (int n = 0; n < this.anis.size; ++n) {
            final Object[] ani = (Object[])this.anis.get(n);
            if (ani == null) {
                continue;
            }
            final char[] name = (char[])ani[0];
            if (TextBuffer.compareRanges(name, name.length, array, array.length, 0) == 0) {
                return n;
            }
        }
        return -1;
    }
    
    public final void reset() {
        // Releases only when the state is not already 0.
        if (((Resettable)this).state == 0) {
            return;
        }
        ((Resettable)this).state = 0;
        this.release();
    }
    
    /**
     * Advances, draws and expires every playing entry. A null board does nothing, so frame timing
     * does not advance either.
     */
    public final void paint(final PaintBoard paintBoard) {
        if (paintBoard != null) {
            for (int n = 0; n < this.playing.size; ++n) {
                final int[] array = (int[])this.playing.get(n);
                // The slot is taken to be live, which holds because removeAni clears all entries
                // for a slot before nulling it.
                final Object[] array2 = (Object[])this.anis.get(array[0]);
                final ObjectList list = (ObjectList)array2[1];
                final int[] array3 = (int[])array2[2];
                final int[][] array4 = (int[][])array2[3];
                // Advances at most one frame per call once the current frame's duration has
                // passed, wrapping to frame 0. For example, with durations 100 and 200 and frame 0
                // started at 1000 ms, a call at 1101 moves to frame 1. Its timer restarts at that
                // call's time, even if more than one duration has passed.
                if (ScreenBridge.elapsedMillis() - array[1] > array3[array[2]]) {
                    ++array[2];
                    if (array[2] == array4.length) {
                        array[2] = 0;
                    }
                    array[1] = ScreenBridge.elapsedMillis();
                }
                final SCImage scImage = (SCImage)list.get(array[2]);
                // With a positive width and height, the frame is tiled across that box at steps of
                // the image size, falling back to 100 when the image reports no size. For example,
                // a 32-wide image over width 80 draws columns at 0, 32 and 64.
                if (array[5] > 0 && array[6] > 0) {
                    int b = scImage.getWidth();
                    int a_2 = scImage.getHeight();
                    if (b <= 0) {
                        b = 100;
                    }
                    if (a_2 <= 0) {
                        a_2 = 100;
                    }
                    // The board's clip is read here and passed to clearRect again after the tiles
                    // are drawn.
                    final int b2 = paintBoard.getClipX();
                    final int c_2 = paintBoard.getClipY();
                    final int f = paintBoard.getClipWidth();
                    final int g = paintBoard.getClipHeight();
                    paintBoard.clearRect(array[3], array[4], array[5], array[6]);
                    for (int n3 = 0; n3 < array[5]; n3 += b) {
                        for (int j = 0; j < array[6]; j += a_2) {
                            paintBoard.drawImageAt(scImage, n3 + array[3] + array4[array[2]][0], j + array[4] + array4[array[2]][1]);
                        }
                    }
                    paintBoard.clearRect(b2, c_2, f, g);
                }
                else {
                    // Otherwise the frame is drawn once at x, y plus its offset.
                    paintBoard.drawImageAt(scImage, array[3] + array4[array[2]][0], array[4] + array4[array[2]][1]);
                }
                int n4 = 0;
                // An entry with an expiry is removed on the first call after that time, whatever
                // frame it is on.
                if (array[7] != 0 && ScreenBridge.elapsedMillis() > array[7]) {
                    n4 = 1;
                }
                // without an expiry time the animation is played once
                if (array[2] + 1 == list.size && array[7] == 0) {
                    n4 = 1;
                }
                // Removing at n shifts later entries down, so n is stepped back to visit the entry
                // that moved into its place.
                if (n4 == 1) {
                    ScreenBridge.disposeIfNeeded(array);
                    this.playing.removeAt(n);
                    --n;
                }
            }
        }
    }
}
