package unnamed;

import dalroria.GameParser;
import dalroria.SCGameForm;
import dalroria.SCImage;

/**
 * A box of nodes: a page (made with the page record, its width and its viewport height) or a
 * nested box (made with the node that is its root: a block, a link set, a script control or the
 * box of an embedded application). Nodes are chained through Widget2.prevSibling after a head
 * node and laid out in flow on lines: each takes the room left on the current line or starts a
 * new one, and text runs wrap at spaces. Nodes with position mode 1 are placed at their own
 * left/top. The page keeps what all its boxes share: names, style rules, the form table, images,
 * anchors, access keys, embedded applications, the focus and the scroll offset.
 */
public final class Widget extends Resettable {

    /** Set when a program or attribute changes; the page lays itself out again before painting. */
    public static int dirty;
    /** Time after which the page is laid out again (0 = none). */
    public static int layoutDeadline;
    /** Scroll step of the page keys (up and down); -1 turns the step off. */
    public static int scrollUpCode = -1;
    public static int scrollDownCode = -1;

    /** The target that shows this page. */
    public TouchTarget display;
    /** Width of the content area; 0 until laid out. */
    public int width;
    /** 1 for the box of an embedded application. */
    public int mode;
    /** The page record (pages only). */
    public Interpreter data;

    Widget2 root;
    private Widget2 head;
    private Widget2 last;
    private int count;

    // the line being filled
    private int lineX;
    private int lineY;
    private int lineH;
    private int lineRight;
    private int contentH;
    private int nowrap;

    // embedded application box
    Widget2 host;
    private int focus;
    // start of the scrolling of a marquee box (attribute 292)
    private int animStart;

    // page only
    private int viewW;
    private int viewH;
    private int scrollY;
    Widget2 focused;
    private QueryMap queryMap;
    private ObjectList names;
    private ObjectList styles;
    private ObjectList labels;
    private ObjectList anchors;
    private ObjectList keys;
    private ObjectList embedded;
    private ObjectList images;
    private int imageDeadline;
    private int relayoutPending;

    /** A nested box whose root is the given node. */
    public Widget(Widget2 root) {
        this.root = root;
        root.owner = this;
        this.head = new Widget2(this, 0, 0, 0, 0);
        this.head.frozen = 1;
        this.last = this.head;
        resetFlow();
    }

    /** A page of the given width whose viewport is height high. */
    public Widget(Interpreter data, int width, int height) {
        this(new Widget2((Widget) null, 0, 0, width, height));
        this.data = data;
        this.root.typeId = 14;
        this.viewW = width;
        this.viewH = height;
        this.queryMap = new QueryMap();
        this.names = new ObjectList();
        this.names.add(new Object[] { new TextBuffer(null), null });
        this.styles = new ObjectList();
        this.labels = new ObjectList();
        this.anchors = new ObjectList();
        this.keys = new ObjectList();
        this.embedded = new ObjectList();
        this.images = new ObjectList();
        this.root.node.setElement(this.root);
        layoutAll();
    }

    // ============================================================
    // The page and the root node
    // ============================================================

    /** The page this box belongs to. */
    public final Widget rootScreen() {
        Widget w = this;
        while (w.root != null && w.root.parent != null) {
            w = w.root.parent;
        }
        return w;
    }

    public final Widget2 getRootNode() {
        return this.root;
    }

    /** The embedded application node nearest above the node, or null. */
    public static Widget2 rootOf(Widget2 n) {
        for (Widget w = n.parent; w != null; w = w.root != null ? w.root.parent : null) {
            if (w.host != null) {
                return w.host;
            }
        }
        return null;
    }

    public final void attachTarget(TouchTarget target) {
        this.display = target;
        if (this.data != null) {
            this.data.host = target;
        }
    }

    /** 1 when the page belongs to an embedded application that takes the keys. */
    public final int getKind() {
        Widget2 box = getPrimaryNode();
        return box != null && box.owner.focus == 1 ? 1 : 0;
    }

    // ============================================================
    // Children
    // ============================================================

    /** Appends the node and lays it out on the current line. */
    public final void addNode(Widget2 n) {
        n.parent = this;
        n.prevSibling = null;
        this.last.prevSibling = n;
        this.last = n;
        this.count++;
        place(n);
        finishContent();
        if (this.root != null && this.root.attached == 1 && this.root.parent != null) {
            this.root.parent.notifyNodeChanged(this.root);
        }
    }

    /** Takes the node off its box; an application node takes its box along. */
    public final void removeNode(Widget2 n) {
        if (n == null) {
            return;
        }
        if (n.parent != null && n.parent != this) {
            n.parent.removeNode(n);
            return;
        }
        Widget2 before = this.head;
        while (before.prevSibling != null && before.prevSibling != n) {
            before = before.prevSibling;
        }
        if (before.prevSibling != n) {
            return;
        }
        before.prevSibling = n.prevSibling;
        if (this.last == n) {
            this.last = before;
        }
        n.prevSibling = null;
        n.attached = 0;
        this.count--;
        Widget page = rootScreen();
        for (Widget2 f = page.focused; f != null; f = f.parent != null ? f.parent.root : null) {
            if (f == n) {
                page.focused = null;
                break;
            }
        }
        for (int i = 0; i < page.embedded.size; i++) {
            if (page.embedded.get(i) == n) {
                page.embedded.removeAt(i);
                Widget2 box = n.getProgram() != null ? ArgAccessors.getWidget(n.getProgram(), null) : null;
                if (box != null && box.parent != null) {
                    box.parent.removeNode(box);
                }
                break;
            }
        }
        notifyNodeChanged(null);
    }

    public final int childCount() {
        return this.count;
    }

    /** The head of the chain; its prevSibling is the first child. */
    public final Widget2 getFirstNode() {
        return this.head;
    }

    // ============================================================
    // Names
    // ============================================================

    /** Id of a name in the page's name table, added when new; "" is 0, null gives -1. */
    public final int internName(TextBuffer name) {
        if (name == null) {
            return -1;
        }
        ObjectList table = rootScreen().names;
        for (int i = 0; i < table.size; i++) {
            if (((TextBuffer) ((Object[]) table.get(i))[0]).compareFrom(name, 1) == 0) {
                return i;
            }
        }
        table.add(new Object[] { name.copy(), null });
        return table.size - 1;
    }

    /** Registers the node under the name and returns the name's id (-1 for no name). */
    public final int resolveName(TextBuffer name, Widget2 n) {
        if (name == null || name.length == 0) {
            return -1;
        }
        int id = internName(name);
        ((Object[]) rootScreen().names.get(id))[1] = n;
        return id;
    }

    public final TextBuffer nameOf(short id) {
        ObjectList table = rootScreen().names;
        if (id < 0 || id >= table.size) {
            return null;
        }
        return (TextBuffer) ((Object[]) table.get(id))[0];
    }

    /** The node registered under the name, or null. */
    public final Widget2 findNode(TextBuffer name) {
        if (name == null) {
            return null;
        }
        ObjectList table = rootScreen().names;
        for (int i = 0; i < table.size; i++) {
            Object[] entry = (Object[]) table.get(i);
            if (((TextBuffer) entry[0]).compareFrom(name, 1) == 0) {
                return (Widget2) entry[1];
            }
        }
        return null;
    }

    /** Id of a name, or -1 when the page has no such name. */
    public final int indexOfNamed(char[] name) {
        if (name == null) {
            return -1;
        }
        ObjectList table = rootScreen().names;
        for (int i = 0; i < table.size; i++) {
            if (((TextBuffer) ((Object[]) table.get(i))[0]).compareWith(name, 1) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Finds the node of that name; with focus 1 it also takes the focus. Returns 1 when found. */
    public final int findNamed(char[] name, int focus) {
        int id = indexOfNamed(name);
        if (id == -1) {
            return 0;
        }
        Widget2 n = (Widget2) ((Object[]) rootScreen().names.get(id))[1];
        if (n == null) {
            return 0;
        }
        if (focus == 1) {
            requestFocus(n);
        }
        return 1;
    }

    // attribute names a script may set through setAttribute(name, value)
    private static final char[][] attributeNames = { { 'h', 'r', 'e', 'f' }, { 't', 'a', 'r', 'g', 'e', 't' },
            { 'a', 'c', 'c', 'e', 's', 's', 'k', 'e', 'y' }, { 'n', 'a', 'm', 'e' }, { 't', 'i', 't', 'l', 'e' },
            { 'o', 'n', 'b', 'l', 'u', 'r' }, { 'o', 'n', 'c', 'h', 'a', 'n', 'g', 'e' },
            { 'o', 'n', 'l', 'o', 'a', 'd' }, { 'o', 'n', 'c', 'l', 'i', 'c', 'k' },
            { 'o', 'n', 'f', 'o', 'c', 'u', 's' } };
    private static final int[] attributeIds = { 257, 273, 274, 275, 282, 300, 303, 304, 305, 306 };

    /** Attribute id of an attribute name, or -1. */
    public final int findAttributeIndex(TextBuffer name) {
        for (int i = 0; i < attributeNames.length; i++) {
            if (name.compareWith(attributeNames[i], 1) == 0) {
                return attributeIds[i];
            }
        }
        return -1;
    }

    // ============================================================
    // Style rules
    // ============================================================

    /** Registers the rule for node kind type (-1: any kind) and name id. */
    public final void bindNode(int type, int nameId, ComputedStyle style) {
        ObjectList rules = rootScreen().styles;
        for (int i = 0; i < rules.size; i++) {
            Object[] rule = (Object[]) rules.get(i);
            int[] key = (int[]) rule[0];
            if (key[0] == type && key[1] == nameId) {
                rule[1] = style;
                layoutDeadline = ScreenBridge.elapsedMillis();
                return;
            }
        }
        rules.add(new Object[] { new int[] { type, nameId }, style });
        layoutDeadline = ScreenBridge.elapsedMillis();
    }

    /** The rule for the kind and name id, else the rule for any kind, else null. */
    public final ComputedStyle findStyle(int type, int nameId) {
        ObjectList rules = rootScreen().styles;
        ComputedStyle any = null;
        for (int i = 0; i < rules.size; i++) {
            Object[] rule = (Object[]) rules.get(i);
            int[] key = (int[]) rule[0];
            if (key[1] == nameId) {
                if (key[0] == type) {
                    return (ComputedStyle) rule[1];
                }
                if (key[0] == -1) {
                    any = (ComputedStyle) rule[1];
                }
            }
        }
        return any;
    }

    /** Keeps a style-name array that nodes of the page share, so the page releases it. */
    public final void add(int[] label) {
        rootScreen().labels.add(label);
    }

    // ============================================================
    // Links, anchors and access keys
    // ============================================================

    /** Keeps an anchor marker (attribute 275 holds its name). */
    public final void registerNode(Widget2 marker) {
        rootScreen().anchors.add(marker);
    }

    /** Binds an access key (digits, 4 for '*', 5 for '#') to the link. */
    public final void setKey(int code, Widget2 link) {
        rootScreen().keys.add(new Object[] { new int[] { code }, link });
    }

    /** Activates the link bound to the access key; 1 when there is one. */
    public final int isSupported(int code) {
        Widget page = rootScreen();
        for (int i = 0; i < page.keys.size; i++) {
            Object[] entry = (Object[]) page.keys.get(i);
            Widget2 link = (Widget2) entry[1];
            if (((int[]) entry[0])[0] == code && link.attached == 1) {
                requestFocus(link);
                link.handleMessage(305, null);
                return 1;
            }
        }
        return 0;
    }

    /** Opens a link: "#name" scrolls to the anchor, anything else loads the page. */
    final void followLink(TextBuffer href) {
        if (href.length > 0 && href.charAt(0) == '#') {
            if (href.length == 1) {
                return;
            }
            TextBuffer name = href.substring(1);
            Widget page = rootScreen();
            for (int i = 0; i < page.anchors.size; i++) {
                Widget2 marker = (Widget2) page.anchors.get(i);
                TextBuffer markerName = (TextBuffer) marker.getAttribute(275);
                if (markerName != null && markerName.compareFrom(name, 1) == 0) {
                    page.scrollTo(marker.computeY(0) - page.root.y - page.root.insetTop());
                    break;
                }
            }
            ScreenBridge.disposeIfNeeded(name);
            return;
        }
        GameCanvas2.instance.session.send(1, href);
    }

    // ============================================================
    // Resources
    // ============================================================

    public final QueryMap getResourceTable() {
        return rootScreen().queryMap;
    }

    /**
     * Image handle for an image reference, or -1: below 3000 a data block of the page, 3000 +
     * 1000 * i + k resource k of embedded application i, 22700 + k resource k of the page's
     * script session (k from 300: that session's image in cache slot k - 300), 25000 + h the
     * loaded image h itself.
     */
    public final int findImage(int ref) {
        Widget page = rootScreen();
        if (ref >= 25000) {
            return ref - 25000;
        }
        for (int i = 0; i < page.images.size; i++) {
            int[] entry = (int[]) page.images.get(i);
            if (entry[0] == ref) {
                return entry[1];
            }
        }
        byte[] bytes = null;
        if (ref >= 0 && ref < 3000) {
            byte[][] blocks = page.data != null ? page.data.getDataBlocks() : null;
            if (blocks != null && ref < blocks.length) {
                bytes = blocks[ref];
            }
        } else if (ref >= 22700) {
            if (page.data != null && page.data.listener != null) {
                bytes = resourceBytes(page.data.listener, ref - 22700);
            }
        } else if (ref >= 3000) {
            int app = (ref - 3000) / 1000;
            if (app < page.embedded.size) {
                GameParser parser = ((Widget2) page.embedded.get(app)).parser();
                if (parser != null && parser.getEngine() != null) {
                    bytes = resourceBytes(parser.getEngine(), (ref - 3000) % 1000);
                }
            }
        }
        if (bytes == null || bytes.length == 0) {
            return -1;
        }
        int handle = ScreenBridge.createImageFromBytes(bytes);
        if (handle != -1) {
            page.images.add(new int[] { ref, handle });
        }
        return handle;
    }

    private static byte[] resourceBytes(GameSession session, int index) {
        if (index >= 300) {
            // 300 + k: the script's image in cache slot k (SCImage.getPageOffset)
            SCImage image = session.loadImage(index - 300);
            return image == null ? null : image.sourceType == 1
                    ? session.getResource(image.getKeyBuffer().toCharArray()) : image.getData();
        }
        char[][] names = session.getResourceNames();
        if (names == null || index < 0 || index >= names.length) {
            return null;
        }
        return session.getResource(names[index]);
    }

    /** Looks for images that were not there yet delay ms from now (new data blocks arrive). */
    public final void setPadding(int delay) {
        rootScreen().imageDeadline = ScreenBridge.elapsedMillis() + delay;
    }

    /** Gives image nodes the image of their reference where it is not theirs yet; returns 1 when one arrived. */
    private int refreshImages() {
        int changed = 0;
        for (Widget2 n = this.head.prevSibling; n != null; n = n.prevSibling) {
            if (n.owner != null) {
                changed |= n.owner.refreshImages();
            }
            CommandList p = n.getProgram();
            if ((n.typeId != 8 && n.typeId != 21) || p == null || p.getInt(0, -1) < 0) {
                continue;
            }
            int handle = findImage(p.getInt(0, -1));
            if (handle == -1 || handle == p.getInt(1, -1)) {
                continue;
            }
            p.setInt(1, handle);
            p.setInt(2, ScreenBridge.getImageWidth(handle));
            p.setInt(3, ScreenBridge.getImageHeight(handle));
            ArgAccessors.setFlagSlot7(p, 1);
            if (n.typeId == 8) {
                n.width = p.getInt(2, 0);
                n.height = p.getInt(3, 0);
            }
            changed = 1;
        }
        return changed;
    }

    // ============================================================
    // Layout
    // ============================================================

    private void resetFlow() {
        int box;
        if (this.root == null) {
            box = 0;
        } else if (this.root.attached == 1) {
            box = this.root.w;
        } else {
            box = this.root.boxWidth(this.root.parent != null ? this.root.parent.getPageOffset() : this.viewW);
        }
        if (this.root != null) {
            box -= this.root.insetLeft() + this.root.insetRight();
        }
        this.width = box < 0 ? 0 : box;
        this.lineX = 0;
        this.lineY = 0;
        this.lineH = 0;
        this.lineRight = this.width;
        this.contentH = 0;
        this.nowrap = 0;
        if (this.root != null && (this.root.node.getWhiteSpace() == 21
                || this.root.parent != null && this.root.parent.nowrap == 1)) {
            this.nowrap = 1;
        }
    }

    /** The root's width changed before the box was laid out. */
    final void rootResized() {
        if (this.count == 0) {
            resetFlow();
        } else {
            layoutAll();
        }
    }

    /** Lays out every node of the box again. */
    final void layoutAll() {
        if (this.root != null && this.root.parent == null && this.data != null) {
            Widget2 r = this.root;
            r.attached = 1;
            r.x = r.node.getLeft();
            r.y = r.node.getTop();
            int styled = r.node.resolveWidth(-9999, 0);
            r.w = styled != -9999 && styled > 0 ? styled : this.viewW;
            styled = r.node.resolveHeight(-9999, 0);
            r.h = styled != -9999 && styled > 0 ? styled : this.viewH;
        }
        resetFlow();
        for (Widget2 n = this.head.prevSibling; n != null; n = n.prevSibling) {
            place(n);
        }
        finishContent();
        if (this.data != null) {
            int max = getTotal() - getVisible();
            if (this.scrollY > max) {
                this.scrollY = max < 0 ? 0 : max;
            }
        }
    }

    private void finishContent() {
        int bottom = this.lineY + this.lineH;
        if (bottom > this.contentH) {
            this.contentH = bottom;
        }
    }

    final int contentHeight() {
        return this.contentH;
    }

    private void newLine() {
        this.lineY += this.lineH;
        if (this.lineY > this.contentH) {
            this.contentH = this.lineY;
        }
        this.lineX = 0;
        this.lineH = 0;
        this.lineRight = this.width;
    }

    /** Puts one node on the current line (or at its own place in position mode 1). */
    private void place(Widget2 n) {
        n.attached = 1;
        n.runCount = 0;
        ComputedStyle s = n.node;
        if (n.frozen == 1 || s.getDisplay() == 14) {
            n.x = this.lineX;
            n.y = this.lineY;
            n.w = 0;
            n.h = 0;
            return;
        }
        if (s.getPosition() == 1) {
            n.x = s.getLeft();
            n.y = s.getTop();
            n.w = n.owner != null ? n.boxWidth(this.width - n.x) : n.boxWidth(0);
            if (n.owner != null) {
                n.owner.layoutAll();
                n.h = n.boxHeight();
            } else {
                n.h = n.leafHeight();
            }
            if (n.y + n.h > this.contentH) {
                this.contentH = n.y + n.h;
            }
            return;
        }
        if (n.isSelected() == 1) {
            placeText(n);
            return;
        }
        int ml = s.getMarginLeft();
        int mr = s.getMarginRight();
        int mt = s.getMarginTop();
        int mb = s.getMarginBottom();
        int w;
        if (n.owner != null) {
            w = n.boxWidth(this.lineRight - this.lineX - ml - mr);
            if (ml + w + mr > this.lineRight - this.lineX && this.lineX > 0) {
                newLine();
                w = n.boxWidth(this.lineRight - ml - mr);
            }
        } else {
            w = n.boxWidth(0);
            if (ml + w + mr > this.lineRight - this.lineX && this.lineX > 0 && this.nowrap == 0) {
                newLine();
            }
        }
        n.w = w;
        if (n.owner != null) {
            n.owner.layoutAll();
            n.h = n.boxHeight();
        } else {
            n.h = n.leafHeight();
        }
        if (s.getFloat() == 19 && this.nowrap == 0) {
            // floated right: the line ends before it
            n.x = this.lineRight - mr - w;
            this.lineRight = n.x - ml;
        } else {
            n.x = this.lineX + ml;
            this.lineX += ml + w + mr;
        }
        n.y = this.lineY + mt;
        if (mt + n.h + mb > this.lineH) {
            this.lineH = mt + n.h + mb;
        }
    }

    /** Lays a text run out on lines, breaking at spaces and at '\n'. */
    private void placeText(Widget2 n) {
        CommandList p = n.getProgram();
        ValueHolder holder = ArgAccessors.getValueHolder(p);
        char[] chars = holder != null ? holder.getChars() : null;
        int font = n.font();
        int glyphs = UiResources.glyphBases[font];
        // the style's line height (slot 22), the text centred in it, and its alignment (slot 23:
        // 1 centre, 2 right)
        int lineHeight = n.node.getLineHeight() > 0 ? n.node.getLineHeight() : glyphs;
        int align = n.node.getTextAlign();
        int from = 0;
        int pos = p.getInt(0, 0);
        int end = pos + p.getInt(1, 0);
        if (chars == null || end > chars.length) {
            end = chars == null ? pos : chars.length;
        }
        int noWrap = this.nowrap == 1 || n.node.getWhiteSpace() == 21 ? 1 : 0;
        int first = 1;
        if (pos >= end) {
            n.x = this.lineX;
            n.y = this.lineY;
            n.w = 0;
            n.h = 0;
            return;
        }
        while (pos < end) {
            int room = this.lineRight - this.lineX;
            int count;
            int breakLine = 0;
            int lineFeed = 0;
            int stop = pos;
            while (stop < end && chars[stop] != '\n') {
                stop++;
            }
            if (noWrap == 1 || room <= 0) {
                count = stop - pos;
                int widthPx = TextUtil.measure(font, chars, pos, count);
                if (noWrap == 0 && widthPx > room && this.lineX > 0) {
                    from = nextLine(n, from, align);
                    continue;
                }
            } else {
                int measured = TextUtil.measureWithLimit(font, chars, pos, stop - pos, room);
                count = measured == -1 ? 0 : measured & 0xFFFF;
                if (pos + count < stop) {
                    int space = pos + count - 1;
                    while (space >= pos && chars[space] != ' ') {
                        space--;
                    }
                    if (space >= pos) {
                        count = space - pos + 1;
                    } else if (this.lineX > 0) {
                        from = nextLine(n, from, align);
                        continue;
                    } else if (count == 0) {
                        count = 1;
                    }
                    breakLine = 1;
                }
            }
            if (pos + count == stop && stop < end) {
                lineFeed = 1;
            }
            int widthPx = count > 0 ? TextUtil.measure(font, chars, pos, count) : 0;
            addRun(n, pos, count, this.lineX, this.lineY + (lineHeight - glyphs) / 2, widthPx, first);
            first = 0;
            this.lineX += widthPx;
            if (lineHeight > this.lineH) {
                this.lineH = lineHeight;
            }
            pos += count + lineFeed;
            if (breakLine == 1 || lineFeed == 1) {
                from = nextLine(n, from, align);
                if (breakLine == 1) {
                    while (pos < end && chars[pos] == ' ') {
                        pos++;
                    }
                }
            }
        }
        alignRuns(n, from, align);
        n.x = n.runs[2];
        int right = 0;
        for (int i = 0; i < n.runCount; i++) {
            int r = n.runs[i * 5 + 2] + n.runs[i * 5 + 4];
            if (r > right) {
                right = r;
            }
            if (n.runs[i * 5 + 2] < n.x) {
                n.x = n.runs[i * 5 + 2];
            }
        }
        n.w = right - n.x;
        n.h = n.runs[(n.runCount - 1) * 5 + 3] + lineHeight - n.y;
    }

    /** Aligns the runs of n on the current line from index from, then starts a new line. */
    private int nextLine(Widget2 n, int from, int align) {
        alignRuns(n, from, align);
        newLine();
        return n.runCount;
    }

    /** Moves the runs of n on the current line from index from by the room left: half of it to centre, all to the right. */
    private void alignRuns(Widget2 n, int from, int align) {
        int shift = align == 1 || align == 2 ? (this.lineRight - this.lineX) * align / 2 : 0;
        for (int i = from; i < n.runCount; i++) {
            n.runs[i * 5 + 2] += shift;
        }
        this.lineX += shift;
    }

    private static void addRun(Widget2 n, int start, int count, int x, int y, int widthPx, int first) {
        if (n.runs == null || n.runs.length < (n.runCount + 1) * 5) {
            int[] grown = new int[(n.runCount + 2) * 5];
            if (n.runs != null) {
                System.arraycopy(n.runs, 0, grown, 0, n.runCount * 5);
            }
            n.runs = grown;
        }
        int at = n.runCount * 5;
        n.runs[at] = start;
        n.runs[at + 1] = count;
        n.runs[at + 2] = x;
        n.runs[at + 3] = y;
        n.runs[at + 4] = widthPx;
        n.runCount++;
        if (first == 1) {
            n.x = x;
            n.y = y;
        }
    }

    /** Width still free on the current line; when it is full, the width of the next line. */
    public final int getPageOffset() {
        int free = this.lineRight - this.lineX;
        return free <= 0 ? this.width : free;
    }

    /** Moves the flow to x on the current line; a negative x starts a new line. */
    public final void setIndex(int x) {
        if (x < 0) {
            if (this.lineX > 0) {
                newLine();
            }
        } else {
            this.lineX = x;
        }
    }

    /** 1 while the current line is empty. */
    public final int isLocked() {
        return this.lineX == 0 ? 1 : 0;
    }

    /** 1 when the last node is a box. */
    public final int isEditing() {
        return this.last != this.head && this.last.owner != null ? 1 : 0;
    }

    /** Width of the box; inner 1 gives the content width. */
    public final int getWidth(int inner) {
        if (inner == 1) {
            return this.width;
        }
        return this.width + this.root.insetLeft() + this.root.insetRight();
    }

    /** Height of the box (a page: its viewport); inner 1 leaves out border and padding. */
    public final int getHeight(int inner) {
        int outer;
        if (this.root.attached == 1) {
            outer = this.root.h;
        } else if (this.root.parent == null && this.data != null) {
            outer = this.viewH;
        } else {
            outer = this.root.height;
        }
        if (inner == 1) {
            return outer - this.root.insetTop() - this.root.insetBottom();
        }
        return outer;
    }

    /** Height of the whole content, borders and padding of the box included. */
    public final int getTotal() {
        return this.contentH + this.root.insetTop() + this.root.insetBottom();
    }

    /** Lays the box out again after a node changed, and the boxes around it. */
    public final void notifyNodeChanged(Widget2 changed) {
        if (changed != null && changed.attached == 0) {
            return;
        }
        int before = this.contentH;
        layoutAll();
        if (this.root != null && this.root.parent != null && this.root.attached == 1
                && (before != this.contentH || changed == null)) {
            this.root.parent.notifyNodeChanged(this.root);
        }
    }

    /** A placed node moved or a style changed: the page is laid out again before it is painted. */
    public final void detach() {
        rootScreen().relayoutPending = 1;
    }

    /** Marks the box as a marquee: attribute 292 {1} scrolls its content from time t. */
    public final void setStyle(int t) {
        this.animStart = t;
    }

    private int marquee(int horizontal) {
        int[] on = (int[]) this.root.getAttribute(292);
        if (on == null || on[0] != 1) {
            return 0;
        }
        int[] direction = (int[]) this.root.getAttribute(268);
        int[] speed = (int[]) this.root.getAttribute(296);
        int dir = direction != null ? direction[0] : 2;
        if (horizontal == 1 && dir == 4 || horizontal == 0 && dir != 4) {
            return 0;
        }
        int extent;
        int box;
        if (horizontal == 1) {
            extent = 0;
            for (Widget2 n = this.head.prevSibling; n != null; n = n.prevSibling) {
                if (n.x + n.w > extent) {
                    extent = n.x + n.w;
                }
            }
            box = this.width;
        } else {
            extent = this.contentH;
            box = this.getHeight(1);
        }
        int cycle = extent + box;
        if (cycle <= 0) {
            return 0;
        }
        int pixels = (ScreenBridge.elapsedMillis() - this.animStart) / 1000 * (speed != null ? speed[0] : 10)
                + (ScreenBridge.elapsedMillis() - this.animStart) % 1000 * (speed != null ? speed[0] : 10) / 1000;
        int shift = pixels % cycle;
        // direction 1 moves the content to the right, 2 to the left, 4 up
        if (dir == 1) {
            return extent - shift;
        }
        return shift - box;
    }

    final int marqueeX() {
        return marquee(1);
    }

    final int marqueeY() {
        return marquee(0);
    }

    /** Moves a placed box to (x, y). */
    public final void moveTo(int x, int y) {
        this.root.node.setLeft(x);
        this.root.node.setTop(y);
        if (this.root.parent != null) {
            this.root.parent.notifyNodeChanged(this.root);
        }
    }

    public final void resizeTo(int w, int h) {
        this.root.width = w;
        this.root.height = h;
        this.root.node.setWidth(w);
        this.root.node.setHeight(h);
        if (this.root.parent != null && this.root.attached == 1) {
            this.root.parent.notifyNodeChanged(this.root);
        } else {
            layoutAll();
        }
    }

    // ============================================================
    // Viewport and scrolling (page)
    // ============================================================

    /** Sets the size of the viewport. */
    public final void setScrollOffset(int w, int h) {
        Widget page = rootScreen();
        page.viewW = w;
        // a page with soft-key labels ends above them (GameCanvas2.paintFrame draws them at the bottom)
        if (page.data != null && (page.data.getLeftSoftKeyLabel() != null || page.data.getRightSoftKeyLabel() != null)) {
            h -= ScreenBridge.getFontHeight(GlobalState.fontIndex) + 4;
        }
        page.viewH = h;
        int step = h - UiResources.glyphBases[GlobalState.fontIndex];
        scrollUpCode = step > 0 ? step : -1;
        scrollDownCode = scrollUpCode;
        page.layoutAll();
    }

    public final int getScrollOffset() {
        return rootScreen().scrollY;
    }

    /** Height of the viewport. */
    public final int getVisible() {
        Widget page = rootScreen();
        return page.root.attached == 1 ? page.root.h : page.viewH;
    }

    /** Scroll offset of the box and of the boxes around it. */
    public static int measureMargin(Widget w) {
        int total = 0;
        for (; w != null; w = w.root != null ? w.root.parent : null) {
            total += w.scrollY;
        }
        return total;
    }

    /**
     * Scrolls the page by d (within its content) and returns how far it moved. When the focused
     * node left the viewport, the focus goes to the first node wholly in view (the last one when
     * the last move was upwards).
     */
    public final int scrollBy(int d) {
        Widget page = rootScreen();
        if (page != this) {
            return page.scrollBy(d);
        }
        int max = getTotal() - getVisible();
        if (max < 0) {
            max = 0;
        }
        int before = this.scrollY;
        int after = before + d;
        if (after > max) {
            after = max;
        }
        if (after < 0) {
            after = 0;
        }
        this.scrollY = after;
        if (this.focused == null || this.focused.attached == 0 || inView(this.focused, 0) == 0) {
            Widget2 next = null;
            ObjectList candidates = new ObjectList();
            collect(candidates, 1);
            for (int i = 0; i < candidates.size; i++) {
                Widget2 n = (Widget2) candidates.get(i);
                if (inView(n, 1) == 1) {
                    next = n;
                    if (Navigation.action != 1) {
                        break;
                    }
                }
            }
            ScreenBridge.disposeIfNeeded(candidates);
            if (next != null || this.focused != null && this.focused.attached == 1) {
                setFocus(next);
            }
        }
        dirty = 1;
        return after - before;
    }

    public final void scrollTo(int y) {
        scrollBy(y - getScrollOffset());
    }

    /** 1 when the node is in the viewport: wholly (wholly 1) or in part (wholly 0). */
    private int inView(Widget2 n, int wholly) {
        int top = Widget2.computeOffset(n) - this.root.y;
        int bottom = top + n.h;
        int view = getVisible();
        if (wholly == 1) {
            return top >= 0 && bottom <= view ? 1 : 0;
        }
        return bottom > 0 && top < view ? 1 : 0;
    }

    /** Left edge of the page on the screen. */
    public final int getLeftBound() {
        return rootScreen().root.x;
    }

    /** Top edge of the page on the screen. */
    public final int getRightBound() {
        return rootScreen().root.y;
    }

    /** The node that bounds the page (its root). */
    public final Widget2 getLayoutBounds() {
        return rootScreen().root;
    }

    // ============================================================
    // Focus and hit testing
    // ============================================================

    public final Widget2 getFocusedNode() {
        return rootScreen().focused;
    }

    /** Moves the focus without scrolling; onblur (300) and onfocus (306) run. */
    private void setFocus(Widget2 n) {
        Widget page = rootScreen();
        Widget2 old = page.focused;
        if (old == n) {
            return;
        }
        page.focused = n;
        if (old != null) {
            old.pending = 0;
            old.runEvent(300);
        }
        if (n != null) {
            n.runEvent(306);
        }
        dirty = 1;
    }

    /**
     * Gives the node the focus (null takes it away) and scrolls it into view. Returns 1 when the
     * node has the focus afterwards.
     */
    public final int requestFocus(Widget2 n) {
        Widget page = rootScreen();
        if (n != null && (n.attached == 0 || n.getParentPanel() != page)) {
            return 0;
        }
        page.setFocus(n);
        if (n == null) {
            return 0;
        }
        if (page.inView(n, 1) == 0) {
            int top = Widget2.computeOffset(n) - page.root.y;
            int view = page.getVisible();
            int move = top < 0 || n.h > view ? top : top + n.h - view;
            page.scrollY += move;
            int max = page.getTotal() - view;
            if (page.scrollY > max) {
                page.scrollY = max;
            }
            if (page.scrollY < 0) {
                page.scrollY = 0;
            }
        }
        return 1;
    }

    /** Adds the nodes of the box and of its boxes in document order: focusable ones, or all shown. */
    private void collect(ObjectList into, int focusable) {
        for (Widget2 n = this.head.prevSibling; n != null; n = n.prevSibling) {
            if (n.node.getDisplay() == 14 || n.node.getVisibility() == 16) {
                continue;
            }
            if (focusable == 1 ? n.isFocusable() == 1 : n.attached == 1 && n.frozen == 0 && n.w > 0) {
                into.add(n);
            }
            if (n.owner != null) {
                n.owner.collect(into, focusable);
            }
        }
    }

    /**
     * The next node from the focused one in direction dir (0 left, 1 up, 2 right, 3 down);
     * focusable 1 takes only nodes that can take the focus.
     */
    public final Widget2 findNode(int focusable, int dir) {
        Widget2 from = getFocusedNode();
        if (from == null) {
            return null;
        }
        return findNode(focusable, dir, from, from.computeX(0), from.computeY(0), from.w, from.h);
    }

    /**
     * The nearest focusable node of this box in direction dir from the rectangle (x, y, w, h) in
     * page coordinates (or from the node from). Up and down take the nearest line first, and a
     * node that is entirely out of the viewport is not taken, so the caller scrolls instead.
     */
    public final Widget2 findNode(int focusable, int dir, Widget2 from, int x, int y, int w, int h) {
        ObjectList candidates = new ObjectList();
        collect(candidates, focusable);
        Widget page = rootScreen();
        Widget2 best = null;
        int bestScore = 0;
        for (int i = 0; i < candidates.size; i++) {
            Widget2 n = (Widget2) candidates.get(i);
            if (n == from) {
                continue;
            }
            int nx = n.computeX(0);
            int ny = n.computeY(0);
            int sameLine = ny < y + h && ny + n.h > y ? 1 : 0;
            int score;
            switch (dir) {
                case 0:
                    if (sameLine == 0 || nx >= x) {
                        continue;
                    }
                    score = x - (nx + n.w);
                    break;
                case 2:
                    if (sameLine == 0 || nx <= x) {
                        continue;
                    }
                    score = nx - (x + w);
                    break;
                case 1:
                    if (ny >= y || sameLine == 1 && ny + n.h >= y + h) {
                        continue;
                    }
                    score = (y + h - (ny + n.h)) * 1000 + TextUtil.abs(nx - x);
                    break;
                default:
                    if (ny <= y || sameLine == 1 && ny + n.h <= y + h) {
                        continue;
                    }
                    score = (ny - y) * 1000 + TextUtil.abs(nx - x);
                    break;
            }
            if (best == null || score < bestScore) {
                best = n;
                bestScore = score;
            }
        }
        ScreenBridge.disposeIfNeeded(candidates);
        if (best != null && page.inView(best, 0) == 0) {
            return null;
        }
        return best;
    }

    /** The focusable node at (x, y) of the viewport (relative to the page's top-left corner). */
    public final Widget2 findNodeAt(int x, int y) {
        ObjectList candidates = new ObjectList();
        collect(candidates, 1);
        Widget page = rootScreen();
        Widget2 hit = null;
        for (int i = candidates.size - 1; i >= 0 && hit == null; i--) {
            Widget2 n = (Widget2) candidates.get(i);
            int nx = n.computeX(0) - page.root.x;
            int ny = Widget2.computeOffset(n) - page.root.y;
            if (n.runCount > 1) {
                int lineHeight = UiResources.glyphBases[n.font()];
                for (int r = 0; r < n.runCount; r++) {
                    int rx = nx + n.runs[r * 5 + 2] - n.x;
                    int ry = ny + n.runs[r * 5 + 3] - n.y;
                    if (x >= rx && x < rx + n.runs[r * 5 + 4] && y >= ry && y < ry + lineHeight) {
                        hit = n;
                        break;
                    }
                }
            } else if (x >= nx && x < nx + n.w && y >= ny && y < ny + n.h) {
                hit = n;
            }
        }
        ScreenBridge.disposeIfNeeded(candidates);
        return hit;
    }

    /** The node under the pointer cursor of the target in front, or null. */
    public static Widget2 createRootNode() {
        TouchTarget target = GameCanvas2.instance.topTarget();
        if (target == null || target.host == null) {
            return null;
        }
        Widget page = target.host.rootScreen();
        return page.findNodeAt(GameCanvas2.instance.getCursorX() - page.root.x,
                GameCanvas2.instance.getCursorY() - GameCanvas2.instance.getTopOffset() - page.root.y);
    }

    // ============================================================
    // Embedded applications
    // ============================================================

    /** The application node of this box (set on the box of an embedded application). */
    public final void setHost(Widget2 app) {
        this.host = app;
    }

    public final Widget2 getRootWidget() {
        return this.host;
    }

    public final void setEmbedded(int mode) {
        this.mode = mode;
    }

    /** 1 makes the application take the keys ("activeable"). */
    public final void setFocus(int focus) {
        this.focus = focus;
    }

    /** Keeps the application node; the page then ticks. */
    public final void registerEmbedded(Widget2 app) {
        Widget page = rootScreen();
        page.embedded.add(app);
        if (page.data != null) {
            page.data.needsTick = 1;
        }
    }

    /** The list of the page's application nodes (image references count in it). */
    public final ObjectList getChildren() {
        return rootScreen().embedded;
    }

    /**
     * The root node of the box of the application that takes the keys, else of the first one
     * that runs, or null.
     */
    public final Widget2 getPrimaryNode() {
        Widget page = rootScreen();
        Widget2 running = null;
        for (int i = 0; i < page.embedded.size; i++) {
            Widget2 app = (Widget2) page.embedded.get(i);
            CommandList p = app.getProgram();
            Widget2 box = p != null ? ArgAccessors.getWidget(p, null) : null;
            if (box == null || box.owner == null) {
                continue;
            }
            if (box.owner.focus == 1) {
                return box;
            }
            if (running == null && app.parser() != null) {
                running = box;
            }
        }
        return running;
    }

    /** The root of the application's box when it holds controls to move between, or null. */
    public final Widget2 getSecondaryNode() {
        Widget2 box = getPrimaryNode();
        if (box == null || box.owner.focus != 1) {
            return null;
        }
        ObjectList controls = new ObjectList();
        box.owner.collect(controls, 1);
        int any = controls.size;
        ScreenBridge.disposeIfNeeded(controls);
        return any > 0 ? box : null;
    }

    /** 1 while an application runs or the page waits for its timed sub-page. */
    public final int isRunning() {
        Widget page = rootScreen();
        for (int i = 0; i < page.embedded.size; i++) {
            GameParser parser = ((Widget2) page.embedded.get(i)).parser();
            if (parser != null && parser.isRunning() == 1) {
                return 1;
            }
        }
        if (page.data != null && page.data.deadlineState == 2 && page.data.checkDeadline() == 0) {
            return 1;
        }
        return 0;
    }

    /** Starts the applications that are ready and runs one step of those running. */
    public final void tick() {
        Widget page = rootScreen();
        for (int i = 0; i < page.embedded.size; i++) {
            Widget2 app = (Widget2) page.embedded.get(i);
            GameParser parser = app.parser();
            if (parser == null) {
                parser = startApplication(app);
            }
            if (parser != null && parser.isRunning() == 1) {
                parser.onProcess();
            }
        }
    }

    /**
     * Makes the parser of an application node: status 3 is a built-in class games.App_(name),
     * otherwise the node's script bytes are loaded. The parser gets a form whose controls go into
     * the application's box.
     */
    private GameParser startApplication(Widget2 app) {
        CommandList p = app.getProgram();
        Widget2 box = ArgAccessors.getWidget(p, null);
        TextBuffer name = p.getSlot(1, null);
        byte[] bytes = ArgAccessors.getBytes(p, null);
        if (bytes == null && name != null) {
            // a script application: its package came as a resource of the page, or was downloaded, under its name
            bytes = GameCanvas2.instance.session.queued(name);
        }
        if (box == null || name == null || p.getInt(1, 0) != 3 && (bytes == null || bytes.length == 0)) {
            return null;
        }
        GameParser parser = null;
        try {
            GameSession session = new GameSession(1);
            parser = new GameParser(this, box, app);
            Widget2 formNode = new Widget2(box.owner, 0, 0, 0, 0);
            formNode.typeId = 9;
            formNode.setScript(new CommandList(2));
            int handle = getResourceTable().addEntry(name, formNode);
            SCGameForm form = new SCGameForm(box.owner, name, handle);
            form.setEngine(session);
            parser.setGameForm(form);
            if (p.getInt(1, 0) == 3) {
                char[] chars = name.toCharArray();
                PaintCommands game = (PaintCommands) Class.forName("games.App_" + new String(chars)).newInstance();
                ScreenBridge.disposeIfNeeded(chars);
                parser.attach(session, game);
            } else {
                parser.loadHandlers(session, bytes);
            }
            p.setObject(1, parser);
            TextBuffer param = p.getSlot(0, null);
            parser.startGame(param != null ? new TextBuffer[] { param } : new TextBuffer[0]);
            // a box without a place on the page (an application that takes the keys) has the page's size
            Widget page = rootScreen();
            if (box.w > 0 && box.h > 0) {
                parser.onResize(box.w, box.h);
            } else {
                parser.onResize(page.root.w, page.getVisible());
            }
        } catch (Throwable e) {
            // an application that cannot start is not tried again
            p.setInt(1, 0);
            p.setObject(0, null);
            p.setObject(1, null);
            ScreenBridge.disposeIfNeeded(parser);
            return null;
        }
        return parser;
    }

    /** Runs the script package id in the application node (null: the first application). */
    public final void dispatch(Widget2 app, char[] id) {
        Widget page = rootScreen();
        if (app == null) {
            if (page.embedded.size == 0) {
                return;
            }
            app = (Widget2) page.embedded.get(0);
        }
        CommandList p = app.getProgram();
        if (p == null || id == null) {
            return;
        }
        stopApplication(app);
        TextBuffer name = new TextBuffer(null);
        name.appendChars(id);
        p.setSlot(1, name);
        ScreenBridge.disposeIfNeeded(name);
        p.setInt(1, 3);
    }

    private static void stopApplication(Widget2 app) {
        GameParser parser = app.parser();
        if (parser != null) {
            parser.onExit();
            app.getProgram().setObject(1, null);
            ScreenBridge.disposeIfNeeded(parser);
        }
    }

    /** Pauses the applications and lets their boards and the page's images go. */
    public final void releaseResources() {
        Widget page = rootScreen();
        for (int i = 0; i < page.embedded.size; i++) {
            GameParser parser = ((Widget2) page.embedded.get(i)).parser();
            if (parser != null) {
                parser.onPause(0);
                parser.unload();
            }
        }
        page.releaseImages();
        page.forgetImages();
    }

    /** Brings back what releaseResources let go and resumes the applications. */
    public final void reloadResources() {
        Widget page = rootScreen();
        for (int i = 0; i < page.embedded.size; i++) {
            GameParser parser = ((Widget2) page.embedded.get(i)).parser();
            if (parser != null) {
                parser.reloadBoard();
                parser.onPause(1);
            }
        }
        page.imageDeadline = ScreenBridge.elapsedMillis();
    }

    /** Ends the applications of the page for good. */
    public final void flushState() {
        Widget page = rootScreen();
        for (int i = 0; i < page.embedded.size; i++) {
            Widget2 app = (Widget2) page.embedded.get(i);
            stopApplication(app);
            if (app.getProgram() != null) {
                app.getProgram().setInt(1, 0);
            }
        }
    }

    private void releaseImages() {
        while (this.images.size > 0) {
            int[] entry = (int[]) this.images.pop();
            ScreenBridge.releaseImage(entry[1]);
        }
    }

    private void forgetImages() {
        for (Widget2 n = this.head.prevSibling; n != null; n = n.prevSibling) {
            if (n.owner != null) {
                n.owner.forgetImages();
            }
            CommandList p = n.getProgram();
            if ((n.typeId == 8 || n.typeId == 21) && p != null && p.getInt(0, -1) >= 0
                    && p.getInt(0, -1) < 25000) {
                p.setInt(1, -1);
            }
        }
    }

    // ============================================================
    // Painting
    // ============================================================

    /** Paints the page (or box) with its top-left corner at the current origin. */
    public final void paintContent(int layer) {
        if (this.data != null) {
            if (this.imageDeadline != 0 && ScreenBridge.elapsedMillis() >= this.imageDeadline) {
                this.imageDeadline = 0;
                if (refreshImages() == 1) {
                    this.relayoutPending = 1;
                }
            }
            if (this.relayoutPending == 1 || layoutDeadline != 0 && ScreenBridge.elapsedMillis() >= layoutDeadline) {
                this.relayoutPending = 0;
                layoutDeadline = 0;
                layoutAll();
            }
            GameParser game = screenApplication();
            if (game == null) {
                this.root.node.paint(layer, this.root.w, this.root.h);
                int left = this.root.insetLeft();
                int top = this.root.insetTop();
                ScreenBridge.translate2(layer, left, top - this.scrollY);
                paintNodes(layer, this);
                ScreenBridge.translate2(layer, -left, this.scrollY - top);
            }
            if (game != null) {
                paintApplication(layer, game);
            }
            paintOpenList(layer);
            dirty = 0;
        } else {
            paintNodes(layer, rootScreen());
        }
    }

    private void paintNodes(int layer, Widget page) {
        int[] clip = ScreenBridge.getClip(layer);
        int clipTop = clip[1];
        int clipBottom = clip[1] + clip[3];
        for (Widget2 n = this.head.prevSibling; n != null; n = n.prevSibling) {
            if (n.w <= 0 && n.h <= 0 || n.node.getDisplay() == 14 || n.node.getVisibility() == 16) {
                continue;
            }
            if (n.y + n.h < clipTop || n.y > clipBottom) {
                continue;
            }
            ScreenBridge.translate2(layer, n.x, n.y);
            n.paint(layer, page);
            if (n.owner != null) {
                int[] saved = ScreenBridge.getClip(layer);
                int cx = saved[0];
                int cy = saved[1];
                int cw = saved[2];
                int ch = saved[3];
                int left = n.insetLeft();
                int top = n.insetTop();
                ScreenBridge.clipRect2(layer, left, top, n.w - left - n.insetRight(), n.h - top - n.insetBottom());
                int dx = left - n.owner.marqueeX();
                int dy = top - n.owner.marqueeY() - n.owner.scrollY;
                ScreenBridge.translate2(layer, dx, dy);
                n.owner.paintNodes(layer, page);
                ScreenBridge.translate2(layer, -dx, -dy);
                ScreenBridge.setClip2(layer, cx, cy, cw, ch);
            }
            ScreenBridge.translate2(layer, -n.x, -n.y);
            clip = ScreenBridge.getClip(layer);
            clipTop = clip[1];
            clipBottom = clip[1] + clip[3];
        }
    }

    /**
     * The parser of a running application that takes the keys and has no place on the page, or
     * null. Such an application draws itself and has the screen: it keeps what it drew there, so
     * neither the page nor the screen background is painted under it.
     */
    public final GameParser screenApplication() {
        Widget2 box = getPrimaryNode();
        GameParser game = box != null && box.owner.focus == 1 && (box.w <= 0 || box.node.getDisplay() == 14)
                ? box.owner.host.parser() : null;
        return game != null && game.isRunning() == 1 ? game : null;
    }

    /** Lets a running application draw; the origin and the clip are kept for the page. */
    static void paintApplication(int layer, GameParser parser) {
        if (parser == null || parser.isRunning() == 0) {
            return;
        }
        int[] clip = ScreenBridge.getClip(layer);
        int cx = clip[0];
        int cy = clip[1];
        int cw = clip[2];
        int ch = clip[3];
        int[] origin = ScreenBridge.getTranslate(layer);
        int ox = origin[0];
        int oy = origin[1];
        parser.update();
        origin = ScreenBridge.getTranslate(layer);
        ScreenBridge.translate2(layer, ox - origin[0], oy - origin[1]);
        ScreenBridge.setClip2(layer, cx, cy, cw, ch);
    }

    /** Draws the open select list over the page, where the target's list keys expect it. */
    private void paintOpenList(int layer) {
        Widget2 f = this.focused;
        ObjectList options;
        if (f == null || f.typeId != 11 || f.pending != 1 || f.getProgram() == null
                || (options = ArgAccessors.getList(f.getProgram(), null)) == null || options.size == 0) {
            return;
        }
        CommandList p = f.getProgram();
        int font = GlobalState.fontIndex;
        int rowHeight = UiResources.glyphBases[font] + 3;
        int rows = options.size < 4 ? options.size : 4;
        int offset = p.getInt(2, 0);
        int gap = TouchTarget.listGap(offset, rows, options.size);
        int baseY = Widget2.computeOffset(f) - this.root.y;
        int innerH = f.computeInnerHeight(0);
        int left = f.computeX(0) - this.root.x;
        int listW = f.w;
        int listTop;
        int rowsTop;
        if (baseY + innerH + rowHeight * rows + gap > this.root.h) {
            listTop = baseY - rowHeight * rows - gap;
            rowsTop = listTop;
        } else {
            listTop = baseY + innerH;
            rowsTop = listTop;
        }
        int listH = rowHeight * rows + gap;
        ScreenBridge.setColor2(layer, 0xFFFFFF);
        ScreenBridge.fillRect2(layer, left, listTop, listW, listH);
        ScreenBridge.setColor2(layer, 0x808080);
        ScreenBridge.drawRect2(layer, left, listTop, listW - 1, listH - 1);
        int oldFont = ScreenBridge.getFontKind(layer);
        ScreenBridge.setFont2(layer, font);
        int highlighted = p.getInt(1, 0);
        for (int r = 0; r < rows && offset + r < options.size; r++) {
            int rowY = rowsTop + r * rowHeight;
            if (offset + r == highlighted) {
                ScreenBridge.setColor2(layer, 0x3366CC);
                ScreenBridge.fillRect2(layer, left + 1, rowY, listW - 2, rowHeight);
                ScreenBridge.setColor2(layer, 0xFFFFFF);
            } else {
                ScreenBridge.setColor2(layer, 0);
            }
            TextBuffer label = (TextBuffer) ((Object[]) options.get(offset + r))[0];
            label.drawTo(layer, font, left + 3, rowY + 1, 0);
        }
        ScreenBridge.setColor2(layer, 0x808080);
        int middle = left + listW / 2;
        if (offset > 0) {
            int ty = rowsTop + rowHeight * rows;
            ScreenBridge.fillTriangle2(layer, middle - 3, ty + 3, middle + 3, ty + 3, middle, ty);
        }
        if (offset + rows < options.size) {
            int ty = rowsTop + rowHeight * rows + gap - 4;
            ScreenBridge.fillTriangle2(layer, middle - 3, ty, middle + 3, ty, middle, ty + 3);
        }
        ScreenBridge.setFont2(layer, oldFont);
    }

    /** Frees the nodes and, for a page, what the page keeps. */
    public final void reset() {
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        Widget2 n = this.head.prevSibling;
        while (n != null) {
            Widget2 next = n.prevSibling;
            if (n.getProgram() != null && n.parser() != null) {
                stopApplication(n);
            }
            ScreenBridge.disposeIfNeeded(n);
            n = next;
        }
        ScreenBridge.disposeIfNeeded(this.head);
        this.head = null;
        this.last = null;
        this.count = 0;
        this.width = 0;
        if (this.data != null || this.queryMap != null) {
            ScreenBridge.disposeIfNeeded(this.queryMap);
            this.queryMap = null;
            releaseImages();
            ScreenBridge.disposeIfNeeded(this.names);
            this.names = null;
            ScreenBridge.disposeIfNeeded(this.styles);
            this.styles = null;
            ScreenBridge.disposeIfNeeded(this.labels);
            this.labels = null;
            ScreenBridge.disposeIfNeeded(this.anchors);
            this.anchors = null;
            ScreenBridge.disposeIfNeeded(this.keys);
            this.keys = null;
            ScreenBridge.disposeIfNeeded(this.embedded);
            this.embedded = null;
            ScreenBridge.disposeIfNeeded(this.images);
            this.images = null;
            this.focused = null;
            ScreenBridge.disposeIfNeeded(this.root);
        }
        this.root = null;
        this.display = null;
    }
}
