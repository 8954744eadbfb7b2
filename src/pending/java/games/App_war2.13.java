/*
 * Drives the timed behaviour of this PaintCommands subclass through updateTimers, which is meant
 * to be called repeatedly and works at two rates: a 100 ms step that flips frameCounterD while
 * frameCounterC is not positive, and a one-second tick that does nearly everything else. The tick
 * counts down int fields and parallel arrays. When a countdown lands on a set value, it either
 * builds a message in textBuffer between beginMessage and sendMessage, sets dialogCode and calls
 * dispatchAction, or calls triggerEvent. currentEvent picks which branches run, and stateCode
 * gates the periodic heartbeat message. The instance initializer sets the sizes and start values
 * these checks rely on.
 */
package games;

import unnamed.PaintCommands;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

/**
 * All state, including the loop counters index, centerX, colCount, cellIndex and chatType, lives
 * in instance fields, so any method that reuses one overwrites what another left there.
 */
public class App_war2 extends PaintCommands
  {
    private int phase;
    private int cursor;
    private int index;
    private int colCount;
    private int chatType;
    private int actionIcon;
    private int cursorX2;
    private int centerX;
    private int cellIndex;
    private int screenWidth;
    private int screenHeight;
    private int panelWidth;
    private int cellSize;
    private int margin;
    private int gridRows2;
    private int boxWidth;
    private int hitPause;
    private int attackFlag;
    private int hitY;
    private int dragStartX;
    private int dragStartY;
    private int dragCount;
    private int dragIndex;
    private int activeSlot;
    private int displayCount;
    private int stateCode;
    private int currentEvent;
    private int abandonCount;
    private int defaultEvent;
    private int lastScene;
    private SCImage imageLoader;
    private SCImage backgroundImage;
    private int[] cellVisible;
    private int baseSlot;
    private int[] buildingLevels;
    private int[] unitFlags;
    private int[] slotLevels;
    private int[] buildingLevels2;
    private int gridSize;
    // outgoing message text
    private SCV8String textBuffer;
    private int dialogCode;
    private int lastSelection;
    private int lastPage;
    private int activeSlots;
    private int slotCount;
    /**
     * Per-slot countdowns in seconds, parallel to historySlots and sized to slotCount (5). A value
     * of exactly 99999 is never counted down, 999999 adds a code to the heartbeat message, and
     * reaching 0 applies the slot's effect.
     */
    private int[] historyTimes;
    /**
     * Index into the 73-entry arrays unitFlags, buildingLevels, buildingLevels2 and slotLevels for
     * each history slot.
     */
    private int[] historySlots;
    private int netState;
    private int introShown;
    private int commandCount;
    private String baseUrl;
    /**
     * Calls left before showTimeoutDialog shows its tip again; a value of 0 or less makes the next
     * call show it.
     */
    private int flashTimer;
    /**
     * Seconds until the next heartbeat message; it is reset to 32 or 25 after a send and cut to 8
     * by each sendPing call from the countdown block.
     */
    private int cellTileW;
    /**
     * Countdown for message 11111; it only steps on ticks where cellTileW is not a multiple of 3,
     * so it runs slower than real seconds.
     */
    private int cellTileH;
    /**
     * Raised by 2 on each heartbeat; once above 5, the timeout dialog is forced.
     */
    private int actionDone;
    private int battleTimer;
    private int activeTeam;
    private int gameState;
    private int hoverIndex;
    private int battleBcb;
    private int armyCount2;
    private int[] armyTypes;
    private int[] armyAttack;
    private int[] armyTypeIds;
    private int countB;
    private int armyCols;
    private int[] defTypes;
    private int[] defAttack;
    private int[] defTypeIds;
    private int countC;
    private int scaleY;
    private int animCount;
    private int frameCounterB;
    private int frameCounterC;
    private int frameCounterD;
    private int frameCounterE;
    private int countdown;
    private int labelIndex;
    private int dialogState;
    private int buildBlocked;
    private int activeSubTab;
    private int freeFlag;
    private int freeFlag2;
    private int armyCount3;
    private int guardPage;
    /**
     * The three queue arrays are read by the same index as count, type and remaining seconds;
     * armyCount3 bounds this set and guardPage bounds the B set.
     */
    private SCV8Array queueCounts;
    private SCV8Array queueTypes;
    private SCV8Array queueTimes;
    private SCV8Array queueCountsB;
    private SCV8Array queueTypesB;
    private SCV8Array queueTimesB;
    private int dataLoaded;
    private int scoreStepB;
    private int cityCount2;
    private int buildTimeBonus;
    private int bonusFlagA;
    private int bonusFlagB;
    private int[] cityIds;
    private int[] rewardCounts;
    private int itemStateD;
    private int foodStock;
    private int itemStateG;
    private int itemStateH;
    private int itemStateI;
    private int itemStateJ;
    private int itemStateK;
    private int itemStateL;
    private int itemStateM;
    private int itemStateN;
    private int itemStateO;
    private int itemStateP;
    private int itemStateQ;
    private int itemStateR;
    private int effectIndex;
    private int[] effectColorsB;
    private int effectStateA;
    
    private void updateTimers() {
        // Trace from frameCounterC = 0: the steps give D = 1, -1, 1, -1 while C goes -1, -2, -3,
        // -4, and then C wraps to 3. That stops this block until the one-second tick brings C back
        // to 0 about three seconds later.
        if (frameCounterC <= 0 && currentTimeMillis() - lastPage > 100) {
            lastPage = currentTimeMillis();
            frameCounterD = -1;
            if (frameCounterC % 2 == 0) {
                frameCounterD = 1;
            }
            --frameCounterC;
            if (frameCounterC < -3) {
                frameCounterC = 3;
            }
        }
        // everything below runs about once per second
        if (currentTimeMillis() - lastSelection > 1000) {
            this.lastSelection = this.currentTimeMillis();
            // effectStateA is checked here, before the effect loop further down sets it to 3. A
            // value set on one tick therefore reaches 0, and sends message 810, three ticks later.
            if (defaultEvent == 201) {
            	if (effectStateA > 0 && --effectStateA == 0) {
            		this.beginMessage(810);
                    this.sendMessage();
                }
            }
            if (this.hitPause > 0) {
                this.attackFlag = 0;
            }
            // Event-specific work runs only while currentEvent differs from lastScene.
            if (this.currentEvent != this.lastScene) {
                if (this.currentEvent == 600) {
                    // itemStateR counts ticks, so the four refills below happen once every 5
                    // seconds.
                    ++this.itemStateR;
                    if (this.itemStateR == 5) {
                        if (this.foodStock < this.itemStateG) {
                            // Each stock grows by its rate divided by 720 and is capped at its
                            // maximum. For example, a rate of 3600 adds 5 every 5 seconds. Only
                            // foodStock is also kept from going below 0.
                            this.foodStock += this.itemStateH / 720;
                            if (this.foodStock > this.itemStateG) {
                                this.foodStock = this.itemStateG;
                            }
                            else if (this.foodStock < 0) {
                                this.foodStock = 0;
                            }
                        }
                        if (this.itemStateI < this.itemStateJ) {
                            this.itemStateI += this.itemStateK / 720;
                            if (this.itemStateI > this.itemStateJ) {
                                this.itemStateI = this.itemStateJ;
                            }
                        }
                        if (this.itemStateO < this.itemStateP) {
                            this.itemStateO += this.itemStateQ / 720;
                            if (this.itemStateO > this.itemStateP) {
                                this.itemStateO = this.itemStateP;
                            }
                        }
                        if (this.itemStateL < this.itemStateM) {
                            this.itemStateL += this.itemStateN / 720;
                            if (this.itemStateL > this.itemStateM) {
                                this.itemStateL = this.itemStateM;
                            }
                        }
                        this.itemStateR = 0;
                    }
                }
                else if (this.currentEvent == 700) {
                    // With dataLoaded equal to 1, this returns after the timeout dialog and skips
                    // all of the tick's later work.
                    if (this.dataLoaded == 1) {
                        this.showTimeoutDialog();
                        return;
                    }
                    --this.scoreStepB;
                    if (this.scoreStepB <= 0) {
                        // activeSubTab is copied into cellIndex before dispatchAction and copied
                        // back from cellIndex after it.
                        this.cellIndex = this.activeSubTab;
                        this.dialogCode = 6;
                        this.dispatchAction();
                        this.abandonCount = 700;
                        this.activeSubTab = this.cellIndex;
                    }
                    // Each entry with time left loses one second. An entry at 0 gives centerX = -1
                    // and stays at 0.
                    for (this.index = 0; this.index < this.armyCount3; ++this.index) {
                        this.centerX = this.queueTimes.getIntAt(this.index) - 1;
                        if (this.centerX >= 0) {
                            // The array is changed by removing the value and inserting the new one
                            // at the same index.
                            this.queueTimes.removeAt(this.index);
                            this.queueTimes.insertInt(this.centerX, this.index);
                            this.colCount = this.queueTypes.getIntAt(this.index);
                            if (this.centerX < 60) {
                                // At 59 seconds left, for a count below 2 and type 0 or 2,
                                // frameCounterE is set to 59. The frameCounterE countdown below
                                // then calls triggerEvent again about when this entry reaches 0.
                                if (this.centerX == 59 && this.queueCounts.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
                                    this.frameCounterE = this.centerX;
                                    this.frameCounterB = 1;
                                    this.triggerEvent();
                                }
                                if (this.centerX == 0) {
                                    if (this.queueCounts.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
                                        this.scoreStepB = 0;
                                        // freeFlag advances only when it equals twice the
                                        // finishing entry's index.
                                        if (this.freeFlag == this.index << 1) {
                                            ++this.freeFlag;
                                        }
                                        this.frameCounterB = 0;
                                        this.animCount = 2;
                                        this.triggerEvent();
                                    }
                                    else {
                                    	// scoreStepB = 1 makes the next tick's decrement reach 0
                                    	// and dispatch dialogCode 6, as does the 0 set just above.
                                    	this.scoreStepB = 1;
                                    }
                                }
                            }
                        }
                    }
                    for (this.index = 0; this.index < this.guardPage; ++this.index) {
                        this.centerX = this.queueTimesB.getIntAt(this.index) - 1;
                        if (this.centerX >= 0) {
                            this.queueTimesB.removeAt(this.index);
                            this.queueTimesB.insertInt(this.centerX, this.index);
                            this.colCount = this.queueTypesB.getIntAt(this.index);
                            // The B queue fires its early warning at 60 seconds left, not 59.
                            if (this.centerX == 60 && this.queueCountsB.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
                                this.frameCounterE = this.centerX;
                                this.frameCounterB = 1;
                                this.triggerEvent();
                            }
                            if (this.centerX == 0) {
                                if (this.queueCountsB.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
                                	this.scoreStepB = 0;
                                    if (this.freeFlag2 == this.index << 1) {
                                        ++this.freeFlag2;
                                    }
                                    this.frameCounterB = 0;
                                    this.animCount = 2;
                                    this.triggerEvent();
                                }
                                else {
                                	this.scoreStepB = 1;
                                }
                            }
                        }
                    }
                }
                else if (this.currentEvent == 401) {
                    this.showTimeoutDialog();
                }
                else if (this.currentEvent == 2 || this.currentEvent == 3 || this.currentEvent == 4 || this.currentEvent == 202 || this.currentEvent == 21 || this.currentEvent == 22 || this.currentEvent == 31 || this.currentEvent == 41) {
                    // labelIndex cycles 0 to 5 when dialogState is 1 and 0 to 11 otherwise.
                    if (this.dialogState == 1) {
                        this.labelIndex = (this.labelIndex + 1) % 6;
                    }
                    else {
                        this.labelIndex = (this.labelIndex + 1) % 12;
                    }
                }
            }
            if (this.scaleY == 1) {
                --this.frameCounterC;
            }
            // netState reads 5 while the itemStateD countdown runs and 2 after it ends.
            if (this.itemStateD > 0) {
                --this.itemStateD;
                this.netState = 5;
            }
            else {
                this.netState = 2;
            }
            if (this.commandCount > 0) {
                --this.commandCount;
            }
            // When frameCounterE runs out with frameCounterB still set, triggerEvent fires once
            // and frameCounterB is cleared.
            --this.frameCounterE;
            if (this.frameCounterE <= 0) {
                if (this.frameCounterB != 0) {
                    this.triggerEvent();
                }
                this.frameCounterB = 0;
            }
            // The initializer starts countdown at -11, so this block is idle until countdown is
            // raised elsewhere. Counting down from 10, pings go out at 9, 6, 3, 0 and -3, because
            // Java's % gives 0 for -3. The block stops once countdown reaches -5.
            if (this.countdown > -5) {
                --this.countdown;
                if (this.countdown < 10 && this.countdown % 3 == 0) {
                    this.sendPing();
                    this.cellTileW = 8;
                }
            }
            // Also idle from its initial -11. Counting down, hoverIndex 0 sends the army report
            // and -5 dispatches dialogCode 40, after which the block stops at -6.
            if (this.hoverIndex > -6) {
                --this.gameState;
                --this.hoverIndex;
                if (this.hoverIndex <= 0) {
                    if (this.hoverIndex == 0 && this.battleBcb < 39 && this.activeTeam != 2) {
                        this.beginMessage(1109);
                        this.index = 0;
                        if (this.activeTeam == 0) {
                            // Each record is four separated ints (battleTimer, type, attack, type
                            // id). Records are joined by char 33 ('!') and code 1109.
                            while (this.index < this.armyCount2) {
                                this.appendSeparatedInt(this.battleTimer);
                                this.appendSeparatedInt(this.armyTypes[this.index]);
                                this.appendSeparatedInt(this.armyAttack[this.index]);
                                this.appendSeparatedInt(this.armyTypeIds[this.index]);
                                if (this.index + 1 < this.armyCount2) {
                                    this.textBuffer.appendCharCode(33);
                                    this.textBuffer.appendCode(1109);
                                }
                                ++this.index;
                            }
                        }
                        else {
                            while (this.index < this.countB + this.countC) {
                                this.cellIndex = this.index;
                                // Indices past countB jump to the second group at armyCols. For
                                // example, with countB = 3, countC = 2 and armyCols = 16, the rows
                                // read are 0, 1, 2, 16 and 17.
                                if (this.index >= this.countB) {
                                    this.cellIndex = this.index + this.armyCols - this.countB;
                                }
                                this.appendSeparatedInt(this.battleTimer);
                                this.appendSeparatedInt(this.defTypes[this.cellIndex]);
                                this.appendSeparatedInt(this.defAttack[this.cellIndex]);
                                this.appendSeparatedInt(this.defTypeIds[this.cellIndex]);
                                if (this.index + 1 < this.countB + this.countC) {
                                    this.textBuffer.appendCharCode(33);
                                    this.textBuffer.appendCode(1109);
                                }
                                ++this.index;
                            }
                        }
                        this.sendMessage();
                    }
                    else if (this.hoverIndex == -5) {
                        this.dialogCode = 40;
                        this.dispatchAction();
                    }
                }
            }
            --this.cellTileW;
            // The heartbeat only sends while stateCode is 0 or less. stateCode is lowered outside
            // this class's shown code, and the end of this tick raises it to 1 again unless
            // currentEvent is 20.
            if (this.cellTileW < 0 && this.stateCode <= 0) {
                this.beginMessage(10000);
                for (this.index = 0; this.index < this.activeSlots; ++this.index) {
                    if (this.historyTimes[this.index] == 999999) {
                        this.textBuffer.appendCharCode(33);
                        if (this.baseSlot == 0) {
                            this.textBuffer.appendCode(503);
                        }
                        else {
                            this.textBuffer.appendCode(502);
                        }
                        // Setting index to 5 ends the scan after the first match whenever
                        // activeSlots is 6 or less. activeSlots is at most slotCount (5) after the
                        // loop below.
                        this.index = 5;
                    }
                }
                this.sendMessage();
                this.cellTileW = 32;
                // In event 700 the 32-second reset stands and dataLoaded is left alone. Otherwise
                // dataLoaded becomes 2, and events 32 or scene 40 shorten the interval to 25.
                if (this.currentEvent != 700) {
                    this.dataLoaded = 2;
                    if (this.currentEvent == 32 || this.lastScene == 40) {
                        this.cellTileW = 25;
                    }
                }
                // actionDone goes 0, 2, 4, 6 from 0, so the third heartbeat with no reset from
                // elsewhere forces the dialog. Zeroing flashTimer makes it show at once.
                this.actionDone += 2;
                if (this.actionDone > 5) {
                    this.flashTimer = 0;
                    this.showTimeoutDialog();
                }
            }
            // activeSlots is rebuilt as the number of slots still running after this tick, so the
            // loop runs only if one was running last tick.
            if (this.activeSlots > 0) {
                this.activeSlots = 0;
                for (this.chatType = 0; this.chatType < this.slotCount; ++this.chatType) {
                    if (this.historyTimes[this.chatType] > 0) {
                        this.actionIcon = this.historySlots[this.chatType];
                        // A slot whose building has no flag set is cancelled to -1. It is then
                        // counted down past zero, counted once more and skipped from the next
                        // tick.
                        if (this.unitFlags[this.actionIcon] == 0) {
                            this.historyTimes[this.chatType] = -1;
                        }
                        // Stepping from 100000 skips 99999 and lands on 99998, so only a slot
                        // already set to 99999 is held.
                        if (this.historyTimes[this.chatType] != 99999) {
                            --this.historyTimes[this.chatType];
                            if (this.historyTimes[this.chatType] == 99999) {
                                this.historyTimes[this.chatType] = 99998;
                            }
                            // This fires when the pre-decrement value equals buildTimeBonus. With
                            // the default 5, message 512 goes out as a slot ticks from 5 to 4.
                            if (this.historyTimes[this.chatType] + 1 == this.buildTimeBonus) {
                                this.beginMessage(512);
                                this.appendSeparatedInt(this.slotLevels[this.actionIcon]);
                                this.appendSeparatedInt(this.buildingLevels[this.actionIcon]);
                                this.appendSeparatedInt(this.actionIcon - rowOffsetFor(this.buildingLevels[this.actionIcon]));
                                this.textBuffer.appendCharCode(33);
                                this.textBuffer.appendCode(506);
                                this.appendSeparatedInt(1 - this.getSideCode() / 128);
                                this.textBuffer.appendCharCode(33);
                                this.textBuffer.appendCode(810);
                                this.textBuffer.appendCharCode(33);
                                this.textBuffer.appendCode(806);
                                this.bonusFlagA = 0;
                                this.bonusFlagB = 0;
                                this.sendMessage();
                            }
                        }
                        // Flag 2 lowers buildingLevels2 by one level per completion, or clears the
                        // building when the level is 1 or less. Flag 1 raises it by one. Either
                        // way, unitFlags is cleared afterwards.
                        if (this.historyTimes[this.chatType] == 0) {
                            if (this.unitFlags[this.actionIcon] == 2) {
                                if (this.buildingLevels2[this.actionIcon] <= 1) {
                                    if (this.buildingLevels[this.actionIcon] != 7) {
                                        // A building type is recorded in rewardCounts only the
                                        // first time, and type 7 is never recorded or cleared.
                                        // cityIds is then rebuilt as the 1-based list of all
                                        // recorded types in ascending order.
                                        if (this.rewardCounts[this.buildingLevels[this.actionIcon] - 1] == 0) {
                                            this.rewardCounts[this.buildingLevels[this.actionIcon] - 1] = 1;
                                            ++this.cityCount2;
                                            this.index = 0;
                                            this.centerX = 0;
                                            while (this.index < 21) {
                                                if (this.rewardCounts[this.index] == 1) {
                                                    this.cityIds[this.centerX] = this.index + 1;
                                                    ++this.centerX;
                                                }
                                                ++this.index;
                                            }
                                        }
                                        this.buildingLevels[this.actionIcon] = 0;
                                    }
                                    this.buildingLevels2[this.actionIcon] = 0;
                                }
                                else {
                                    --this.buildingLevels2[this.actionIcon];
                                }
                            }
                            else if (this.unitFlags[this.actionIcon] == 1) {
                                ++this.buildingLevels2[this.actionIcon];
                                // Completing slot 43 grows gridSize by 3, and displayCount follows
                                // it only while defaultEvent is 1.
                                if (this.actionIcon == 43) {
                                    this.gridSize += 3;
                                    if (this.defaultEvent == 1) {
                                        this.displayCount = this.gridSize;
                                    }
                                }
                            }
                            this.unitFlags[this.actionIcon] = 0;
                        }
                        else {
                            ++this.activeSlots;
                        }
                    }
                }
            }
            // Each countdown at 0 or above drops by one. An entry that was 0 becomes -1, is left
            // alone from then on, and starts effectStateA at 3.
            for (this.index = 0; this.index < this.effectIndex; ++this.index) {
                this.centerX = this.effectColorsB[this.index];
                if (this.centerX >= 0) {
                    --this.effectColorsB[this.index];
                    if (this.centerX == 0) {
                        this.effectStateA = 3;
                    }
                }
            }
            if (this.cellTileW % 3 != 0) {
                --this.cellTileH;
                if (this.cellTileH < 0) {
                    this.cellTileH = 80;
                    this.beginMessage(11111);
                    // Message 11111 carries only this fixed query text.
                    this.textBuffer.appendString("&ispage=1");
                    this.sendMessage();
                }
            }
            if (this.currentEvent != 20 && this.stateCode <= 0) {
                this.stateCode = 1;
            }
        }
    }
    
    /**
     * Sends message 1002 with a fixed suffix and no variable fields.
     */
    private void sendPing() {
        this.beginMessage(1002);
        this.textBuffer.appendString(",0,0,0!1002,1,0,0");
        this.sendMessage();
    }
    
    /**
     * Rate-limited by flashTimer. The tip appears on the first call after flashTimer runs out and
     * then not again for 90 calls, unless a caller zeroes flashTimer first. Showing it also sets
     * dialogCode 800 and clears buildBlocked and introShown.
     */
    private void showTimeoutDialog() {
        --this.flashTimer;
        if (this.flashTimer <= 0) {
            this.flashTimer = 90;
            this.buildBlocked = 0;
            this.dialogCode = 800;
            this.showTip("\u8054\u7f51\u8d85\u65f6...\u786e\u5b9a\u9000\u51fa\u6e38\u620f?");
            this.introShown = 0;
        }
    }
    
    /**
     * Sets stateCode to 1, which blocks the heartbeat until stateCode is lowered again. In events
     * 600 and 700 it also sets abandonCount to 10.
     */
    private void triggerEvent() {
        this.stateCode = 1;
        if (this.currentEvent == 600 || this.currentEvent == 700) {
            this.abandonCount = 10;
        }
    }
    
    /**
     * Stores the size with height increased by one and margin forced to 1. Setting stateCode to 1
     * holds back the heartbeat.
     */
    public final void moveTo(final int width, final int height) {
        this.screenWidth = width;
        this.screenHeight = height + 1;
        this.margin = 1;
        this.stateCode = 1;
    }
    
    /**
     * With the default gridRows2 of 20, this gives 20 * 5 + 4 = 104.
     */
    private void computeLayout() {
        this.boxWidth = this.gridRows2 * 5 + 4;
    }
    
    /**
     * baseUrl takes whatever readLabel returns for key 3 and the text "war2init".
     */
    public final void flushCommands() {
        this.baseUrl = this.readLabel(3, "war2init");
    }

    {
    	// The arrays sized 73 are indexed by building slot, so index 43 used in updateTimers is in
    	// range. historyTimes and historySlots match slotCount (5). The def arrays hold 22
    	// entries, room for the 16-wide first group plus 6 rows at armyCols.
    	this.phase = 1;
        this.cursor = 0;
        this.screenWidth = 176;
        this.screenHeight = 208;
        this.panelWidth = 104;
        this.cellSize = 22;
        this.margin = 20;
        this.gridRows2 = 20;
        this.activeSlot = 39;
        // stateCode starts at 3, so no heartbeat is sent until it is lowered to 0 or less.
        this.stateCode = 3;
        this.defaultEvent = 201;
        this.cellVisible = new int[15];
        this.buildingLevels = new int[73];
        this.unitFlags = new int[73];
        this.slotLevels = new int[73];
        this.buildingLevels2 = new int[73];
        this.gridSize = 12;
        this.textBuffer = new SCV8String();
        this.dialogCode = -444;
        this.slotCount = 5;
        this.historyTimes = new int[5];
        this.historySlots = new int[5];
        // The first heartbeat is due 32 ticks after stateCode allows it, and message 11111 after
        // 80 qualifying ticks.
        this.cellTileW = 32;
        this.cellTileH = 80;
        this.battleTimer = 0;
        // hoverIndex and countdown start at -11, below their -6 and -5 run thresholds, so those
        // blocks stay idle until set higher.
        this.hoverIndex = -11;
        this.armyTypes = new int[16];
        this.armyAttack = new int[16];
        this.armyTypeIds = new int[16];
        this.armyCols = 16;
        this.defTypes = new int[22];
        this.defAttack = new int[22];
        this.defTypeIds = new int[22];
        this.scaleY = 1;
        this.countdown = -11;
        this.guardPage = 4;
        this.queueCounts = new SCV8Array();
        this.queueTypes = new SCV8Array();
        this.queueTimes = new SCV8Array();
        this.queueCountsB = new SCV8Array();
        this.queueTypesB = new SCV8Array();
        this.queueTimesB = new SCV8Array();
        this.buildTimeBonus = 5;
        this.cityIds = new int[17];
        this.rewardCounts = new int[21];
        this.effectColorsB = new int[34];
    }
  }
