/*
 * Draws one frame of a scrolling city map for a phone-sized screen and then advances the game with
 * tick(). Map tiles are rendered once into an offscreen paintBoard and copied to the inherited
 * board on each redraw. Buildings, level badges, a selection marker, a minimap, countdown timers
 * and the selected building's name are then drawn over that copy. Redraws run only while stateCode
 * is positive, and a scroll step forces both a redraw and a tile rebuild. Every field is shared
 * state between the loops, so reused counters such as chatType, cellIndex and textY hold different
 * meanings from one section to the next.
 */
package games;

import unnamed.PaintCommands;
import dalroria.PaintBoard;
import dalroria.SCImage;
import dalroria.SCV8String;

/**
 * Keeps its drawing state in instance fields rather than locals, so drawScreen() overwrites
 * scratch fields such as attackLevelPos, textY and centerX many times within one call.
 */
public class App_war2 extends PaintCommands {
    private int phase;
    private int bufferMode;
    private int cursor;
    private int clickCount;
    private int index;
    private int chatType;
    private int actionIcon;
    private int cursorX2;
    private int cursorY2;
    private int centerX;
    private int drawY;
    private int bandIndex;
    private int rowHeight;
    private int cellIndex;
    private int attackLevelPos;
    private int textY;
    private int screenWidth;
    private int screenHeight;
    private int panelWidth;
    private int panelHeight;
    private int cursorX3;
    private int boardY;
    private int hitPause;
    /**
     * Current horizontal scroll offset in pixels, subtracted from every map coordinate before
     * drawing.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Signed horizontal scroll step added to cursorX once per call, and 0 when no horizontal
     * scroll is running.
     */
    private int gridStep;
    /**
     * Signed vertical scroll step for cursorY, with the same clamping rule as gridStep.
     */
    private int hitY;
    /**
     * Target offset where a horizontal scroll stops.
     */
    private int dragStartX;
    private int dragStartY;
    private int dragCount;
    private int dragIndex;
    private int activeSlot;
    private int displayCount;
    /**
     * Holds x,y pairs for each displayed building slot: entry 2i is the x and entry 2i+1 is the y
     * of local slot i, so 78 entries hold 39 slots.
     */
    private int[] cellLevels;
    private int buttonHeight;
    private int iconSize;
    private int labelOffsetY;
    private int columnCount;
    private int maxRows;
    /**
     * Counts the frames still to be redrawn; each redraw decrements it, and the starting value of
     * 3 gives three redraws.
     */
    private int stateCode;
    private int currentEvent;
    private int defaultEvent;
    /**
     * Offscreen surface that caches the rendered tiles, so tiles are not redrawn while only
     * overlays change.
     */
    private PaintBoard paintBoard;
    private SCImage imageLoader;
    private SCImage currentImage;
    /**
     * Building frames indexed by level*3 plus a state of 0, 1 or 2, filled lazily and tracked by
     * buildingLoaded.
     */
    private SCImage[] buildingImages;
    private int[] buildingLoaded;
    private int[] buildableSlots;
    private SCImage dialogImage;
    private SCImage dialogBackImage;
    private SCImage dialogFrameImage;
    private int tickCounter;
    /**
     * Set to 1 once the fighter and mothership sprites have been loaded, so they are loaded only
     * once.
     */
    private int frameIndex;
    private SCImage fighterSprite;
    private SCImage fighterSpriteAlt;
    private SCImage menuIconImage;
    private int menuIndex;
    /**
     * Tile images for the 15 map cells, loaded on first sight; cellVisible is cleared and refilled
     * on every tile rebuild.
     */
    private SCImage[] cellImages;
    private int[] cellLoaded;
    private int[] cellVisible;
    /**
     * Global slot number of local slot 0; buildings are read at chatType + baseSlot, so a value of
     * 39 shows slots 39 to 72.
     */
    private int baseSlot;
    private int[] buildingLevels;
    private int[] unitFlags;
    private int[] buildingLevels2;
    private SCV8String textBuffer;
    private int dialogCode;
    private String[] buildingNames;
    private int activeSlots;
    private int slotCount;
    /**
     * Parallel queues: historyTimes holds seconds remaining and historySlots holds the global slot
     * each entry belongs to.
     */
    private int[] historyTimes;
    private int[] historySlots;
    private int ackMode;
    private int cityIndex;
    private int[] cityLevels;
    private SCImage arrowIcon;
    private SCImage bgImageD;
    private SCImage bgImageE;
    private SCImage bgImageF;
    private SCImage bgImageG;
    private int actionDone;
    private String hintTitle;
    private int flipY;
    private int scaleX;
    private int helpShown;
    private int rmsTradeId;
    private int effectIndex;
    /**
     * Parallel arrays of local slot indexes and remaining seconds, with effectIndex entries in
     * use.
     */
    private int[] candidateIndexes;
    private int[] effectColorsB;

    /**
     * Sets a 176x208 screen and 104x88 tiles in a 5-column, 3-row grid, and selects slot 39 at
     * start.
     */
    public App_war2() {
        this.phase = 1;
        this.bufferMode = 0;
        this.cursor = 0;
        this.clickCount = 0;
        this.screenWidth = 176;
        this.screenHeight = 208;
        this.panelWidth = 104;
        this.panelHeight = 88;
        this.activeSlot = 39;
        this.cellLevels = new int[78];
        this.buttonHeight = 30;
        this.iconSize = 15;
        this.labelOffsetY = -40;
        this.columnCount = 5;
        this.maxRows = 3;
        this.stateCode = 3;
        this.defaultEvent = 201;
        this.buildingImages = new SCImage[66];
        this.buildingLoaded = new int[66];
        this.buildableSlots = new int[66];
        this.cellImages = new SCImage[15];
        this.cellLoaded = new int[15];
        this.cellVisible = new int[15];
        this.buildingLevels = new int[73];
        this.unitFlags = new int[73];
        this.buildingLevels2 = new int[73];
        this.textBuffer = new SCV8String();
        this.dialogCode = -444;
        this.buildingNames = new String[22];
        this.slotCount = 5;
        this.historyTimes = new int[5];
        this.historySlots = new int[5];
        this.ackMode = 1;
        this.cityLevels = new int[100];
        this.flipY = 1;
        this.scaleX = 1;
        this.candidateIndexes = new int[34];
        this.effectColorsB = new int[34];
    }

    /**
     * Each call moves any active scroll one step, repaints when stateCode asks for it, and always
     * ends with tick(). Example: cursorX 0, gridStep 12, target 30 gives 12, then 24, then 36,
     * which is clamped to 30 and stops the scroll.
     */
    private void drawScreen() {
        // scroll horizontally toward the target offset
        if (this.gridStep != 0) {
            // Forces both a redraw and a tile rebuild on every frame of the scroll, because the
            // offset changes each frame.
            this.stateCode = 1;
            this.ackMode = 1;
            this.cursorX += this.gridStep;
            if (this.gridStep > 0) {
                // Clamps at the target so a step that does not divide the distance cannot
                // overshoot, and clearing the step ends the scroll.
                if (this.cursorX > this.dragStartX) {
                    this.cursorX = this.dragStartX;
                    this.gridStep = 0;
                }
            } else if (this.cursorX < this.dragStartX) {
                this.cursorX = this.dragStartX;
                this.gridStep = 0;
            }
        }
        // scroll vertically toward the target offset
        if (this.hitY != 0) {
            this.stateCode = 1;
            this.ackMode = 1;
            this.cursorY += this.hitY;
            if (this.hitY > 0) {
                if (this.cursorY > this.dragStartY) {
                    this.cursorY = this.dragStartY;
                    this.hitY = 0;
                }
            } else if (this.cursorY < this.dragStartY) {
                this.cursorY = this.dragStartY;
                this.hitY = 0;
            }
        }
        if (this.stateCode > 0) {
            if (this.ackMode > 0) {
                // rebuild the background from the visible map tiles
                this.textY = this.dragIndex;
                if (this.hitY > 0 && this.dragIndex > 0) {
                    --this.textY;
                }
                // Clears the visibility marks before the loop sets them again for the cells it
                // draws.
                for (this.chatType = 0; this.chatType < 15; ++this.chatType) {
                    this.cellVisible[this.chatType] = 0;
                }
                this.paintBoard.setColor(0);
                this.paintBoard.drawRect(0, 0, this.screenWidth, this.screenHeight);
                rows:
                while (this.boardY + this.textY * this.panelWidth < this.screenHeight + this.cursorY && this.textY < this.maxRows) {
                    this.attackLevelPos = this.dragCount;
                    if (this.gridStep > 0 && this.dragCount > 0) {
                        --this.attackLevelPos;
                    }
                    // Column c starts at x = c*panelHeight, and columns are added until one starts
                    // past the right edge of the view.
                    while (this.attackLevelPos * this.panelHeight < this.screenWidth + this.cursorX) {
                        // Row-major cell number, for example column 2 of row 1 gives 2 + 1*5 = 7;
                        // reaching 15 ends the whole tile pass.
                        this.cellIndex = this.attackLevelPos + this.textY * this.columnCount;
                        if (this.cellIndex >= 15) {
                            break rows;
                        }
                        this.cellVisible[this.cellIndex] = 1;
                        if (this.cellLoaded[this.cellIndex] == 0) {
                            int cell = this.cellIndex;
                            // Builds the tile's resource path from a "/j" or "/" prefix, the
                            // number cell+1 and ".png", so cell 0 with defaultEvent 201 uses the
                            // "/j" prefix followed by 1.
                            this.textBuffer.reset3();
                            if (this.defaultEvent > 200) {
                                this.textBuffer.appendString("/j");
                            } else {
                                this.textBuffer.appendString("/");
                            }
                            this.textBuffer.appendCode(cell + 1);
                            this.textBuffer.appendString(".png");
                            this.cellImages[cell] = this.imageLoader.load(this.textBuffer.toString());
                            this.cellLoaded[this.cellIndex] = 1;
                        }
                        // When baseSlot is nonzero and the current city has a level, cells 3 and 4
                        // show fighter sprites in place of their tiles, and cell 4 also gets the
                        // mothership icon 16 px right and 8 px down when menuIndex is positive.
                        if (this.baseSlot != 0 && this.cityLevels[this.cityIndex] != 0) {
                            if (this.frameIndex == 0) {
                                this.fighterSprite = this.imageLoader.load("/oj4.png");
                                this.fighterSpriteAlt = this.imageLoader.load("/oj5.png");
                                this.menuIconImage = this.imageLoader.load("/mothership.png");
                                this.frameIndex = 1;
                            }
                            if (this.cellIndex == 3) {
                                this.paintBoard.drawImageAt(this.fighterSprite, this.attackLevelPos * this.panelHeight - this.cursorX,
                                        this.boardY + this.textY * this.panelWidth - this.cursorY);
                            } else if (this.cellIndex == 4) {
                                this.paintBoard.drawImageAt(this.fighterSpriteAlt, this.attackLevelPos * this.panelHeight - this.cursorX,
                                        this.boardY + this.textY * this.panelWidth - this.cursorY);
                                if (this.menuIndex > 0) {
                                    this.paintBoard.drawImageAt(this.menuIconImage, this.attackLevelPos * this.panelHeight - this.cursorX + 16,
                                            this.boardY + this.textY * this.panelWidth - this.cursorY + 8);
                                }
                            } else {
                                this.paintBoard.drawImageAt(this.cellImages[this.cellIndex], this.attackLevelPos * this.panelHeight - this.cursorX,
                                        this.boardY + this.textY * this.panelWidth - this.cursorY);
                            }
                        } else {
                            this.paintBoard.drawImageAt(this.cellImages[this.cellIndex], this.attackLevelPos * this.panelHeight - this.cursorX,
                                    this.boardY + this.textY * this.panelWidth - this.cursorY);
                        }
                        ++this.attackLevelPos;
                    }
                    ++this.textY;
                }
                // Clears the rebuild request so later frames only copy the cached tiles until a
                // scroll or another caller sets ackMode again.
                this.ackMode = 0;
            }
            // Copies the cached tiles, which erases the previous frame's overlays before the
            // buildings are drawn again.
            this.board.drawBoard(this.paintBoard, 0, 0);
            // buildings: frame 2 when flagged, frame 1 when selected, frame 0 otherwise
            for (this.chatType = 0; this.chatType < this.displayCount; ++this.chatType) {
                if (this.unitFlags[this.chatType + this.baseSlot] != 0) {
                    // Frame index is level*3 + state; for example a level-4 building that is
                    // selected uses 4*3+1 = 13.
                    this.cellIndex = this.buildingLevels[this.chatType + this.baseSlot] * 3 + 2;
                } else if (this.activeSlot == this.chatType + this.baseSlot) {
                    this.cellIndex = this.buildingLevels[this.chatType + this.baseSlot] * 3 + 1;
                } else {
                    this.cellIndex = this.buildingLevels[this.chatType + this.baseSlot] * 3;
                }
                this.buildableSlots[this.cellIndex] = 8;
                // Global slot 72 uses three images of its own while its buildingLevels2 value is
                // 0, loaded once under the tickCounter flag and picked by the frame's state,
                // cellIndex % 3.
                if (this.chatType + this.baseSlot == 72 && this.buildingLevels2[72] == 0) {
                    if (this.tickCounter == 0) {
                        this.dialogImage = this.imageLoader.load("/w00.png");
                        this.dialogBackImage = this.imageLoader.load("/w01.png");
                        this.dialogFrameImage = this.imageLoader.load("/w02.png");
                        this.tickCounter = 1;
                    }
                    if (this.cellIndex % 3 == 0) {
                        this.currentImage = this.dialogImage;
                    } else if (this.cellIndex % 3 == 1) {
                        this.currentImage = this.dialogBackImage;
                    } else {
                        this.currentImage = this.dialogFrameImage;
                    }
                } else {
                    if (this.buildingLoaded[this.cellIndex] == 0) {
                        // Loads the needed frame on demand, and a state-0 frame also loads its
                        // state-1 frame so selecting the building needs no second load.
                        this.loadFrame(this.cellIndex);
                        if (this.cellIndex % 3 == 0) {
                            this.loadFrame(this.cellIndex + 1);
                        }
                    }
                    this.currentImage = this.buildingImages[this.cellIndex];
                }
                // Centres the image on x + buttonHeight; for example x 100, width 40 and cursorX
                // 20 give 100+30-20-20 = 90 as the left edge.
                this.bandIndex = this.currentImage.getWidth() >> 1;
                this.attackLevelPos = this.cellLevels[this.chatType << 1] + this.buttonHeight - this.bandIndex - this.cursorX;
                this.textY = this.boardY + this.cellLevels[(this.chatType << 1) + 1] + this.iconSize - this.cursorY;
                this.board.drawImage(this.currentImage, this.attackLevelPos, this.textY, 1);
            }
            // level badges above the buildings
            for (this.chatType = 0; this.chatType < this.displayCount; ++this.chatType) {
                this.attackLevelPos = this.cellLevels[this.chatType << 1] + this.buttonHeight - this.cursorX;
                this.textY = this.boardY + this.cellLevels[(this.chatType << 1) + 1] + this.iconSize - this.cursorY;
                if (this.flipY > 0 && this.buildingLevels[this.chatType + this.baseSlot] > 0) {
                    // Clips to a 14x14 square above the anchor and shifts the badge strip left by
                    // buildingLevels2*14, so only that level's 14-pixel frame shows.
                    this.board.setClip(this.attackLevelPos - 7, this.textY - 14, 14, 14);
                    this.board
                            .drawImageAt(this.bgImageD, this.attackLevelPos - 7 - this.buildingLevels2[this.chatType + this.baseSlot] * 14, this.textY - 14);
                    // Restores the full-screen clip, without which every later draw would be cut
                    // to the badge square.
                    this.board.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
            // Shift binds looser than subtraction, so this reads entry (activeSlot - baseSlot) <<
            // 1, the x of the selected slot's local index.
            this.centerX = this.cellLevels[this.activeSlot - this.baseSlot << 1];
            this.drawY = this.cellLevels[(this.activeSlot - this.baseSlot << 1) + 1];
            // Places the marker 9 px left of the slot's centre line and labelOffsetY pixels above
            // its base.
            this.board.drawImageAt(this.imageLoader, this.centerX + this.buttonHeight - this.cursorX - 9, this.boardY + this.drawY - this.cursorY + this.labelOffsetY);
            // minimap with the selected slot
            this.attackLevelPos = this.screenWidth - 33;
            this.textY = this.cursorX3;
            this.board.setColor(16048780);
            this.board.strokeRect(this.attackLevelPos, this.textY, 32, 32);
            // For example a slot at x 220 lands 1 + 30*220/440 = 16 pixels into the minimap.
            this.centerX = this.attackLevelPos + 1 + 30 * this.centerX / 440;
            this.drawY = this.textY + 1 + 30 * this.drawY / 312;
            this.board.setColor(16711680);
            this.board.drawRect(this.centerX, this.drawY, 6, 6);
            if (this.actionDone != 1) {
                if (this.activeSlots > 0) {
                    for (this.bandIndex = 0; this.bandIndex < this.slotCount; ++this.bandIndex) {
                        this.actionIcon = this.historyTimes[this.bandIndex];
                        if (this.actionIcon > 0) {
                            this.cellIndex = this.historySlots[this.bandIndex];
                            // Skips entries from the other half of the slots: with baseSlot 0 only
                            // slots below 39 are shown, and otherwise only slots 39 and above are
                            // shown.
                            if ((this.baseSlot == 0 || this.cellIndex < 39) && (this.baseSlot != 0 || this.cellIndex >= 39)) {
                                continue;
                            }
                            this.rowHeight = this.cellIndex - this.baseSlot;
                            this.centerX = this.cellLevels[this.rowHeight << 1];
                            this.drawY = this.cellLevels[(this.rowHeight << 1) + 1];
                            // Same minimap scaling as the selection marker, but offset by 2 to
                            // centre the smaller 4x4 square.
                            this.cursorX2 = this.attackLevelPos + 2 + 30 * this.centerX / 440;
                            this.cursorY2 = this.textY + 2 + 30 * this.drawY / 312;
                            this.board.setColor(65280);
                            this.board.drawRect(this.cursorX2, this.cursorY2, 4, 4);
                            if (this.scaleX == 1) {
                                // Draws the countdown only when the building is right of and below
                                // the scroll origin and scaleX is 1.
                                if (this.centerX + 30 > this.cursorX && this.drawY > this.cursorY) {
                                    this.cursorX2 = 30 + this.centerX - this.cursorX;
                                    this.cursorY2 = this.boardY + this.drawY - this.cursorY - 18;
                                    // A time of exactly 99999 gets the minimap square but no
                                    // countdown.
                                    if (this.actionIcon != 99999) {
                                        if (this.unitFlags[this.cellIndex] == 2) {
                                            this.currentImage = this.bgImageG;
                                        } else {
                                            this.currentImage = this.bgImageE;
                                        }
                                        // remaining time: hours as up to three digits, then minutes and seconds
                                        this.chatType = this.actionIcon / 3600;
                                        this.cursorX2 -= 22;
                                        this.board.setClip(this.cursorX2, this.cursorY2, 6, 8);
                                        // Each digit is cut from a strip of 6-pixel glyphs through
                                        // a 6x8 clip, with tens 7 px and hundreds 14 px left of
                                        // the units digit.
                                        this.board.drawImageAt(this.currentImage, this.cursorX2 - this.chatType % 10 * 6, this.cursorY2);
                                        if (this.chatType >= 10) {
                                            this.board.setClip(this.cursorX2 - 7, this.cursorY2, 6, 8);
                                            this.board.drawImageAt(this.currentImage, this.cursorX2 - 7 - this.chatType % 100 / 10 * 6, this.cursorY2);
                                        }
                                        if (this.chatType >= 100) {
                                            this.board.setClip(this.cursorX2 - 14, this.cursorY2, 6, 8);
                                            this.board.drawImageAt(this.currentImage, this.cursorX2 - 14 - this.chatType / 100 * 6, this.cursorY2);
                                        }
                                        this.chatType = this.actionIcon % 3600 / 60;
                                        // drawCounter() is given each part through chatType, so
                                        // the assignment before each call has to stay in place.
                                        this.drawCounter();
                                        this.chatType = this.actionIcon % 60;
                                        this.drawCounter();
                                        this.board.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    }
                                }
                            }
                        }
                    }
                }
                // Effect countdowns are drawn only on the baseSlot-nonzero half; their indexes go
                // straight into cellLevels as local slots, and they sit 9 px above the base in
                // place of 18.
                if (this.baseSlot != 0 && this.scaleX == 1) {
                    this.currentImage = this.bgImageF;
                    for (this.index = 0; this.index < this.effectIndex; ++this.index) {
                        this.rowHeight = this.candidateIndexes[this.index];
                        this.actionIcon = this.effectColorsB[this.index];
                        if (this.actionIcon > 0) {
                            this.centerX = this.cellLevels[this.rowHeight << 1];
                            this.drawY = this.cellLevels[(this.rowHeight << 1) + 1];
                            if (this.centerX + 30 > this.cursorX && this.drawY > this.cursorY) {
                                this.cursorX2 = 30 + this.centerX - this.cursorX;
                                this.cursorY2 = this.boardY + this.drawY - this.cursorY - 9;
                                this.chatType = this.actionIcon / 3600;
                                this.cursorX2 -= 22;
                                this.board.setClip(this.cursorX2, this.cursorY2, 6, 8);
                                this.board.drawImageAt(this.currentImage, this.cursorX2 - this.chatType % 10 * 6, this.cursorY2);
                                if (this.chatType >= 10) {
                                    this.board.setClip(this.cursorX2 - 7, this.cursorY2, 6, 8);
                                    this.board.drawImageAt(this.currentImage, this.cursorX2 - 7 - this.chatType % 100 / 10 * 6, this.cursorY2);
                                }
                                if (this.chatType >= 100) {
                                    this.board.setClip(this.cursorX2 - 14, this.cursorY2, 6, 8);
                                    this.board.drawImageAt(this.currentImage, this.cursorX2 - 14 - this.chatType / 100 * 6, this.cursorY2);
                                }
                                this.chatType = this.actionIcon % 3600 / 60;
                                this.drawCounter();
                                this.chatType = this.actionIcon % 60;
                                this.drawCounter();
                                this.board.setClip(0, 0, this.screenWidth, this.screenHeight);
                            }
                        }
                    }
                }
            }
            // Runs on every redrawn frame, after the timers and before the name label.
            this.drawLoadingBar();
            // name and level of the selected building, with a drop shadow
            this.textBuffer.reset3();
            // Looks up the name by the selected building's level; a level above 0 adds the
            // buildingLevels2 value and a fixed character.
            this.textBuffer.appendString(this.buildingNames[this.buildingLevels[this.activeSlot]]);
            if (this.buildingLevels[this.activeSlot] > 0) {
                this.textBuffer.appendCode(this.buildingLevels2[this.activeSlot]);
                this.textBuffer.appendCharCode(32423);
            }
            // Drawing the text twice, dark and one pixel down-right first, gives a shadow under
            // the coloured copy.
            this.board.setColor(0);
            this.board.drawText(this.textBuffer, 17, 2 + this.boardY + this.hitPause, 0);
            this.board.setColor(65280);
            this.board.drawText(this.textBuffer, 16, 1 + this.boardY + this.hitPause, 0);
            this.board.drawImageAt(this.arrowIcon, 18, this.screenHeight - 10);
            this.board.drawImageAt(this.arrowIcon, this.screenWidth - 18 - 10, this.screenHeight - 10);
            // Spends one redraw; the method repaints again only if stateCode is still positive or
            // a scroll is running.
            --this.stateCode;
            // While helpShown stays at or below 0, the welcome tip is shown again and dialogCode
            // set to 9999 on every redrawn frame.
            if (this.helpShown <= 0) {
                this.showTip("\u6b22\u8fce\u6765\u5230\u4e8c\u6218\u98ce\u4e91 \u786e\u5b9a\u89c2\u770b\u65b0\u624b\u653b\u7565\uff1f");
                this.dialogCode = 9999;
            }

            // rmsTradeId guards this tip so it appears once when currentEvent is 1, and the stored
            // label records that it was shown.
            if (this.rmsTradeId == 0 && this.currentEvent == 1) {
                this.rmsTradeId = 1;
                this.setLabel(1, "rms_tr=1");
                this.showTip(
                        "\u8d44\u6e90\u533a\u5efa\u9020\u519c\u7530\u3001\u94a2\u94c1\u3001\u77f3\u6cb9\u3001\u7a00\u77ff\u6309\u71671:2:1:1\u7684\u5efa\u9020\u6bd4\u4f8b\uff0c\u521d\u671f\u57ce\u5e02\u5efa\u8bbe\u4f1a\u6d88\u8017\u5927\u91cf\u94a2\u94c1\uff0c\u4e2d\u540e\u671f\u4f1a\u6d88\u8017\u5927\u91cf\u77f3\u6cb9\u548c\u9521\u77ff\uff0c\u5e02\u653f\u5385\u5347\u7ea7\u540e\u4f1a\u589e\u52a0\u8d44\u6e90\u533a\u7a7a\u5730\u5757\u6570\u3002\u5177\u4f53\u5efa\u7b51\u7269\u8be6\u60c5\u8bf7\u67e5\u770b\u8bf4\u660e\uff0c\u66f4\u591a\u653b\u7565\u8bf7\u67e5\u770b\u5de6\u8f6f\u952e\u83dc\u5355\u4e2d\u7684\u201c\u65b0\u624b\u653b\u7565\u201d\u3002");
                this.hintTitle = "\u8d44\u6e90\u533a\u65b0\u624b\u653b\u7565";
                this.dialogCode = 1118;
            }
        }
        // Runs on every call, including frames where nothing is redrawn.
        this.tick();
    }

}
