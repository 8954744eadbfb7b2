package dalroria;

import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.GlobalState;
import unnamed.ObjectList;
import unnamed.UiResources;
import unnamed.Game;

public class GameUI1 extends ScriptObject
{
    private int widthPercent = 0x50;
    private int heightPercent = 0x50;
    private int scrollStep = 0x14;
    private int itemCount;
    private int rowCount;
    private int buttonCount;
    private int columnMargin;
    private int margin2 = 0x2;
    private static final char[] voidTypeName = {'v', 'o', 'i', 'd'};
    private static final char[] stringTypeName = {'S', 't', 'r', 'i', 'n', 'g'};
    private static final char[] getListItemVisibleHeightName = {'g', 'e', 't', 'L', 'i', 's', 't', 'I', 't', 'e', 'm', 'V', 'i', 's', 'i', 'b', 'l', 'e', 'H', 'e', 'i', 'g', 'h', 't'};
    private ObjectList cachedLayouts = new ObjectList();
    private ObjectList intBlocks = new ObjectList();
    private ObjectList boxes = new ObjectList();
    private ObjectList activeRows = new ObjectList();
    private ObjectList blockList = new ObjectList();
    private ObjectList activeIndices = new ObjectList();

    /**
     * Returns 1 when the key was consumed and 0 otherwise. The dialog on top of intBlocks takes
     * priority, then the list on activeRows, then activeIndices.
     */
    public final int handleKeyEvent(int key) {
        if (intBlocks.size > 0) {
            int[] block = (int[]) intBlocks.peek();
            Object[] entry;
            int[] info = (int[]) (entry = (Object[]) cachedLayouts.get(block[0]))[1];
            // When the second button has focus (block[4] == 1), key 2 acts as key 1.
            if (key == 2 && block[4] == 1) {
                key = 1;
            }
            // Focus moves only to a button whose icon exists: key 6 needs entry[5], and key 8
            // needs entry[7].
            if (key == 6) {
                if (!(entry[5] == null)) {
                    block[4] = 0;
                }
            } else if (key == 8 && entry[7] != null) {
                block[4] = 1;
            }
            if (key == 1) {
                Object bitmap = entry[7];
                char[] text;
                if ((text = (char[]) entry[8]) != null) {
                    // The clone, not the stored entry[8], is what gets appended and then handed to
                    // disposeIfNeeded, whether or not the dialog closed.
                    text = TextUtil.cloneChars(text);
                }
                if (bitmap != null && text != null) {
                    // info[7] is the d argument of addEntry. Only when it is zero is the row
                    // released before the block is popped.
                    if (info[7] == 0) {
                        releaseRow(block[0]);
                    }
                    intBlocks.pop();
                    ScreenBridge.disposeIfNeeded(block);
                    game().textBox().append(text);
                }
                ScreenBridge.disposeIfNeeded((Object) text);
            } else if (key == 0 || key == 2) {
                // Key 0 does nothing while the second button or its text is missing, but the key
                // is still reported as handled.
                if (key == 0 && (entry[7] == null || entry[8] == null)) {
                    return 1;
                }
                Object bitmap = entry[5];
                char[] text;
                if ((text = (char[]) entry[6]) != null) {
                    text = TextUtil.cloneChars(text);
                }
                if (bitmap != null) {
                    if (text != null) {
                        if (info[7] == 0) {
                            releaseRow(block[0]);
                        }
                        intBlocks.pop();
                        ScreenBridge.disposeIfNeeded(block);
                        game().textBox().append(text);
                    }
                    ScreenBridge.disposeIfNeeded((Object) text);
                }
            }
            return 1;
        }
        if (activeRows.size > 0 && (key == 7 || key == 9 || key == 2)) {
            int[] block;
            char[] value = null;
            // A list whose block[9] is zero does not consume keys.
            if ((block = (int[]) activeRows.peek())[9] == 0) {
                return 0;
            }
            Object[] box;
            int[] layout = (int[]) (box = (Object[]) boxes.get(block[0]))[3];
            ObjectList rows = (ObjectList) box[2];
            int pageIndex = block[3];
            int pageSize = layout[5];
            int count = pageSize;
            // count is the number of rows on the current page, and the last page may be short. For
            // example, 23 rows at pageSize 10 give count 3 on page 2.
            if (rows.size - pageIndex * pageSize < pageSize) {
                count = rows.size - pageIndex * pageSize;
            }
            int hasPrev = 0;
            int hasNext = 0;
            int pageButtons;
            if (pageIndex == 0) {
                if (rows.size < pageSize) {
                    pageButtons = 0;
                } else {
                    pageButtons = 1;
                    hasNext = 1;
                }
            } else {
                hasPrev = 1;
                if ((pageIndex + 1) * pageSize < rows.size) {
                    pageButtons = 2;
                    hasNext = 1;
                } else {
                    pageButtons = 1;
                }
            }
            // The selection runs over the page's rows, then the paging buttons, then the extra entries.
            if (key != 2) {
            } else {
                // Next is tested before previous. With both buttons shown, index count means next
                // and count + 1 means previous. With only one button, index count is that button.
                if (hasNext == 1 && block[6] == count) {
                    int pages = rows.size / pageSize;
                    if (rows.size % pageSize != 0) {
                        pages++;
                    }
                    // Page 0 shows a next button when rows.size equals pageSize, so this guard is
                    // what stops paging there. For example, 10 rows at pageSize 10 give pages = 1,
                    // and the list stays on page 0.
                    if (pageIndex + 1 < pages) {
                        block[3]++;
                        // Changing page sends the selection back to the first row of the new page.
                        block[4] = 0;
                        block[5] = 0;
                        block[6] = 0;
                        block[7] = 0;
                        block[8] = 0;
                    }
                } else if (hasPrev == 1 && block[6] == count + pageButtons - 1) {
                    if (pageIndex > 0) {
                        block[3]--;
                        block[4] = 0;
                        block[5] = 0;
                        block[6] = 0;
                        block[7] = 0;
                        block[8] = 0;
                    }
                } else if (block[6] < count) {
                    int boxIndex = block[0];
                    // Example: on page 2 with pageSize 10, selection 3 reads row 23.
                    int absoluteIndex = pageIndex * pageSize + block[6];
                    if (boxIndex >= 0 && boxIndex < boxes.size) {
                        ObjectList items = (ObjectList) ((Object[]) boxes.get(boxIndex))[2];
                        if (absoluteIndex >= 0 && absoluteIndex < items.size) {
                            value = (char[]) ((Object[]) items.get(absoluteIndex))[3];
                        }
                    }
                    game().textBox().append(value);
                } else if (block[6] > count + pageButtons - 1) {
                    int boxIndex = block[0];
                    // Entries past the paging buttons index box[8]. With count 10 and two buttons,
                    // selection 13 reads extra entry 1.
                    int absoluteIndex = block[6] - count - pageButtons;
                    if (boxIndex >= 0 && boxIndex < boxes.size) {
                        ObjectList items = (ObjectList) ((Object[]) boxes.get(boxIndex))[8];
                        if (absoluteIndex >= 0 && absoluteIndex < items.size) {
                            value = (char[]) ((Object[]) items.get(absoluteIndex))[1];
                        }
                    }
                    game().textBox().append(value);
                }
            }
            return 1;
        }
        if (activeIndices.size > 0) {
            int[] block = (int[]) activeIndices.peek();
            ObjectList list = (ObjectList) ((Object[]) blockList.get(block[0]))[3];
            int itemIndex = block[5];
            // Keys 8 and 6 are refused only when the matching active row has block[9] zero. Every
            // other key falls through to 0.
            if (key == 8 || key == 6) {
                int[] item = (int[]) list.get(itemIndex);
                for (int i = 0; i < activeRows.size; i++) {
                    int[] row;
                    if ((row = (int[]) activeRows.get(i))[0] != item[0]) {
                    } else {
                        if (row[9] == 0) {
                            return 0;
                        }
                        break;
                    }
                }
                return 1;
            }
        }
        return 0;
    }

    public final int handleScrollEvent(int key) {
        if (intBlocks.size > 0) {
            int[] block = (int[]) intBlocks.peek();
            if (key == 9) {
                // block[1] is the scroll offset, kept between 0 and block[3] - block[2]. With
                // scrollStep 20 (0x14), block[3] 100 and block[2] 60, an offset of 30 moves to 50
                // and is clamped to 40.
                block[1] += scrollStep;
                if (block[1] > block[3] - block[2]) {
                    block[1] = block[3] - block[2];
                }
            } else if (key == 7) {
                block[1] -= scrollStep;
                if (block[1] < 0) {
                    block[1] = 0;
                }
            }
            return 1;
        }
        if (activeRows.size > 0) {
            // Key 2 is consumed here without being passed to handleKey.
            if (key != 2) {
                handleKey(key);
            }
            return 1;
        }
        return 0;
    }

    public final void refreshTimers() {
        for (int i = 0; i < boxes.size; i++) {
            Object[] box;
            int[] layout;
            // layout[6] is a deadline in elapsedMillis() terms, and zero means none. It is cleared
            // before the relayout, so each deadline fires once. A new box starts at 1, so it is
            // laid out as soon as elapsedMillis() exceeds 1.
            if ((layout = (int[]) (box = (Object[]) boxes.get(i))[3])[6] != 0 && ScreenBridge.elapsedMillis() > layout[6]) {
                layout[6] = 0;
                ObjectList rows = (ObjectList) box[2];
                for (int j = 0; j < rows.size; j++) {
                    layoutItem(i, j, (SCImage) ((Object[]) rows.get(j))[5]);
                }
                drawItem(i, (PaintBoard) null);
            }
        }
    }

    public final int addEntry(char[] name, int a, char[] str2, int b, char[] str3, SCV8Array str4, int c, Object icon1, char[] tip, Object icon2, char[] str5, int d) {
        // A name for which findRowIndex finds a row is refused with 0. On success the entry is
        // appended to cachedLayouts and 1 is returned.
        if (findRowIndex(name) != -1) {
            return 0;
        }
        // Both limits are percentages of the text box. With widthPercent 80 (0x50), a 240-wide box
        // gives maxWidth 192.
        int maxWidth = game().textBox().width * widthPercent / 100;
        int maxHeight = game().textBox().height * heightPercent / 100;
        ObjectList lines = new ObjectList();
        for (int lineIndex = 0; lineIndex < str3.length;) {
            int remaining = str3.length - lineIndex;
            int measured;
            if ((measured = TextUtil.measureWithLimit(GlobalState.version, str3, lineIndex, remaining, maxWidth)) != 0) {
                // The low 16 bits hold the number of chars that fit on the line.
                remaining = measured & 0xffff;
                for (int i = 0; i < remaining; i++) {
                    if (str3[lineIndex + i] == '\n') {
                        // A line ends at the first newline, which stays in the line. A zero
                        // measurement stops wrapping, and the rest of str3 is dropped.
                        remaining = i + 1;
                        break;
                    }
                }
                char[] line = new char[remaining];
                System.arraycopy(str3, lineIndex, line, 0, remaining);
                lines.add(line);
                lineIndex += remaining;
            } else {
                break;
            }
        }
        char[][] wrapped = new char[lines.size][];
        for (int i = 0; i < wrapped.length; i++) {
            wrapped[i] = (char[]) lines.get(i);
        }
        int hMetrics = 0;
        if (str4 != null) {
            if (str4.size() > 0) {
                // hMetrics becomes the tallest image height, at least 5 when str4 has any images,
                // plus 4. Heights 3 and 12 give 16, only tiny images give 9, and no images give 0.
                hMetrics = 5;
            }
            for (int i = 0; i < str4.size(); i++) {
                SCImage img = (SCImage) str4.get(i);
                int lineHeight;
                if ((lineHeight = img.getHeight()) <= hMetrics) {
                } else {
                    hMetrics = lineHeight;
                }
            }
        }
        if (hMetrics > 0) {
            hMetrics += 4;
        }

        int iconIsImage = 0;
        int w1 = UiResources.glyphBases[GlobalState.version];
        if (icon1 != null) {
            if (icon1 instanceof SCImage) {
                if (icon1 != null) {
                    w1 = ((SCImage) icon1).getHeight();
                    iconIsImage = 1;
                }
            } else {
                icon1 = TextUtil.cloneChars((char[]) icon1);
            }
        } else if (icon2 == null) {
            // With neither icon given, the first icon defaults to the last key's label.
            icon1 = Game.instance.config.lastKey.getLabel();
        }
        if (icon2 != null) {
            if (icon2 instanceof SCImage) {
                if (icon2 != null) {
                    int w2 = ((SCImage) icon2).getHeight();
                    // An image icon2 raises w1 to its height when it is taller, or replaces the
                    // font-height default when icon1 is not an image.
                    if (iconIsImage == 0 || w1 < w2) {
                        w1 = w2;
                    }
                }
            } else {
                icon2 = TextUtil.cloneChars((char[]) icon2);
            }
        }
        w1 += 4;
        int baseHeightLocal = UiResources.glyphBases[GlobalState.version] + 1;
        int linesHeight = wrapped.length * baseHeightLocal;
        int totalHeight = linesHeight + 8;
        int topPadding = b;
        // A top of -1 means the default: glyph base plus 6.
        if (b == -1) {
            topPadding = UiResources.glyphBases[GlobalState.version] + 6;
        }
        // Example with glyph base 12: five lines give baseHeightLocal 13, linesHeight 65 and
        // totalHeight 73. totalHeight is cut down when the top, body, images and icon row together
        // exceed maxHeight.
        if (topPadding + totalHeight + hMetrics + w1 > maxHeight) {
            totalHeight = maxHeight - topPadding - hMetrics - w1;
        }

        // An image icon gives its own size; a text icon gives its rendered width and the font height.
        int w1Width   = 0;
        int w2Width   = 0;
        int w1Height  = 0;
        int w2Height  = 0;

        if (icon1 != null && icon1 instanceof SCImage) {
            w1Width = ((SCImage) icon1).getWidth();
            w1Height = ((SCImage) icon1).getHeight();
        }
        else if (icon1 != null) {
            char[] label = (char[]) icon1;
            w1Width = TextUtil.measure(GlobalState.version, label, 0, label.length);
            w1Height = UiResources.glyphBases[GlobalState.version];
        }

        if (icon2 != null && icon2 instanceof SCImage) {
            w2Width = ((SCImage) icon2).getWidth();
            w2Height = ((SCImage) icon2).getHeight();
        }
        else if (icon2 != null) {
            char[] label = (char[]) icon2;
            w2Width = TextUtil.measure(GlobalState.version, label, 0, label.length);
            w2Height = UiResources.glyphBases[GlobalState.version];
        }
        // handleKeyEvent reads info[7] as d to decide whether the row is released on close.
        int[] info = new int[] { a, baseHeightLocal, topPadding, totalHeight, hMetrics, w1, linesHeight, d, c, w1Width, w2Width, w1Height, w2Height };

        // Indexes 5 and 6 pair the first button's icon with its text, and 7 and 8 do the same for
        // the second button. handleKeyEvent relies on these positions.
        Object[] info2 = new Object[] { TextUtil.cloneChars(name), info, TextUtil.cloneChars(str2), wrapped, str4, icon1, TextUtil.cloneChars(tip), icon2, TextUtil.cloneChars(str5) };

        cachedLayouts.add(info2);
        return 1;
    }

    private int indexOfName(char[] name) {
        // Null slots are freed boxes and are skipped; the first matching name wins.
        for (int i = 0; i < boxes.size; i++) {
            Object[] item;
            if ((item = (Object[]) boxes.get(i)) == null) {
            } else {
                char[] itemName = (char[]) item[0];
                if (TextBuffer.compareRanges(name, name.length, itemName, itemName.length, 0) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void sendLayoutRequest(int a, int b, int c, int d, int layoutWidth, int colorRef) {
        // Each request starts from clearRequest() and then sets only the fields it uses.
        game().clearRequest();
        game().request.opcode = 6;
        game().request.args[0] = a;
        game().request.args[1] = b;
        game().request.args[2] = c;
        game().request.args[3] = d;
        game().request.args[4] = layoutWidth;
        game().request.args[5] = colorRef;
        call(8, null);
    }

    public final void sendGridLayout(int a, int b, int c, int d, int b2, int col, int colorRef) {
        game().clearRequest();
        game().request.opcode = 7;
        game().request.args[0] = 0;
        game().request.args[1] = 2;
        game().request.args[2] = 4;
        game().request.args[3] = 2;
        game().request.args[4] = 2;
        game().request.args[5] = 2;
        game().request.args[6] = 2;
        call(9, null);
    }

    public final int sendCreateItem(String a, String b, int x, int y, int hMetrics, int w1, int w2) {
        game().clearRequest();
        game().request.opcode = 5;
        game().request.argCount = 2;
        game().request.strings[0] = a.toCharArray();
        game().request.strings[1] = b.toCharArray();
        game().request.args[0] = 0;
        game().request.args[1] = y;
        game().request.args[2] = hMetrics;
        game().request.args[3] = w1;
        game().request.args[4] = 0;
        return call(10, null);
    }

    public final int addOrReplaceItem(char[] name, char[] text, int top, int pageSize, int width, int height, int uniformRows) {
        Object[] oldRef = null;
        int idx;
        // Replacing an existing box resets the page and selection of the list showing it. The old
        // entry is kept and released only after the slot holds the new one.
        if ((idx = indexOfName(name)) == -1) {
        } else {
            int[] bl;
            for (int i = 0; i < activeRows.size; i++) {
                if ((bl = (int[]) activeRows.get(i))[0] != idx) {
                } else {
                    bl[3] = 0;
                    bl[4] = 0;
                    bl[5] = 0;
                    bl[6] = 0;
                    bl[7] = 0;
                    bl[8] = 0;
                    break;
                }
            }
            oldRef = (Object[]) boxes.get(idx);
        }
        int outIndex = idx;
        if (idx == -1) {
            // Reuse the first free slot, if any.
            for (int i = 0; i < boxes.size; i++) {
                if (boxes.get(i) == null) {
                    outIndex = i;
                    break;
                }
            }
        }
        int topPadding = top;
        if (top == -1) {
            topPadding = UiResources.glyphBases[GlobalState.version] + 6;
        }
        // The bottom area is two text lines plus columnMargin. Glyph base 12 and margin 0 give 26,
        // which comes out of totalHeight.
        int boxWidth = (UiResources.glyphBases[GlobalState.version] + 1 << 1) + columnMargin;
        int totalHeight = height - topPadding - boxWidth;
        ObjectList rowList = new ObjectList();
        ObjectList blockRows = new ObjectList();
        int blockWidth = TextUtil.measure(GlobalState.version, text, 0, text.length);
        // Layout slots: 5 is the page size, 6 the refresh deadline, 9 the uniform-rows flag, 10
        // the widest icon and 11 the tallest row so far under uniform rows.
        int[] layout = new int[] {
            width,
            height,
            topPadding,
            totalHeight,
            boxWidth,
            pageSize,
            1,
            0,
            blockWidth,
            uniformRows,
            0, 0, 0
        };
        char[] hdr0 = new char[] { 'P', 'G', 'D', 'N' };
        char[] hdr1 = new char[] { 'P', 'G', 'U', 'P' };
        int[] scrollState = new int[pageSize + 9];
        Object[] entry = new Object[10];
        entry[0] = TextUtil.cloneChars(name);
        entry[1] = TextUtil.cloneChars(text);
        entry[2] = rowList;
        entry[3] = layout;
        // entry[4] holds the previous-page label and entry[5] the next-page label.
        entry[4] = hdr1;
        entry[5] = hdr0;
        entry[6] = null;
        entry[7] = null;
        entry[8] = blockRows;
        entry[9] = scrollState;
        // outIndex is the existing slot, the first null slot, or -1 to append. Either way, the
        // returned value is the box index.
        if (outIndex != -1) {
            boxes.set(outIndex, entry);
            releaseRowEntries(oldRef);
        } else {
            boxes.add(entry);
            outIndex = boxes.size - 1;
        }
        return outIndex;
    }

    public final void sendTextUpdate(int oldSize, String arg, String a2, String a3) {
        game().clearRequest();
        game().request.opcode = 1;
        game().request.argCount = 3;
        game().request.strings[0] = arg.toCharArray();
        game().request.strings[1] = a2.toCharArray();
        game().request.strings[2] = a3.toCharArray();
        game().request.args[0] = oldSize;
        call(11, null);
    }

    public final void setRowContent(int idx, char[] name, char[] content, char[] footer, SCImage icon, int indent1, int indent2, int borderW) {
        // A negative, out-of-range or freed index is ignored. Otherwise the row goes at the end.
        if (idx < 0) {
        } else if (idx >= boxes.size) {
        } else if (boxes.get(idx) == null) {
        } else {
            ObjectList rows = (ObjectList) ((Object[]) boxes.get(idx))[2];
            insertRow(idx, rows.size, name, content, footer, icon, indent1, indent2, borderW);
        }
    }

    private void insertRow(int idx, int row, char[] name, char[] content, char[] footer, SCImage icon, int indent1, int indent2, int borderWidth) {
        if (idx < 0) {
        } else if (idx >= boxes.size) {
        } else if (boxes.get(idx) == null) {
        } else {
            Object[] item;
            int[] layout = (int[]) (item = (Object[]) boxes.get(idx))[3];
            // Text width leaves margin2 on both sides and room for the icon. Width 200, margin2 2
            // and a 16-wide icon give 180.
            int availWidth = layout[0] - (margin2 << 1);
            if (icon != null) {
                availWidth -= icon.getWidth();
            }
            ObjectList lines = blockListLines(content, availWidth);
            char[][] arr0 = new char[lines.size][];
            int[] ids = new int[lines.size];
            for (int i = 0; i < arr0.length; i++) {
                Object[] lineObj;
                if ((lineObj = (Object[]) lines.get(i))[1] != null) {
                    // A line with no id record gets -1. Once copied, the record and the line
                    // wrapper are handed to disposeIfNeeded.
                    ids[i] = ((int[]) lineObj[1])[0];
                } else {
                    ids[i] = -1;
                }
                arr0[i] = (char[]) lineObj[0];
                ScreenBridge.disposeIfNeeded(lineObj[1]);
                lineObj[1] = null;
                ScreenBridge.disposeIfNeeded(lineObj);
            }
            int iconMetrics = 0;
            int totalHeightLocal = (UiResources.glyphBases[GlobalState.version] + 1) * arr0.length;
            if (icon != null) {
                if (icon.getHeight() > totalHeightLocal) {
                    totalHeightLocal = icon.getHeight();
                }
                iconMetrics = icon.getWidth();
                // With uniform rows every row takes the widest icon seen so far.
                if (layout[9] == 1) {
                    if (layout[10] < iconMetrics) {
                        layout[10] = iconMetrics;
                    } else {
                        iconMetrics = layout[10];
                    }
                }
            }
            // The height is the taller of the text lines and the icon, plus buttonCount. A
            // positive indent2 adds indent2 plus one line above and one below.
            int rowHeight = totalHeightLocal + buttonCount;
            if (indent2 > 0) {
                rowHeight++;
                rowHeight += indent2;
                rowHeight++;
            }
            // Under uniform rows, layout[11] keeps the tallest row so far, and shorter rows take
            // that height.
            if (layout[9] == 1) {
                if (layout[11] < rowHeight) {
                    layout[11] = rowHeight;
                } else {
                    rowHeight = layout[11];
                }
            }
            // rowInfo order is height, indent2, borderWidth, indent1, then icon width.
            int[] rowInfo = new int[] {
                rowHeight,
                indent2,
                borderWidth,
                indent1,
                iconMetrics
            };
            Object[] rowObj = new Object[6];
            rowObj[0] = TextUtil.cloneChars(name);
            rowObj[1] = arr0;
            rowObj[2] = ids;
            rowObj[3] = TextUtil.cloneChars(footer);
            rowObj[4] = rowInfo;
            rowObj[5] = icon;
            ObjectList rows = (ObjectList) item[2];
            // Inserting anywhere but the end shifts row positions, so the list showing this box
            // goes back to its first page and row.
            if (!(row == rows.size)) {
                for (int i = 0; i < activeRows.size; i++) {
                    int[] active;
                    if ((active = (int[]) activeRows.get(i))[0] != idx) {
                    } else {
                        active[3] = 0;
                        active[4] = 0;
                        active[5] = 0;
                        active[6] = 0;
                        active[7] = 0;
                        active[8] = 0;
                        break;
                    }
                }
            }

            rows.insert(rowObj, row);
        }
    }

}
