/*
 * Routes key codes and pointer events from the canvas into a Widget host and its Widget2 nodes,
 * moving focus, scrolling, placing the canvas cursor and sending messages, and draws the host with
 * a short-lived scroll bar. Input paths set scrollBarRequested, which onTick turns into a 2000 ms
 * window during which drawProgressBar paints the bar. dispatchCommand gives the host first
 * refusal, lets an open (pending) focused node take direction codes, then moves focus or scrolls,
 * and hands what is left to the GameParser of a host whose getKind is 1. Pointer coordinates are
 * made relative to the root node's left and top before hit tests, and onPress records the point
 * that onDrag compares against for a tap. reset disposes and clears host, after which the methods
 * that check host do nothing.
 */
package unnamed;

import dalroria.GameParser;

/**
 * Resettable supplies the state field read by reset; a state of 0 makes reset return at once, so a
 * second reset does nothing.
 */
public class TouchTarget extends Resettable {
    /**
     * The Widget whose nodes this target drives. Most methods return early, or return 0 or -1,
     * while it is null, which is the case after reset.
     */
    public Widget host;
    public int left;
    public int top;
    /**
     * A width or height of -1 means the box uses the GlobalState screen size on that axis in
     * onTick and drawProgressBar; setAnchor overwrites both.
     */
    public int width;
    public int height;
    /**
     * Rows kept free at the top and bottom of the box; drawProgressBar subtracts both from the box
     * height to get the scroll bar's usable height. They are not assigned in this class, so they
     * stay 0 unless a subclass sets them.
     */
    protected int titleBarHeight;
    protected int bottomBarHeight;
    /**
     * Set to 1 by the key, pointer, scroll and activation paths; onTick clears it and opens the
     * display window.
     */
    protected int scrollBarRequested;
    /**
     * The ScreenBridge.elapsedMillis value after which the scroll bar stops showing.
     */
    protected int scrollBarShownUntil;
    /**
     * 0 until the first activate, which sets it to 1 so the root node's attribute 304 command is
     * dispatched only once per target.
     */
    private int loaded = 0;
    /**
     * Press point relative to the root node, stored by onPress; onDrag treats a release more than
     * 10 pixels away on either axis as not a tap. reset2 sets both to -1.
     */
    private int pressX;
    private int pressY;
    protected Interpreter interpreter;
    protected int fillColor = 0;
    protected int backColor = 0xFFFFFF;
    int originX = -1;
    int originY = -1;
    int depth = 0;

    public TouchTarget(Widget host, Interpreter interpreter) {
        this.host = host;
        this.interpreter = interpreter;
        // attachTarget is called before left, top, width and height are assigned, so during that
        // call width and height still hold 0 rather than -1.
        this.host.attachTarget(this);
        this.left = 0;
        this.top = 0;
        this.width = -1;
        this.height = -1;
    }

    public TouchTarget(Widget host, Interpreter interpreter, int width, int height) {
        this.host = host;
        this.interpreter = interpreter;
        this.host.attachTarget(this);
        this.left = 0;
        this.top = 0;
        // Both sizes must be given: if either is -1 both become -1, so (240, -1) falls back to the
        // full screen size rather than a 240-wide box.
        if( width != -1 && height != -1 ) {
            this.width = width;
            this.height = height;
        } else {
            this.width = -1;
            this.height = -1;
        }
    }

    /**
     * Stores the three values as given, with no checks.
     */
    public final void setOrigin(int x, int y, int depth) {
        this.originX = x;
        this.originY = y;
        this.depth = depth;
    }

    /**
     * Paints the host's content onto the given layer, clipped to the root node's computed width
     * and height and shifted by dy; reserved is not read. Does nothing while host is null.
     */
    public final void drawFrame(int layer, int dy, int reserved) {
        if(this.host == null) {
            return;
        } else {
            Widget2 firstNode;
            Widget2 secondNode;
            // The clip is placed at the same dy, 0 offset that translate2 applies below.
            ScreenBridge.clipRect2(
                    layer,
                    dy,
                    0,
                    (firstNode = this.host.getRootNode()).computeWidth(0),
                    (secondNode = this.host.getRootNode()).computeHeight(0));
            ScreenBridge.setFont2(layer, ScreenBridge.getFontKind(layer));
            ScreenBridge.translate2(layer, dy, 0);
            this.host.paintContent(layer);
            // The translation is undone right after painting so later drawing on this layer is not
            // shifted by dy.
            ScreenBridge.translate2(layer, -dy, 0);
        }
    }

    /**
     * scrollBarRequested is set by the input paths. The first tick after that opens a 2000 ms
     * window in which the scroll bar is drawn, but only while this is the active target and nothing
     * is pending. A scrollBarShownUntil of 0 means no window.
     */
    public void onTick(int frame) {
        // The frame is drawn first so the scroll bar, drawn last, lies on top of the content.
        this.drawFrame(0, 0, 0);
        // Each request starts a fresh window, so repeated input keeps the bar visible: a request
        // seen at elapsed time 5000 keeps it until 7000, and another seen at 6500 pushes that to
        // 8500.
        if(this.scrollBarRequested == 1) {
            this.scrollBarRequested = 0;
            this.scrollBarShownUntil = ScreenBridge.elapsedMillis() + 2000;
        }

        // The test is strict, so the bar still shows at exactly the deadline and is dropped from
        // the next tick after it.
        if(this.scrollBarShownUntil > 0 && ScreenBridge.elapsedMillis() > this.scrollBarShownUntil) {
            this.scrollBarShownUntil = 0;
        }

        // Each axis is overridden on its own here, although the constructors always set width and
        // height together.
        int boxWidth = GlobalState.screenWidth;
        int boxHeight = GlobalState.screenHeight;
        if(this.width != -1) {
            boxWidth = this.width;
        }

        if(this.height != -1) {
            boxHeight = this.height;
        }

        // The clip uses the box size, which width and height override when they are not -1.
        ScreenBridge.setClip2(0, 0, 0, boxWidth, boxHeight);
        // The window keeps running while the bar is not painted, so a target that becomes top
        // again after the deadline shows no bar.
        if(this.scrollBarShownUntil > 0 && GameCanvas2.instance.topTarget() == this && GameCanvas2.instance.modalActive() == 0) {
            this.drawProgressBar(0);
        }
    }

    // Draws the scroll bar along the right edge of the box.
    protected final void drawProgressBar(int layer) {
        // Nothing is drawn without a host, for a host whose getKind is 1, or when total does not
        // exceed visible; the last check also keeps the divisor of the thumb position above zero.
        if(this.host == null) {
            return;
        } else if(this.host.getKind() == 1) {
            return;
        } else if(this.host.getTotal() - this.host.getVisible() <= 0) {
            return;
        } else {
            // This first color is replaced before anything is filled.
            ScreenBridge.setColor2(layer, 0xFFFFFF);
            int boxWidth = GlobalState.screenWidth;
            int boxHeight = GlobalState.screenHeight;
            if(this.width != -1) {
                boxWidth = this.width;
            }

            if(this.height != -1) {
                boxHeight = this.height;
            }

            // filled is the thumb length and track is the travel left for it. With visible 200,
            // total 800, boxHeight 320 and titleBarHeight and bottomBarHeight both 10, the usable
            // height is 300, filled = 75 and track = 225. A scroll offset of 300 out of a range of
            // 600 then gives thumb = 300*225/600 = 112.
            int filled = this.host.getVisible() * (boxHeight - this.titleBarHeight - this.bottomBarHeight) / this.host.getTotal();
            int track = boxHeight - this.titleBarHeight - this.bottomBarHeight - filled;
            // The scroll offset is scaled into the track: an offset of 0 puts the thumb at the top
            // of the track and an offset equal to total minus visible puts it at the bottom.
            int thumb = this.host.getScrollOffset() * track / (this.host.getTotal() - this.host.getVisible());
            ScreenBridge.setColor2(layer, 0x6699CC);
            // Track: a 3-pixel strip at the right edge spanning the whole usable height, starting
            // titleBarHeight down.
            ScreenBridge.fillRect2(layer, boxWidth - 3, this.titleBarHeight, 3, track + filled);
            ScreenBridge.setColor2(layer, 0xFFFFFF);
            // Thumb: a 1-pixel line inside the track, one pixel in from the right edge, filled
            // pixels long and starting thumb pixels below the track top.
            ScreenBridge.fillRect2(layer, boxWidth - 2, this.titleBarHeight + thumb, 1, filled);
        }
    }

    /**
     * Public entry for key codes; returns 1 when the code was consumed and 0 when not, exactly as
     * dispatchCommand decides. Not final, so a subclass can replace it.
     */
    public int handleCommand(int code) {
        return this.dispatchCommand(code);
    }

    /**
     * Steps in order: the host's isSupported check, the attribute 310 gate and pending close on
     * the focused node, the menu-at-top rule, an open focused node's own handling, the codes 7, 9,
     * 6, 8, 2, 55 and 57, and last the GameParser of a host whose getKind is 1. The first step
     * that claims the code returns; without a host the result is 0.
     */
    protected final int dispatchCommand(int code) {
        if(this.host == null) {
            return 0;
        }

        // The host claims the code before any focus or scroll logic runs.
        if(this.host.isSupported(code) == 1) {
            return 1;
        }

        // kind is read from this.host before the local host may be swapped below, so later tests
        // of kind still describe this target's own host.
        int kind = this.host.getKind();
        Object container = null;
        Widget2 sideNode = null;
        Widget2 rootNode = null;
        Widget host = this.host;
        Widget2 focused;
        if((focused = this.host.getFocusedNode()) != null) {
            int[] attrs;
            // A focused node can carry attribute 310, an int array whose first entry goes to
            // getValue; a result of 0 swallows the code, returning 1 with nothing changed.
            if((attrs = (int[])focused.getAttribute(310)) != null && this.getValue(attrs[0]) == 0) {
                return 1;
            }

            // Code 1 closes an open focused node that has no pending action, and the code is
            // consumed.
            if(focused.getPending() == 1 && code == 1 && focused.hasPendingAction() == 0) {
                focused.setPending(0);
                return 1;
            }
        }

        // For a host whose getKind is 1 the parser later comes from rootNode, the root widget of
        // the primary node's owner. The local host becomes the owner of the secondary node, or
        // null when there is none, and a null local host skips all navigation below and goes
        // straight to the parser.
        if(kind == 1) {
            Widget2 node;
            rootNode = ((Widget)(node = this.host.getPrimaryNode()).owner).getRootWidget();
            if(this.host.getSecondaryNode() != null) {
                Widget2 node2;
                host = (Widget)(node2 = this.host.getSecondaryNode()).owner;
            } else {
                host = null;
            }
        }

        if(host != null) {
            // getFlags returns 1 for a host whose getKind is 1, so this rule only applies to other
            // hosts. While the menu from menuItems is at the top and the page is unscrolled, any
            // code but 9 returns 0 and code 9 confirms the menu.
            if(GameCanvas2.instance.getMode() != 2
                    && this.host.getScrollOffset() == 0
                    && this.getFlags() == 0
                    && GameCanvas2.instance.menuItems() != null
                    && GameCanvas2.instance.isMenuAtTop() == 1) {
                if(code != 9) {
                    return 0;
                }

                Navigation.action = 1;
                GameCanvas2.instance.confirmMenu();
                return 1;
            }

            // An open focused node takes the code first. When it does not handle it, handled stays
            // 0 and the code falls through to the focus and scroll handling below.
            if(focused != null && focused.getPending() == 1) {
                int cmd = code;
                Widget2 node = focused;
                Widget2 node2 = focused;
                int handled;
                check: {
                    // Type 11 keeps its selection in its program: slot 1 holds the selected index
                    // and slot 2 the first row shown, both read with default 0. Every code reaches
                    // the write-back at the end of this branch, so any code is consumed here,
                    // including ones that change neither value.
                    if(focused.typeId == 11) {
                        CommandList cmdList = node.getProgram();
                        CommandList cmdList2 = cmdList;
                        int zero = 0;
                        CommandList cmdList3 = cmdList;
                        int listIndex = cmdList.getInt(1, 0);
                        int lookupDefault = 0;
                        CommandList cmdList4 = cmdList2;
                        int listOffset = cmdList2.getInt(2, lookupDefault);
                        ObjectList list = ArgAccessors.getList(cmdList2, null);
                        switch(cmd) {
                            // Case 2 closes the list, stores listIndex through setSlot0Int, moves
                            // the cursor to the node's center and sends message 303; breaking out
                            // of check skips the slot 1 and slot 2 write-back.
                            case 2: {
                                int i = 0;
                                node.pending = 0;
                                ArgAccessors.setSlot0Int(cmdList2, listIndex);
                                GameCanvas2 canvas = GameCanvas2.instance;
                                Widget2 nodeA = node;
                                int nodeX = node.computeX(0);
                                Widget2 nodeB = node;
                                int centerX = nodeX + node.computeWidth(i) / 2;
                                int centerY = GameCanvas2.instance.getTopOffset() + Widget2.computeOffset(node);
                                Widget2 nodeC = node;
                                canvas.setCursor(centerX, centerY + node.computeHeight(i) / 2);
                                node.handleMessage(303, null);
                                handled = 1;
                                break check;
                            }

                            // Moves the selection one row back, stopping at 0, and pulls the first
                            // shown row back with it: index 3 with offset 3 becomes index 2 with
                            // offset 2.
                            case 7:
                                if(--listIndex < 0) {
                                    listIndex = 0;
                                }

                                if(listIndex < listOffset) {
                                    listOffset = listIndex;
                                }
                                break;
                            // Moves the selection one row on, stopping at the last item, and
                            // scrolls the window of at most 4 rows to keep it shown: with 10
                            // items, offset 0 and index 3, the index becomes 4, which lies past
                            // rows 0 to 3, so the offset becomes 4 - 4 + 1 = 1. With no items the
                            // index is clamped to -1.
                            case 9: {
                                listIndex++;
                                ObjectList list2 = list;
                                int count = list.size;
                                int visible = 4;
                                if(4 > count) {
                                    visible = count;
                                }

                                if(listIndex >= count) {
                                    listIndex = count - 1;
                                }

                                if(listIndex >= listOffset + visible) {
                                    listOffset = listIndex - visible + 1;
                                }

                                if(listOffset < 0) {
                                    listOffset = 0;
                                }
                                break;
                            }
                        }

                        // In mode 2 the cursor follows the selected row. The row height is the
                        // glyph base of the current font plus 3, and gap is the same arrow space
                        // that listGap computes.
                        if(GameCanvas2.instance.getMode() == 2) {
                            int rowHeight = UiResources.glyphBases[GlobalState.fontIndex] + 3;
                            int visibleRows = 4;
                            ObjectList list2 = list;
                            if(4 > list.size) {
                                ObjectList list3 = list;
                                visibleRows = list.size;
                            }

                            int gap = 0;
                            if(listOffset > 0) {
                                gap = 3;
                            }

                            ObjectList list3 = list;
                            if(listOffset + visibleRows < list.size) {
                                if(gap > 0) {
                                    gap++;
                                }

                                gap += 3;
                            }

                            if(gap > 0) {
                                gap += 2;
                            }

                            int baseY = Widget2.computeOffset(node);
                            int rowY = 0;
                            Widget2 node3 = node;
                            int targetY;
                            Widget2 node4;
                            // If rows below the node would run past the parent panel's bottom,
                            // taken as getRightBound plus the height of getLayoutBounds, the rows
                            // are placed above the node and the cursor row is counted up from
                            // baseY.
                            if(baseY + node.computeInnerHeight(rowY) + rowHeight * visibleRows + gap
                                    > node.getParentPanel().getRightBound()
                                    + (node4 = node.getParentPanel().getLayoutBounds()).computeHeight(rowY)) {
                                // With baseY 200, gap 5, 4 rows of 15 and the selection one row
                                // into the window, targetY = 200 - 5 - (4 - 1) * 15 + 7 = 157, the
                                // middle of the second row of the block from 135 to 195.
                                targetY = baseY - gap - (visibleRows - (listIndex - listOffset)) * rowHeight
                                        + rowHeight / 2;
                            } else {
                                Widget2 node5 = node;
                                // With baseY 100, node height 20, rows of 15 and the selection one
                                // row into the window, targetY = 100 + 20 + 15 + 7 = 142, the
                                // middle of the second row under the node.
                                targetY = baseY + node.computeHeight(rowY) + (listIndex - listOffset) * rowHeight
                                        + rowHeight / 2;
                            }

                            GameCanvas2 canvas = GameCanvas2.instance;
                            Widget2 node6 = node;
                            int nodeX = node.computeX(rowY);
                            Widget2 node7 = node;
                            canvas.setCursor(
                                    nodeX + node.computeWidth(rowY) / 2,
                                    GameCanvas2.instance.getTopOffset() + targetY);
                        }

                        // The possibly moved index and first row are written back to slots 1 and 2
                        // whether or not the code changed them.
                        ArgAccessors.setSlot1Int(cmdList2, listIndex);
                        ArgAccessors.setSlot2Int(cmdList2, listOffset);
                        handled = 1;
                    } else {
                        Widget2 node8 = node;
                        // Only types 8 and 21 go on; any other open node leaves the code to the
                        // normal handling.
                        if(node.typeId != 8) {
                            Widget2 node9 = node;
                            if(node.typeId != 21) {
                                handled = 0;
                                break check;
                            }
                        }

                        // These types hold an ObjectList of items; slot 6 of the program is the
                        // current item, and with -1 there the code is not handled here.
                        if(ArgAccessors.getObjectList(node.getProgram(), (ObjectList)null) != null) {
                            CommandList cmdList = node.getProgram();
                            CommandList cmdList2 = cmdList;
                            int noIndex = -1;
                            CommandList cmdList3 = cmdList;
                            int itemIndex;
                            if((itemIndex = cmdList.getInt(6, -1)) != -1) {
                                ObjectList list;
                                // Each item is an Object array whose first element is an int
                                // rectangle, read as two pairs: rect[0] with rect[2] and rect[1]
                                // with rect[3].
                                int[] rect = (int[])((Object[])(list = ArgAccessors.getObjectList(cmdList2, (ObjectList)null)).get(itemIndex))[0];
                                // Codes 6 to 9 call navigate with directions 3, 0, 1 and 2 and a
                                // point on one edge of the rectangle, the other coordinate taken
                                // at the middle of the other pair. For rect {10, 20, 50, 40}, code
                                // 6 gives navigate(3, 10, 30), code 7 navigate(0, 30, 20), code 8
                                // navigate(1, 50, 30) and code 9 navigate(2, 30, 40). navigate's
                                // result becomes handled; other codes give 0.
                                switch(cmd) {
                                    case 6: handled = node.navigate(3, rect[0], rect[3] - (rect[3] - rect[1]) / 2); break;
                                    case 7: handled = node.navigate(0, rect[0] + (rect[2] - rect[0]) / 2, rect[1]); break;
                                    case 8: handled = node.navigate(1, rect[2], rect[3] - (rect[3] - rect[1]) / 2); break;
                                    case 9: handled = node.navigate(2, rect[0] + (rect[2] - rect[0]) / 2, rect[3]); break;
                                    default: handled = 0; break;
                                }
                            } else {
                                handled = 0;
                            }
                        } else {
                            handled = 0;
                        }
                    }
                }

                if(handled == 1) {
                    return 1;
                }
            }

            // Code 7 requests the scroll bar and moves focus with findNode(1, 1) from the focused
            // node. With no focused node, node stays null and the page scrolls instead.
            if(code == 7) {
                this.scrollBarRequested = 1;
                Widget2 node;
                if((node = this.host.getFocusedNode()) != null) {
                    if(GameCanvas2.instance.getMode() != 0
                            && GameCanvas2.instance.getMode() == 2
                            && focused == null) {
                        node = this.host.findNode(
                                1,
                                1,
                                null,
                                GameCanvas2.instance.getCursorX(),
                                GameCanvas2.instance.getCursorY() - GameCanvas2.instance.getTopOffset() + this.host.getScrollOffset(),
                                0,
                                0);
                    } else {
                        node = this.host.findNode(1, 1);
                    }
                }

                if(node == null) {
                    // With no node to move to, the top target of a host whose getKind is 0,
                    // unscrolled and with a menu not at the top, drops focus and calls
                    // setKeyState(1) instead of scrolling.
                    if(GameCanvas2.instance.topTarget() == this
                            && this.host.getKind() == 0
                            && GameCanvas2.instance.menuItems() != null
                            && GameCanvas2.instance.isMenuAtTop() == 0
                            && this.host.getScrollOffset() == 0) {
                        this.host.requestFocus(null);
                        GameCanvas2.instance.setKeyState(1);
                        return 1;
                    }

                    Navigation.action = 1;
                    // Otherwise the local host, which for a host whose getKind is 1 is the
                    // secondary node's owner, scrolls by the glyph base height of the current
                    // font, passed as a negative amount.
                    host.scrollBy(-UiResources.glyphBases[GlobalState.fontIndex]);
                } else {
                    // Focus moves to the found node; the cursor is only repositioned when that
                    // node is not itself open.
                    Navigation.action = 1;
                    this.host.requestFocus(node);
                    if(node.getPending() == 0) {
                        Widget2 node10 = node;
                        int nodeY;
                        // nodeY and nodeBottom both hold the node's computeX result and nodeRight
                        // adds its inner width. targetY, passed to setCursor as the x argument,
                        // stays -1 when the cursor x lies within that span and otherwise is pulled
                        // 3 pixels inside the nearer end.
                        int nodeBottom = nodeY = node.computeX(0);
                        Widget2 node11 = node;
                        int nodeRight = nodeBottom + node.computeInnerWidth(0);
                        int targetY = -1;
                        if(GameCanvas2.instance.getCursorX() < nodeY) {
                            targetY = nodeY + 3;
                        } else if(GameCanvas2.instance.getCursorX() > nodeRight) {
                            targetY = nodeRight - 3;
                        }

                        Widget2 node12 = node;
                        int innerH;
                        // The cursor's position within the node is the larger of three quarters of
                        // the inner height and the inner height less 10: 30 for an inner height of
                        // 40, 90 for 100 and 15 for 20.
                        int halfH = innerH = node.computeInnerHeight(0) * 3 / 4;
                        Widget2 node13 = node;
                        if (halfH < node.computeInnerHeight(0) - 10) {
                            Widget2 node14 = node;
                            innerH = node.computeInnerHeight(0) - 10;
                        }

                        GameCanvas2 canvas = GameCanvas2.instance;
                        Widget2 node15 = node;
                        canvas.setCursor(
                                targetY,
                                node.computeY(0)
                                        + innerH
                                        - this.host.getScrollOffset()
                                        + GameCanvas2.instance.getTopOffset());
                    }
                }

                return 1;
            } else if(code == 9) {
                // Code 9 mirrors code 7 with findNode(1, 3) and Navigation.action 3, scrolling
                // forward by one glyph base when there is no node to move to.
                this.scrollBarRequested = 1;
                Widget2 node;
                if((node = this.host.getFocusedNode()) != null) {
                    if(GameCanvas2.instance.getMode() != 0
                            && GameCanvas2.instance.getMode() == 2
                            && focused == null) {
                        node = this.host.findNode(
                                1,
                                3,
                                null,
                                GameCanvas2.instance.getCursorX(),
                                GameCanvas2.instance.getCursorY() - GameCanvas2.instance.getTopOffset() + this.host.getScrollOffset(),
                                0,
                                0);
                    } else {
                        node = this.host.findNode(1, 3);
                    }
                }

                if(node == null) {
                    Navigation.action = 3;
                    host.scrollBy(UiResources.glyphBases[GlobalState.fontIndex]);
                    // In mode 2, after the scroll the point under the cursor is run through
                    // onTouch, so handleTouch can act on whatever now lies under it.
                    if(GameCanvas2.instance.getMode() == 2) {
                        this.onTouch(GameCanvas2.instance.getCursorX(), GameCanvas2.instance.getCursorY());
                    }
                } else {
                    Navigation.action = 3;
                    this.host.requestFocus(node);
                    if(node.getPending() == 0) {
                        Widget2 node10 = node;
                        int nodeY;
                        int nodeBottom = nodeY = node.computeX(0);
                        Widget2 node11 = node;
                        int nodeRight = nodeBottom + node.computeInnerWidth(0);
                        int targetY = -1;
                        if(GameCanvas2.instance.getCursorX() < nodeY) {
                            targetY = nodeY + 3;
                        } else if(GameCanvas2.instance.getCursorX() > nodeRight) {
                            targetY = nodeRight - 3;
                        }

                        Widget2 node12 = node;
                        int innerH ;
                        // Here the cursor sits near the start of the node: a quarter of the inner
                        // height, at most 10, so 5 for an inner height of 20 and 10 for 100.
                        if((innerH = node.computeInnerHeight(0) / 4) > 10) {
                            innerH = 10;
                        }

                        GameCanvas2 canvas = GameCanvas2.instance;
                        Widget2 node13 = node;
                        canvas.setCursor(
                                targetY,
                                node.computeY(0)
                                        + innerH
                                        - this.host.getScrollOffset()
                                        + GameCanvas2.instance.getTopOffset());
                    }
                }

                return 1;
            } else if(code == 6) {
                // Code 6 looks for a node with findNode(1, 0); sideNode stays null when nothing
                // has focus.
                this.scrollBarRequested = 1;
                Widget2 node;
                if((node = this.host.getFocusedNode()) != null) {
                    if(GameCanvas2.instance.getMode() != 0
                            && GameCanvas2.instance.getMode() == 2
                            && focused == null) {
                        Widget host2 = this.host;
                        Widget2 node10 = node;
                        sideNode = host2.findNode(
                                1,
                                0,
                                null,
                                node.computeX(0),
                                GameCanvas2.instance.getCursorY() - GameCanvas2.instance.getTopOffset() + this.host.getScrollOffset(),
                                0,
                                0);
                    } else {
                        sideNode = this.host.findNode(1, 0);
                    }
                }

                if(sideNode != null) {
                    Navigation.action = 1;
                    this.host.requestFocus(sideNode);
                    if(sideNode.getPending() == 0) {
                        Widget2 node10 = sideNode;
                        int nodeTop;
                        // Here the cursor y is clamped to the node's on-screen span: nodeTop is
                        // computeY less the scroll offset plus the canvas top offset, and targetY
                        // stays -1 when the cursor y already lies between nodeTop and nodeEnd. The
                        // x argument is the node's computeX plus half its inner width.
                        int nodeBottom = nodeTop = sideNode.computeY(0) - this.host.getScrollOffset() + GameCanvas2.instance.getTopOffset();
                        Widget2 node11 = sideNode;
                        int nodeEnd = nodeBottom + sideNode.computeInnerHeight(0);
                        int targetY = -1;
                        if(GameCanvas2.instance.getCursorY() < nodeTop) {
                            targetY = nodeTop;
                        } else if(GameCanvas2.instance.getCursorY() > nodeEnd) {
                            targetY = nodeEnd;
                        }

                        GameCanvas2 canvas = GameCanvas2.instance;
                        Widget2 node12 = sideNode;
                        canvas.setCursor(
                                sideNode.computeX(0) + sideNode.computeInnerWidth(0) / 2,
                                targetY);
                    }

                    return 1;
                } else {
                    // With no node to move to, a host whose getKind is 0 falls back to backAction
                    // without force, which acts only in modes 0 and 1; other hosts leave the code
                    // unhandled.
                    return kind == 0 ? this.backAction(0) : 0;
                }
            } else if(code == 8) {
                // Code 8 mirrors code 6 with findNode(1, 2) and Navigation.action 3, measuring in
                // mode 2 from the node's computeX plus its inner width, and falls back to
                // selectAction without force.
                this.scrollBarRequested = 1;
                Widget2 node;
                if((node = this.host.getFocusedNode()) != null) {
                    if(GameCanvas2.instance.getMode() != 0
                            && GameCanvas2.instance.getMode() == 2
                            && focused == null) {
                        Widget host2 = this.host;
                        Widget2 node10 = node;
                        int nodeX = node.computeX(0);
                        Widget2 node11 = node;
                        sideNode = host2.findNode(
                                1,
                                2,
                                null,
                                nodeX + node.computeInnerWidth(0),
                                GameCanvas2.instance.getCursorY() - GameCanvas2.instance.getTopOffset() + this.host.getScrollOffset(),
                                0,
                                0);
                    } else {
                        sideNode = this.host.findNode(1, 2);
                    }
                }

                if(sideNode != null) {
                    Navigation.action = 3;
                    this.host.requestFocus(sideNode);
                    if(sideNode.getPending() == 0) {
                        Widget2 node10 = sideNode;
                        int nodeTop;
                        int nodeBottom = nodeTop = sideNode.computeY(0) - this.host.getScrollOffset() + GameCanvas2.instance.getTopOffset();
                        Widget2 node11 = sideNode;
                        int nodeEnd = nodeBottom + sideNode.computeInnerHeight(0);
                        int targetY = -1;
                        if(GameCanvas2.instance.getCursorY() < nodeTop) {
                            targetY = nodeTop;
                        } else if(GameCanvas2.instance.getCursorY() > nodeEnd) {
                            targetY = nodeEnd;
                        }

                        GameCanvas2 canvas = GameCanvas2.instance;
                        Widget2 node12 = sideNode;
                        canvas.setCursor(
                                sideNode.computeX(0) + sideNode.computeInnerWidth(0) / 2,
                                targetY);
                    }

                    return 1;
                } else {
                    return kind == 0 ? this.selectAction(0) : 0;
                }
            } else if(code == 2) {
                // Code 2 sends message 305 to the focused node or, with no focus in mode 0 and no
                // modal, runs selectAction with force; it is consumed either way.
                Widget2 node;
                if((node = this.host.getFocusedNode()) != null) {
                    node.handleMessage(305, null);
                } else if(GameCanvas2.instance.getMode() == 0 && GameCanvas2.instance.modalActive() == 0) {
                    this.selectAction(1);
                }

                return 1;
            }
            else if(code==55) return this.backAction(1);
            else if(code==57) return this.selectAction(1);
        }

        // Reached when the local host is null, or when none of the codes above matched. A host
        // whose getKind is 1 consumes every such code, passing it to the root widget's GameParser
        // when there is one; other hosts return 0.
        if(kind == 1) {
            GameParser parser;
            if((parser = ArgAccessors.getParser(rootNode.getProgram(), (GameParser)null)) != null) {
                // Input mode 1 routes the code to onKeyRepeat, any other mode to onKeyDown.
                if(GameCanvas2.instance.getInputMode() == 1) {
                    parser.onKeyRepeat(code);
                } else {
                    parser.onKeyDown(code);
                }

                return 1;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * A Widget.scrollUpCode of -1 turns this off. In mode 0, or with force 1, it scrolls by
     * scrollUpCode through consume, and only when that returns 0, no modal is active and the frame
     * stack holds value 2 does it push config.forwardMessage. In mode 1 it pushes the message
     * straight away when value 2 is present.
     */
    private int selectAction(int force) {
        if(Widget.scrollUpCode == -1) {
            return 0;
        }

        Node frameStack = this.interpreter.frameStack;
        if(GameCanvas2.instance.getMode() == 0 || force == 1) {
            Navigation.action = 4;
            int moved;
            if((moved = this.consume(Widget.scrollUpCode)) == 0 && GameCanvas2.instance.modalActive() == 0 && frameStack != null && frameStack.findValue(2) != null) {
                GameCanvas2.instance.session.pushMessage(GameCanvas2.instance.config.forwardMessage);
            }

            // The code counts as consumed whether or not the message was pushed.
            return 1;
        }

        if(GameCanvas2.instance.getMode() == 1 && frameStack != null && frameStack.findValue(2) != null) {
            GameCanvas2.instance.session.pushMessage(GameCanvas2.instance.config.forwardMessage);
            return 1;
        }

        return 0;
    }

    /**
     * Mirror of selectAction: it scrolls by the negated Widget.scrollDownCode, checks frame stack
     * value 1 and pushes config.backMessage. It has no -1 check, so in mode 0 or with force it
     * always tries the scroll.
     */
    private int backAction(int force) {
        Node frameStack = this.interpreter.frameStack;
        if(GameCanvas2.instance.getMode() == 0 || force == 1) {
            Navigation.action = 4;
            int moved;
            if((moved = this.consume(-Widget.scrollDownCode)) == 0 && GameCanvas2.instance.modalActive() == 0 && frameStack != null && frameStack.findValue(1) != null) {
                GameCanvas2.instance.session.pushMessage(GameCanvas2.instance.config.backMessage);
            }

            return 1;
        }

        if(GameCanvas2.instance.getMode() == 1 && frameStack != null && frameStack.findValue(1) != null) {
            GameCanvas2.instance.session.pushMessage(GameCanvas2.instance.config.backMessage);
            return 1;
        }

        return 0;
    }

    /**
     * Removes this target from the canvas; without a host it does nothing, and host itself is left
     * as it is.
     */
    public void detach() {
        if(this.host == null) {
            return;
        } else {
            GameCanvas2.instance.removeTarget(this);
        }
    }

    /**
     * A host whose getKind is 1 and has no secondary node gets the press through its parser's
     * onPointDown, and the call returns 1 even without a parser; any other host goes through
     * handleTouch.
     */
    public final int onPress(int x, int y) {
        if(this.host == null) {
            return 0;
        }
        x = x - this.host.getRootNode().node.getLeft();
        y = y - this.host.getRootNode().node.getTop();
        // The stored point is in root-node coordinates, the same space onDrag converts its point
        // into before comparing.
        this.pressX = x;
        this.pressY = y;
        ScreenBridge.elapsedMillis();
        if(this.host == null) {
            return 0;
        } else if(this.host.getKind() == 1 && this.host.getSecondaryNode() == null) {
            Widget2 node;
            Widget2 node2;
            GameParser parser;
            if((parser = ArgAccessors.getParser((node2 = ((Widget)(node = this.host.getPrimaryNode()).owner).getRootWidget()).getProgram(), (GameParser)null)) != null) {
                parser.onPointDown(x, y);
            }

            return 1;
        } else {
            return this.handleTouch(x, y);
        }
    }

    // The space an open list keeps for its arrows: its rows from listOffset, of size in all.
    static int listGap(int listOffset, int visibleRows, int size) {
        // With 4 rows shown of 10: offset 0 gives 0 + 3 + 2 = 5, offset 2 gives 3 + 1 + 3 + 2 = 9,
        // offset 6 gives 3 + 2 = 5; with 3 items all shown from offset 0 the gap is 0.
        int gap = 0;
        if(listOffset > 0) {
            gap = 3;
        }

        if(listOffset + visibleRows < size) {
            if(gap > 0) {
                gap++;
            }

            gap += 3;
        }

        if(gap > 0) {
            gap += 2;
        }
        return gap;
    }

    /**
     * Hosts whose getKind is 1 and have no secondary node pass the point to the parser's
     * onPointUp. Other hosts treat the event as a tap only within 10 pixels of the press: an open
     * list selects the row hit, otherwise the node under the point is focused and sent message
     * 305. Returns 1 when the tap was consumed.
     */
    public final int onDrag(int x, int y) {
        if(this.host == null) {
            return 0;
        }
        x = x - this.host.getRootNode().node.getLeft();
        y = y - this.host.getRootNode().node.getTop();
        if(this.host != null) {
            if(this.host.getKind() == 1 && this.host.getSecondaryNode() == null) {
                Widget2 node;
                Widget2 node2;
                GameParser parser;
                if((parser = ArgAccessors.getParser((node2 = ((Widget)(node = this.host.getPrimaryNode()).owner).getRootWidget()).getProgram(), (GameParser)null)) != null) {
                    parser.onPointUp(x, y);
                }

                return 1;
            }

            // The scroll bar is requested even when the movement is too large to count as a tap.
            this.scrollBarRequested = 1;
            // A release too far from the press point is not a tap.
            if(TextUtil.abs(x - this.pressX) > 10 || TextUtil.abs(y - this.pressY) > 10) {
                return 0;
            }

            Widget2 focused;
            if((focused = this.host.getFocusedNode()) != null && focused.getPending() == 1) {
                int handled;
                check: {
                    // Hit-test the rows of an open list.
                    if(focused.typeId == 11) {
                        // The open list is closed before the hit test, so a tap that misses its
                        // rows still closes it.
                        focused.pending = 0;
                        int baseY = Widget2.computeOffset(focused);
                        // left is the node's x less the parent panel's left bound; taps outside
                        // the node's width go on to the node lookup below.
                        int left = focused.computeX(0) - focused.getParentPanel().getLeftBound();
                        if(x >= left && x < left + focused.computeWidth(0)) {
                            int rowHeight = UiResources.glyphBases[GlobalState.fontIndex] + 3;
                            CommandList cmdList;
                            ObjectList list = ArgAccessors.getList(cmdList = focused.getProgram(), null);
                            int visibleRows = 4;
                            if(4 > list.size) {
                                visibleRows = list.size;
                            }

                            int listOffset = cmdList.getInt(2, 0);
                            int gap = listGap(listOffset, visibleRows, list.size);
                            // Same above-or-below choice as in dispatchCommand: when the rows
                            // would pass the panel bottom they sit above the node, ending gap
                            // pixels above baseY.
                            if(baseY + focused.computeInnerHeight(0) + rowHeight * visibleRows + gap
                                    > focused.getParentPanel().getRightBound() + focused.getParentPanel().getLayoutBounds().computeHeight(0)) {
                                if(y >= baseY - rowHeight * visibleRows - gap && y <= baseY - gap) {
                                    // With baseY 200, gap 5 and 4 rows of 15 the upper block
                                    // starts at 135, so y 160 gives row (160 - 135) / 15 = 1 past
                                    // listOffset.
                                    int itemIndex = listOffset + (y - (baseY - rowHeight * visibleRows - gap)) / rowHeight;
                                    // The tapped row is stored through both setSlot0Int and
                                    // setSlot1Int before message 303 is sent.
                                    ArgAccessors.setSlot0Int(cmdList, itemIndex);
                                    ArgAccessors.setSlot1Int(cmdList, itemIndex);
                                    focused.handleMessage(303, null);
                                    handled = 1;
                                    break check;
                                }
                            } else if(y >= baseY + focused.computeInnerHeight(0)
                                    && y < baseY + focused.computeInnerHeight(0) + rowHeight * visibleRows) {
                                // Below the node the rows start at baseY plus the inner height:
                                // with baseY 100, inner height 20 and rows of 15, y 140 gives row
                                // 1 past listOffset.
                                int itemIndex = listOffset + (y - (baseY + focused.computeInnerHeight(0))) / rowHeight;
                                ArgAccessors.setSlot0Int(cmdList, itemIndex);
                                ArgAccessors.setSlot1Int(cmdList, itemIndex);
                                focused.handleMessage(303, null);
                                handled = 1;
                                break check;
                            }
                        }
                    }

                    handled = 0;
                }

                if(handled == 1) {
                    return 1;
                }
            }

            this.scrollBarRequested = 1;
            Widget2 target;
            if((target = this.host.findNodeAt(x, y)) != null) {
                // If a different node was open, this tap only closes it and is consumed; the node
                // under the point is not focused.
                if(focused != null && focused != target && focused.getPending() == 1) {
                    focused.setPending(0);
                    return 1;
                }

                this.host.requestFocus(target);
                int[] coords = new int[] {x, y};
                int[] flag = new int[] {0};
                Object[] args = new Object[] {flag, coords};
                // The target gets message 305 with args holding a one-element flag array and the
                // point. A result of 0 makes the tap consumed; otherwise the method goes on to
                // return 0. The arrays are passed to disposeIfNeeded on both paths.
                if(target.handleMessage(305, args) == 0) {
                    ScreenBridge.disposeIfNeeded(coords);
                    ScreenBridge.disposeIfNeeded(args);
                    ScreenBridge.disposeIfNeeded(null);
                    return 1;
                }

                ScreenBridge.disposeIfNeeded(coords);
                ScreenBridge.disposeIfNeeded(args);
                ScreenBridge.disposeIfNeeded(null);
            }
        }

        return 0;
    }

    /**
     * A host whose getKind is 1 passes the point to its parser's onPointDrag and returns 1,
     * whether or not it has a secondary node; other hosts only request the scroll bar and return
     * 0.
     */
    public final int onRelease(int x, int y) {
        if(this.host == null) {
            return 0;
        }
        x = x - this.host.getRootNode().node.getLeft();
        y = y - this.host.getRootNode().node.getTop();
        if(this.host == null) {
            return 0;
        } else if(this.host.getKind() == 1) {
            Widget2 node;
            Widget2 node2;
            GameParser parser;
            if((parser = ArgAccessors.getParser((node2 = ((Widget)(node = this.host.getPrimaryNode()).owner).getRootWidget()).getProgram(), (GameParser)null)) != null) {
                parser.onPointDrag(x, y);
            }
            return 1;

        } else {
            this.scrollBarRequested = 1;
            return 0;
        }
    }

    /**
     * Public entry for a point in canvas coordinates, converted relative to the root node; the
     * code 9 path calls it with the cursor position after a scroll.
     */
    public final int onTouch(int x, int y) {
        if(this.host == null) {
            return 0;
        }
        return this.handleTouch(x - this.host.getRootNode().node.getLeft(), y - this.host.getRootNode().node.getTop());
    }

    /**
     * An open list only has its highlighted row moved, staying open with no message. Otherwise a
     * node that is not yet focused gets focus and mode 1 and the call returns 1, while touching
     * the focused node again sends it message 301 and returns 0.
     */
    private int handleTouch(int x, int y) {
        if(this.host == null) {
            return 0;
        } else {
            this.scrollBarRequested = 1;
            Widget2 focused;
            if((focused = this.host.getFocusedNode()) != null && focused.getPending() == 1) {
                int handled;
                check: {
                    // Hit-test the rows of an open list.
                    if(focused.typeId == 11) {
                        int baseY = Widget2.computeOffset(focused);
                        int left = focused.computeX(0) - focused.getParentPanel().getLeftBound();
                        if(x >= left && x < left + focused.computeWidth(0)) {
                            int rowHeight = UiResources.glyphBases[GlobalState.fontIndex] + 3;
                            CommandList cmdList;
                            ObjectList list = ArgAccessors.getList(cmdList = focused.getProgram(), null);
                            int visibleRows = 4;
                            if(4 > list.size) {
                                visibleRows = list.size;
                            }

                            // Unlike onDrag, the gap is worked out inline here, with the same
                            // result as listGap.
                            int listOffset = cmdList.getInt(2, 0);
                            int gap = 0;
                            if(listOffset > 0) {
                                gap = 3;
                            }

                            if(listOffset + visibleRows < list.size) {
                                if(gap > 0) {
                                    gap++;
                                }

                                gap += 3;
                            }

                            if(gap > 0) {
                                gap += 2;
                            }

                            if(baseY + focused.computeInnerHeight(0) + rowHeight * visibleRows + gap
                                    > focused.getParentPanel().getRightBound() + focused.getParentPanel().getLayoutBounds().computeHeight(0)) {
                                if(y >= baseY - rowHeight * visibleRows - gap && y <= baseY - gap) {
                                    // Only slot 1 is written here; the tap path in onDrag also
                                    // writes slot 0 and sends message 303.
                                    ArgAccessors.setSlot1Int(cmdList, listOffset + (y - (baseY - rowHeight * visibleRows - gap)) / rowHeight);
                                    handled = 1;
                                    break check;
                                }
                            } else if(y >= baseY + focused.computeInnerHeight(0)
                                    && y < baseY + focused.computeInnerHeight(0) + rowHeight * visibleRows) {
                                ArgAccessors.setSlot1Int(cmdList, listOffset + (y - (baseY + focused.computeInnerHeight(0))) / rowHeight);
                                handled = 1;
                                break check;
                            }
                        }
                    }

                    handled = 0;
                }

                if(handled == 1) {
                    return 1;
                }
            }

            Widget2 target;
            if((target = this.host.findNodeAt(x, y)) != null) {
                // A first touch on a node only focuses it and sets mode 1; a second touch on the
                // same node sends it message 301.
                if(target != this.host.getFocusedNode()) {
                    this.host.requestFocus(target);
                    GameCanvas2.instance.setMode(1);
                    return 1;
                } else {
                    int[] coords = new int[] {x, y};
                    int[] flag = new int[] {0};
                    Object[] args = new Object[] {flag, coords};
                    target.handleMessage(301, args);
                    // After message 301 the mode becomes 0 only when the node reports a pending
                    // action and slot 6 of its program is -1; in every other case it is 1.
                    if(target.hasPendingAction() == 1) {
                        CommandList cmdList = target.getProgram();
                        if(cmdList.getInt(6, -1) == -1) {
                            GameCanvas2.instance.setMode(0);
                        } else {
                            GameCanvas2.instance.setMode(1);
                        }
                    } else {
                        GameCanvas2.instance.setMode(1);
                    }

                    ScreenBridge.disposeIfNeeded(coords);
                    ScreenBridge.disposeIfNeeded(args);
                    ScreenBridge.disposeIfNeeded(null);
                    return 0;
                }
            } else {
                // A touch on empty space drops focus only in mode 2.
                if(GameCanvas2.instance.getMode() == 2) {
                    this.host.requestFocus(null);
                }

                return 0;
            }
        }
    }

    /**
     * Sets the box size used by onTick and drawProgressBar and passes width and height, less the
     * canvas top offset, to the host's setScrollOffset: a height of 320 with a top offset of 20
     * passes 300.
     */
    public final void setAnchor(int width, int height) {
        if(this.host == null) {
            return;
        } else {
            this.width = width;
            this.height = height;
            this.host.setScrollOffset(width, height - GameCanvas2.instance.getTopOffset());
        }
    }

    /**
     * The scroll sets scrollBarRequested so the scroll bar shows.
     */
    public final int consume(int amount) {
        // Without a host nothing scrolls, 0 is returned and no scroll bar is requested. The host's
        // scrollBy result is returned as is; selectAction and backAction push their message only
        // when it is 0.
        if(this.host == null) {
            return 0;
        } else {
            int result = this.host.scrollBy(amount);
            this.scrollBarRequested = 1;
            return result;
        }
    }

    /**
     * Returns the host's scroll offset, or 0 without a host.
     */
    public final int getExtent() {
        return this.host==null ? 0: this.host.getScrollOffset();
    }

    /**
     * Hands the interpreter's address, frame step and tailItem to the canvas, sizes the host to
     * the canvas less its top offset, scrolls by 0 with Navigation.action 4, marks widgets dirty,
     * pushes config.refreshMessage and requests the scroll bar. The first activation also
     * dispatches the root node's attribute 304 command.
     */
    public final void activate() {
        if(this.host == null) {
            return;
        } else {
            TextBuffer copy = null;
            // When the interpreter has no address, pendingText ends up null.
            if(this.interpreter.getAddress() != null) {
                copy = this.interpreter.getAddress().copy();
            }

            // The old pending text is disposed before the copy of the page's address replaces it.
            ScreenBridge.disposeIfNeeded(GameCanvas2.instance.session.pendingText);
            GameCanvas2.instance.session.pendingText = null;
            GameCanvas2.instance.session.pendingText = copy;

            GameCanvas2.instance.setFrameStep(this.interpreter.getFrameStep());
            GameCanvas2.instance.setMenuOffset(this.interpreter.tailItem);
            this.host.setScrollOffset(GameCanvas2.instance.width, GameCanvas2.instance.height - GameCanvas2.instance.getTopOffset());
            Navigation.action = 4;
            this.host.scrollBy(0);
            Widget.dirty = 1;
            GameCanvas2.instance.session.pushMessage(GameCanvas2.instance.config.refreshMessage);
            this.scrollBarRequested = 1;
            if(this.loaded == 0) {
                this.loaded = 1;
                int[] entries;
                // Only the first element of the attribute 304 array is dispatched, and only while
                // loaded is 0, so later activations skip it.
                if((entries = (int[])this.host.getRootNode().getAttribute(304)) != null) {
                    this.interpreter.dispatchCommand(entries[0]);
                }
            }

        }
    }

    public final void runScript(int force) {
        Interpreter parent;
        // subPageStarted is set before the compiler runs, so without force the script runs once.
        // Any Throwable drains the pool, and the pool is disposed in both cases.
        if((parent = this.interpreter.subPage) != null && (this.interpreter.subPageStarted == 0 || force == 1)) {
            this.interpreter.subPageStarted = 1;
            // The compiler is built from the interpreter's subPage, attached to the session, and
            // asked for a StatusBar which is detached at once; the refresh message follows only
            // when none of these steps throws.
            MethodCompiler compiler = new MethodCompiler(parent);
            RecyclePool pool = new RecyclePool();

            try {
                // Each object goes into the pool right after it is created, so whichever exist
                // when a step throws are in the pool the catch drains.
                pool.push(compiler);
                GameCanvas2.instance.session.attach(compiler);
                StatusBar statusBar = compiler.getMethodCompiler();
                pool.push(statusBar);
                statusBar.detach();
                GameCanvas2.instance.session.pushMessage(GameCanvas2.instance.config.refreshMessage);
            } catch (Throwable ex) {
                ex.printStackTrace();
                pool.drain();
            }

            ScreenBridge.disposeIfNeeded(pool);
        }
    }

    /**
     * pause and resume hand off to the host's releaseResources and reloadResources; both do
     * nothing without a host.
     */
    public final void pause() {
        if(this.host == null) {
            return;
        } else {
            this.host.releaseResources();
        }
    }

    public final void resume() {
        if(this.host == null) {
            return;
        } else {
            this.host.reloadResources();
        }
    }

    public final Interpreter getInterpreter() {
        return this.interpreter;
    }

    /**
     * selectAction, backAction and reset2 look up values 1 and 2 in this frame stack.
     */
    public final Node getFrameStack() {
        return this.interpreter.frameStack;
    }

    /**
     * 0 without a host and 1 for a host whose getKind is 1; otherwise the interpreter's own flags.
     * dispatchCommand's menu-at-top rule needs 0 here.
     */
    public final int getFlags() {
        if(this.host == null) {
            return 0;
        }

        if(this.host.getKind() == 1) {
            return 1;
        }

        return this.interpreter.flags;
    }

    /**
     * Calls the host's flushState; nothing happens without a host.
     */
    public final void stop() {
        if(this.host == null) {
            return;
        } else {
            this.host.flushState();
        }
    }

    /**
     * Nothing happens unless the page needs ticking (needsTick). The script is started only when
     * the host is not running, and then the host ticks.
     */
    public final void commit() {
        if(this.host == null) {
            return;
        } else if(this.interpreter.needsTick == 0) {
            return;
        } else {
            // runScript(0) only starts the script while subPageStarted is 0 and sets it to 1, so
            // later commits from here tick the host without starting it again.
            if(this.host.isRunning() == 0) {
                this.runScript(0);
            }

            this.host.tick();
        }
    }

    public final TextBuffer getResult() {
        return this.interpreter.getAddress();
    }

    /**
     * tailItem, the same value activate passes to setMenuOffset.
     */
    public final TextBuffer getCallback() {
        return this.interpreter.tailItem;
    }

    /**
     * The interpreter's frame step, which activate passes to setFrameStep.
     */
    public final int getIndex() {
        return this.interpreter.getFrameStep();
    }

    /**
     * -1 without a host; a host whose getKind is 1 always reports 1, any other reports 1 only
     * while the canvas has a pending menu and -1 otherwise.
     */
    public final int getPending() {
        if(this.host == null) {
            return -1;
        } else {
            return this.host.getKind() == 1 ? 1 : (GameCanvas2.instance.getPendingMenu() != null ? 1 : -1);
        }
    }

    /**
     * Focuses the node and, in mode 2 when the node is not open, keeps the canvas cursor but pulls
     * it inside the node. Navigation.action 1 or 3 centers the cursor vertically, 0 or 2 centers
     * it horizontally, and any other value only clamps.
     */
    public final void onSelectItem(Widget2 node) {
        if(this.host == null) {
            return;
        } else {
            this.host.requestFocus(node);
            if(node != null && GameCanvas2.instance.getMode() == 2 && node.getPending() == 0) {
                int cursorX = GameCanvas2.instance.getCursorX();
                // The cursor y is moved into the node's space by taking off the canvas top offset,
                // which is added back when the cursor is set.
                int cursorY = GameCanvas2.instance.getCursorY() - GameCanvas2.instance.getTopOffset();
                // top and bottom trim one pixel off each side of the node's box after taking off
                // the parent's margin: computeY 100, margin 10 and height 30 give top 91 and
                // bottom 119, so a centered cursor lands at 91 + 14 = 105.
                int top = node.computeY(0) - Widget.measureMargin(node.parent) + 1;
                int bottom = top + node.computeHeight(0) - 2;
                if(Navigation.action != 3 && Navigation.action != 1) {
                    if(Navigation.action == 0 || Navigation.action == 2) {
                        cursorX = node.computeX(0) + node.computeWidth(0) / 2;
                    }
                } else {
                    cursorY = top + (bottom - top) / 2;
                }

                // x is kept at least one pixel inside both ends of the node's width.
                if(cursorX < node.computeX(0) + 1) {
                    cursorX = node.computeX(0) + 1;
                }

                if(cursorX > node.computeX(0) + node.computeWidth(0) - 1) {
                    cursorX = node.computeX(0) + node.computeWidth(0) - 1;
                }

                if(cursorY < top) {
                    cursorY = top;
                } else if(cursorY > bottom) {
                    cursorY = bottom;
                }

                GameCanvas2.instance.setCursor(cursorX, cursorY + GameCanvas2.instance.getTopOffset());
            }
        }
    }

    /**
     * Clears the press point and requests the scroll bar. When the page is scrolled past 20
     * percent of its range and frame stack value 2 resolves to an address starting with
     * config.pagePrefix that the session has neither indexed nor counted, it passes that address
     * to Channel.call and stores the result as session entry 2.
     */
    public final void reset2() {
        this.pressX = -1;
        this.pressY = -1;
        this.scrollBarRequested = 1;
        int range;
        // The range is kept at 1 or more so the division below cannot divide by zero; with nothing
        // to scroll the percentage is the scroll offset times 100.
        if((range = this.host.getTotal() - this.host.getVisible()) < 1) {
            range = 1;
        }

        int percent;
        Node frameStack;
        TextBuffer value;
        // An offset of 50 over a range of 200 gives 25, which passes the more-than-20 test; an
        // offset of 40 gives exactly 20, which does not.
        if((percent = this.host.getScrollOffset() * 100 / range) > 20 && (frameStack = this.interpreter.frameStack) != null && (value = frameStack.findValue(2)) != null) {
            Channel session = GameCanvas2.instance.session;
            TextBuffer entry;
            if((entry = session.resolveUrl(value, null)).startsWith(GameCanvas2.instance.config.pagePrefix) == 1) {
                Channel session2 = GameCanvas2.instance.session;
                TextBuffer entry2 = session2.resolveUrl(value, null);
                // The entry is only created when indexOf returns -1 and countEntries returns 0, so
                // an address the session already holds is not called again.
                if(session2.indexOf(entry2) == -1 && session2.countEntries(entry2) == 0) {
                    TextBuffer entry3;
                    Object created = Channel.call(entry3 = session2.resolveUrl(entry2, null), 2, 1, null, null, null);
                    ScreenBridge.disposeIfNeeded(entry3);
                    session2.setEntryValue(2, created);
                }

                // Each resolveUrl result is passed to disposeIfNeeded once it has been used.
                ScreenBridge.disposeIfNeeded(entry2);
            }

            ScreenBridge.disposeIfNeeded(entry);
        }
    }

    /**
     * Asks the interpreter's delegate when there is one, otherwise the interpreter itself; with no
     * interpreter the answer is 1, which lets dispatchCommand's attribute 310 gate pass.
     */
    public final int getValue(int code) {
        if(this.interpreter != null) {
            if(this.interpreter.delegate != null) {
                return this.interpreter.delegate.dispatchCommand(code);
            } else {
                return this.interpreter.dispatchCommand(code);
            }
        } else {
            return 1;
        }
    }

    /**
     * In mode 2 with nothing focused, focus goes to a node from Widget.createRootNode; otherwise
     * selectAction runs with force. Then, when the focused node has no pending action, the cursor
     * moves to its center, with the y less the host's margin clamped at 0 before the canvas top
     * offset is added.
     */
    public final void refresh() {
        if(this.host == null) {
            return;
        } else {
            if(GameCanvas2.instance.getMode() == 2 && this.host.getFocusedNode() == null) {
                this.host.requestFocus(Widget.createRootNode());
            } else {
                this.selectAction(1);
            }

            Widget2 focused;
            int centerY;
            if((focused = this.host.getFocusedNode()) != null && focused.hasPendingAction() == 0) {
                centerY = focused.computeY(0) + focused.computeHeight(0) / 2 - Widget.measureMargin(this.host);
                if(centerY < 0) {
                    centerY = 0;
                }

                GameCanvas2.instance.setCursor(
                        focused.computeX(0) + focused.computeWidth(0) / 2,
                        centerY + GameCanvas2.instance.getTopOffset());
            }

        }
    }

    /**
     * Does nothing once state is 0. Otherwise it sets state to 0, resets the canvas menu and
     * selection when this is the top target, then disposes and clears the host, after which the
     * methods that check host do nothing.
     */
    public void reset() {
        if(super.state == 0) {
            return;
        } else {
            super.state = 0;
            // The canvas menu and selection are only reset when this target is on top; resetting a
            // target underneath leaves them as they are.
            if(GameCanvas2.instance.topTarget() == this) {
                GameCanvas2.instance.resetMenu();
                GameCanvas2.instance.resetSelection();
            }

            ScreenBridge.disposeIfNeeded(this.host);
            this.host = null;
        }
    }
}
