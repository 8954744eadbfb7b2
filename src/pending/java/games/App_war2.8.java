/*
 * Holds the navigation, list and drawing logic for one game screen, and builds on the painting
 * helpers and the board field it inherits. initTables fills fixed tables of cell coordinates and
 * neighbour links, which moveCursor reads to redirect out-of-grid moves and to scroll a viewport
 * in fixed steps. scrollList moves a selection through activeList and sets the arrow-flash
 * counters; drawItemList draws that list and counts the flashes down, one per draw. Many ints are
 * fields rather than locals, so loops such as the one in drawItemList leave their counters behind
 * between calls.
 */
package games;

import unnamed.PaintCommands;
import dalroria.PaintBoard;
import dalroria.SCImage;
import dalroria.SCV8Array;

public class App_war2 extends PaintCommands {

    private int phase = 1;
    private int subState = 0;
    private int counter = 0;

    /**
     * Cell k's coordinates are stored as a pair, x at cellLevels[2k] and y at cellLevels[2k+1], so
     * the 68 entries here describe 34 cells, matching displayCount. The neighbour tables hold one
     * target cell per entry, with -1 for none; only two buildingLevels entries are set.
     */
    private void initTables() {
        // moveCursor stores activeSlot as cell + baseSlot, so with 39 here cell 0 corresponds to
        // the initial activeSlot of 39.
        baseSlot = 39;
        displayCount = 34;
        buildingLevels[43] = 1;
        buildingLevels[72] = 7;
        // Example: cell 0 sits at (50, 58) and cell 3 at (cellLevels[6], cellLevels[7]) = (296,
        // 66).
        cellLevels[0] = 50;
        cellLevels[1] = 58;
        cellLevels[2] = 125;
        cellLevels[3] = 57;
        cellLevels[4] = 218;
        cellLevels[5] = 69;
        cellLevels[6] = 296;
        cellLevels[7] = 66;
        cellLevels[8] = 1;
        cellLevels[9] = 138;
        cellLevels[10] = 86;
        cellLevels[11] = 77;
        cellLevels[12] = 176;
        cellLevels[13] = 90;
        cellLevels[14] = 254;
        cellLevels[15] = 86;
        cellLevels[16] = 133;
        cellLevels[17] = 111;
        cellLevels[18] = 212;
        cellLevels[19] = 108;
        cellLevels[20] = 292;
        cellLevels[21] = 104;
        cellLevels[22] = 170;
        cellLevels[23] = 129;
        cellLevels[24] = 249;
        cellLevels[25] = 127;
        cellLevels[26] = 209;
        cellLevels[27] = 147;
        cellLevels[28] = 340;
        cellLevels[29] = 157;
        cellLevels[30] = 297;
        cellLevels[31] = 180;
        cellLevels[32] = 379;
        cellLevels[33] = 176;
        cellLevels[34] = 261;
        cellLevels[35] = 200;
        cellLevels[36] = 340;
        cellLevels[37] = 199;
        cellLevels[38] = 4;
        cellLevels[39] = 197;
        cellLevels[40] = 155;
        cellLevels[41] = 210;
        cellLevels[42] = 65;
        cellLevels[43] = 224;
        cellLevels[44] = 103;
        cellLevels[45] = 241;
        cellLevels[46] = 192;
        cellLevels[47] = 228;
        cellLevels[48] = 231;
        cellLevels[49] = 246;
        cellLevels[50] = 301;
        cellLevels[51] = 222;
        cellLevels[52] = 377;
        cellLevels[53] = 220;
        cellLevels[54] = 342;
        cellLevels[55] = 242;
        cellLevels[56] = 68;
        cellLevels[57] = 258;
        cellLevels[58] = 161;
        cellLevels[59] = 273;
        cellLevels[60] = 34;
        cellLevels[61] = 278;
        cellLevels[62] = 125;
        cellLevels[63] = 290;
        cellLevels[64] = 200;
        cellLevels[65] = 291;
        cellLevels[66] = 365;
        cellLevels[67] = 298;
        // moveCursor uses an entry only if it is at least 0, below gridSize and not the current
        // cell, so -1 and values of 12 or more are never taken.
        downNeighbors[0] = 1;
        downNeighbors[1] = 2;
        downNeighbors[2] = 3;
        downNeighbors[3] = -1;
        downNeighbors[4] = 5;
        downNeighbors[5] = 1;
        downNeighbors[6] = 2;
        downNeighbors[7] = 3;
        downNeighbors[8] = 6;
        downNeighbors[9] = 7;
        downNeighbors[10] = 3;
        downNeighbors[11] = 9;
        downNeighbors[12] = 10;
        downNeighbors[13] = 12;
        downNeighbors[14] = 10;
        downNeighbors[15] = 14;
        downNeighbors[16] = 14;
        downNeighbors[17] = 15;
        downNeighbors[18] = 16;
        downNeighbors[19] = 8;
        downNeighbors[20] = 13;
        downNeighbors[21] = 11;
        downNeighbors[22] = 20;
        downNeighbors[23] = 17;
        downNeighbors[24] = 25;
        downNeighbors[25] = 18;
        downNeighbors[26] = 16;
        downNeighbors[27] = 26;
        downNeighbors[28] = 22;
        downNeighbors[29] = 24;
        downNeighbors[30] = 28;
        downNeighbors[31] = 29;
        downNeighbors[32] = 24;
        downNeighbors[33] = 26;
        leftNeighbors[0] = 5;
        leftNeighbors[1] = 6;
        leftNeighbors[2] = 7;
        leftNeighbors[3] = 10;
        leftNeighbors[4] = 20;
        leftNeighbors[5] = 8;
        leftNeighbors[6] = 9;
        leftNeighbors[7] = 10;
        leftNeighbors[8] = 11;
        leftNeighbors[9] = 12;
        leftNeighbors[10] = 14;
        leftNeighbors[11] = 13;
        leftNeighbors[12] = 15;
        leftNeighbors[13] = 17;
        leftNeighbors[14] = 16;
        leftNeighbors[15] = 18;
        leftNeighbors[16] = 26;
        leftNeighbors[17] = 25;
        leftNeighbors[18] = 26;
        leftNeighbors[19] = 21;
        leftNeighbors[20] = 23;
        leftNeighbors[21] = 22;
        leftNeighbors[22] = 29;
        leftNeighbors[23] = 24;
        leftNeighbors[24] = 33;
        leftNeighbors[25] = 27;
        leftNeighbors[26] = 33;
        leftNeighbors[27] = 33;
        leftNeighbors[28] = 31;
        leftNeighbors[29] = 32;
        leftNeighbors[30] = 31;
        leftNeighbors[31] = 32;
        leftNeighbors[32] = 24;
        leftNeighbors[33] = -1;
        rightNeighbors[0] = 4;
        rightNeighbors[1] = 5;
        rightNeighbors[2] = 6;
        rightNeighbors[3] = 7;
        rightNeighbors[4] = 19;
        rightNeighbors[5] = 4;
        rightNeighbors[6] = 8;
        rightNeighbors[7] = 9;
        rightNeighbors[8] = 19;
        rightNeighbors[9] = 11;
        rightNeighbors[10] = 12;
        rightNeighbors[11] = 21;
        rightNeighbors[12] = 13;
        rightNeighbors[13] = 20;
        rightNeighbors[14] = 15;
        rightNeighbors[15] = 17;
        rightNeighbors[16] = 18;
        rightNeighbors[17] = 23;
        rightNeighbors[18] = 25;
        rightNeighbors[19] = 30;
        rightNeighbors[20] = 22;
        rightNeighbors[21] = 30;
        rightNeighbors[22] = 28;
        rightNeighbors[23] = 29;
        rightNeighbors[24] = 32;
        rightNeighbors[25] = 24;
        rightNeighbors[26] = 27;
        rightNeighbors[27] = 24;
        rightNeighbors[28] = 30;
        rightNeighbors[29] = 31;
        rightNeighbors[30] = -1;
        rightNeighbors[31] = -1;
        rightNeighbors[32] = 31;
        rightNeighbors[33] = 32;
        // moveCursor tries this table first, before the left, right and down tables; the -1
        // entries for cells 0 and 4 always fall through to the next table.
        slotLevels2[0] = -1;
        slotLevels2[1] = 0;
        slotLevels2[2] = 1;
        slotLevels2[3] = 2;
        slotLevels2[4] = -1;
        slotLevels2[5] = 0;
        slotLevels2[6] = 1;
        slotLevels2[7] = 2;
        slotLevels2[8] = 5;
        slotLevels2[9] = 6;
        slotLevels2[10] = 7;
        slotLevels2[11] = 8;
        slotLevels2[12] = 9;
        slotLevels2[13] = 11;
        slotLevels2[14] = 10;
        slotLevels2[15] = 12;
        slotLevels2[16] = 14;
        slotLevels2[17] = 13;
        slotLevels2[18] = 15;
        slotLevels2[19] = 4;
        slotLevels2[20] = 4;
        slotLevels2[21] = 19;
        slotLevels2[22] = 21;
        slotLevels2[23] = 20;
        slotLevels2[24] = 23;
        slotLevels2[25] = 17;
        slotLevels2[26] = 18;
        slotLevels2[27] = 25;
        slotLevels2[28] = 21;
        slotLevels2[29] = 22;
        slotLevels2[30] = 19;
        slotLevels2[31] = 28;
        slotLevels2[32] = 29;
        slotLevels2[33] = 24;
    }

    /**
     * index is drawBackground's loop counter, and centerX, drawY, bandIndex, cellIndex and textY
     * are overwritten by every drawItemList call, so they keep only the last call's values.
     */
    private int index;
    private int slot;
    private int scratch;
    private int centerX;
    private int drawY;
    private int bandIndex;
    private int rowHeight;
    private int cellIndex;
    private int textY;

    /**
     * Picks the first historyTimes entry that is zero or negative; when none qualifies, slot stays
     * 0, the same result as when entry 0 is free.
     */
    private void findFreeSlot() {
        slot = 0;
        for (int i = 0; i < slotCount; i++) {
            if (historyTimes[i] <= 0) {
                slot = i;
                // Pushing i past slotCount ends the loop, so the first match wins: for {3, 0, 0,
                // 4, 1} slot becomes 1.
                i = 99999;
            }
        }
    }

    // Key 7 moves the list selection up, key 9 down; both wrap around and flash the arrow.
    private void scrollList(int key) {
        // Keys 6 and 8 are ignored outright, and every key other than 7 and 9 also falls through
        // with no effect.
        if (key != 6 && key != 8) {
            if (key == 7) {
                // cardTop is the selected index and listTop the first visible row; both branches
                // keep listTop <= cardTop < listTop + maxPlayers.
                if (cardTop > 0) {
                    cardTop--;
                    if (listTop > cardTop) {
                        listTop = cardTop;
                    }
                } else {
                    // Wrapping to the end shows the last full page: with 8 items and maxPlayers 5,
                    // cardTop becomes 7 and listTop 3. For an empty list, cardTop becomes -1 and
                    // listTop is clamped to 0.
                    cardTop = activeList.size() - 1;
                    listTop = activeList.size() - maxPlayers;
                    if (listTop < 0) {
                        listTop = 0;
                    }
                }
                // drawItemList lowers this counter once per draw while it is positive, so the up
                // arrow stays highlighted for five draws.
                leftArrowFlash = 5;
                return;
            }
            if (key == 9) {
                if (cardTop + 1 < activeList.size()) {
                    cardTop++;
                    // The view scrolls by one row only when the selection passes the bottom row:
                    // with listTop 0, moving to cardTop 5 gives 0 + 5 < 6, so listTop becomes 1.
                    if (listTop + maxPlayers < cardTop + 1) {
                        listTop++;
                    }
                } else {
                    cardTop = 0;
                    listTop = 0;
                }
                downArrowFlash = 5;
            }
        }
    }

    /**
     * Passes abandonCount to applyMode through attackCount, then stores whatever attackCount holds
     * after applyMode returns back into abandonCount.
     */
    private void reapplyMode() {
        attackCount = abandonCount;
        applyMode(abandonCount);
        abandonCount = attackCount;
    }

    /**
     * The screen is 176 by 208. moveCursor steps dragStartX in multiples of panelHeight (88) and
     * dragStartY in multiples of panelWidth (104).
     */
    private int screenWidth = 176;
    private int screenHeight = 208;
    private int panelWidth = 104;
    private int panelHeight = 88;
    private int cellSize = 22;
    private int margin = 20;
    private int gridRows2 = 20;
    private int borderMargin = 10;
    private int fontId = 1;
    /**
     * drawItemList only ever widens boxWidth, to fit the longest label it has measured.
     */
    private int boxWidth;
    private int boardY;
    /**
     * cursorX2 and hitY receive +cellSize or -cellSize whenever moveCursor scrolls, recording the
     * direction of the last horizontal or vertical scroll.
     */
    private int cursorX2;
    private int hitY;
    private int dragStartX;
    private int dragStartY;
    private int dragCount;
    private int dragIndex;
    private int activeSlot = 39;
    private int displayCount;
    private int[] cellLevels = new int[78];
    /**
     * cellWidth and cellHeight widen the visibility test around a cell's point, and maxCols and
     * maxRows cap scrolling: dragStartX can reach at most 88 * 5 - 176 = 264.
     */
    private int cellWidth = 60;
    private int cellHeight = 40;
    private int maxCols = 5;
    private int maxRows = 3;
    private int stateCode = 3;
    /**
     * moveCursor redirects cells of gridSize or more only while currentEvent is 1; otherwise it
     * accepts them unchanged.
     */
    private int currentEvent;
    private int attackCount;
    private int abandonCount;
    private PaintBoard paintBoard;
    private String currentText;
    private SCImage tileImage;

    // Moves the cursor to a cell; cells outside the grid are redirected through the neighbour tables,
    // then the view is scrolled so the cell stays visible.
    private void moveCursor(int cell, int key) {
        // A -1 read from a neighbour table and passed in directly is therefore a no-op.
        if (cell < 0) {
            return;
        }
        if (currentEvent == 1) {
            if (cell >= gridSize) {
                // This check runs before any table is consulted, so in these three activeSlot
                // values key 7 never moves the cursor onto a redirected cell.
                if (key == 7 && (activeSlot == 15 || activeSlot == 8 || activeSlot == 4)) {
                    return;
                }
                // Only one redirection step is taken, and the chosen cell is always below
                // gridSize. Example: cell 13 with key 8 skips slotLevels2, then left (17), right
                // (20) and down (12) all fail the gridSize test, so the method returns without
                // moving.
                if (key != 8 && (slotLevels2[cell] < gridSize) && (slotLevels2[cell] + baseSlot != activeSlot) && (slotLevels2[cell] >= 0)) {
                    cell = slotLevels2[cell];
                } else if (key != 6 && (leftNeighbors[cell] < gridSize) && ((leftNeighbors[cell] + baseSlot != activeSlot) & (leftNeighbors[cell] >= 0))) {
                    cell = leftNeighbors[cell];
                } else if (key != 7 && (rightNeighbors[cell] < gridSize) && ((rightNeighbors[cell] + baseSlot != activeSlot) & (rightNeighbors[cell] >= 0))) {
                    cell = rightNeighbors[cell];
                } else if (key != 9 && (downNeighbors[cell] < gridSize) && ((downNeighbors[cell] + baseSlot != activeSlot) & (downNeighbors[cell] >= 0))) {
                    cell = downNeighbors[cell];
                } else {
                    return;
                }
            }
        }
        activeSlot = cell + baseSlot;
        // The view moves by at most one step per call, so a cell more than one step outside may
        // stay off screen. Example: cell 0 (x 50) with dragCount 1 (dragStartX 88) gives 50 < 88,
        // so the view steps back to 0.
        if (cellLevels[cell << 1] < dragStartX) {
            if (dragCount > 0) {
                dragCount--;
            }
            dragStartX = dragCount * panelHeight;
            cursorX2 = -cellSize;
        }
        // Example: cell 3 (x 296) with dragStartX 0 gives 356 > 176, so dragCount becomes 1 and
        // dragStartX 88. A step to dragCount 4 (352 + 176 > 440) is clamped back to 264 and
        // dragCount 3.
        if (cellLevels[cell << 1] + cellWidth > screenWidth + dragStartX) {
            dragCount++;
            dragStartX = dragCount * panelHeight;
            if (dragStartX + screenWidth > panelHeight * maxCols) {
                dragStartX = panelHeight * maxCols - screenWidth;
                dragCount--;
            }
            cursorX2 = cellSize;
        }
        if (cellLevels[(cell << 1) + 1] - cellHeight < dragStartY) {
            if (dragIndex > 0) {
                dragIndex--;
            }
            dragStartY = dragIndex * panelWidth;
            hitY = -cellSize;
        }
        // The bottom test adds boardY. With boardY 0, a step to dragIndex 2 (208 + 208 > 312) is
        // pulled back to dragStartY 104 and dragIndex 1.
        if (cellLevels[(cell << 1) + 1] + cellHeight + boardY > screenHeight + dragStartY) {
            dragIndex++;
            dragStartY = dragIndex * panelWidth;
            if (dragStartY + screenHeight > panelWidth * maxRows + boardY) {
                dragStartY = panelWidth * maxRows - screenHeight + boardY;
                dragIndex--;
            }
            hitY = cellSize;
        }
        // stateCode is set only when a cell was accepted; every early return leaves it unchanged.
        stateCode = 1;
    }

    /**
     * Always returns 0, whatever readStatus does with the value.
     */
    public final int readValue(int value) {
        readStatus(value);
        return 0;
    }

    private int cellLoaded[] = new int[15];
    private int baseSlot;
    private int[] buildingLevels = new int[73];
    private int gridSize = 12;
    private int[] rightNeighbors = new int[39];
    private int[] downNeighbors = new int[39];
    private int[] slotLevels2 = new int[39];
    private int leftNeighbors[] = new int[39];
    private int cardTop;
    private int listTop;
    private int maxPlayers = 5;
    /**
     * A value above 1 makes drawItemList use its alternate highlight for the selected row.
     */
    private int pendingDelay;
    private SCV8Array activeList;
    /**
     * drawItemList maps ids of 200 and up to chatLines, 170 to 199 to unitNames and anything lower
     * to itemNames; unitNames has 22 entries, covering ids 170 to 191.
     */
    private String[] itemNames = new String[160];
    private int slotCount = 5;
    private int[] historyTimes = new int[5];
    private String[] chatLines = new String[100];
    private int leftArrowFlash;
    private int downArrowFlash;
    private String[] unitNames = new String[22];
    /**
     * dialogState chooses which of these arrays supplies the bottom-bar label, indexed by
     * labelIndex.
     */
    private String[] modeZeroLabels = new String[12];
    private String[] modeOneLabels = new String[6];
    private String[] modeTwoLabels = new String[12];
    private int labelIndex;
    private int dialogState;
    private int menuStateC;
    private SCImage[] buttonIcons = new SCImage[5];

    /**
     * Draws a framed box of maxPlayers rows showing the array entries from first onward and
     * highlights the row whose index equals selected. When the array holds more than maxPlayers
     * entries it adds scroll arrows, and it always finishes with the bottom bar and its label.
     */
    private void drawItemList(SCV8Array array, int x, int y, int first, int selected) {
        // The frame starts 15 pixels above y, 12 for the header plus 3 for the border, and rows
        // begin 9 pixels below top.
        int top = y - 12 - 3;
        // Each fill uses the value set just before it, and each layer is inset one pixel from the
        // one before, building the border from x to x + 3.
        board.setFont(0);
        board.fillRect(x, top, boxWidth, rowHeight * maxPlayers + 12 + 5);
        board.setFont(5002581);
        board.fillRect(x + 1, top + 1, boxWidth - 2, rowHeight * maxPlayers - 1 + 12 + 4);
        board.setFont(1315603);
        board.fillRect(x + 2, top + 2, boxWidth - 3, rowHeight * maxPlayers - 2 + 12 + 3);
        board.setFont(5002581);
        board.fillRect(x + boxWidth - 3, top + 3, 1, rowHeight * maxPlayers - 3 + 12 + 2);
        board.setFont(0);
        board.fillRect(x + 3, top + 3, boxWidth - 6, rowHeight * maxPlayers - 3 + 12 + 3);
        board.setFont(2630696);
        // These 5-pixel strips above and below the rows hold the scroll arrows and are painted
        // even when no arrows follow, so the frame looks the same either way.
        board.fillRect(x + 3, top + 3, boxWidth - 6, 5);
        board.fillRect(x + 3, top + maxPlayers * rowHeight + 3 + 6, boxWidth - 6, 5);
        // Row r is drawn at top + 9 + r * rowHeight; with y 50 and rowHeight 14, row 2 lands at 35
        // + 28 + 9 = 72.
        for (centerX = 0; centerX < maxPlayers; centerX++) {
            drawY = top + centerX * rowHeight + 3 + 6;
            if (centerX + first == selected) {
                if (pendingDelay > 1) {
                    board.setFont(9217140);
                    board.fillRect(x + 3, drawY, boxWidth - 7, rowHeight - 1);
                    board.setFont(0);
                } else {
                    board.setFont(3949620);
                    board.fillRect(x + 3, drawY, boxWidth - 7, rowHeight - 1);
                    board.setFont(10534762);
                }
            } else {
                board.setFont(2630696);
                board.fillRect(x + 3, drawY, boxWidth - 7, rowHeight - 1);
                board.setFont(10534762);
            }
            // Every one of the maxPlayers rows reads entry first + row, whatever array.size() is.
            cellIndex = array.getIntAt(first + centerX);
            // Example: id 205 shows chatLines[5], 172 shows unitNames[2], and 42 shows
            // itemNames[42].
            if (cellIndex >= 200) {
                currentText = chatLines[cellIndex - 200];
            } else {
                if (cellIndex >= 170) {
                    currentText = unitNames[cellIndex - 170];
                } else {
                    currentText = itemNames[cellIndex];
                }
            }
            // setLabel's result is used as the text width. The frame for this call is already
            // drawn at the old boxWidth, so a widened box appears in full only on the next draw.
            bandIndex = board.setLabel(fontId, currentText);
            if (bandIndex + 7 > boxWidth) {
                boxWidth = bandIndex + 10;
            }
            board.drawStringAt(currentText, x + (boxWidth >> 1), drawY + 1, 32);
            // The marker sits at the box's right edge, margin / 2 = 10 pixels below the row's top.
            if (isSpecialItem(cellIndex) == 1) {
                board.setFont(7305815);
                drawArrow(x + boxWidth - 5, drawY + (margin >> 1), 1);
            }
        }
        textY = array.size();
        if (textY > maxPlayers) {
            if (leftArrowFlash > 0) {
                board.setFont(3949620);
                board.fillRect(x + 3, top + 3, boxWidth - 6, 5);
            } else {
                board.setFont(2630696);
                board.fillRect(x + 3, top + 3, boxWidth - 6, 5);
            }
            if (downArrowFlash > 0) {
                board.setFont(3949620);
                board.fillRect(x + 3, top + maxPlayers * rowHeight + 3 + 6, boxWidth - 6, 5);
            } else {
                board.setFont(2630696);
                board.fillRect(x + 3, top + maxPlayers * rowHeight + 3 + 6, boxWidth - 6, 5);
            }
            // The arrow is drawn in the alternate value while its counter is positive; the
            // decrement here means the five ticks set by scrollList last five draws.
            if (leftArrowFlash > 0) {
                board.setFont(65280);
                drawArrow(x + (boxWidth >> 1) - 2, top + 3 + 1, 0);
                leftArrowFlash--;
            } else {
                board.setFont(7305815);
                drawArrow(x + (boxWidth >> 1) - 2, top + 3 + 1, 0);
            }
            if (downArrowFlash > 0) {
                board.setFont(65280);
                drawArrow(x + (boxWidth >> 1) - 2, top + maxPlayers * rowHeight + 3 + 6 + 4, 2);
                downArrowFlash--;
            } else {
                board.setFont(7305815);
                drawArrow(x + (boxWidth >> 1) - 2, top + maxPlayers * rowHeight + 3 + 6 + 4, 2);
            }
        }
        drawBackground(0, 1);
        board.setFont(16777215);
        // Any dialogState other than 0, 1 or 2 draws no label. modeOneLabels has only 6 entries,
        // so an out-of-range labelIndex is reset to 0 and stays reset.
        if (dialogState == 0) {
            board.drawStringAt(modeZeroLabels[labelIndex], screenWidth >> 1, screenHeight - margin - 1, 32);
        } else {
            if (dialogState == 1) {
                if (labelIndex > 5) {
                    labelIndex = 0;
                }
                board.drawStringAt(modeOneLabels[labelIndex], screenWidth >> 1, screenHeight - margin - 1, 32);
            } else {
                if (dialogState == 2) {
                    board.drawStringAt(modeTwoLabels[labelIndex], screenWidth >> 1, screenHeight - margin - 1, 32);
                }
            }
        }
    }

    // dir: 0 up, 1 right, 2 down, 3 left
    private void drawArrow(int x, int y, int dir) {
        // Rows 1, 3 and 5 pixels wide stack downward from the apex at (x, y); the other directions
        // use triangles whose tip is (x, y), and any other dir draws nothing.
        if (dir == 0) {
            board.fillRect(x, y, 1, 1);
            board.fillRect(x - 1, y + 1, 3, 1);
            board.fillRect(x - 2, y + 2, 5, 1);
        } else {
            if (dir == 1) {
                board.fillTriangle(x, y, x - 3, y - 3, x - 3, y + 3);
            } else {
                if (dir == 2) {
                    board.fillTriangle(x, y, x - 2, y - 3, x + 3, y - 3);
                } else {
                    if (dir == 3) {
                        board.fillTriangle(x, y, x + 3, y - 3, x + 3, y + 3);
                    }
                }
            }
        }
    }

    /**
     * drawItemList compares the result with 1, so every id outside these six returns 0 and gets no
     * marker.
     */
    private static int isSpecialItem(int id) {
        if (id == 0 || id == 7 || id == 17 || id == 41 || id == 42 || id == 87) {
            return 1;
        }
        return 0;
    }

    private void drawBackground(int leftIndex, int rightIndex) {
        // Tiles are laid every 16 pixels until the screen width is covered: 11 tiles at x 0 to
        // 160, placed at y = 208 - 20 - 2 = 186.
        for (index = 0; 16 * index < screenWidth; index++) {
            board.drawImageAt(tileImage, 16 * index, screenHeight - margin - 2);
        }
        // A negative index leaves that corner empty; the right icon is anchored with 16 at the
        // screen's right edge.
        if (leftIndex >= 0) {
            board.drawImageAt(buttonIcons[leftIndex], 0, screenHeight - 17);
        }
        if (rightIndex >= 0) {
            board.drawImageAnchored(buttonIcons[rightIndex], screenWidth, screenHeight - 17, 16);
        }
    }

    private void drawLabelBox(String s, int x, int y, int width) {
        // The first drawTextBox call, with last argument 1, is used only for its return value,
        // which sets the height of the four nested frames drawn below (menuStateC + 8 down to
        // menuStateC + 2).
        menuStateC = board.drawTextBox(s, 0, 0, 0, width - 8, 0, 1);
        board.setFont(1447704);
        board.fillRect(x, y, width, menuStateC + 8);
        board.setFont(8556660);
        board.fillRect(x + 1, y + 1, width - 2, menuStateC + 6);
        board.setFont(4015153);
        board.fillRect(x + 2, y + 2, width - 4, menuStateC + 4);
        board.setFont(1251851);
        board.fillRect(x + 3, y + 3, width - 6, menuStateC + 2);
        board.setFont(16777215);
        // The text is placed inside the innermost frame, 4 pixels in, using the same width - 8
        // that was used for the height figure.
        board.drawTextBox(s, x + 4, y + 4, 0, width - 8, 0, 0);
    }
}
