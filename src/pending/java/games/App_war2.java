/*
 * Draws the labelled unit icons of a battle view, plus a few small helpers. Three list routines
 * walk the army and defender tables. For each entry they put a name and a value that depends on
 * the display mode into the shared textBuffer, draw the entry's icon at its stored coordinate
 * pair, then call drawItemLabel to box the text beside that icon. drawItemLabel takes its text
 * from textBuffer and its anchor from the centerX and drawY fields rather than from parameters, so
 * all three must be set just before each call. The defender tables hold two groups: slots 0 up to
 * countB, and slots from armyCols on, counted by countC.
 */
package games;

import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.PaintBoard;
import dalroria.SCImage;
import dalroria.SCNetPackage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

/**
 * All view state lives in instance fields. The drawing helpers pass values to each other through
 * fields such as actionIcon, cellIndex, centerX and drawY, so a call made between setting one of
 * these and reading it can overwrite it.
 */
public class App_war2 extends PaintCommands {
   private int phase = 1;
   private int bufferMode = 0;
   private int cursor = 0;
   private int clickCount = 0;
   private int index;
   private int colCount;
   private int chatType;
   private int slot;
   /**
    * Loop counter shared by the list-drawing routines. Because it is a field, nothing called
    * inside those loops may change it.
    */
   private int actionIcon;
   private int cursorX2;
   private int cursorY2;
   /**
    * X of the icon being labelled, read by drawItemLabel as its anchor. Each caller copies it from
    * a coordinate pair right before the call.
    */
   private int centerX;
   /**
    * Y of the icon being labelled, read by drawItemLabel. Each caller sets it from the second
    * value of the coordinate pair.
    */
   private int drawY;
   /**
    * Width of the label box in drawItemLabel: the measured text width plus 8.
    */
   private int bandIndex;
   private int rowHeight;
   /**
    * Table index of the entry being drawn. It equals actionIcon in the forward loops and
    * actionIcon plus armyCols in drawItemListReverse.
    */
   private int cellIndex;
   /**
    * Left edge of the label box, computed by drawItemLabel.
    */
   private int attackLevelPos;
   /**
    * Top of the label box. It is drawY, moved up when the box would run past the bottom margin.
    */
   private int textY;
   private int screenWidth = 176;
   /**
    * Bottom limit that drawItemLabel uses when it clamps label boxes.
    */
   private int screenHeight = 208;
   private int panelWidth = 104;
   private int panelHeight = 88;
   private int cellSize = 22;
   private int cursorX3;
   private int margin = 20;
   private int gridRows2 = 20;
   private int borderMargin = 10;
   /**
    * Font passed to getStringWidth when sizing labels.
    */
   private int fontId = 1;
   private int boxWidth;
   private int boardY;
   private int hitPause;
   private int lastY;
   private int attackFlag;
   private int cursorX;
   private int cursorY;
   private int gridStep;
   private int hitY;
   private int dragStartX;
   private int dragStartY;
   private int dragCount;
   private int dragIndex;
   private int activeSlot = 39;
   private int displayCount;
   private int[] cellLevels = new int[78];
   private int labelWidth = 60;
   private int buttonWidth = 40;
   private int buttonHeight = 30;
   private int iconSize = 15;
   private int labelOffsetY = -40;
   private int columnCount = 5;
   private int maxRows = 3;
   private int stateCode = 3;
   private int currentEvent;
   private int attackCount;
   private int abandonCount;
   private int defaultEvent = 201;
   private int lastMenuEvent;
   private int lastScene;
   private PaintBoard paintBoard;
   private SCImage imageLoader;
   private SCImage currentImage;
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
   /**
    * Indexed by the number that loadFrame writes into the file name, so valid indexes are 0 to 65.
    */
   private SCImage[] buildingImages = new SCImage[66];
   /**
    * Set to 1 by loadFrame once the matching buildingImages slot has been filled.
    */
   private int[] buildingLoaded = new int[66];
   private int[] buildableSlots = new int[66];
   private SCImage dialogImage;
   private SCImage dialogBackImage;
   private SCImage dialogFrameImage;
   private int tickCounter;
   private int frameIndex;
   private SCImage fighterSprite;
   private SCImage fighterSpriteAlt;
   private SCImage menuIconImage;
   private int menuIndex;
   private SCImage[] cellImages = new SCImage[15];
   private int[] cellLoaded = new int[15];
   private int[] cellVisible = new int[15];
   private int baseSlot;
   private int[] buildingLevels = new int[73];
   private int[] unitFlags = new int[73];
   private int[] slotLevels = new int[73];
   private int[] buildingLevels2 = new int[73];
   private int gridSize = 12;
   private int[] rightNeighbors = new int[39];
   private int[] downNeighbors = new int[39];
   private int[] slotLevels2 = new int[39];
   private int[] leftNeighbors = new int[39];
   /**
    * Scratch text reused by every drawing routine. Each builder clears it with reset3 first, and
    * drawItemLabel and drawButtonFrame draw whatever it holds at the moment they are called.
    */
   private SCV8String textBuffer = new SCV8String();
   /**
    * Holds the built path only while loadFrame opens the image, and is set back to null right
    * after.
    */
   private String commandText;
   private SCV8String nameBuffer;
   private int cardTop;
   private int listTop;
   private int maxPlayers = 5;
   private int pendingDelay;
   private int activePlayer;
   private int storedY;
   private int dialogCode = -444;
   private SCV8Array activeList;
   private SCV8Array actionList = new SCV8Array();
   private SCV8Array chatArray = new SCV8Array();
   private String[] buildingNames = new String[22];
   private String[] itemNames = new String[160];
   private String[] confirmTexts = new String[6];
   /**
    * Initialised from margin, so it starts at 20. A later change to margin does not carry over to
    * it.
    */
   private int bottomGap = margin;
   private int lastSelection;
   private int lastPage;
   private int activeSlots;
   private int slotCount = 5;
   private int[] historyTimes = new int[5];
   private int[] historySlots = new int[5];
   private int netState;
   private int historyHead;
   private int netTimeout;
   private int[] historyIds = new int[5];
   private int connectTick;
   private int ackMode = 1;
   private int moveDirectionX;
   private int moveDirectionY;
   private int originX;
   private int originY;
   private int mapWidth = 30;
   private int gridRows = 30;
   private int cellWidth = 10;
   private int blinkRate = 5;
   private int animStep = 10;
   private int cardCount = 27;
   private int cellHeight = 14;
   private int handCount;
   private int discardCount;
   private int cursorCol;
   private int cursorRow;
   private int dialogFlag;
   private int introShown;
   private int checksum;
   private int cityCount;
   private int bestStreak;
   private String cityName;
   private int cityType;
   private int citySize;
   private int cityPop;
   private String armyName;
   private String cityName2;
   private String regionName;
   private int rawX;
   private int musicVolume;
   private SCImage[] digitImages = new SCImage[11];
   private SCImage fortIcon = new SCImage();
   private SCImage fortIcon2 = new SCImage();
   private SCImage cursorImage = new SCImage();
   private String[] terrainNames = new String[11];
   private int[] cellTypes = new int[1024];
   private int[] cellStates = new int[1024];
   private String[] jewelryNames = new String[9];
   private SCV8Array resultArray;
   private SCV8Array doorArray;
   private SCV8Array keyArray;
   private SCV8Array itemArray;
   private int questItemCount;
   private int entityCount = 256;
   private SCV8Array cityNameArray;
   private SCV8Array cityFlagArray;
   private SCV8Array cityTypeArray;
   private SCV8Array cityPopArray;
   private int[] entityX = new int[256];
   private int[] entityY = new int[256];
   private String[] entityLabels = new String[256];
   private int[] entityKinds = new int[256];
   private int[] entityValues = new int[256];
   private String[] entityNames = new String[256];
   private int lastSlot = -1;
   private int[] markerPositions = new int[20];
   private int cityIndex;
   private int armyTarget = -1;
   private int cityCountRaw;
   private String[] chatLines = new String[100];
   private String cityName3 = "";
   private int[] cityIds2 = new int[100];
   private int[] cityCoords = new int[200];
   private int[] cityLevels = new int[100];
   private int commandCount;
   private String commandText2;
   private int battleResult;
   private int leftArrowFlash;
   private int downArrowFlash;
   private int ackCount;
   private int downArrowFlash2;
   private int barHeight;
   private int listId;
   private int chatHead;
   private int chatMode = -1;
   private int chatChannel;
   private int choiceB = 1;
   private int choiceC = 1;
   private int choiceD = 1;
   private int autoMode = 1;
   private int noRecordFlag;
   private int chatCount;
   private int chatCapacity = 40;
   private String[] playerNames = new String[40];
   private String[] playerTags = new String[40];
   private int[] playerScores = new int[40];
   private int armyHead;
   private int armyCount;
   private int armyCapacity = 40;
   private String[] armyTexts = new String[40];
   private String[] armyReplies = new String[40];
   private int privateHead;
   private int privateCount;
   private int maxChatLines = 40;
   private String[] chatNames = new String[40];
   private String[] chatLines2 = new String[40];
   private String chatInput = "";
   private String chatSuffix = "";
   private String chatOutput = "";
   private String chatReceiver = "";
   private String loginName;
   private String nameTemp;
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
   private String baseUrl;
   private SCImage flashImage;
   private int flashTimer;
   private int cellTileW = 32;
   private int cellTileH = 80;
   private int actionDone;
   private int iconIndex;
   private SCImage[] slotImages = new SCImage[17];
   private SCImage[] itemImages = new SCImage[22];
   private SCImage lockImage;
   private SCImage unlockImage;
   private SCImage barTexture;
   private SCImage barFillPositive;
   private SCImage barFillNegative;
   private SCImage newsBanner;
   /**
    * Horizontal gap between an icon's x and a label placed to its right.
    */
   private int cellWidth2 = 10;
   private int cellGap = 10;
   private int battleTimer = 0;
   /**
    * Team number that isFinalTurn compares with the cursor row pair.
    */
   private int activeTeam;
   private int gameState;
   private int battleBt;
   /**
    * Read with an attack value plus 3, so attack values from -3 to 2 cover the six entries.
    */
   private String[] modeNames = new String[6];
   private String nationName;
   private String nationCode;
   private int hoverIndex = -11;
   private String battleTitle = "战报";
   private int boardLeft;
   private int blueLineX;
   private int boardGap = 12;
   private int barOffset;
   private int boardBottom;
   private int battleRange;
   private int battleStage;
   private int boardInsetC;
   private int boardInsetD;
   private int boardInsetE;
   private int boardInsetF;
   /**
    * Looked up both by type and by type id when labels are built. Its 22 slots match the defender
    * tables.
    */
   private String[] unitNames = new String[22];
   /**
    * Number of army entries that drawCommandList draws. The army tables have 16 slots.
    */
   private int armyCount2;
   /**
    * Parallel army tables. For entry i, the type picks the name and the slotImages icon, and the
    * count, attack or type id supplies the value after the colon, chosen by displayMode.
    */
   private int[] armyTypes = new int[16];
   private int[] armyCounts = new int[16];
   private int[] armyPlayers = new int[16];
   private int[] armyAttack = new int[16];
   private int[] armyTypeIds = new int[16];
   private int[] armyMoves = new int[16];
   private int[] armyRanges = new int[16];
   /**
    * X,y pairs for the army entries: entry i uses positions 2i and 2i+1.
    */
   private int[] cellCoords = new int[32];
   /**
    * Number of defender entries, starting at slot 0, that drawItemList draws.
    */
   private int countB;
   /**
    * Offset of the second defender group inside the defender tables, used by drawItemListReverse
    * and isFinalTurn. With 22 slots and an offset of 16, that group has room for six entries.
    */
   private int armyCols = 16;
   /**
    * Parallel defender tables. They use the same field meanings as the army tables, but icons come
    * from itemImages instead of slotImages.
    */
   private int[] defTypes = new int[22];
   private int[] defCounts = new int[22];
   private int[] defPlayers = new int[22];
   private int[] defAttack = new int[22];
   private int[] defTypeIds = new int[22];
   private int[] defMoves = new int[22];
   private int[] defRanges = new int[22];
   /**
    * X,y pairs for the defender entries: 44 values for the 22 slots.
    */
   private int[] enemyCoords = new int[44];
   /**
    * Number of entries in the second defender group, which starts at armyCols.
    */
   private int countC;
   private int columnCount2 = 2;
   /**
    * Row selector read by isFinalTurn. The expression (row + 1) / 2 maps rows 0, 1, 2 and 3 to 0,
    * 1, 1 and 2.
    */
   private int cursorRow2;
   /**
    * Position within the second defender group. isFinalTurn adds armyCols to it, and a negative
    * value skips the type check there.
    */
   private int cursorIndex;
   /**
    * A value of 1 shows counts, 2 shows modeNames text, and any other value shows a second unit
    * name after the colon.
    */
   private int displayMode;
   private int sortMode;
   private String statusText;
   private int filterMode;
   /**
    * Outer width of the frame drawn by drawButtonFrame. Text is limited to this width minus 8.
    */
   private int barWidth2;
   /**
    * Height of the innermost rectangle in drawButtonFrame. The outer frame is 6 pixels taller.
    */
   private int buttonH;
   private int flipX = 1;
   private int flipY = 1;
   private int scaleX = 1;
   private int scaleY = 1;
   private int animFrame;
   private int animCount;
   private int commandCounter;
   private int frameCounterB;
   private int frameCounterC;
   private int frameCounterD;
   private int frameCounterE;
   private int lastIndex = -1;
   private int countdown = -11;
   private String hintTitle;
   private String hintBody;
   private GameUI1 gameUi;
   private int helpShown;
   private int rmsTradeId;
   private int introPhase;
   private int dialogX;
   private int dialogY;
   private String[] modeZeroLabels = new String[12];
   private String[] modeOneLabels = new String[6];
   private String[] modeTwoLabels = new String[12];
   private int labelIndex;
   private int dialogState;
   private String dialogText;
   private String errorDetail;
   private int buildBlocked;
   private int dialogState2;
   private int menuStateC;
   private int activeTab;
   private int menuStateE;
   private int menuStateF;
   private int menuStateG;
   private int menuStateH;
   private String[] menuLabels = new String[9];
   private int barWidth = 72;
   private int listOffsetA;
   private int listOffsetB;
   private int listOffsetC;
   private int menuStateL;
   private int activeSubTab;
   private int freeFlag;
   private int freeFlag2;
   private int menuStateP;
   private int listYOffset1;
   private int listYOffset2;
   private int listYOffset3;
   private int armyCount3;
   private int guardPage = 4;
   private int menuRows;
   private SCV8Array armyStates = new SCV8Array();
   private SCV8Array armyActions = new SCV8Array();
   private SCV8Array armyRoundArray = new SCV8Array();
   private SCV8Array armyNameArray = new SCV8Array();
   private SCV8Array armyLevelArray = new SCV8Array();
   private SCV8Array armyIdArray = new SCV8Array();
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
   private int[] newsColors = new int[5];
   private int dataLoaded;
   private int scoreStepB;
   private int scoreStepC;
   private int cityCount2;
   private int cardSize = 8;
   private int cardGap = 31;
   private int handOffsetX;
   private int cityRowHeight;
   private int handSpacing;
   private SCImage[] cardImages = new SCImage[21];
   private SCImage cellLevel;
   private SCImage[] buttonIcons = new SCImage[5];
   private SCImage detailBtnIcon;
   private SCImage foodIcon;
   private int animFrame2;
   private SCImage[] loadingIcons = new SCImage[3];
   private String hintText = "";
   private SCImage[] hintImages = new SCImage[3];
   private SCImage[] tabIconsOff = new SCImage[3];
   private SCImage boardImage;
   private int scrollOffset;
   private int contentHeight;
   private int dialogPending;
   private int dialogStateB;
   private int dialogStateC;
   private int actionId = -1;
   private int buildTimeBonus = 5;
   private int dialogStateD;
   private int assetsLoaded;
   private int dialogStateF;
   private int dataLoaded2;
   private int dialogStateH;
   private int dialogStateI;
   private int dialogLevel = 1;
   private SCNetPackage netPackage;
   private int netStateA;
   private int bonusFlagA;
   private int bonusFlagB;
   private int[] cityIds = new int[17];
   private int[] rewardCounts = new int[21];
   private int[] cityBuilt = new int[21];
   private String[] areaTips = new String[22];
   private String[] buildDescriptions = new String[22];
   private int[] itemIds = new int[210];
   private int[] itemLevels = new int[210];
   private int[] itemCounts = new int[210];
   private int[] itemSlots = new int[10];
   private int[] foodCosts = new int[210];
   private int[] itemSellPrices = new int[210];
   private int[] itemWeights = new int[210];
   private int[] itemOwners = new int[210];
   private int[] buildSeconds = new int[210];
   private String[] buildingDescriptions = new String[210];
   private int itemFlagA;
   private int itemFlagB;
   private int itemFlagC;
   private int cityTotal;
   private int cityMax;
   private int itemFlagF;
   private int itemFlagG;
   private int itemFlagH;
   private int itemFlagI;
   private String commanderName = "";
   private String armyRank;
   private String itemSubtitle;
   private String corps;
   private String duty;
   private String itemLabelA;
   private String itemLabelB;
   private SCImage itemIcon;
   private int blueprintCount;
   private int extraBuilds;
   private int broadcastCount;
   private int itemStateD;
   private int engineCount;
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
   private int itemStateS;
   private int itemStateT;
   private int itemStateU;
   private int itemStateV;
   private int itemStateW;
   private int itemStateX;
   private int itemStateY;
   private int itemStateZ;
   private int[] armyKinds = new int[20];
   private int[] skillCosts = new int[20];
   private int[] armyFactoryLevels = new int[20];
   private int[] armyNavyLevels = new int[20];
   private int skillCount;
   private int[] allyIds = new int[10];
   private String[] skillNames = new String[10];
   private int[] skillValues = new int[10];
   private int[] skillTargets = new int[10];
   private int[] allyStatuses = new int[10];
   private String[] skillLabels = new String[7];
   private SCImage[] skillImages = new SCImage[2];
   private int[] effectIds = new int[10];
   private int[] effectValues = new int[10];
   private int[] effectTimes = new int[10];
   private int candidateTotal;
   private int effectIndex;
   private int[] candidateIndexes = new int[34];
   private int[] candidateUsed = new int[32];
   private int[] effectColorsA = new int[32];
   private int[] effectColorsB = new int[34];
   private int effectStateA;
   private int effectStateB;
   private int digitWidth = 6;
   private int digitValue = 1;
   private int digitCount;

   /**
    * Draws the second defender group from its last entry down to its first, so where labels
    * overlap, the lower slots end up drawn on top. Example: with countC 3 and armyCols 16, it
    * draws slots 18, 17 and 16, reading enemyCoords 36/37, then 34/35, then 32/33.
    */
   private void drawItemListReverse() {
      actionIcon = this.countC - 1;

      while (actionIcon >= 0) {
         cellIndex = actionIcon + this.armyCols;
         this.textBuffer.reset3();
         this.textBuffer.appendString(this.unitNames[this.defTypes[cellIndex]]);
         // Char code 58 is a colon in ASCII. It separates the name from the value.
         this.textBuffer.appendCharCode(58);
         if (this.displayMode == 1) {
            this.textBuffer.appendCode(this.defCounts[cellIndex]);
         } else if (this.displayMode == 2) {
            // modeNames is offset by 3, so an attack value of -3 reads entry 0 and a value of 2
            // reads entry 5.
            this.textBuffer.appendString(this.modeNames[this.defAttack[cellIndex] + 3]);
         } else {
            this.textBuffer.appendString(this.unitNames[this.defTypeIds[cellIndex]]);
         }

         // These two fields must be set before drawItemLabel, which reads them as its anchor.
         centerX = this.enemyCoords[cellIndex * 2];
         drawY = this.enemyCoords[cellIndex * 2 + 1];
         // Defender icons come from itemImages, indexed by the same type that picked the name.
         this.board.drawImageAt(this.itemImages[this.defTypes[cellIndex]], centerX, drawY);
         this.drawItemLabel();
         actionIcon--;
      }
   }

   // Draws the text buffer in a framed box beside (centerX, drawY), kept on screen.
   private void drawItemLabel() {
      // The extra 8 pixels give the text a four-pixel margin on each side, matching the +4 text
      // origin below.
      bandIndex = this.board.getStringWidth(fontId, this.textBuffer) + 8;
      // The box goes to the right of the icon by default. It flips to the left only when the whole
      // box fits in the space left of centerX. Example: a 58-wide box at centerX 100 starts at 42,
      // while at centerX 40 it starts at 50.
      attackLevelPos = centerX + cellWidth2;
      if (bandIndex < centerX) {
         attackLevelPos = centerX - bandIndex;
      }

      textY = drawY;
      // Only the bottom edge is clamped. Example with rowHeight 16: drawY 180 gives 180 + 16 + 20
      // = 216, which is over 208, so textY becomes 172.
      if (textY + rowHeight + bottomGap > screenHeight) {
         textY = screenHeight - rowHeight - bottomGap;
      }

      // Four rectangles, each one pixel smaller on every side than the one before, alternate black
      // with two frame colours to form the border. The text then starts one pixel inside the last
      // of them.
      this.board.setColor(0);
      this.board.drawRect(attackLevelPos, textY, bandIndex, rowHeight);
      this.board.setColor(5329488);
      this.board.drawRect(attackLevelPos + 1, textY + 1, bandIndex - 2, rowHeight - 2);
      this.board.setColor(0);
      this.board.drawRect(attackLevelPos + 2, textY + 2, bandIndex - 4, rowHeight - 4);
      this.board.setColor(4281389);
      this.board.drawRect(attackLevelPos + 3, textY + 3, bandIndex - 6, rowHeight - 6);
      // White text, drawn after the border so it sits on top.
      this.board.setColor(16777215);
      this.board.drawStringAt(this.textBuffer, attackLevelPos + 4, textY + 4, 0);
   }

   private int isFinalTurn() {
      // Index 21 is the last of the 22 type slots. When the cursor is on row 2 over an entry of
      // that type in the second group, the result is 0 whatever the team.
      if (cursorRow2 == 2 && cursorIndex >= 0 && defTypes[cursorIndex + armyCols] == 21) {
         return 0;
      } else {
         // Integer division pairs the rows: row 0 gives 0, rows 1 and 2 give 1, and row 3 gives 2.
         // The result is 1 only when that value equals activeTeam.
         return (cursorRow2 + 1) / 2 == activeTeam ? 1 : 0;
      }
   }

   // Style 32 centres the text in the frame, any other value left-aligns it.
   private void drawButtonFrame(int frameColor, int frameStyle, int shadowColor, int fillColor, int x, int y, int style) {
      // The outer rectangle is buttonH + 6 tall, and each ring after it shrinks by one pixel per
      // side. The innermost therefore sits at (x+3, y+3) with size barWidth2 - 6 by buttonH.
      // Example: barWidth2 80 and buttonH 14 give an 80x20 outside and a 74x14 inside.
      this.board.setColor(0);
      this.board.drawRect(x, y, barWidth2, buttonH + 6);
      this.board.setColor(shadowColor);
      this.board.drawRect(x + 1, y + 1, barWidth2 - 2, buttonH + 4);
      this.board.setColor(0);
      this.board.drawRect(x + 2, y + 2, barWidth2 - 4, buttonH + 2);
      this.board.setColor(frameColor);
      this.board.drawRect(x + 3, y + 3, barWidth2 - 6, buttonH);
      // fillColor is set last, so it is the colour in effect when the text is passed to
      // measureStringAt.
      this.board.setColor(fillColor);
      if (style == 32) {
         // Centred text is anchored at the middle of the frame, x + barWidth2 / 2. Both branches
         // start at y + 3 and limit the width to barWidth2 - 8.
         this.board.measureStringAt(this.textBuffer, barWidth2 / 2 + x, y + 3, 32, barWidth2 - 8, 0, 0);
      } else {
         this.board.measureStringAt(this.textBuffer, x + 4, y + 3, 0, barWidth2 - 8, 0, 0);
      }
   }

   /**
    * Loads the building image for an index into buildingImages and marks it in buildingLoaded.
    * Example: index 12 builds the path /b12.png. The arrays allow indexes 0 to 65.
    */
   private void loadFrame(int imageIndex) {
      // Clears the shared buffer, because whatever a drawing routine left in it would otherwise
      // prefix the path.
      this.textBuffer.reset3();
      this.textBuffer.appendString("/b");
      this.textBuffer.appendCode(imageIndex);
      this.textBuffer.appendString(".png");
      // The built path is handed to open as a String, which leaves textBuffer free for reuse.
      this.commandText = this.textBuffer.toString();
      this.buildingImages[imageIndex] = this.imageLoader.open(this.commandText);
      this.commandText = null;
      // The flag is set only after the image reference has been stored, so the two arrays stay in
      // step.
      this.buildingLoaded[imageIndex] = 1;
   }

   /**
    * Draws every army entry from 0 to armyCount2 - 1 in ascending order. It uses slotImages icons
    * and cellCoords positions, and labels each entry through drawItemLabel.
    */
   private void drawCommandList() {
      actionIcon = 0;

      while (actionIcon < this.armyCount2) {
         // The army tables have no group offset, so the loop counter is the table index.
         cellIndex = actionIcon;
         this.textBuffer.reset3();
         this.textBuffer.appendString(this.unitNames[this.armyTypes[cellIndex]]);
         this.textBuffer.appendCharCode(58);
         if (this.displayMode == 1) {
            this.textBuffer.appendCode(this.armyCounts[cellIndex]);
         } else if (this.displayMode == 2) {
            this.textBuffer.appendString(this.modeNames[this.armyAttack[cellIndex] + 3]);
         } else {
            this.textBuffer.appendString(this.unitNames[this.armyTypeIds[cellIndex]]);
         }

         // Entry i's position sits at cellCoords 2i and 2i+1. It is copied into the anchor fields
         // that drawItemLabel reads.
         centerX = this.cellCoords[cellIndex * 2];
         drawY = this.cellCoords[cellIndex * 2 + 1];
         this.board.drawImageAt(this.slotImages[this.armyTypes[cellIndex]], centerX, drawY);
         this.drawItemLabel();
         actionIcon++;
      }
   }

   /**
    * Draws the first defender group, slots 0 to countB - 1, in ascending order. The second group,
    * from slot armyCols on, is drawn separately by drawItemListReverse.
    */
   private void drawItemList() {
      actionIcon = 0;

      while (actionIcon < this.countB) {
         // The first group starts at slot 0, so no armyCols offset is added here.
         cellIndex = actionIcon;
         this.textBuffer.reset3();
         this.textBuffer.appendString(this.unitNames[this.defTypes[cellIndex]]);
         this.textBuffer.appendCharCode(58);
         if (this.displayMode == 1) {
            this.textBuffer.appendCode(this.defCounts[cellIndex]);
         } else if (this.displayMode == 2) {
            this.textBuffer.appendString(this.modeNames[this.defAttack[cellIndex] + 3]);
         } else {
            this.textBuffer.appendString(this.unitNames[this.defTypeIds[cellIndex]]);
         }

         // Anchor for drawItemLabel, taken from the x,y pair of this defender slot.
         centerX = this.enemyCoords[cellIndex * 2];
         drawY = this.enemyCoords[cellIndex * 2 + 1];
         this.board.drawImageAt(this.itemImages[this.defTypes[cellIndex]], centerX, drawY);
         this.drawItemLabel();
         actionIcon++;
      }
   }
}
