package unnamed;

import dalroria.GameParser;

/**
 * One node of a page: a text run (127), a link (1), an image (8, 21), a form (9), an input (10),
 * a select list (11), a frame placeholder (13), a block (14) or an embedded application (16). A
 * node that is the root of a nested box has that box as its owner. The containing box (parent)
 * lays the node out; x, y, w and h are then its border box relative to the parent's content
 * origin (for a page root, its place on the screen).
 */
public final class Widget2 extends Resettable {

    // attribute ids run from 257; the engine uses 257..311
    private static final int FIRST_ATTRIBUTE = 257;
    private static final int ATTRIBUTE_COUNT = 64;

    /** The box this node lies in; null for the root of a page. */
    public Widget parent;
    /** The box this node is the root of, or null. */
    public Widget owner;
    /** The node kind (see the class comment). */
    public short typeId;
    /** Index of the node's name in the page's name table; -1 when unnamed. */
    public short rowIndex = -1;
    /** The node's style. */
    public ComputedStyle node;
    /** Requested size; -1 lets the layout choose. */
    public int width;
    public int height;
    /** 1 for an empty placeholder that takes no room. */
    public int frozen;
    /** The style names of the node, each an int[]{nameId}. */
    public ObjectList sourceList;
    /** 1 while the node takes the arrow keys: an open select list or image-map regions. */
    public int pending;
    /** The next node of the same box (the chain starts at Widget.getFirstNode()). */
    public Widget2 prevSibling;

    private CommandList program;
    private Object[] attributes;

    // layout results, set by the parent's layout
    int x;
    int y;
    int w;
    int h;
    // text lines of a text run: {start, count, x, y, width} per line
    int[] runs;
    int runCount;
    int attached;

    public Widget2(Widget parent, int x, int y, int width, int height) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.node = new ComputedStyle(this);
    }

    public Widget2(Widget parent) {
        this(parent, 0, 0, -1, -1);
    }

    // ============================================================
    // Attributes and program
    // ============================================================

    /** Stores an attribute value (TextBuffer or int[]); null removes it. */
    public final void setAttribute(int id, Object value) {
        int index = id - FIRST_ATTRIBUTE;
        if (index < 0 || index >= ATTRIBUTE_COUNT) {
            return;
        }
        if (this.attributes == null) {
            if (value == null) {
                return;
            }
            this.attributes = new Object[ATTRIBUTE_COUNT];
        }
        this.attributes[index] = value;
        Widget.dirty = 1;
    }

    public final Object getAttribute(int id) {
        int index = id - FIRST_ATTRIBUTE;
        if (this.attributes == null || index < 0 || index >= ATTRIBUTE_COUNT) {
            return null;
        }
        return this.attributes[index];
    }

    /** Copies every attribute of the other node; texts and int arrays are copied, not shared. */
    public final void copyAttributes(Widget2 from) {
        if (from == null || from.attributes == null) {
            return;
        }
        for (int i = 0; i < ATTRIBUTE_COUNT; i++) {
            Object value = from.attributes[i];
            if (value instanceof TextBuffer) {
                value = ((TextBuffer) value).copy();
            } else if (value instanceof int[]) {
                value = TextUtil.cloneInts((int[]) value);
            }
            if (value != null) {
                setAttribute(FIRST_ATTRIBUTE + i, value);
            }
        }
    }

    /** Sets the node's program; the program it replaces is released. */
    public final void setScript(CommandList program) {
        if (this.program != null && this.program != program) {
            ScreenBridge.disposeIfNeeded(this.program);
        }
        this.program = program;
        Widget.dirty = 1;
    }

    public final CommandList getProgram() {
        return this.program;
    }

    public final void setSourceList(ObjectList list) {
        this.sourceList = list;
    }

    // ============================================================
    // Page, size and layout
    // ============================================================

    /** The page this node belongs to. */
    public final Widget getParentPanel() {
        if (this.parent != null) {
            return this.parent.rootScreen();
        }
        return this.owner;
    }

    public final void setWidth(int width) {
        this.width = width;
        sizeChanged();
    }

    public final void setHeight(int height) {
        this.height = height;
        sizeChanged();
    }

    private void sizeChanged() {
        if (this.owner != null) {
            this.owner.rootResized();
        }
        if (this.attached == 1 && this.parent != null) {
            this.parent.notifyNodeChanged(this);
        }
    }

    /**
     * Lays out the box this node is the root of; with propagate 1 the boxes around it follow, up
     * to the page.
     */
    public final void layout(int propagate) {
        if (this.owner != null) {
            this.owner.layoutAll();
        }
        if (propagate == 1 && this.attached == 1 && this.parent != null) {
            this.parent.notifyNodeChanged(this);
        }
    }

    /** 1 when the node is the root of a nested box. */
    public final int isActive() {
        return this.owner != null ? 1 : 0;
    }

    /** 1 when the node is a text run (its program holds text). */
    public final int isSelected() {
        return this.program != null && this.program.kind == 1 ? 1 : 0;
    }

    /** Border plus padding on each side. */
    final int insetLeft() {
        return this.node.getBorderLeft() + this.node.getPaddingLeft();
    }

    final int insetRight() {
        return this.node.getBorderRight() + this.node.getPaddingRight();
    }

    final int insetTop() {
        return this.node.getBorderTop() + this.node.getPaddingTop();
    }

    final int insetBottom() {
        return this.node.getBorderBottom() + this.node.getPaddingBottom();
    }

    /** Width of the box: the style's width, else the requested width, else the free width given. */
    final int boxWidth(int free) {
        int styled = this.node.resolveWidth(-9999, 0);
        if (styled != -9999 && styled > 0) {
            return styled;
        }
        if (this.width >= 0) {
            return this.width;
        }
        return free < 0 ? 0 : free;
    }

    /** Height of a nested box: the style's height, else at least the requested one and its content. */
    final int boxHeight() {
        int styled = this.node.resolveHeight(-9999, 0);
        if (styled != -9999 && styled > 0) {
            return styled;
        }
        int content = this.insetTop() + this.insetBottom();
        if (this.owner != null) {
            content += this.owner.contentHeight();
        }
        return this.height > content ? this.height : content;
    }

    /** Height of a node without a box: the style's height, else the requested one, else a line. */
    final int leafHeight() {
        int styled = this.node.resolveHeight(-9999, 0);
        if (styled != -9999 && styled > 0) {
            return styled;
        }
        return this.height >= 0 ? this.height : UiResources.glyphBases[font()];
    }

    /**
     * Font index of the node: in a heading (slot 6 of the node or of a box around it: 2 large,
     * 3 medium, 4 small) the font of that size (3, 2, 1), else the style's font index.
     */
    final int font() {
        for (Widget2 n = this; n != null; n = n.parent != null ? n.parent.root : null) {
            int size = n.node.getHeadingSize();
            if (size >= 2 && size <= 4) {
                return 5 - size;
            }
        }
        return this.node.getFontSize();
    }

    // ============================================================
    // Geometry. The int argument is added to the result, so callers pass 0.
    // ============================================================

    /** Left edge on the screen, without scrolling. */
    public final int computeX(int offset) {
        if (this.parent == null || this.parent.root == null) {
            return offset + this.x;
        }
        Widget2 box = this.parent.root;
        return box.computeX(offset + this.x + box.insetLeft() - this.parent.marqueeX());
    }

    /** Top edge on the screen, without scrolling. */
    public final int computeY(int offset) {
        if (this.parent == null || this.parent.root == null) {
            return offset + this.y;
        }
        Widget2 box = this.parent.root;
        return box.computeY(offset + this.y + box.insetTop() - this.parent.marqueeY());
    }

    public final int computeWidth(int offset) {
        return offset + this.w;
    }

    public final int computeHeight(int offset) {
        return offset + this.h;
    }

    public final int computeInnerWidth(int offset) {
        return offset + this.w - this.insetLeft() - this.insetRight();
    }

    public final int computeInnerHeight(int offset) {
        return offset + this.h - this.insetTop() - this.insetBottom();
    }

    /** Top edge of the node in the viewport: computeY less the scrolling of its boxes. */
    public static int computeOffset(Widget2 n) {
        return n.computeY(0) - Widget.measureMargin(n.parent);
    }

    // ============================================================
    // Focus and interaction
    // ============================================================

    /** 1 when the node can take the focus. */
    final int isFocusable() {
        if (this.attached == 0 || this.frozen == 1 || this.w <= 0 && this.h <= 0) {
            return 0;
        }
        if (this.node.getDisplay() == 14 || this.node.getVisibility() == 16) {
            return 0;
        }
        switch (this.typeId) {
            case 1:
            case 11:
                return 1;
            case 10:
                return this.program != null && this.program.getInt(3, -1) == 9 ? 0 : 1;
            case 8:
                if (this.program != null && this.program.getInt(8, -1) >= 0) {
                    return 1;
                }
                break;
            default:
                break;
        }
        if (getAttribute(257) != null || getAttribute(305) != null || hasPendingAction() == 1) {
            return 1;
        }
        return 0;
    }

    public final int getPending() {
        return this.pending;
    }

    public final void setPending(int pending) {
        this.pending = pending;
        Widget.dirty = 1;
    }

    /** 1 for an image map: the node keeps its own selection of regions. */
    public final int hasPendingAction() {
        if ((this.typeId == 8 || this.typeId == 21) && this.program != null
                && ArgAccessors.getList(this.program, null) != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Moves the region selection of an image map from the point (x, y) of the selected region in
     * direction dir (0 up, 1 right, 2 down, 3 left) to the nearest region that lies that way.
     * Returns 1 when the selection moved.
     */
    public final int navigate(int dir, int px, int py) {
        ObjectList regions;
        if (this.program == null || (regions = ArgAccessors.getList(this.program, null)) == null) {
            return 0;
        }
        int current = this.program.getInt(6, -1);
        int best = -1;
        int bestScore = 0;
        for (int i = 0; i < regions.size; i++) {
            if (i == current) {
                continue;
            }
            int[] rect = (int[]) ((Object[]) regions.get(i))[0];
            if (rect == null || rect.length < 4) {
                continue;
            }
            int cx = (rect[0] + rect[2]) / 2;
            int cy = (rect[1] + rect[3]) / 2;
            int ahead;
            int aside;
            switch (dir) {
                case 0:
                    ahead = py - cy;
                    aside = cx - px;
                    break;
                case 1:
                    ahead = cx - px;
                    aside = cy - py;
                    break;
                case 2:
                    ahead = cy - py;
                    aside = cx - px;
                    break;
                default:
                    ahead = px - cx;
                    aside = cy - py;
                    break;
            }
            if (ahead <= 0) {
                continue;
            }
            int score = ahead + 2 * TextUtil.abs(aside);
            if (best == -1 || score < bestScore) {
                best = i;
                bestScore = score;
            }
        }
        if (best == -1) {
            return 0;
        }
        this.program.setInt(6, best);
        Widget.dirty = 1;
        return 1;
    }

    /** Index of the image-map region at (px, py) inside the image, or -1. */
    final int regionAt(int px, int py) {
        ObjectList regions;
        if (this.program == null || (regions = ArgAccessors.getList(this.program, null)) == null) {
            return -1;
        }
        for (int i = 0; i < regions.size; i++) {
            int[] rect = (int[]) ((Object[]) regions.get(i))[0];
            if (rect != null && rect.length >= 4 && px >= rect[0] && px < rect[2] && py >= rect[1]
                    && py < rect[3]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the event attribute id through the page's interpreter. Returns the script's result, or
     * 1 when the node has no such attribute.
     */
    final int runEvent(int id) {
        int[] command = (int[]) getAttribute(id);
        if (command == null || command.length == 0) {
            return 1;
        }
        Widget page = getParentPanel();
        if (page == null || page.data == null) {
            return 1;
        }
        return page.data.dispatchCommand(command[0]);
    }

    /**
     * Messages from the page: 305 activates the node (FIRE, or a tap with args {flag, {x, y}}),
     * 301 is a press on the focused node (args {flag, {x, y}}), 303 closes a select list on the
     * chosen item. Event attributes of the same ids run first; a result of 0 stops the node's
     * own action. Returns 0 when the message was used, 1 when not.
     */
    public final int handleMessage(int message, Object[] args) {
        Widget page = getParentPanel();
        if (page == null) {
            return 1;
        }
        switch (message) {
            case 301: {
                if (hasPendingAction() == 1 && args != null && args.length > 1) {
                    int[] point = (int[]) args[1];
                    int region = regionAt(point[0] - (computeX(0) - page.getLeftBound()) - insetLeft(),
                            point[1] - (computeOffset(this) - page.getRightBound()) - insetTop());
                    this.program.setInt(6, region);
                    this.pending = region == -1 ? 0 : 1;
                    Widget.dirty = 1;
                }
                return runEvent(311) == 0 ? 0 : 1;
            }
            case 303: {
                this.pending = 0;
                Widget.dirty = 1;
                runEvent(303);
                return 0;
            }
            case 305:
                if (runEvent(305) == 0) {
                    return 0;
                }
                return activate(page);
            default:
                return runEvent(message) == 0 ? 0 : 1;
        }
    }

    /** The node's own action on activation. Returns 0 when it did something. */
    private int activate(Widget page) {
        switch (this.typeId) {
            case 10:
                return activateInput(page);
            case 11: {
                CommandList p = this.program;
                if (this.pending == 1) {
                    this.pending = 0;
                } else if (p != null && ArgAccessors.getList(p, null) != null
                        && ArgAccessors.getList(p, null).size > 0) {
                    int selected = p.getInt(0, 0);
                    if (selected < 0) {
                        selected = 0;
                    }
                    ArgAccessors.setSlot1Int(p, selected);
                    int first = p.getInt(2, 0);
                    if (selected < first || selected >= first + 4) {
                        first = selected - 3;
                        if (first < 0) {
                            first = 0;
                        }
                        ArgAccessors.setSlot2Int(p, first);
                    }
                    this.pending = 1;
                }
                Widget.dirty = 1;
                return 0;
            }
            case 8:
            case 21: {
                ObjectList regions;
                if (this.program != null && (regions = ArgAccessors.getList(this.program, null)) != null) {
                    int region = this.program.getInt(6, -1);
                    if (region < 0 || region >= regions.size) {
                        if (regions.size > 0) {
                            this.program.setInt(6, 0);
                            this.pending = 1;
                            Widget.dirty = 1;
                        }
                        return 0;
                    }
                    Object target = ((Object[]) regions.get(region))[1];
                    if (target instanceof TextBuffer) {
                        page.followLink((TextBuffer) target);
                    }
                    return 0;
                }
                if (this.program != null && this.program.getInt(8, -1) >= 0) {
                    page.getResourceTable().buildQuery(this.program.getInt(8, -1));
                    return 0;
                }
                break;
            }
            default:
                break;
        }
        TextBuffer href = (TextBuffer) getAttribute(257);
        if (href != null) {
            page.followLink(href);
            return 0;
        }
        return 1;
    }

    /** Text inputs open the input dialog, buttons submit, checkboxes and radios change state. */
    private int activateInput(Widget page) {
        CommandList p = this.program;
        if (p == null) {
            return 1;
        }
        switch (p.getInt(3, -1)) {
            case 1:
            case 6:
            case 8: {
                if (getAttribute(272) != null) {
                    return 1;
                }
                TextBuffer title = (TextBuffer) getAttribute(282);
                if (title == null) {
                    title = p.getSlot(0, null);
                }
                char[] titleChars = title != null ? title.toCharArray() : new char[0];
                TextBuffer value = p.getSlot(1, null);
                char[] valueChars = value != null ? value.toCharArray() : null;
                int[] limit = (int[]) getAttribute(298);
                // attribute 309 (input operand 18): 0 when the page forbids an empty text
                int[] emptyOk = (int[]) getAttribute(309);
                int inputType = 0;
                if (p.getInt(3, -1) == 6) {
                    inputType = 3;
                } else if (p.getInt(3, -1) == 8) {
                    inputType = 1;
                }
                // the key that opened the dialog is released on the dialog: it must not repeat here
                GameCanvas2.instance.resetInput();
                char[] result = ScreenBridge.showInputDialog(titleChars, null, valueChars, inputType,
                        limit != null ? limit[0] : 0, emptyOk != null ? emptyOk[0] : 1);
                ScreenBridge.disposeIfNeeded(titleChars);
                ScreenBridge.disposeIfNeeded(valueChars);
                if (result != null) {
                    TextBuffer text = new TextBuffer(null);
                    text.appendChars(result);
                    ArgAccessors.setSlot1Text(p, text);
                    ScreenBridge.disposeIfNeeded(text);
                    runEvent(303);
                }
                return 0;
            }
            case 2:
                page.getResourceTable().buildQuery(p.getInt(5, -1));
                return 0;
            case 4:
                page.getResourceTable().updateAttributes(this, p.getInt(4, 0) == 1 ? 0 : 1);
                runEvent(303);
                return 0;
            case 5:
                page.getResourceTable().updateAttributes(this, 1);
                runEvent(303);
                return 0;
            default:
                return 1;
        }
    }

    /** The parser of an application node, or null. */
    final GameParser parser() {
        return this.program == null ? null : ArgAccessors.getParser(this.program, null);
    }

    // ============================================================
    // Painting
    // ============================================================

    /** Paints the node at the current origin (its top-left corner). */
    final void paint(int layer, Widget page) {
        int focused = page.focused == this ? 1 : 0;
        if (this.owner != null && this.owner.host != null) {
            // the root of an embedded application's box: the application draws its board first
            Widget.paintApplication(layer, this.owner.host.parser());
        }
        if (isSelected() == 1) {
            paintText(layer, focused);
            return;
        }
        this.node.paint(layer, this.w, this.h);
        int left = insetLeft();
        int top = insetTop();
        int innerW = this.w - left - insetRight();
        int innerH = this.h - top - insetBottom();
        switch (this.typeId) {
            case 10:
                paintInput(layer, left, top, innerW, innerH);
                break;
            case 11:
                paintSelect(layer, left, top, innerW, innerH);
                break;
            case 8:
            case 21:
                paintImage(layer, left, top, innerW, innerH, focused);
                break;
            default:
                break;
        }
        if (focused == 1 && this.owner == null) {
            ScreenBridge.setColor2(layer, 0x3366CC);
            ScreenBridge.drawRect2(layer, 0, 0, this.w - 1, this.h - 1);
        }
    }

    private void paintText(int layer, int focused) {
        CommandList p = this.program;
        ValueHolder holder = ArgAccessors.getValueHolder(p);
        char[] chars = holder != null ? holder.getChars() : null;
        if (chars == null || this.runs == null) {
            return;
        }
        int font = font();
        int lineHeight = UiResources.glyphBases[font];
        int color = this.node.resolveTextColor(-1, -1, 0);
        if (color == -1) {
            color = this.typeId == 1 ? 0x0000CC : 0;
        }
        int bold = this.node.getFontWeight() == 12 ? 1 : 0;
        int oldFont = ScreenBridge.getFontKind(layer);
        // an italic run (slot 10 set to 1) draws with the same font in italics (kinds 4-7)
        ScreenBridge.setFont2(layer, this.node.getFontStyle() == 1 ? font + 4 : font);
        for (int i = 0; i < this.runCount; i++) {
            int start = this.runs[i * 5];
            int count = this.runs[i * 5 + 1];
            int rx = this.runs[i * 5 + 2] - this.x;
            int ry = this.runs[i * 5 + 3] - this.y;
            int rw = this.runs[i * 5 + 4];
            if (focused == 1) {
                ScreenBridge.setColor2(layer, 0x3366CC);
                ScreenBridge.fillRect2(layer, rx, ry, rw, lineHeight);
                ScreenBridge.setColor2(layer, 0xFFFFFF);
            } else {
                ScreenBridge.setColor2(layer, color);
            }
            if (count > 0) {
                ScreenBridge.drawText(layer, chars, start, count, rx, ry, 0);
                if (bold == 1) {
                    ScreenBridge.drawText(layer, chars, start, count, rx + 1, ry, 0);
                }
                // links and text-decoration underline (bit 1 of slot 7)
                if (this.typeId == 1 || (this.node.getTextDecoration() & 1) != 0) {
                    ScreenBridge.drawLine2(layer, rx, ry + lineHeight - 1, rx + rw - 1, ry + lineHeight - 1);
                }
            }
        }
        ScreenBridge.setFont2(layer, oldFont);
    }

    private void paintInput(int layer, int left, int top, int innerW, int innerH) {
        CommandList p = this.program;
        if (p == null) {
            return;
        }
        int type = p.getInt(3, -1);
        int font = font();
        int lineHeight = UiResources.glyphBases[font];
        ScreenBridge.setFont2(layer, font);
        switch (type) {
            case 1:
            case 6:
            case 8: {
                ScreenBridge.setColor2(layer, 0xFFFFFF);
                ScreenBridge.fillRect2(layer, left, top, innerW, innerH);
                ScreenBridge.setColor2(layer, 0x808080);
                ScreenBridge.drawRect2(layer, left, top, innerW - 1, innerH - 1);
                TextBuffer value = p.getSlot(1, null);
                if (value != null && value.length > 0) {
                    char[] chars = value.toCharArray();
                    if (type == 6) {
                        for (int i = 0; i < chars.length; i++) {
                            chars[i] = '*';
                        }
                    }
                    int[] clip = ScreenBridge.getClip(layer);
                    int cx = clip[0];
                    int cy = clip[1];
                    int cw = clip[2];
                    int ch = clip[3];
                    ScreenBridge.clipRect2(layer, left + 1, top + 1, innerW - 2, innerH - 2);
                    ScreenBridge.setColor2(layer, 0);
                    ScreenBridge.drawText(layer, chars, 0, chars.length, left + 2, top + (innerH - lineHeight) / 2, 0);
                    ScreenBridge.setClip2(layer, cx, cy, cw, ch);
                    ScreenBridge.disposeIfNeeded(chars);
                }
                break;
            }
            case 2:
            case 3: {
                // the style's background (slot 8) and text colour (slot 4), else grey and black
                int background = this.node.getBackgroundColor();
                int color = this.node.resolveTextColor(0, -1, 0);
                ScreenBridge.setColor2(layer, background != -1 ? background : 0xDDDDDD);
                ScreenBridge.fillRect2(layer, left, top, innerW, innerH);
                ScreenBridge.setColor2(layer, 0x808080);
                ScreenBridge.drawRect2(layer, left, top, innerW - 1, innerH - 1);
                TextBuffer caption = p.getSlot(1, null);
                if (caption == null || caption.length == 0) {
                    caption = p.getSlot(0, null);
                }
                if (caption != null) {
                    ScreenBridge.setColor2(layer, color);
                    caption.drawTo(layer, font, left + innerW / 2, top + (innerH - lineHeight) / 2, 0x24);
                }
                break;
            }
            case 4: {
                int size = innerH < 12 ? innerH : 12;
                int bx = left + (innerW - size) / 2;
                int by = top + (innerH - size) / 2;
                ScreenBridge.setColor2(layer, 0xFFFFFF);
                ScreenBridge.fillRect2(layer, bx, by, size, size);
                ScreenBridge.setColor2(layer, 0x808080);
                ScreenBridge.drawRect2(layer, bx, by, size - 1, size - 1);
                if (p.getInt(4, 0) == 1) {
                    ScreenBridge.setColor2(layer, 0);
                    ScreenBridge.drawLine2(layer, bx + 2, by + size / 2, bx + size / 2 - 1, by + size - 3);
                    ScreenBridge.drawLine2(layer, bx + size / 2 - 1, by + size - 3, bx + size - 3, by + 2);
                }
                break;
            }
            case 5: {
                int size = innerH < 12 ? innerH : 12;
                int bx = left + (innerW - size) / 2;
                int by = top + (innerH - size) / 2;
                ScreenBridge.setColor2(layer, 0xFFFFFF);
                ScreenBridge.fillArc2(layer, bx, by, size, size, 0, 360);
                ScreenBridge.setColor2(layer, 0x808080);
                ScreenBridge.drawArc2(layer, bx, by, size - 1, size - 1, 0, 360);
                if (p.getInt(4, 0) == 1) {
                    ScreenBridge.setColor2(layer, 0);
                    ScreenBridge.fillArc2(layer, bx + 3, by + 3, size - 6, size - 6, 0, 360);
                }
                break;
            }
            default:
                break;
        }
    }

    private void paintSelect(int layer, int left, int top, int innerW, int innerH) {
        CommandList p = this.program;
        ScreenBridge.setColor2(layer, 0xFFFFFF);
        ScreenBridge.fillRect2(layer, left, top, innerW, innerH);
        ScreenBridge.setColor2(layer, 0x808080);
        ScreenBridge.drawRect2(layer, left, top, innerW - 1, innerH - 1);
        int arrow = innerH / 2;
        ScreenBridge.fillTriangle2(layer, left + innerW - arrow - 3, top + innerH / 2 - arrow / 4,
                left + innerW - 3, top + innerH / 2 - arrow / 4, left + innerW - 3 - arrow / 2,
                top + innerH / 2 + arrow / 4);
        ObjectList options;
        int selected;
        if (p != null && (options = ArgAccessors.getList(p, null)) != null
                && (selected = p.getInt(0, -1)) >= 0 && selected < options.size) {
            TextBuffer label = (TextBuffer) ((Object[]) options.get(selected))[0];
            int font = font();
            int[] clip = ScreenBridge.getClip(layer);
            int cx = clip[0];
            int cy = clip[1];
            int cw = clip[2];
            int ch = clip[3];
            ScreenBridge.clipRect2(layer, left + 1, top + 1, innerW - arrow - 5, innerH - 2);
            ScreenBridge.setColor2(layer, 0);
            label.drawTo(layer, font, left + 2, top + (innerH - UiResources.glyphBases[font]) / 2, 0);
            ScreenBridge.setClip2(layer, cx, cy, cw, ch);
        }
    }

    private void paintImage(int layer, int left, int top, int innerW, int innerH, int focused) {
        CommandList p = this.program;
        // a reference (slot 0) is drawn as the page resolves it, as style backgrounds are
        int handle = p == null ? -1 : p.getInt(0, -1) >= 0 ? this.parent.findImage(p.getInt(0, -1)) : p.getInt(1, -1);
        if (handle >= 0) {
            ScreenBridge.drawImage2(layer, handle, left, top);
        } else {
            TextBuffer alt = (TextBuffer) getAttribute(282);
            ScreenBridge.setColor2(layer, 0x808080);
            ScreenBridge.drawRect2(layer, left, top, innerW - 1, innerH - 1);
            if (alt != null) {
                int[] clip = ScreenBridge.getClip(layer);
                int cx = clip[0];
                int cy = clip[1];
                int cw = clip[2];
                int ch = clip[3];
                ScreenBridge.clipRect2(layer, left, top, innerW, innerH);
                alt.drawTo(layer, font(), left + 1, top + 1, 0);
                ScreenBridge.setClip2(layer, cx, cy, cw, ch);
            }
        }
        ObjectList regions;
        int region;
        if (focused == 1 && p != null && (regions = ArgAccessors.getList(p, null)) != null
                && (region = p.getInt(6, -1)) >= 0 && region < regions.size) {
            int[] rect = (int[]) ((Object[]) regions.get(region))[0];
            if (rect != null && rect.length >= 4) {
                ScreenBridge.setColor2(layer, 0xFF6600);
                ScreenBridge.drawRect2(layer, left + rect[0], top + rect[1], rect[2] - rect[0] - 1,
                        rect[3] - rect[1] - 1);
            }
        }
    }

    /** Frees the program, the style and the box this node is the root of. */
    public final void reset() {
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        ScreenBridge.disposeIfNeeded(this.program);
        this.program = null;
        ScreenBridge.disposeIfNeeded(this.node);
        ScreenBridge.disposeIfNeeded(this.owner);
        this.owner = null;
        this.attributes = null;
        ScreenBridge.disposeIfNeeded(this.runs);
        this.runs = null;
        this.parent = null;
        this.prevSibling = null;
    }
}
