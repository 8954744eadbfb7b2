/*
 * Advances the game screen by one step on each call to clearBoard. A pending actionId is handled
 * first. After that, currentEvent picks the path. With -10 the method sends the login command,
 * loads every image and text table, restores saved settings and moves to event 401. With -444 it
 * writes the settings back and leaves. With 401 it ticks and lets dialogCode choose the next
 * event. Any other value only counts down pendingDelay and ticks. Fields carry state from call to
 * call and are shared with the helper methods inherited from PaintCommands, notably actionId,
 * actionDone, dialogCode and the textBuffer/commandText scratch pair.
 */
package games;

import unnamed.OpcodeHandler;
import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.PaintBoard;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

/**
 * Keeps all screen state in instance fields rather than locals. A value set during one clearBoard
 * call is therefore what the next call and the inherited helpers see, whether it is a pending
 * action, a dialog code, a loaded image or a text table.
 */
public class App_war2 extends PaintCommands
{
    /**
     * Read only on the save-and-exit path with dialogCode 4. A value of 1 exits through session
     * opcode 68; any other value writes the action=-333 label and calls endFrame.
     */
    private int phase = 1;
    private int bufferMode = 0;
    private int cursor = 0;
    private int clickCount = 0;
    /**
     * Shared loop counter for every loading loop in clearBoard. Each loop restarts it, and because
     * it is a field its last value stays visible after the loop ends.
     */
    private int index;
    private int actionIcon;
    private int cursorX2;
    private int bandIndex;
    private int rowHeight;
    /** 游戏屏幕宽度 */
    private int screenWidth = 176;
    /** 游戏屏幕高度 */
    private int screenHeight = 208;
    private int panelWidth = 104;
    private int cursorX3;
    private int margin = 20;
    private int gridRows2 = 20;
    private int boardY;
    private int cursorX;
    private int cursorY;
    private int gridStep;
    private int hitY;
    private int activeSlot = 39;
    private int[] cellLevels = new int[78];
    /**
     * Starts at 3 and is set to 1 whenever clearBoard handles a pending actionId, before the
     * branch for that action runs.
     */
    private int stateCode = 3;
    /**
     * Selects clearBoard's path. -10 runs startup, -444 saves settings and exits, and 401 runs the
     * dialogCode transitions after tick. Any other value only counts down pendingDelay and ticks.
     */
    private int currentEvent;
    /**
     * Copied into abandonCount when the dialogCode 20 position check matches.
     */
    private int attackCount;
    private int abandonCount;
    /** 默认事件码 */
    private int defaultEvent = 201;
    /**
     * Restored into currentEvent at the end of the save-and-exit path, so the next call resumes
     * the scene that was active before the save.
     */
    private int lastScene;
    private PaintBoard paintBoard;
    /**
     * Opens every image by resource path. clearBoard uses it from the startup branch onward, so it
     * must be set before currentEvent -10 is processed.
     */
    private SCImage imageLoader;
    private String currentText;
    private SCImage bgImage;
    private SCImage backgroundImage;
    private SCImage backgroundImage2;
    private SCImage baseImage;
    private SCImage bonusIcon;
    private SCImage bannerImage;
    private SCImage bombIcon;
    private SCImage keyIcon;
    private SCImage frameImage;
    private SCImage boostIcon;
    private SCImage mail2Icon;
    private SCImage l2Icon;
    private SCImage tileImage;
    private SCImage flagImage;
    private SCImage resviewRsIcon;
    private SCImage helmetImage;
    private SCImage bottomEdgeImage;
    private int[] buildingLevels2 = new int[73];
    /** 临时字符串缓冲区 */
    private SCV8String textBuffer = new SCV8String();
    /**
     * Scratch string for the path or key=value line just built in textBuffer. It is set to null
     * after each use, so no earlier text is held between builds.
     */
    private String commandText;
    /**
     * Countdown for a deferred dispatchAction, decremented once per call on the plain ticking
     * path. The call that brings it to exactly 0 dispatches; zero or a negative value means
     * nothing is pending.
     */
    private int pendingDelay;
    /**
     * Starts at -444. In event 401 that value makes the screen wait until cityCountRaw turns
     * positive, then lay out the grid and move to event 201.
     */
    private int dialogCode = -444;
    private SCV8Array actionList = new SCV8Array();
    private SCV8Array chatArray = new SCV8Array();
    private String[] buildingNames = new String[22];
    private String[] itemNames = new String[160];
    /** 按钮显示文字 */
    private String[] confirmTexts = new String[6];
    /**
     * Copied from margin when the object is built, so it is 20 and does not follow later changes
     * to margin. It shortens the chat list height.
     */
    private int bottomGap = this.margin;
    private int moveDirectionX;
    private int originX;
    private int originY;
    /**
     * cellWidth, blinkRate and animStep start at these defaults. They are recomputed from
     * screenHeight, boardY, cellHeight, screenWidth and cardCount once cityCountRaw becomes
     * positive under dialogCode -444.
     */
    private int cellWidth = 10;
    private int blinkRate = 5;
    private int animStep = 10;
    private int cardCount = 27;
    private int cellHeight = 14;
    /**
     * cursorCol and cursorRow are seeded from blinkRate and cellWidth during that layout, and both
     * feed the dialogCode 20 checksum test.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * When dialogCode is 2, a value of 1 moves the screen to event 20.
     */
    private int dialogFlag;
    /**
     * Compared for exact equality with (cursorRow + originY) * 540 + originX + cursorCol while
     * dialogCode is 20.
     */
    private int checksum;
    private SCImage[] digitImages = new SCImage[11];
    private SCImage fortIcon = new SCImage();
    private SCImage fortIcon2 = new SCImage();
    private SCImage cursorImage = new SCImage();
    private String[] terrainNames = new String[11];
    private String[] jewelryNames = new String[9];
    private int cityIndex;
    /**
     * -1 means no army target is pending. A pending target is sent when the next actionId is
     * handled, then reset to -1.
     */
    private int armyTarget = -1;
    private int cityCountRaw;
    private String[] chatLines = new String[100];
    /**
     * Holds flat x,y pairs: city i has x at slot 2*i and y at slot 2*i+1, so the 200 slots hold up
     * to 100 cities.
     */
    private int[] cityCoords = new int[200];
    /**
     * Set at startup to 84 and subtracted from the screen height when sizing the chat list.
     */
    private int barHeight;
    /**
     * Handle returned by gameUi.sendCreateItem for the chat list created at startup.
     */
    private int listId;
    /**
     * choiceB, choiceC, choiceD and autoMode default to 1 and are saved as rms_sc0 to rms_sc3.
     * Startup clears each one only when its stored value reads as 0.
     */
    private int choiceB = 1;
    private int choiceC = 1;
    private int choiceD = 1;
    private int autoMode = 1;
    private int noRecordFlag;
    /**
     * Number of chat lines the list is sized for; the list is created with one more row than this.
     */
    private int chatCapacity = 40;
    private String[] hintStrings = new String[28];
    private SCImage arrowIcon;
    private SCImage bgImageD;
    private SCImage bgImageE;
    private SCImage bgImageF;
    private SCImage bgImageG;
    private SCImage[] cornerImages = new SCImage[4];
    private SCImage[] edgeImages = new SCImage[4];
    private SCImage[] fillImages = new SCImage[4];
    private SCImage goldIcon;
    private SCImage headerIcon2;
    private SCImage[] checkImages = new SCImage[4];
    private SCImage[] radioImages = new SCImage[4];
    /**
     * Set to 15 after a -444 action. Under dialogCode 1 or 15, a value of 50 or more postpones the
     * level load by one call, because it is then clamped to 49.
     */
    private int flashTimer;
    /**
     * Replaced with 4 and 8 during startup, so 32 and 80 hold only until the first startup call.
     */
    private int cellTileW = 32;
    private int cellTileH = 80;
    /**
     * Set to 1 when a pending army target is sent. While it stays 1, the dialogCode -1 and 1117
     * transitions are suppressed. It is cleared only when the next pending actionId starts being
     * handled.
     */
    private int actionDone;
    /**
     * Slots 1 to 16 load from /x1.png to /x16.png the first time a battle screen opens; slot 0
     * then reuses slot 1's image.
     */
    private SCImage[] slotImages = new SCImage[17];
    /**
     * Slots 1 to 20 come from /y1.png to /y20.png at startup. Slots 0 and 21 are filled only in
     * the one-time battle load.
     */
    private SCImage[] itemImages = new SCImage[22];
    private SCImage lockImage;
    private SCImage unlockImage;
    private SCImage barTexture;
    private SCImage barFillPositive;
    private SCImage barFillNegative;
    private SCImage newsBanner;
    /**
     * Set from the war label when actionId 2 runs, just before resetState.
     */
    private int deferredScreen = 0;
    private String[] modeNames = new String[6];
    /**
     * A value of -2 keeps dialogCode 40 from opening the battle screen.
     */
    private int battleBcb;
    private String[] unitNames = new String[22];
    /**
     * flipX, flipY, scaleX and scaleY default to 1 and are saved as rms_sc, rms_sl, rms_sb and
     * rms_si. A stored 0 clears the matching field at startup.
     */
    private int flipX = 1;
    private int flipY = 1;
    private int scaleX = 1;
    private int scaleY = 1;
    /**
     * Set from the id label when actionId 8 runs; it stays -1 until then.
     */
    private int lastIndex = -1;
    private GameUI1 gameUi;
    /**
     * rmsTradeId and introPhase are read from rms_tr and rms_tm at startup, but the save path does
     * not write them back.
     */
    private int rmsTradeId;
    private int introPhase;
    private String[] modeZeroLabels = new String[12];
    private String[] modeOneLabels = new String[6];
    private String[] modeTwoLabels = new String[12];
    private String[] menuLabels = new String[9];
    /**
     * Each queue and card array below is bound to the hub and then created at startup. The text,
     * reserve, reward, penalty, trump and turn arrays are created with 3, the rest with 1.
     */
    private SCV8Array queueCounts = new SCV8Array();
    private SCV8Array queueTypes = new SCV8Array();
    private SCV8Array queueTimes = new SCV8Array();
    private SCV8Array queueTextsB = new SCV8Array();
    private SCV8Array queueTextsA = new SCV8Array();
    private SCV8Array queueIdsA = new SCV8Array();
    private SCV8Array armyTargetX = new SCV8Array();
    private SCV8Array armyTargetY = new SCV8Array();
    private SCV8Array cardReserveArray = new SCV8Array();
    private SCV8Array cardTrashArray = new SCV8Array();
    private SCV8Array cardMarketArray = new SCV8Array();
    private SCV8Array cardBonusArray = new SCV8Array();
    private SCV8Array cardRewardArray = new SCV8Array();
    private SCV8Array cardPenaltyArray = new SCV8Array();
    private SCV8Array cardEventArray = new SCV8Array();
    private SCV8Array cardTrickArray = new SCV8Array();
    private SCV8Array cardTrumpArray = new SCV8Array();
    private SCV8Array cardTurnArray = new SCV8Array();
    private SCImage[] buttonIcons = new SCImage[5];
    private SCImage detailBtnIcon;
    private SCImage foodIcon;
    private SCImage[] loadingIcons = new SCImage[3];
    /**
     * -1 means no pending action. clearBoard handles 444, -444 and 1 to 9, then sets it back to
     * -1.
     */
    private int actionId = -1;
    /**
     * Stays 0 until the battle images and mode names have been loaded once, then becomes 1 so the
     * load is not repeated.
     */
    private int dialogStateF;
    private String[] areaTips = new String[22];
    /**
     * Fixed table of 20 values filled at startup.
     */
    private int[] candidateCost = new int[20];

    /**
     * Expects to be called repeatedly, since pendingDelay only moves one step per call. A pending
     * actionId is always handled before the currentEvent branch, so an action's effects are
     * visible to the rest of the same call.
     */
    public final void clearBoard()
    {
        // The label lets actionId 9 leave this block right after reset, skipping the shared reset
        // of actionId at the end. Execution then continues with the currentEvent branch below.
        actions:
        if (this.actionId != -1)
        {
            // Cleared first so that actionDone reports only whether this pending action sent an
            // army target.
            this.actionDone = 0;
            if (this.armyTarget != -1)
            {
                // findIndex receives the target before it is reset to -1, because the value is
                // gone once cleared.
                this.findIndex(this.armyTarget);
                this.armyTarget = -1;
                this.buildCmdUrl(501);
                // Char code 33 is '!', the separator between codes in the outgoing message; code
                // 1207 follows it.
                this.textBuffer.appendCharCode(33);
                this.textBuffer.appendCode(1207);
                this.sendMessage();
                // Records that a message went out. This holds off the dialogCode -1 and 1117
                // transitions until the next pending action clears it.
                this.actionDone = 1;
            }

            this.stateCode = 1;
            if (this.actionId == 444)
            {
                // 444 jumps to defaultEvent, which is 201 unless changed, and then rebuilds the
                // menu.
                this.handleEvent(this.defaultEvent);
                this.buildMenu();
            }
            else if (this.actionId == -444)
            {
                // -444 sends command 204, switches to event 401 and sets flashTimer to 15, below
                // the threshold of 50 checked under dialogCode 1 and 15.
                this.buildCmdUrl(204);
                this.sendMessage();
                this.handleEvent(401);
                this.flashTimer = 15;
            }
            else if (this.actionId == 1)
            {
                this.buildMenu();
            }
            else if (this.actionId == 2)
            {
                // The war label is read as a number and kept in deferredScreen before resetState
                // runs.
                this.deferredScreen = this.readValue(this.readLabel(3, "war"));
                this.resetState();
            }
            else if (this.actionId == 3)
            {
                // Reads the pair for city cityIndex from cityCoords; for cityIndex 3 that is slot
                // 6 for x and slot 7 for y.
                this.centerViewport(this.cityCoords[this.cityIndex << 1], this.cityCoords[(this.cityIndex << 1) + 1]);
            }
            else if (this.actionId == 4)
            {
                // Centres on coordinates read from the x and y labels instead of the city table.
                this.centerViewport(this.readValue(this.readLabel(3, "x")), this.readValue(this.readLabel(3, "y")));
            }
            else if (this.actionId == 5)
            {
                // Loads level 1 only when it is not already the current event; otherwise only the
                // menu is rebuilt. actionId 6 does the same with 201.
                if (this.currentEvent != 1)
                {
                    this.loadLevel(1);
                }
                else
                {
                    this.buildMenu();
                }
            }
            else if (this.actionId == 6)
            {
                if (this.currentEvent != 201)
                {
                    this.loadLevel(201);
                }
                else
                {
                    this.buildMenu();
                }
            }
            else if (this.actionId == 7)
            {
                // dialogCode is set to 3 before dispatchAction, so the dispatch runs with that
                // code.
                this.dialogCode = 3;
                this.dispatchAction();
                this.buildMenu();
            }
            else if (this.actionId == 8)
            {
                // The id, sc and ec labels are read first, so buildTitle runs with lastIndex,
                // currentText and commandText already set.
                this.lastIndex = this.readValue(this.readLabel(3, "id"));
                this.currentText = this.readLabel(3, "sc");
                this.commandText = this.readLabel(3, "ec");
                this.buildTitle();
            }
            else if (this.actionId == 9)
            {
                // actionId is cleared here, before reset, because the break below skips the
                // clearing line at the end of the block.
                this.actionId = -1;
                this.reset();
                break actions;
            }

            this.actionId = -1;
        }

        // Startup branch, taken while currentEvent is -10. It ends by switching to event 401, so
        // it runs once each time the event becomes -10.
        if (this.currentEvent == -10)
        {
            // The buffer is attached to the hub before the login command is built; the
            // path-building loops below reuse it through reset3.
            this.textBuffer.attach(this.hub);
            this.buildCmdUrl(503);
            // The fixed part is a '!'-separated list of codes. Its last entry opens a
            // comma-separated field list that the user fields appended next complete.
            this.textBuffer.appendString("!502!513!701!810!1805!704!806!506,0!2501,3,1,");
            // Only userName passes through readString; the other fields are appended as the label
            // text itself. currentText is nulled right after use.
            this.currentText = this.readString(this.readLabel(3, "userName"));
            this.textBuffer.appendString(this.currentText);
            this.currentText = null;
            // Char code 44 is ',' and separates the user fields from one another.
            this.textBuffer.appendCharCode(44);
            this.textBuffer.appendString(this.readLabel(3, "userId"));
            this.textBuffer.appendCharCode(44);
            this.textBuffer.appendString(this.readLabel(3, "loginTime"));
            this.textBuffer.appendCharCode(44);
            this.textBuffer.appendString(this.readLabel(3, "authMac"));
            this.textBuffer.appendCharCode(44);
            this.textBuffer.appendString(this.readLabel(3, "channel"));
            // After channel, char code 33 ('!') starts the trailing codes 501 and 206, and then
            // the whole message is sent.
            this.textBuffer.appendCharCode(33);
            this.textBuffer.appendCode(501);
            this.textBuffer.appendCharCode(33);
            this.textBuffer.appendCode(206);
            this.sendMessage();
            // Tile sizes change from their defaults of 32 and 80 to 4 and 8 once startup runs.
            this.cellTileW = 4;
            this.cellTileH = 8;
            // The common images are opened in this single pass, so later code reads them from
            // fields. The battle images are deferred to the dialogCode 40 path.
            this.bgImage = this.imageLoader.open("/l.png");
            this.backgroundImage = this.imageLoader.open("/city.png");
            this.backgroundImage2 = this.imageLoader.open("/tax.png");
            this.baseImage = this.imageLoader.open("/mail.png");
            this.bonusIcon = this.imageLoader.open("/rl.png");
            this.bannerImage = this.imageLoader.open("/yl.png");
            this.bombIcon = this.imageLoader.open("/task.png");
            this.keyIcon = this.imageLoader.open("/wait.png");
            this.frameImage = this.imageLoader.open("/wait2.png");
            this.mail2Icon = this.imageLoader.open("/mail2.png");
            this.boostIcon = this.imageLoader.open("/task2.png");
            this.l2Icon = this.imageLoader.open("/l2.png");
            // Only slots 0, 1 and 3 of buttonIcons are filled here.
            this.buttonIcons[0] = this.imageLoader.open("/btn_confirm.png");
            this.buttonIcons[1] = this.imageLoader.open("/btn_return.png");
            this.buttonIcons[3] = this.imageLoader.open("/btn_menu.png");
            this.detailBtnIcon = this.imageLoader.open("/btn_detail.png");
            this.foodIcon = this.imageLoader.open("/btn_pdt.png");
            this.tileImage = this.imageLoader.open("/top.png");

            // Builds /tank0.png to /tank2.png in textBuffer, one path per pass, after reset3
            // clears the previous path.
            for (this.index = 0; this.index < 3; ++this.index)
            {
                this.textBuffer.reset3();
                this.textBuffer.appendString("/tank");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString(".png");
                this.commandText = this.textBuffer.toString();
                this.loadingIcons[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
            }

            // Fills all 28 hint slots, 0 to 27, matching the array size.
            this.hintStrings[0] = "\u6218\u6597\u5f00\u59cb\u524d1\u5206\u949f\u5c31\u53ef\u4ee5\u8fdb\u5165\u6218\u573a\u51c6\u5907\u6218\u6597\u3002";
            this.hintStrings[1] = "\u5b8c\u6210\u4efb\u52a1\u4f1a\u5f97\u5230\u4e30\u539a\u7684\u5956\u52b1\uff0c\u66f4\u6709\u5229\u4e8e\u53d1\u5c55\u3002";
            this.hintStrings[2] = "\u8c03\u6574\u5f00\u5de5\u7387\u53ef\u4ee5\u4f7f\u8d44\u6e90\u7684\u4ea7\u51fa\u66f4\u52a0\u5e73\u8861\u3002";
            this.hintStrings[3] = "\u5360\u9886\u8d8a\u9ad8\u7b49\u7ea7\u91ce\u5730\uff0c\u53ef\u4ee5\u589e\u52a0\u66f4\u591a\u8d44\u6e90\u4ea7\u91cf\u3002";
            this.hintStrings[4] = "\u5404\u5175\u79cd\u95f4\u76f8\u4e92\u514b\u5236\uff0c\u8bf7\u5c1d\u8bd5\u5408\u7406\u5b89\u6392\u6218\u672f\u3002";
            this.hintStrings[5] = "\u653b\u51fb\u524d\u8bf7\u5148\u4fa6\u5bdf\u5bf9\u624b\uff0c\u638c\u63e1\u8db3\u591f\u591a\u7684\u60c5\u62a5\u3002";
            this.hintStrings[6] = "\u53ea\u6709\u6d77\u8fb9\u57ce\u5e02\u624d\u53ef\u4ee5\u5efa\u9020\u822a\u6d77\u534f\u4f1a\u3002";
            this.hintStrings[7] = "\u63d0\u5347\u519b\u8854\u53ef\u4ee5\u4f7f\u73a9\u5bb6\u5360\u9886\u66f4\u591a\u7684\u57ce\u5e02\u3002";
            this.hintStrings[8] = "\u79d1\u7814\u4e2d\u5fc3\u8fbe\u5230\u6307\u5b9a\u7b49\u7ea7\u624d\u80fd\u5171\u4eab\u62e5\u6709\u7684\u79d1\u6280\u3002";
            this.hintStrings[9] = "\u5f31\u5c0f\u7684\u73a9\u5bb6\u53ef\u901a\u8fc7\u534f\u540c\u4f5c\u6218\u51fb\u8d25\u5f3a\u5927\u7684\u654c\u4eba\u3002";
            this.hintStrings[10] = "\u96f7\u8fbe\u7ad9\u7b49\u7ea7\u8d8a\u9ad8\u83b7\u5f97\u7684\u654c\u519b\u5165\u4fb5\u4fe1\u606f\u8d8a\u8be6\u7ec6\u3002";
            this.hintStrings[11] = "\u83b7\u5f97\u519b\u8854\u548c\u804c\u4f4d\u540e\uff0c\u6bcf\u5929\u53ef\u9886\u53d6\u4e00\u5b9a\u7684\u85aa\u6c34\u3002";
            this.hintStrings[12] = "\u53f3\u4e0b\u89d2\u5c0f\u5730\u56fe\u53ef\u4ee5\u5feb\u901f\u77e5\u9053\u81ea\u5df1\u6240\u5728\u4f4d\u7f6e\u3002";
            this.hintStrings[13] = "\u6309\u4e0b\u201c#\u201d\u952e\u53ef\u4ee5\u5feb\u901f\u67e5\u770b\u8d44\u6e90\u7684\u60c5\u51b5\u3002";
            this.hintStrings[14] = "\u6309\u4e0b\u201c0\u201d\u952e\u53ef\u4ee5\u5feb\u901f\u67e5\u770b\u5efa\u7b51\u548c\u91ce\u5730\u7b49\u7ea7\u3002";
            this.hintStrings[15] = "\u5408\u7406\u4f7f\u7528\u5956\u52b1\u7684\u9053\u5177\u4f7f\u6e38\u620f\u53d8\u5f97\u7b80\u5355\u800c\u8f7b\u677e\u3002";
            this.hintStrings[16] = "\u514d\u8d39\u5ba2\u670d\u7535\u8bdd400-555-0199\u3002";
            this.hintStrings[17] = "\u7a7a\u95f2\u4eba\u53e3\u8fc7\u591a\u5bb9\u6613\u5bfc\u81f4\u761f\u75ab\u7684\u53d1\u751f\u3002";
            this.hintStrings[18] = "\u63a0\u593a\u5176\u4ed6\u73a9\u5bb6\u65f6\uff0c\u5e26\u5361\u8f66\u80fd\u642c\u56de\u66f4\u591a\u7684\u8d44\u6e90\u3002";
            this.hintStrings[19] = "\u519b\u5b98\u540e\u52e4\u8d8a\u9ad8\uff0c\u91c7\u5230\u7684\u5b9d\u7269\u54c1\u79cd\u548c\u6570\u91cf\u8d8a\u591a\u3002";
            this.hintStrings[20] = "\u4f7f\u7528\u514d\u6218\u534f\u8bae\u53ef\u4ee5\u572812\u5c0f\u65f6\u5185\u4e0d\u88ab\u73a9\u5bb6\u653b\u6253\u3002";
            this.hintStrings[21] = "\u91ce\u5730\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u91ce\u5730\u5185\u7684\u5175\u79cd\u6570\u91cf\u4e5f\u4f1a\u8d8a\u591a\u3002";
            this.hintStrings[22] = "\u9ec4\u91d1\u6536\u5165\u53ea\u548c\u4eba\u53e3\u591a\u5c11\u4ee5\u53ca\u7a0e\u7387\u9ad8\u4f4e\u6709\u5173\u3002";
            this.hintStrings[23] = "\u6c11\u5fc3\u63a5\u8fd10\u540e\uff0c\u4f1a\u53d1\u751f\u4eba\u7978-\u66b4\u52a8\u3002";
            this.hintStrings[24] = "\u5f53\u4eba\u53e3\u4e0d\u8db3\u65f6\uff0c\u53ef\u4ee5\u5c1d\u8bd5\u5728\u5e02\u653f\u5385\u8fdb\u884c\u53ec\u96c6\u3002";
            this.hintStrings[25] = "\u519b\u5b98\u661f\u7ea7\u8d8a\u9ad8\uff0c\u6d17\u70b9\u540e\u7684\u6f5c\u529b\u503c\u5c31\u8d8a\u5927\u3002";
            this.hintStrings[26] = "\u719f\u7ec3\u4f7f\u7528\u5feb\u6377\u952e\u4f1a\u4f7f\u6e38\u620f\u8fc7\u7a0b\u53d8\u5f97\u66f4\u52a0\u4fbf\u6377\u3002";
            this.hintStrings[27] = "\u7cfb\u7edf\u4f1a\u8d60\u4e0e\u6bcf\u4f4d\u73a9\u5bb6\u4e00\u4e2a\u65b0\u624b\u793c\u5305\u52a9\u5176\u53d1\u5c55\u3002";
            this.arrowIcon = this.imageLoader.open("/arrow0.png");
            this.bgImageD = this.imageLoader.open("/lv.png");
            this.bgImageE = this.imageLoader.open("/num1.png");
            this.bgImageF = this.imageLoader.open("/num2.png");
            this.bgImageG = this.imageLoader.open("/num3.png");
            this.barTexture = this.imageLoader.open("/nw.png");
            this.barFillPositive = this.imageLoader.open("/ng.png");
            this.barFillNegative = this.imageLoader.open("/nr.png");
            this.newsBanner = this.imageLoader.open("/wwait.png");
            this.flagImage = this.imageLoader.open("/resview_ls.png");
            this.resviewRsIcon = this.imageLoader.open("/resview_rs.png");
            this.helmetImage = this.imageLoader.open("/resview_top.png");
            this.bottomEdgeImage = this.imageLoader.open("/resview_btm.png");
            this.goldIcon = this.imageLoader.open("/res_gold.png");
            this.headerIcon2 = this.imageLoader.open("/res_population.png");

            // Each pass builds three paths for the same N from 0 to 3: /qvtabN_off.png into
            // cornerImages, /qvtabN_on.png into edgeImages and /resN.png into fillImages.
            for (this.index = 0; this.index < 4; ++this.index)
            {
                this.textBuffer.reset3();
                this.textBuffer.appendString("/qvtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_off.png");
                this.commandText = this.textBuffer.toString();
                this.cornerImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
                this.textBuffer.reset3();
                this.textBuffer.appendString("/qvtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_on.png");
                this.commandText = this.textBuffer.toString();
                this.edgeImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
                this.textBuffer.reset3();
                this.textBuffer.appendString("/res");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString(".png");
                this.commandText = this.textBuffer.toString();
                this.fillImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
            }

            // Same pattern for N from 0 to 2: /ivtabN_off.png goes into checkImages and
            // /ivtabN_on.png into radioImages.
            for (this.index = 0; this.index < 3; ++this.index)
            {
                this.textBuffer.reset3();
                this.textBuffer.appendString("/ivtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_off.png");
                this.commandText = this.textBuffer.toString();
                this.checkImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
                this.textBuffer.reset3();
                this.textBuffer.appendString("/ivtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_on.png");
                this.commandText = this.textBuffer.toString();
                this.radioImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
            }

            // initScreens runs after all the images above are open.
            this.initScreens();
            // Each SCV8Array is bound to the hub with addObject before create is called on it.
            // Every array below keeps the same two-step order.
            this.actionList.addObject(this.hub);
            this.actionList.create(1);
            this.chatArray.addObject(this.hub);
            this.chatArray.create(1);
            // Slot 0 of chatLines starts as an empty string rather than null.
            this.chatLines[0] = "";
            this.confirmTexts[0] = "\u786e \u5b9a";
            this.confirmTexts[1] = "\u8fd4 \u56de";
            this.confirmTexts[2] = "\u53d6 \u6d88";
            this.confirmTexts[3] = "\u83dc \u5355";
            // buildingNames and areaTips share one index, 0 to 21, so a single value looks up both
            // a building's name and its tip.
            this.buildingNames[0] = "\u7a7a\u5730";
            this.buildingNames[1] = "\u5e02\u653f\u5385";
            this.buildingNames[2] = "\u6c11\u5c45";
            this.buildingNames[3] = "\u519c\u7530";
            this.buildingNames[4] = "\u70bc\u94a2\u5382";
            this.buildingNames[5] = "\u77f3\u6cb9\u57fa\u5730";
            this.buildingNames[6] = "\u7a00\u77ff\u5382";
            this.buildingNames[7] = "\u57ce\u5899";
            this.buildingNames[8] = "\u79d1\u7814\u4e2d\u5fc3";
            this.buildingNames[9] = "\u519b\u6821";
            this.buildingNames[10] = "\u53c2\u8c0b\u90e8";
            this.buildingNames[11] = "\u4ea4\u6613\u6240";
            this.buildingNames[12] = "\u4ed3\u5e93";
            this.buildingNames[13] = "\u53f8\u4ee4\u90e8";
            this.buildingNames[14] = "\u519b\u5de5\u5382";
            this.buildingNames[15] = "\u8054\u7edc\u4e2d\u5fc3";
            this.buildingNames[16] = "\u8f7b\u5de5\u5382";
            this.buildingNames[17] = "\u91cd\u5de5\u5382";
            this.buildingNames[18] = "\u505c\u673a\u576a";
            this.buildingNames[19] = "\u822a\u6d77\u534f\u4f1a";
            this.buildingNames[20] = "\u8fd0\u8f93\u7ad9";
            this.buildingNames[21] = "\u96f7\u8fbe\u7ad9";
            this.areaTips[0] = "\u53ef\u4ee5\u5efa\u9020\u5efa\u7b51\u7684\u7a7a\u65f7\u5730\u65b9";
            this.areaTips[1] =
                    "\u5e02\u653f\u5385\u662f\u7ba1\u7406\u57ce\u5e02\u7684\u4e2d\u5fc3\uff0c\u5728\u5e02\u653f\u5385\u4e2d\u53d1\u5e03\u8c03\u7a0e\u3001\u5b89\u629a\u3001\u5f81\u6536\u547d\u4ee4\u3002\u5347\u7ea7\u5e02\u653f\u5385\u53ef\u4ee5\u591a\u5360\u98861\u4e2a\u9644\u5c5e\u91ce\u5730\uff0c\u589e\u52a03\u4e2a\u8d44\u6e90\u533a\u7a7a\u5730\uff0c\u589e\u52a0\u9ec4\u91d1\u5bb9\u91cf\u4e0a\u9650\u3002";
            this.areaTips[2] =
                    "\u6c11\u5c45\u589e\u52a0\u4e86\u57ce\u5e02\u5185\u7684\u4eba\u53e3\u4e0a\u9650\uff0c\u5145\u8db3\u7684\u4eba\u53e3\u53ef\u4ee5\u4fdd\u8bc1\u8d44\u6e90\u751f\u4ea7\uff0c\u4e5f\u53ef\u4ee5\u7528\u6765\u8bad\u7ec3\u6210\u519b\u961f\u3002";
            this.areaTips[3] = "\u519c\u7530\u4e3a\u57ce\u5e02\u63d0\u4f9b\u7cae\u98df\u751f\u4ea7\u3002";
            this.areaTips[4] = "\u70bc\u94a2\u5382\u4e3a\u57ce\u5e02\u63d0\u4f9b\u94a2\u94c1\u751f\u4ea7\u3002";
            this.areaTips[5] = "\u77f3\u6cb9\u57fa\u5730\u4e3a\u57ce\u5e02\u63d0\u4f9b\u77f3\u6cb9\u751f\u4ea7\u3002";
            this.areaTips[6] = "\u7a00\u77ff\u5382\u4e3a\u57ce\u5e02\u63d0\u4f9b\u7a00\u6709\u91d1\u5c5e\u751f\u4ea7\u3002";
            this.areaTips[7] = "\u56f4\u5899\u4e3a\u9632\u5fa1\u5de5\u4e8b\u63d0\u4f9b\u4e86\u5bb9\u91cf\u7a7a\u95f4,\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u57ce\u9632\u7684\u5efa\u9020\u961f\u5217\u4e5f\u8d8a\u591a\u3002";
            this.areaTips[8] = "\u79d1\u7814\u4e2d\u5fc3\u4e3a\u57ce\u5e02\u63d0\u4f9b\u4e30\u5bcc\u7684\u79d1\u6280\u652f\u6301\u3002";
            this.areaTips[9] = "\u519b\u6821\u662f\u53d1\u73b0\u548c\u62db\u52df\u519b\u5b98\u7684\u573a\u6240\uff0c\u519b\u6821\u7b49\u7ea7\u8d8a\u9ad8\u53ef\u4f9b\u62db\u52df\u7684\u519b\u5b98\u4e5f\u8d8a\u591a\u3002";
            this.areaTips[10] = "\u53c2\u8c0b\u90e8\u662f\u519b\u5b98\u5728\u57ce\u5e02\u529e\u516c\u7684\u573a\u6240\uff0c\u53c2\u8c0b\u90e8\u7b49\u7ea7\u8d8a\u9ad8\u53ef\u4ee5\u5bb9\u7eb3\u7684\u519b\u5b98\u8d8a\u591a\u3002";
            this.areaTips[11] = "\u4ea4\u6613\u6240\u662f\u4f9b\u73a9\u5bb6\u95f4\u8fdb\u884c\u4ea4\u6613\u7684\u573a\u6240\uff0c\u4ea4\u6613\u6240\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u53ef\u4ee5\u540c\u65f6\u8fdb\u884c\u7684\u4ea4\u6613\u6570\u91cf\u548c\u4ea4\u6613\u989d\u4e0a\u9650\u8d8a\u9ad8\u3002";
            this.areaTips[12] = "\u4ed3\u5e93\u53ef\u4ee5\u5b58\u653e\u5e76\u4fdd\u62a4\u57ce\u5e02\u5185\u7684\u8d44\u6e90\u4e0d\u4f1a\u88ab\u63a0\u593a\uff0c\u4ed3\u5e93\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u53ef\u4ee5\u88ab\u4fdd\u62a4\u7684\u8d44\u6e90\u4e5f\u8d8a\u591a\u3002";
            this.areaTips[13] = "\u53f8\u4ee4\u90e8\u662f\u6d3e\u9063\u519b\u961f\u7684\u573a\u6240\uff0c\u53f8\u4ee4\u90e8\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u53ef\u4ee5\u6d3e\u51fa\u7684\u961f\u4f0d\u5c31\u8d8a\u591a\uff0c\u6bcf\u652f\u961f\u4f0d\u7684\u5175\u529b\u4e5f\u8d8a\u9ad8\u3002";
            this.areaTips[14] = "\u519b\u5de5\u5382\u662f\u8bad\u7ec3\u548c\u6b66\u88c5\u90e8\u961f\u7684\u573a\u6240\uff0c\u519b\u5de5\u5382\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u8bad\u7ec3\u961f\u5217\u4e5f\u8d8a\u591a\u3002";
            this.areaTips[15] = "\u8054\u7edc\u4e2d\u5fc3\u662f\u53cb\u519b\u9a7b\u624e\u7684\u573a\u6240\uff0c\u8054\u7edc\u4e2d\u5fc3\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u53ef\u4ee5\u9a7b\u624e\u7684\u90e8\u961f\u4e5f\u8d8a\u591a\u3002";
            this.areaTips[16] = "\u8f7b\u5de5\u5382\u662f\u751f\u4ea7\u73b0\u4ee3\u5316\u90e8\u961f\u88c5\u5907\u8bbe\u65bd\u7684\u57fa\u7840\u5efa\u7b51\u3002\t";
            this.areaTips[17] = "\u91cd\u5de5\u5382\u662f\u751f\u4ea7\u5927\u578b\u519b\u4e8b\u5316\u673a\u68b0\u7684\u57fa\u7840\u5efa\u7b51\u3002";
            this.areaTips[18] = "\u505c\u673a\u576a\u662f\u751f\u4ea7\u822a\u7a7a\u90e8\u961f\u7684\u57fa\u7840\u5efa\u7b51\u3002";
            this.areaTips[19] = "\u822a\u6d77\u534f\u4f1a\u662f\u751f\u4ea7\u6d77\u519b\u90e8\u961f\u7684\u57fa\u7840\u5efa\u7b51\uff0c\u6b64\u5efa\u7b51\u53ea\u80fd\u5728\u6cbf\u6d77\u57ce\u5e02\u5efa\u9020\u3002";
            this.areaTips[20] = "\u8fd0\u8f93\u7ad9\u80fd\u591f\u63d0\u5347\u90e8\u961f\u5728\u57ce\u5e02\u95f4\u7684\u79fb\u52a8\u901f\u5ea6\u3002";
            this.areaTips[21] = "\u96f7\u8fbe\u7ad9\u4f7f\u4f60\u53ef\u4ee5\u770b\u89c1\u654c\u4eba\u7684\u52a8\u6001\u3002";
            // Slot 0 reuses buildingNames[0]. Some slots share one string: 18 copies 17, and 61 to
            // 69 copy 60.
            this.itemNames[0] = this.buildingNames[0];
            this.itemNames[1] = "\u519b\u4e8b\u533a(1)";
            this.itemNames[2] = "\u5730\u56fe\u533a(3)";
            this.itemNames[3] = "\u804a\u5929\u5ba4(4)";
            this.itemNames[4] = "\u9000\u51fa\u6e38\u620f";
            this.itemNames[6] = "\u60c5\u62a5(*)";
            this.itemNames[7] = "\u9009\u9879";
            this.itemNames[8] = "\u5feb\u6377\u5730\u56fe";
            this.itemNames[9] = "\u5efa\u9020";
            this.itemNames[10] = "\u5347\u7ea7";
            this.itemNames[11] = "\u62c6\u9664";
            this.itemNames[12] = "\u8bf4\u660e";
            this.itemNames[13] = "\u52a0\u901f";
            this.itemNames[14] = "\u53d6\u6d88";
            this.itemNames[15] = "\u8d44\u6e90\u533a(2)";
            this.itemNames[16] = "\u5173\u95ed\u5730\u56fe";
            this.itemNames[17] = "\u57ce\u5e02\u5217\u8868";
            this.itemNames[18] = this.itemNames[17];
            this.itemNames[19] = "\u91cd\u65b0\u767b\u5f55";
            this.itemNames[21] = "\u8d44\u6e90(#)";
            this.itemNames[22] = "\u67e5\u770b\u72b6\u6001";
            this.itemNames[23] = "\u9644\u5c5e\u91ce\u5730";
            this.itemNames[24] = "\u8f93\u5165\u5750\u6807";
            this.itemNames[25] = "\u63a2\u7d22\u5468\u8fb9";
            this.itemNames[26] = "\u5f53\u524d\u57ce\u5e02";
            this.itemNames[27] = "\u6dfb\u52a0\u6536\u85cf";
            this.itemNames[28] = "\u6536\u85cf\u5939";
            this.itemNames[29] = "\u8be6\u60c5";
            this.itemNames[30] = "\u4fa6\u67e5";
            this.itemNames[31] = "\u63a0\u593a";
            this.itemNames[32] = "\u5f81\u670d";
            this.itemNames[33] = "\u8ba1\u8c0b";
            this.itemNames[34] = "\u5ba3\u6218";
            this.itemNames[35] = "\u8fdb\u5165";
            this.itemNames[36] = "\u6d3e\u9063";
            this.itemNames[37] = "\u8fd0\u8f93";
            this.itemNames[38] = "\u9001\u4fe1";
            this.itemNames[41] = "\u6218\u672f\u8c03\u6574";
            this.itemNames[42] = "\u653b\u51fb\u76ee\u6807(5)";
            this.itemNames[43] = "\u5168\u90e8\u9009\u62e9(0)";
            this.itemNames[44] = "\u5175\u79cd\u8bf4\u660e";
            this.itemNames[45] = "\u6587\u5b57\u6218\u62a5(#)";
            this.itemNames[46] = "\u9000\u51fa\u6307\u6325";
            this.itemNames[47] = "\u5355\u4e2a\u9009\u62e9";
            this.itemNames[49] = "\u8fd4\u56de\u6218\u573a";
            this.itemNames[50] = "\u524d\u8fdb(1)";
            this.itemNames[51] = "\u5f85\u547d(2)";
            this.itemNames[52] = "\u540e\u9000(3)";
            this.itemNames[60] = "\u8fdb\u5165";
            this.itemNames[61] = this.itemNames[60];
            this.itemNames[62] = this.itemNames[60];
            this.itemNames[63] = this.itemNames[60];
            this.itemNames[64] = this.itemNames[60];
            this.itemNames[65] = this.itemNames[60];
            this.itemNames[66] = this.itemNames[60];
            this.itemNames[67] = this.itemNames[60];
            this.itemNames[68] = this.itemNames[60];
            this.itemNames[69] = this.itemNames[60];
            this.itemNames[70] = "\u90ae\u4ef6(7)";
            this.itemNames[71] = "\u4efb\u52a1(6)";
            this.itemNames[72] = "\u6392\u884c";
            this.itemNames[73] = "\u7edf\u5e05";
            this.itemNames[74] = "\u519b\u56e2";
            this.itemNames[75] = "\u5b9d\u7269(8)";
            this.itemNames[76] = "\u5546\u57ce(9)";
            this.itemNames[80] = "\u8f93\u5165";
            this.itemNames[81] = "\u56de\u590d(5)";
            this.itemNames[82] = "\u8fd4\u56de\u6e38\u620f";
            this.itemNames[83] = "\u4e16\u754c\u9891\u9053(1)";
            this.itemNames[84] = "\u519b\u56e2\u9891\u9053(2)";
            this.itemNames[85] = "\u79c1\u804a\u9891\u9053(3)";
            this.itemNames[86] = "\u6700\u8fd1";
            this.itemNames[87] = "\u5c4f\u853d";
            this.itemNames[90] = "\u804a\u5929\u663e\u793a \u5173";
            this.itemNames[91] = "\u7b49\u7ea7\u663e\u793a \u5173";
            this.itemNames[92] = "\u5efa\u9020\u65f6\u95f4 \u5173";
            this.itemNames[93] = "\u63d0\u9192\u6807\u5fd7 \u5173";
            this.itemNames[94] = "\u804a\u5929\u663e\u793a \u5f00";
            this.itemNames[95] = "\u7b49\u7ea7\u663e\u793a \u5f00";
            this.itemNames[96] = "\u5efa\u9020\u65f6\u95f4 \u5f00";
            this.itemNames[97] = "\u63d0\u9192\u6807\u5fd7 \u5f00";
            this.itemNames[98] = "\u5e2e\u52a9";
            this.itemNames[100] = "\u5145\u503c";
            this.itemNames[110] = "\u7cfb\u7edf \u5df2\u5173\u95ed";
            this.itemNames[111] = "\u4e16\u754c \u5df2\u5173\u95ed";
            this.itemNames[112] = "\u519b\u56e2 \u5df2\u5173\u95ed";
            this.itemNames[113] = "\u79c1\u804a \u5df2\u5173\u95ed";
            this.itemNames[114] = "\u7cfb\u7edf \u5df2\u5f00\u542f";
            this.itemNames[115] = "\u4e16\u754c \u5df2\u5f00\u542f";
            this.itemNames[116] = "\u519b\u56e2 \u5df2\u5f00\u542f";
            this.itemNames[117] = "\u79c1\u804a \u5df2\u5f00\u542f";
            this.itemNames[120] = "\u4f7f\u7528\u5b9d\u7269";
            this.itemNames[121] = "\u5b89\u629a\u5e02\u6c11";
            this.itemNames[122] = "\u4f7f\u7528\u5b9d\u7269";
            this.itemNames[123] = "\u5f81\u6536\u9ec4\u91d1";
            this.itemNames[124] = "\u4f7f\u7528\u5b9d\u7269";
            this.itemNames[125] = "\u53ec\u96c6\u5e02\u6c11";
            this.itemNames[126] = "\u5b9d\u7269\u589e\u4ea7";
            this.itemNames[127] = "\u5f81\u6536\u7cae\u98df";
            this.itemNames[128] = "\u8d2d\u4e70\u7cae\u98df";
            this.itemNames[129] = "\u5b9d\u7269\u589e\u4ea7";
            this.itemNames[130] = "\u5f81\u6536\u94a2\u94c1";
            this.itemNames[131] = "\u8d2d\u4e70\u94a2\u94c1";
            this.itemNames[132] = "\u5b9d\u7269\u589e\u4ea7";
            this.itemNames[133] = "\u5f81\u6536\u77f3\u6cb9";
            this.itemNames[134] = "\u8d2d\u4e70\u77f3\u6cb9";
            this.itemNames[135] = "\u5b9d\u7269\u589e\u4ea7";
            this.itemNames[136] = "\u5f81\u6536\u7a00\u77ff";
            this.itemNames[137] = "\u8d2d\u4e70\u7a00\u77ff";
            this.itemNames[138] = "\u4fee\u6539\u7a0e\u7387";
            this.itemNames[139] = "\u9ec4\u91d1\u8be6\u60c5";
            this.itemNames[140] = "\u7cae\u98df\u8be6\u60c5";
            this.itemNames[141] = "\u94a2\u94c1\u8be6\u60c5";
            this.itemNames[142] = "\u77f3\u6cb9\u8be6\u60c5";
            this.itemNames[143] = "\u7a00\u77ff\u8be6\u60c5";
            this.itemNames[144] = "\u4eba\u53e3\u8be6\u60c5";
            this.itemNames[145] = "\u65b0\u624b\u653b\u7565";
            this.itemNames[146] = "\u5ba2\u670d";
            this.itemNames[147] = "\u56de\u590d";
            this.itemNames[148] = "\u5199\u4fe1";
            this.itemNames[149] = "\u62dc\u5e08";
            this.itemNames[150] = "\u6536\u5f92";
            this.itemNames[151] = "\u52a0\u4e3a\u597d\u53cb";
            // The three label sets are indexed by slot; modeTwoLabels repeats the same text at 3
            // and 4 and again at 5 and 6.
            this.modeZeroLabels[0] = "1\u519b\u4e8b\u533a";
            this.modeZeroLabels[1] = "2\u8d44\u6e90\u533a";
            this.modeZeroLabels[2] = "3\u5730\u56fe\u533a";
            this.modeZeroLabels[3] = "4\u804a\u5929\u5ba4";
            this.modeZeroLabels[4] = "5\u5efa\u7b51\u83dc\u5355";
            this.modeZeroLabels[5] = "6\u4efb\u52a1";
            this.modeZeroLabels[6] = "7\u90ae\u4ef6";
            this.modeZeroLabels[7] = "8\u5b9d\u7269";
            this.modeZeroLabels[8] = "9\u5546\u57ce";
            this.modeZeroLabels[9] = "0\u7b49\u7ea7\u663e\u793a";
            this.modeZeroLabels[10] = "*\u60c5\u62a5";
            this.modeZeroLabels[11] = "#\u8d44\u6e90";
            this.modeOneLabels[0] = "1\u4e16\u754c\u804a\u5929";
            this.modeOneLabels[1] = "2\u519b\u56e2\u804a\u5929";
            this.modeOneLabels[2] = "3\u79c1\u804a";
            this.modeOneLabels[3] = "5\u56de\u590d";
            this.modeOneLabels[4] = "*\u5feb\u901f\u56de\u590d";
            this.modeOneLabels[5] = "#\u4e0a\u6b21\u53d1\u8a00";
            this.modeTwoLabels[0] = "1\u5175\u79cd\u524d\u8fdb";
            this.modeTwoLabels[1] = "2\u5175\u79cd\u5f85\u547d";
            this.modeTwoLabels[2] = "3\u5175\u79cd\u540e\u9000";
            this.modeTwoLabels[3] = "5\u9009\u62e9\u76ee\u6807";
            this.modeTwoLabels[4] = "5\u9009\u62e9\u76ee\u6807";
            this.modeTwoLabels[5] = "7\u5168\u4f53\u72b6\u6001";
            this.modeTwoLabels[6] = "7\u5168\u4f53\u72b6\u6001";
            this.modeTwoLabels[7] = "8\u5168\u4f53\u76ee\u6807";
            this.modeTwoLabels[8] = "9\u5168\u4f53\u6570\u91cf";
            this.modeTwoLabels[9] = "0\u5168\u9009\u5175\u79cd";
            this.modeTwoLabels[10] = "*\u67e5\u770b\u60c5\u62a5";
            this.modeTwoLabels[11] = "#\u6587\u5b57\u6218\u62a5";
            // unitNames uses indices 1 to 21, and slot 0 is set last.
            this.unitNames[1] = "\u6b65\u5175";
            this.unitNames[2] = "\u6469\u6258\u5316\u9a91\u5175";
            this.unitNames[3] = "\u5361\u8f66";
            this.unitNames[4] = "\u88c5\u7532\u8f66";
            this.unitNames[5] = "\u8f7b\u578b\u5766\u514b";
            this.unitNames[6] = "\u91cd\u578b\u5766\u514b";
            this.unitNames[7] = "\u7a81\u51fb\u70ae";
            this.unitNames[8] = "\u706b\u7bad";
            this.unitNames[9] = "\u4fa6\u5bdf\u673a";
            this.unitNames[10] = "\u6b7c\u51fb\u673a";
            this.unitNames[11] = "\u8f70\u70b8\u673a";
            this.unitNames[12] = "\u9a71\u9010\u8230";
            this.unitNames[13] = "\u6f5c\u8247";
            this.unitNames[14] = "\u6218\u5217\u8230";
            this.unitNames[15] = "\u822a\u6bcd";
            this.unitNames[16] = "\u6562\u6b7b\u961f";
            this.unitNames[17] = "\u7889\u5821";
            this.unitNames[18] = "\u69b4\u5f39\u70ae";
            this.unitNames[19] = "\u53cd\u5766\u514b\u70ae";
            this.unitNames[20] = "\u9632\u7a7a\u70ae";
            this.unitNames[21] = "\u56f4\u5899";
            this.unitNames[0] = "\u65e0";

            // The update step stores into itemImages[index] and then increments index. The body
            // has already built /yN.png for that index, so slots 1 to 20 are filled; index 1 opens
            // /y1.png.
            for (this.index = 1; this.index < 21; this.itemImages[this.index++] =
                    this.imageLoader.open(this.textBuffer.toString()))
            {
                this.textBuffer.reset3();
                this.textBuffer.appendString("/y");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString(".png");
            }

            // skillLabels, skillImages and skillTimes are not declared in this class, so they come
            // from PaintCommands and are only filled here.
            this.skillLabels[0] = "\u7a7a\u95f2";
            this.skillLabels[1] = "\u51fa\u5f81";
            this.skillLabels[2] = "\u5e02\u957f";
            this.skillLabels[3] = "\u4fd8\u864f";
            this.skillLabels[4] = "\u6218\u6597";
            this.skillLabels[5] = "\u6295\u5954";
            this.skillLabels[6] = "\u9a7b\u5b88";
            this.skillImages[0] = this.imageLoader.open("/p6.png");
            this.skillImages[1] = this.imageLoader.open("/p4.png");
            this.menuLabels[0] = "\u6c11\u5fc3/\u6c11\u6028";
            this.menuLabels[1] = "\u9ec4\u91d1\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[2] = "\u4eba\u53e3\u603b\u91cf/\u7a7a\u95f2";
            this.menuLabels[3] = "\u7cae\u98df\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[4] = "\u94a2\u94c1\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[5] = "\u77f3\u6cb9\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[6] = "\u7a00\u77ff\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[8] = "\u7a0e\u7387";
            this.candidateCost[0] = 1;
            this.candidateCost[1] = 1;
            this.candidateCost[2] = 2;
            this.candidateCost[3] = 2;
            this.candidateCost[4] = 3;
            this.candidateCost[5] = 6;
            this.candidateCost[6] = 4;
            this.candidateCost[7] = 6;
            this.candidateCost[8] = 3;
            this.candidateCost[9] = 7;
            this.candidateCost[10] = 7;
            this.candidateCost[11] = 8;
            this.candidateCost[12] = 8;
            this.candidateCost[13] = 9;
            this.candidateCost[14] = 10;
            this.candidateCost[15] = 9;
            this.candidateCost[16] = 1;
            this.candidateCost[17] = 3;
            this.candidateCost[18] = 6;
            this.candidateCost[19] = 6;
            // Only skillTimes slots 8 to 15 are set here.
            this.skillTimes[8] = 1;
            this.skillTimes[9] = 4;
            this.skillTimes[10] = 7;
            this.skillTimes[11] = 15;
            this.skillTimes[12] = 17;
            this.skillTimes[13] = 19;
            this.skillTimes[14] = 20;
            this.skillTimes[15] = 9;
            // The paint board is created, handed the hub, and called with the screen size of 176
            // by 208.
            this.paintBoard = new PaintBoard();
            this.paintBoard.handleOwned(this.hub);
            this.paintBoard.getPixelValue(this.screenWidth, this.screenHeight);
            this.queueCounts.addObject(this.hub);
            this.queueCounts.create(1);
            this.queueTypes.addObject(this.hub);
            this.queueTypes.create(1);
            this.queueTimes.addObject(this.hub);
            this.queueTimes.create(1);
            this.queueTextsB.addObject(this.hub);
            this.queueTextsB.create(3);
            this.queueTextsA.addObject(this.hub);
            this.queueTextsA.create(3);
            this.queueIdsA.addObject(this.hub);
            this.queueIdsA.create(1);
            this.armyTargetX.addObject(this.hub);
            this.armyTargetX.create(1);
            this.armyTargetY.addObject(this.hub);
            this.armyTargetY.create(1);
            this.cardReserveArray.addObject(this.hub);
            this.cardReserveArray.create(3);
            this.cardTrashArray.addObject(this.hub);
            this.cardTrashArray.create(1);
            this.cardMarketArray.addObject(this.hub);
            this.cardMarketArray.create(1);
            this.cardBonusArray.addObject(this.hub);
            this.cardBonusArray.create(1);
            this.cardRewardArray.addObject(this.hub);
            this.cardRewardArray.create(3);
            this.cardPenaltyArray.addObject(this.hub);
            this.cardPenaltyArray.create(3);
            this.cardEventArray.addObject(this.hub);
            this.cardEventArray.create(1);
            this.cardTrickArray.addObject(this.hub);
            this.cardTrickArray.create(1);
            this.cardTrumpArray.addObject(this.hub);
            this.cardTrumpArray.create(3);
            this.cardTurnArray.addObject(this.hub);
            this.cardTurnArray.create(3);
            // Addition binds tighter than shift, so this is (1 + 20) << 2 = 84, not 1 + (20 << 2).
            this.barHeight = 1 + this.margin << 2;
            // gameUi must be set here, because the chat list and its layout are created through it
            // on the next lines.
            this.gameUi = super.session.engine.gameUi.slotLevels;
            // Creates the chat list with 41 rows (chatCapacity + 1), width 176 - 4 = 172 and
            // height 208 - 84 - 20 = 104. The returned handle is kept in listId.
            this.listId = this.gameUi.sendCreateItem("L", "", 0, this.chatCapacity + 1, this.screenWidth - 4,
                    this.screenHeight - this.barHeight - this.bottomGap, 0);
            this.gameUi.sendLayoutRequest(65280, 10066329, 16777215, 8930304, 32768, 16711680);
            this.gameUi.sendGridLayout(0, 2, 4, 2, 2, 2, 2);
            this.noRecordFlag = 1;
            this.terrainNames[0] = "\u5e73\u539f";
            this.terrainNames[1] = "\u76c6\u5730";
            this.terrainNames[2] = "\u6cbc\u6cfd";
            this.terrainNames[3] = "\u68ee\u6797";
            this.terrainNames[4] = "\u4e18\u9675";
            this.terrainNames[5] = "\u8349\u539f";
            this.terrainNames[6] = "\u6cbf\u6d77\u5e73\u539f";
            this.terrainNames[7] = "\u6d77\u6d0b";
            this.terrainNames[8] = "\u6d77\u5c9b";
            this.terrainNames[9] = "\u6d77\u5e95\u68ee\u6797";
            this.terrainNames[10] = "\u57ce\u5e02";
            this.digitImages[0] = this.imageLoader.open("/m0.png");
            this.digitImages[1] = this.imageLoader.open("/m1.png");
            this.digitImages[2] = this.imageLoader.open("/m2.png");
            this.digitImages[3] = this.imageLoader.open("/m3.png");
            this.digitImages[4] = this.imageLoader.open("/m4.png");
            this.digitImages[5] = this.imageLoader.open("/m5.png");
            // Digit image 6 reuses image 0 instead of opening a file of its own.
            this.digitImages[6] = this.digitImages[0];
            this.digitImages[7] = this.imageLoader.open("/m7.png");
            this.digitImages[8] = this.imageLoader.open("/m8.png");
            this.digitImages[9] = this.imageLoader.open("/m9.png");
            this.digitImages[10] = this.imageLoader.open("/m10.png");
            this.fortIcon = this.imageLoader.open("/mf.png");
            this.fortIcon2 = this.imageLoader.open("/mf0.png");
            this.cursorImage = this.imageLoader.open("/lv2.png");
            this.jewelryNames[0] = "\u739b\u7459\u9879\u5760";
            this.jewelryNames[1] = "\u7fe1\u7fe0\u9879\u94fe";
            this.jewelryNames[2] = "\u7956\u6bcd\u7eff";
            this.jewelryNames[3] = "\u9ed1\u66dc\u77f3\u6212\u6307";
            this.jewelryNames[4] = "\u7425\u73c0\u9879\u94fe";
            this.jewelryNames[5] = "\u94c2\u91d1\u6212\u6307";
            this.jewelryNames[6] = "\u7ea2\u5b9d\u77f3\u6212\u6307";
            this.jewelryNames[7] = "\u9ec4\u91d1\u624b\u956f";
            this.jewelryNames[8] = "\u84dd\u5b9d\u77f3\u9879\u5760";
            this.buildingLevels2[43] = 1;
            // Saved settings are restored from label store 1. Each field defaults to 1 and is
            // cleared only when its stored value reads as 0, so any nonzero value keeps it on.
            if (this.readValue(this.readLabel(1, "rms_sc")) == 0)
            {
                this.flipX = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_sl")) == 0)
            {
                this.flipY = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_sb")) == 0)
            {
                this.scaleX = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_si")) == 0)
            {
                this.scaleY = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_sc0")) == 0)
            {
                this.choiceB = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_sc1")) == 0)
            {
                this.choiceC = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_sc2")) == 0)
            {
                this.choiceD = 0;
            }

            if (this.readValue(this.readLabel(1, "rms_sc3")) == 0)
            {
                this.autoMode = 0;
            }

            this.rmsTradeId = this.readValue(this.readLabel(1, "rms_tr"));
            this.introPhase = this.readValue(this.readLabel(1, "rms_tm"));
            // Moving to event 401 ends startup; later calls take the else branch.
            this.handleEvent(401);
        }
        else
        {
            // Any event other than 401 takes either the save-and-exit path for -444 or the plain
            // path of delay countdown and tick.
            if (this.currentEvent != 401)
            {
                if (this.currentEvent == -444)
                {
                    // Writes each setting back to label store 1 as a key=value line. It uses the
                    // same rms_ keys startup reads, so the next startup restores these values.
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sc=");
                    this.textBuffer.appendCode(this.flipX);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sl=");
                    this.textBuffer.appendCode(this.flipY);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sb=");
                    this.textBuffer.appendCode(this.scaleX);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_si=");
                    this.textBuffer.appendCode(this.scaleY);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sc0=");
                    this.textBuffer.appendCode(this.choiceB);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sc1=");
                    this.textBuffer.appendCode(this.choiceC);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sc2=");
                    this.textBuffer.appendCode(this.choiceD);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.reset3();
                    this.textBuffer.appendString("rms_sc3=");
                    this.textBuffer.appendCode(this.autoMode);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    // With dialogCode 4, phase chooses the exit route; any other code simply ends
                    // the frame.
                    if (this.dialogCode == 4)
                    {
                        if (this.phase == 1)
                        {
                            OpcodeHandler handler;
                            (handler = super.session).executeOpcode(68);
                        }
                        else
                        {
                            this.setLabel(3, "action=-333");
                            this.endFrame();
                        }
                    }
                    else
                    {
                        this.endFrame();
                    }

                    // currentEvent returns to lastScene, so the next call resumes the earlier
                    // scene instead of saving again.
                    this.currentEvent = this.lastScene;
                    return;
                }
                else if (this.pendingDelay > 0)
                {
                    // pendingDelay drops by one per call, and dispatchAction fires only on the
                    // call that reaches exactly 0; a delay of 3 dispatches on the third call.
                    --this.pendingDelay;
                    if (this.pendingDelay == 0)
                    {
                        this.dispatchAction();
                    }
                }

                // tick runs on every plain call, whether or not a dispatch just happened.
                this.tick();
                return;
            }

            // In event 401, tick runs first and then dialogCode selects at most one transition for
            // this call.
            this.tick();
            if (this.dialogCode == 9)
            {
                // dialogCode 9 waits until isBonusReady returns 1, then moves to event 301.
                if (this.isBonusReady() == 1)
                {
                    this.handleEvent(301);
                }
            }
            else if (this.dialogCode == -444)
            {
                // The grid layout waits for at least one city. With boardY 40, animStep = (208 -
                // 40) / 14 = 12 and cellWidth = 6. blinkRate = 176 / 27 / 2 = 3 under integer
                // division, so the cursor starts at column 3, row 6.
                if (this.cityCountRaw > 0)
                {
                    this.animStep = (this.screenHeight - this.boardY) / this.cellHeight;
                    this.cellWidth = this.animStep / 2;
                    this.blinkRate = this.screenWidth / this.cardCount / 2;
                    this.cursorCol = this.blinkRate;
                    this.cursorRow = this.cellWidth;
                    this.moveDirectionX = this.cellWidth;
                    // Event 201 is entered in the same call, right after these values are set.
                    this.handleEvent(201);
                }
            }
            else if (this.dialogCode == 1 || this.dialogCode == 15)
            {
                // Integer division picks the level. dialogCode 1 gives 29 / 20 = 1, so level 201;
                // dialogCode 15 gives 15 / 20 = 0, so level 1. dialogCode then becomes -1, so this
                // runs once.
                if (this.flashTimer < 50)
                {
                    this.loadLevel((30 - this.dialogCode) / 20 * 200 + 1);
                    this.handleEvent(401);
                    this.dialogCode = -1;
                }

                // The clamp to 49 means a flashTimer of 50 or more only postpones the load to the
                // next call.
                this.flashTimer = 49;
            }
            else if (this.dialogCode == -1)
            {
                // Returns to defaultEvent unless the last handled action sent an army target.
                if (this.actionDone != 1)
                {
                    this.handleEvent(this.defaultEvent);
                }
            }
            else if (this.dialogCode == 2)
            {
                if (this.dialogFlag == 1)
                {
                    this.handleEvent(20);
                }
            }
            else if (this.dialogCode == 20)
            {
                // Folds the cursor position into one number with rows 540 apart. cursorRow 2,
                // originY 3, originX 10 and cursorCol 4 give 5 * 540 + 14 = 2714, and only an
                // exact match with checksum dispatches.
                if ((this.cursorRow + this.originY) * 540 + this.originX + this.cursorCol == this.checksum)
                {
                    this.dispatchAction();
                    // The dispatch runs before attackCount is copied into abandonCount.
                    this.abandonCount = this.attackCount;
                }
            }
            else if (this.dialogCode == 40)
            {
                // battleBcb of -2 holds the screen in dialogCode 40; any other value opens event
                // 30.
                if (this.battleBcb != -2)
                {
                    // The battle images and mode names load only on the first pass, guarded by
                    // dialogStateF.
                    if (this.dialogStateF == 0)
                    {
                        this.lockImage = this.imageLoader.open("/wtitle.png");
                        this.unlockImage = this.imageLoader.open("/wword.png");

                        // Same post-increment pattern as the /y loop: /x1.png to /x16.png fill
                        // slots 1 to 16.
                        for (this.index = 1; this.index < 17; this.slotImages[this.index++] =
                                this.imageLoader.open(this.textBuffer.toString()))
                        {
                            this.textBuffer.reset3();
                            this.textBuffer.appendString("/x");
                            this.textBuffer.appendCode(this.index);
                            this.textBuffer.appendString(".png");
                        }

                        // Slot 0 of both image arrays aliases slot 1, and itemImages[21] gets
                        // /w.png. After this, itemImages indices 0 to 21 are all set.
                        this.slotImages[0] = this.slotImages[1];
                        this.itemImages[0] = this.itemImages[1];
                        this.itemImages[21] = this.imageLoader.open("/w.png");
                        this.modeNames[0] = "\u63a0\u593a\u6218";
                        this.modeNames[1] = "\u5f81\u670d\u6218";
                        this.modeNames[2] = "\u91ce\u5730\u6218";
                        this.modeNames[3] = "\u524d\u8fdb";
                        this.modeNames[4] = "\u5f85\u547d";
                        this.modeNames[5] = "\u540e\u9000";
                        this.dialogStateF = 1;
                    }

                    this.handleEvent(30);
                }
            }
            else if (this.dialogCode == 1117)
            {
                // Builds the action menu and moves to event 3, unless the last handled action sent
                // an army target.
                if (this.actionDone != 1)
                {
                    this.buildActionMenu();
                    this.handleEvent(3);
                }
            }
        }
    }
}
