package dalroria;

import unnamed.UiResources;
import unnamed.ScriptObject;
import unnamed.TextUtil;
import unnamed.ScreenBridge;
import unnamed.GlobalState;
import unnamed.TextBuffer;
import unnamed.ObjectList;

public class GameUI1 extends ScriptObject {

    // Layout constants
    private int widthPercent = 80;
    private int heightPercent = 80;
    private int scrollStep = 20;

    private int titleColor;
    private int textColor;
    private int selectedTextColor;
    // -1 means no highlight background
    private int highlightColor;
    private int optionColor;
    private int selectedOptionColor;
    // 1 draws the background and the frame around the list
    private int showFrame;
    private int titleBottomMargin;
    private int rowSpacing;
    private int headerGap;
    private int imageTextGap;
    private int rightImageInset;
    private int padding = 2;

    private static final char[] stringTypeName = {'S','t','r','i','n','g'};

    private static final char[] getListItemVisibleHeightName = {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','H','e','i','g','h','t'};

    private static int[] defaultFlags = {1};
    private ObjectList boxes = new ObjectList();
    private ObjectList activeRows = new ObjectList();

    /**
     * Splits text into segments no wider than maxWidth, each an Object[] of {chars, int[]{colour}
     * or null}. A segment ends after a newline, before a colour tag, or where measureWithLimit
     * stops; the low 16 bits of its result give the char count. A zero result ends the loop, so
     * empty text gives an empty list.
     */
    private static ObjectList splitText(char[] text, int maxWidth) {
        int pos = 0;
        ObjectList lines = new ObjectList();
        boolean endedWithNewline = false;
        int currentColor = -1;
        while (pos < text.length) {
            int remaining = text.length - pos;
            int fit = TextUtil.measureWithLimit(GlobalState.version, text, pos, remaining, maxWidth);
            if (fit == 0) {
                break;
            }
            int breakAt = fit & 0xffff;
            for (int i = 0; i < breakAt; i++) {
                if (text[pos + i] == '\n') {
                    breakAt = i + 1;
                    endedWithNewline = true;
                    break;
                }
                // a colour tag inside the segment ends it
                if (i > 0 && text[pos + i] == '[' && i + pos + 9 < text.length
                        && text[pos + i + 1] == 'C' && text[pos + i + 2] == '#'
                        && text[pos + i + 9] == ']') {
                    breakAt = i;
                    break;
                }
            }

            Object[] e = { null, null };

            // "[C#rrggbb]" at the segment start sets the colour of the following text
            if (breakAt > 9 && text[pos] == '[' && text[pos + 1] == 'C'
                    && text[pos + 2] == '#' && text[pos + 9] == ']') {
                TextBuffer hex = new TextBuffer(null);
                hex.setChars(text, pos + 3, 6);
                currentColor = TextUtil.parseHex(hex);
                ScreenBridge.disposeIfNeeded(hex);
                pos += 10;
                continue;
            }

            if (currentColor != -1) {
                int[] c = new int[1];
                c[0] = currentColor;
                e[1] = c;
            }
            char[] lineChars = new char[breakAt];
            System.arraycopy(text, pos, lineChars, 0, breakAt);
            e[0] = lineChars;
            lines.add(e);
            pos += breakAt;
            if (endedWithNewline) currentColor = -1;
        }
        return lines;
    }

    /**
     * Appends an option to box index. An index out of range or an empty slot is ignored. Image
     * options are {image, link copy, alternate image} and need a non-null alternate. Text options
     * are {text copy, link copy, null} and take one text line.
     */
    public final void addOption(int index, Object contentData, char[] linkData, Object secondContent) {
        if (index >= 0 && index < boxes.size && boxes.get(index) != null) {
            Object[] entry = (Object[]) boxes.get(index);
            ObjectList optionList = (ObjectList) entry[8];
            int[] layout = (int[]) entry[3];
            Object[] option;
            int optionHeight;
            if (contentData instanceof SCImage) {
                if (contentData == null || secondContent == null) return;
                SCImage image = (SCImage) contentData;
                option = new Object[] {
                    contentData,
                    TextUtil.cloneChars(linkData),
                    secondContent
                };
                // Image options are at least 5 high, and as tall as the taller of the two images.
                optionHeight = image.getHeight();
                if (optionHeight < 5) optionHeight = 5;
                if (secondContent != null) optionHeight = TextUtil.max(optionHeight, ((SCImage) secondContent).getHeight());
            } else {
                char[] chars = (char[]) contentData;
                option = new Object[] {
                    TextUtil.cloneChars(chars),
                    TextUtil.cloneChars(linkData),
                    null
                };
                optionHeight = UiResources.glyphBases[GlobalState.version] + 1;
            }
            // Each option moves its height from the content area to the footer, so layout[3] +
            // layout[4] stays the same. drawItem later replaces both with measured values.
            layout[3] -= optionHeight;
            layout[4] += optionHeight;
            optionList.add(option);
        }
    }

    /**
     * text must not be null; it is sent as the only string argument of call 14.
     */
    public final void setText(String text) {
        context().clearArgs();
        context().args.stringCount = 1;
        context().args.strings[0] = text.toCharArray();
        call(14, null);
    }

    /**
     * Acts only on a shown box: it drops the record, releases the handle of every row image of
     * that box, and disposes the record. The entry itself stays in boxes.
     */
    private void removeItem(int row) {
        for (int i = 0; i < activeRows.size; i++) {
            int[] ai = (int[]) activeRows.get(i);
            if (ai[0] == row) {
                activeRows.removeAt(i);
                Object[] entry = (Object[]) boxes.get(row);
                ObjectList rowList = (ObjectList) entry[2];
                for (int r = 0; r < rowList.size; r++) {
                    Object[] rowData = (Object[]) rowList.get(r);
                    if (rowData[5] != null) {
                        SCImage imgToDelete = (SCImage) rowData[5];
                        imgToDelete.releaseHandle();
                    }
                }
                ScreenBridge.disposeIfNeeded(ai);
                return;
            }
        }
    }

    /**
     * Sends chars as the only string, with 0 and scaleFlag as the two ints, to call 15.
     */
    public final int findItemIndex(String chars, int p2, int scaleFlag) {
        context().clearArgs();
        context().args.stringCount = 1;
        context().args.intCount = 2;
        context().args.strings[0] = chars.toCharArray();
        context().args.ints[0] = 0;
        context().args.ints[1] = scaleFlag;
        return call(15, null);
    }

    /**
     * A box already shown gets the new position and focus and moves to the end of activeRows, with
     * no draw pass. A new box gets a record with page, row, selection and scroll at zero and focus
     * set. A layout-only pass then fills in its hit information.
     */
    private void showAt(int index, int left, int top) {
        for (int i = 0; i < activeRows.size; i++) {
            int[] ai = (int[]) activeRows.get(i);
            if (ai[0] == index) {
                activeRows.removeAt(i);
                ai[9] = 1;
                ai[1] = left;
                ai[2] = top;
                activeRows.add(ai);
                return;
            }
        }
        // Record slots as drawItem reads them: 0 box index, 1 left, 2 top, 3 page, 4 first row, 5
        // last row reached, 6 selection, 7 scroll, 8 overhang, 9 focused.
        int[] ia = { index, left, top, 0, 0, 0, 0, 0, 0, 1 };
        activeRows.add(ia);
        drawItem(index, null);
    }

    // With a null board only the layout and hit information are computed.
    private void drawItem(int index, PaintBoard bd) {
        int[] ai = null;
        for (int i = 0; i < activeRows.size; i++) {
            int[] element = (int[]) activeRows.get(i);
            if (element[0] == index) {
                ai = element;
                break;
            }
        }
        // Entry slots: 1 header text, 2 rows, 3 layout ints, 4 to 7 previous and next labels and
        // their selected forms, 8 options, 9 hit information. A box without a record is laid out
        // at 0,0 with page, selection and scroll at zero.
        Object[] entry = (Object[]) boxes.get(index);
        char[] headerText = (char[]) entry[1];
        ObjectList rowList = (ObjectList) entry[2];
        ObjectList specialList = (ObjectList) entry[8];
        int[] layout = (int[]) entry[3];
        int frameless = layout[7];
        // The listener is told only on paint passes of a shown box, with 3 for frameless boxes and
        // 1 otherwise.
        if (ai != null && bd != null && context().getListener() != null) {
            if (frameless == 1) {
                context().getListener().fire(3, index);
            } else {
                context().getListener().fire(1, index);
            }
        }
        int boxWidth = layout[0];
        int totalHeight = layout[1];
        int headerHeight = layout[2];
        int contentHeight = layout[3];
        int footerHeight = layout[4];
        int pageSize = layout[5];
        int left = 0;
        if (ai != null) {
            left = ai[1];
        }
        int top = 0;
        if (ai != null) {
            top = ai[2];
        }
        int page = 0;
        if (ai != null) {
            page = ai[3];
        }
        int firstRow = 0;
        if (ai != null) {
            firstRow = ai[4];
        }
        int selected = 0;
        if (ai != null) {
            selected = ai[6];
        }
        int scrollY = 0;
        if (ai != null) {
            scrollY = ai[7];
        }
        int lineH = UiResources.glyphBases[GlobalState.version] + 1;

        if (showFrame == 1 && frameless == 0 && bd != null) {
            bd.setColor(15658734);
            bd.fillRect(left, top, boxWidth, totalHeight);
            bd.setColor(0);
            bd.fillRect(left, top, boxWidth, headerHeight);
        }

        if (headerHeight > 0 && bd != null) {
            bd.setColor(titleColor);
            if (titleBottomMargin != 0) {
                bd.drawCharsAt(headerText, left + boxWidth / 2, top + headerHeight - titleBottomMargin, 33);
            } else {
                bd.drawCharsAt(headerText, left + boxWidth / 2, top + headerHeight / 2, 34);
            }
        }

        int usedHeight = 0;
        // hitInfo slots: 0 to 3 bounds of the selected item, 4 whether it is an image, 5 and 6
        // content top and height, 7 selection percentage, 8 kind (0 row, 1 page label, 2 option).
        int[] hitInfo = (int[]) entry[9];
        hitInfo[5] = top + headerHeight;
        hitInfo[6] = contentHeight;
        if (ai != null) {
            ai[8] = 0;
        }
        int innerWidth = boxWidth - (padding << 1);
        int footerTop = top + headerHeight + contentHeight;
        if (bd != null) {
            // The footer, holding the page labels and options, is drawn first, below the content
            // area and under its own clip.
            bd.setClip(left, footerTop, innerWidth + (padding << 1), footerHeight);
        }
        int drawY = footerTop + headerGap;
        int focused = 0;
        if (ai != null) {
            focused = ai[9];
        }
        Object prevLabel = entry[4];
        Object nextLabel = entry[5];
        Object prevLabelSelected = entry[6];
        Object nextLabelSelected = entry[7];
        int navCount = 0;
        // This is the number of rows on the current page. For example, 23 rows with pageSize 10 on
        // page 2 leave 3.
        int remainingRows = rowList.size - page * pageSize;
        int rowsOnPage = pageSize;
        if (remainingRows < pageSize) {
            rowsOnPage = remainingRows;
        }
        // An empty page reports 100 instead of dividing by zero. Otherwise, selection 3 of 4 rows
        // gives 75.
        if (rowsOnPage == 0) {
            hitInfo[7] = 100;
        } else {
            hitInfo[7] = selected * 100 / rowsOnPage;
        }

        if (showFrame == 1 && frameless == 0 && bd != null) {
            bd.setColor(0);
            bd.drawLine(left, drawY - headerGap / 2, left + innerWidth + (padding << 1), drawY - headerGap / 2);
        }

        // "next page" label, shown while further rows follow
        if (nextLabel != null) {
            if ((page + 1) * pageSize < rowList.size) {
                navCount = 1;
                if (nextLabel instanceof SCImage) {
                    SCImage image = (SCImage) nextLabel;
                    int imageHeight = image.getHeight();
                    // Selection indices cover the page rows first, then the next label, then the
                    // previous label, then the options. The next label appears only when later
                    // rows exist, so this page is full and pageSize equals rowsOnPage here.
                    if (selected == pageSize) {
                        if (nextLabelSelected != null) {
                            image = (SCImage) nextLabelSelected;
                        }
                        hitInfo[0] = left;
                        hitInfo[1] = drawY;
                        hitInfo[2] = image.getWidth();
                        hitInfo[3] = image.getHeight();
                        hitInfo[4] = 1;
                        hitInfo[8] = 1;
                    }
                    if (bd != null) {
                        bd.drawImageAt(image, left, drawY);
                    }
                    // The advance uses the height of the normal image, read before the swap to the
                    // selected one.
                    drawY += imageHeight;
                } else {
                    char[] label = (char[]) nextLabel;
                    if (bd != null) {
                        bd.setColor(this.textColor);
                    }
                    if (selected == pageSize) {
                        if (nextLabelSelected != null) {
                            label = (char[]) nextLabelSelected;
                        }
                        int labelWidth = TextUtil.measure(GlobalState.version, label, 0, label.length);
                        hitInfo[0] = left;
                        hitInfo[1] = drawY;
                        hitInfo[2] = labelWidth;
                        hitInfo[3] = UiResources.glyphBases[GlobalState.version];
                        hitInfo[4] = 0;
                        hitInfo[8] = 1;
                        if (focused == 1) {
                            if (this.highlightColor != -1 && bd != null) {
                                bd.setColor(this.highlightColor);
                                bd.fillRect(left, drawY, labelWidth, UiResources.glyphBases[GlobalState.version]);
                            }
                            if (bd != null) {
                                bd.setColor(selectedTextColor);
                            }
                            int underlineY = drawY + UiResources.glyphBases[GlobalState.version];
                            if (bd != null) {
                                bd.drawLine(left, underlineY, left + labelWidth, underlineY);
                            }
                        }
                    }
                    if (bd != null) {
                        bd.drawCharsAt(label, left, drawY, 68);
                    }
                    drawY += lineH;
                }
            }
        }

        // "previous page" label, shown after the first page
        if (prevLabel != null && page > 0) {
            if (prevLabel instanceof SCImage) {
                SCImage image = (SCImage) prevLabel;
                int imageHeight = image.getHeight();
                // navCount is 1 when the next label was shown, so the previous label takes the
                // index after it.
                if (selected == rowsOnPage + navCount) {
                    if (prevLabelSelected != null) {
                        image = (SCImage) prevLabelSelected;
                    }
                    hitInfo[0] = left;
                    hitInfo[1] = drawY;
                    hitInfo[2] = image.getWidth();
                    hitInfo[3] = image.getHeight();
                    hitInfo[4] = 1;
                    hitInfo[8] = 1;
                }
                if (bd != null) {
                    bd.drawImageAt(image, left, drawY);
                }
                drawY += imageHeight;
            } else {
                char[] label = (char[]) prevLabel;
                if (bd != null) {
                    bd.setColor(this.textColor);
                }
                if (selected == rowsOnPage + navCount) {
                    if (prevLabelSelected != null) {
                        label = (char[]) prevLabelSelected;
                    }
                    int labelWidth = TextUtil.measure(GlobalState.version, label, 0, label.length);
                    hitInfo[0] = left;
                    hitInfo[1] = drawY;
                    hitInfo[2] = labelWidth;
                    hitInfo[3] = UiResources.glyphBases[GlobalState.version];
                    hitInfo[4] = 0;
                    hitInfo[8] = 1;
                    if (focused == 1) {
                        if (this.highlightColor != -1 && bd != null) {
                            bd.setColor(this.highlightColor);
                            bd.fillRect(left, drawY, labelWidth, UiResources.glyphBases[GlobalState.version]);
                        }
                        if (bd != null) {
                            bd.setColor(selectedTextColor);
                        }
                        int underlineY = drawY + UiResources.glyphBases[GlobalState.version];
                        if (bd != null) {
                            bd.drawLine(left, underlineY, left + labelWidth, underlineY);
                        }
                    }
                }
                if (bd != null) {
                    bd.drawCharsAt(label, left, drawY, 68);
                }
                drawY += lineH;
            }
            navCount++;
        }

        for (int specIdx = 0; specIdx < specialList.size; specIdx++) {
            Object[] colData = (Object[]) specialList.get(specIdx);
            if (colData[0] instanceof SCImage) {
                SCImage colItemImage = (SCImage) colData[0];
                // layout[6] is set only while it is zero. The first image still loading sets it to
                // 1000 past ScreenBridge.elapsedMillis(), and later ones leave it alone.
                if (colItemImage.ensureLoaded() == -1 && layout[6] == 0) {
                    layout[6] = ScreenBridge.elapsedMillis() + 1000;
                }
                int outlined = 0;
                // Options follow the page rows and any shown page labels. For example, 4 rows plus
                // both labels put option 0 at index 6.
                if (selected == rowsOnPage + navCount + specIdx) {
                    hitInfo[0] = left + padding;
                    hitInfo[1] = drawY;
                    hitInfo[2] = colItemImage.getWidth();
                    hitInfo[3] = colItemImage.getHeight();
                    hitInfo[4] = 1;
                    hitInfo[8] = 2;
                    if (colData[2] != null) {
                        colItemImage = (SCImage) colData[2];
                    } else {
                        outlined = 1;
                    }
                }
                int imgWidth = colItemImage.getWidth();
                int imgHeight = colItemImage.getHeight();
                // Images smaller than 5 in either direction still take a 5 pixel slot, matching
                // the minimum height addOption reserved.
                if (imgWidth < 5) imgWidth = 5;
                if (imgHeight < 5) imgHeight = 5;
                if (colData[2] != null) {
                    imgHeight = TextUtil.max(imgHeight, ((SCImage) colData[2]).getHeight());
                }
                if (bd != null) {
                    bd.drawImageAnchored(colItemImage, left + padding, drawY, 68);
                    // A selected option without an alternate image gets an outline, drawn only
                    // while the box has focus.
                    if (outlined == 1 && focused == 1) {
                        bd.setColor(selectedOptionColor);
                        bd.drawRect(left + padding, drawY, imgWidth - 1, imgHeight - 1);
                    }
                }
                drawY += imgHeight;
            } else {
                char[] spacingItem = (char[]) colData[0];
                if (bd != null) {
                    bd.setColor(optionColor);
                }
                int itemWidth = TextUtil.measure(GlobalState.version, spacingItem, 0, spacingItem.length);
                if (selected == rowsOnPage + navCount + specIdx) {
                    if (focused == 1 && bd != null) {
                        bd.setColor(selectedOptionColor);
                    }
                    hitInfo[0] = left + padding;
                    hitInfo[1] = drawY;
                    hitInfo[2] = itemWidth;
                    hitInfo[3] = UiResources.glyphBases[GlobalState.version];
                    hitInfo[4] = 0;
                    hitInfo[8] = 2;
                }
                int underlineY = drawY + UiResources.glyphBases[GlobalState.version];
                if (bd != null) {
                    bd.drawLine(left + padding, underlineY, left + padding + itemWidth - 1, underlineY);
                    bd.drawCharsAt(spacingItem, left + padding, drawY, 68);
                }
                drawY += lineH;
            }
        }

        // The footer height is re-measured from what was actually laid out, and the content area
        // gets the rest, so header, content and footer always add up to layout[1]. The locals read
        // above still hold the old split, so the new heights take effect on the next call.
        layout[4] = drawY - footerTop;
        layout[3] = layout[1] - layout[2] - layout[4];
        int rowY = top + headerHeight + padding;
        if (bd != null) {
            bd.setClip(left, top + headerHeight, innerWidth + (padding << 1), contentHeight);
            // Rows are drawn shifted up by the scroll. The matching translate after the loop must
            // run before the frame is drawn. Hit positions subtract scrollY themselves to match
            // the screen.
            bd.translate(0, -scrollY);
        }

        int r = firstRow;
        Object[] object;
        // Rows from firstRow up to the page size are visited. The loop also ends when the list
        // gives no row for the index.
        while (r < pageSize && (object = (Object[]) rowList.get(page * pageSize + r)) != null) {
            int[] rowMetrics = (int[]) object[4];
            // With layout[9] set, rows share one column. rowMetrics[4] and the row height are
            // raised to the box-wide values in layout[10] and layout[11]. Left images reserve the
            // widest image width seen so far, so row texts line up.
            if (layout[9] == 1) {
                if (rowMetrics[4] < layout[10]) rowMetrics[4] = layout[10];
                if (rowMetrics[0] < layout[11]) rowMetrics[0] = layout[11];
            }
            SCImage rowImage = (SCImage) object[5];
            int textOffset = 0;
            int rowColor = this.textColor;
            if (selected == r) {
                if (focused == 1) {
                    if (this.highlightColor != -1 && bd != null) {
                        bd.setColor(this.highlightColor);
                        bd.fillRect(left, rowY, innerWidth + (padding << 1), rowMetrics[0] - rowSpacing);
                    }
                    rowColor = selectedTextColor;
                }
                hitInfo[0] = left;
                hitInfo[1] = rowY - scrollY;
                hitInfo[2] = innerWidth + (padding << 1);
                hitInfo[3] = rowMetrics[0] - rowSpacing;
                hitInfo[4] = 0;
                hitInfo[8] = 0;
            }
            // Row tops are stored from hitInfo[9] on, counted from firstRow, in screen
            // coordinates.
            hitInfo[r + 9 - firstRow] = rowY - scrollY;
            if (rowImage != null) {
                if (rowImage.ensureLoaded() == -1 && layout[6] == 0) {
                    layout[6] = ScreenBridge.elapsedMillis() + 1000;
                }
                // In rowMetrics[3], 0x10 anchors the image at the right edge less rightImageInset,
                // 2 centres it vertically, and 1 puts it at the row bottom. Right-hand images
                // leave the text offset at zero.
                if ((rowMetrics[3] & 0x10) != 0) {
                    // image aligned to the right edge
                    if (bd != null) {
                        if ((rowMetrics[3] & 2) != 0) {
                            bd.drawImageAnchored(rowImage, left + padding + innerWidth - rightImageInset, rowY + (rowMetrics[0] - rowSpacing) / 2, 18);
                        } else if ((rowMetrics[3] & 1) != 0) {
                            bd.drawImageAnchored(rowImage, left + padding + innerWidth - rightImageInset, rowY + (rowMetrics[0] - rowSpacing), 17);
                        } else {
                            bd.drawImageAnchored(rowImage, left + padding + innerWidth - rightImageInset, rowY, 20);
                        }
                    }
                    rowImage.getWidth();
                    if (layout[9] == 1 && layout[10] < rowImage.getWidth()) {
                        layout[10] = rowImage.getWidth();
                    }
                } else {
                    if (bd != null) {
                        if ((rowMetrics[3] & 2) != 0) {
                            bd.drawImageAnchored(rowImage, left + padding, rowY + (rowMetrics[0] - rowSpacing) / 2, 66);
                        } else if ((rowMetrics[3] & 1) != 0) {
                            bd.drawImageAnchored(rowImage, left + padding, rowY + (rowMetrics[0] - rowSpacing), 65);
                        } else {
                            bd.drawImageAt(rowImage, left + padding, rowY);
                        }
                    }
                    int imageWidth = rowImage.getWidth();
                    if (layout[9] == 1) {
                        if (layout[10] < rowImage.getWidth()) {
                            layout[10] = rowImage.getWidth();
                        }
                        imageWidth = layout[10];
                    }
                    textOffset = imageWidth + imageTextGap;
                }
            }
            char[][] strings = (char[][]) object[1];
            int[] colors = (int[]) object[2];
            if (bd != null) {
                for (int j = 0; j < strings.length; j++) {
                    if (colors[j] != -1) {
                        bd.setColor(colors[j]);
                    } else {
                        bd.setColor(rowColor);
                    }
                    char[] drawStr = strings[j];
                    int isNewline = 0;
                    // A trailing newline kept by splitText is not drawn. The shortened copy is
                    // disposed right after use.
                    if (drawStr[drawStr.length - 1] == '\n') {
                        drawStr = new char[drawStr.length - 1];
                        System.arraycopy(strings[j], 0, drawStr, 0, drawStr.length);
                        isNewline = 1;
                    }
                    bd.drawCharsAt(drawStr, left + textOffset + padding, rowY + j * lineH, 68);
                    if (isNewline == 1) {
                        ScreenBridge.disposeIfNeeded((Object) drawStr);
                    }
                }
            }
            rowY += rowMetrics[0];
            // A positive rowMetrics[1] draws a separator of that thickness in colour
            // rowMetrics[2], starting half the row spacing above the next row.
            if (rowMetrics[1] > 0 && bd != null) {
                bd.setColor(rowMetrics[2]);
                bd.fillRect(left, rowY - rowSpacing / 2, innerWidth + (padding << 1), rowMetrics[1]);
            }
            usedHeight += rowMetrics[0];
            if (ai != null) {
                ai[5] = r;
            }
            // The row counts as visible while the rows so far, less the scroll, fit in the content
            // height minus top and bottom padding.
            if (usedHeight - scrollY <= contentHeight - (padding << 1)) {
                r++;
                continue;
            }
            // the row overflows the visible area: remember how far it sticks out
            if (ai != null) {
                // Example: content height 100 with padding 2 leaves 96. usedHeight 110, scrollY 0
                // and rowSpacing 4 give an overhang of 10. If the overflowing row is the selected
                // one, the scroll grows by that amount so the next draw brings it into view. ai[5]
                // keeps this partly shown row as the last one reached.
                ai[8] = usedHeight - scrollY - (contentHeight - (padding << 1)) - rowSpacing;
                if (ai[8] < 0) {
                    ai[8] = 0;
                }
                if (selected == r) {
                    ai[7] += ai[8];
                }
            }
            break;
        }

        if (bd != null) {
            bd.translate(0, scrollY);
        }

        if (showFrame == 1 && frameless == 0 && bd != null) {
            bd.setClip(left, top, innerWidth + (padding << 1), totalHeight);
            bd.setColor(0);
            bd.drawRect(left, top, innerWidth + (padding << 1) - 1, totalHeight - 1);
        }
    }

    public final int getRowValue(int row) {
        context().clearArgs();
        context().args.intCount = 1;
        context().args.ints[0] = row;
        return call(74, null);
    }

    private int getCellCount(int index) {
        Object[] entry = (Object[]) boxes.get(index);
        ObjectList cols = (ObjectList) entry[2];
        return cols.size;
    }

    public final int getRowState(int row) {
        context().clearArgs();
        context().args.intCount = 1;
        context().args.ints[0] = row;
        return call(23, null);
    }

    /**
     * Returns 1 while index has a record in activeRows, that is after showAt and before
     * removeItem. Otherwise returns 0.
     */
    private int isItemExpanded(int index) {
        for (int i = 0; i < activeRows.size; i++) {
            int[] element = (int[]) activeRows.get(i);
            if (element[0] == index) {
                return 1;
            }
        }
        return 0;
    }

}
