package dalroria;

import unnamed.ScriptObject;
import unnamed.ScreenBridge;
import unnamed.TextBuffer;
import unnamed.ObjectList;

public class GameUI1 extends ScriptObject {

    // ============================================================
    // Fields
    // ============================================================

    private int widthPercent = 80;
    private int heightPercent = 80;
    private int pendingScroll = 0;
    private int scrollStep = 20;
    private int backColor;
    private int alignment;
    private int leftPadding;
    private int itemCount;
    private int groupCount;
    private int rightIconOffset;
    private int focusColor;
    private int rowCount;
    private int borderStyle;
    private int focusId;
    private int margin = 5;
    private int defaultItemIndex = 2;
    private int defaultPadding = 16;
    private int focusHeight;
    private int focusWidth;
    private int focusX;
    private int focusY;
    private int cursorX;

    private static final char[] intType = new char[] {'i', 'n', 't'};
    private static final char[] voidTypeName = new char[] {'v', 'o', 'i', 'd'};
    private static final char[] stringTypeName = new char[] {'S', 't', 'r', 'i', 'n', 'g'};
    private static Object[][] emptyRows = new Object[0][];
    private static final char[] getListItemVisibleHeightName = new char[] { 'g', 'e', 't', 'L', 'i', 's', 't', 'I', 't', 'e', 'm', 'V', 'i', 's', 'i', 'b', 'l', 'e', 'H', 'e', 'i', 'g', 'h', 't' };
    private static int[] defaultFlags = new int[] { 1 };
    private static int[] methodSlot2 = new int[] { 2 };
    private ObjectList cachedLayouts = new ObjectList();
    private ObjectList intBlocks = new ObjectList();
    private ObjectList boxes = new ObjectList();
    private ObjectList activeRows = new ObjectList();
    private ObjectList blockList = new ObjectList();
    private ObjectList activeIndices = new ObjectList();

    // ============================================================
    // enableItem(String)
    // ============================================================

    public final void enableItem(String string) {
        getHost().checkState();
        enableNamedItem(string.toCharArray());
    }

    /**
     * Sets the active flag row[9], which handleKey checks, on the first row showing that entry.
     * Unknown names are ignored.
     */
    private void enableNamedItem(char[] name) {
        int entryIndex = indexOfName(name);
        if (entryIndex == -1)
            return;

        for (int i = 0; i < activeRows.size; i++) {
            int[] row = (int[]) activeRows.get(i);
            if (row[0] == entryIndex) {
                row[9] = 1;
                return;
            }
        }
    }

    // ============================================================
    // disableItem(String)
    // ============================================================

    public final void disableItem(String string) {
        getHost().checkState();
        disableNamedItem(string.toCharArray());
    }

    /**
     * Clears row[9] on the first row showing that entry, so handleKey returns 0 for it. Unknown
     * names are ignored.
     */
    private void disableNamedItem(char[] name) {
        int entryIndex = indexOfName(name);
        if (entryIndex == -1)
            return;

        for (int i = 0; i < activeRows.size; i++) {
            int[] row = (int[]) activeRows.get(i);
            if (row[0] == entryIndex) {
                row[9] = 0;
                return;
            }
        }
    }

    // Returns the index of the cached layout whose name equals the given one, or -1.
    private int indexOfLayout(char[] name) {
        for (int i = 0; i < cachedLayouts.size; i++) {
            Object[] layout = (Object[]) cachedLayouts.get(i);
            if (layout != null) {
                char[] layoutName = (char[]) layout[0];
                if (TextBuffer.compare(name, name.length, layoutName, layoutName.length, 0) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void setMetrics(int widthPct, int heightPct, int color, int arg4, int arg5, int align, int leftPad, int countA, int countB,
            int offset) {
        widthPercent = widthPct;
        heightPercent = heightPct;
        backColor = color;
        alignment = align;
        leftPadding = leftPad;
        itemCount = countA;
        groupCount = countB;
        rightIconOffset = offset;
    }

    private int computeRemainingHeight(int index) {
        Object[] rowData = (Object[]) cachedLayouts.get(index);
        int[] metrics = (int[]) rowData[1];

        // Same margin rule as the dialog in paint. The result is the screen height less that
        // margin and metrics[5].
        int offset = 10;
        if (heightPercent > 80) {
            offset = (100 - heightPercent) / 2;
        }

        int screenH = getHost().getScreen().height;
        int usableH = screenH * offset / 100;
        return screenH - usableH - metrics[5];
    }

    // ============================================================
    // paint(PaintBoard)
    // ============================================================

    public final void paint(PaintBoard pb) {
        int clipX = pb.getClipX();
        int clipY = pb.getClipY();
        int clipW = pb.getClipWidth();
        int clipH = pb.getClipHeight();
        int transX = pb.getTranslateX();
        int transY = pb.getTranslateY();
        if (activeIndices.size > 0) {
            for (int i = 0; i < activeIndices.size; i++) {
                int[] entry = (int[]) activeIndices.get(i);

                pb.fillRect(clipX, clipY, clipW, clipH);

                int blockId = entry[0];
                PaintBoard board = pb;
                GameUI1 block = this;

                // find entry
                int[] item = null;
                for (int n = 0; n < block.activeIndices.size; n++) {
                    int[] e = (int[]) block.activeIndices.get(n);
                    if (e[0] == blockId) {
                        item = e;
                        break;
                    }
                }

                if (item != null) {
                    if (block.getHost().getScreen() != null) {
                        block.getHost().getScreen().notifyDraw(0, blockId);
                    }
                    Object[] rowData = (Object[]) block.blockList.get(blockId);
                    char[] text = (char[]) rowData[1];

                    int[] metrics = (int[]) rowData[2];
                    int totalWidth = metrics[0]; // width
                    int totalHeight = metrics[1]; // height
                    int topH = metrics[2]; // top height
                    int bottomH = metrics[3]; // bottom height

                    int ix = item[1];
                    int iy = item[2];
                    int iw = item[3];
                    int ih = item[5]; // selected index

                    ObjectList blockItems = (ObjectList) rowData[3];

                    // When the tabs are scrolled (item[3] > 0), defaultPadding is left free at the
                    // left edge.
                    int drawX = 0;
                    if (iw > 0) {
                        drawX += block.defaultPadding;
                    }
                    // item[4] ends as the last tab index that fits. It starts at the last index
                    // and is lowered when a tab overflows.
                    item[4] = blockItems.size - 1;

                    if (board != null) {
                        if (block.borderStyle == 1) {
                            board.setColor(0xFFFFFF);
                            board.drawRect(ix, iy, totalWidth, totalHeight);
                            board.setColor(0x000000);
                            board.drawRect(ix, iy, totalWidth, topH);
                            board.setColor(0xAAAAAA);
                            board.drawRect(ix, iy + topH, totalWidth, bottomH);
                        }
                        board.setColor(block.focusId);

                        if (block.cursorX != 0) {
                            board.drawCharsAt(text, ix + totalWidth / 2, iy + topH - block.cursorX, 33);
                        } else {
                            board.drawCharsAt(text, ix + totalWidth / 2, iy + topH / 2, 34);
                        }

                        if (block.borderStyle == 1) {
                            board.setColor(0x000000);
                            board.drawLine(ix, iy + topH - 1, ix + totalWidth, iy + topH - 1);
                        }
                    }

                    for (int j = iw; j < blockItems.size; j++) {
                        int[] itemSize = (int[]) blockItems.get(j);
                        Object[] itemData = (Object[]) block.boxes
                                .get(itemSize[0]);

                        char[] itemText = (char[]) itemData[1];
                        int textWidth = ((int[]) itemData[3])[8];

                        if (j == ih) {
                            if (board != null) {
                                // focusHeight and focusWidth of -1 mean no background box for the
                                // selected tab and for the other tabs. focusY and focusX are their
                                // text colours.
                                if (block.focusHeight != -1) {
                                    board.setColor(block.focusHeight);
                                    board.drawRect(ix + drawX, iy + topH,
                                            textWidth + block.defaultItemIndex, bottomH);
                                }
                                board.setColor(block.focusY);
                            }
                        } else {
                            if (board != null) {
                                if (block.focusWidth != -1) {
                                    board.setColor(block.focusWidth);
                                    board.drawRect(ix + drawX, iy + topH,
                                            textWidth + block.defaultItemIndex, bottomH);
                                }
                                board.setColor(block.focusX);
                            }
                        }

                        // A tab that is not the last must also leave defaultPadding free at the
                        // right. The last tab may use the full width.
                        if ((j < blockItems.size - 1)
                                && (drawX + textWidth + block.defaultItemIndex > totalWidth
                                        - block.defaultPadding)) {
                            item[4] = j - 1;
                            break;
                        }

                        if ((j == blockItems.size - 1)
                                && (drawX + textWidth + block.defaultItemIndex > totalWidth)) {
                            item[4] = j - 1;
                            break;
                        }

                        if (board != null) {
                            board.drawCharsAt(itemText, ix + drawX + block.defaultItemIndex / 2, iy + topH,
                                    0);
                        }
                        // Each tab takes its text width plus defaultItemIndex, half of which sits
                        // on either side of the text.
                        drawX += textWidth + block.defaultItemIndex;
                    }

                    if (block.borderStyle == 1 && board != null) {
                        board.setColor(0x000000);
                        board.fillArc(ix, iy, totalWidth, totalHeight);
                    }
                }

            }
        }

        // Only the topmost list and the topmost text block are drawn. The text block is painted
        // last, so it covers the rest.
        if (activeRows.size > 0) {
            int[] intItem = (int[]) activeRows.peek();
            pb.fillRect(clipX, clipY, clipW, clipH);
            drawItem(intItem[0], pb);
        }

        if (intBlocks.size > 0) {
            int[] entry = (int[]) intBlocks.peek();
            pb.fillRect(clipX, clipY, clipW, clipH);
            int blockId = entry[0];
            PaintBoard board = pb;
            GameUI1 block = this;

            // find entry in block.intBlocks
            int[] item = null;
            for (int i = 0; i < block.intBlocks.size; i++) {
                int[] e = (int[]) block.intBlocks.get(i);
                if (e[0] == blockId) {
                    item = e;
                    break;
                }
            }

            if (item != null) {
                if (block.getHost().getScreen() != null) {
                    block.getHost().getScreen().notifyDraw(2, blockId);
                }
                Object[] rowData = (Object[]) block.cachedLayouts
                        .get(blockId);
                int[] metrics = (int[]) rowData[1];
                int rowHeight = metrics[1];
                int captionH = metrics[2];
                int contentH = metrics[3];
                int bottomH = metrics[4];
                int totalH = metrics[5];

                int scrollY = item[1];
                // rowHeight must be nonzero. Drawing starts at the first row touched by the scroll
                // offset.
                int startRow = scrollY / rowHeight;

                char[] caption = (char[]) rowData[2];
                char[][] content = (char[][]) rowData[3];

                SCV8Array leftIcon = (SCV8Array) rowData[4];
                Object midIcon = rowData[5];
                Object rightIcon = rowData[7];

                // The vertical margin is 10% of the screen, or half the unused height once
                // heightPercent exceeds 80. Example: heightPercent 90 on a 320 px screen gives 5%,
                // which is 16 px.
                int yOffset = 10;
                if (block.heightPercent > 80) {
                    yOffset = (100 - block.heightPercent) / 2;
                }
                int screenH = block.getHost().getScreen().height;
                int topOffset = screenH * yOffset / 100;

                // The dialog is centred horizontally: a 240 px screen at 80% gives x 24 and width
                // 192.
                int x = block.getHost().getScreen().width
                        * (100 - block.widthPercent) / 2 / 100;
                int width = block.getHost().getScreen().width
                        * block.widthPercent / 100;
                // The dialog stacks upward from the bottom margin: caption, content, footer, then
                // the icon bar of height totalH.
                int y = screenH - topOffset - totalH - bottomH - contentH
                        - captionH;

                // caption
                board.fillRect(x, y, width, captionH);
                board.setColor(block.backColor);

                if (block.alignment == 64) {
                    board.drawCharsAt(caption, x + block.leftPadding, y + captionH / 2,
                            0x42);
                } else if (block.alignment == 16) {
                    board.drawCharsAt(caption,
                            x + width - block.itemCount,
                            y + captionH / 2, 0x12);
                } else {
                    // Any other alignment centres the caption between the leftPadding and
                    // itemCount insets.
                    board.drawCharsAt(caption,
                            x + block.leftPadding + (width - block.leftPadding - block.itemCount) / 2,
                            y + captionH / 2, 34);
                }

                // content
                board.fillRect(x, y + captionH + 4, width, contentH - 8);
                // clip is zero or negative: the part of startRow scrolled above the top. Example:
                // scrollY 45 and rowHeight 20 give startRow 2 and clip -5.
                int clip = startRow * rowHeight - scrollY;

                for (int i = startRow; i < content.length; i++) {
                    int drawY = clip + rowHeight * (i - startRow) + 4;
                    boolean extraLine = false;

                    char[] line = content[i];
                    // Each line must hold at least one char. A trailing newline is dropped from a
                    // temporary copy, which is disposed once drawn. The stored line is not
                    // changed.
                    if (line[line.length - 1] == '\n') {
                        extraLine = true;
                        line = new char[line.length - 1];
                        System.arraycopy(content[i], 0, line, 0, line.length);
                    }

                    board.drawCharsAt(line, x, y + captionH + drawY, 0);

                    if (extraLine) {
                        ScreenBridge.disposeIfNeeded(line);
                    }

                    // The row that crosses the bottom of the content area is still drawn. Only the
                    // rows after it are skipped.
                    if (drawY + rowHeight > contentH) {
                        break;
                    }
                }

                // scroll
                if (block.pendingScroll != 0) {
                    // Each frame moves a quarter of what is left, at least 1, so pendingScroll
                    // reaches exactly 0 without overshooting: 15 moves 3, 12 moves 3, 9 moves 2, 7
                    // moves 1, and so on in steps of 1.
                    int distance = block.pendingScroll / 4;
                    if (distance == 0) {
                        distance = block.pendingScroll > 0 ? 1 : -1;
                    }
                    item[1] += distance;
                    block.pendingScroll -= distance;
                }

                // footer
                board.fillRect(x, y + captionH + contentH, width, bottomH);
                // Left icons sit in a row. Each advances by its width, at least 5, plus
                // metrics[8].
                int offset = 0;
                int h = 0;
                if (leftIcon != null) {
                    for (int i = 0; i < leftIcon.size(); i++) {
                        SCImage img = (SCImage) leftIcon.get(i);
                        board.drawImageAt(img, x + offset, y + captionH + contentH);
                        int iw = img.getWidth();
                        if (h < img.getHeight()) {
                            h = img.getHeight();
                        }
                        if (iw < 5) {
                            iw = 5;
                        }
                        offset += iw + metrics[8];
                    }
                }
                // Footer height is recomputed from the tallest icon drawn this frame. y was
                // already computed from the old value, so the change shows on the next paint.
                metrics[4] = h;

                // Icons with no height still reserve 5. Otherwise 4 is added as padding. With no
                // icons the height stays 0.
                if (leftIcon != null && leftIcon.size() > 0
                        && metrics[4] <= 0) {
                    metrics[4] = 5; //calcul hauteur ifon
                } else if (metrics[4] > 0) {
                    metrics[4] += 4;
                }

                // If the stacked parts exceed heightPercent of the screen, the content area
                // shrinks to fit. item[2] then takes the same contentH - 8 that the content fill
                // uses, and handleKey treats it as the visible height.
                if ((captionH + contentH + metrics[4] + totalH) > screenH
                        * block.heightPercent / 100) {
                    metrics[3] = screenH
                            * block.heightPercent / 100
                            - captionH - metrics[4] - totalH;
                    item[2] = metrics[3] - 8;
                }

                // icons
                board.fillRect(x, y + captionH + contentH + bottomH, width, totalH);

                // midIcon and rightIcon may each be an SCImage or a char array. A lone midIcon is
                // centred. When rightIcon is also present, midIcon sits groupCount in from the
                // left.
                if (midIcon != null) {
                    if (rightIcon == null) {
                        if (midIcon instanceof SCImage) {
                            board.drawImageAnchored((SCImage) midIcon,
                                    x + width / 2, screenH
                                            - topOffset - totalH + 4,
                                    0x20);
                        } else {
                            board.drawCharsAt((char[]) midIcon,
                                    x + width / 2, screenH
                                            - topOffset - totalH + 4,
                                    0x20);
                        }
                    } else {
                        if (midIcon instanceof SCImage) {
                            board.drawImageAt((SCImage) midIcon,
                                    x + block.groupCount, screenH - topOffset
                                            - totalH + 4);
                        } else {
                            board.drawCharsAt((char[]) midIcon,
                                    x + block.groupCount,
                                    screenH - topOffset - totalH + 4,
                                    0);
                        }
                    }
                }

                if (rightIcon != null) {
                    if (rightIcon instanceof SCImage) {
                        board.drawImageAnchored((SCImage) rightIcon,
                                x + width - block.rightIconOffset, screenH - topOffset
                                        - totalH + 4,
                                0x10);
                    } else {
                        board.drawCharsAt((char[]) rightIcon,
                                x + width - block.rightIconOffset, screenH - topOffset
                                        - totalH + 4,
                                0x10);
                    }
                }

            }
        }
        // The two calls pass the negated current translation first, then the translation saved on
        // entry.
        pb.releaseBoard(-pb.getTranslateX(), -pb.getTranslateY());
        pb.releaseBoard(transX, transY);
        pb.fillRect(clipX, clipY, clipW, clipH);
    }

    // ============================================================
    // handleKey(int)
    // ============================================================

    public final int handleKey(int key) {
        // The text block is checked first and takes every key, returning 1 even for keys it
        // ignores, so lists and tabs get no input while one is open.
        if (intBlocks.size > 0) {
            int[] entry = (int[]) intBlocks.peek();
            if (key == 9) { // down
                if (entry[3] - entry[2] <= 0) {
                    return 1;
                }

                // entry[3] - entry[2] is the largest scroll offset (content height less the
                // visible height that paint sets). The target is clamped so entry[1] never passes
                // it. Example: step 20, offset 40, max 50 gives pendingScroll 10.
                if (entry[1] + scrollStep > entry[3] - entry[2]) {
                    pendingScroll = entry[3]
                            - entry[2] - entry[1];
                } else {
                    pendingScroll = scrollStep;
                }
                // A quarter of the distance is applied now and paint eases in the rest, e.g. 20
                // moves 5 now and leaves 15. pendingScroll is replaced, not added to, so repeated
                // presses cannot overshoot.
                entry[1] += pendingScroll / 4;
                pendingScroll -= pendingScroll / 4;
            } else if (key == 7) { // up
                // The upward target stops at offset 0.
                if (entry[1] - scrollStep < 0) {
                    pendingScroll = -entry[1];
                } else {
                    pendingScroll = -scrollStep;
                }
                entry[1] += pendingScroll / 4;
                pendingScroll -= pendingScroll / 4;
            }
            return 1;
        }
        // Only keys 7, 9 and 2 reach a list. Key 2 moves nothing but is still consumed, and
        // drawItem runs.
        if (activeRows.size > 0 && (key == 7 || key == 9 || key == 2)) {
            int[] entry = (int[]) activeRows.peek();

            Object[] box = (Object[]) boxes.get(entry[0]);
            int[] layout = (int[]) box[3];
            ObjectList items = (ObjectList) box[8];
            ObjectList data = (ObjectList) box[2];
            int active = entry[9];
            // An inactive list (entry[9] == 0) returns 0 for every key.
            if (active == 0) {
                return 0;
            }
            int col = entry[3];
            int columnSize = layout[5];
            int rowSize = columnSize;

            // rowSize is the item count on page col, shorter on the last page: 23 items,
            // columnSize 10 and col 2 give 3.
            if (data.size - col * columnSize < columnSize) {
                rowSize = data.size - col * columnSize;
            }

            int nextSize = 0;
            int scrollSize = 0;
            int prevSize = 0;

            // nextSize counts the entries after the page items: 1 on the first page only when the
            // data fills a page, 2 on middle pages, 1 on the last page.
            if (col == 0) {
                if (data.size >= columnSize) {
                    nextSize = 1;
                }
            } else {
                if ((col + 1) * columnSize < data.size) {
                    nextSize = 2;
                } else {
                    nextSize = 1;
                }
            }

            if (key == 9) { // down

                if (entry[6] >= rowSize + nextSize - 1) {
                    entry[6]++;
                    // Past the end of items the cursor is pinned to the last entry. If onListEdge
                    // returns 1, the list goes inactive until enableItem.
                    if (entry[6] - (rowSize + nextSize) >= items.size) {
                        entry[6] = rowSize + nextSize + items.size - 1;
                        if (getHost().getScreen()
                                .onListEdge(entry[0], 1) == 1) {
                            entry[9] = 0;
                        }
                    }
                } else if (entry[6] >= rowSize) {
                    entry[6]++;
                } else {
                    if ((entry[5] == rowSize - 1 || entry[6] == rowSize - 1) && (entry[8] > 0)) {
                        entry[7] += entry[8];
                        if (entry[6] + 1 == rowSize - 1) {
                            entry[6]++;
                        }
                    } else {
                        if (((entry[6] != rowSize - 1) || (entry[8] != 0))
                                && ((entry[8] > 0 && entry[6] >= entry[5] - 1) || (entry[8] == 0 && entry[6] == entry[5]))) {
                            entry[4]++;
                        }
                        entry[6]++;
                    }
                }
            } else if (key == 7) { // up
                // Up from 2 or more steps back by one. From 1 the cursor drops to 0 with no edge
                // query. Only from 0 is onListEdge asked, and the list goes inactive when it
                // returns 1.
                if (entry[6] - 1 >= 1) {
                    --entry[6];
                    if (entry[7] > 0) {
                        if (entry[6] == entry[4]) {
                            entry[4]--;
                        }
                    } else if (entry[6] < entry[4]) {
                        entry[4]--;
                    }
                } else {
                    if ((entry[6] - 1 < 0)
                            && (getHost().getScreen()
                                    .onListEdge(entry[0], 0) == 1)) {
                        entry[9] = 0;
                    }
                    entry[6] = 0;
                    entry[7] = 0;
                    entry[4] = 0;
                }
            }
            drawItem(entry[0], (PaintBoard) null);
            return 1;
        }
        if (activeIndices.size > 0) {
            int[] entry = (int[]) activeIndices.peek();
            Object[] row = (Object[]) blockList.get(entry[0]);
            int[] config = (int[]) row[2];
            ObjectList group = (ObjectList) row[3];

            int dirty = entry[1];
            int sliderOffset = entry[2];
            int index = entry[3];
            int timer = entry[4];
            int selected = entry[5];

            // Key 8 moves the selected tab right and key 6 moves it left. Switching returns 0 when
            // the list under the current tab is inactive.
            if (key == 8) {
                int[] retval = (int[]) group.get(selected);
                for (int i = 0; i < activeRows.size; i++) {
                    int[] instance = (int[]) activeRows.get(i);
                    if (instance[0] == retval[0]) {
                        if (instance[9] == 0) {
                            return 0;
                        }
                        break;
                    }
                }
                // At the last tab the selection stays put, but the same list is still removed and
                // placed again. Moving past the last visible tab advances the first visible tab by
                // one.
                if (selected + 1 < group.size) {
                    if (selected + 1 > timer) {
                        entry[3]++;
                    }
                    entry[5]++;
                }
                // The current list is removed before group is read again for the new selection.
                removeItem(retval[0]);
                int[] next = (int[]) group.get(entry[5]);
                // The next list is placed margin below the tab bar: bar x + margin, and bar y +
                // top height + bottom height + margin.
                int x = dirty + margin;
                int y = sliderOffset + config[2] + config[3] + margin;
                setItemSize(next[0], x, y);
                return 1;
            }

            if (key == 6) {
                int[] retval = (int[]) group.get(selected);
                for (int i = 0; i < activeRows.size; i++) {
                    int[] instance = (int[]) activeRows.get(i);
                    if (instance[0] == retval[0]) {
                        if (instance[9] == 0) {
                            return 0;
                        }
                        break;
                    }
                }
                // At the first tab the selection stays put. Moving before the first visible tab
                // moves it back by one.
                if (selected - 1 >= 0) {
                    if (selected - 1 < index) {
                        entry[3]--;
                    }
                    entry[5]--;
                }
                removeItem(retval[0]);
                int[] next = (int[]) group.get(entry[5]);
                int x = dirty + margin;
                int y = sliderOffset + config[2] + config[3] + margin;
                setItemSize(next[0], x, y);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Disposes every part of a cached layout, each content line before the line array. The slot is
     * left null rather than removed, so layout indices held in intBlocks stay valid. indexOfLayout
     * skips such slots.
     */
    private void releaseRow(int index) {
        Object[] rows = (Object[]) cachedLayouts.get(index);
        Object[] row = rows;

        ScreenBridge.disposeIfNeeded(row[0]);
        row[0] = null;

        ScreenBridge.disposeIfNeeded(row[1]);
        row[1] = null;

        ScreenBridge.disposeIfNeeded(row[2]);
        row[2] = null;

        char[][] lines = (char[][]) row[3];
        for (int n = 0; n < lines.length; n++) {
            ScreenBridge.disposeIfNeeded((Object) lines[n]);
            lines[n] = null;
        }

        ScreenBridge.disposeIfNeeded(row[3]);
        row[3] = null;

        // Slots 5 and 7 are disposed and cleared only when they are not an SCImage. Images are
        // kept.
        if (!(row[5] instanceof SCImage)) {
            ScreenBridge.disposeIfNeeded(row[5]);
            row[5] = null;
        }

        ScreenBridge.disposeIfNeeded(row[6]);
        row[6] = null;

        if (!(row[7] instanceof SCImage)) {
            ScreenBridge.disposeIfNeeded(row[7]);
            row[7] = null;
        }

        ScreenBridge.disposeIfNeeded(row[8]);
        row[8] = null;

        ScreenBridge.disposeIfNeeded(row);
        cachedLayouts.set(index, null);
    }

}
