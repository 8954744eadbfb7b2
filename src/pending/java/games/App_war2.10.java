/*
 * Draws several screens of a small-screen game UI onto the inherited `board` canvas: a framed,
 * tiled panel with flashing scroll arrows, a nested-rectangle box, a "please wait" overlay with a
 * hint, a chat screen with three channel tabs and text fields, and a wrapped, scrollable text
 * panel with a scrollbar. The methods share int fields such as index, textY, rowHeight and
 * attackLevelPos as scratch, so each call overwrites them. drawScrollText sets buttonH, which
 * drawFrame and drawScrollArrows then read as the panel height, so it must run first for those to
 * match. Flash counters drop by one per draw, so a value set elsewhere lights an arrow for that
 * many frames.
 */
package games;

import unnamed.OpcodeHandler;
import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.SCImage;
import dalroria.SCV8String;

public class App_war2 extends PaintCommands {
    private int phase = 1;
    private int bufferMode = 0;
    private int cursor = 0;
    private int clickCount = 0;
    /**
     * Loop counter shared by every drawing loop in the class.
     */
    private int index;
    private int colCount;
    private int actionIcon;
    private int cursorX2;
    private int cursorY2;
    private int drawY;
    private int bandIndex;

    private int rowHeight;

    private int attackLevelPos;
    private int textY;

    /**
     * Logical screen size; clips are reset to this full rectangle after each narrowed draw.
     */
    private int screenWidth = 176;
    private int screenHeight = 208;

    private int margin = 20;
    /**
     * Layout unit for the chat screen: (gridRows2 << 2) + 8 = 88 places the player-name field, and
     * (gridRows2 << 1) + 8 = 48 places the speech field.
     */
    private int gridRows2 = 20;

    private int boxWidth;
    private int boardY;

    private int dragStartY;

    private int[] cellLevels = new int[78];
    /**
     * Number of remaining full chat redraws; drawChatBoard decrements it, and once it reaches 0
     * only drawIcons runs.
     */
    private int stateCode = 3;

    private SCImage imageLoader;
    private SCImage flagImage;
    private SCImage resviewRsIcon;
    private SCImage helmetImage;
    private SCImage bottomEdgeImage;

    private SCV8String textBuffer = new SCV8String();

    private String[] buildingNames = new String[22];

    /**
     * Field initialisers run in order, so margin is already 20 here and bottomGap starts at 20.
     */
    private int bottomGap = margin;

    private int leftArrowFlash;
    private int downArrowFlash;
    private int ackCount;
    private int downArrowFlash2;
    private int barHeight;
    private int listId;
    /**
     * -1 highlights the speech field and -2 highlights the player-name field in drawChatBoard.
     */
    private int focusIndex = -1;
    private int chatChannel;
    private String chatInput = "";
    private String chatSuffix = "";
    private String[] hintStrings = new String[28];
    private int flashTimer;
    private int filterMode;
    private int buttonH;
    private GameUI1 gameUi;
    private int animFrame2;
    private SCImage[] loadingIcons = new SCImage[3];
    private String hintText = "";
    private SCImage[] hintImages = new SCImage[3];
    private SCImage[] tabIconsOff = new SCImage[3];
    private SCImage boardImage;

    private int scrollOffset;
    private int contentHeight;
    /**
     * Stays 0 until drawChatBoard has opened the chat images once, then becomes 1.
     */
    private int assetsLoaded;

    /**
     * Builds a frame buttonH high out of clipped slices of flagImage. For buttonH = 150, the top
     * clip shows image rows 0–31. The loop runs for i = 0, 1, 2 (while i*30 < 89) and repeats
     * image rows 31–61 down to y+121. The bottom clip at y+120 draws the image at y+59, which
     * shows rows 61–91.
     */
    private void drawFrame(int x, int y) {
        board.setClip(x, y, 170, 31);
        board.drawImage(flagImage, x, y);
        board.drawImage(resviewRsIcon, x + 5 + 160, y);
        for (this.index = 0; this.index * 30 < buttonH - 61; this.index++) {
            board.setClip(x, y + 31 + this.index * 30, 170, 30);
            board.drawImage(flagImage, x, y + this.index * 30);
            board.drawImage(resviewRsIcon, x + 5 + 160, y + this.index * 30);
        }
        board.setClip(x, y + buttonH - 30, 170, 30);
        board.drawImage(flagImage, x, y + (buttonH - 91));
        board.drawImage(resviewRsIcon, x + 5 + 160, y + (buttonH - 91));
        // The clip is restored before the edge tiles so they are not cut by the last slice clip.
        board.setClip(0, 0, screenWidth, screenHeight);
        for (this.index = 0; this.index < 10; this.index++) {
            board.drawImage(helmetImage, x + 5 + 16 * this.index, y);
            board.drawImage(bottomEdgeImage, x + 5 + 16 * this.index, y + buttonH - 7);
        }
        board.setColor(1841948);
        // Painted last, this covers the interior and leaves only the 7-pixel top and bottom bands
        // and the 5-pixel side strips of the frame images visible.
        board.fillRect(x + 5, y + 7, 160, buttonH - 7 - 7);
    }

    /**
     * Both arrows sit at the horizontal centre, 8 px inside the top and bottom of a panel buttonH
     * high. Each uses the bright colour while its counter is positive and consumes one tick per
     * draw.
     */
    private void drawScrollArrows(int top) {
        if (this.leftArrowFlash > 0) {
            this.leftArrowFlash -= 1;
            board.setColor(10534762);
            drawArrow(screenWidth >> 1, top + 8, 0);
        } else {
            board.setColor(5531442);
            drawArrow(screenWidth >> 1, top + 8, 0);
        }
        if (this.downArrowFlash > 0) {
            this.downArrowFlash -= 1;
            board.setColor(10534762);
            drawArrow(screenWidth >> 1, top + buttonH - 8, 2);
            return;
        }
        board.setColor(5531442);
        drawArrow(screenWidth >> 1, top + buttonH - 8, 2);
    }

    /**
     * Each fill covers most of the previous one, leaving 1-pixel rings. For x = 10 and width = 20:
     * fillColor spans 8–32, middleColor 9–31, innerColor 10–31, and borderColor 10–30, so
     * innerColor shows only along the right and bottom edges.
     */
    private void drawBorderedBox(int x, int y, int width, int height, int borderColor, int middleColor, int innerColor, int fillColor) {
        board.setColor(fillColor);
        board.fillRect(x - 2, y - 2, width + 4, height + 4);
        board.setColor(middleColor);
        board.fillRect(x - 1, y - 1, width + 2, height + 2);
        board.setColor(innerColor);
        board.fillRect(x, y, width + 1, height + 1);
        board.setColor(borderColor);
        board.fillRect(x, y, width, height);
    }

    private void showHint() {
        // A new hint is chosen only when flashTimer is a multiple of 5 or no hint text exists yet;
        // otherwise the cached hintText is redrawn.
        if ((this.flashTimer % 5 == 0) || this.hintText.equals("")) {
            showTimeoutDialog();
            this.textBuffer.clear();
            this.textBuffer.appendString("小提示：");
            // Pick a hint through the script machine: opcode 37 with a single argument of 28
            OpcodeHandler handler = super.opcodeHandler;
            handler.machine.reset();
            handler.machine.args.count = 1;
            handler.machine.args.values[0] = 28;
            int hintIndex;
            // A negative script result is mirrored to positive before it is used as an index into
            // the 28-entry hintStrings.
            if ((hintIndex = handler.executeOpcode(37)) < 0) {
                hintIndex = -hintIndex;
            }
            this.textBuffer.appendString(this.hintStrings[hintIndex]);
            this.hintText = null;
            this.hintText = this.textBuffer.toString();
        }
        this.textBuffer.clear();
        this.textBuffer.appendString("小提示：");
        this.textBuffer.appendString(this.hintStrings[1]);
        // The returned wrapped height, at width screenWidth - 32, sizes the panel.
        this.rowHeight = board.drawWrappedText(this.textBuffer, 0, 0, 0, screenWidth - 32, 0, 1);
        // Panel height is text plus 84. For rowHeight 30 this gives 114, and (208 - 114) >> 1 = 47
        // centres it, because >> binds looser than minus.
        this.textY = this.rowHeight + 48 + 36;
        board.setColor(0);
        this.attackLevelPos = screenHeight - this.textY >> 1;
        board.fillRect(0, this.attackLevelPos, screenWidth, this.textY);
        board.setColor(8421504);
        board.drawLine(0, this.attackLevelPos, screenWidth, this.attackLevelPos);
        board.drawLine(0, this.attackLevelPos + this.textY, screenWidth, this.attackLevelPos + this.textY);
        // Moves textY to 16 px below the panel top, e.g. 47 + 16 = 63.
        this.textY = (screenHeight - this.textY >> 1) + 16;
        // With gridRows2 = 20, (176 - 67 - 60) >> 1 = 24 and 176 / 16 = 11, so the icon sits at x
        // = 13 and the label below is positioned at 176 - 24 + 11 = 163.
        board.drawImage(this.loadingIcons[this.animFrame2], (screenWidth - 67 - (this.gridRows2 * 3) >> 1) - screenWidth / 16, this.textY);
        board.setColor(16777215);
        board.drawString("请稍候...", screenWidth - (screenWidth - 67 - (this.gridRows2 * 3) >> 1) + screenWidth / 16, this.textY + 18, 18);
        board.setColor(3489090);
        // Backing box 2 px larger on each side than the hint text area that starts at textY + 52.
        board.fillRect(14, (this.textY + 36) + 16 - 2, (screenWidth - 32) + 4, this.rowHeight + 4);
        board.setColor(9544585);
        board.drawWrappedText(this.hintText, 16, (this.textY + 36) + 16, 0, screenWidth - 32, 0, 0);
        // Cycles 0, 1, 2 through the three loadingIcons, one step per call.
        this.animFrame2 = (this.animFrame2 + 1) % 3;
    }

    private void drawChatBoard() {
        if (this.stateCode > 0) {
            if (this.assetsLoaded == 0) {
                this.boardImage = this.imageLoader.open("/chat_board.png");
                this.hintImages[0] = this.imageLoader.open("/chat_0_on.png");
                this.hintImages[1] = this.imageLoader.open("/chat_1_on.png");
                this.hintImages[2] = this.imageLoader.open("/chat_2_on.png");
                this.tabIconsOff[0] = this.imageLoader.open("/chat_0_off.png");
                this.tabIconsOff[1] = this.imageLoader.open("/chat_1_off.png");
                this.tabIconsOff[2] = this.imageLoader.open("/chat_2_off.png");
                this.assetsLoaded = 1;
            }
            // The bright arrow triangles are larger than the dim ones, so a flashing arrow also
            // grows.
            fillScreen(2699291);
            this.textY = 2;
            if (this.ackCount > 0) {
                this.ackCount -= 1;
                board.setColor(10534762);
                board.fillTriangle(25, 14, 32, 7, 32, 21);
            } else {
                board.setColor(5531442);
                board.fillTriangle(26, 14, 31, 9, 31, 19);
            }
            if (this.downArrowFlash2 > 0) {
                this.downArrowFlash2 -= 1;
                board.setColor(10534762);
                board.fillTriangle(screenWidth - 25, 14, screenWidth - 32, 7, screenWidth - 32, 21);
            } else {
                board.setColor(5531442);
                board.fillTriangle(screenWidth - 26, 14, screenWidth - 31, 9, screenWidth - 31, 19);
            }
            // Tiles boardImage every 16 px across the full width as the tab strip background at y
            // = 27.
            for (this.index = 0; this.index * 16 < screenWidth; this.index++) {
                board.drawImage(this.boardImage, 16 * this.index, (this.textY + 24) + 2 - 1);
            }
            for (this.index = 0; this.index < 3; this.index++) {
                if (this.chatChannel == this.index) {
                    // Tab positions work out to x = 13, 63 and 113 for index 0–2, spaced 50 px
                    // apart.
                    board.drawImage(this.hintImages[this.index], 2 * (((screenWidth / 2) - 50) + (50 * this.index)) - 49 >> 1, this.textY);
                } else {
                    board.drawImage(this.tabIconsOff[this.index], 2 * (((screenWidth / 2) - 50) + (50 * this.index)) - 49 >> 1, this.textY);
                }
            }
            this.drawY = margin / 2 + 4;
            // Fields start 24 px below the tabs, at y = 26.
            this.textY = (this.textY + margin) + 4;
            // Only channel 2 adds a player-name row. It pushes textY to 38 and then 62 for the
            // speech row, instead of 50.
            if (this.chatChannel == 2) {
                this.drawY = 4;
                this.textY += (margin + 4) / 2;
                board.setColor(16777215);
                board.drawString("玩家名称", 4, this.textY, 0);
                this.attackLevelPos = (this.gridRows2 << 2) + 8;
                if (this.focusIndex == -2) {
                    board.setColor(16762442);
                    board.fillRect(this.attackLevelPos - 2, this.textY - 2, (screenWidth - 40) - this.attackLevelPos + 4, margin + 4);
                }
                board.setColor(16777215);
                board.fillRect(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, margin);
                // The clip keeps long names from spilling past the 48-px field.
                board.setClip(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, screenHeight);
                board.setColor(4473924);
                board.drawString(this.chatSuffix, this.attackLevelPos, this.textY, 0);
                board.setClip(0, 0, screenWidth, screenHeight);
            }
            this.textY = (this.textY + margin) + 4;
            board.setColor(16777215);
            board.drawString("发言", 4, this.textY, 0);
            this.attackLevelPos = (this.gridRows2 << 1) + 8;
            if (this.focusIndex == -1) {
                board.setColor(16762442);
                board.fillRect(this.attackLevelPos - 2, this.textY - 2, (screenWidth - 40) - this.attackLevelPos + 4, margin + 4);
            }
            board.setColor(16777215);
            board.fillRect(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, margin);
            board.setClip(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, screenHeight);
            board.setColor(4473924);
            board.drawString(this.chatInput, this.attackLevelPos, this.textY, 0);
            board.setClip(0, 0, screenWidth, screenHeight);
            drawBackground(3, 1);
            // The scrollbar is drawn only when the list reports a positive row value, which also
            // keeps the thumb-length division from dividing by zero.
            this.rowHeight = this.gameUi.getRowValue(this.listId);
            if (this.rowHeight > 0) {
                board.setColor(5328443);
                board.fillRect(screenWidth - 4, this.barHeight, 4, this.gameUi.readAttributeD(this.listId));
                board.setColor(10544256);
                // getRowState is read as a percentage of the track. For a track of 100, row value
                // 4 and state 50, the thumb starts 50 px down and is 25 px long.
                board.fillRect(screenWidth - 3, this.barHeight + ((this.gameUi.getRowState(this.listId) * this.gameUi.readAttributeD(this.listId)) / 100), 2, this.gameUi.readAttributeD(this.listId) / this.rowHeight);
            }
            this.stateCode -= 1;
        }
        drawIcons();
    }

    private void drawScrollText(String text, int color) {
        board.setColor(color);
        // For filterMode 0 and bottomGap 20, buttonH = 208 - 20 - 20 = 168, and the filled area is
        // 188 high.
        this.buttonH =((this.screenHeight - this.bottomGap) - 20) - this.filterMode;
        board.fillRect(0, this.filterMode, this.screenWidth, this.buttonH + 20);
        board.setClip(0, (this.filterMode + 10), this.screenWidth, this.buttonH + 10);
        board.setColor(16777215);
        // scrollOffset is added to the text's y, so a negative offset scrolls the text up within
        // the clipped area.
        this.contentHeight = board.drawWrappedText(text, 4, (this.filterMode + 10) + this.scrollOffset, 0, this.screenWidth - 8, 0, 0);
        board.setClip(0, 0, this.screenWidth, this.screenHeight);
        // A scrollbar appears only when the wrapped text is taller than buttonH, which also keeps
        // the divisor below positive.
        if (this.contentHeight > this.buttonH) {
            this.actionIcon = this.screenHeight >> 4;
            this.bandIndex = this.buttonH + 20;
            board.setColor(4015153);
            board.fillRect(this.screenWidth - 2, this.filterMode, 2, this.bandIndex);
            board.setColor(10544256);
            // The thumb is screenHeight >> 4 = 13 px on a 188-px track. For contentHeight 268 and
            // scrollOffset -50, it moves 50 × 175 / 100 = 87 px down.
            this.rowHeight = (-this.scrollOffset * (this.bandIndex - this.actionIcon)) / (this.contentHeight - this.buttonH);
            // Clamps the thumb so it never runs past the end of the track.
            if (this.rowHeight + this.actionIcon > this.bandIndex) {
                this.rowHeight = this.bandIndex - this.actionIcon;
            }
            board.fillRect(this.screenWidth - 2, this.filterMode + this.rowHeight, 2, this.actionIcon);
        }
    }
}
