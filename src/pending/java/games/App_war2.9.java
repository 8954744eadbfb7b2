/*
 * Paints one frame of a game screen that is chosen by currentEvent. The screens include a startup
 * splash, bottom-anchored item lists, card layouts, a framed text dialog, a battle board of unit
 * icons with tooltips, a four-tab status panel, a three-tab dispatch and report panel, and a
 * scrolling list of buildings. Almost every int field doubles as scratch state that reset and the
 * helper calls it makes share, so values such as index, textY, attackLevelPos, rowHeight and
 * barWidth2 carry meaning from one statement to the next. stateCode acts as a redraw budget: the
 * battle and panel branches paint only while it is positive and then decrement it. After the
 * branch runs, a one-line message ticker is painted on top whenever hitPause is positive.
 */
package games;

import unnamed.PaintCommands;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

public class App_war2 extends PaintCommands {
  private int phase = 1;
  private int bufferMode = 0;
  private int cursor = 0;
  private int clickCount = 0;
  private int index;
  private int colCount;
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
  /**
   * Logical screen size that every layout below is computed from; at this default size the splash
   * offsets of the form (screenWidth - 176 >> 1) come out as zero.
   */
  private int screenWidth = 176;
  private int screenHeight = 208;
  private int cursorX3;
  /**
   * Holds the font line height once reset has measured it; the metric block in reset runs only
   * while this is at most 1 and then replaces it with board.getFontHeight(fontId).
   */
  private int margin = 20;
  /**
   * Used as the width of one wide glyph, measured by reset from a single character; tooltips,
   * buttons, label boxes and name truncation are all sized in multiples of it.
   */
  private int gridRows2 = 20;
  private int borderMargin = 10;
  private int fontId = 1;
  private int boxWidth;
  private int boardY;
  private int hitPause;
  private int lastY;
  private int attackFlag;
  private int auxState;
  /**
   * Frame budget for the battle board (event 30) and the panels (600, 700). Those branches draw
   * only while it is positive and subtract one at the end. The list and card branches zero it
   * after drawing their loading bar, and the message ticker sets it back to 1 to force another
   * redraw.
   */
  private int stateCode = 3;
  private int currentEvent;
  private int abandonCount;
  /**
   * Decides what the 600 and 700 panels paint underneath when they are entered from event 10: the
   * values 1 and 201 select drawScreen plus a loading bar, and any other value selects
   * renderFrame.
   */
  private int defaultEvent = 201;
  private int lastMenuEvent;
  private SCImage imageLoader;
  private SCImage currentImage;
  private String currentText;
  private SCImage bgImage;
  private SCImage backgroundImage2;
  private SCImage tileImage;
  private SCV8String textBuffer = new SCV8String();
  private String commandText;
  private SCV8String nameBuffer;
  private int cardTop;
  private int listTop;
  private int maxPlayers = 5;
  /**
   * -444 means that no hint is pending, so event 401 calls showHint only for other values; -1
   * together with a positive ackMode also repaints the screen first. 1117 asks events 3, 4 and 43
   * to call drawScreen once before laying out cards.
   */
  private int dialogCode = -444;
  private SCV8Array activeList;
  /**
   * Takes margin's start value, because field initialisers run in order; reset sets it to margin +
   * 2 whenever it recomputes the metrics.
   */
  private int bottomGap = margin;
  private int ackMode = 1;
  private int cityIndex;
  /**
   * Only cityNames[cityIndex] is read here, as the source for the truncated cityName3 shown on the
   * profile tab.
   */
  private String[] cityNames = new String[100];
  private String cityName3 = "";
  private int commandCount;
  private SCImage[] cornerImages = new SCImage[4];
  private SCImage[] edgeImages = new SCImage[4];
  private SCImage[] fillImages = new SCImage[4];
  private SCImage goldIcon;
  private SCImage headerIcon2;
  private SCImage[] checkImages = new SCImage[4];
  private SCImage[] radioImages = new SCImage[4];
  private SCImage flashImage;
  private int actionDone;
  private int iconIndex;
  /**
   * Indexed by armyTypes, so attacker type values must stay below 17.
   */
  private SCImage[] slotImages = new SCImage[17];
  /**
   * Indexed by defTypes and armyKinds, so those values must stay below 22; entry 21 is the tile
   * stacked down the right edge for a type-21 defender.
   */
  private SCImage[] itemImages = new SCImage[22];
  private SCImage lockImage;
  private SCImage unlockImage;
  private SCImage barTexture;
  private SCImage barFillPositive;
  private SCImage barFillNegative;
  private SCImage newsBanner;
  private int cellWidth2 = 10;
  private int cellGap = 10;
  private int activeTeam;
  private int gameState;
  private int battleBt;
  /**
   * Read at armyAttack + 3 and defAttack + 3, so those state values must lie in -3..2 to stay
   * within the six entries; battleBt indexes it directly for the battle banner.
   */
  private String[] modeNames = new String[6];
  private String nationName;
  private String nationCode;
  /**
   * On the battle board, -40 shows the end-of-battle text and suppresses the header. A value of -2
   * or less shows the hint. Any other value shows round and time, where the time is hoverIndex +
   * 2.
   */
  private int hoverIndex = -11;
  private String battleTitle = "战报";
  private int boardLeft;
  private int blueLineX;
  private int boardGap = 12;
  private int barOffset;
  private int boardBottom;
  private int battleRange;
  private int battleBcb;
  private int boardInsetC;
  private int boardInsetD;
  private int boardInsetE;
  private int boardInsetF;
  private String[] unitNames = new String[22];
  private int armyCount2;
  /**
   * Attacker columns with one entry per unit: armyCount2 entries are in use, and cellCoords keeps
   * the drawn x at 2i and y at 2i + 1.
   */
  private int[] armyTypes = new int[16];
  private int[] armyCounts = new int[16];
  private int[] armyPlayers = new int[16];
  private int[] armyAttack = new int[16];
  private int[] armyTypeIds = new int[16];
  private int[] cellCoords = new int[32];
  private int countB;
  /**
   * Offset into the def* arrays where the right-edge third group starts. Its countC units
   * therefore use indices 16..16 + countC - 1, which limits countC to 6 for the 22-entry arrays
   * and the 44-entry enemyCoords.
   */
  private int armyCols = 16;
  private int[] defTypes = new int[22];
  private int[] defCounts = new int[22];
  private int[] defPlayers = new int[22];
  private int[] defAttack = new int[22];
  private int[] defTypeIds = new int[22];
  /**
   * Drawn position of each defender, with x at 2i and y at 2i + 1; third-group units use i =
   * armyCols + n, and a type-21 unit stores the screen mid-height as its y.
   */
  private int[] enemyCoords = new int[44];
  private int countC;
  private int cursorRow2;
  private int cursorIndex;
  private int displayMode;
  private int sortMode;
  private String hintTitle;
  private int filterMode;
  private int barWidth2;
  private int buttonH;
  /**
   * Starts below zero, so event 32 shows no countdown box until this is set to 0 or more.
   */
  private int countdown = -11;
  private String cachedTitle;
  private String messageText;
  private String dialogText;
  private int buildBlocked;
  private int dialogState2;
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
  /**
   * Row count for the second tab of event 700; the value 0 shows the empty-state text instead of
   * the list.
   */
  private int guardPage = 4;
  private int menuRows;
  private SCV8Array queueCounts = new SCV8Array();
  private SCV8Array queueTypes = new SCV8Array();
  private SCV8Array queueTimes = new SCV8Array();
  private SCV8Array armyNameArray = new SCV8Array();
  private SCV8Array armyTargetX = new SCV8Array();
  private SCV8Array armyTargetY = new SCV8Array();
  private SCV8Array cardReserveArray = new SCV8Array();
  private SCV8Array cardTrashArray = new SCV8Array();
  private SCV8Array cardMarketArray = new SCV8Array();
  private SCV8Array cardBonusArray = new SCV8Array();
  private SCV8Array cardTrumpArray = new SCV8Array();
  private SCV8Array cardTurnArray = new SCV8Array();
  /**
   * One colour per report row on the third tab of event 700, so menuRows must not exceed 5.
   */
  private int[] newsColors = new int[5];
  private int dataLoaded;
  private int scoreStepC;
  private int cityCount2;
  /**
   * Left inset of the build-list rows. reset derives the row width handOffsetX from it, and the
   * scrollbar track sits cardSize + 6 in from the right edge.
   */
  private int cardSize = 8;
  /**
   * Y of the first build-list row, so it acts as the scroll position. Event 301 resets it to 31,
   * and rows whose bottom does not pass 27 are skipped as hidden under the banner.
   */
  private int cardGap = 31;
  private int handOffsetX;
  private int cityRowHeight;
  private int handSpacing;
  private SCImage[] cardImages = new SCImage[21];
  private SCImage buildListBanner;
  private SCImage detailBtnIcon;
  private SCImage foodIcon;
  private int contentHeight;
  private int dialogStateD;
  private int dialogStateH;
  private int dialogStateI;
  private int dialogLevel = 1;
  /**
   * Building ids for the cityCount2 build-list rows. id - 1 indexes cityBuilt and cardImages,
   * while the id itself indexes buildDescriptions.
   */
  private int[] cityIds = new int[17];
  private int[] cityBuilt = new int[21];
  /**
   * Indexed by building id; ids 2..21 except 7 receive text when event 301 first runs.
   */
  private String[] buildDescriptions = new String[22];
  private int itemFlagB;
  private int itemFlagC;
  private int cityTotal;
  private int cityMax;
  private int itemFlagF;
  private int itemFlagG;
  private String commanderName = "";
  private String armyRank;
  private String itemSubtitle;
  private String corps;
  private String duty;
  private String itemLabelA;

  /**
   * Paints the frame for currentEvent and then the message ticker. Several branches hand control
   * elsewhere through handleEvent or an early return, and helper calls read and overwrite the
   * shared scratch fields set here.
   */
  public final void reset() {
    // Every width and height measured in this frame uses fontId.
    board.setFont(fontId);
    // The metrics are derived from the font only while margin is at most 1. Example at width 176
    // with cardSize 8: handOffsetX = 176 - 16 - 10 = 150, and handSpacing = 150 - 40 - 4 = 106,
    // which is the wrap width for build descriptions.
    if (margin <= 1) {
      handOffsetX = this.screenWidth - (cardSize << 1) - 10;
      handSpacing = handOffsetX - 40 - 4;
      margin = board.getFontHeight(fontId);
      this.gridRows2 = board.stringWidth(fontId, "我");
      // Half a glyph width.
      borderMargin = this.gridRows2 / 2;
      computeLayout();
      bottomGap = margin + 2;
      // Example with screenHeight 208, margin 12 and bottomGap 14: 208 - 14 - 12 - 33 = 149.
      cursorX3 = screenHeight - bottomGap - margin - 33;
      boardY = margin + 2;
    }

    // Events 1 and 201 only delegate to drawScreen.
    if (currentEvent == 1 || currentEvent == 201) {
      drawScreen();
    }
    else if (currentEvent == 301) {
      // build list images and descriptions are loaded once
      if (dialogStateD == 0) {
        // Fills cardImages[1..20] except entry 6 from paths numbered index + 1; entries 0 and 6
        // are left untouched here.
        for (index = 1; index < 21; ++index) {
          if (index != 6) {
            textBuffer.b();
            textBuffer.a("/build_list_");
            textBuffer.b(index + 1);
            textBuffer.a(".png");
            commandText = textBuffer.toString();
            cardImages[index] = imageLoader.a(commandText);
            commandText = null;
          }
        }
        buildListBanner = imageLoader.a("/buildlist.png");
        buildDescriptions[2] = "\u6c11\u5c45\u53ef\u589e\u52a0\u57ce\u5185\u7684\u4eba\u53e3\u4e0a\u9650\u3002";
        buildDescriptions[3] = "\u519c\u7530\u4e3a\u57ce\u5e02\u63d0\u4f9b\u7cae\u98df\u751f\u4ea7\u3002";
        buildDescriptions[4] = "\u70bc\u94a2\u5382\u4e3a\u57ce\u5e02\u63d0\u4f9b\u94a2\u94c1\u751f\u4ea7\u3002";
        buildDescriptions[5] = "\u77f3\u6cb9\u57fa\u5730\u4e3a\u57ce\u5e02\u63d0\u4f9b\u77f3\u6cb9\u751f\u4ea7\u3002";
        buildDescriptions[6] = "\u7a00\u77ff\u5382\u4e3a\u57ce\u5e02\u63d0\u4f9b\u7a00\u6709\u91d1\u5c5e\u751f\u4ea7\u3002";
        buildDescriptions[8] = "\u79d1\u7814\u4e2d\u5fc3\u63d0\u4f9b\u4e30\u5bcc\u7684\u79d1\u5b66\u6280\u672f\u3002";
        buildDescriptions[9] = "\u519b\u6821\u662f\u53d1\u73b0\u548c\u62db\u52df\u519b\u5b98\u7684\u573a\u6240\u3002";
        buildDescriptions[10] = "\u53c2\u8c0b\u90e8\u662f\u519b\u5b98\u5728\u57ce\u5e02\u529e\u516c\u7684\u573a\u6240\u3002";
        buildDescriptions[11] = "\u4ea4\u6613\u6240\u662f\u4f9b\u73a9\u5bb6\u95f4\u8fdb\u884c\u4ea4\u6613\u7684\u573a\u6240\u3002";
        buildDescriptions[12] = "\u4ed3\u5e93\u53ef\u4ee5\u5b58\u653e\u5e76\u4fdd\u62a4\u57ce\u5e02\u5185\u7684\u8d44\u6e90\u3002";
        buildDescriptions[13] = "\u53f8\u4ee4\u90e8\u662f\u6d3e\u9063\u519b\u961f\u7684\u573a\u6240\u3002";
        buildDescriptions[14] = "\u519b\u5de5\u5382\u662f\u8bad\u7ec3\u548c\u6b66\u88c5\u90e8\u961f\u7684\u573a\u6240\u3002";
        buildDescriptions[15] = "\u8054\u7edc\u4e2d\u5fc3\u662f\u53cb\u519b\u9a7b\u624e\u7684\u573a\u6240\u3002";
        buildDescriptions[16] = "\u8f7b\u5de5\u5382\u662f\u751f\u4ea7\u73b0\u4ee3\u5316\u90e8\u961f\u7684\u57fa\u7840\u5efa\u7b51\u3002";
        buildDescriptions[17] = "\u91cd\u5de5\u5382\u662f\u751f\u4ea7\u5927\u578b\u519b\u4e8b\u5316\u673a\u68b0\u7684\u57fa\u7840\u5efa\u7b51\u3002";
        buildDescriptions[18] = "\u505c\u673a\u576a\u662f\u751f\u4ea7\u822a\u7a7a\u90e8\u961f\u7684\u57fa\u7840\u5efa\u7b51\u3002";
        buildDescriptions[19] = "\u822a\u6d77\u534f\u4f1a\u662f\u751f\u4ea7\u6d77\u519b\u90e8\u961f\u7684\u57fa\u7840\u5efa\u7b51\u3002";
        buildDescriptions[20] = "\u8fd0\u8f93\u7ad9\u80fd\u591f\u63d0\u5347\u90e8\u961f\u57ce\u5e02\u95f4\u79fb\u52a8\u901f\u5ea6\u3002";
        buildDescriptions[21] = "\u96f7\u8fbe\u7ad9\u4f7f\u4f60\u53ef\u4ee5\u770b\u89c1\u654c\u4eba\u7684\u52a8\u6001\u3002";
        // The row height is the wrapped height of description 17 at handSpacing width plus one
        // line for the build button, with a floor of 44. Example: two wrapped lines of 12 px give
        // 24 + 12 = 36, which is raised to 44.
        cityRowHeight = board.drawWrapped(buildDescriptions[17], 0, 0, 0, handSpacing, 0, 1) + margin;
        if (cityRowHeight < 44) {
          cityRowHeight = 44;
        }
        // Set so the image and description setup runs only on the first entry to event 301.
        dialogStateD = 1;
      }
      // showBuildInfo receives the row through cursorX2 and iconIndex, and index is restored from
      // cursorX2 afterwards so the loop continues from the right row. A buildBlocked of 0 left by
      // the call stores 1 in cityBuilt; any other value stores 0.
      for (index = 0; index < cityCount2; ++index) {
        cursorX2 = index;
        iconIndex = index;
        showBuildInfo(0);
        index = cursorX2;
        if (buildBlocked == 0) {
          cityBuilt[cityIds[index] - 1] = 1;
        }
        else {
          cityBuilt[cityIds[index] - 1] = 0;
        }
      }
      // Selects the first row and scrolls back to the top, then paints the list through event 311.
      scoreStepC = 0;
      cardGap = 31;
      handleEvent(311);
    }
    else if (currentEvent == 40) {
      drawChatBoard();
    }
    else if (currentEvent == 401) {
      // The screen underneath is repainted only for dialogCode -1 with a positive ackMode, before
      // the hint is drawn over it.
      if (dialogCode == -1 && ackMode > 0) {
        drawScreen();
      }
      if (dialogCode != -444) {
        showHint();
      }
    }
    else if (currentEvent == 0) {
      // Startup splash: clears the screen, prepares imageLoader and draws the logo with the
      // loading text.
      board.setColor(0);
      board.fillRect(0, 0, this.screenWidth, screenHeight);
      // imageLoader is created and given hub, then replaced by what its a("/b2.png") call returns;
      // every later image in this code comes from that returned object.
      imageLoader = new SCImage();
      imageLoader.a(hub);
      imageLoader = imageLoader.a("/b2.png");
      flashImage = imageLoader.a("/logo.png");
      // Centres the 176 x 208 layout on the screen and offsets the logo by (20, 13) inside it; at
      // the default size the logo lands exactly at (20, 13).
      board.drawImage(flashImage, (this.screenWidth - 176 >> 1) + 20,
            (screenHeight - 208 >> 1) + 13);
      board.setColor(16777215);
      board.drawString("游戏初始中...", this.screenWidth >> 1, (screenHeight >> 1) + 23, 32);
      // Hands control to event -10 once the splash has been drawn.
      handleEvent( -10);
    }
    else if (currentEvent == -44) {
      board.setColor(16776960);
      board.drawString("还没开发，请返回", this.screenWidth >> 1, screenHeight >> 1, 32);
    }
    else if (currentEvent == 2 || currentEvent == 202) {
      drawScreen();
      // Lists show five rows anchored above the bottom gap. Example with margin 12 and bottomGap
      // 14: rowHeight 14, so the list top is at 208 - 2 - 14 - 70 = 122.
      rowHeight = margin + 2;
      maxPlayers = 5;
      drawItemList(activeList, 0, screenHeight - 2 - bottomGap - maxPlayers * rowHeight,
                   listTop, cardTop);
      // The loading bar is drawn only on the first frame after stateCode was raised; zeroing
      // stateCode keeps later frames from drawing it again.
      if (stateCode > 0) {
        commandCount = 0;
        drawLoadingBar();
        stateCode = 0;
      }
    }
    else if (currentEvent == 21) {
      renderFrame();
      rowHeight = margin + 2;
      maxPlayers = 5;
      drawItemList(activeList, 0, screenHeight - 2 - bottomGap - maxPlayers * rowHeight,
                   listTop, cardTop);
    }
    else if (currentEvent == 31 || currentEvent == 41) {
      if (currentEvent == 41) {
        drawChatBoard();
      }
      rowHeight = margin + 2;
      maxPlayers = 5;
      // Clamps the row count to activeList.a_2(), so a short list starts lower and still ends just
      // above the bottom gap.
      if (maxPlayers > activeList.a_2()) {
        maxPlayers = activeList.a_2();
      }
      drawItemList(activeList, 0, screenHeight - 2 - bottomGap - maxPlayers * rowHeight,
                   listTop, cardTop);
    }
    else if (currentEvent == 3 || currentEvent == 4 || currentEvent == 43) {
      // 1117 requests a single full repaint under the cards and is cleared at once, so it applies
      // to one frame only.
      if (dialogCode == 1117) {
        drawScreen();
        dialogCode = 0;
      }
      layoutCards();
      // The loading bar is drawn here only when the previous event recorded in abandonCount was
      // one of the list screens 2, 21 or 202.
      if (stateCode > 0 && (abandonCount == 2 || abandonCount == 21 ||
                            abandonCount == 202)) {
        commandCount = 0;
        drawLoadingBar();
        stateCode = 0;
      }
    }
    else if (currentEvent == 22) {
      renderFrame();
      layoutCards();
    }
    else if (currentEvent == 10) {
      // Text dialog: the wrapped height at screenWidth - 8 is measured first to decide between a
      // framed box and drawScrollText.
      contentHeight = board.drawWrapped(dialogText, 0, 0, 0, this.screenWidth - 8, 0, 1);
      // Box height is the text height, 20 px padding, one margin + 2 row per title row (sortMode),
      // the bottom gap and the top offset filterMode. Example: margin 12, sortMode 1,
      // contentHeight 24, bottomGap 14, filterMode 0 gives 70, which fits in 208.
      if (sortMode * (margin + 2) + contentHeight + 20 + bottomGap + filterMode >=
          screenHeight) {
        drawScrollText(dialogText, 0);
      }
      else {
        // Continuing the example: rowHeight = 24 + 20 + 14 = 58, capped so that the box plus its 6
        // px border never exceeds the screen.
        rowHeight = contentHeight + 20 + sortMode * (margin + 2);
        if (rowHeight + 6 > screenHeight) {
          rowHeight = screenHeight - 6;
        }
        // Centres the box vertically; 58 px of content on a 208 px screen gives drawY 75.
        drawY = screenHeight - rowHeight >> 1;
        board.setColor(131585);
        // Vertical lines every 2 px from filterMode down to the bottom gap dim the screen behind
        // the box; the colour set just before is also used for the outer border fill.
        for (attackLevelPos = 1; attackLevelPos < screenWidth; attackLevelPos += 2) {
          board.drawLine(attackLevelPos, filterMode, attackLevelPos,
                      screenHeight - bottomGap);
        }
        // Four fills, each inset by 1 px, build the bevelled border; the last fill is the content
        // area of height rowHeight.
        board.fillRect(0, drawY, screenWidth, rowHeight + 6);
        board.setColor(5263955);
        board.fillRect(1, drawY + 1, screenWidth - 2, rowHeight + 4);
        board.setColor(1447704);
        board.fillRect(2, drawY + 2, screenWidth - 4, rowHeight + 2);
        board.setColor(2630696);
        board.fillRect(3, drawY + 3, screenWidth - 6, rowHeight);
        // A title row is drawn only when sortMode is positive. It adds a 1 px rule under the title
        // and moves the text start down by margin + 2.
        if (sortMode > 0) {
          board.setColor(16776960);
          board.drawString(hintTitle, screenWidth >> 1, drawY + 4, 32);
          board.setColor(16777215);
          board.fillRect(4, drawY + 4 + margin, screenWidth - 8, 1);
          drawY = drawY + margin + 2;
        }
        board.setColor(16777215);
        // Text taller than one line is drawn left-aligned at x 4; a single line is centred on the
        // screen instead.
        if (contentHeight > margin) {
          board.drawWrapped(dialogText, 4, drawY + 10 + 3, 0, screenWidth - 8, 0, 0);
        }
        else {
          board.drawWrapped(dialogText, screenWidth >> 1, drawY + 10 + 3, 32,
                      screenWidth - 8, 0, 0);
        }
      }
      // The dialog footer is drawn whether or not the text scrolled, with buildBlocked and
      // dialogState2 passed as its arguments.
      drawBackground(buildBlocked, dialogState2);
    }
    else if (currentEvent == 20) {
      renderFrame();
    }
    else if (currentEvent == 30) {
      // Battle board. Nothing is painted once stateCode reaches 0, so the frame stays as last
      // drawn until something raises stateCode again.
      if (stateCode > 0) {
        fillScreen(1317645);
        // Repeats the 16 px tile across the width along boardBottom.
        for (index = 0; index * 16 < screenWidth; ++index) {
          board.drawImage(tileImage, index * 16, boardBottom, 1);
        }
        // A cursorRow2 below 100 shows the unit board; larger values show the scrolling battle
        // title instead.
        if (cursorRow2 < 100) {
          board.setColor(65280);
          for (actionIcon = 0; actionIcon < armyCount2; ++actionIcon) {
            // Attackers are placed left of a shared axis, with x shrinking as position grows
            // relative to battleRange. Example: boardGap 12, cellWidth2 10, barOffset 60, range
            // 100, position 50 gives 12 - 10 + 60 - 30 = 32. battleRange must be non-zero whenever
            // units exist.
            attackLevelPos = boardGap - cellWidth2 + barOffset -
                             barOffset * armyPlayers[actionIcon] /
                             battleRange;
            textY = boardBottom + boardInsetC +
                    (boardInsetC + cellGap) * actionIcon;
            cellCoords[actionIcon << 1] = attackLevelPos;
            cellCoords[(actionIcon << 1) + 1] = textY;
            // A cell is highlighted when the cursor is on this row and index, or when cursorIndex
            // is negative and this side is activeTeam, which highlights the whole side. drawY and
            // centerX keep the last highlighted cell as the tooltip anchor.
            if ( (cursorRow2 == 0 && cursorIndex == actionIcon) ||
                 (cursorIndex < 0 &&
                  activeTeam == 0)) {
              board.fillRect(attackLevelPos - 1, textY - 1, cellWidth2 + 2,
                          cellGap + 2);
              drawY = textY;
              centerX = attackLevelPos;
            }
            // Icons are drawn only in displayMode 0; the other modes show lists instead, but the
            // coordinates are still stored.
            if (displayMode == 0) {
              board.drawImage(slotImages[armyTypes[actionIcon]], attackLevelPos, textY);
            }
          }
          for (actionIcon = 0; actionIcon < countB; ++actionIcon) {
            // Defenders use the same axis without subtracting cellWidth2, so an attacker and a
            // defender at the same position sit side by side rather than overlapping.
            attackLevelPos = boardGap + barOffset -
                             barOffset * defPlayers[actionIcon] / battleRange;
            textY = boardBottom + boardInsetE + boardInsetD +
                    (boardInsetD + cellGap) * actionIcon;
            enemyCoords[actionIcon << 1] = attackLevelPos;
            enemyCoords[(actionIcon << 1) + 1] = textY;
            if ( (cursorRow2 == 1 && cursorIndex == actionIcon) ||
                 (cursorIndex < 0 &&
                  activeTeam == 1)) {
              board.fillRect(attackLevelPos - 1, textY - 1, cellWidth2 + 2,
                          cellGap + 2);
              drawY = textY;
              centerX = attackLevelPos;
            }
            if (displayMode == 0) {
              board.drawImage(itemImages[defTypes[actionIcon]], attackLevelPos, textY);
            }
          }
          // First pass over the third group: each type-21 unit becomes a column of itemImages[21]
          // tiles every 16 px down the right edge, outlined when selected. This pass runs before
          // the icon pass so the tiles sit beneath the other icons.
          for (actionIcon = countC - 1; actionIcon >= 0; --actionIcon) {
            cellIndex = defTypes[actionIcon + armyCols];
            if (cellIndex == 21) {
              bandIndex = boardBottom + 1;
              while (bandIndex < screenHeight) {
                board.drawImage(itemImages[21], screenWidth, bandIndex, 16);
                bandIndex += 16;
              }
              if (cursorRow2 == 2 && cursorIndex == actionIcon) {
                board.drawRect(screenWidth - 10, boardBottom, 9,
                            screenHeight - boardBottom - 1);
              }
            }
          }
          // Second pass over the third group: every unit shares x = screenWidth - boardGap + 1 and
          // is stacked vertically by boardInsetF plus the cell height.
          for (actionIcon = countC - 1, attackLevelPos = screenWidth -
                                                         boardGap + 1;
               actionIcon >= 0; --actionIcon) {
            bandIndex = actionIcon + armyCols;
            cellIndex = defTypes[bandIndex];
            textY = boardBottom + boardInsetF +
                    (boardInsetF + cellGap) * actionIcon;
            enemyCoords[bandIndex << 1] = attackLevelPos;
            enemyCoords[ (bandIndex << 1) + 1] = textY;
            // A type-21 unit anchors at mid-screen rather than at its stacked slot, and it is not
            // filled or drawn as an icon in this pass.
            if (cellIndex == 21) {
              enemyCoords[ (bandIndex << 1) + 1] = screenHeight >> 1;
            }
            if ( (cursorRow2 == 2 && cursorIndex == actionIcon) ||
                 (cursorIndex < 0 &&
                  activeTeam == 1)) {
              if (cellIndex != 21) {
                board.fillRect(attackLevelPos - 1, textY - 1, cellWidth2 + 2,
                            cellGap + 2);
                drawY = textY;
                centerX = attackLevelPos;
              }
              else {
                drawY = screenHeight >> 1;
                centerX = attackLevelPos;
              }
            }
            if (cellIndex != 21 && displayMode == 0) {
              board.drawImage(itemImages[cellIndex], attackLevelPos, textY);
            }
          }
          // Header image centred at the top; the round and time texts are placed around it further
          // down.
          board.drawImage(lockImage, screenWidth >> 1, 0, 32);
          // Each side's axis line is drawn only when that side has units.
          if (armyCount2 > 0) {
            board.setColor(16711680);
            board.drawLine(boardLeft, boardBottom, boardLeft, screenHeight);
          }
          if (countB > 0) {
            board.setColor(255);
            board.drawLine(blueLineX, boardBottom + 1, blueLineX, screenHeight);
          }
          // The tooltip needs a selected cell (cursorIndex >= 0) and is skipped through the
          // labelled break for cells with no units.
          if (displayMode == 0) {
            // tooltip for the selected unit
            tooltip:
            if (cursorIndex >= 0) {
              cellIndex = cursorIndex;
              // Row 0 reads the attacker arrays; its tooltip lists name, position, count, state
              // and target.
              if (cursorRow2 == 0) {
                if (armyCounts[cellIndex] <= 0) {
                  break tooltip;
                }
                textBuffer.b();
                textBuffer.a(unitNames[armyTypes[cellIndex]]);
                barWidth2 = board.stringWidth(fontId, textBuffer);
                textBuffer.b();
                textBuffer.b(armyPlayers[cellIndex]);
                // Each value line is measured with 3 glyph widths added for its label, and the
                // widest line sets barWidth2.
                bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.b();
                textBuffer.b(armyCounts[cellIndex]);
                bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.b();
                textBuffer.a(modeNames[armyAttack[cellIndex] + 3]);
                bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.b();
                textBuffer.a(unitNames[armyTypeIds[cellIndex]]);
                bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.b();
                textBuffer.a(unitNames[armyTypes[cellIndex]]);
                textBuffer.a("\n位置 ");
                textBuffer.b(armyPlayers[cellIndex]);
                textBuffer.a("\n数量 ");
                textBuffer.b(armyCounts[cellIndex]);
                textBuffer.a("\n状态 ");
                textBuffer.a(modeNames[armyAttack[cellIndex] + 3]);
                textBuffer.a("\n目标 ");
                textBuffer.a(unitNames[armyTypeIds[cellIndex]]);
              }
              else {
                // Row 2 maps to the third group by adding armyCols; row 1 uses cursorIndex
                // directly.
                if (cursorRow2 == 2) {
                  cellIndex = cursorIndex + armyCols;
                }
                // An empty defender gets no tooltip, except type 21, which is shown even at count
                // 0.
                if (defCounts[cellIndex] <= 0 && defTypes[cellIndex] != 21) {
                  break tooltip;
                }
                // rowHeight is reused to hold the defender type for the rest of the tooltip.
                rowHeight = defTypes[cellIndex];
                textBuffer.b();
                textBuffer.a(unitNames[rowHeight]);
                barWidth2 = board.stringWidth(fontId, textBuffer);
                textBuffer.b();
                textBuffer.b(defPlayers[cellIndex]);
                bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.b();
                textBuffer.b(defCounts[cellIndex]);
                bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                // Only types below 17 have a state line, and type 21 has no target line; the
                // measuring pass and the text pass apply the same tests so the width fits the
                // text.
                if (rowHeight < 17) {
                  textBuffer.b();
                  textBuffer.a(modeNames[defAttack[cellIndex] + 3]);
                  bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                  if (bandIndex > barWidth2) {
                    barWidth2 = bandIndex;
                  }
                }
                if (rowHeight != 21) {
                  textBuffer.b();
                  textBuffer.a(unitNames[defTypeIds[cellIndex]]);
                  bandIndex = board.stringWidth(fontId, textBuffer) + gridRows2 * 3;
                  if (bandIndex > barWidth2) {
                    barWidth2 = bandIndex;
                  }
                }
                textBuffer.b();
                textBuffer.a(unitNames[rowHeight]);
                textBuffer.a("\n位置 ");
                textBuffer.b(defPlayers[cellIndex]);
                textBuffer.a("\n数量 ");
                textBuffer.b(defCounts[cellIndex]);
                if (rowHeight < 17) {
                  textBuffer.a("\n状态 ");
                  textBuffer.a(modeNames[defAttack[cellIndex] + 3]);
                }
                if (rowHeight != 21) {
                  textBuffer.a("\n目标 ");
                  textBuffer.a(unitNames[defTypeIds[cellIndex]]);
                }
              }
              // Adds one glyph and 8 px of padding. The box goes right of the cell unless it fits
              // left of centerX. Example: a 70 px box at centerX 100 goes to x 30; at centerX 60
              // it goes to 60 + 10 + 1 = 71.
              barWidth2 = barWidth2 + gridRows2 + 8;
              buttonH = board.drawWrapped(textBuffer, 0, 0, 0, barWidth2 - 8, 0, 1);
              attackLevelPos = centerX + cellWidth2 + 1;
              if (barWidth2 < centerX) {
                attackLevelPos = centerX - barWidth2;
              }
              textY = drawY;
              // Lifts the box so it ends above the bottom gap; buttonH is its wrapped text height.
              if (textY + buttonH + 6 + bottomGap > screenHeight) {
                textY = screenHeight - buttonH - 6 - bottomGap;
              }
              drawButtonFrame(4281389, 0, 5263955, 16777215, attackLevelPos,
                                       textY, 0);
            }
          }
          else {
            // In list mode each of the three lists is drawn exactly once, and the list for the
            // selected row is drawn last so it ends up on top: row 0 is drawCommandList, row 1
            // drawDefenderList and row 2 drawItemListReverse.
            rowHeight = margin + 8;
            if (cursorRow2 != 2) {
              drawItemListReverse();
            }
            if (cursorRow2 != 1) {
              drawDefenderList();
            }
            if (cursorRow2 != 0) {
              drawCommandList();
            }
            if (cursorRow2 == 2) {
              drawItemListReverse();
            }
            if (cursorRow2 == 1) {
              drawDefenderList();
            }
            if (cursorRow2 == 0) {
              drawCommandList();
            }
          }
          // The banner shows the mode name, both sides and the markup colour tags, in a box 9
          // glyphs wide placed at y 50.
          if (gameState > 0) {
            textBuffer.b();
            textBuffer.a("[C#ffff00]");
            textBuffer.a(modeNames[battleBt]);
            textBuffer.a(10);
            textBuffer.a(nationName);
            textBuffer.a(10);
            textBuffer.a("[C#ff0000]");
            textBuffer.a("VS");
            textBuffer.a(10);
            textBuffer.a(nationCode);
            barWidth2 = gridRows2 * 9;
            buttonH = board.drawWrapped(textBuffer, 0, 0, 0, barWidth2 - 8, 0, 1);
            drawButtonFrame(0, 0, 5329488, 16777215,
                                     screenWidth - barWidth2 >> 1, 50, 32);
          }
          textBuffer.b();
          // -40 shows the end-of-battle text with footer (3, 1); otherwise the current distance
          // battleRange is shown.
          if (hoverIndex == -40) {
            drawBackground(3, 1);
            textBuffer.a("战斗结束");
          }
          else {
            textBuffer.a("距离:");
            textBuffer.b(battleRange);
          }
          board.setColor(65280);
          board.drawString(textBuffer, screenWidth >> 1, screenHeight - margin, 32);
        }
        else {
          // filterMode is set to boardBottom before drawScrollText, the same field event 10 uses
          // as the top of its dimmed area.
          filterMode = boardBottom;
          drawScrollText(battleTitle, 1317645);
          board.drawImage(unlockImage, screenWidth >> 1, 0, 32);
          drawBackground(3, 1);
        }
        // Round and time are placed on either side of the centred header image, each offset by
        // half of 2 + lockImage.b().
        if (hoverIndex != -40) {
          if (hoverIndex <= -2) {
            showHint();
          }
          else {
            board.setColor(16776960);
            textBuffer.b();
            textBuffer.a("回合:");
            textBuffer.b(battleBcb);
            board.drawString(textBuffer, screenWidth - 2 - lockImage.b() >> 1, 0,
                         16);
            textBuffer.b();
            textBuffer.a("时间:");
            textBuffer.b(hoverIndex + 2);
            board.drawString(textBuffer, screenWidth + 2 + lockImage.b() >> 1, 0,
                         0);
          }
        }
        // Spends one unit of the redraw budget per painted frame.
        --stateCode;
      }
    }
    else if (currentEvent == 32) {
      // Reuses the battle board backdrop, with the banner image and both axis lines always drawn.
      fillScreen(1910547);
      for (index = 0; index * 16 < screenWidth; ++index) {
        board.drawImage(tileImage, index * 16, boardBottom, 1);
      }
      board.drawImage(newsBanner, screenWidth >> 1, 0, 32);
      board.setColor(16711680);
      board.drawLine(boardLeft, boardBottom, boardLeft, screenHeight);
      board.setColor(255);
      board.drawLine(blueLineX, boardBottom + 1, blueLineX, screenHeight);
      // barWidth2 is not set in this branch, so the countdown box takes its width from an earlier
      // frame, such as the battle banner's 9 glyphs.
      if (countdown >= 0) {
        textBuffer.b();
        textBuffer.a(cachedTitle);
        textBuffer.a("\n倒计时:");
        textBuffer.b(countdown);
        textBuffer.a(31186);
        textBuffer.a("\n请稍候...");
        buttonH = board.drawWrapped(textBuffer, 0, 0, 0, barWidth2 - 8, 0, 1);
        drawButtonFrame(131585, 0,
                                  5329488, 16777215,
                                  screenWidth - barWidth2 >> 1, 50, 32);
      }
    }
    else if (currentEvent == 600) {
      // Status panel, 182 px tall. It is painted only while stateCode is positive, but the footer
      // below it is drawn every frame.
      if (stateCode > 0) {
        buttonH = 182;
        // On entry from event 10 or 600, the screen under the panel is repainted. For defaultEvent
        // 1 or 201, actionDone is held at 1 during drawScreen and restored afterwards, with
        // abandonCount lending its slot to keep the old value.
        if (abandonCount == 10 || abandonCount == 600) {
          if (defaultEvent != 1 && defaultEvent != 201) {
            renderFrame();
          }
          else {
            abandonCount = actionDone;
            actionDone = 1;
            drawScreen();
            actionDone = 0;
            commandCount = 0;
            drawLoadingBar();
            actionDone = abandonCount;
          }
          // Records the repainted base as the previous event, so this repaint happens only once
          // per entry.
          abandonCount = defaultEvent;
          // A previous menu of 3 switches to event 3 instead of painting the panel; lastMenuEvent
          // becomes 600 so that path can tell where it came from.
          if (lastMenuEvent == 3) {
            lastMenuEvent = 600;
            handleEvent(3);
            return;
          }
        }
        // Example at 176 x 208 with boardY 14: panelX = 3 and panelY = (208 + 14 + 20 - 182) >> 1
        // = 30.
        int panelX = (screenWidth - 170 >> 1);
        int panelY = (screenHeight + boardY + 20 - buttonH >> 1);
        int baseX = panelX;
        drawFrame(baseX, panelY);
        // Four tabs at 39 px spacing; the active tab uses edgeImages one pixel lower than the
        // inactive cornerImages.
        for (index = 0; index < 4; ++index) {
          if (index == activeTab) {
            board.drawImage(edgeImages[index], baseX + 6 + 39 * index,
                         panelY - 18, 0);
          }
          else {
            board.drawImage(cornerImages[index], baseX + 6 + 39 * index,
                         panelY - 19, 0);
          }
        }
        if (activeTab == 0) {
          board.setColor(6932290);
          // Highlight for menuStateE: 0..6 are the 17 px icon squares of the rows, 20 px apart; 7
          // and 9 are the two buttons at the bottom; 8 is the square right of the first row.
          if (menuStateE < 7) {
            board.fillRect(baseX + 5, panelY + 17 + menuStateE * 20, 17, 17);
          }
          else if (menuStateE == 7) {
            board.fillRect(baseX + 18, panelY + 156, 58, 19);
          }
          else if (menuStateE == 8) {
            board.fillRect(baseX + barWidth + 28, panelY + 17, 17, 17);
          }
          else if (menuStateE == 9) {
            board.fillRect(baseX + 18 + 20 + 56, panelY + 156, 58, 19);
          }
          board.drawImage(detailBtnIcon, baseX + 19 + 20 + 56, panelY + 157);
          board.drawImage(foodIcon, baseX + 19, panelY + 157);
          // First row: a value and a capacity separated by a glyph, then a second value
          // right-aligned to baseX + 161.
          textY = panelY + 8 + 8;
          attackLevelPos = baseX + 5 + 1;
          board.drawImage(bgImage, attackLevelPos, textY + 2);
          attackLevelPos += 19;
          currentImage = barTexture;
          // digitCount, as left by this drawNumber, places the separator glyph and the second
          // number just left of its digits.
          drawNumber(itemStateH, attackLevelPos + barWidth, textY + 4, 1, 20);
          centerX = digitCount;
          drawDigit(attackLevelPos + barWidth - (digitWidth + 1) * (centerX + 1) + 1,
                        textY + 4, digitWidth, digitWidth * 12);
          drawNumber(itemStateI, attackLevelPos + barWidth -
                               (digitWidth + 1) * (centerX + 1), textY + 4, 1, 20);
          attackLevelPos = attackLevelPos + barWidth + 4;
          board.drawImage(backgroundImage2, attackLevelPos, textY + 2);
          drawDigit(baseX + 161 - (digitWidth + 1) + 1, textY + 4,
                        digitWidth, digitWidth * 10);
          drawNumber(itemStateU, baseX + 161 - (digitWidth + 1), textY + 4, 1, 20);
          textY += 20;
          attackLevelPos = baseX + 5 + 1;
          board.drawImage(goldIcon, attackLevelPos, textY + 2);
          attackLevelPos += 19;
          board.setColor(5130052);
          board.fillRect(attackLevelPos, textY, barWidth + 3, 19);
          board.setColor(2630696);
          board.fillRect(attackLevelPos + 1, textY + 1, barWidth + 1, 17);
          currentImage = barTexture;
          drawNumber(itemStateV, attackLevelPos + barWidth, textY + 4, 1, 20);
          attackLevelPos = attackLevelPos + barWidth + 4;
          board.setColor(5130052);
          board.fillRect(attackLevelPos, textY, 132 - barWidth + 3, 19);
          board.setColor(2630696);
          board.fillRect(attackLevelPos + 1, textY + 1, 132 - barWidth + 1,
                      17);
          // A positive change uses barFillPositive and zero or less uses barFillNegative; the
          // minus glyph (digit 11) is added only for values below zero, so zero gets no sign.
          if (itemStateW > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(itemStateW, baseX + 161, textY + 4, 1, 20);
          if (itemStateW < 0) {
            // Example: digitWidth 5 and digitCount 3 place the minus at baseX + 161 - 6 * 4 + 1 =
            // baseX + 138.
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          attackLevelPos = baseX + 5 + 1;
          board.drawImage(headerIcon2, attackLevelPos, textY + 2);
          attackLevelPos += 19;
          board.setColor(5130052);
          board.fillRect(attackLevelPos, textY, barWidth + 3, 19);
          board.setColor(2630696);
          board.fillRect(attackLevelPos + 1, textY + 1, barWidth + 1, 17);
          currentImage = barTexture;
          drawNumber(itemStateT, attackLevelPos + barWidth, textY + 4, 1, 20);
          attackLevelPos = attackLevelPos + barWidth + 4;
          board.setColor(5130052);
          board.fillRect(attackLevelPos, textY, 132 - barWidth + 3, 19);
          board.setColor(2630696);
          board.fillRect(attackLevelPos + 1, textY + 1, 132 - barWidth + 1,
                      17);
          if (itemStateY > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(itemStateY, baseX + 161, textY + 4, 1, 20);
          if (itemStateY < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          // Draws the frames of the four resource rows first; the loop after it fills in stock and
          // change for each row at the same 20 px steps.
          for (index = 0; index < 4; ++index) {
            textY = panelY + 76 + 20 * index;
            attackLevelPos = baseX + 5 + 1;
            board.drawImage(fillImages[index], attackLevelPos, textY + 2);
            attackLevelPos += 19;
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, barWidth + 3, 19);
            board.setColor(2630696);
            board.fillRect(attackLevelPos + 1, textY + 1, barWidth + 1, 17);
            attackLevelPos = attackLevelPos + barWidth + 4;
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 132 - barWidth + 3, 19);
            board.setColor(2630696);
            board.fillRect(attackLevelPos + 1, textY + 1, 132 - barWidth + 1,
                        17);
          }
          textY = panelY + 76;
          currentImage = barTexture;
          drawNumber(foodStock, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (foodGrowth > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(foodGrowth, baseX + 161, textY + 4, 1, 20);
          if (foodGrowth < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          currentImage = barTexture;
          drawNumber(steelStock, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (steelGrowth > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(steelGrowth, baseX + 161, textY + 4, 1, 20);
          if (steelGrowth < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          currentImage = barTexture;
          drawNumber(oilStock, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (oilGrowth > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(oilGrowth, baseX + 161, textY + 4, 1, 20);
          if (oilGrowth < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          currentImage = barTexture;
          drawNumber(rareMetalStock, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (rareMetalGrowth > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(rareMetalGrowth, baseX + 161, textY + 4, 1, 20);
          if (rareMetalGrowth < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          // The label box for the highlighted item grows with it: 4.5 glyphs for item 0, 6.5 for
          // items 1..6 and 2 for item 8. Items 7 and 9 get no label.
          if (menuStateE == 0) {
            drawLabelBox(menuLabels[menuStateE], baseX + 5 + 17,
                                      panelY + 10 + menuStateE * 20 - margin,
                                      gridRows2 * 9 / 2 + 8);
          }
          else if (menuStateE < 7) {
            drawLabelBox(menuLabels[menuStateE], baseX + 5 + 17,
                                      panelY + 10 + menuStateE * 20 - margin,
                                      gridRows2 * 13 / 2 + 8);
          }
          else if (menuStateE == 8) {
            drawLabelBox(menuLabels[menuStateE],
                                      baseX + barWidth + 28 + 17,
                                      panelY + 10 - margin, (gridRows2 << 1) + 8);
          }
        }
        else if (activeTab == 1) {
          // Officer tab. Scroll arrows appear only when there are candidates, and drawing is
          // clipped to the panel interior.
          if (candidateCount > 0) {
            drawScrollArrows(panelY);
          }
          // The clip height is 182 - 24 = 158 px when buttonH is 182.
          board.setClip(baseX + 5, panelY + 7 + 5, 160,
                      buttonH - 7 - 7 - 5 - 5);
          textY = panelY + 8 + 5 + listOffsetA + 3;
          // Spreads the two 4-glyph buttons evenly across 158 px. Example with 12 px glyphs: (158
          // - 108) / 3 = 16 px before, between and after them.
          attackLevelPos = baseX + 6 + 3 + (158 - ((gridRows2 << 3) + 12)) / 3;
          board.setColor(6932290);
          if (menuStateF == 0) {
            board.fillRect(attackLevelPos - 3, textY - 3, (gridRows2 << 2) + 6,
                        margin + 6);
          }
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 2),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("招募军官", attackLevelPos, textY, 0);
          attackLevelPos = baseX + 164 - (gridRows2 << 2) - 3 -
                           (158 - ((gridRows2 << 3) + 12)) / 3;
          board.setColor(6932290);
          if (menuStateF == 1) {
            board.fillRect(attackLevelPos - 3, textY - 3, (gridRows2 << 2) + 6,
                        margin + 6);
          }
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 2),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("任命市长", attackLevelPos, textY, 0);
          // Each candidate block is margin * 5 + 19 px tall, and listOffsetA scrolls them all.
          for (index = 0, attackLevelPos = baseX + 6, textY = panelY + 8 + 5 +
                                                   listOffsetA + margin + 7;
               index < candidateCount; ++index) {
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 158, margin * 5 + 18);
            board.setColor(2630696);
            board.fillRect(attackLevelPos + 1, textY + 1, 156, margin * 5 + 16);
            textY = textY + margin * 5 + 19;
          }
          // menuStateF 0 and 1 select the two top buttons; a value of 2 or more selects the view
          // button of candidate menuStateF - 2.
          if (candidateCount != 0) {
            board.setColor(6932290);
            board.fillRect(baseX + 156 - (gridRows2 << 1),
                        panelY + 16 + margin * 3 / 2 + listOffsetA +
                        (menuStateF - 2) * (margin * 5 + 19) + margin + 7 - 3,
                        (gridRows2 << 1) + 6, margin + 6);
          }
          textY = panelY + 8 + 5 + listOffsetA + margin + 7;
          // Each block shows a 42 x 47 portrait, name, level, a label chosen through skillCosts,
          // and two rows of three stats.
          for (index = 0; index < candidateCount; ++index) {
            textY = textY + 2 + (margin * 3 + 2 - 47) / 2;
            attackLevelPos = baseX + 8;
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 42, 47);
            board.drawImage(portraitImages[candidateSlots[index]], attackLevelPos + 1,
                         textY + 1);
            attackLevelPos = baseX + 8 + 44 + 55;
            board.setColor(16777215);
            board.drawString(skillNames[index], attackLevelPos, textY, 32);
            textY = textY + margin + 1 + margin / 2 -
                    (margin * 3 + 2 - 47) / 2;
            attackLevelPos = baseX + 159 - (gridRows2 << 1);
            drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                      margin, 5596979, 7571281, 4015153,
                                      1513241);
            board.setColor(14148035);
            board.drawString("查看", attackLevelPos, textY, 0);
            attackLevelPos = baseX + 8 + 43 + (104 - (gridRows2 << 1)) / 2;
            textY -= margin / 2;
            textBuffer.b();
            textBuffer.b(skillGroups[index]);
            textBuffer.a("级");
            board.setColor(16776960);
            board.drawString(textBuffer, attackLevelPos, textY, 32);
            textY = textY + margin + 1;
            board.setColor(16776960);
            board.drawString(skillLabels[skillCosts[index]], attackLevelPos, textY,
                         32);
            textY = textY + margin + 4;
            attackLevelPos = baseX + 8;
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 154, (margin + 1 << 1) + 2);
            board.setColor(3949620);
            board.fillRect(attackLevelPos + 1, textY + 1, 152, margin + 1 << 1);
            attackLevelPos += 2;
            textY += 2;
            board.setColor(16777215);
            textBuffer.b();
            textBuffer.a("军事");
            textBuffer.b(effectIds[index]);
            board.drawString(textBuffer, attackLevelPos, textY, 0);
            textBuffer.b();
            textBuffer.a("后勤");
            textBuffer.b(effectValues[index]);
            board.drawString(textBuffer, screenWidth >> 1, textY, 0);
            textY = textY + margin + 1;
            textBuffer.b();
            textBuffer.a("学识");
            textBuffer.b(effectTimes[index]);
            board.drawString(textBuffer, attackLevelPos, textY, 0);
            textY = textY + margin + 6 + 2;
          }
          board.setClip(0, 0, screenWidth, screenHeight);
        }
        else if (activeTab == 2) {
          // Unit tab with 20 fixed rows; the headers before rows 0 and 16 split them into 16 army
          // rows and 4 defence rows.
          drawScrollArrows(panelY);
          board.setClip(baseX + 5, panelY + 7 + 5, 160,
                      buttonH - 7 - 7 - 5 - 5);
          textY = panelY + 8 + 5 + listOffsetB;
          for (index = 0; index < 20; ++index) {
            attackLevelPos = baseX + 6;
            board.setColor(6932290);
            if (index == 0) {
              board.drawString("军队", screenWidth >> 1, textY, 32);
              textY = textY + margin + 3;
            }
            else if (index == 16) {
              board.drawString("城防", screenWidth >> 1, textY, 32);
              textY = textY + margin + 3;
            }
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 158, margin + 2);
            board.setColor(2630696);
            board.fillRect(attackLevelPos + 1, textY + 1, 156, margin);
            attackLevelPos += 2;
            if (index == menuStateG) {
              board.setColor(6932290);
            }
            else {
              board.setColor(5130052);
            }
            // The small square behind each icon switches colour when the row is menuStateG.
            board.fillRect(attackLevelPos, textY + (margin - 10) / 2, 12, 12);
            board.drawImage(itemImages[armyKinds[index]], attackLevelPos + 1,
                         textY + (margin - 10) / 2 + 1);
            attackLevelPos += 14;
            board.setColor(16776960);
            board.drawString(unitNames[armyKinds[index]], attackLevelPos + 2,
                         textY + 1, 0);
            textBuffer.b();
            textBuffer.b(armyAmounts[index]);
            board.setColor(16777215);
            board.drawString(textBuffer, baseX + 164 - 2, textY + 1, 16);
            textY = textY + margin + 3;
          }
          board.setClip(0, 0, screenWidth, screenHeight);
        }
        else {
          // Profile tab: portrait and name button, then label rows every margin + 5 px starting 48
          // px below the top.
          drawScrollArrows(panelY);
          board.setClip(baseX + 5, panelY + 7 + 5, 160,
                      buttonH - 7 - 7 - 5 - 5);
          attackLevelPos = baseX + 6;
          textY = panelY + 8 + 5 + listOffsetC;
          board.setColor(5130052);
          board.fillRect(attackLevelPos, textY, 42, 47);
          board.drawImage(itemIcon, attackLevelPos + 1, textY + 1);
          board.setColor(6932290);
          // Maps menuStateH to the buttons' row numbers: 0 is the name button, 1 is row 1, 2..5
          // are rows 3..6, 6 is row 8 and 7..9 are rows 10..12. Rows 2, 7 and 9 carry no button.
          if (menuStateH == 0) {
            board.fillRect(baseX + 161 - (gridRows2 << 2) - 3,
                        panelY + 13 + (41 - margin) / 2 - 3,
                        (gridRows2 << 2) + 6, margin + 6);
          }
          else if (menuStateH == 1) {
            board.fillRect(baseX + 161 - (gridRows2 << 1) - 3,
                        panelY + 13 + margin + 5 + 48 - 3 + listOffsetC,
                        (gridRows2 << 1) + 6, margin + 6);
          }
          else if (menuStateH > 1 && menuStateH < 6) {
            board.fillRect(baseX + 161 - (gridRows2 << 1) - 3,
                        panelY + 13 + (margin + 5) * (menuStateH + 1) + 48 - 3 +
                        listOffsetC,
                        (gridRows2 << 1) + 6, margin + 6);
          }
          else if (menuStateH == 6) {
            board.fillRect(baseX + 161 - (gridRows2 << 1) - 3,
                        panelY + 13 + (margin + 5 << 3) + 48 - 3 + listOffsetC,
                        (gridRows2 << 1) + 6, margin + 6);
          }
          else if (menuStateH > 6 && menuStateH < 10) {
            board.fillRect(baseX + 161 - (gridRows2 << 1) - 3,
                        panelY + 13 + (margin + 5) * (menuStateH + 3) + 48 - 3 +
                        listOffsetC,
                        (gridRows2 << 1) + 6, margin + 6);
          }
          textY += (41 - margin) / 2;
          attackLevelPos = baseX + 164 - (gridRows2 << 2) - 3;
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 2),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("统帅改名", attackLevelPos, textY, 0);
          textY = panelY + 8 + 5 + 48 + listOffsetC;
          attackLevelPos = baseX + 164 - (gridRows2 << 1) - 3;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("统帅：");
          textBuffer.a(commanderName);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("城市：");
          textBuffer.a(cityName3);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("改名", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("声望：");
          textBuffer.b(itemFlagB);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          attackLevelPos = baseX + 164 - (gridRows2 << 1) - 3;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("排名：");
          textBuffer.b(itemFlagC);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("排名", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("职位：");
          textBuffer.a(itemSubtitle);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("说明", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("军衔：");
          textBuffer.a(armyRank);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("说明", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          textBuffer.b();
          textBuffer.a("军团：");
          textBuffer.a(corps);
          // only the three-character label means the value is empty
          if (textBuffer.a_2() == 3) {
            textBuffer.a("无");
          }
          else {
            drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                      margin, 5596979, 7571281, 4015153,
                                      1513241);
            board.setColor(14148035);
            board.drawString("军团", attackLevelPos, textY, 0);
          }
          board.setColor(16777215);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("职务：");
          textBuffer.a(duty);
          if (textBuffer.a_2() == 3) {
            textBuffer.a("无");
          }
          board.drawString(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("城市数：");
          textBuffer.b(cityTotal);
          textBuffer.a("/");
          textBuffer.b(cityMax);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("列表", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("人口数：");
          textBuffer.b(itemFlagG);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("军官数：");
          textBuffer.b(itemFlagF);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("招募", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("状态：");
          textBuffer.a(itemLabelA);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("更改", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.b();
          textBuffer.a("旗号：");
          textBuffer.a(itemLabelB);
          board.drawString(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawString("更改", attackLevelPos, textY, 0);
          board.setClip(0, 0, screenWidth, screenHeight);
        }
        // menuStateL above 0 counts frames down without doing anything else. At 0 the names are
        // shortened once, then it becomes -1, so the work is not repeated.
        if (menuStateL <= 0) {
          if (menuStateL == 0) {
            // shorten names that do not fit, once
            textBuffer.b();
            textBuffer.a(commanderName);
            // Names longer than the space left beside a 3-glyph label are cut and given an
            // ellipsis. Example with 12 px glyphs: the limit is 110, so a 10-character name (120)
            // is cut at 110 / 12 - 1 = 8.
            if (textBuffer.a_2() * gridRows2 > 146 - gridRows2 * 3) {
              nameBuffer = textBuffer.a(0,
                  (146 - gridRows2 * 3) / gridRows2 - 1);
              commandText = nameBuffer.toString();
              textBuffer.b();
              textBuffer.a(commandText);
              textBuffer.a("...");
              commanderName = null;
              commanderName = textBuffer.toString();
              drawText(nameBuffer);
              commandText = null;
              nameBuffer = null;
            }
            textBuffer.b();
            textBuffer.a(corps);
            if (textBuffer.a_2() * gridRows2 > 146 - gridRows2 * 5) {
              nameBuffer = textBuffer.a(0,
                  (146 - gridRows2 * 5) / gridRows2 - 1);
              commandText = nameBuffer.toString();
              textBuffer.b();
              textBuffer.a(commandText);
              textBuffer.a("...");
              corps = null;
              corps = textBuffer.toString();
              drawText(nameBuffer);
              commandText = null;
              nameBuffer = null;
            }
            textBuffer.b();
            // cityName3 is rebuilt from cityNames[cityIndex] on every pass through this block,
            // whether or not it needs shortening.
            textBuffer.a(cityNames[cityIndex]);
            cityName3 = null;
            if (textBuffer.a_2() * gridRows2 > 146 - gridRows2 * 5) {
              nameBuffer = textBuffer.a(0,
                  (146 - gridRows2 * 5) / gridRows2 - 1);
              commandText = nameBuffer.toString();
              textBuffer.b();
              textBuffer.a(commandText);
              textBuffer.a("...");
              cityName3 = textBuffer.toString();
              drawText(nameBuffer);
              commandText = null;
              nameBuffer = null;
            }
            else {
              cityName3 = textBuffer.toString();
            }
            // Candidate names get a fixed 110 px budget; at 12 px per glyph a name keeps 110 / 12
            // - 1 = 8 characters.
            for (index = 0; index < candidateCount; ++index) {
              textBuffer.b();
              textBuffer.a(skillNames[index]);
              if (textBuffer.a_2() * gridRows2 > 110) {
                nameBuffer = textBuffer.a(0, 110 / gridRows2 - 1);
                commandText = nameBuffer.toString();
                textBuffer.b();
                textBuffer.a(commandText);
                textBuffer.a("...");
                skillNames[index] = null;
                skillNames[index] = textBuffer.toString();
                drawText(nameBuffer);
                commandText = null;
                nameBuffer = null;
              }
            }
            --menuStateL;
          }
        }
        else {
          --menuStateL;
        }
        --stateCode;
      }
      // The footer is drawn every frame, even when stateCode has run out.
      drawPanelFooter();
    }
    else if (currentEvent == 700) {
      // Dispatch and report panel. Unlike event 600, it repaints its base only on entry from event
      // 10.
      if (stateCode > 0) {
        buttonH = 182;
        if (abandonCount == 10) {
          if (defaultEvent != 1 && defaultEvent != 201) {
            renderFrame();
          }
          else {
            abandonCount = actionDone;
            actionDone = 1;
            drawScreen();
            actionDone = 0;
            commandCount = 0;
            drawLoadingBar();
            actionDone = abandonCount;
          }
          abandonCount = defaultEvent;
        }
        int panelX = (screenWidth - 170 >> 1);
        int panelY = (screenHeight + boardY + 20 - buttonH >> 1);
        int baseX = panelX;
        drawFrame(baseX, panelY);
        // Three tabs at 54 px spacing, with the selected one drawn from radioImages.
        for (index = 0; index < 3; ++index) {
          if (index == activeSubTab) {
            board.drawImage(radioImages[index], baseX + 4 + 54 * index,
                         panelY - 17, 0);
          }
          else {
            board.drawImage(checkImages[index], baseX + 4 + 54 * index,
                         panelY - 18, 0);
          }
        }
        if (activeSubTab == 0) {
          board.setColor(16777215);
          // None of the tabs shows its list until dataLoaded is 2.
          if (dataLoaded != 2) {
            board.drawString("正在读取 请稍候...", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else if (armyCount3 == 0) {
            board.drawString("没有军队动态", screenWidth >> 1, screenHeight >> 1, 34);
          }
          else {
            drawScrollArrows(panelY);
            board.setClip(baseX + 5, panelY + 7 + 5, 160,
                        buttonH - 7 - 7 - 5 - 5);
            textY = panelY + 8 + 5 + listYOffset1;
            // Each entry is a 2-line frame 2 * margin + 16 px tall, drawn before the texts so the
            // text lands on top.
            for (index = 0; index < armyCount3; ++index) {
              attackLevelPos = baseX + 6;
              board.setColor(5130052);
              board.fillRect(attackLevelPos, textY, 158, (margin << 1) + 15);
              board.setColor(2630696);
              board.fillRect(attackLevelPos + 1, textY + 1, 156,
                          (margin << 1) + 13);
              textY = textY + (margin << 1) + 16;
            }
            // freeFlag counts buttons with two per entry. Each entry is two margin + 5 rows plus 6
            // px, so freeFlag / 2 adds the gap. Example with margin 12: freeFlag 3 gives 3 * 17 +
            // 6 = 57 px down.
            board.setColor(6932290);
            board.fillRect(baseX + 159 - (gridRows2 << 1) - 3,
                        panelY + 18 + freeFlag * (margin + 5) +
                        freeFlag / 2 * 6 + listYOffset1 - 3,
                        (gridRows2 << 1) + 6, margin + 6);
            textY = panelY + 8 + 5 + listYOffset1;
            for (index = 0; index < armyCount3; ++index) {
              attackLevelPos = baseX + 162 - (gridRows2 << 1) - 3;
              textY += 5;
              // Action button: a first-line button for early missions under 60 time units, a
              // command button for state 2 and a recall button for other states except 3, which
              // gets none.
              if (queueCounts.a_4(index) < 2 &&
                  queueTypes.a_4(index) == 0 &&
                  queueTimes.a_4(index) < 60) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawString("准备", attackLevelPos, textY, 0);
              }
              else if (queueTypes.a_4(index) == 2) {
                drawBorderedBox(attackLevelPos, textY,
                    (gridRows2 << 1), margin, 5596979, 7571281,
                    4015153, 1513241);
                board.setColor(14148035);
                board.drawString("指挥", attackLevelPos, textY, 0);
              }
              else if (queueTypes.a_4(index) != 3) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawString("召回", attackLevelPos, textY, 0);
              }
              board.setColor(16777215);
              textBuffer.b();
              // The first line starts with the mission label for codes 0..4, followed by the army
              // name.
              if (queueCounts.a_4(index) == 0) {
                textBuffer.a("掠夺");
              }
              else if (queueCounts.a_4(index) == 1) {
                textBuffer.a("征服");
              }
              else if (queueCounts.a_4(index) == 2) {
                textBuffer.a("运输");
              }
              else if (queueCounts.a_4(index) == 3) {
                textBuffer.a("侦查");
              }
              else if (queueCounts.a_4(index) == 4) {
                textBuffer.a("派遣");
              }
              textBuffer.a(" ");
              commandText = armyNameArray.a_7(index);
              textBuffer.a(commandText);
              board.drawString(textBuffer, baseX + 8, textY, 0);
              commandText = null;
              textY = textY + margin + 5;
              drawBorderedBox(attackLevelPos, textY,
                                        (gridRows2 << 1), margin, 5596979,
                                        7571281, 4015153, 1513241);
              board.setColor(14148035);
              board.drawString("查看", attackLevelPos, textY, 0);
              board.setColor(16777215);
              textBuffer.b();
              if (queueTypes.a_4(index) == 0) {
                textBuffer.a("前往");
              }
              else if (queueTypes.a_4(index) == 1) {
                textBuffer.a("驻军");
              }
              else if (queueTypes.a_4(index) == 2) {
                textBuffer.a("战争");
              }
              else if (queueTypes.a_4(index) == 3) {
                textBuffer.a("返回");
              }
              else {
                textBuffer.a("等待");
              }
              textBuffer.a(" ");
              // State 1 shows target coordinates; otherwise a time of 0 or less shows the
              // in-progress text and larger values show the time left.
              if (queueTypes.a_4(index) == 1) {
                textBuffer.a(40);
                textBuffer.b(armyTargetX.a_4(index));
                textBuffer.a(44);
                textBuffer.b(armyTargetY.a_4(index));
                textBuffer.a(41);
              }
              else if (queueTimes.a_4(index) <= 0) {
                textBuffer.a("进行中");
              }
              else {
                // remaining time as h:mm:ss
                actionIcon = queueTimes.a_4(index);
                // Example: 3725 gives hours 1, minutes 125 / 60 = 2 shown as 02, and seconds 5
                // shown as 05.
                textBuffer.b(actionIcon / 3600);
                textBuffer.a(58);
                chatType = actionIcon % 3600 / 60;
                if (chatType < 10) {
                  textBuffer.b(0);
                }
                textBuffer.b(chatType);
                textBuffer.a(58);
                chatType = actionIcon % 60;
                if (chatType < 10) {
                  textBuffer.b(0);
                }
                textBuffer.b(chatType);
              }
              board.drawString(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5 + 1;
            }
            board.setClip(0, 0, screenWidth, screenHeight);
          }
        }
        else if (activeSubTab == 1) {
          board.setColor(16777215);
          // Warning tab, listing guardPage entries in the same two-line layout as the first tab.
          if (dataLoaded != 2) {
            board.drawString("正在读取 请稍候...", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else if (guardPage == 0) {
            board.drawString("没有军情警讯", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else {
            drawScrollArrows(panelY);
            board.setClip(baseX + 5, panelY + 7 + 5, 160,
                        buttonH - 7 - 7 - 5 - 5);
            textY = panelY + 8 + 5 + listYOffset2;
            for (index = 0; index < guardPage; ++index) {
              attackLevelPos = baseX + 6;
              board.setColor(5130052);
              board.fillRect(attackLevelPos, textY, 158, (margin << 1) + 15);
              board.setColor(2630696);
              board.fillRect(attackLevelPos + 1, textY + 1, 156,
                          (margin << 1) + 13);
              textY = textY + (margin << 1) + 16;
            }
            board.setColor(6932290);
            board.fillRect(baseX + 159 - (gridRows2 << 1) - 3,
                        panelY + 18 + freeFlag2 * (margin + 5) +
                        freeFlag2 / 2 * 6 + listYOffset2 - 3,
                        (gridRows2 << 1) + 6, margin + 6);
            textY = panelY + 8 + 5 + listYOffset2;
            for (index = 0; index < guardPage; ++index) {
              attackLevelPos = baseX + 162 - (gridRows2 << 1) - 3;
              textY += 5;
              if (cardTrashArray.a_4(index) < 2 &&
                  cardMarketArray.a_4(index) == 0 &&
                  cardBonusArray.a_4(index) < 60) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawString("准备", attackLevelPos, textY, 0);
              }
              else if (cardMarketArray.a_4(index) == 2) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawString("指挥", attackLevelPos, textY, 0);
              }
              board.setColor(16777215);
              textBuffer.b();
              textBuffer.a("统帅 ");
              commandText = cardReserveArray.a_7(index);
              textBuffer.a(commandText);
              // An empty commander name is shown as dashes.
              if (textBuffer.a_2() == 3) {
                textBuffer.a("----");
              }
              board.drawString(textBuffer, baseX + 8, textY, 0);
              commandText = null;
              textY = textY + margin + 5;
              drawBorderedBox(attackLevelPos, textY,
                                        (gridRows2 << 1), margin, 5596979,
                                        7571281, 4015153, 1513241);
              board.setColor(14148035);
              board.drawString("查看", attackLevelPos, textY, 0);
              board.setColor(16777215);
              textBuffer.b();
              // State 3 takes precedence over the mission code, and unknown codes show dashes.
              if (cardMarketArray.a_4(index) == 3) {
                textBuffer.a("返回");
              }
              else if (cardTrashArray.a_4(index) == 0) {
                textBuffer.a("掠夺");
              }
              else if (cardTrashArray.a_4(index) == 1) {
                textBuffer.a("征服");
              }
              else if (cardTrashArray.a_4(index) == 2) {
                textBuffer.a("运输");
              }
              else if (cardTrashArray.a_4(index) == 3) {
                textBuffer.a("侦查");
              }
              else if (cardTrashArray.a_4(index) == 4) {
                textBuffer.a("派遣");
              }
              else {
                textBuffer.a("----");
              }
              textBuffer.a(" ");
              // A negative time shows dashes, zero shows the in-progress text and positive values
              // are shown as h:mm:ss as in the first tab.
              if (cardBonusArray.a_4(index) < 0) {
                textBuffer.a("----");
              }
              else if (cardBonusArray.a_4(index) == 0) {
                textBuffer.a("进行中");
              }
              else {
                actionIcon = cardBonusArray.a_4(index);
                textBuffer.b(actionIcon / 3600);
                textBuffer.a(58);
                chatType = actionIcon % 3600 / 60;
                if (chatType < 10) {
                  textBuffer.b(0);
                }
                textBuffer.b(chatType);
                textBuffer.a(58);
                chatType = actionIcon % 60;
                if (chatType < 10) {
                  textBuffer.b(0);
                }
                textBuffer.b(chatType);
              }
              board.drawString(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5 + 1;
            }
            board.setClip(0, 0, screenWidth, screenHeight);
          }
        }
        else {
          board.setColor(16777215);
          if (dataLoaded != 2) {
            board.drawString("正在读取 请稍候...", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else if (menuRows == 0) {
            board.drawString("没有公文战报", screenWidth >> 1, screenHeight >> 1, 34);
          }
          else {
            // Report tab. Only the second line of each entry has a button, so the highlight steps
            // a whole entry of 2 * margin + 16 per menuStateP.
            drawScrollArrows(panelY);
            board.setClip(baseX + 5, panelY + 7 + 5, 160,
                        buttonH - 7 - 7 - 5 - 5);
            textY = panelY + 8 + 5 + listYOffset3;
            for (index = 0; index < menuRows; ++index) {
              attackLevelPos = baseX + 6;
              board.setColor(5130052);
              board.fillRect(attackLevelPos, textY, 158, (margin << 1) + 15);
              board.setColor(2630696);
              board.fillRect(attackLevelPos + 1, textY + 1, 156,
                          (margin << 1) + 13);
              textY = textY + (margin << 1) + 16;
            }
            board.setColor(6932290);
            board.fillRect(baseX + 159 - (gridRows2 << 1) - 3,
                        panelY + margin + 23 + menuStateP * ((margin << 1) + 16) +
                        listYOffset3 - 3,
                        (gridRows2 << 1) + 6, margin + 6);
            textY = panelY + 8 + 5 + listYOffset3;
            for (index = 0; index < menuRows; ++index) {
              attackLevelPos = baseX + 162 - (gridRows2 << 1) - 3;
              textY += 5;
              // The number and title are drawn in the row's colour, then the number alone is drawn
              // again in white over it, so only the title keeps newsColors[index].
              board.setColor(newsColors[index]);
              textBuffer.b();
              textBuffer.b(index + 1);
              textBuffer.a(".");
              commandText = cardTrumpArray.a_7(index);
              textBuffer.a(commandText);
              board.drawString(textBuffer, baseX + 8, textY, 0);
              commandText = null;
              board.setColor(16777215);
              textBuffer.b();
              textBuffer.b(index + 1);
              textBuffer.a(".");
              board.drawString(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5;
              drawBorderedBox(attackLevelPos, textY,
                                        (gridRows2 << 1), margin, 5596979,
                                        7571281, 4015153, 1513241);
              board.setColor(14148035);
              board.drawString("查看", attackLevelPos, textY, 0);
              board.setColor(16777215);
              textBuffer.b();
              commandText = cardTurnArray.a_7(index);
              textBuffer.a(commandText);
              board.drawString(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5 + 1;
            }
            // The "更多" button sits one extra margin + 10 below the last entry, so it also scrolls
            // with listYOffset3.
            attackLevelPos = baseX + 162 - (gridRows2 << 1) - 3;
            textY = textY + margin + 10;
            drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1), margin,
                                      5596979, 7571281, 4015153, 1513241);
            board.setColor(14148035);
            board.drawString("更多", attackLevelPos, textY, 0);
            board.setClip(0, 0, screenWidth, screenHeight);
          }
        }
        --stateCode;
      }
      drawPanelFooter();
    }
    else if (currentEvent == 311 || currentEvent == 312) {
      // Building list screen: a black clear, a content panel from y 28, a tile strip and a banner
      // across the top, then the footer.
      board.setColor(0);
      board.fillRect(0, 0, screenWidth, screenHeight);
      board.setColor(2630696);
      board.fillRect(2, 28, screenWidth - 4, screenHeight - 45 - 2);
      for (index = 0; index * 16 < screenWidth; ++index) {
        board.drawImage(tileImage, index * 16, -3);
      }
      board.drawImage(buildListBanner, screenWidth - 164 >> 1, 0);
      drawBackground(0, 1);
      // Event 312 shows the building info text as a message instead of the list; lastMenuEvent 311
      // makes that message return to the list.
      if (currentEvent == 312) {
        showBuildInfo(0);
        showMessage(textBuffer.toString());
        lastMenuEvent = 311;
        sortMode = 0;
      }
      else {
        // The clip keeps rows from spilling onto the banner and footer.
        board.setClip(0, 28, screenWidth, screenHeight - 45 -
                    2);
        for (index = 0; index < cityCount2; ++index) {
          // Only rows that overlap the visible band are drawn. Example with cardGap 31 and
          // cityRowHeight 44: row 2 starts at 31 + 2 * 50 = 131.
          if (cardGap + index * (cityRowHeight + 6) + cityRowHeight >
              27 &&
              cardGap + index * (cityRowHeight + 6) <
              screenHeight - 18) {
            drawBorderedBox(cardSize, cardGap + index * (cityRowHeight + 6),
                             handOffsetX,
                             cityRowHeight, 3226924, 5594947, 2437409,
                             0);
            cellIndex = cityIds[index];
            // The selected row, scoreStepC, gets a filled backing behind its 3-glyph build button.
            if (index == scoreStepC) {
              board.setColor(6932290);
              board.fillRect(cardSize + handOffsetX -
                          gridRows2 * 3 - 4 - 4,
                          cardGap + index * (cityRowHeight + 6) +
                          cityRowHeight -
                          margin - 4 - 4, gridRows2 * 3 + 8,
                          margin + 8);
            }
            // A cityBuilt of 0 (buildBlocked was non-zero) draws the button and its text in
            // different colours; the image and description are the same in both branches.
            if (cityBuilt[cityIds[index] - 1] == 0) {
              board.drawImage(cardImages[cellIndex - 1],
                           cardSize + 2,
                           cardGap + index * (cityRowHeight + 6) + 2);
              board.setColor(10269299);
              board.drawWrapped(buildDescriptions[cellIndex],
                           cardSize + handOffsetX -
                           handSpacing,
                           cardGap + index * (cityRowHeight + 6) + 2, 0,
                           handSpacing, 0, 0);
              drawBorderedBox(
                  cardSize + handOffsetX - gridRows2 * 3 - 4,
                  cardGap + index * (cityRowHeight + 6) +
                  cityRowHeight - margin -
                  4, gridRows2 * 3, margin, 5066061, 7571281,
                  4015153, 1513241);
              board.setColor(13816530);
            }
            else {
              board.drawImage(cardImages[cellIndex - 1],
                           cardSize + 2,
                           cardGap + index * (cityRowHeight + 6) + 2);
              board.setColor(10269299);
              board.drawWrapped(buildDescriptions[cellIndex],
                           cardSize + handOffsetX -
                           handSpacing,
                           cardGap + index * (cityRowHeight + 6) + 2, 0,
                           handSpacing, 0, 0);
              drawBorderedBox(
                  cardSize + handOffsetX - gridRows2 * 3 - 4,
                  cardGap + index * (cityRowHeight + 6) +
                  cityRowHeight - margin -
                  4, gridRows2 * 3, margin, 5596979, 7571281,
                  4015153, 1513241);
              board.setColor(14148035);
            }
            board.drawString("建 造",
                         cardSize + handOffsetX - (gridRows2 * 3 / 2 + 4),
                         cardGap + index * (cityRowHeight + 6) +
                         cityRowHeight - margin - 4, 32);
          }
        }
        // Scrollbar track 155 px tall at 208 px height. The thumb is only drawn with at least one
        // row, because its size divides by cityCount2.
        board.setColor(1513241);
        board.fillRect(screenWidth - cardSize - 6, 31, 8,
                    screenHeight - 45 - 8);
        board.setColor(4015153);
        board.fillRect(screenWidth - cardSize - 6 + 1, 32, 6,
                    screenHeight - 45 - 8 - 2);
        if (cityCount2 != 0) {
          board.setColor(1513241);
          // Example: 5 rows give a 31 px thumb, and selection 2 puts it at 32 + 62 = 94.
          board.fillRect(screenWidth - cardSize - 6 + 1,
                      32 + (screenHeight - 45 - 8) / cityCount2 * scoreStepC, 6,
                      (screenHeight - 45 - 8) / cityCount2);
          board.setColor(9151857);
          board.fillRect(screenWidth - cardSize - 6 + 2,
                      33 + (screenHeight - 45 - 8) / cityCount2 * scoreStepC, 4,
                      (screenHeight - 45 - 8) / cityCount2 - 2);
        }
        board.setClip(0, 0, screenWidth, screenHeight);
      }
    }
    // scrolling message line
    if (hitPause > 0) {
      // Paints a band of height hitPause at boardY and a single clipped line of text in it.
      board.setColor(4473924);
      textY = boardY;
      board.fillRect(0, textY, screenWidth, hitPause);
      String text = messageText;
      int top = textY;
      int width = screenWidth;
      int charWidth = gridRows2;
      int gap = gridRows2 << 2;
      board.setColor(65280);
      board.setFont(fontId);
      // Moves the text left by one glyph only when attackFlag is 0, then sets it to 1, so the
      // speed follows whatever code clears attackFlag.
      if (attackFlag == 0) {
        dialogStateH -= charWidth;
        attackFlag = 1;
      }
      // The text width is measured once and cached in dialogStateI until it is reset to 0 or less.
      if (dialogStateI <= 0) {
        dialogStateI = board.stringWidth(fontId, text);
      }
      // With dialogLevel 1, text narrower than the screen is drawn still at x 0.
      if (dialogLevel == 1 && dialogStateI < width) {
        board.drawString(text, 0, top, 0);
      }
      else {
        board.setClip(0, top, width, board.getFontHeight(fontId));
        if (dialogStateH < 0) {
          // After the head of the text passes x 0, a second copy follows 4 glyphs behind, or a
          // full screen width behind when text plus gap is narrower. Example: width 176 and a 100
          // px text give nextX = dialogStateH + 176.
          int nextX = dialogStateH + dialogStateI + gap;
          if (gap + dialogStateI < width) {
            nextX = dialogStateH + dialogStateI + width - dialogStateI;
          }
          if (nextX < width) {
            // The trailing copy is drawn only while lastY is not 1.
            if (lastY != 1) {
              board.drawString(text, nextX, top, 0);
            }
            // Once the first copy has fully left the screen, the offset jumps to the trailing copy
            // and one pass is counted. When lastY reaches 0, the band is hidden and stateCode is
            // set to 1 so the frame gets repainted.
            if (dialogStateH + dialogStateI < 0) {
              dialogStateH = nextX;
              --lastY;
              if (lastY == 0) {
                hitPause = 0;
                stateCode = 1;
              }
              board.setClip(0, 0, screenWidth, screenHeight);
              return;
            }
          }
        }
        board.drawString(text, dialogStateH, top, 0);
        board.setClip(0, 0, screenWidth, screenHeight);
      }
    }
  }

}
