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
import unnamed.OpcodeHandler;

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
   /**
    * Read only on the save-and-exit path with dialogCode 4. A value of 1 exits through session
    * opcode 68; any other value writes the action=-333 label and calls endFrame.
    */
   private int phase = 1;
   private int bufferMode = 0;
   private int cursor = 0;
   private int clickCount = 0;
   /**
    * Shared loop counter used by findTrainingBuilding, findBuilding, handleCommand and
    * handleStateAction; its value after a call is whatever the last loop left.
    *
    * index is drawBackground's loop counter, and centerX, drawY, bandIndex, cellIndex and textY
    * are overwritten by every drawItemList call, so they keep only the last call's values.
    *
    * Loop counter shared by every drawing loop in the class.
    *
    * Shared loop counter for every loading loop in clearBoard. Each loop restarts it, and because
    * it is a field its last value stays visible after the loop ends.
    */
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
   private int scratch;
   /** 游戏屏幕宽度 */
   /**
    * Screen size in pixels. The map scroll tests compare the cursor's pixel position with these,
    * and screen 311 uses screenHeight for its lower list bound. panelWidth and panelHeight are half of
    * these: 208 / 2 = 104 and 176 / 2 = 88.
    *
    * Screen size in pixels. panelHeight and panelWidth hold half of each (88 and 104), and the battle
    * panel width in case 40 is derived from screenWidth.
    *
    * The screen is 176 by 208. moveCursorTo steps dragStartX in multiples of panelHeight (88) and
    * dragStartY in multiples of panelWidth (104).
    *
    * Logical screen size that every layout below is computed from; at this default size the splash
    * offsets of the form (screenWidth - 176 >> 1) come out as zero.
    *
    * Logical screen size; clips are reset to this full rectangle after each narrowed draw.
    */
   private int screenWidth = 176;
   /** 游戏屏幕高度 */
   /**
    * Bottom limit that drawItemLabel uses when it clamps label boxes.
    */
   private int screenHeight = 208;
   /**
    * Half of screenHeight and screenWidth: 208 / 2 = 104 and 176 / 2 = 88.
    */
   private int panelWidth = 104;
   private int panelHeight = 88;
   private int cellSize = 22;
   private int cursorX3;
   /**
    * Base row height for the panel layouts. With 20, office officer rows are margin * 5 + 19
    * = 119 pixels apart, unit rows margin + 3 = 23, info rows margin + 5 = 25, and
    * expedition rows (margin << 1) + 16 = 56.
    *
    * Holds the font line height once reset has measured it; the metric block in reset runs only
    * while this is at most 1 and then replaces it with board.getFontHeight(fontId).
    */
   private int margin = 20;
   /**
    * Row height for list menus. Menu 7 sets boxWidth to gridRows2 << 3, which is eight rows or
    * 160 pixels at the default 20.
    *
    * Used as the width of one wide glyph, measured by reset from a single character; tooltips,
    * buttons, label boxes and name truncation are all sized in multiples of it.
    *
    * Layout unit for the chat screen: (gridRows2 << 2) + 8 = 88 places the player-name field, and
    * (gridRows2 << 1) + 8 = 48 places the speech field.
    */
   private int gridRows2 = 20;
   private int borderMargin = 10;
   /**
    * Font passed to getStringWidth when sizing labels.
    */
   private int fontId = 1;
   /**
    * drawItemList only ever widens boxWidth, to fit the longest label it has measured.
    */
   private int boxWidth;
   private int boardY;
   private int hitPause;
   private int lastY;
   private int attackFlag;
   /**
    * Current horizontal scroll offset in pixels, subtracted from every map coordinate before
    * drawing.
    */
   private int cursorX;
   private int cursorY;
   /**
    * Signed horizontal scroll step added to cursorX once per call, and 0 when no horizontal
    * scroll is running.
    *
    * gridStep and hitY receive +cellSize or -cellSize whenever moveCursorTo scrolls, recording the
    * direction of the last horizontal or vertical scroll.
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
   // index of the selected building slot; slot positions are sent as activeSlot - 39
   /**
    * Slot count of the city view. The four neighbor tables hold exactly this many entries, and
    * the city branch indexes them with activeSlot - baseSlot.
    *
    * Starting slot; findBuilding also begins its scan at 39.
    *
    * Starts at 39, but loadLevel always replaces it with 1 + baseSlot.
    */
   private int activeSlot = 39;
   private int displayCount;
   /**
    * Holds x,y pairs for each displayed building slot: entry 2i is the x and entry 2i+1 is the y
    * of local slot i, so 78 entries hold 39 slots.
    *
    * Holds x,y pairs, so its 78 entries give 39 points, one per entry of the four link arrays.
    */
   private int[] cellLevels = new int[78];
   /**
    * labelWidth and buttonWidth widen the visibility test around a cell's point, and columnCount and
    * maxRows cap scrolling: dragStartX can reach at most 88 * 5 - 176 = 264.
    */
   private int labelWidth = 60;
   private int buttonWidth = 40;
   private int buttonHeight = 30;
   private int iconSize = 15;
   private int labelOffsetY = -40;
   private int columnCount = 5;
   private int maxRows = 3;
   /**
    * Counts the frames still to be redrawn; each redraw decrements it, and the starting value of
    * 3 gives three redraws.
    *
    * Redraw level written by the key handlers: 1 after a cursor or selection change, 2 when the
    * office tab switches, and 3 after scrolling in the office and expedition panels. The code
    * that reads it is not part of this method.
    *
    * Frame budget for the battle board (event 30) and the panels (600, 700). Those branches draw
    * only while it is positive and subtract one at the end. The list and card branches zero it
    * after drawing their loading bar, and the message ticker sets it back to 1 to force another
    * redraw.
    *
    * Number of remaining full chat redraws; drawChatBoard decrements it, and once it reaches 0
    * only drawIcons runs.
    *
    * Number of renderFrame calls left that still copy the map to the screen; each copy decrements it
    * and restore(1) sets it to 8.
    *
    * Starts at 3 and is set to 1 whenever clearBoard handles a pending actionId, before the
    * branch for that action runs.
    */
   private int stateCode = 3;
   /**
    * Current screen code that readStatus branches on. Changes go through handleEvent everywhere
    * except the -44 branch, which assigns 1 directly.
    *
    * moveCursorTo redirects cells of gridSize or more only while currentEvent is 1; otherwise it
    * accepts them unchanged.
    *
    * Selects clearBoard's path. -10 runs startup, -444 saves settings and exits, and 401 runs the
    * dialogCode transitions after tick. Any other value only counts down pendingDelay and ticks.
    */
   private int currentEvent;
   /**
    * Screen restored when key 1 closes layer "B" on screen 300. Office info entries 3 and 4 set
    * it to 600.
    *
    * Copied into abandonCount when the dialogCode 20 position check matches.
    */
   private int attackCount;
   private int abandonCount;
   /** 默认事件码 */
   /**
    * Screen that key 1 returns to from screens 32, 40 and 311. The action-menu branch forwards
    * keys to the city updater when this is 1 or 201 and to the map updater when it is 20.
    *
    * Menu id that many actions re-enter through handleEvent(defaultEvent). Case 21 copies it into
    * currentEvent for case 20, case 35 resets it to 201 before entering a town, and case 25 reads 20
    * to mean the cursor cell is the target.
    *
    * Decides what the 600 and 700 panels paint underneath when they are entered from event 10: the
    * values 1 and 201 select drawScreen plus a loading bar, and any other value selects
    * renderFrame.
    */
   private int defaultEvent = 201;
   private int lastMenuEvent;
   /**
    * Restored into currentEvent at the end of the save-and-exit path, so the next call resumes
    * the scene that was active before the save.
    */
   private int lastScene;
   /**
    * Offscreen surface that caches the rendered tiles, so tiles are not redrawn while only
    * overlays change.
    */
   private PaintBoard paintBoard;
   /**
    * Opens every image by resource path. clearBoard uses it from the startup branch onward, so it
    * must be set before currentEvent -10 is processed.
    */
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
    *
    * Building frames indexed by level*3 plus a state of 0, 1 or 2, filled lazily and tracked by
    * buildingLoaded.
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
   private SCImage[] cellImages = new SCImage[15];
   private int[] cellLoaded = new int[15];
   private int[] cellVisible = new int[15];
   /**
    * Global slot number of local slot 0; buildings are read at chatType + baseSlot, so a value of
    * 39 shows slots 39 to 72.
    *
    * Subtracted from activeSlot to pick the current slot's entry in the neighbor tables, e.g. 39 -
    * 5 = 34.
    */
   private int baseSlot;
   // per-slot building data of the current town
   /**
    * Parallel building tables indexed by position plus 39. Requests send centerX - 39 as the
    * position for an index returned by findBuilding, index 72 goes out as position=33 (72 - 39),
    * and a training slot is read at candidateIndexes[i] + 39. The last usable index is 72 because 39
    * + 34 = 73.
    *
    * Building id for each slot, indexed like slotLevels, unitFlags and buildingLevels2;
    * handleStateAction sets an entry to 0 once a finished level-0 building has been processed.
    */
   private int[] buildingLevels = new int[73];
   private int[] unitFlags = new int[73];
   private int[] slotLevels = new int[73];
   private int[] buildingLevels2 = new int[73];
   /**
    * Set to 11 only by enterTown, so the next loadLevel appends to the message already in
    * textBuffer instead of starting a new one; loadLevel then sets it back to 12.
    */
   private int gridSize = 12;
   /**
    * One neighbor table per direction key, each giving the slot that moveCursorTo
    * receives. Key 6 reads slotLevels2, 8 reads leftNeighbors, 7 reads downNeighbors and 9 reads
    * rightNeighbors.
    *
    * The four link arrays are indexed by node and hold another node index, or -1 where a node has
    * no link that way.
    */
   private int[] rightNeighbors = new int[39];
   private int[] downNeighbors = new int[39];
   private int[] slotLevels2 = new int[39];
   private int[] leftNeighbors = new int[39];
   /** 临时字符串缓冲区 */
   // outgoing message text
   /**
    * Scratch text reused by every drawing routine. Each builder clears it with reset3 first, and
    * drawItemLabel and drawButtonFrame draw whatever it holds at the moment they are called.
    *
    * Shared scratch buffer. Request builders append to it between buildPageUrl/buildCmdUrl and
    * flushCommands2/sendMessage. Several branches also clear it to compose message text or to
    * measure corps, so every use overwrites what the previous one left.
    */
   private SCV8String textBuffer = new SCV8String();
   /**
    * Holds the built path only while loadFrame opens the image, and is set back to null right
    * after.
    *
    * Scratch string for the path or key=value line just built in textBuffer. It is set to null
    * after each use, so no earlier text is held between builds.
    */
   private String commandText;
   private SCV8String nameBuffer;
   private int cardTop;
   private int listTop;
   /**
    * Rows shown at once in a menu. It enters dialogY as maxPlayers * rowHeight, the height
    * of the visible block above the bottom margin.
    */
   private int maxPlayers = 5;
   /**
    * While positive, readStatus returns 1 at once and ignores the key. Confirming an entry in any
    * menu sets it to 5.
    *
    * A value above 1 makes drawItemList use its alternate highlight for the selected row.
    *
    * Countdown for a deferred dispatchAction, decremented once per call on the plain ticking
    * path. The call that brings it to exactly 0 dispatches; zero or a negative value means
    * nothing is pending.
    */
   private int pendingDelay;
   private int activePlayer;
   private int storedY;
   /**
    * Action code of the last chosen entry, or of a fixed action queued by a key. It stays -444
    * until something is chosen.
    *
    * Selects the branch of handleStateAction and the action run by dispatchAction; -444 matches
    * none of the branches there.
    *
    * Action code that dispatchAction switches on. Its starting value -444 is also the code cases
    * 4 and 19 pass to handleEvent. Case 10 sets it to -10 and handleQueueFull to 75 or 77 before
    * a tip, so the code left behind differs from the one that opened the tip.
    *
    * -444 means that no hint is pending, so event 401 calls showHint only for other values; -1
    * together with a positive ackMode also repaints the screen first. 1117 asks events 3, 4 and 43
    * to call drawScreen once before laying out cards.
    *
    * Code of the next action to run; renderFrame and resetBattle overwrite it.
    *
    * Starts at -444. In event 401 that value makes the screen wait until cityCountRaw turns
    * positive, then lay out the grid and move to event 201.
    */
   private int dialogCode = -444;
   /**
    * Points at whichever of actionList or chatArray the list cursor is walking. Both hold integer
    * action codes that confirming reads back with getInt(cardTop).
    *
    * Points at the list now on screen. Every menu-building case clears and refills the shared
    * chatArray, aliases it here and resets cardTop and listTop to the top.
    */
   private SCV8Array activeList;
   private SCV8Array actionList = new SCV8Array();
   private SCV8Array chatArray = new SCV8Array();
   private String[] buildingNames = new String[22];
   /**
    * drawItemList maps ids of 200 and up to chatLines, 170 to 199 to unitNames and anything lower
    * to itemNames; unitNames has 22 entries, covering ids 170 to 191.
    */
   private String[] itemNames = new String[160];
   /** 按钮显示文字 */
   private String[] confirmTexts = new String[6];
   /**
    * Initialised from margin, so it starts at 20. A later change to margin does not carry over to
    * it.
    *
    * Initialised from margin, which already holds 20 here because field initialisers run in
    * declaration order. It serves as the bottom gap in the dialogY formula.
    *
    * Takes margin's start value, because field initialisers run in order; reset sets it to margin +
    * 2 whenever it recomputes the metrics.
    *
    * Field initialisers run in order, so margin is already 20 here and bottomGap starts at 20.
    *
    * Copied from margin when the object is built, so it is 20 and does not follow later changes
    * to margin. It shortens the chat list height.
    *
    * Field initializers run in declaration order, and margin is set above this line, so
    * this starts at 20.
    */
   private int bottomGap = margin;
   private int lastSelection;
   private int lastPage;
   /**
    * Build queue fill and cap. Cases 9, 10 and 11 only go ahead while activeSlots < slotCount;
    * otherwise handleQueueFull runs.
    */
   private int activeSlots;
   private int slotCount = 5;
   /**
    * Parallel queues: historyTimes holds seconds remaining and historySlots holds the global slot
    * each entry belongs to.
    *
    * One entry per build slot, up to slotCount (5); dialogCode 14 sends only once the entry
    * exceeds buildTimeBonus.
    *
    * historyTimes and historySlots share an index; activeSlots counts slots taken and is checked
    * against slotCount before each removal.
    *
    * Parallel arrays: historySlots[i] is the id owning slot i and historyTimes[i] its remaining count,
    * both of length slotCount.
    *
    * Per-slot countdowns in seconds, parallel to historySlots and sized to slotCount (5). A value
    * of exactly 99999 is never counted down, 999999 adds a code to the heartbeat message, and
    * reaching 0 applies the slot's effect.
    *
    * The five entries of historyTimes and historySlots pair up by index; historySlots holds an index
    * into the 73-entry unitFlags array.
    */
   private int[] historyTimes = new int[5];
   /**
    * Index into the 73-entry arrays unitFlags, buildingLevels, buildingLevels2 and slotLevels for
    * each history slot.
    */
   private int[] historySlots = new int[5];
   private int netState;
   private int historyHead;
   private int netTimeout;
   /**
    * A ring of the last slotCount selected units; historyHead always points at the entry to
    * overwrite next.
    */
   private int[] historyIds = new int[5];
   /**
    * Set to 1 whenever a map cursor move shifts moveDirectionX or moveDirectionY, whether or not the buffer
    * itself moves.
    *
    * Set to 1 when the map is opened in case 2 and when flipY changes in cases 91 and 95;
    * the other overlay toggles leave it as it is.
    *
    * When positive, renderFrame redraws tiles, units and marks into image and then clears it back to
    * 0.
    */
   private int connectTick;
   private int ackMode = 1;
   /**
    * Visible-area position inside the tile buffer. moveDirectionX stays in [cellWidth, mapWidth -
    * blinkRate), which is [10, 25), and moveDirectionY stays in [0, gridRows - animStep), which is
    * [0, 20). Leaving either range triggers a buffer shift.
    *
    * moveDirectionX/moveDirectionY shift the whole isometric grid on screen, while originX/OY convert
    * absolute world coordinates to view-relative cells.
    */
   private int moveDirectionX;
   private int moveDirectionY;
   // map view origin and cursor; map coordinates are (originY + cursorRow, 539 - originX - cursorCol)
   /**
    * Grid coordinates of the buffer's top-left tile. The clamps in the scroll code keep each in
    * [0, 540 - 30], which is [0, 510].
    */
   private int originX;
   private int originY;
   /**
    * The tile buffer is mapWidth by gridRows, stored row-major in cellTypes and cellStates at
    * col + mapWidth * row. At 30 by 30 it uses 900 of the 1024 array entries.
    *
    * Width of the local cell window. cellTypes and cellStates are indexed by cursorRow * mapWidth
    * + cursorCol, so a cursor of (29, 29) gives 899, inside the 1024-entry arrays.
    */
   private int mapWidth = 30;
   private int gridRows = 30;
   /**
    * cellWidth, blinkRate and animStep start at these defaults. They are recomputed from
    * screenHeight, boardY, cellHeight, screenWidth and cardCount once cityCountRaw becomes
    * positive under dialogCode -444.
    */
   private int cellWidth = 10;
   private int blinkRate = 5;
   private int animStep = 10;
   /**
    * Half-size of a tile in pixels. Doubled with << 1, the edge tests treat a tile as 54 wide and
    * 28 high.
    */
   private int cardCount = 27;
   private int cellHeight = 14;
   private int handCount;
   private int discardCount;
   /**
    * Cursor cell inside the buffer, clamped to 0..29. A buffer shift moves it by the same amount
    * in the opposite direction, so it stays on the same grid tile.
    *
    * cursorCol and cursorRow are seeded from blinkRate and cellWidth during that layout, and both
    * feed the dialogCode 20 checksum test.
    */
   private int cursorCol;
   private int cursorRow;
   /**
    * When 0, a cursor move that would need a buffer shift is undone instead. Every shift sets it
    * back to 0 after requesting the new band, so a second shift is refused until other code sets
    * it again.
    *
    * When dialogCode is 2, a value of 1 moves the screen to event 20.
    */
   private int dialogFlag;
   private int introShown;
   /**
    * Key of the last selected map cell, compared in case 20 with (originY + cursorRow) * 540 + originX
    * + cursorCol. -1 means none, and cases 2, 7, 17 and 40 reset it.
    *
    * Compared for exact equality with (cursorRow + originY) * 540 + originX + cursorCol while
    * dialogCode is 20.
    */
   private int checksum;
   /**
    * Values of 50 and above mark a city cell in cases 29 and 35. Lower values choose the terrain
    * text and specialty lines in case 29.
    */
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
   /**
    * cellTypes values index terrainNames (11 entries) in case 29, so they must stay below 11.
    *
    * Only the first mapWidth * gridRows entries (900 with the defaults) are cleared by
    * centerViewport.
    *
    * Indexed as row * mapWidth + col, so only the first 900 of the 1024 entries are used with a
    * 30 by 30 map; values of 50 and above mark city tiles.
    */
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
   /**
    * At -1 the mark loop in renderFrame does not run; markerPositions holds pairs, with y at the even
    * index and the stored x at the odd one.
    */
   private int lastSlot = -1;
   private int[] markerPositions = new int[20];
   private int cityIndex;
   /**
    * -1 means no army target is pending. A pending target is sent when the next actionId is
    * handled, then reset to -1.
    */
   private int armyTarget = -1;
   private int cityCountRaw;
   /**
    * Only chatLines[cityIndex] is read here, as the source for the truncated cityName3 shown on the
    * profile tab.
    */
   private String[] chatLines = new String[100];
   private String cityName3 = "";
   /**
    * cityIds2[i] pairs with cityCoords[2 * i] as x and cityCoords[2 * i + 1] as y, so the 200
    * coordinate slots match the 100 ids. Only the first cityCountRaw entries are used.
    */
   private int[] cityIds2 = new int[100];
   /**
    * Holds flat x,y pairs: city i has x at slot 2*i and y at slot 2*i+1, so the 200 slots hold up
    * to 100 cities.
    */
   private int[] cityCoords = new int[200];
   private int[] cityLevels = new int[100];
   private int commandCount;
   private String commandText2;
   private int battleResult;
   /**
    * Arrow highlight timers set by direction keys: 5 on the battle tabs, 2 in the office and
    * expedition lists, and 1 on office tab switches. They are only set here and never counted
    * down here.
    */
   private int leftArrowFlash;
   private int downArrowFlash;
   private int ackCount;
   private int downArrowFlash2;
   /**
    * Set at startup to 84 and subtracted from the screen height when sizing the chat list.
    */
   private int barHeight;
   /**
    * Handle returned by gameUi.sendCreateItem for the chat list created at startup.
    */
   private int listId;
   // ring buffer of all chat messages
   private int chatHead;
   /**
    * Focus row on the battle screen. -1 is the default, -2 is kept only on tab 2, and reaching 0
    * opens layer "L".
    *
    * -1 highlights the speech field and -2 highlights the player-name field in drawChatBoard.
    */
   private int chatMode = -1;
   // 1 = army channel only, 2 = private only, otherwise everything
   /**
    * Battle tab, always 0..2 because both tab keys reduce it modulo 3.
    */
   private int chatChannel;
   /**
    * Chat filters, each 0 or 1. Menu 87 turns each one into a toggle item, and cases 110 to 117
    * set them and rebuild the chat list.
    *
    * choiceB, choiceC, choiceD and autoMode default to 1 and are saved as rms_sc0 to rms_sc3.
    * Startup clears each one only when its stored value reads as 0.
    */
   private int choiceB = 1;
   private int choiceC = 1;
   private int choiceD = 1;
   private int autoMode = 1;
   private int noRecordFlag;
   private int chatCount;
   /**
    * Number of chat lines the list is sized for; the list is created with one more row than this.
    */
   private int chatCapacity = 40;
   private String[] playerNames = new String[40];
   private String[] playerTags = new String[40];
   private int[] playerScores = new int[40];
   // ring buffer of army channel messages
   private int armyHead;
   private int armyCount;
   private int armyCapacity = 40;
   private String[] armyTexts = new String[40];
   private String[] armyReplies = new String[40];
   // ring buffer of private messages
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
   /**
    * Set to 15 after a -444 action. Under dialogCode 1 or 15, a value of 50 or more postpones the
    * level load by one call, because it is then clamped to 49.
    *
    * Calls left before showTimeoutDialog shows its tip again; a value of 0 or less makes the next
    * call show it.
    */
   private int flashTimer;
   /**
    * Replaced with 4 and 8 during startup, so 32 and 80 hold only until the first startup call.
    *
    * Seconds until the next heartbeat message; it is reset to 32 or 25 after a send and cut to 8
    * by each sendPing call from the countdown block.
    */
   private int cellTileW = 32;
   /**
    * Countdown for message 11111; it only steps on ticks where cellTileW is not a multiple of 3,
    * so it runs slower than real seconds.
    */
   private int cellTileH = 80;
   /**
    * When 1, confirming on the city view queues action 1117 and opens screen 401 instead of
    * entering the city.
    *
    * Set to 1 when a pending army target is sent. While it stays 1, the dialogCode -1 and 1117
    * transitions are suppressed. It is cleared only when the next pending actionId starts being
    * handled.
    *
    * Raised by 2 on each heartbeat; once above 5, the timeout dialog is forced.
    */
   private int actionDone;
   private int iconIndex;
   /**
    * Indexed by armyTypes, so attacker type values must stay below 17.
    *
    * Slots 1 to 16 load from /x1.png to /x16.png the first time a battle screen opens; slot 0
    * then reuses slot 1's image.
    */
   private SCImage[] slotImages = new SCImage[17];
   /**
    * Indexed by defTypes and armyKinds, so those values must stay below 22; entry 21 is the tile
    * stacked down the right edge for a type-21 defender.
    *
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
    * Horizontal gap between an icon's x and a label placed to its right.
    */
   private int cellWidth2 = 10;
   private int cellGap = 10;
   // battle screen state
   /**
    * Set to -44 whenever a battle command from the expedition lists opens screen 401.
    *
    * Set from the war label when actionId 2 runs, just before resetBattle.
    */
   private int battleTimer = 0;
   /**
    * Team number that isFinalTurn compares with the cursor row pair.
    */
   private int activeTeam;
   private int gameState;
   private int battleBt;
   /**
    * Read with an attack value plus 3, so attack values from -3 to 2 cover the six entries.
    *
    * Read at armyAttack + 3 and defAttack + 3, so those state values must lie in -3..2 to stay
    * within the six entries; battleBt indexes it directly for the battle banner.
    */
   private String[] modeNames = new String[6];
   private String nationName;
   private String nationCode;
   /**
    * -11 is the value case 46 restores when leaving the battle order screen.
    *
    * On the battle board, -40 shows the end-of-battle text and suppresses the header. A value of -2
    * or less shows the hint. Any other value shows round and time, where the time is hoverIndex +
    * 2.
    */
   private int hoverIndex = -11;
   private String battleTitle = "战报";
   private int boardLeft;
   private int blueLineX;
   /**
    * Margin on both sides of the battle panel. boardLeft starts at it, and barOffset subtracts
    * it twice.
    */
   private int boardGap = 12;
   private int barOffset;
   private int boardBottom;
   private int battleRange;
   /**
    * A value of -2 keeps dialogCode 40 from opening the battle screen.
    */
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
    *
    * Attacker units, stances and tactics are parallel arrays, and only the first armyCount2
    * entries are walked.
    *
    * Attacker columns with one entry per unit: armyCount2 entries are in use, and cellCoords keeps
    * the drawn x at 2i and y at 2i + 1.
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
    *
    * Defender arrays hold main defenders at 0 to countB - 1 and reinforcements from
    * armyCols onward, which leaves room for six reinforcements in the 22 entries.
    *
    * Offset into the def* arrays where the right-edge third group starts. Its countC units
    * therefore use indices 16..16 + countC - 1, which limits countC to 6 for the 22-entry arrays
    * and the 44-entry enemyCoords.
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
    *
    * Drawn position of each defender, with x at 2i and y at 2i + 1; third-group units use i =
    * armyCols + n, and a type-21 unit stores the screen mid-height as its y.
    */
   private int[] enemyCoords = new int[44];
   /**
    * Number of entries in the second defender group, which starts at armyCols.
    */
   private int countC;
   /**
    * cursorRow2 wraps modulo this value, so with 2 only rows 0 and 1 are reachable unless it
    * changes.
    */
   private int columnCount2 = 2;
   /**
    * Row selector read by isFinalTurn. The expression (row + 1) / 2 maps rows 0, 1, 2 and 3 to 0,
    * 1, 1 and 2.
    *
    * Battle order target. cursorIndex < 0 means every unit. cursorRow2 starts at (activeTeam + 1) /
    * 2 and is shifted by 100 in cases 45 and 49.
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
   /**
    * Map overlay flags, each 0 or 1. Menu 7 lists (flag << 2) + 90 to 93, and cases 90 to 97 set
    * them.
    *
    * flipX, flipY, scaleX and scaleY default to 1 and are saved as rms_sc, rms_sl, rms_sb and
    * rms_si. A stored 0 clears the matching field at startup.
    */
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
   /**
    * Set from the id label when actionId 8 runs; it stays -1 until then.
    */
   private int lastIndex = -1;
   /**
    * Starts below zero, so event 32 shows no countdown box until this is set to 0 or more.
    */
   private int countdown = -11;
   private String hintTitle;
   private String hintBody;
   private GameUI1 gameUi;
   private int helpShown;
   /**
    * rmsTradeId and introPhase are read from rms_tr and rms_tm at startup, but the save path does
    * not write them back.
    */
   private int rmsTradeId;
   private int introPhase;
   private int dialogX;
   private int dialogY;
   /**
    * dialogState chooses which of these arrays supplies the bottom-bar label, indexed by
    * labelIndex.
    */
   private String[] modeZeroLabels = new String[12];
   private String[] modeOneLabels = new String[6];
   private String[] modeTwoLabels = new String[12];
   private int labelIndex;
   private int dialogState;
   private String dialogText;
   private String errorDetail;
   private int buildBlocked;
   private int dialogState2;
   /**
    * -1 marks a failed precondition whose text is then passed to showMessage. The unit-training
    * branch sets it to 0 first and then picks message or request from it.
    */
   private int menuStateC;
   /**
    * Office state. activeTab 0..3 selects the panel. menuStateE runs 0..9. menuStateF runs
    * 0..officerCount + 1, where 0 and 1 are fixed rows and 2 onward are officers. menuStateG runs
    * 0..19 and menuStateH 0..9. The Scroll fields are pixel offsets of each panel's contents.
    */
   private int activeTab;
   private int menuStateE;
   private int menuStateF;
   private int menuStateG;
   private int menuStateH;
   private int officeFlag;
   private String[] menuLabels = new String[9];
   private int barWidth = 72;
   private int listOffsetA;
   private int listOffsetB;
   private int listOffsetC;
   private int menuStateL;
   /**
    * Expedition state. activeSubTab 0..2 selects attacks, defences or history. freeFlag and
    * freeFlag2 count two rows per entry, so the entry is index / 2 and the range is 0..2 *
    * count - 1. menuStateP runs 0..historyCount, and the extra last row requests the list.
    */
   private int activeSubTab;
   private int freeFlag;
   private int freeFlag2;
   private int menuStateP;
   private int listYOffset1;
   private int listYOffset2;
   private int listYOffset3;
   private int armyCount3;
   /**
    * Starts at 4 while armyCount3 and menuRows start at 0, so only the defence list can move
    * its cursor before other code sets the counts.
    *
    * Row count for the second tab of event 700; the value 0 shows the empty-state text instead of
    * the list.
    */
   private int guardPage = 4;
   private int menuRows;
   /**
    * Per-entry attack data, all indexed by entry number. Type, state and progress decide which of
    * an entry's two rows is selectable and what confirming it does. The defend arrays below
    * follow the same layout.
    *
    * Each queue and card array below is bound to the hub and then created at startup. The text,
    * reserve, reward, penalty, trump and turn arrays are created with 3, the rest with 1.
    *
    * The three queue arrays are read by the same index as count, type and remaining seconds;
    * armyCount3 bounds this set and guardPage bounds the B set.
    */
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
   /**
    * One colour per report row on the third tab of event 700, so menuRows must not exceed 5.
    */
   private int[] newsColors = new int[5];
   /**
    * Set to 1 together with flashTimer 60 and scoreStepB 30 right after the expedition command
    * 1117 is sent.
    *
    * Becomes 1 once the request in case 6 has been sent, so that request goes out at most once.
    */
   private int dataLoaded;
   private int scoreStepB;
   private int scoreStepC;
   private int cityCount2;
   /**
    * Left inset of the build-list rows. reset derives the row width handOffsetX from it, and the
    * scrollbar track sits cardSize + 6 in from the right edge.
    */
   private int cardSize = 8;
   /**
    * Pixel y of list row 0 on screen 311. 31 is the highest value it takes, reached whenever the
    * first row is selected.
    *
    * Y of the first build-list row, so it acts as the scroll position. Event 301 resets it to 31,
    * and rows whose bottom does not pass 27 are skipped as hidden under the banner.
    */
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
   /**
    * -1 means no pending state. Case 2, when the map is not available, and case 26 set it to 3
    * instead of switching screens.
    *
    * -1 means no pending action. clearBoard handles 444, -444 and 1 to 9, then sets it back to
    * -1.
    */
   private int actionId = -1;
   private int buildTimeBonus = 5;
   private int dialogStateD;
   /**
    * Stays 0 until drawChatBoard has opened the chat images once, then becomes 1.
    */
   private int assetsLoaded;
   /**
    * Stays 0 until the battle images and mode names have been loaded once, then becomes 1 so the
    * load is not repeated.
    */
   private int dialogStateF;
   private int dataLoaded2;
   private int dialogStateH;
   private int dialogStateI;
   private int dialogLevel = 1;
   private SCNetPackage netPackage;
   private int netStateA;
   private int bonusFlagA;
   private int bonusFlagB;
   /**
    * Building ids for the cityCount2 build-list rows. id - 1 indexes cityBuilt and cardImages,
    * while the id itself indexes buildDescriptions.
    */
   private int[] cityIds = new int[17];
   /**
    * Flags indexed by building id minus one; cityIds is rebuilt from them in ascending order.
    */
   private int[] rewardCounts = new int[21];
   private int[] cityBuilt = new int[21];
   private String[] areaTips = new String[22];
   /**
    * Indexed by building id; ids 2..21 except 7 receive text when event 301 first runs.
    */
   private String[] buildDescriptions = new String[22];
   /**
    * Cost of each building level, ten levels per building type: the next level of type t at
    * level l is entry (t - 1) * 10 + l. needTypes and needLevels name the building a level needs
    * (type 0 for none). Filled from the build catalogue reply (packet 506).
    */
   private int[] needTypes = new int[210];
   private int[] needLevels = new int[210];
   private int[] itemCounts = new int[210];
   private int[] itemSlots = new int[10];
   private int[] foodCosts = new int[210];
   private int[] steelCosts = new int[210];
   private int[] oilCosts = new int[210];
   private int[] rareCosts = new int[210];
   private int[] buildSeconds = new int[210];
   private String[] buildingDescriptions = new String[210];
   /**
    * Together with slot type 1 at level 4, this triggers an extra warning tip before the upgrade
    * in case 10.
    */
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
   /**
    * When positive, handleQueueFull leaves notice at 75 rather than 77.
    */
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
   /**
    * Unit catalogue for the office unit panel. armyKinds[menuStateG] is 1-based, so both
    * requirement tables are read at armyKinds[menuStateG] - 1.
    */
   private int[] armyKinds = new int[20];
   /**
    * Number of units of each armyKinds row.
    */
   private int[] armyAmounts = new int[20];
   private int[] skillCosts = new int[20];
   /**
    * Fixed table of 20 values filled at startup.
    */
   private int[] armyFactoryLevels = new int[20];
   /**
    * A value of 0 means no extra building is needed. 1..10 is a required level of building type
    * 18. Above 10, the value minus 10 is a required level of building type 19, so 13 needs level
    * 3.
    */
   private int[] armyNavyLevels = new int[20];
   private int skillCount;
   /**
    * Officers shown in office rows 2..officerCount + 1, read at menuStateF - 2. With 10
    * entries, menuStateF can reach at most 11.
    */
   private int[] allyIds = new int[10];
   private String[] skillNames = new String[10];
   /**
    * Level of each officer, and which of the skillImages portraits it shows.
    */
   private int[] skillGroups = new int[10];
   private int[] candidateSlots = new int[10];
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
   /**
    * Parallel arrays of local slot indexes and remaining seconds, with effectIndex entries in
    * use.
    *
    * Turns the result of findTrainingBuilding into a position. The building tables are then read
    * at that position + 39.
    */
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
         this.textBuffer.clearBuffer();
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
      this.textBuffer.clearBuffer();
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
         this.textBuffer.clearBuffer();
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
         this.textBuffer.clearBuffer();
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

    /*
    * Draws one frame of a scrolling city map for a phone-sized screen and then advances the game with
    * tick(). Map tiles are rendered once into an offscreen paintBoard and copied to the inherited
    * board on each redraw. Buildings, level badges, a selection marker, a minimap, countdown timers
    * and the selected building's name are then drawn over that copy. Redraws run only while stateCode
    * is positive, and a scroll step forces both a redraw and a tile rebuild. Every field is shared
    * state between the loops, so reused counters such as chatType, cellIndex and textY hold different
    * meanings from one section to the next.
    */

    /*
    * Keeps its drawing state in instance fields rather than locals, so drawScreen() overwrites
    * scratch fields such as attackLevelPos, textY and centerX many times within one call.
    */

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
                            this.textBuffer.clearBuffer();
                            if (this.defaultEvent > 200) {
                                this.textBuffer.appendString("/j");
                            } else {
                                this.textBuffer.appendString("/");
                            }
                            this.textBuffer.appendCode(cell + 1);
                            this.textBuffer.appendString(".png");
                            this.cellImages[cell] = this.imageLoader.open(this.textBuffer.toString());
                            this.cellLoaded[this.cellIndex] = 1;
                        }
                        // When baseSlot is nonzero and the current city has a level, cells 3 and 4
                        // show fighter sprites in place of their tiles, and cell 4 also gets the
                        // mothership icon 16 px right and 8 px down when menuIndex is positive.
                        if (this.baseSlot != 0 && this.cityLevels[this.cityIndex] != 0) {
                            if (this.frameIndex == 0) {
                                this.fighterSprite = this.imageLoader.open("/oj4.png");
                                this.fighterSpriteAlt = this.imageLoader.open("/oj5.png");
                                this.menuIconImage = this.imageLoader.open("/mothership.png");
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
            this.board.drawBoardAt(this.paintBoard, 0, 0);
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
                        this.dialogImage = this.imageLoader.open("/w00.png");
                        this.dialogBackImage = this.imageLoader.open("/w01.png");
                        this.dialogFrameImage = this.imageLoader.open("/w02.png");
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
                this.board.drawImageAnchored(this.currentImage, this.attackLevelPos, this.textY, 1);
            }
            // level badges above the buildings
            for (this.chatType = 0; this.chatType < this.displayCount; ++this.chatType) {
                this.attackLevelPos = this.cellLevels[this.chatType << 1] + this.buttonHeight - this.cursorX;
                this.textY = this.boardY + this.cellLevels[(this.chatType << 1) + 1] + this.iconSize - this.cursorY;
                if (this.flipY > 0 && this.buildingLevels[this.chatType + this.baseSlot] > 0) {
                    // Clips to a 14x14 square above the anchor and shifts the badge strip left by
                    // buildingLevels2*14, so only that level's 14-pixel frame shows.
                    this.board.clearRect(this.attackLevelPos - 7, this.textY - 14, 14, 14);
                    this.board
                            .drawImageAt(this.bgImageD, this.attackLevelPos - 7 - this.buildingLevels2[this.chatType + this.baseSlot] * 14, this.textY - 14);
                    // Restores the full-screen clip, without which every later draw would be cut
                    // to the badge square.
                    this.board.clearRect(0, 0, this.screenWidth, this.screenHeight);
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
            this.board.drawRect(this.attackLevelPos, this.textY, 32, 32);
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
                                        this.board.clearRect(this.cursorX2, this.cursorY2, 6, 8);
                                        // Each digit is cut from a strip of 6-pixel glyphs through
                                        // a 6x8 clip, with tens 7 px and hundreds 14 px left of
                                        // the units digit.
                                        this.board.drawImageAt(this.currentImage, this.cursorX2 - this.chatType % 10 * 6, this.cursorY2);
                                        if (this.chatType >= 10) {
                                            this.board.clearRect(this.cursorX2 - 7, this.cursorY2, 6, 8);
                                            this.board.drawImageAt(this.currentImage, this.cursorX2 - 7 - this.chatType % 100 / 10 * 6, this.cursorY2);
                                        }
                                        if (this.chatType >= 100) {
                                            this.board.clearRect(this.cursorX2 - 14, this.cursorY2, 6, 8);
                                            this.board.drawImageAt(this.currentImage, this.cursorX2 - 14 - this.chatType / 100 * 6, this.cursorY2);
                                        }
                                        this.chatType = this.actionIcon % 3600 / 60;
                                        // drawCounter() is given each part through chatType, so
                                        // the assignment before each call has to stay in place.
                                        this.drawCounter();
                                        this.chatType = this.actionIcon % 60;
                                        this.drawCounter();
                                        this.board.clearRect(0, 0, this.screenWidth, this.screenHeight);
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
                                this.board.clearRect(this.cursorX2, this.cursorY2, 6, 8);
                                this.board.drawImageAt(this.currentImage, this.cursorX2 - this.chatType % 10 * 6, this.cursorY2);
                                if (this.chatType >= 10) {
                                    this.board.clearRect(this.cursorX2 - 7, this.cursorY2, 6, 8);
                                    this.board.drawImageAt(this.currentImage, this.cursorX2 - 7 - this.chatType % 100 / 10 * 6, this.cursorY2);
                                }
                                if (this.chatType >= 100) {
                                    this.board.clearRect(this.cursorX2 - 14, this.cursorY2, 6, 8);
                                    this.board.drawImageAt(this.currentImage, this.cursorX2 - 14 - this.chatType / 100 * 6, this.cursorY2);
                                }
                                this.chatType = this.actionIcon % 3600 / 60;
                                this.drawCounter();
                                this.chatType = this.actionIcon % 60;
                                this.drawCounter();
                                this.board.clearRect(0, 0, this.screenWidth, this.screenHeight);
                            }
                        }
                    }
                }
            }
            // Runs on every redrawn frame, after the timers and before the name label.
            this.drawLoadingBar();
            // name and level of the selected building, with a drop shadow
            this.textBuffer.clearBuffer();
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
            this.board.drawStringAt(this.textBuffer, 17, 2 + this.boardY + this.hitPause, 0);
            this.board.setColor(65280);
            this.board.drawStringAt(this.textBuffer, 16, 1 + this.boardY + this.hitPause, 0);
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
                this.statusText = "\u8d44\u6e90\u533a\u65b0\u624b\u653b\u7565";
                this.dialogCode = 1118;
            }
        }
        // Runs on every call, including frames where nothing is redrawn.
        this.tick();
    }

    /*
    * Draws a status strip and an icon column for a strategy-game screen, and routes numbered screen
    * events. handleEvent is the central switch: it does per-event setup, moves the old currentEvent
    * into abandonCount, stores the new event, updates the remembered default, menu and scene events,
    * and then cleans up after the screen being left. showTip, showMessage and setMode all open their
    * text through event 10. loadMenuActions, event 21 and buildActionMenu each fill a shared list and
    * point activeList at it, so only the list built most recently is live.
    */

	/**
	 * Tiles tileImage every 16 pixels along boardY, then shows a loading label when actionDone is
	 * 1, or else the current city's name with its coordinates. The coordinates are read from
	 * cityCoords at 2*cityIndex and 2*cityIndex+1, so cityIndex 3 reads entries 6 and 7.
	 */
	private void drawLoadingBar()
	{
		index = 0;
		// With screenWidth 176 this runs for index 0 to 10, giving eleven tiles; the last
		// starts at x 160.
		while (16 * index < screenWidth)
		{
			board.drawImageAnchored(tileImage, 16 * index, boardY, 1);
			++index;
		}
		board.drawImageAt(backgroundImage, 16, 2);
		board.setColor(10534762);
		// The subtraction binds before the shift, so this halves the gap between margin and boardY
		// and adds one; boardY 40 gives (20 >> 1) + 1 = 11.
		centerX = (boardY - margin >> 1) + 1;
		if (actionDone == 1)
		{
			board.drawStringAt("正在载入", 32, centerX, 0);
		}
		else
		{
			// "name(x,y)"
			textBuffer.clearBuffer();
			textBuffer.appendString(chatLines[cityIndex]);
			textBuffer.appendCharCode(40);
			textBuffer.appendCode(cityCoords[cityIndex << 1]);
			textBuffer.appendCharCode(44);
			textBuffer.appendCode(cityCoords[(cityIndex << 1) + 1]);
			textBuffer.appendCharCode(41);
			board.drawStringAt(textBuffer, 32, centerX, 0);
		}

		// The command text appears only when commandCount is positive and flipX is nonzero. The
		// first call's return value is used as the block height, and textY sits the block above
		// bottomGap: a height of 30 gives 208 - 20 - 30 = 158.
		if (commandCount > 0 && flipX != 0)
		{
			rowHeight = board.measureStringAt(commandText2, 0, 0, 0, screenWidth, 0, 1);
			textY = screenHeight - bottomGap - rowHeight;
			board.setColor(4473924);
			board.fillRect(0, textY, screenWidth, rowHeight);
			board.setColor(battleResult);
			colCount = board.measureStringAt(commandText2, 0, textY, 0, screenWidth, 0, 0);
		}

	}

	/**
	 * Stacks up to four indicator icons 10 pixels from the right edge, starting 10 below boardY,
	 * and only when scaleY is 1. Each icon shown pushes the next one down 22 pixels, and a
	 * positive frameCounterD selects each icon's alternate image. If only the last two icons show
	 * and boardY is 40, they land at y 50 and 72.
	 */
	private void drawIcons()
	{
		if (scaleY == 1)
		{
			textY = boardY + 10;
			if (frameCounterB == 1)
			{
				if (frameCounterD > 0)
				{
					board.drawImageAnchored(frameImage, screenWidth - 10, textY, 32);
				}
				else
				{
					board.drawImageAnchored(keyIcon, screenWidth - 10, textY, 32);
				}
				textY += 22;
			}
			if (animCount != 0)
			{
				if (frameCounterD > 0)
				{
					board.drawImageAnchored(l2Icon, screenWidth - 10, textY, 32);
				}
				else if (animCount == 2)
				{
					board.drawImageAnchored(bonusIcon, screenWidth - 10, textY, 32);
				}
				else
				{
					board.drawImageAnchored(bannerImage, screenWidth - 10, textY, 32);
				}
				textY += 22;
			}
			if (animFrame == 1)
			{
				if (frameCounterD > 0)
				{
					board.drawImageAnchored(mail2Icon, screenWidth - 10, textY, 32);
				}
				else
				{
					board.drawImageAnchored(baseImage, screenWidth - 10, textY, 32);
				}
				textY += 22;
			}
			if (commandCounter > 0)
			{
				if (frameCounterD > 0)
				{
					board.drawImageAnchored(boostIcon, screenWidth - 10, textY, 32);
				}
				else
				{
					board.drawImageAnchored(bombIcon, screenWidth - 10, textY, 32);
				}
			}
		}

	}

	/**
	 * Stores the text, resets the tip index and scroll offset, sets the title, then switches to
	 * event 10, which also zeroes buttonH.
	 */
	private void showTip(String text)
	{
		dialogText = text;
		dialogState2 = 1;
		filterMode = 0;
		sortMode = 1;
		statusText = "提示";
		scrollOffset = 0;
		handleEvent(10);
		// Event 10 leaves lastMenuEvent unchanged, so a return target of 10 is turned back into
		// the menu that was active before the tip.
		if (attackCount == 10)
			attackCount = lastMenuEvent;
	}

	/**
	 * Keeps the message in errorDetail as well as showing it as a tip.
	 */
	private void showMessage(String message)
	{
		errorDetail = null;
		errorDetail = message;
		showTip(message);
	}

	/**
	 * Advances cursorX2 by 6, 6 and 7 and, at each step, uses a 6 by 8 box and currentImage
	 * shifted left by a multiple of 6. The first shift is a fixed 60, then six times the tens
	 * digit and six times the ones digit of chatType; 47 gives shifts of 24 and 42. A
	 * chatType of 100 or more makes the tens shift 60 or larger.
	 */
	private void drawCounter()
	{
		cursorX2 += 6;
		board.clearRect(cursorX2, cursorY2, 6, 8);
		board.drawImageAt(currentImage, cursorX2 - 60, cursorY2);
		cursorX2 += 6;
		board.clearRect(cursorX2, cursorY2, 6, 8);
		board.drawImageAt(currentImage, cursorX2 - chatType / 10 * 6, cursorY2);
		cursorX2 += 7;
		board.clearRect(cursorX2, cursorY2, 6, 8);
		board.drawImageAt(currentImage, cursorX2 - chatType % 10 * 6, cursorY2);
	}

	/**
	 * Mode 255 does nothing. Any other mode clears buildBlocked, sets dialogCode to 800, makes
	 * the last menu the return target, and shows a network-error prompt that asks whether to quit.
	 */
	public final void setMode(int mode)
	{
		if (mode != 255)
		{
			buildBlocked = 0;
			dialogCode = 800;
			attackCount = lastMenuEvent;
			textBuffer.clearBuffer();
			textBuffer.appendString("当前网络异常...确定退出游戏？");
			showMessage(textBuffer.toString());
		}
	}

	// Replaces the entry at the given index.
	private static void appendPair(SCV8Array array, int index, int value)
	{
		array.removeAt(index);
		array.insertInt(value, index);
	}

	private void handleEvent(int event)
	{
		// Events 2 and 202 share loadMenuActions' list and differ only in the value written at
		// index 1: 1 or 15.
		if (event == 2)
		{
			loadMenuActions();
			appendPair(activeList, 1, 1);
		}
		else if (event == 202)
		{
			loadMenuActions();
			appendPair(activeList, 1, 15);
		}
		else if (event == 21)
		{
			actionList.clear();
			actionList.addInt(20);
			actionList.addInt(1);
			actionList.addInt(15);
			actionList.addInt(3);
			actionList.addInt(28);
			actionList.addInt(23);
			actionList.addInt(25);
			actionList.addInt(24);
			actionList.addInt(26);
			actionList.addInt(17);
			actionList.addInt(7);
			actionList.addInt(145);
			activeList = actionList;
			cardTop = activePlayer;
			listTop = storedY;
			// Cells are stored row-major, so row 2, column 5 on the 30-wide map reads entry 65.
			// Values of 50 or more fall back to 10, the last of the 11 terrain names.
			actionIcon = cellTypes[mapWidth * cursorRow + cursorCol];
			if (actionIcon >= 50)
				actionIcon = 10;
			// Entry 20 is the first action in this list, so it takes the cell's terrain name as
			// its label.
			itemNames[20] = terrainNames[actionIcon];
		}
		else if (event == 20)
		{
			// The image cache is cleared only in phase 1 and only when the first cellLoaded flag
			// is set.
			if (phase == 1 && cellLoaded[0] != 0)
				clearImageCache();
		}
		else if (event == 10)
		{
			buttonH = 0;
		}
		else if (event == 40)
		{
			gameUi.findItemIndex("L", 0, barHeight + 1);
			gameUi.disableItem("L");
			chatMode = -1;
			dialogState = 1;
		}
		else if (event == 401)
		{
			flashTimer = 90;
		}
		else if (event == 30)
		{
			dialogState = 2;
		}
		else if (event == 600)
		{
			// Coming back from event 10 or 3 keeps the existing menu offsets; any other entry
			// resets them.
			if (currentEvent != 10 && currentEvent != 3)
			{
				menuStateE = 0;
				menuStateF = 0;
				menuStateG = 0;
				menuStateH = 0;
				officeFlag = 0;
				listOffsetA = 0;
				listOffsetB = 0;
				listOffsetC = 0;
				menuStateL = 2;
				dialogPending = 0;
			}
		}
		else if (event == 700 && currentEvent != 10)
		{
			activeSubTab = 0;
			if (armyCount3 > 0)
			{
				// Both of the first two branches give 0, so freeFlag becomes 1 only when queue
				// type 0 is 3 and the first test fails.
				if (armyStates.getIntAt(0) < 2 && armyActions.getIntAt(0) == 0 && armyRoundArray.getIntAt(0) < 60)
				{
					freeFlag = 0;
				}
				else if (armyActions.getIntAt(0) != 3)
				{
					freeFlag = 0;
				}
				else
				{
					freeFlag = 1;
				}
			}
			if (guardPage > 0)
			{
				if (cardTrashArray.getIntAt(0) < 2 && cardMarketArray.getIntAt(0) == 0 && cardBonusArray.getIntAt(0) < 60)
					freeFlag2 = 0;
				else
					freeFlag2 = 1;
			}
			menuStateP = 0;
			listYOffset1 = 0;
			listYOffset2 = 0;
			listYOffset3 = 0;
		}
		// An outgoing 401 is not recorded, so a flash does not replace the screen to return to.
		if (currentEvent != 401)
			abandonCount = currentEvent;
		currentEvent = event;
		// Events 1, 201 and 20 are full scenes: each becomes the default, menu and scene event at
		// once and resets dialogState.
		if (event == 1 || event == 201 || event == 20)
		{
			defaultEvent = event;
			lastMenuEvent = event;
			lastScene = event;
			dialogState = 0;
		}
		else if (event == 30 || event == 40)
		{
			lastMenuEvent = event;
			lastScene = event;
		}
		else if (event == 600 || event == 700)
		{
			lastMenuEvent = event;
		}
		// Cleanup depends on the screen just left: leaving 40 undoes the "L" setup done on entry,
		// and leaving 3 or 4 clears dialogPending and recomputes the layout.
		if (abandonCount == 40)
			gameUi.setText("L");
		else if (abandonCount == 3 || abandonCount == 4)
		{
			dialogPending = 0;
			computeLayout();
		}
		stateCode = 1;
	}

	/**
	 * Fills actionList with a fixed action sequence, takes the list position from activePlayer and
	 * storedY, and names entry 0 after the building level at activeSlot, used as an index into
	 * buildingNames.
	 */
	private void loadMenuActions()
	{
		cardTop = activePlayer;
		listTop = storedY;
		actionList.clear();
		actionList.addInt(0);
		actionList.addInt(1);
		actionList.addInt(2);
		actionList.addInt(3);
		actionList.addInt(23);
		actionList.addInt(25);
		actionList.addInt(17);
		actionList.addInt(7);
		actionList.addInt(145);
		activeList = actionList;
		itemNames[0] = buildingNames[buildingLevels[activeSlot]];
	}

	/**
	 * Rebuilds chatArray for the selected slot: an optional icon entry first, then the available
	 * actions, and always 12 at the end. The list position resets to zero.
	 */
	private void buildActionMenu()
	{
		chatArray.clear();
		int iconIndex;
		if (buildingLevels2[activeSlot] > 0)
		{
			// Icons are added only for slots with a positive list count. Level 1 maps to 60 and
			// levels 7 to 15 map to 61 to 69; any other level adds no icon.
			if (buildingLevels[activeSlot] == 1)
			{
				iconIndex = 60;
			}
			else if (buildingLevels[activeSlot] >= 7 && buildingLevels[activeSlot] <= 15)
			{
				iconIndex = buildingLevels[activeSlot] + 54;
			}
			else
			{
				iconIndex = -1;
			}
		}
		else
		{
			iconIndex = -1;
		}
		actionIcon = iconIndex;
		if (actionIcon >= 0)
			chatArray.addInt(actionIcon);

		if (actionDone != 1)
		{
			// When actionDone is 1 only the icon and 12 remain. Otherwise an empty slot offers 9,
			// and a flagged slot offers 13 and 14 only when its history time exceeds
			// buildTimeBonus and is not 99999.
			if (buildingLevels[activeSlot] == 0)
			{
				chatArray.addInt(9);
			}
			else if (unitFlags[activeSlot] != 0)
			{
				// slot is read after this call, and a negative value adds no actions.
				findSlot(activeSlot);
				if (slot >= 0)
				{
					if (historyTimes[slot] > buildTimeBonus && historyTimes[slot] != 99999)
					{
						chatArray.addInt(13);
						chatArray.addInt(14);
					}
				}
			}
			else
			{
				chatArray.addInt(10);
				if (buildingLevels2[activeSlot] > 0)
				{
					// 11 is left out only for a level 1 building whose list count is exactly 1.
					if (buildingLevels[activeSlot] != 1 || buildingLevels2[activeSlot] > 1)
						chatArray.addInt(11);
				}
			}
		}
		chatArray.addInt(12);
		activeList = chatArray;
		cardTop = 0;
		listTop = 0;
	}

    /*
    * Routes each key code to the handling for the screen named by the integer field screen, and
    * updates the cursors, list selections, scroll offsets and menus kept in this object's fields.
    * Choosing an item never acts on the spot: the item's action code goes into dialogCode, and
    * then either dispatchAction is called directly or pendingDelay is set, and keys are dropped
    * while it is positive. Server traffic always follows the same order: buildPageUrl or
    * buildCmdUrl, then appends to the shared textBuffer, then flushCommands2 or sendMessage. The map
    * screen keeps a 30 by 30 tile window into a larger grid. When the view leaves that window, the
    * window is shifted, the uncovered band is zeroed and only that band is reloaded. After most
    * branches the same key is also forwarded to the update method of its screen family (city, map,
    * report or battle).
    */

    /*
    * All state is held in instance fields that every branch reads and writes. Screen codes form
    * families: 1 and 201 are the city view fed to handleMenuKey, 2, 202, 21, 31 and 41 are popup
    * menus over a base screen one number lower, 3, 22 and 43 walk chatArray, 20 is the tile map, 40
    * the battle view, 600 the office and 700 the expedition lists.
    */

    /**
     * Dispatches a key press to the current screen. Returns 0 for the four
     * direction keys (6, 7, 8, 9) and 1 otherwise.
     */
    public final int readStatus(int key) {
        // The delay guard runs before any screen dispatch, so presses during the delay are dropped
        // rather than queued, and 1 is returned whatever the key.
        if (pendingDelay > 0) {
            return 1;
        }
        // Screen 10 is handled entirely by handleNavKey, and screen 32 only reacts to key 1 by
        // returning to defaultEvent.
        if (currentEvent == 10) {
            handleNavKey(key);
        } else if (currentEvent == 32) {
            if (key == 1) {
                handleEvent(defaultEvent);
            }
        } else if (currentEvent == 40) {
            // Battle screen. Keys 2 and 53 confirm, 1 returns to defaultEvent, 0 opens a popup, 6
            // and 8 switch tabs, and 7 and 9 move chatMode. Every key, including 1, is then also
            // passed to handleInputKey.
            int pressed = key;
            App_war2 game = this;
            if (pressed == 1) {
                game.handleEvent(game.defaultEvent);
            } else if (pressed != 2 && pressed != 53) {
                if (pressed == 0) {
                    game.actionList.clear();
                    // The first popup entry depends on focus. With a negative chatMode it is 80.
                    // Otherwise it is 81, added only outside view mode 1 and when the tab is 1 or
                    // 2 or the selected player's state is below 4. The five entries after it are
                    // always added.
                    if (game.chatMode < 0) {
                        game.actionList.addInt(80);
                    } else if (game.noRecordFlag != 1 && (game.chatChannel == 1 || game.chatChannel == 2
                            || game.playerScores[game.readValue(game.gameUi.readText(game.listId))] < 4)) {
                        game.actionList.addInt(81);
                    }
                    game.actionList.addInt(83);
                    game.actionList.addInt(84);
                    game.actionList.addInt(85);
                    game.actionList.addInt(87);
                    game.actionList.addInt(82);
                    // The popup opens as screen 41. Key 1 there returns to 40 through
                    // handleEvent(screen - 1).
                    game.activeList = game.actionList;
                    game.handleEvent(41);
                    game.cardTop = 0;
                    game.listTop = 0;
                } else if (pressed == 6) {
                    // Adding 2 modulo 3 steps back by one without going negative: 0 becomes 2, 2
                    // becomes 1 and 1 becomes 0.
                    game.chatChannel += 2;
                    game.chatChannel %= 3;
                    game.ackCount = 5;
                    game.confirmChatChannel();
                } else if (pressed == 8) {
                    game.chatChannel++;
                    game.chatChannel %= 3;
                    game.downArrowFlash2 = 5;
                    game.confirmChatChannel();
                } else if (pressed == 7) {
                    // Moving up stops at -2, and -2 is kept only on tab 2. On the other tabs
                    // chatMode snaps back to -1.
                    if (game.chatMode > -2) {
                        game.chatMode--;
                        if (game.chatChannel != 2 && game.chatMode < -1) {
                            game.chatMode = -1;
                        }
                        game.stateCode = 1;
                    }
                } else if (pressed == 9 && game.chatMode < 0) {
                    // Moving down works only from a negative row. Reaching 0 opens layer "L",
                    // except in view mode 1 where focus goes back to -1.
                    game.chatMode++;
                    game.stateCode = 1;
                    if (game.chatMode == 0) {
                        if (game.noRecordFlag != 1) {
                            game.gameUi.enableItem("L");
                        } else {
                            game.chatMode = -1;
                        }
                    }
                }
            } else {
                // Keys 2 and 53 confirm the current selection, and the key is still forwarded to
                // handleInputKey afterwards.
                game.confirmSelection();
            }
            game.handleInputKey(pressed);
        } else if (currentEvent == 30) {
            handleCommand(key);
        } else if (currentEvent == 20) {
            // Map screen. A direction key moves the cursor one cell and calls
            // getImgPoint, then tests centerX and drawY against the screen edges. If
            // the cursor is off screen the view moves one cell. If the view then leaves its band,
            // the buffer is shifted, the exposed band is zeroed and that band is reloaded with
            // loadMapArea.
            int pressed = key;
            App_war2 game = this;
            if (pressed != 2 && pressed != 53) {
                if (pressed == 0) {
                    game.handleEvent(21);
                    game.cardTop = 0;
                    game.listTop = 0;
                } else if (pressed == 1) {
                    // Key 1 drops the tile selection and opens a fourteen-entry action menu as
                    // screen 3. The city view builds the identical list.
                    game.checksum = -1;
                    App_war2 self = game;
                    game.dialogPending = 1;
                    game.chatArray.clear();
                    game.chatArray.addInt(6);
                    game.chatArray.addInt(21);
                    game.chatArray.addInt(71);
                    game.chatArray.addInt(70);
                    game.chatArray.addInt(75);
                    game.chatArray.addInt(76);
                    game.chatArray.addInt(100);
                    game.chatArray.addInt(74);
                    game.chatArray.addInt(72);
                    game.chatArray.addInt(22);
                    game.chatArray.addInt(146);
                    game.chatArray.addInt(98);
                    game.chatArray.addInt(19);
                    game.chatArray.addInt(4);
                    game.activeList = game.chatArray;
                    game.cardTop = 0;
                    game.listTop = 0;
                    game.handleEvent(3);
                } else if (pressed == 6) {
                    // Cursor up; scroll the tile buffer down when the view reaches its top
                    App_war2 self = game;
                    // Clamping comes before getImgPoint, so the pixel test always refers
                    // to a cell inside the buffer.
                    game.cursorRow = self.cursorRow - 1;
                    if (self.cursorRow < 0) {
                        self.cursorRow = 0;
                    }
                    self.stateCode = 1;
                    self.getImgPoint();
                    // The cursor counts as off the top when its y is less than one tile height
                    // (28) below boardY, or when its x is negative.
                    if (self.drawY < (self.cellHeight << 1) + self.boardY || self.centerX < 0) {
                        self.moveDirectionY--;
                        self.connectTick = 1;
                        if (self.moveDirectionY < 0) {
                            App_war2 owner = self;
                            // With dialogFlag 0 nothing is reloaded, and cursor and view both step
                            // back so the move has no effect.
                            if (self.dialogFlag == 0) {
                                owner.cursorRow++;
                                owner.moveDirectionY++;
                            } else if (owner.originY > 0) {
                                // centerX and drawY are reused as scratch here, so they no
                                // longer hold the cursor position. Example with moveDirectionY -1:
                                // moveDirectionY becomes 30 - 1 - 10 = 19, the shift is 19 - (-1) = 20,
                                // cursorRow gains 20 and originY loses 20. From an origin of 12
                                // that gives -8, so the shift drops to 12 and the origin to 0.
                                // drawY then holds the 30 - shift rows that survive.
                                owner.drawY = owner.moveDirectionY;
                                owner.moveDirectionY = owner.gridRows - 1 - owner.animStep;
                                owner.centerX = owner.moveDirectionY - owner.drawY;
                                owner.cursorRow += owner.centerX;
                                owner.originY -= owner.centerX;
                                if (owner.originY < 0) {
                                    owner.centerX += owner.originY;
                                    owner.originY = 0;
                                }
                                owner.drawY = owner.gridRows - owner.centerX;
                                // Rows move down by the shift, so each column is copied from the
                                // bottom row upward. Every source row lies above its destination
                                // and is read before any write reaches it. The top shift rows are
                                // then zeroed.
                                owner.colCount = 0;
                                while (owner.colCount < owner.mapWidth) {
                                    owner.index = 0;
                                    while (owner.index < owner.drawY) {
                                        owner.cellTypes[owner.colCount + owner.mapWidth * (owner.gridRows - 1 - owner.index)] = owner.cellTypes[owner.colCount
                                                + owner.mapWidth * (owner.gridRows - 1 - owner.index - owner.centerX)];
                                        owner.cellStates[owner.colCount + owner.mapWidth * (owner.gridRows - 1 - owner.index)] = owner.cellStates[owner.colCount
                                                + owner.mapWidth * (owner.gridRows - 1 - owner.index - owner.centerX)];
                                        owner.index++;
                                    }
                                    owner.index = owner.drawY;
                                    while (owner.index < owner.gridRows) {
                                        owner.cellTypes[owner.colCount + owner.mapWidth * (owner.gridRows - 1 - owner.index)] = 0;
                                        owner.cellStates[owner.colCount + owner.mapWidth * (owner.gridRows - 1 - owner.index)] = 0;
                                        owner.index++;
                                    }
                                    owner.colCount++;
                                }
                                // Passes the new origin, the full buffer width and a height equal
                                // to the shift, which is the band just zeroed at the top.
                                owner.loadMapArea(owner.originX, owner.originY, owner.mapWidth, owner.centerX);
                                // Clearing dialogFlag makes the branch above undo the next overflow
                                // until dialogFlag is set again.
                                owner.dialogFlag = 0;
                            }
                        }
                    }
                } else if (pressed == 8) {
                    // Cursor down; scroll the tile buffer up when the view reaches its bottom
                    App_war2 self = game;
                    game.cursorRow = self.cursorRow + 1;
                    if (self.cursorRow > self.gridRows - 1) {
                        self.cursorRow = self.gridRows - 1;
                    }
                    self.stateCode = 1;
                    self.getImgPoint();
                    // The cursor counts as off the bottom when its y passes screenHeight, or when
                    // its right edge passes screenWidth (x + 54 > 176).
                    if (self.drawY > self.screenHeight || (self.cardCount << 1) + self.centerX > self.screenWidth) {
                        self.moveDirectionY++;
                        self.connectTick = 1;
                        // The bottom limit of moveDirectionY is gridRows - animStep = 20.
                        if (self.moveDirectionY >= self.gridRows - self.animStep) {
                            if (self.dialogFlag == 0) {
                                self.cursorRow--;
                                self.moveDirectionY--;
                            } else if (self.originY + self.gridRows <= 539) {
                                // A shift happens only while originY is at most 509. Example
                                // with moveDirectionY 20: the shift is 20, moveDirectionY restarts at 0,
                                // cursorRow drops by 20 and originY rises by 20. From an origin
                                // of 500 it would reach 520, above the cap 540 - 30 = 510, so the
                                // shift becomes 20 - 520 + 510 = 10 and the origin 510. drawY
                                // holds the rows kept.
                                self.centerX = self.moveDirectionY;
                                self.moveDirectionY = 0;
                                self.cursorRow -= self.centerX;
                                self.originY += self.centerX;
                                if (self.originY > 540 - self.gridRows) {
                                    self.centerX = self.centerX - self.originY + 540 - self.gridRows;
                                    self.originY = 540 - self.gridRows;
                                }
                                self.drawY = self.gridRows - self.centerX;
                                // Rows move up, so the copy runs from the top down. Each source
                                // row (row + shift) is read before it is overwritten, and the last
                                // shift rows are then zeroed.
                                self.colCount = 0;
                                while (self.colCount < self.mapWidth) {
                                    self.index = 0;
                                    while (self.index < self.drawY) {
                                        self.cellTypes[self.colCount + self.mapWidth * self.index] = self.cellTypes[self.colCount
                                                + self.mapWidth * (self.index + self.centerX)];
                                        self.cellStates[self.colCount + self.mapWidth * self.index] = self.cellStates[self.colCount
                                                + self.mapWidth * (self.index + self.centerX)];
                                        self.index++;
                                    }
                                    self.index = self.drawY;
                                    while (self.index < self.gridRows) {
                                        self.cellTypes[self.colCount + self.mapWidth * self.index] = 0;
                                        self.cellStates[self.colCount + self.mapWidth * self.index] = 0;
                                        self.index++;
                                    }
                                    self.colCount++;
                                }
                                // Loads the bottom band: y starts at originY plus the rows
                                // kept, over the full width, with a height equal to the shift.
                                self.loadMapArea(self.originX, self.originY + self.drawY, self.mapWidth, self.centerX);
                                self.dialogFlag = 0;
                            }
                        }
                    }
                } else if (pressed == 7) {
                    // Cursor to the next column; scroll the tile buffer when the view reaches its edge
                    App_war2 self = game;
                    // Key 7 moves cursorCol to the next column, clamped at mapWidth - 1 = 29.
                    game.cursorCol = self.cursorCol + 1;
                    if (self.cursorCol > self.mapWidth - 1) {
                        self.cursorCol = self.mapWidth - 1;
                    }
                    self.stateCode = 1;
                    self.getImgPoint();
                    // The cursor counts as off the right when its right edge passes 176, or when
                    // its y is less than one tile height below boardY.
                    if ((self.cardCount << 1) + self.centerX > self.screenWidth || self.drawY < (self.cellHeight << 1) + self.boardY) {
                        self.moveDirectionX++;
                        self.connectTick = 1;
                        // The right limit of moveDirectionX is mapWidth - blinkRate = 25.
                        if (self.moveDirectionX >= self.mapWidth - self.blinkRate) {
                            if (self.dialogFlag == 0) {
                                self.cursorCol--;
                                self.moveDirectionX--;
                            } else if (self.originX + self.mapWidth <= 539) {
                                // Unlike rows, the view column restarts at cellWidth, not 0.
                                // Example with moveDirectionX 25: the shift is 25 - 10 = 15, moveDirectionX
                                // becomes 10, cursorCol loses 15 and originX gains 15. From 505
                                // the origin would reach 520, so it is capped at 510 and the shift
                                // becomes 15 - 520 + 510 = 5. drawY holds the columns kept.
                                self.centerX = self.moveDirectionX - self.cellWidth;
                                self.moveDirectionX = self.cellWidth;
                                self.cursorCol -= self.centerX;
                                self.originX += self.centerX;
                                if (self.originX > 540 - self.mapWidth) {
                                    self.centerX = self.centerX - self.originX + 540 - self.mapWidth;
                                    self.originX = 540 - self.mapWidth;
                                }
                                self.drawY = self.mapWidth - self.centerX;
                                // Inside each row, columns move left by the shift. Copying runs
                                // left to right, so sources at higher indexes are read before
                                // being overwritten. The rightmost shift columns are then zeroed.
                                self.colCount = 0;
                                while (self.colCount < self.gridRows) {
                                    self.index = 0;
                                    while (self.index < self.drawY) {
                                        self.cellTypes[self.index + self.mapWidth * self.colCount] = self.cellTypes[self.index
                                                + self.centerX + self.mapWidth * self.colCount];
                                        self.cellStates[self.index + self.mapWidth * self.colCount] = self.cellStates[self.index
                                                + self.centerX + self.mapWidth * self.colCount];
                                        self.index++;
                                    }
                                    self.index = self.drawY;
                                    while (self.index < self.mapWidth) {
                                        self.cellTypes[self.index + self.mapWidth * self.colCount] = 0;
                                        self.cellStates[self.index + self.mapWidth * self.colCount] = 0;
                                        self.index++;
                                    }
                                    self.colCount++;
                                }
                                // Loads the right band: x starts past the kept columns, with a
                                // width equal to the shift and the full buffer height.
                                self.loadMapArea(self.originX + self.drawY, self.originY, self.centerX, self.gridRows);
                                self.dialogFlag = 0;
                            }
                        }
                    }
                } else if (pressed == 9) {
                    // Cursor to the previous column; scroll the tile buffer when the view reaches its edge
                    App_war2 self = game;
                    game.cursorCol = self.cursorCol - 1;
                    if (self.cursorCol < 0) {
                        self.cursorCol = 0;
                    }
                    self.stateCode = 1;
                    self.getImgPoint();
                    // The cursor counts as off the left when its x is negative, or when its y
                    // passes the screen bottom.
                    if (self.centerX < 0 || self.drawY > self.screenHeight) {
                        self.moveDirectionX--;
                        self.connectTick = 1;
                        // The left limit of moveDirectionX is cellWidth 10. With originX already 0 no
                        // shift is possible, and the view is left where the decrement put it.
                        if (self.moveDirectionX < self.cellWidth) {
                            if (self.dialogFlag == 0) {
                                self.cursorCol++;
                                self.moveDirectionX++;
                            } else if (self.originX > 0) {
                                // Example with moveDirectionX 9: moveDirectionX becomes 30 - 1 - 5 = 24, the
                                // shift is 24 - 9 = 15, cursorCol gains 15 and originX loses
                                // 15. From an origin of 6 that gives -9, so the shift drops to 6
                                // and the origin to 0.
                                self.drawY = self.moveDirectionX;
                                self.moveDirectionX = self.mapWidth - 1 - self.blinkRate;
                                self.centerX = self.moveDirectionX - self.drawY;
                                self.cursorCol += self.centerX;
                                self.originX -= self.centerX;
                                if (self.originX < 0) {
                                    self.centerX += self.originX;
                                    self.originX = 0;
                                }
                                self.drawY = self.mapWidth - self.centerX;
                                self.colCount = 0;
                                // Columns move right, so each row is copied from its right end
                                // leftward. Column c - shift is read before column c is written,
                                // and the leftmost shift columns end up zeroed.
                                while (self.colCount < self.gridRows) {
                                    self.index = 0;
                                    while (self.index < self.drawY) {
                                        self.cellTypes[self.mapWidth - 1 - self.index + self.mapWidth * self.colCount] = self.cellTypes[self.mapWidth
                                                - 1 - self.index - self.centerX + self.mapWidth * self.colCount];
                                        self.cellStates[self.mapWidth - 1 - self.index + self.mapWidth * self.colCount] = self.cellStates[self.mapWidth
                                                - 1 - self.index - self.centerX + self.mapWidth * self.colCount];
                                        self.index++;
                                    }
                                    self.index = self.drawY;
                                    while (self.index < self.mapWidth) {
                                        self.cellTypes[self.mapWidth - 1 - self.index + self.mapWidth * self.colCount] = 0;
                                        self.cellStates[self.mapWidth - 1 - self.index + self.mapWidth * self.colCount] = 0;
                                        self.index++;
                                    }
                                    self.colCount++;
                                }
                                // Loads the left band: x at the new origin, with a width equal to
                                // the shift and the full buffer height.
                                self.loadMapArea(self.originX, self.originY, self.centerX, self.gridRows);
                                self.dialogFlag = 0;
                            }
                        }
                    }
                }
            } else {
                // Keys 2 and 53 run action 20 at once, without the pendingDelay that menu
                // confirmations use.
                game.dialogCode = 20;
                game.dispatchAction();
            }
            // Every map key, including those that just opened a menu, is also passed to
            // handleAltKey.
            game.handleAltKey(pressed);
        } else if (currentEvent == 300) {
            // Screen 300: key 1 closes layer "B" and restores attackCount, and key 0 opens
            // player info for the value of ui item 0. Both ask for a level-1 redraw, and other
            // keys do nothing.
            if (key == 1) {
                gameUi.setText("B");
                handleEvent(attackCount);
                int repaint = 1;
                App_war2 game = this;
                stateCode = repaint;
            } else if (key == 0) {
                openPlayerInfo(gameUi.readText(0));
                int repaint = 1;
                App_war2 game = this;
                stateCode = repaint;
            }
        } else if (currentEvent == 311) {
            // Screen 311: keys 7 and 9 move scoreStepC with wrap-around. cardGap is then
            // adjusted so the selected row stays between y 31 and screenHeight - 18 -
            // cityRowHeight, with rows cityRowHeight + 6 apart.
            if (key == 7) {
                scoreStepC--;
                if (scoreStepC < 0) {
                    scoreStepC = cityCount2 - 1;
                }
                // After a wrap to row 0 from a scrolled list, this test alone brings cardGap
                // back to 31, because row 0's top is then cardGap itself.
                if (cardGap + scoreStepC * (cityRowHeight + 6) < 31) {
                    cardGap = 31 - (cityRowHeight + 6) * scoreStepC;
                }
                // Example with cityRowHeight 20 (pitch 26): row 7's top is cardGap + 182. If
                // that exceeds 208 - 18 - 20 = 170, cardGap becomes 31 + 208 - 47 - 26 * 8 =
                // -16, which puts the row top at 166.
                if (cardGap + scoreStepC * (cityRowHeight + 6) > screenHeight - 18 - cityRowHeight) {
                    cardGap = 31 + screenHeight - 45 - 2 - (cityRowHeight + 6) * (scoreStepC + 1);
                }
            } else if (key == 9) {
                scoreStepC++;
                if (scoreStepC >= cityCount2) {
                    scoreStepC = 0;
                }
                if (cardGap + scoreStepC * (cityRowHeight + 6) < 31) {
                    cardGap = 31 - (cityRowHeight + 6) * scoreStepC;
                }
                if (cardGap + scoreStepC * (cityRowHeight + 6) > screenHeight - 18 - cityRowHeight) {
                    cardGap = 31 + screenHeight - 45 - 2 - (cityRowHeight + 6) * (scoreStepC + 1);
                }
            } else if (key == 1) {
                handleEvent(defaultEvent);
                int repaint = 1;
                App_war2 game = this;
                stateCode = repaint;
            } else if (key == 0 || key == 2) {
                // Keys 0 and 2 store the highlighted row in iconIndex and open screen 312.
                iconIndex = scoreStepC;
                handleEvent(312);
                int repaint = 1;
                App_war2 game = this;
                stateCode = repaint;
            }
        } else if (currentEvent != 1 && currentEvent != 201) {
            // Every screen except the city view (1, 201) is handled in this chain. Popup screens
            // 2, 202, 21, 31 and 41 are handled at its very end, and action-menu screens 3, 22 and
            // 43 just before that.
            if (currentEvent != 2 && currentEvent != 202 && currentEvent != 21 && currentEvent != 31 && currentEvent != 41) {
                if (currentEvent != 3 && currentEvent != 22 && currentEvent != 43) {
                    // Screen 4 walks chatArray. Keys 1 and 6 switch back to actionList, restore
                    // the list position saved when the popup entry was chosen, and close the menu.
                    // Keys 2 and 0 queue the entry's action code behind an pendingDelay of 5.
                    if (currentEvent == 4) {
                        if (key != 1 && key != 6) {
                            if (key != 2 && key != 0) {
                                moveListCursor(key);
                            } else {
                                dialogCode = chatArray.getIntAt(cardTop);
                                App_war2 game = this;
                                pendingDelay = 5;
                            }
                        } else {
                            activeList = actionList;
                            cardTop = activePlayer;
                            listTop = storedY;
                            reapplyMode();
                        }
                    } else if (currentEvent == -44) {
                        // Screen -44 reacts only to key 1. It closes the menu and then assigns
                        // screen 1 directly, outside handleEvent.
                        if (key == 1) {
                            reapplyMode();
                            if (currentEvent != 1 || currentEvent != 201) {
                                currentEvent = 1;
                            }
                        }
                    } else if (currentEvent == 600) {
                        // Office screen. Keys 5 and 1 return to lastScene, and 2 and 0 act on
                        // the current tab's selection. Keys 6 and 8 move sideways or switch tab, 7
                        // and 9 move within the tab, and 4 runs action 6.
                        if (key != 5 && key != 1) {
                            if (key != 2 && key != 0) {
                                if (key == 6) {
                                    // Commands 8 and 9 form a side column paired with 0 and 7: key
                                    // 6 moves 8 to 0 and 9 to 7, key 8 does the reverse, and only
                                    // other positions switch tab. On tab 1 the fixed rows 0 and 1
                                    // are paired the same way.
                                    if (activeTab == 0 && menuStateE == 8) {
                                        menuStateE = 0;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    } else if (activeTab == 0 && menuStateE == 9) {
                                        menuStateE = 7;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    } else if (activeTab == 1 && menuStateF == 1) {
                                        menuStateF = 0;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    } else {
                                        ackCount = 1;
                                        int repaint = 2;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                        activeTab--;
                                        // Adding 4 before the modulo keeps the tab in 0..3: from 0
                                        // the decrement gives -1, and (-1 + 4) % 4 = 3.
                                        activeTab = (activeTab + 4) % 4;
                                    }
                                } else if (key == 8) {
                                    if (activeTab == 0 && menuStateE == 0) {
                                        menuStateE = 8;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    } else if (activeTab == 0 && menuStateE == 7) {
                                        menuStateE = 9;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    } else if (activeTab == 1 && menuStateF == 0) {
                                        menuStateF = 1;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    } else {
                                        downArrowFlash2 = 1;
                                        int repaint = 2;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                        activeTab++;
                                        activeTab %= 4;
                                    }
                                } else if (key == 7) {
                                    int repaint = 1;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                    if (activeTab == 0) {
                                        // Commands 0..7 wrap among themselves, and 8 and 9 only
                                        // toggle with each other, so vertical keys never cross
                                        // between the two groups.
                                        if (menuStateE < 8) {
                                            menuStateE--;
                                            menuStateE = (menuStateE + 8) % 8;
                                        } else if (menuStateE == 8) {
                                            menuStateE = 9;
                                        } else if (menuStateE == 9) {
                                            menuStateE = 8;
                                        }
                                    } else if (activeTab == 1) {
                                        // Nothing moves when no officers are listed. Up from a
                                        // fixed row (0 or 1) jumps to the last officer row,
                                        // skillCount + 1. Otherwise the cursor steps back one,
                                        // so officer row 2 goes to fixed row 1.
                                        if (skillCount > 0) {
                                            if (menuStateF < 2) {
                                                menuStateF = skillCount + 1;
                                            } else {
                                                menuStateF--;
                                            }
                                            // Fixed rows reset the scroll. Officer rows are 119
                                            // pixels apart below a 27-pixel header (margin +
                                            // 7), and the visible height is buttonH - 24.
                                            // Example with buttonH 200, menuStateF 3 and
                                            // scroll 0: the bottom 2 * 119 + 27 = 265 exceeds 176,
                                            // so listOffsetA becomes 176 - 238 - 27 = -89.
                                            if (menuStateF < 2) {
                                                listOffsetA = 0;
                                            } else if ((menuStateF - 2) * (margin * 5 + 19) + listOffsetA < 0) {
                                                listOffsetA = -1 * (menuStateF - 2) * (margin * 5 + 19) - margin - 7;
                                            } else if ((menuStateF - 2 + 1) * (margin * 5 + 19) + margin + 7 > buttonH - 14 - 10 - listOffsetA) {
                                                listOffsetA = buttonH - 14 - 10 - (menuStateF - 2 + 1) * (margin * 5 + 19) - margin - 7;
                                            }
                                            leftArrowFlash = 2;
                                            int nextRepaint = 3;
                                            App_war2 self = this;
                                            stateCode = nextRepaint;
                                        }
                                    } else if (activeTab == 2) {
                                        // Units wrap over 20 rows of 23 pixels. Moving up pulls
                                        // the scroll down when the row top is above 0, and up when
                                        // menuStateG + 3 rows no longer fit in buttonH - 24.
                                        menuStateG--;
                                        menuStateG = (menuStateG + 20) % 20;
                                        if (menuStateG * (margin + 3) + listOffsetB < 0) {
                                            listOffsetB = -1 * (menuStateG * (margin + 3));
                                        } else if ((menuStateG + 3) * (margin + 3) > buttonH - 14 - 10 - listOffsetB) {
                                            listOffsetB = buttonH - 14 - 10 - (menuStateG + 3) * (margin + 3);
                                        }
                                        leftArrowFlash = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        stateCode = nextRepaint;
                                    } else if (activeTab == 3) {
                                        // Info entries run 0..9. Entry 5 is tested by copying
                                        // corps into textBuffer and reading its length, so
                                        // this overwrites any pending buffer content.
                                        menuStateH--;
                                        if (menuStateH == 5) {
                                            textBuffer.clearBuffer();
                                            textBuffer.appendString(corps);
                                            // Entry 5 is skipped when it has no text
                                            if (textBuffer.length() == 0) {
                                                menuStateH--;
                                            }
                                        }
                                        // Scrolling only corrects rows that went above the top.
                                        // Wrapping from 0 to 9 aligns the bottom of 13 rows of 25
                                        // pixels plus a 47-pixel header with the panel bottom:
                                        // with buttonH 200 that is 176 - 325 - 47 = -196.
                                        if (menuStateH == 1) {
                                            if (45 + listOffsetC < 0) {
                                                listOffsetC = -1 * (margin + 5) - 45;
                                            }
                                        } else if (menuStateH > 1 && menuStateH < 6) {
                                            if ((menuStateH + 1) * (margin + 5) + 45 + listOffsetC < 0) {
                                                listOffsetC = -1 * ((menuStateH + 1) * (margin + 5)) - 45;
                                            }
                                        } else if (menuStateH == 0) {
                                            listOffsetC = 0;
                                        } else if (menuStateH < 0) {
                                            menuStateH = 9;
                                            listOffsetC = buttonH - 14 - 10 - 13 * (margin + 5) - 47;
                                        }
                                        leftArrowFlash = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        stateCode = nextRepaint;
                                    }
                                } else if (key == 9) {
                                    int repaint = 1;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                    if (activeTab == 0) {
                                        if (menuStateE < 8) {
                                            menuStateE++;
                                            menuStateE %= 8;
                                        } else if (menuStateE == 8) {
                                            menuStateE = 9;
                                        } else if (menuStateE == 9) {
                                            menuStateE = 8;
                                        }
                                    } else if (activeTab == 1) {
                                        // Down from a fixed row enters the first officer at row 2.
                                        // Past the last officer it wraps to 0, where (0 - 2) * 119
                                        // + listOffsetA is negative for any scroll below 238, so
                                        // the scroll returns to 0.
                                        if (skillCount > 0) {
                                            if (menuStateF < 2) {
                                                menuStateF = 2;
                                            } else {
                                                menuStateF++;
                                                if (menuStateF > skillCount + 1) {
                                                    menuStateF = 0;
                                                }
                                            }
                                            if ((menuStateF - 2 + 1) * (margin * 5 + 19) + margin + 7 > buttonH - 14 - 10 - listOffsetA) {
                                                listOffsetA = buttonH - 14 - 10 - (menuStateF - 2 + 1) * (margin * 5 + 19) - margin - 7;
                                            } else if ((menuStateF - 2) * (margin * 5 + 19) + listOffsetA < 0) {
                                                listOffsetA = 0;
                                            }
                                            downArrowFlash = 2;
                                            int nextRepaint = 3;
                                            App_war2 self = this;
                                            stateCode = nextRepaint;
                                        }
                                    } else if (activeTab == 2) {
                                        menuStateG++;
                                        menuStateG %= 20;
                                        // Units 16..19 are bounded with one row more (menuStateG +
                                        // 3) than units 0..15 (menuStateG + 2). The confirm branch
                                        // likewise treats indexes above 15 separately.
                                        if (menuStateG < 16) {
                                            if ((menuStateG + 2) * (margin + 3) > buttonH - 14 - 10 - listOffsetB) {
                                                listOffsetB = buttonH - 14 - 10 - (menuStateG + 2) * (margin + 3);
                                            } else if (menuStateG * (margin + 3) + listOffsetB < 0) {
                                                listOffsetB = -1 * (menuStateG * (margin + 3));
                                            }
                                        } else if ((menuStateG + 3) * (margin + 3) > buttonH - 14 - 10 - listOffsetB) {
                                            listOffsetB = buttonH - 14 - 10 - (menuStateG + 3) * (margin + 3);
                                        }
                                        downArrowFlash = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        stateCode = nextRepaint;
                                    } else if (activeTab == 3) {
                                        // Moving down, entry 5 is skipped when corps is empty.
                                        // Entry 6 is bounded as if it were row 9, and entries 7..9
                                        // as rows 11..13 (index + 4). Stepping past 9 wraps to 0
                                        // and resets the scroll.
                                        menuStateH++;
                                        if (menuStateH == 5) {
                                            textBuffer.clearBuffer();
                                            textBuffer.appendString(corps);
                                            // Entry 5 is skipped when it has no text
                                            if (textBuffer.length() == 0) {
                                                menuStateH++;
                                            }
                                        }
                                        if (menuStateH != 1) {
                                            if (menuStateH > 1 && menuStateH < 6) {
                                                if ((menuStateH + 2) * (margin + 5) + 47 > buttonH - 14 - 10 - listOffsetC) {
                                                    listOffsetC = buttonH - 14 - 10 - (menuStateH + 2) * (margin + 5) - 47;
                                                }
                                            } else if (menuStateH == 6) {
                                                if (9 * (margin + 5) + 47 > buttonH - 14 - 10 - listOffsetC) {
                                                    listOffsetC = buttonH - 14 - 10 - 9 * (margin + 5) - 47;
                                                }
                                            } else if (menuStateH > 6 && menuStateH < 10) {
                                                if ((menuStateH + 4) * (margin + 5) + 47 > buttonH - 14 - 10 - listOffsetC) {
                                                    listOffsetC = buttonH - 14 - 10 - (menuStateH + 4) * (margin + 5) - 47;
                                                }
                                            } else if (menuStateH > 9) {
                                                menuStateH = 0;
                                                listOffsetC = 0;
                                            }
                                        }
                                        downArrowFlash = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        stateCode = nextRepaint;
                                    }
                                } else if (key == 4) {
                                    // Key 4 runs action 6 immediately, without the pendingDelay.
                                    dialogCode = 6;
                                    dispatchAction();
                                }
                            } else if (activeTab == 0) {
                                // Confirm on the command tab: commands 7 and 9 send fixed
                                // requests. Every other index fills chatArray with its own code
                                // list, resets the list cursor and sets abandonCount 10 and lastMenuEvent
                                // 3, while the screen itself stays 600 here.
                                if (menuStateE == 7) {
                                    buildPageUrl(1201);
                                    textBuffer.appendString("!101211&ispage=1");
                                    flushCommands2();
                                } else if (menuStateE == 9) {
                                    buildPageUrl(513);
                                    textBuffer.appendString("!502!100510&ispage=1");
                                    flushCommands2();
                                } else {
                                    int repaint = 1;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                    cardTop = 0;
                                    listTop = 0;
                                    chatArray.clear();
                                    if (menuStateE == 0) {
                                        chatArray.addInt(120);
                                        chatArray.addInt(121);
                                    } else if (menuStateE == 1) {
                                        chatArray.addInt(122);
                                        chatArray.addInt(139);
                                        chatArray.addInt(123);
                                    } else if (menuStateE == 2) {
                                        chatArray.addInt(124);
                                        chatArray.addInt(125);
                                        chatArray.addInt(144);
                                    } else if (menuStateE == 3) {
                                        chatArray.addInt(126);
                                        chatArray.addInt(140);
                                        chatArray.addInt(127);
                                        chatArray.addInt(128);
                                    } else if (menuStateE == 4) {
                                        chatArray.addInt(129);
                                        chatArray.addInt(141);
                                        chatArray.addInt(130);
                                        chatArray.addInt(131);
                                    } else if (menuStateE == 5) {
                                        chatArray.addInt(132);
                                        chatArray.addInt(142);
                                        chatArray.addInt(133);
                                        chatArray.addInt(134);
                                    } else if (menuStateE == 6) {
                                        chatArray.addInt(135);
                                        chatArray.addInt(143);
                                        chatArray.addInt(136);
                                        chatArray.addInt(137);
                                    } else if (menuStateE == 8) {
                                        chatArray.addInt(138);
                                        chatArray.addInt(122);
                                    }
                                    activeList = chatArray;
                                    abandonCount = 10;
                                    lastMenuEvent = 3;
                                }
                            } else if (activeTab == 1) {
                                // Confirm on the officer tab. Row 0 needs findBuilding(9) to
                                // return a table index; on -1 a message is shown and nothing is
                                // sent. The request carries that index's id, its level and
                                // position index - 39. Row 1 does the same with findBuilding(10).
                                // Officer rows send that officer's id and status with
                                // getBuildingLevel(10).
                                if (menuStateF == 0) {
                                    centerX = findBuilding(9);
                                    if (centerX == -1) {
                                        menuStateC = -1;
                                        showMessage("\u6ca1\u6709\u519b\u6821 \u4e0d\u80fd\u62db\u52df\u519b\u5b98");
                                    } else {
                                        buildPageUrl(701);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(502);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(511);
                                        appendSeparatedInt(slotLevels[centerX]);
                                        appendSeparatedInt(9);
                                        appendSeparatedInt(centerX - 39);
                                        textBuffer.appendString("!1801&ispage=1&buildingId=");
                                        textBuffer.appendCode(slotLevels[centerX]);
                                        textBuffer.appendString("&position=");
                                        textBuffer.appendCode(centerX - 39);
                                        textBuffer.appendString("&level=");
                                        textBuffer.appendCode(buildingLevels2[centerX]);
                                        flushCommands2();
                                    }
                                } else if (menuStateF == 1) {
                                    centerX = findBuilding(10);
                                    if (centerX == -1) {
                                        menuStateC = -1;
                                        showMessage("\u6ca1\u6709\u53c2\u8c0b\u90e8 \u4e0d\u80fd\u4efb\u547d\u5e02\u957f");
                                    } else {
                                        buildPageUrl(1805);
                                        textBuffer.appendString("!101811&ispage=1&buildingId=");
                                        textBuffer.appendCode(slotLevels[centerX]);
                                        textBuffer.appendString("&position=");
                                        textBuffer.appendCode(centerX - 39);
                                        flushCommands2();
                                    }
                                } else if (skillCount > 0) {
                                    buildPageUrl(1802);
                                    textBuffer.appendString(",");
                                    textBuffer.appendCode(allyIds[menuStateF - 2]);
                                    textBuffer.appendString("!101802&ispage=1&status=");
                                    textBuffer.appendCode(allyStatuses[menuStateF - 2]);
                                    textBuffer.appendString("&level=");
                                    textBuffer.appendCode(getBuildingLevel(10));
                                    flushCommands2();
                                }
                            } else if (activeTab == 2) {
                                // Units above 15 are checked against buildingLevels2[72], the entry
                                // sent as position 33. The failure text quotes the required level
                                // and getBuildingLevel(7).
                                if (menuStateG > 15) {
                                    if (armyFactoryLevels[armyKinds[menuStateG] - 1] > buildingLevels2[72]) {
                                        menuStateC = -1;
                                        textBuffer.clearBuffer();
                                        textBuffer.appendString("\u9700\u8981\u56f4\u5899");
                                        textBuffer.appendCode(armyFactoryLevels[armyKinds[menuStateG] - 1]);
                                        textBuffer.appendString("\u7ea7 \u5f53\u524d\u56f4\u5899");
                                        textBuffer.appendCode(getBuildingLevel(7));
                                        textBuffer.appendString("\u7ea7\n\u65e0\u6cd5\u5efa\u9020\u57ce\u9632");
                                        commandText = null;
                                        commandText = textBuffer.toString();
                                        showMessage(commandText);
                                    } else {
                                        buildPageUrl(513);
                                        textBuffer.appendString("!801,");
                                        textBuffer.appendCode(slotLevels[72]);
                                        textBuffer.appendString("!100802&ispage=1&buildingId=");
                                        textBuffer.appendCode(slotLevels[72]);
                                        textBuffer.appendString("&position=33&level=");
                                        textBuffer.appendCode(buildingLevels2[72]);
                                        textBuffer.appendString("&armyType=");
                                        textBuffer.appendCode(armyKinds[menuStateG]);
                                        flushCommands2();
                                    }
                                } else {
                                    App_war2 game = this;
                                    menuStateC = 0;
                                    // The labelled block is left early through break only when
                                    // findTrainingBuilding finds a building and the special
                                    // requirement holds. Every other path falls into the message
                                    // builder, which sets menuStateC to -1. The test after the
                                    // block then picks message or request.
                                    check: {
                                        if (game.findTrainingBuilding() != -1) {
                                            App_war2 self = game;
                                            int allowed;
                                            // A requirement of 0 passes outright. A requirement of
                                            // 1..10 is compared with getBuildingLevel(18). Above
                                            // 10, the requirement minus 10 is compared with
                                            // getBuildingLevel(19), so 13 passes only when that
                                            // level is at least 3.
                                            if (game.armyNavyLevels[self.armyKinds[self.menuStateG] - 1] == 0) {
                                                allowed = 1;
                                            } else if (self.armyNavyLevels[self.armyKinds[self.menuStateG] - 1] < 11) {
                                                if (self.armyNavyLevels[self.armyKinds[self.menuStateG] - 1] <= self.getBuildingLevel(18)) {
                                                    allowed = 1;
                                                } else {
                                                    allowed = 0;
                                                }
                                            } else if (self.armyNavyLevels[self.armyKinds[self.menuStateG] - 1] - 10
                                                    <= self.getBuildingLevel(19)) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                            if (allowed != 0) {
                                                break check;
                                            }
                                        }
                                        // Build the text listing the missing requirements
                                        game.menuStateC = -1;
                                        game.textBuffer.clearBuffer();
                                        if (game.armyFactoryLevels[game.armyKinds[game.menuStateG] - 1] > game.getBuildingLevel(14)) {
                                            game.textBuffer.appendString("\u9700\u8981\u519b\u5de5\u5382");
                                            game.textBuffer.appendCode(game.armyFactoryLevels[game.armyKinds[game.menuStateG] - 1]);
                                            game.textBuffer.appendString("\u7ea7 \u5f53\u524d");
                                            if (game.getBuildingLevel(14) == 0) {
                                                game.textBuffer.appendString("\u6ca1\u6709\u519b\u5de5\u5382\n");
                                            } else {
                                                game.textBuffer.appendString("\u519b\u5de5\u5382");
                                                game.textBuffer.appendCode(game.getBuildingLevel(14));
                                                game.textBuffer.appendString("\u7ea7\n");
                                            }
                                        }
                                        if (game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1] > 10
                                                && game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1] - 10 > game.getBuildingLevel(19)) {
                                            game.textBuffer.appendString("\u9700\u8981\u822a\u6d77\u534f\u4f1a");
                                            game.textBuffer.appendCode(game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1] - 10);
                                            game.textBuffer.appendString("\u7ea7 \u5f53\u524d");
                                            if (game.getBuildingLevel(19) == 0) {
                                                game.textBuffer.appendString("\u6ca1\u6709\u822a\u6d77\u534f\u4f1a\n");
                                            } else {
                                                game.textBuffer.appendString("\u822a\u6d77\u534f\u4f1a");
                                                game.textBuffer.appendCode(game.getBuildingLevel(19));
                                                game.textBuffer.appendString("\u7ea7\n");
                                            }
                                        }
                                        if (game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1] > 0
                                                && game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1] < 11
                                                && game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1] > game.getBuildingLevel(18)) {
                                            game.textBuffer.appendString("\u9700\u8981\u505c\u673a\u576a");
                                            game.textBuffer.appendCode(game.armyNavyLevels[game.armyKinds[game.menuStateG] - 1]);
                                            game.textBuffer.appendString("\u7ea7 \u5f53\u524d");
                                            if (game.getBuildingLevel(18) == 0) {
                                                game.textBuffer.appendString("\u6ca1\u6709\u505c\u673a\u576a\n");
                                            } else {
                                                game.textBuffer.appendString("\u505c\u673a\u576a");
                                                game.textBuffer.appendCode(game.getBuildingLevel(18));
                                                game.textBuffer.appendString("\u7ea7\n");
                                            }
                                        }
                                        game.textBuffer.appendString("\u65e0\u6cd5\u8bad\u7ec3\u90e8\u961f");
                                    }
                                    if (menuStateC == -1) {
                                        commandText = null;
                                        commandText = textBuffer.toString();
                                        showMessage(commandText);
                                    } else {
                                        // findTrainingBuilding is called a second time to obtain
                                        // the slot. candidateIndexes turns it into the position sent,
                                        // and the id and level are read at position + 39.
                                        centerX = findTrainingBuilding();
                                        buildPageUrl(513);
                                        textBuffer.appendString("!801,");
                                        textBuffer.appendCode(slotLevels[candidateIndexes[centerX] + 39]);
                                        textBuffer.appendString("!100802&ispage=1&buildingId=");
                                        textBuffer.appendCode(slotLevels[candidateIndexes[centerX] + 39]);
                                        textBuffer.appendString("&position=");
                                        textBuffer.appendCode(candidateIndexes[centerX]);
                                        textBuffer.appendString("&level=");
                                        textBuffer.appendCode(buildingLevels2[candidateIndexes[centerX] + 39]);
                                        textBuffer.appendString("&armyType=");
                                        textBuffer.appendCode(armyKinds[menuStateG]);
                                        flushCommands2();
                                    }
                                }
                            } else if (menuStateH == 0) {
                                // Confirm on the info tab (activeTab 3): each entry sends a
                                // request, runs an action or shows fixed text. Entries 0 and 9
                                // send the same request and differ only in md, entry 7 repeats the
                                // officer tab's row-0 check, and entry 8 sends itemFlagH.
                                buildPageUrl(206);
                                textBuffer.appendCharCode(33);
                                textBuffer.appendCode(100210);
                                textBuffer.appendString("&ispage=1&md=nm");
                                flushCommands2();
                            } else if (menuStateH == 1) {
                                buildPageUrl(501);
                                textBuffer.appendString("!101206&ispage=1&buildingId=");
                                textBuffer.appendCode(slotLevels[43]);
                                flushCommands2();
                            } else if (menuStateH == 2) {
                                dialogCode = 72;
                                dispatchAction();
                            } else if (menuStateH == 3) {
                                menuStateC = -1;
                                showMessage("\u63d0\u5347\u804c\u4f4d\u9700\u8981\u5e02\u653f\u5385\u7684\u7b49\u7ea7\u3001\u7edf\u5e05\u7684\u519b\u8854\u3001\u9ec4\u91d1\u7684\u6570\u91cf\u8fbe\u5230\u4e00\u5b9a\u6761\u4ef6\u3002\u804c\u4f4d\u8fd8\u662f\u63d0\u5347\u519b\u8854\u7684\u57fa\u7840\u3002");
                                // attackCount is assigned after showMessage, so 600 is the
                                // value in place once that call returns.
                                attackCount = 600;
                            } else if (menuStateH == 4) {
                                menuStateC = -1;
                                showMessage("\u519b\u8854\u6bcf\u5347\u9ad8\u4e00\u7ea7\uff0c\u73a9\u5bb6\u5c31\u80fd\u591a\u7edf\u6cbb\u4e00\u5ea7\u57ce\u5e02\u3002\u5728\u58f0\u671b\u8fbe\u5230\u540e\uff0c\u4f60\u53ea\u8981\u5728\u91ce\u5730\u6536\u96c6\u5230\u8981\u6c42\u7684\u7269\u54c1\u5c31\u80fd\u63d0\u9ad8\u81ea\u5df1\u7684\u519b\u8854\u3002");
                                attackCount = 600;
                            } else if (menuStateH == 5) {
                                dialogCode = 74;
                                dispatchAction();
                            } else if (menuStateH == 6) {
                                buildPageUrl(501);
                                textBuffer.appendString("!100501&ispage=1&buildingId=");
                                textBuffer.appendCode(slotLevels[43]);
                                flushCommands2();
                            } else if (menuStateH == 7) {
                                centerX = findBuilding(9);
                                if (centerX == -1) {
                                    menuStateC = -1;
                                    showMessage("\u6ca1\u6709\u519b\u6821 \u4e0d\u80fd\u62db\u52df\u519b\u5b98");
                                } else {
                                    buildPageUrl(701);
                                    textBuffer.appendCharCode(33);
                                    textBuffer.appendCode(502);
                                    textBuffer.appendCharCode(33);
                                    textBuffer.appendCode(511);
                                    appendSeparatedInt(slotLevels[centerX]);
                                    appendSeparatedInt(9);
                                    appendSeparatedInt(centerX - 39);
                                    textBuffer.appendString("!1801&ispage=1&buildingId=");
                                    textBuffer.appendCode(slotLevels[centerX]);
                                    textBuffer.appendString("&position=");
                                    textBuffer.appendCode(centerX - 39);
                                    textBuffer.appendString("&level=");
                                    textBuffer.appendCode(buildingLevels2[centerX]);
                                    flushCommands2();
                                }
                            } else if (menuStateH == 8) {
                                buildPageUrl(100211);
                                textBuffer.appendString("&gameStatus=");
                                textBuffer.appendCode(itemFlagH);
                                flushCommands2();
                            } else if (menuStateH == 9) {
                                buildPageUrl(206);
                                textBuffer.appendCharCode(33);
                                textBuffer.appendCode(100210);
                                textBuffer.appendString("&ispage=1&md=fg");
                                flushCommands2();
                            }
                        } else {
                            // Keys 5 and 1 leave the office for lastScene with a level-1
                            // redraw.
                            int repaint = 1;
                            App_war2 game = this;
                            stateCode = repaint;
                            handleEvent(lastScene);
                        }
                    } else if (currentEvent == 700) {
                        // Expedition screen. Keys 1 and 4 return to lastScene, 6 and 8 cycle
                        // the three tabs, 7 and 9 move within a tab, 5 opens the office, and 2 and
                        // 0 act on the selected row.
                        if (key != 1 && key != 4) {
                            if (key != 2 && key != 0) {
                                if (key == 6) {
                                    activeSubTab--;
                                    // Adding 3 before the modulo wraps tab 0 back to 2: (-1 + 3) %
                                    // 3 = 2.
                                    activeSubTab = (activeSubTab + 3) % 3;
                                    ackCount = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                } else if (key == 8) {
                                    activeSubTab++;
                                    activeSubTab %= 3;
                                    downArrowFlash2 = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                } else if (key == 7) {
                                    if (activeSubTab == 0) {
                                        if (armyCount3 > 0) {
                                            // Each entry has two selectable rows; the second is skipped when unavailable
                                            if (freeFlag % 2 == 0) {
                                                freeFlag--;
                                                // Adding 2 * armyCount3 before the modulo wraps -1
                                                // to the last row: with 3 entries, row 0 goes to 5.
                                                freeFlag = (freeFlag + (armyCount3 << 1)) % (armyCount3 << 1);
                                            } else if (armyStates.getIntAt(freeFlag / 2) < 2 && armyActions.getIntAt(freeFlag / 2) == 0
                                                    && armyRoundArray.getIntAt(freeFlag / 2) < 60) {
                                                freeFlag--;
                                            } else if (armyActions.getIntAt(freeFlag / 2) != 3) {
                                                freeFlag--;
                                            } else {
                                                freeFlag -= 2;
                                                freeFlag = (freeFlag + (armyCount3 << 1)) % (armyCount3 << 1);
                                            }
                                            // Entries are 56 pixels apart (2 * 20 + 16), and the
                                            // scroll keeps the whole entry between 0 and
                                            // buttonH - 24. Example with buttonH 200:
                                            // entry 3 spans 168..224, past 176, so listYOffset1
                                            // becomes 176 - 224 = -48.
                                            if (freeFlag / 2 * ((margin << 1) + 16) + listYOffset1 < 0) {
                                                listYOffset1 = -1 * (freeFlag / 2 * ((margin << 1) + 16));
                                            } else if ((freeFlag / 2 + 1) * ((margin << 1) + 16) + listYOffset1 > buttonH - 14 - 10) {
                                                listYOffset1 = buttonH - 14 - 10 - (freeFlag / 2 + 1) * ((margin << 1) + 16);
                                            }
                                        }
                                    } else if (activeSubTab == 1) {
                                        // Defences use the same two-row stepping, but an even row
                                        // is selectable only when the type/state/progress test
                                        // holds or the state is 2.
                                        if (guardPage > 0) {
                                            if (freeFlag2 % 2 == 0) {
                                                freeFlag2--;
                                                freeFlag2 = (freeFlag2 + (guardPage << 1)) % (guardPage << 1);
                                            } else if (cardTrashArray.getIntAt(freeFlag2 / 2) < 2 && cardMarketArray.getIntAt(freeFlag2 / 2) == 0
                                                    && cardBonusArray.getIntAt(freeFlag2 / 2) < 60) {
                                                freeFlag2--;
                                            } else if (cardMarketArray.getIntAt(freeFlag2 / 2) == 2) {
                                                freeFlag2--;
                                            } else {
                                                freeFlag2 -= 2;
                                                freeFlag2 = (freeFlag2 + (guardPage << 1)) % (guardPage << 1);
                                            }
                                            if (freeFlag2 / 2 * ((margin << 1) + 16) + listYOffset2 < 0) {
                                                listYOffset2 = -1 * (freeFlag2 / 2 * ((margin << 1) + 16));
                                            } else if ((freeFlag2 / 2 + 1) * ((margin << 1) + 16) + listYOffset2 > buttonH - 14 - 10) {
                                                listYOffset2 = buttonH - 14 - 10 - (freeFlag2 / 2 + 1) * ((margin << 1) + 16);
                                            }
                                        }
                                    } else if (menuRows > 0) {
                                        // History rows are single, and there are menuRows + 1
                                        // of them, the extra one last. It wraps like the others by
                                        // adding the row count before the modulo.
                                        menuStateP--;
                                        menuStateP = (menuStateP + (menuRows + 1)) % (menuRows + 1);
                                        if (menuStateP * ((margin << 1) + 16) + listYOffset3 < 0) {
                                            listYOffset3 = -1 * (menuStateP * ((margin << 1) + 16));
                                        } else if ((menuStateP + 1) * ((margin << 1) + 16) + listYOffset3 > buttonH - 14 - 10) {
                                            listYOffset3 = buttonH - 14 - 10 - (menuStateP + 1) * ((margin << 1) + 16);
                                        }
                                    }
                                    leftArrowFlash = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                } else if (key == 9) {
                                    if (activeSubTab == 0) {
                                        if (armyCount3 > 0) {
                                            // Down from the very last row wraps to entry 0,
                                            // landing on its even row when selectable and on row 1
                                            // otherwise.
                                            if (freeFlag == (armyCount3 << 1) - 1) {
                                                if (armyStates.getIntAt(0) < 2 && armyActions.getIntAt(0) == 0 && armyRoundArray.getIntAt(0) < 60) {
                                                    freeFlag = 0;
                                                } else if (armyActions.getIntAt(0) != 3) {
                                                    freeFlag = 0;
                                                } else {
                                                    freeFlag = 1;
                                                }
                                            } else if (freeFlag % 2 == 0) {
                                                // Down from an even row goes to its own odd row.
                                                // From an odd row it goes to the next entry's even
                                                // row, or two rows on to that entry's odd row when
                                                // the even row is passed over.
                                                freeFlag++;
                                            } else if (armyStates.getIntAt(freeFlag / 2 + 1) < 2 && armyActions.getIntAt(freeFlag / 2 + 1) == 0
                                                    && armyRoundArray.getIntAt(freeFlag / 2 + 1) < 60) {
                                                freeFlag++;
                                            } else if (armyActions.getIntAt(freeFlag / 2 + 1) != 3) {
                                                freeFlag++;
                                            } else {
                                                freeFlag += 2;
                                            }
                                            if ((freeFlag / 2 + 1) * ((margin << 1) + 16) + listYOffset1 > buttonH - 14 - 10) {
                                                listYOffset1 = buttonH - 14 - 10 - (freeFlag / 2 + 1) * ((margin << 1) + 16);
                                            } else if (freeFlag / 2 * ((margin << 1) + 16) + listYOffset1 < 0) {
                                                listYOffset1 = -1 * (freeFlag / 2 * ((margin << 1) + 16));
                                            }
                                        }
                                    } else if (activeSubTab == 1) {
                                        // Defences step down the same way, with state 2 instead of
                                        // "state not 3" deciding whether an even row is
                                        // selectable.
                                        if (guardPage > 0) {
                                            if (freeFlag2 == (guardPage << 1) - 1) {
                                                if (cardTrashArray.getIntAt(0) < 2 && cardMarketArray.getIntAt(0) == 0 && cardBonusArray.getIntAt(0) < 60) {
                                                    freeFlag2 = 0;
                                                } else if (cardMarketArray.getIntAt(0) == 2) {
                                                    freeFlag2 = 0;
                                                } else {
                                                    freeFlag2 = 1;
                                                }
                                            } else if (freeFlag2 % 2 == 0) {
                                                freeFlag2++;
                                            } else if (cardTrashArray.getIntAt(freeFlag2 / 2 + 1) < 2 && cardMarketArray.getIntAt(freeFlag2 / 2 + 1) == 0
                                                    && cardBonusArray.getIntAt(freeFlag2 / 2 + 1) < 60) {
                                                freeFlag2++;
                                            } else if (cardMarketArray.getIntAt(freeFlag2 / 2 + 1) == 2) {
                                                freeFlag2++;
                                            } else {
                                                freeFlag2 += 2;
                                            }
                                            if ((freeFlag2 / 2 + 1) * ((margin << 1) + 16) + listYOffset2 > buttonH - 14 - 10) {
                                                listYOffset2 = buttonH - 14 - 10 - (freeFlag2 / 2 + 1) * ((margin << 1) + 16);
                                            } else if (freeFlag2 / 2 * ((margin << 1) + 16) + listYOffset2 < 0) {
                                                listYOffset2 = -1 * (freeFlag2 / 2 * ((margin << 1) + 16));
                                            }
                                        }
                                    } else if (menuRows > 0) {
                                        menuStateP++;
                                        menuStateP %= menuRows + 1;
                                        if ((menuStateP + 1) * ((margin << 1) + 16) + listYOffset3 > buttonH - 14 - 10) {
                                            listYOffset3 = buttonH - 14 - 10 - (menuStateP + 1) * ((margin << 1) + 16);
                                        } else if (menuStateP * ((margin << 1) + 16) + listYOffset3 < 0) {
                                            listYOffset3 = -1 * (menuStateP * ((margin << 1) + 16));
                                        }
                                    }
                                    downArrowFlash = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    stateCode = repaint;
                                } else if (key == 5) {
                                    // Key 5 opens office screen 600 through handleEvent, while keys
                                    // 1 and 4 go back to lastScene.
                                    handleEvent(600);
                                }
                            } else if (activeSubTab == 0 && armyCount3 > 0) {
                                // Confirm on attacks, with the entry at freeFlag / 2. On the
                                // even row the entry chooses: type below 2, state 0 and progress
                                // below 60 opens the detail view; state 2 sends command 1002 and
                                // opens screen 401 with battleTimer -44; anything else sends
                                // compound command 1117 with this entry's id and starts waiting
                                // for the reply. The odd row requests exptype=0.
                                slot = freeFlag / 2;
                                if (freeFlag % 2 == 0) {
                                    if (armyStates.getIntAt(slot) < 2 && armyActions.getIntAt(slot) == 0 && armyRoundArray.getIntAt(slot) < 60) {
                                        lastIndex = armyIdArray.getIntAt(slot);
                                        currentText = armyLevelArray.getStringAt(slot);
                                        commandText = armyNameArray.getStringAt(slot);
                                        frameCounterE = armyRoundArray.getIntAt(slot);
                                        prepareVersusText();
                                    } else if (armyActions.getIntAt(slot) == 2) {
                                        lastIndex = armyIdArray.getIntAt(slot);
                                        buildCmdUrl(1002);
                                        appendSeparatedInt(0);
                                        appendSeparatedInt(0);
                                        appendSeparatedInt(0);
                                        sendMessage();
                                        handleEvent(401);
                                        battleTimer = -44;
                                    } else {
                                        buildCmdUrl(1117);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(501);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(1207);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(1002);
                                        appendSeparatedInt(0);
                                        appendSeparatedInt(0);
                                        appendSeparatedInt(0);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(1002);
                                        appendSeparatedInt(1);
                                        appendSeparatedInt(0);
                                        appendSeparatedInt(0);
                                        textBuffer.appendCharCode(33);
                                        textBuffer.appendCode(1002);
                                        appendSeparatedInt(2);
                                        appendSeparatedInt(5);
                                        appendSeparatedInt(1);
                                        textBuffer.appendString("&fg=10&expid=");
                                        textBuffer.appendCode(armyIdArray.getIntAt(slot));
                                        sendMessage();
                                        dataLoaded = 1;
                                        flashTimer = 60;
                                        scoreStepB = 30;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        stateCode = repaint;
                                    }
                                } else {
                                    buildPageUrl(1103);
                                    textBuffer.appendString("!100021&ispage=1&exptype=0&id=");
                                    textBuffer.appendCode(armyIdArray.getIntAt(slot));
                                    flushCommands2();
                                }
                            } else if (activeSubTab == 1 && guardPage > 0) {
                                // Defences on the even row send command 1002 with first parameter
                                // 1 for state 2, and show the detail view otherwise. The odd row
                                // requests exptype=1 for the entry's id.
                                slot = freeFlag2 / 2;
                                if (freeFlag2 % 2 == 0) {
                                    if (cardMarketArray.getIntAt(slot) == 2) {
                                        lastIndex = cardEventArray.getIntAt(slot);
                                        buildCmdUrl(1002);
                                        appendSeparatedInt(1);
                                        appendSeparatedInt(0);
                                        appendSeparatedInt(0);
                                        sendMessage();
                                        handleEvent(401);
                                        battleTimer = -44;
                                    } else {
                                        lastIndex = cardEventArray.getIntAt(slot);
                                        currentText = cardPenaltyArray.getStringAt(slot);
                                        commandText = cardRewardArray.getStringAt(slot);
                                        frameCounterE = cardBonusArray.getIntAt(slot);
                                        prepareVersusText();
                                    }
                                } else {
                                    buildPageUrl(1103);
                                    textBuffer.appendString("!100021&ispage=1&exptype=1&id=");
                                    textBuffer.appendCode(cardEventArray.getIntAt(slot));
                                    flushCommands2();
                                }
                            } else if (menuRows > 0) {
                                // The extra last history row requests the list page. Any other row
                                // requests that entry by its cardTrickArray id.
                                if (menuStateP == menuRows) {
                                    buildPageUrl(1002);
                                    textBuffer.appendString("!100051&ispage=1&exptype=2&pagesize=10");
                                    flushCommands2();
                                } else {
                                    buildPageUrl(1002);
                                    textBuffer.appendString("!100052&ispage=1&exptype=2&pageno=1&pagesize=10&id=");
                                    textBuffer.appendCode(cardTrickArray.getIntAt(menuStateP));
                                    flushCommands2();
                                }
                            }
                        } else {
                            // Keys 1 and 4 leave the expedition screen for lastScene with a
                            // level-1 redraw.
                            int repaint = 1;
                            App_war2 game = this;
                            stateCode = repaint;
                            handleEvent(lastScene);
                        }
                    }
                } else {
                    // Action-menu screens 3, 22 and 43. Key 1 closes the menu, confirm queues
                    // chatArray's entry behind pendingDelay 5, and other keys move the cursor. The
                    // key is then forwarded: to the report updater when lastMenuEvent is 30, otherwise
                    // to the city updater when defaultEvent is 1 or 201, to the map updater when it
                    // is 20, and to none otherwise.
                    if (key == 1) {
                        reapplyMode();
                    } else if (key != 2 && key != 0) {
                        moveListCursor(key);
                    } else {
                        dialogCode = chatArray.getIntAt(cardTop);
                        App_war2 game = this;
                        pendingDelay = 5;
                    }
                    if (lastMenuEvent == 30) {
                        handleSecondaryCommand(key);
                    } else if (defaultEvent != 1 && defaultEvent != 201) {
                        if (defaultEvent == 20) {
                            handleAltKey(key);
                        }
                    } else {
                        handleMenuKey(key);
                    }
                }
            } else {
                // Popup screens. Key 1 returns to the base screen by subtracting one, e.g. 41 to
                // 40, 21 to 20, 202 to 201. Keys 2, 0 and 53 confirm, and so does 8 when
                // isSpecialItem of the highlighted code is 1. Confirming saves the list position
                // that screen 4 restores, and queues the code.
                if (key == 1) {
                    handleEvent(currentEvent - 1);
                } else if (key != 2 && key != 0 && key != 53 && (isSpecialItem(actionList.getIntAt(cardTop)) != 1 || key != 8)) {
                    moveListCursor(key);
                } else {
                    activePlayer = cardTop;
                    storedY = listTop;
                    dialogCode = actionList.getIntAt(cardTop);
                    App_war2 game = this;
                    pendingDelay = 5;
                    // dialogY anchors the follow-up at the highlighted row: the visible block
                    // starts maxPlayers * rowHeight above the bottom margin. Example with
                    // rowHeight 24 and the second visible row highlighted: 208 - 20 - 120 +
                    // 24 - 2 = 90.
                    dialogX = boxWidth - 1;
                    dialogY = screenHeight - bottomGap - maxPlayers * rowHeight + (cardTop - listTop) * rowHeight - 2;
                }
                // The key is then forwarded to the updater of the popup's base screen: 2 and 202
                // go to the city updater, 21 to the map, 31 to the report and 41 to the battle
                // updater.
                if (currentEvent != 2 && currentEvent != 202) {
                    if (currentEvent == 21) {
                        handleAltKey(key);
                    } else if (currentEvent == 31) {
                        handleSecondaryCommand(key);
                    } else if (currentEvent == 41) {
                        handleInputKey(key);
                    }
                } else {
                    handleMenuKey(key);
                }
            }
        } else {
            // City view, screens 1 and 201. Key 0 opens the popup as screen + 1, key 1 opens the
            // action menu, direction keys move through the neighbor tables, and 2 or 53 either
            // starts the queued battle or enters the city. Every key then reaches
            // handleMenuKey.
            int pressed = key;
            App_war2 game = this;
            if (pressed != 2 && pressed != 53) {
                if (pressed == 0) {
                    game.labelIndex = 0;
                    game.handleEvent(game.currentEvent + 1);
                    game.cardTop = 0;
                    game.listTop = 0;
                } else if (pressed == 1) {
                    game.checksum = -1;
                    game.labelIndex = 0;
                    App_war2 self = game;
                    game.dialogPending = 1;
                    game.chatArray.clear();
                    game.chatArray.addInt(6);
                    game.chatArray.addInt(21);
                    game.chatArray.addInt(71);
                    game.chatArray.addInt(70);
                    game.chatArray.addInt(75);
                    game.chatArray.addInt(76);
                    game.chatArray.addInt(100);
                    game.chatArray.addInt(74);
                    game.chatArray.addInt(72);
                    game.chatArray.addInt(22);
                    game.chatArray.addInt(146);
                    game.chatArray.addInt(98);
                    game.chatArray.addInt(19);
                    game.chatArray.addInt(4);
                    game.activeList = game.chatArray;
                    game.cardTop = 0;
                    game.listTop = 0;
                    game.handleEvent(3);
                } else if (pressed == 6) {
                    // The current slot's neighbor is looked up at activeSlot - baseSlot, and
                    // moveCursorTo receives both that target and the key, which selects the
                    // direction.
                    game.slot = game.slotLevels2[game.activeSlot - game.baseSlot];
                    game.moveCursorTo(game.slot, pressed);
                } else if (pressed == 8) {
                    game.slot = game.leftNeighbors[game.activeSlot - game.baseSlot];
                    game.moveCursorTo(game.slot, pressed);
                } else if (pressed == 7) {
                    game.slot = game.downNeighbors[game.activeSlot - game.baseSlot];
                    game.moveCursorTo(game.slot, pressed);
                } else if (pressed == 9) {
                    game.slot = game.rightNeighbors[game.activeSlot - game.baseSlot];
                    game.moveCursorTo(game.slot, pressed);
                }
            } else {
                game.checksum = -1;
                game.labelIndex = 0;
                // With actionDone 1, action 1117 is only queued, not run, and screen 401 opens.
                // Otherwise buildActionMenu runs and the action menu screen 3 is set.
                if (game.actionDone == 1) {
                    game.dialogCode = 1117;
                    game.handleEvent(401);
                } else {
                    game.buildActionMenu();
                    game.handleEvent(3);
                }
            }
            game.handleMenuKey(pressed);
        }
        // Only the direction keys 6, 7, 8 and 9 return 0 once dispatched. Every other key, and any
        // key dropped by pendingDelay, returns 1.
        if (key != 6 && key != 8 && key != 7 && key != 9) {
            return 1;
        }
        return 0;
    }

    /*
    * Turns key presses into game actions for one strategy-game screen drawn through PaintCommands.
    * Most keys only choose a dialogCode and then call dispatchAction or handleEvent. Chat and build
    * actions instead fill the shared textBuffer and send it through buildCmdUrl, appendText or
    * appendSeparatedInt, and then sendMessage. All state lives in instance fields, and several of
    * them (index, centerX, drawY, colCount) are scratch values that the methods overwrite. A method
    * that calls another one inside a loop can therefore have its loop counter changed.
    */
	// Picks a candidate whose level (offset 39 in buildingLevels2) covers the required cost,
	// preferring unused candidates; returns -1 if none fits.
	private int findTrainingBuilding() {
		if(candidateTotal==0) {
			return -1;
		}
		if(candidateTotal==1) {
			// With one candidate, index 0 is judged on cost alone and candidateUsed is ignored;
			// armyKinds[menuStateG] must be at least 1, because the cost index subtracts one.
			if(armyFactoryLevels[armyKinds[menuStateG]-1]<=buildingLevels2[candidateIndexes[0]+39]) {
				return 0;
			}
			return -1;
		}
		// centerX stays 0 throughout, so the first test only needs a level above zero, and drawY
		// ends on the last qualifying index; e.g. levels 3, 5, 2, cost 2, all unused gives 2.
		centerX=0;
		drawY=-1;
		for(index=0;index<candidateTotal;index++) {
			if(centerX<buildingLevels2[candidateIndexes[index]+39]&&candidateUsed[index]==0&&armyFactoryLevels[armyKinds[menuStateG]-1]<=buildingLevels2[candidateIndexes[index]+39]) {
				drawY=index;
			}
		}
		// The second pass runs only when no unused candidate fitted and repeats the scan without
		// the candidateUsed check.
		if(drawY==-1) {
			centerX=0;
			for(index=0;index<candidateTotal;index++) {
				if(centerX<buildingLevels2[candidateIndexes[index]+39]&&armyFactoryLevels[armyKinds[menuStateG]-1]<=buildingLevels2[candidateIndexes[index]+39]) {
					drawY=index;
				}
			}
		}
		return drawY;
	}
	/**
	 * Returns the first slot from 39 to 72 holding buildingId, or -1; the shared index is left at
	 * the result or at 73.
	 */
	private int findBuilding(int buildingId) {
		for(index=39;index<73;index++) {
			if(buildingLevels[index]==buildingId) {
				return index;
			}
		}
		return -1;
	}
	/**
	 * Stores the value in both rmsTradeId and introPhase and passes the text "rms_tr=" plus the
	 * value to setLabel(1, ...); handleStateAction sends 0 when it shows the tip, and handleNavKey
	 * sends 1 on key 1 while dialogCode is 9999.
	 */
	private void sendTradeStatus(int value1) {
		rmsTradeId=value1;
		introPhase=value1;
		textBuffer.clearBuffer();
		textBuffer.appendString("rms_tr=");
		textBuffer.appendCode(value1);
		commandText=textBuffer.toString();
		setLabel(1,commandText);
		commandText=null;
	}
	/**
	 * Key 0 runs the current dialog action only while buildBlocked is not negative, and key 1 runs
	 * lastMenuEvent only while dialogState2 is not negative. Keys 7 and 9 scroll by margin when
	 * the content is taller than buttonH. Example with contentHeight 100 and buttonH 60: key 9
	 * moves the offset to -20, then -40, and stops there because -40+100 is no longer above 60.
	 * Key 7 steps back until the offset reaches 0.
	 */
	private void handleNavKey(int keyCode) {
		if(keyCode==0) {
			if(buildBlocked>=0) {
				handleStateAction();
			}
		} else if(keyCode==1) {
			if(dialogState2>=0) {
				if(dialogCode==9999) {
					helpShown=1;
					sendTradeStatus(1);
				}
				handleEvent(lastMenuEvent);
			}
		} else if(keyCode==7) {
			if(contentHeight>buttonH) {
				if(scrollOffset<0) {
					scrollOffset+=margin;
				}
				stateCode=1;
			}
		} else if(keyCode==9) {
			if(contentHeight>buttonH) {
				if(scrollOffset+contentHeight>buttonH) {
					scrollOffset-=margin;
				}
				stateCode=1;
			}
		}
	}
	/**
	 * Maps keys 48–57, 4 and 5 to dialog codes; key 53 has no case. Key 48 toggles flipY between 0
	 * and 1 and resets connectTick and ackMode to 1.
	 */
	private void handleMenuKey(int keyCode) {
		if(keyCode==48) {
			flipY=(flipY+1)%2;
			stateCode=1;
			connectTick=1;
			ackMode=1;
			return;
		}
		if(keyCode==49) {
			dialogCode=1;
			dispatchAction();
			return;
		}
		if(keyCode==50) {
			dialogCode=15;
			dispatchAction();
			return;
		}
		if(keyCode==51) {
			dialogCode=2;
			dispatchAction();
			return;
		}
		if(keyCode==52) {
			dialogCode=3;
			dispatchAction();
			return;
		}
		if(keyCode==54) {
			dialogCode=71;
			dispatchAction();
			return;
		}
		if(keyCode==55) {
			dialogCode=70;
			dispatchAction();
			return;
		}
		if(keyCode==56) {
			dialogCode=75;
			dispatchAction();
			return;
		}
		if(keyCode==57) {
			dialogCode=76;
			dispatchAction();
			return;
		}
		if(keyCode==4) {
			dialogCode=6;
			dispatchAction();
			return;
		}
		if(keyCode==5) {
			dialogCode=21;
			dispatchAction();
			return;
		}
	}
	/**
	 * Key 4 submits only a non-empty chatSuffix, key 5 copies the last sent text (chatOutput) back
	 * into chatInput, and keys 49–51 choose chat channel 0–2.
	 */
	private void handleInputKey(int keyCode) {
		if(keyCode==4) {
			if(!chatSuffix.equals("")) {
				submitLoginName();
			}
		} else if(keyCode==5) {
			chatInput=null;
			textBuffer.clearBuffer();
			textBuffer.appendString(chatOutput);
			chatInput=textBuffer.toString();
		} else if(keyCode==49) {
			chatChannel=0;
			confirmChatChannel();
		} else if(keyCode==50) {
			chatChannel=1;
			confirmChatChannel();
		} else if(keyCode==51) {
			chatChannel=2;
			confirmChatChannel();
		}
	}
	/**
	 * Channel 2 sets chatMode to -2, so the next sendChatMessage collects a player name instead of
	 * sending; channels 0 and 1 set -1.
	 */
	private void confirmChatChannel() {
		if(chatChannel==2) {
			chatMode=-2;
		} else {
			chatMode=-1;
		}
		gameUi.disableItem("L");
		stateCode=5;
		refreshChatList();
	}
	/**
	 * Quick reply: asks for a message to the player chatSuffix names, the last one replied to or
	 * named for private chat.
	 */
	private void submitLoginName() {
		loginName=null;
		loginName=chatSuffix;
		promptReply();
	}
	/**
	 * Confirm on the chat screen does what the first entry of its popup does: with the focus above
	 * the list (chatMode below 0) it writes a message (action 80), on the list it replies to the
	 * highlighted row (action 81), which drawText allows only for rows that can be replied to.
	 */
	private void confirmSelection() {
		if(chatMode<0) {
			sendChatMessage();
		} else if(noRecordFlag!=1) {
			drawText(gameUi.readText(listId));
		}
	}
	/**
	 * chatOutput is saved before the channel checks, so key 5 in handleInputKey can restore this
	 * text even when the send is rejected. An empty result from formatMessage aborts every branch.
	 */
	private void sendChatMessage() {
		stateCode=1;
		if(chatMode==-1) {
			chatOutput=null;
			textBuffer.clearBuffer();
			textBuffer.appendString(chatInput);
			chatOutput=textBuffer.toString();
			if(chatChannel==0) {
				currentText=formatMessage(0,128,"","\u5bf9\u4e16\u754c\u53d1\u8a00",chatInput);
				if(currentText.equals("")) {
					currentText=null;
					return;
				}
				chatInput=null;
				chatInput=currentText;
				chatType=0;
				textBuffer.clearBuffer();
				textBuffer.appendString(commanderName);
				nameTemp=null;
				nameTemp=textBuffer.toString();
				chatReceiver=nameTemp;
				// Each world message uses one broadcastCount; at zero, a system line with chatType
				// 4 is shown locally and nothing is sent.
				if(broadcastCount>0) {
					broadcastCount--;
					formatChatLine(0);
					refreshChatList();
					buildCmdUrl(2503);
					currentText=readString(chatInput);
					appendText(currentText);
					currentText=null;
					sendMessage();
					cellTileW=5;
				} else {
					currentText="#00CCFF]\u3010\u7cfb\u3011\u5e7f\u64ad\u5587\u53ed\u6570\u91cf\u4e0d\u8db3";
					chatType=4;
					actionIcon=1;
					formatChatLine(0);
					return;
				}
			} else if(chatChannel==1) {
				currentText=formatMessage(0,128,"","\u5bf9\u519b\u56e2\u53d1\u8a00",chatInput);
				if(currentText.equals("")) {
					currentText=null;
					return;
				}
				chatInput=null;
				chatInput=currentText;
				chatType=1;
				textBuffer.clearBuffer();
				textBuffer.appendString(commanderName);
				nameTemp=null;
				nameTemp=textBuffer.toString();
				chatReceiver=nameTemp;
				formatChatLine(0);
				refreshChatList();
				buildCmdUrl(2504);
				currentText=readString(chatInput);
				appendText(currentText);
				currentText=null;
				sendMessage();
				cellTileW=5;
			} else if(!chatSuffix.equals("")&&!chatSuffix.equals("\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a")) {
				textBuffer.clearBuffer();
				textBuffer.appendString("\u5bf9");
				textBuffer.appendString(chatSuffix);
				textBuffer.appendString("\u8bf4");
				currentText=formatMessage(0,128,"",textBuffer.toString(),chatInput);
				if(currentText.equals("")) {
					currentText=null;
					return;
				}
				chatInput=null;
				chatInput=currentText;
				sendDuelMessage();
			} else {
				chatSuffix="\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a";
				return;
			}
		} else {
			currentText=formatMessage(0,128,"","\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0",chatSuffix);
			if(currentText.equals("")) {
				currentText=null;
				return;
			}
			loginName=null;
			loginName=currentText;
			chatSuffix=currentText;
		}
	}
	/**
	 * After command 2505, the recipient name is appended before the message text, so the order of
	 * the two appendText calls matters.
	 */
	private void sendDuelMessage() {
		chatType=3;
		textBuffer.clearBuffer();
		textBuffer.appendString(chatSuffix);
		nameTemp=null;
		nameTemp=textBuffer.toString();
		chatReceiver=nameTemp;
		formatChatLine(0);
		refreshChatList();
		buildCmdUrl(2505);
		currentText=readString(chatSuffix);
		appendText(currentText);
		currentText=null;
		currentText=readString(chatInput);
		appendText(currentText);
		currentText=null;
		sendMessage();
		cellTileW=5;
	}
	/**
	 * A cursorRow2 of 100 or more is a sub-mode entered by key 5 in handleSecondaryCommand, which
	 * adds 100. Key 1 subtracts the 100 again. In this mode keys 7 and 9 repeat the scroll step
	 * (buttonH+10)/margin times, e.g. buttonH 70 gives 4 steps of 20.
	 */
	private void handleCommand(int keyCode) {
		if(cursorRow2>=100) {
			if(keyCode==1||keyCode==5) {
				cursorRow2-=100;
			} else if(keyCode==7||keyCode==9) {
				colCount=(buttonH+10)/margin;
				for(index=0;index<colCount;index++) {
					handleNavKey(keyCode);
				}
			} else if(keyCode==0) {
				actionList.clear();
				actionList.addInt(49);
				actionList.addInt(46);
				activeList=actionList;
				handleEvent(31);
				cardTop=0;
				listTop=0;
			}
		} else if(keyCode==2) {
			if(isFinalTurn()==1) {
				dialogCode=41;
				dispatchAction();
				handleEvent(3);
				abandonCount=30;
			}
		} else if(keyCode==0) {
			actionList.clear();
			if(hoverIndex!=-40) {
				if(isFinalTurn()==1) {
					actionList.addInt(41);
					actionList.addInt(42);
				}
				if(cursorIndex<0) {
					actionList.addInt(47);
				} else {
					actionList.addInt(43);
				}
			}
			actionList.addInt(45);
			actionList.addInt(46);
			activeList=actionList;
			handleEvent(31);
			cardTop=0;
			listTop=0;
		} else if(keyCode==1) {
			dialogCode=46;
			dispatchAction();
			armyTarget=-2;
			actionId=-2;
			if(defaultEvent==20) {
				actionId=100;
			}
			checksum=-1;
			lastSlot=-1;
		} else if(keyCode==6) {
			cursorRow2=cursorRow2+columnCount2-1;
			cursorRow2=cursorRow2%columnCount2;
			if(armyCount2<=0&&cursorRow2==0&&(countB>0||countC>0)) {
				handleCommand(6);
			}
			if(countB<=0&&cursorRow2==1&&(armyCount2>0||countC>0)) {
				handleCommand(6);
			}
			if(countC<=0&&cursorRow2==2&&(countB>0||armyCount2>0)) {
				handleCommand(6);
			}
			cursorIndex=0;
			stateCode=1;
		} else if(keyCode==8) {
			cursorRow2=cursorRow2+1;
			cursorRow2=cursorRow2%columnCount2;
			if(armyCount2<=0&&cursorRow2==0&&(countB>0||countC>0)) {
				handleCommand(8);
			}
			if(countB<=0&&cursorRow2==1&&(armyCount2>0||countC>0)) {
				handleCommand(8);
			}
			if(countC<=0&&cursorRow2==2&&(armyCount2>0||countB>0)) {
				handleCommand(8);
			}
			cursorIndex=0;
			stateCode=1;
		} else if(keyCode==7) {
			if(cursorRow2==0) {
				bandIndex=armyCount2;
			} else if(cursorRow2==1) {
				bandIndex=countB;
			} else {
				bandIndex=countC;
			}
			if(bandIndex>0) {
				cursorIndex=cursorIndex+bandIndex-1;
				cursorIndex=cursorIndex%bandIndex;
				stateCode=1;
			}
		} else if(keyCode==9) {
			if(cursorRow2==0) {
				bandIndex=armyCount2;
			} else if(cursorRow2==1) {
				bandIndex=countB;
			} else {
				bandIndex=countC;
			}
			if(bandIndex>0) {
				cursorIndex=cursorIndex+1;
				cursorIndex=cursorIndex%bandIndex;
				stateCode=1;
			}
		}
		// Runs for every key, including inside the recursive calls, so a key such as 5 is handled
		// here as well as above.
		handleSecondaryCommand(keyCode);
	}
	/**
	 * Keys 49, 50, 51 and 53 act only on the final turn. Keys 55–57 toggle displayMode between 2,
	 * 3 or 1 and 0, and key 5 enters the cursorRow2 sub-mode.
	 */
	private void handleSecondaryCommand(int keyCode) {
		if(keyCode==48) {
			if(cursorIndex<0) {
				dialogCode=47;
			} else {
				dialogCode=43;
			}
			dispatchAction();
			return;
		}
		if(keyCode==49) {
			if(isFinalTurn()==1) {
				dialogCode=50;
				abandonCount=30;
				dispatchAction();
				return;
			}
		} else if(keyCode==50) {
			if(isFinalTurn()==1) {
				dialogCode=51;
				abandonCount=30;
				dispatchAction();
				return;
			}
		} else if(keyCode==51) {
			if(isFinalTurn()==1) {
				dialogCode=52;
				abandonCount=30;
				dispatchAction();
				return;
			}
		} else if(keyCode==52) {
			return;
		} else if(keyCode==53) {
			if(isFinalTurn()==1) {
				dialogCode=42;
				dispatchAction();
				handleEvent(3);
				abandonCount=30;
				return;
			}
		} else if(keyCode==54) {
			return;
		} else if(keyCode==55) {
			if(displayMode!=2) {
				displayMode=2;
				return;
			}
			displayMode=0;
			return;
		} else if(keyCode==56) {
			if(displayMode!=3) {
				displayMode=3;
				return;
			}
			displayMode=0;
			return;
		} else if(keyCode==57) {
			if(displayMode!=1) {
				displayMode=1;
				return;
			}
			displayMode=0;
			return;
		} else if(keyCode==4) {
			dialogCode=6;
			dispatchAction();
			abandonCount=30;
			return;
		} else if(keyCode==5) {
			cursorRow2=cursorRow2+100;
		}
	}
	/**
	 * Same as handleMenuKey, except that key 51 only sets actionId to 3 and key 48 leaves ackMode
	 * unchanged.
	 */
	private void handleAltKey(int keyCode) {
		if(keyCode==48) {
			flipY=(flipY+1)%2;
			stateCode=1;
			connectTick=1;
			return;
		}
		if(keyCode==49) {
			dialogCode=1;
			dispatchAction();
			return;
		}
		if(keyCode==50) {
			dialogCode=15;
			dispatchAction();
			return;
		}
		if(keyCode==51) {
			actionId=3;
			return;
		}
		if(keyCode==52) {
			dialogCode=3;
			dispatchAction();
			return;
		}
		if(keyCode==54) {
			dialogCode=71;
			dispatchAction();
			return;
		}
		if(keyCode==55) {
			dialogCode=70;
			dispatchAction();
			return;
		}
		if(keyCode==56) {
			dialogCode=75;
			dispatchAction();
			return;
		}
		if(keyCode==57) {
			dialogCode=76;
			dispatchAction();
			return;
		}
		if(keyCode==4) {
			dialogCode=6;
			dispatchAction();
			return;
		}
		if(keyCode==5) {
			dialogCode=21;
			dispatchAction();
			return;
		}
	}
	/**
	 * Side code from baseSlot: 1 when it is 0, otherwise 201; isBonusReady pairs bonusFlagA with 1
	 * and bonusFlagB with 201.
	 */
	private int getSideCode() {
		if(baseSlot==0) {
			return 1;
		}
		return 201;
	}
	private int isBonusReady() {
		if(bonusFlagA==1&&getSideCode()==1) {
			return 1;
		}
		if(bonusFlagB==1&&getSideCode()==201) {
			return 1;
		}
		return 0;
	}
	/**
	 * Branches that do not return fall through to handleEvent(attackCount); dialogCode 800 sets
	 * attackCount to -444 first, so that becomes the event.
	 */
	private void handleStateAction() {
		if(dialogCode==9) {
			colCount=cityIds[iconIndex];
			buildingLevels[activeSlot]=colCount;
			removeUnit(507,rowOffsetFor(colCount));
		} else if(dialogCode==-10) {
			dialogCode=10;
			showBuildInfo(buildingLevels2[activeSlot]);
			showMessage(textBuffer.toString());
			statusText="\u5347\u7ea7\u8be6\u60c5";
			return;
		} else if(dialogCode==10) {
			removeUnit(510,baseSlot);
		} else if(dialogCode==11) {
			// Nothing is sent once activeSlots reaches slotCount.
			if(activeSlots<slotCount) {
				reserveHistorySlot();
				unitFlags[activeSlot]=2;
				buildCmdUrl(509);
				appendSeparatedInt(slotLevels[activeSlot]);
				sendMessage();
			}
		} else if(dialogCode==14) {
			// findSlot is expected to set slot; a negative result ends the action without calling
			// handleEvent.
			findSlot(activeSlot);
			if(slot<0) {
				return;
			}
			if(historyTimes[slot]>buildTimeBonus) {
				buildCmdUrl(508);
				appendSeparatedInt(slotLevels[activeSlot]);
				appendSeparatedInt(buildingLevels[activeSlot]);
				appendSeparatedInt(activeSlot-baseSlot);
				sendMessage();
				unitFlags[activeSlot]=0;
				historyTimes[slot]=0;
				// A level-0 building marks its id in rewardCounts before buildingLevels is
				// cleared, because the index depends on it. cityIds is then rebuilt: with flags at
				// 2 and 5 it becomes 3, 6 and centerX ends at 2.
				if(buildingLevels2[activeSlot]==0) {
					if(rewardCounts[buildingLevels[activeSlot]-1]==0) {
						rewardCounts[buildingLevels[activeSlot]-1]=1;
						cityCount2++;
						centerX=0;
						for(index=0;index<21;index++) {
							if(rewardCounts[index]==1) {
								cityIds[centerX]=index+1;
								centerX++;
							}
						}
					}
					buildingLevels[activeSlot]=0;
				}
			}
		} else if(dialogCode==34) {
			// Sends the row as originY+cursorRow and the column as 539-originX-cursorCol, e.g.
			// originX 10 and cursorCol 3 give 526.
			buildCmdUrl(1113);
			appendSeparatedInt(originY+cursorRow);
			appendSeparatedInt(539-originX-cursorCol);
			sendMessage();
		} else if(dialogCode==75) {
			buildPageUrl(701);
			textBuffer.appendString("!710!100061&ispage=1&type=0&ci=64");
			flushCommands2();
		} else if(dialogCode==77) {
			dispatchAction();
		} else if(dialogCode==800) {
			attackCount=-444;
		} else if(dialogCode==60) {
			dispatchAction();
			return;
		} else if(dialogCode==1118) {
			handleEvent(lastMenuEvent);
			return;
		} else if(dialogCode==9999) {
			helpShown=1;
			sendTradeStatus(0);
			dialogState2=-1;
			dialogCode=1118;
			showTip("\u6b22\u8fce\u6765\u5230\u4e8c\u6218\u98ce\u4e91\u624b\u673a\u5c01\u6d4b\u7248\uff0c\u7cfb\u7edf\u8d60\u9001\u7684\u65b0\u624b\u793c\u5305\uff0c\u8bf7\u8fdb\u5165\u53f3\u8f6f\u952e\u83dc\u5355\u201c\u5b9d\u7269\u201d\u4e2d\u7684\u201c\u5b9d\u7bb1\u7c7b\u201d\u67e5\u6536\u3002\u6309\u65b9\u5411\u952e\u9009\u62e9\u7a7a\u5730\uff0c\u6309\u4e2d\u5fc3\u952e\u5efa\u90201\u4e2a\u6c11\u5c45\uff0c\u6e38\u620f\u4e2d\u5efa\u8bae\u5efa\u902010\u4e2a\u6c11\u5c45\uff0c 10\u4e2a\u519b\u5de5\u5382\u5373\u53ef\uff0c\u5176\u4ed6\u5efa\u7b51\u7269\u5efa\u9020\u53ea\u97001\u4e2a\uff0c\u770b\u5177\u4f53\u5efa\u7b51\u7269\u8be6\u60c5\u8bf7\u67e5\u770b\u8bf4\u660e\u3002*\u548c#\u662f\u6253\u5f00\u5feb\u6377\u9762\u677f\uff0c\u67e5\u770b\u8d44\u6e90\u548c\u60c5\u62a5\u4fe1\u606f\uff0c\u66f4\u591a\u653b\u7565\u8bf7\u67e5\u770b\u5de6\u8f6f\u952e\u83dc\u5355\u4e2d\u7684\u201c\u65b0\u624b\u653b\u7565\u201d\u3002");
			statusText="\u519b\u4e8b\u533a\u65b0\u624b\u653b\u7565";
			return;
		}
		handleEvent(attackCount);
	}

    /*
    * Turns the action code held in notice into effects for a strategy game client: opening list
    * menus, toggling map and chat overlays, setting battle stances and tactics, showing confirmation
    * or information tips, and building server requests. Each request starts with buildCmdUrl or
    * buildPageUrl, gets its parameters appended to textBuffer (often as '!'-separated segments), and
    * is sent by sendMessage or flushCommands2. Most requests carry either the selected building slot
    * or the map cell under the cursor. The list menus fill chatArray with codes that fall in ranges
    * dispatchAction decodes, such as town index + 200, unit + 170 or flag << 2 plus a base, so those
    * offsets must stay in step on both sides. handleQueueFull is the shared path when the build queue
    * is at its limit.
    */

    /*
    * All state is held in instance fields, and several are reused as scratch values across cases of
    * dispatchAction (index, colCount, cellIndex, slot), so a case sets them before reading
    * them rather than relying on an earlier call.
    */

    /**
     * Runs the action selected by notice. Most cases return on their own. Codes 8, 16, 80, 145,
     * 146 and 170 to 199 fall through to the refreshCurrent call at the end, and any other code
     * below 170 returns with no effect. Codes of 200 and more select a town.
     */
    private void dispatchAction() {
        // Opens the shared action menu as a list on screen 4.
        if (dialogCode == 0) {
            buildActionMenu();
            handleEvent(4);
            return;
        }
        // Cases 1 and 15 call loadLevel with 201 and 1. 201 is also the starting defaultEvent.
        if (dialogCode == 1) {
            loadLevel(201);
            return;
        }
        if (dialogCode == 2) {
            // Opens the map screen only when dialogFlag is 1 and sets connectTick; otherwise
            // actionId 3 records the request. In both branches the cell selection and
            // highlight are cleared, so nothing is preselected.
            if (dialogFlag == 1) {
                handleEvent(20);
                connectTick = 1;
            } else {
                actionId = 3;
            }
            checksum = -1;
            lastSlot = -1;
            return;
        }
        if (dialogCode == 3) {
            // Rebuilds the chat list before switching to chat screen 40, so the screen reflects
            // the current channel and filters.
            refreshChatList();
            handleEvent(40);
            return;
        }
        if (dialogCode == 4) {
            handleEvent(-444);
            return;
        }
        if (dialogCode == 6) {
            // Switches to screen 700 with an input delay of 10. The request below is only built
            // while dataLoaded is not 1. Once it has been sent, the method ends here without
            // refreshCurrent, because that call sits in the else branch.
            handleEvent(700);
            abandonCount = 10;
            if (dataLoaded != 1) {
                // One 1207 segment, then three 1002 segments carrying the int triples (0, 0, 0),
                // (1, 0, 0) and (2, 5, 1), then the fg parameter.
                buildCmdUrl(501);
                textBuffer.appendCharCode('!');
                textBuffer.appendCode(1207);
                textBuffer.appendCharCode('!');
                textBuffer.appendCode(1002);
                appendSeparatedInt(0);
                appendSeparatedInt(0);
                appendSeparatedInt(0);
                textBuffer.appendCharCode('!');
                textBuffer.appendCode(1002);
                appendSeparatedInt(1);
                appendSeparatedInt(0);
                appendSeparatedInt(0);
                textBuffer.appendCharCode('!');
                textBuffer.appendCode(1002);
                appendSeparatedInt(2);
                appendSeparatedInt(5);
                appendSeparatedInt(1);
                textBuffer.appendString("&fg=10");
                sendMessage();
                // Records the send and starts flashTimer at 60 and scoreStepB at 30.
                dataLoaded = 1;
                flashTimer = 60;
                scoreStepB = 30;
                return;
            }
        } else {
            if (dialogCode == 7) {
                // Overlay menu. Each item is (flag << 2) + base, so a shown grid (1) lists 94, the
                // code that hides it, and a hidden grid (0) lists 90, the code that shows it.
                checksum = -1;
                chatArray.clear();
                chatArray.addInt((flipX << 2) + 90);
                chatArray.addInt((flipY << 2) + 91);
                chatArray.addInt((scaleX << 2) + 92);
                chatArray.addInt((scaleY << 2) + 93);
                boxWidth = gridRows2 << 3;
                activeList = chatArray;
                cardTop = 0;
                listTop = 0;
                handleEvent(4);
                return;
            }
            // notice 8 skips every case below and goes straight to refreshCurrent.
            if (dialogCode != 8) {
                if (dialogCode == 9) {
                    // Cases 9, 10, 11 and 14 store getSideCode() in attackCount first, even when the
                    // queue then turns out to be full.
                    attackCount = getSideCode();
                    if (activeSlots < slotCount) {
                        // Sends 506 with 1 - getSideCode() / 128 unless isBonusReady() returns
                        // 1. With integer division, a side code of 5 gives 1 and 130 gives 0.
                        // Screen 401 opens whether or not the request was sent.
                        if (isBonusReady() != 1) {
                            buildCmdUrl(506);
                            appendSeparatedInt(1 - getSideCode() / 128);
                            sendMessage();
                        }
                        handleEvent(401);
                        return;
                    }
                    handleQueueFull();
                    return;
                }
                if (dialogCode == 10) {
                    buildBlocked = 0;
                    attackCount = getSideCode();
                    if (activeSlots < slotCount) {
                        // The level is read before notice becomes -10. A protected player
                        // upgrading a type-1 slot from level 4 gets a warning tip. Below level 10
                        // handleStateAction runs directly. At 10 or more, an information tip
                        // (buildBlocked -1) is shown instead.
                        int level = buildingLevels2[activeSlot];
                        dialogCode = -10;
                        if (itemFlagA == 1 && level == 4 && buildingLevels[activeSlot] == 1) {
                            showTip("\u5e02\u653f\u5385\u5347\u7ea7\u52305\u7ea7\u4f1a\u63d0\u524d\u8131\u79bb\u65b0\u624b\u4fdd\u62a4\u671f\uff0c\u786e\u5b9a\u7ee7\u7eed\u5347\u7ea7\uff1f");
                            return;
                        }
                        if (level < 10) {
                            handleStateAction();
                            return;
                        }
                        buildBlocked = -1;
                        showTip("\u7b49\u7ea7\u5df2\u7ecf\u8fbe\u5230\u4e8610\u7ea7");
                        return;
                    }
                    handleQueueFull();
                    return;
                }
                if (dialogCode == 11) {
                    buildBlocked = 0;
                    attackCount = getSideCode();
                    if (activeSlots < slotCount) {
                        // Confirmation text with the building name and level. Levels above 1 also
                        // name the level one lower, so level 3 shows 3 and 2. Levels 0 and 1 use a
                        // single text with no target level.
                        textBuffer.clearBuffer();
                        // buildingNames has 22 entries, so buildingLevels values must be below 22 here
                        // and in case 12.
                        textBuffer.appendString(buildingNames[buildingLevels[activeSlot]]);
                        if (buildingLevels2[activeSlot] <= 1) {
                            textBuffer.appendCode(buildingLevels2[activeSlot]);
                            textBuffer.appendString("\u7ea7\uff0c\u786e\u5b9a\u62c6\u9664\uff1f\u60a8\u5c06\u635f\u593175%\u7684\u8d44\u6e90");
                        } else {
                            textBuffer.appendCode(buildingLevels2[activeSlot]);
                            textBuffer.appendString("\u7ea7\uff0c\u786e\u5b9a\u62c6\u9664\u81f3");
                            textBuffer.appendCode(buildingLevels2[activeSlot] - 1);
                            textBuffer.appendString("\u7ea7\uff1f\u60a8\u5c06\u635f\u593175%\u7684\u8d44\u6e90");
                        }
                        showMessage(textBuffer.toString());
                        return;
                    }
                    handleQueueFull();
                    return;
                }
                if (dialogCode == 12) {
                    // Shows the description for the selected slot's building type as an
                    // information tip, with statusText set afterwards.
                    refreshCurrent();
                    buildBlocked = -1;
                    showTip(areaTips[buildingLevels[activeSlot]]);
                    statusText = "\u8bf4\u660e";
                    return;
                }
                if (dialogCode == 13) {
                    // Page 504 chained with 703 and a 100063 page. It carries the slot's id as tid
                    // and its task as bsn.
                    buildPageUrl(504);
                    textBuffer.appendCharCode('!');
                    textBuffer.appendCode(703);
                    textBuffer.appendString("!100063&ispage=1&fid=0&tid=");
                    textBuffer.appendCode(slotLevels[activeSlot]);
                    textBuffer.appendString("&bsn=");
                    textBuffer.appendCode(unitFlags[activeSlot]);
                    flushCommands2();
                    return;
                }
                if (dialogCode == 14) {
                    buildBlocked = 0;
                    attackCount = getSideCode();
                    // The verb in the cancel question depends on the slot. A level of 0 or below
                    // picks the first word, task 2 the second, and anything else the third.
                    textBuffer.clearBuffer();
                    textBuffer.appendString("\u786e\u5b9a\u8981\u53d6\u6d88");
                    if (buildingLevels2[activeSlot] <= 0) {
                        textBuffer.appendString("\u5efa\u9020");
                    } else if (unitFlags[activeSlot] == 2) {
                        textBuffer.appendString("\u62c6\u9664");
                    } else {
                        textBuffer.appendString("\u5347\u7ea7");
                    }
                    textBuffer.appendString("\u5417\uff1f");
                    showMessage(textBuffer.toString());
                    return;
                }
                if (dialogCode == 15) {
                    loadLevel(1);
                    return;
                }
                if (dialogCode == 16) {
                    // Adds the pair (8, 8) to actionList, then reaches refreshCurrent at the end.
                    appendPair(actionList, 8, 8);
                } else {
                    if (dialogCode == 17) {
                        // Town list. Item codes are town index + 200, which the branch for notice
                        // >= 200 turns back into cityIndex, so town 3 becomes 203. The list
                        // stays empty when cityCountRaw is 0.
                        chatArray.clear();
                        index = 0;
                        while (index < cityCountRaw) {
                            chatArray.addInt(index + 200);
                            index++;
                        }
                        activeList = chatArray;
                        cardTop = 0;
                        listTop = 0;
                        handleEvent(4);
                        checksum = -1;
                        return;
                    }
                    if (dialogCode == 19) {
                        handleEvent(-444);
                        return;
                    }
                    if (dialogCode == 20) {
                        // A second press on the already selected cell opens the menu list on
                        // screen 22. Otherwise attackCount takes currentEvent, screen 401 opens and
                        // request 302 asks for the cell. With originY 100, cursorRow 3, originX 20 and
                        // cursorCol 5, the key is 103 * 540 + 25 = 55645 and the map coordinates are
                        // (103, 514).
                        if ((cursorRow + originY) * 540 + originX + cursorCol == checksum) {
                            activeList = chatArray;
                            cardTop = 0;
                            listTop = 0;
                            handleEvent(22);
                            return;
                        }
                        attackCount = currentEvent;
                        handleEvent(401);
                        buildCmdUrl(302);
                        appendSeparatedInt(originY + cursorRow);
                        appendSeparatedInt(539 - originX - cursorCol);
                        textBuffer.appendCharCode('&');
                        textBuffer.appendCharCode('q');
                        textBuffer.appendCharCode('=');
                        textBuffer.appendCode(302);
                        sendMessage();
                        return;
                    }
                    if (dialogCode == 21) {
                        // Saves defaultEvent in currentEvent for case 20, then opens screen 600 with
                        // an input delay of 10.
                        currentEvent = defaultEvent;
                        handleEvent(600);
                        abandonCount = 10;
                        return;
                    }
                    if (dialogCode == 22) {
                        // Cases 22 and 23 request fixed pages that use no selection data.
                        buildPageUrl(704);
                        textBuffer.appendString("!100704&ispage=1&type=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 23) {
                        buildPageUrl(1207);
                        textBuffer.appendString("!101207&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 24) {
                        // Page request with the map coordinates of the cursor cell.
                        buildPageUrl(100091);
                        textBuffer.appendString("&x=");
                        textBuffer.appendCode(originY + cursorRow);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(539 - originX - cursorCol);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 25) {
                        buildPageUrl(301);
                        // On menu 20 the target is the cursor cell; otherwise it is the selected
                        // town's stored coordinates. The two ints are the target minus 8, followed
                        // by the literal 16,16, so a target at (100, 60) sends 92 and 52.
                        if (defaultEvent == 20) {
                            attackLevelPos = originY + cursorRow;
                            textY = 539 - originX - cursorCol;
                        } else {
                            attackLevelPos = cityCoords[cityIndex << 1];
                            textY = cityCoords[(cityIndex << 1) + 1];
                        }
                        appendSeparatedInt(attackLevelPos - 8);
                        appendSeparatedInt(textY - 8);
                        textBuffer.appendString(",16,16!100301&ispage=1&pageNum=1&x=");
                        textBuffer.appendCode(attackLevelPos);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(textY);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 26) {
                        actionId = 3;
                        return;
                    }
                    if (dialogCode == 27) {
                        // Sends 1404 with the cursor coordinates, returns to the current menu and
                        // shows a short information tip.
                        buildCmdUrl(1404);
                        textBuffer.appendString("&x=");
                        textBuffer.appendCode(originY + cursorRow);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(539 - originX - cursorCol);
                        sendMessage();
                        handleEvent(defaultEvent);
                        buildBlocked = -1;
                        showTip("\u5df2\u6dfb\u52a0");
                        return;
                    }
                    if (dialogCode == 28) {
                        // Returns to the current menu before requesting page 1401.
                        handleEvent(defaultEvent);
                        buildPageUrl(1401);
                        textBuffer.appendString("!100071&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 29) {
                        // Cell details. Both branches index cellTypes and cellStates with cursorRow
                        // * mapWidth + cursorCol, so cursor (2, 7) gives 67.
                        handleEvent(defaultEvent);
                        buildBlocked = -1;
                        textBuffer.clearBuffer();
                        // City cells (cityCount 50 and above) show name, coordinates, a level
                        // only when cityType is 6, then region, commander, prestige, legion, and a
                        // war state chosen from 0, 1, 2 or any other value.
                        if (cityCount >= 50) {
                            cellIndex = cursorRow * mapWidth + cursorCol;
                            colCount = cellTypes[cellIndex];
                            textBuffer.appendString(cityName2);
                            textBuffer.appendCharCode('(');
                            textBuffer.appendCode(originY + cursorRow);
                            textBuffer.appendCharCode(',');
                            textBuffer.appendCode(539 - originX - cursorCol);
                            textBuffer.appendCharCode(')');
                            if (cityType == 6) {
                                textBuffer.appendCode(cellStates[cellIndex]);
                                textBuffer.appendCharCode('\u7ea7');
                            }
                            textBuffer.appendString("\n\u533a\u57df ");
                            textBuffer.appendString(regionName);
                            textBuffer.appendString("\n\u7edf\u5e05 ");
                            textBuffer.appendString(cityName);
                            textBuffer.appendString("\n\u58f0\u671b ");
                            textBuffer.appendCode(cityPop);
                            textBuffer.appendString("\n\u519b\u56e2 ");
                            if (armyName.equals("")) {
                                textBuffer.appendString("\u65e0");
                            } else {
                                textBuffer.appendString(armyName);
                            }
                            textBuffer.appendString("\n\u72b6\u6001 ");
                            if (citySize == 0) {
                                textBuffer.appendString("\u548c\u5e73");
                            } else if (citySize == 1) {
                                textBuffer.appendString("\u6218\u4e89");
                            } else if (citySize == 2) {
                                textBuffer.appendString("\u514d\u6218");
                            } else {
                                textBuffer.appendString("\u4f11\u5047");
                            }
                            showMessage(textBuffer.toString());
                        } else {
                            // For terrain cells, the owner lines appear only when cityName is
                            // not blank, and a bonus line only when musicVolume is above 0.
                            cellIndex = cursorRow * mapWidth + cursorCol;
                            colCount = cellTypes[cellIndex];
                            textBuffer.appendString(terrainNames[colCount]);
                            textBuffer.appendCharCode('(');
                            textBuffer.appendCode(originY + cursorRow);
                            textBuffer.appendCharCode(',');
                            textBuffer.appendCode(539 - originX - cursorCol);
                            textBuffer.appendCharCode(')');
                            textBuffer.appendCode(cellStates[cellIndex]);
                            textBuffer.appendCharCode('\u7ea7');
                            textBuffer.appendString("\n\u533a\u57df ");
                            textBuffer.appendString(regionName);
                            if (!cityName.equals("")) {
                                textBuffer.appendString("\n\u7edf\u5e05 ");
                                textBuffer.appendString(cityName);
                                textBuffer.appendString("\n\u58f0\u671b ");
                                textBuffer.appendCode(cityPop);
                                textBuffer.appendString("\n\u519b\u56e2 ");
                                textBuffer.appendString(armyName);
                                textBuffer.appendString("\n\u57ce\u5e02 ");
                                textBuffer.appendString(cityName2);
                            }
                            if (musicVolume > 0) {
                                textBuffer.appendCharCode('\n');
                                // rawX 0, 1 and 2 each pick their own text, and every
                                // other value shares the last one.
                                if (rawX == 0) {
                                    textBuffer.appendString("\u589e\u52a0\u7cae\u98df\u57fa\u7840\u4ea7\u91cf");
                                } else if (rawX == 1) {
                                    textBuffer.appendString("\u589e\u52a0\u94a2\u94c1\u57fa\u7840\u4ea7\u91cf");
                                } else if (rawX == 2) {
                                    textBuffer.appendString("\u589e\u52a0\u77f3\u6cb9\u57fa\u7840\u4ea7\u91cf");
                                } else {
                                    textBuffer.appendString("\u589e\u52a0\u7a00\u77ff\u57fa\u7840\u4ea7\u91cf");
                                }
                                textBuffer.appendCode(musicVolume);
                                textBuffer.appendCharCode('%');
                            }
                            textBuffer.appendCharCode('\n');
                            // Terrain type 0 gets a fixed line, and types 1 to 5, 8 and 9 each
                            // list three jewelryNames entries. Types 6, 7 and others add nothing
                            // after the newline.
                            if (cityCount == 0) {
                                textBuffer.appendString("\u53ef\u4ee5\u5efa\u7acb\u57ce\u5e02\n");
                            } else if (cityCount == 1) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[3]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[4]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[5]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (cityCount == 2) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[4]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[7]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[8]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (cityCount == 3) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[3]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[5]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[6]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (cityCount == 4) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[7]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[0]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[8]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (cityCount == 5) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[0]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[1]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[2]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (cityCount == 8) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[4]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[6]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[2]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (cityCount == 9) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(jewelryNames[1]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[8]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(jewelryNames[2]);
                                textBuffer.appendString("\u7b49\n");
                            }
                            showMessage(textBuffer.toString());
                        }
                        statusText = "\u8be6\u60c5";
                        return;
                    }
                    if (dialogCode == 30) {
                        // Cases 30, 31, 32, 36 and 37 all call sendExpedition with modes 3, 0, 1,
                        // 4 and 2 and flush the result.
                        sendExpedition(3);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 31) {
                        sendExpedition(0);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 32) {
                        sendExpedition(1);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 33) {
                        // Request 1301 with bestStreak and the cursor coordinates.
                        buildPageUrl(1301);
                        textBuffer.appendString("!100031&ispage=1&type=1&tid=");
                        textBuffer.appendCode(bestStreak);
                        textBuffer.appendString("&x=");
                        textBuffer.appendCode(originY + cursorRow);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(539 - originX - cursorCol);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 34) {
                        // Confirmation tip (buildBlocked 0) with attackCount set to 20.
                        attackCount = 20;
                        buildBlocked = 0;
                        showTip("\u786e\u5b9a\u5ba3\u6218\u5417?");
                        return;
                    }
                    if (dialogCode == 35) {
                        // On a city cell, findCity switches to bestStreak, defaultEvent resets to
                        // 201 and the town is entered. On other terrain, page 1208 is requested
                        // for the cursor coordinates.
                        if (cityCount >= 50) {
                            findCity(bestStreak);
                            defaultEvent = 201;
                            enterTown();
                            return;
                        }
                        buildPageUrl(1208);
                        appendSeparatedInt(originY + cursorRow);
                        appendSeparatedInt(539 - originX - cursorCol);
                        textBuffer.appendString("!101208&ispage=1&buildingId=-1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 36) {
                        sendExpedition(4);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 37) {
                        sendExpedition(2);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 38) {
                        buildPageUrl(100081);
                        textBuffer.appendString("&ispage=1&receiver=");
                        // cityName goes through readString for the receiver parameter.
                        // currentText is cleared again right after, so it only holds the value
                        // during this append.
                        currentText = readString(cityName);
                        textBuffer.appendString(currentText);
                        currentText = null;
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 40) {
                        // reset the battle panel layout before requesting the battle
                        battleRange = 1000;
                        battleStage = -2;
                        boardLeft = boardGap;
                        countC = 0;
                        columnCount2 = 2;
                        // With the defaults, the panel width is 176 - 12 - 12 = 152, the row
                        // height is 21 and the panel height is 20 * 6 + 2 = 122.
                        barOffset = screenWidth - boardGap - boardGap;
                        boardBottom = margin + 1;
                        buttonH = margin * 6 + 2;
                        errorDetail = "\u8bf7\u7b49\u5f85\u4e0b\u4e00\u56de\u5408";
                        boardInsetC = 0;
                        // Both are reset to -1000, a value outside every slot index, and the cell
                        // selection is cleared.
                        slot = -1000;
                        actionIcon = -1000;
                        checksum = -1;
                        // Opens screen 401 and requests battle battleTimer via 1108.
                        handleEvent(401);
                        buildCmdUrl(1108);
                        appendSeparatedInt(battleTimer);
                        sendMessage();
                        return;
                    }
                    if (dialogCode == 41) {
                        // Stance list. Codes 50 to 52 come back as stances 0 to 2 in the case for
                        // 50 to 52. abandonCount 30 holds off input after the list opens.
                        chatArray.clear();
                        chatArray.addInt(50);
                        chatArray.addInt(51);
                        chatArray.addInt(52);
                        activeList = chatArray;
                        handleEvent(4);
                        cardTop = 0;
                        listTop = 0;
                        abandonCount = 30;
                        return;
                    }
                    if (dialogCode == 42) {
                        // Unit list for tactics, with each item set to the unit value + 170. For
                        // activeTeam 0 it walks defenders, then reinforcements, mapping index i >=
                        // countB to i + armyCols - countB. With 5
                        // defenders and 2 reinforcements, it reads 0 to 4, 16 and 17.
                        chatArray.clear();
                        index = 0;
                        if (activeTeam == 0) {
                            while (index < countB + countC) {
                                cellIndex = index;
                                if (index >= countB) {
                                    cellIndex = index + armyCols - countB;
                                }
                                chatArray.addInt(defTypes[cellIndex] + 170);
                                index++;
                            }
                        } else {
                            while (index < armyCount2) {
                                chatArray.addInt(armyTypes[index] + 170);
                                index++;
                            }
                        }
                        activeList = chatArray;
                        handleEvent(4);
                        cardTop = 0;
                        listTop = 0;
                        abandonCount = 30;
                        return;
                    }
                    if (dialogCode == 43) {
                        // Orders for all units: cursorIndex -1 and cursorRow2 (activeTeam + 1) / 2,
                        // which is 0 for side 0 and 1 for side 1. Then screen 30 opens.
                        cursorIndex = -1;
                        cursorRow2 = (activeTeam + 1) / 2;
                        handleEvent(30);
                        return;
                    }
                    if (dialogCode == 45) {
                        // Cases 45 and 49 shift cursorRow2 by 100 in opposite directions and
                        // return to screen 30.
                        cursorRow2 += 100;
                        handleEvent(30);
                        return;
                    }
                    if (dialogCode == 46) {
                        // Returns to the current menu and resets hoverIndex to its starting -11.
                        handleEvent(defaultEvent);
                        hoverIndex = -11;
                        return;
                    }
                    if (dialogCode == 47) {
                        // cursorIndex 0 limits the next order to the first unit.
                        cursorIndex = 0;
                        handleEvent(30);
                        return;
                    }
                    if (dialogCode == 49) {
                        cursorRow2 -= 100;
                        handleEvent(30);
                        return;
                    }
                    if (dialogCode >= 50 && dialogCode < 53) {
                        // Sets stance notice - 50 (0 to 2) on the unit matching cursorIndex, or on
                        // every unit when cursorIndex is negative. Side 0 changes attacker stances
                        // and other sides change defender stances. Reinforcement slots from
                        // armyCols are not walked here.
                        colCount = dialogCode - 50;
                        index = 0;
                        if (activeTeam == 0) {
                            while (index < armyCount2) {
                                if (cursorIndex == index || cursorIndex < 0) {
                                    armyAttack[index] = colCount;
                                }
                                index++;
                            }
                        } else {
                            while (index < countB) {
                                if (cursorIndex == index || cursorIndex < 0) {
                                    defAttack[index] = colCount;
                                }
                                index++;
                            }
                        }
                        refreshCurrent();
                        return;
                    }
                    if (dialogCode == 60) {
                        // Building pages for the selected slot send buildingId, position
                        // (activeSlot - 39) and level. Slot 45 at level 3 sends position 6 and
                        // level 3. This case also passes the id, 1 and the position as ints first.
                        buildPageUrl(511);
                        appendSeparatedInt(slotLevels[activeSlot]);
                        appendSeparatedInt(1);
                        appendSeparatedInt(activeSlot - 39);
                        textBuffer.appendString("!101201&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 61) {
                        // Cases 61 and 68 build the same 801 request for the selected slot.
                        buildPageUrl(801);
                        appendSeparatedInt(slotLevels[activeSlot]);
                        textBuffer.appendString("!100801&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 62) {
                        buildPageUrl(513);
                        textBuffer.appendString("!502!503!701!806!100806&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 63) {
                        // Chains 502 and 511 with the slot id, 9 and the position before the 1801
                        // page.
                        buildPageUrl(701);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(502);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(511);
                        appendSeparatedInt(slotLevels[activeSlot]);
                        appendSeparatedInt(9);
                        appendSeparatedInt(activeSlot - 39);
                        textBuffer.appendString("!1801&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 64) {
                        // Same shape as case 63, with 10 instead of 9 and page 1805.
                        buildPageUrl(502);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(511);
                        appendSeparatedInt(slotLevels[activeSlot]);
                        appendSeparatedInt(10);
                        appendSeparatedInt(activeSlot - 39);
                        textBuffer.appendString("!1805!101805&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 65) {
                        buildPageUrl(710);
                        textBuffer.appendString("!1701!101701&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 66) {
                        buildPageUrl(1501);
                        textBuffer.appendString("&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 67) {
                        buildPageUrl(513);
                        textBuffer.appendString("!100010&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 68) {
                        buildPageUrl(801);
                        appendSeparatedInt(slotLevels[activeSlot]);
                        textBuffer.appendString("!100801&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 69) {
                        buildPageUrl(901);
                        textBuffer.appendString("!100900&ispage=1&buildingId=");
                        textBuffer.appendCode(slotLevels[activeSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(activeSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(buildingLevels2[activeSlot]);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 70) {
                        // Resets animFrame to 0 before requesting page 2001 with fixed parameters.
                        animFrame = 0;
                        buildPageUrl(2001);
                        textBuffer.appendString(",0,1,5!2001,1,1,5!102001&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 71) {
                        // Resets animCount to 0 before requesting page 1601 starting from 1.
                        animCount = 0;
                        buildPageUrl(1601);
                        appendSeparatedInt(1);
                        textBuffer.appendString("!101601&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 72) {
                        buildPageUrl(2101);
                        appendSeparatedInt(1);
                        appendSeparatedInt(5);
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 73) {
                        // Cases 73 to 77 and 98 to 100 request fixed pages that depend on no
                        // selection.
                        buildPageUrl(206);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(100210);
                        textBuffer.appendString("&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 74) {
                        buildPageUrl(901);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(100900);
                        textBuffer.appendString("&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 75) {
                        buildPageUrl(701);
                        textBuffer.appendString("!710!100061&ispage=1&type=0");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 76) {
                        buildPageUrl(710);
                        textBuffer.appendString("!706!100064&type=1&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 77) {
                        buildPageUrl(710);
                        textBuffer.appendString("!706!707!100065&ispage=1&siid=49&type=0");
                        flushCommands2();
                        return;
                    }
                    if (dialogCode == 80) {
                        // Sends the chat message, then falls through to refreshCurrent at the end.
                        sendChatMessage();
                    } else {
                        if (dialogCode == 81) {
                            // Switches to chat screen 40 and draws the text that gameUi reads for
                            // listId.
                            handleEvent(40);
                            drawText(gameUi.readText(listId));
                            return;
                        }
                        if (dialogCode == 82) {
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode >= 83 && dialogCode <= 85) {
                            // Selects chat channel 0, 1 or 2 and rebuilds the list before showing
                            // it.
                            chatChannel = dialogCode - 83;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 87) {
                            // Built like menu 7. A shown channel (1) lists 114 to 117, its hide
                            // code, and a hidden one lists 110 to 113.
                            chatArray.clear();
                            chatArray.addInt((autoMode << 2) + 110);
                            chatArray.addInt((choiceB << 2) + 111);
                            chatArray.addInt((choiceC << 2) + 112);
                            chatArray.addInt((choiceD << 2) + 113);
                            activeList = chatArray;
                            cardTop = 0;
                            listTop = 0;
                            handleEvent(4);
                            return;
                        }
                        if (dialogCode == 90) {
                            // Cases 90 to 93 show an overlay and 94 to 97 hide it, each then
                            // re-entering defaultEvent. Only the town overlay also sets connectTick.
                            flipX = 1;
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode == 91) {
                            flipY = 1;
                            handleEvent(defaultEvent);
                            connectTick = 1;
                            return;
                        }
                        if (dialogCode == 92) {
                            scaleX = 1;
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode == 93) {
                            scaleY = 1;
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode == 94) {
                            flipX = 0;
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode == 95) {
                            flipY = 0;
                            handleEvent(defaultEvent);
                            connectTick = 1;
                            return;
                        }
                        if (dialogCode == 96) {
                            scaleX = 0;
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode == 97) {
                            scaleY = 0;
                            handleEvent(defaultEvent);
                            return;
                        }
                        if (dialogCode == 98) {
                            buildPageUrl(3000);
                            textBuffer.appendString("&pageNum=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 99) {
                            buildPageUrl(513);
                            textBuffer.appendCharCode('!');
                            textBuffer.appendCode(100512);
                            textBuffer.appendString("&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 100) {
                            buildPageUrl(710);
                            textBuffer.appendCharCode('!');
                            textBuffer.appendCode(40002);
                            textBuffer.appendString("&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 110) {
                            // Cases 110 to 113 turn a chat filter on and 114 to 117 turn it off.
                            // Each rebuilds the chat list and returns to screen 40.
                            autoMode = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 111) {
                            choiceB = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 112) {
                            choiceC = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 113) {
                            choiceD = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 114) {
                            autoMode = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 115) {
                            choiceB = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 116) {
                            choiceC = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 117) {
                            choiceD = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (dialogCode == 120) {
                            // Cases 120 to 144 request pages 703 and 513 with fixed fid, type or
                            // panel values. 120 and 124 pass cityIds2[cityIndex], and the 513
                            // panels pass the id of slot 43, position 4.
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=20&tid=");
                            textBuffer.appendCode(cityIds2[cityIndex]);
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 121) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101204&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 122) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=8&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 123) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=5");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 124) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=21&tid=");
                            textBuffer.appendCode(cityIds2[cityIndex]);
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 125) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101204&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=3");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 126) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=4&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 127) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 128 || dialogCode == 131 || dialogCode == 134 || dialogCode == 137) {
                            // Four codes share one request for the slot holding building type 11.
                            // findBuilding returns -1 when there is none, and that case shows an
                            // information tip instead.
                            slot = findBuilding(11);
                            if (slot == -1) {
                                buildBlocked = -1;
                                showTip("\u6ca1\u6709\u4ea4\u6613\u6240 \u4e0d\u80fd\u8d2d\u4e70");
                                return;
                            }
                            buildPageUrl(710);
                            // Uses the found slot's id, position and level, so slot 50 gives
                            // position 11.
                            textBuffer.appendString("!1701!101701&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[slot]);
                            textBuffer.appendString("&position=");
                            textBuffer.appendCode(slot - 39);
                            textBuffer.appendString("&level=");
                            textBuffer.appendCode(buildingLevels2[slot]);
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 129) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=7&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 130) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=2");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 132) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=6&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 133) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=3");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 135) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=5&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 136) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            textBuffer.appendString("&panel=4");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 138) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101203&ispage=1&buildingId=");
                            textBuffer.appendCode(slotLevels[43]);
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 139) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100516&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 140) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=1&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 141) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=2&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 142) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=3&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 143) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=4&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 144) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100511&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (dialogCode == 145) {
                            // Cases 145 and 146 pass fixed strings to writeString, then reach
                            // refreshCurrent.
                            writeString("wap://portal.example/mulitad.do?adid=7471");
                        } else if (dialogCode == 146) {
                            writeString("wap://portal.example");
                        } else {
                            if (dialogCode >= 200) {
                                // notice - 200 is the town index that case 17 encoded into the
                                // list.
                                cityIndex = dialogCode - 200;
                                enterTown();
                                return;
                            }
                            if (dialogCode < 170) {
                                // Any other code below 170, including negative ones, ends here
                                // with no effect and no refresh.
                                return;
                            }
                            // Tactic codes 170 to 199 set tactic notice - 170. Side 0 updates
                            // attackers by cursorIndex. Other sides walk main defenders and
                            // reinforcements with the same index mapping as case 42.
                            colCount = dialogCode - 170;
                            index = 0;
                            if (activeTeam == 0) {
                                while (index < armyCount2) {
                                    if (cursorIndex == index || cursorIndex < 0) {
                                        armyTypeIds[index] = colCount;
                                    }
                                    index++;
                                }
                            } else {
                                while (index < countB + countC) {
                                    cellIndex = index;
                                    if (index >= countB) {
                                        cellIndex = index + armyCols - countB;
                                    }
                                    // && binds tighter than ||, so there are three alternatives.
                                    // cursorIndex < 0 hits every unit. Group 1 matches cursorIndex
                                    // against a main defender index. Group 2 matches cursorIndex +
                                    // armyCols against a reinforcement slot, so
                                    // cursorIndex 1 hits index 17.
                                    if (cursorIndex < 0 || cursorRow2 == 1 && cursorIndex == index
                                            || cursorRow2 == 2 && cursorIndex + armyCols == cellIndex) {
                                        defTypeIds[cellIndex] = colCount;
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                }
            }
            // Reached only by codes 8, 16, 80, 145, 146 and 170 to 199, after their own work is
            // done.
            refreshCurrent();
        }
    }

    /**
     * Leaves the menu an action was chosen from for the screen it belongs to (lastMenuEvent: the
     * city zone, the map, the chat or the battle), which is then painted again.
     */
    private void refreshCurrent() {
        handleEvent(lastMenuEvent);
    }

    /**
     * Puts the cost of a building's next level into textBuffer and sets buildBlocked to 0 when the
     * city has the resources and the building that level needs, or to -1 when not. Level 0 is a new
     * building of the build-list row iconIndex; any other level is the upgrade of the building at
     * activeSlot. The costs come from the tables of the build catalogue.
     */
    private void showBuildInfo(int level) {
        if (level == 0) {
            bandIndex = cityIds[iconIndex];
        } else {
            bandIndex = buildingLevels[activeSlot];
        }
        cellIndex = (bandIndex - 1) * 10 + level;
        textBuffer.clearBuffer();
        textBuffer.appendString(buildingNames[bandIndex]);
        textBuffer.appendCode(level + 1);
        textBuffer.appendString("\u7ea7\n\u7cae\u98df ");
        textBuffer.appendCode(foodCosts[cellIndex]);
        textBuffer.appendString("\n\u94a2\u94c1 ");
        textBuffer.appendCode(steelCosts[cellIndex]);
        textBuffer.appendString("\n\u77f3\u6cb9 ");
        textBuffer.appendCode(oilCosts[cellIndex]);
        textBuffer.appendString("\n\u7a00\u77ff ");
        textBuffer.appendCode(rareCosts[cellIndex]);
        textBuffer.appendString("\n\u65f6\u95f4 ");
        textBuffer.appendCode(buildSeconds[cellIndex] / 60);
        textBuffer.appendString("\u5206");
        textBuffer.appendCode(buildSeconds[cellIndex] % 60);
        textBuffer.appendString("\u79d2");
        buildBlocked = 0;
        if (foodStock < foodCosts[cellIndex] || itemStateI < steelCosts[cellIndex] || itemStateL < oilCosts[cellIndex]
                || itemStateO < rareCosts[cellIndex]) {
            buildBlocked = -1;
        }
        // The building a level needs is named with its level; getBuildingLevel uses colCount and
        // chatType as scratch.
        if (needTypes[cellIndex] > 0) {
            textBuffer.appendString("\n\u9700\u8981 ");
            textBuffer.appendString(buildingNames[needTypes[cellIndex]]);
            textBuffer.appendCode(needLevels[cellIndex]);
            textBuffer.appendString("\u7ea7");
            if (getBuildingLevel(needTypes[cellIndex]) < needLevels[cellIndex]) {
                buildBlocked = -1;
            }
        }
    }

    /**
     * Opens the commander page (206, as action 73 does for the player) for the player whose id the
     * list row holds.
     */
    private void openPlayerInfo(String playerId) {
        buildPageUrl(206);
        appendText(playerId);
        textBuffer.appendString("!100210&ispage=1");
        flushCommands2();
    }

    /**
     * Runs when the build queue is full. Below a limit of 5 it asks a question (buildBlocked 0) and
     * leaves notice at 75 when extraBuilds is positive, or 77 otherwise. dispatchAction
     * handles those codes with pages 701 and 710. At a limit of 5 or more, it shows an information
     * tip only.
     */
    private void handleQueueFull() {
        if (slotCount < 5) {
            buildBlocked = 0;
            if (extraBuilds > 0) {
                dialogCode = 75;
                showTip("\u5efa\u9020\u961f\u5217\u5df2\u6ee1\uff0c\u662f\u5426\u4f7f\u7528\u5b9d\u7269(\u5f81\u52df\u544a\u793a)\u63d0\u5347\u5efa\u9020\u961f\u5217\u4e0a\u9650\uff1f");
                return;
            }
            dialogCode = 77;
            showTip("\u5efa\u9020\u961f\u5217\u5df2\u6ee1\uff0c\u662f\u5426\u8d2d\u4e70\u5b9d\u7269(\u5f81\u52df\u544a\u793a)\u63d0\u5347\u5efa\u9020\u961f\u5217\u4e0a\u9650\uff1f");
            return;
        }
        buildBlocked = -1;
        showTip("\u5efa\u9020\u961f\u5217\u5df2\u6ee1(5\u4e2a)\uff0c\u8bf7\u7b49\u5f85\u5efa\u9020\u5b8c\u6210");
    }

    /*
    * Runs a grid-map game session by building command text in textBuffer through the inherited
    * helpers and sending it, while keeping local tables of units, node links, the visible map window
    * and recent removals. enterTown clears the unit tables and either sends its message at once or
    * leaves it half built for loadLevel to extend and send. centerViewport turns a server coordinate
    * into a clamped window and requests it through loadMapArea, and sendExpedition reuses that
    * window's focus point. Fields such as index and slot are shared loop counters, so one
    * method can overwrite a value another left there.
    */

    /*
    * Keeps all game state in fields and sends it out through the textBuffer and message helpers of
    * PaintCommands.
    */

	private void enterTown() {
		this.cellTileH = 2;
		this.dialogFlag = 0;
		this.actionDone = 1;
		this.displayMode = 0;
		// The message starts with the current player's id followed by fixed codes, each set off by
		// char 33.
		this.buildCmdUrl(505);
		this.appendSeparatedInt(this.cityIds2[this.cityIndex]);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(513);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1207);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1805);
		this.handleEvent(this.defaultEvent);
		this.index = 0;

		// Resets type, removed flag and kind for all 73 units; slotLevels keeps its old values.
		while (this.index < 73) {
			this.buildingLevels[this.index] = 0;
			this.unitFlags[this.index] = 0;
			this.buildingLevels2[this.index] = 0;
			++this.index;
		}

		// Level 20 sends its message here and leaves actionId = 3 for later handling. Every
		// other level keeps the message open and lets loadLevel append and send it.
		if (this.defaultEvent == 20) {
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(810);
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(806);
			this.sendMessage();
			this.actionId = 3;
		} else {
			this.gridSize = 11;
			this.loadLevel(this.defaultEvent);
		}

		this.cellTileW = 32;
	}

	private void sendExpedition(int expeditionType) {
		this.buildPageUrl(513);
		this.textBuffer.appendString("!100017&init=1&ispage=1&endX=");
		// originY + cursorRow gives back the x that centerViewport was asked for.
		this.textBuffer.appendCode(this.originY + this.cursorRow);
		this.textBuffer.appendString("&endY=");
		// Undoes the row flip: with originX 29 and cursorCol 10 the row is 39, giving endY = 500,
		// the original server y. Does not call sendMessage itself.
		this.textBuffer.appendCode(539 - this.originX - this.cursorCol);
		this.textBuffer.appendString("&expeditionType=");
		this.textBuffer.appendCode(expeditionType);
	}

	private void centerViewport(int x, int y) {
		// Resetting this first means loadMapArea always adds its extra code for requests made
		// from here.
		this.lastSlot = -1;
		// map rows run against the server's y coordinate (0..539)
		this.originX = 539 - y;
		this.originY = x;
		int requestedY = this.originX;
		int requestedX = this.originY;
		this.connectTick = 1;
		// Moves the window so the requested point sits cellWidth cells in from the top-left.
		// Example: x = 100, y = 500 gives originX 39 to 29 and originY 100 to 90.
		this.originX -= this.cellWidth;
		this.originY -= this.cellWidth;
		this.moveDirectionX = this.cellWidth + 3;
		this.moveDirectionY = 2;
		// Near the top edge the window is pinned at row 0 and the marker row becomes the requested
		// row itself. For example, y = 535 gives originX -6, which is clamped to 0, so moveDirectionX =
		// 4.
		if (this.originX < 0) {
			this.originX = 0;
			this.moveDirectionX = requestedY;
		} else if (this.originX >= 539 - this.mapWidth) {
			this.originX = 539 - this.mapWidth + 1;
			this.moveDirectionX = this.mapWidth - this.cellWidth;
		}

		if (this.originY < 0) {
			this.originY = 0;
			this.moveDirectionY = -3;
		} else if (this.originY >= 539 - this.gridRows) {
			this.originY = 539 - this.gridRows + 1;
		}

		// Where the requested point falls inside the window; in the unclamped example both offsets
		// are 10, and sendExpedition adds them back to rebuild the point.
		this.cursorCol = requestedY - this.originX;
		this.cursorRow = requestedX - this.originY;
		if (this.originY << 1 < this.animStep && this.moveDirectionX > this.cursorCol) {
			this.moveDirectionX = this.cursorCol;
		}

		this.index = this.mapWidth * this.gridRows - 1;

		// Wipes cells from the previous view so stale data is not drawn before the region reply
		// arrives.
		while (this.index >= 0) {
			this.cellTypes[this.index] = 0;
			--this.index;
		}

		this.loadMapArea(this.originX, this.originY, this.mapWidth, this.gridRows);
		this.dialogFlag = 0;
		this.handleEvent(20);
		this.cellTileW = 32;
		this.checksum = -1;
		this.stateCode = 1;
	}

	private void loadMapArea(int row, int col, int height, int width) {
		this.buildCmdUrl(301);
		this.appendSeparatedInt(col);
		// Turns the window's bottom row back into a server y: row 29 with height 30 gives 539 - 29
		// - 30 + 1 = 481, which is 539 - 58 for the last row 58.
		this.appendSeparatedInt(539 - row - height + 1);
		this.appendSeparatedInt(width);
		this.appendSeparatedInt(height);
		if (this.lastSlot < 0) {
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(1207);
		}

		this.sendMessage();
	}

	private void flushCommands2() {
		this.handleEvent(this.defaultEvent);
		// The buffer is copied to a String, written out, and then the reference is dropped so
		// commandText is only set during the write.
		this.commandText = this.textBuffer.toString();
		this.writeString(this.commandText);
		this.commandText = null;
	}

	private void removeUnit(int command, int unitOffset) {
		// With all slotCount slots in use the call does nothing, so at most 5 removals can be
		// pending at once.
		if (this.activeSlots < this.slotCount) {
			this.reserveHistorySlot();
			this.unitFlags[this.activeSlot] = 1;
			if (command == 507) {
				this.buildCmdUrl(507);
				this.appendSeparatedInt(this.buildingLevels[this.activeSlot]);
				this.appendSeparatedInt(this.activeSlot - unitOffset);
				this.textBuffer.appendCharCode(33);
				this.textBuffer.appendCode(513);
				this.textBuffer.appendCharCode(33);
				this.textBuffer.appendCode(506);
				// Integer division sends 1 when getSideCode() is below 128 (e.g. 100 / 128 = 0)
				// and 0 from 128 to 255.
				this.appendSeparatedInt(1 - this.getSideCode() / 128);
				this.sendMessage();
				this.pushHistory();
				// Types above 7, except 12 and 14, are tracked one by one: type 9 clears
				// rewardCounts[8] and lowers menuStateC.
				if (this.buildingLevels[this.activeSlot] > 7 && this.buildingLevels[this.activeSlot] != 12 && this.buildingLevels[this.activeSlot] != 14) {
					this.rewardCounts[this.buildingLevels[this.activeSlot] - 1] = 0;
					this.menuStateC -= 1;
				}

				this.index = 0;

				// rebuild the list of unit types that are still available
				for(this.cursorX2 = 0; this.index < 21; ++this.index) {
					if (this.rewardCounts[this.index] == 1) {
						this.cityIds[this.cursorX2] = this.index + 1;
						++this.cursorX2;
					}
				}
			} else {
				this.unitFlags[this.activeSlot] = 1;
				// Units of kind 9 are counted in engineCount, so removing one lowers that
				// count.
				if (this.buildingLevels2[this.activeSlot] == 9) {
					this.engineCount -= 1;
				}

				this.buildCmdUrl(510);
				this.appendSeparatedInt(this.slotLevels[this.activeSlot]);
				this.textBuffer.appendCharCode(33);
				this.textBuffer.appendCode(513);
				this.sendMessage();
				this.pushHistory();
			}
		}

	}

	private void pushHistory() {
		this.historyIds[this.historyHead] = this.activeSlot;
		++this.historyHead;
		// Wraps back to the start: after writing position 4 it moves to 0 and overwrites the
		// oldest entry.
		this.historyHead %= this.slotCount;
	}

	private void reserveHistorySlot() {
		// Uses whatever slot findFreeSlot leaves; the slot gets a timer of 99999 and counts
		// toward activeSlots.
		this.findFreeSlot();
		this.historySlots[this.slot] = this.activeSlot;
		this.historyTimes[this.slot] = 99999;
		++this.activeSlots;
	}

	private void loadLevel(int level) {
		this.stateCode = 1;
		// This loop also overwrites slot, which reserveHistorySlot reads.
		this.clearImageCache();
		this.dragCount = 0;
		this.dragIndex = 0;
		this.gridStep = 0;
		this.hitY = 0;
		this.cursorX = 0;
		this.cursorY = 0;
		this.dragStartX = 0;
		this.dragStartY = 0;
		this.actionDone = 1;
		this.ackMode = 1;
		this.bonusFlagA = 0;
		this.bonusFlagB = 0;
		// Under mode 11 the codes join the message enterTown began with 505; under any other mode
		// a fresh 701 command is started.
		if (this.gridSize == 11) {
			this.gridSize = 12;
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(701);
		} else {
			this.buildCmdUrl(701);
		}

		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(704);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(810);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(503);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(502);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(806);
		// Level 1 fills the node tables inline and tells the server so with its 506 flag value;
		// other levels fill them in initTables.
		if (level == 1) {
			// level 1 has a fixed layout: x,y pairs per node and the links between nodes
			this.baseSlot = 0;
			this.displayCount = this.gridSize;
			this.cellLevels[0] = 195;
			this.cellLevels[1] = 55;
			this.cellLevels[2] = 5;
			this.cellLevels[3] = 81;
			this.cellLevels[4] = 70;
			this.cellLevels[5] = 72;
			this.cellLevels[6] = 152;
			this.cellLevels[7] = 76;
			this.cellLevels[8] = 241;
			this.cellLevels[9] = 81;
			this.cellLevels[10] = 40;
			this.cellLevels[11] = 101;
			this.cellLevels[12] = 108;
			this.cellLevels[13] = 94;
			this.cellLevels[14] = 195;
			this.cellLevels[15] = 98;
			this.cellLevels[16] = 281;
			this.cellLevels[17] = 98;
			this.cellLevels[18] = 80;
			this.cellLevels[19] = 121;
			this.cellLevels[20] = 152;
			this.cellLevels[21] = 117;
			this.cellLevels[22] = 240;
			this.cellLevels[23] = 119;
			this.cellLevels[24] = 120;
			this.cellLevels[25] = 141;
			this.cellLevels[26] = 205;
			this.cellLevels[27] = 140;
			this.cellLevels[28] = 162;
			this.cellLevels[29] = 162;
			this.cellLevels[30] = 364;
			this.cellLevels[31] = 125;
			this.cellLevels[32] = 329;
			this.cellLevels[33] = 145;
			this.cellLevels[34] = 365;
			this.cellLevels[35] = 163;
			this.cellLevels[36] = 255;
			this.cellLevels[37] = 190;
			this.cellLevels[38] = 217;
			this.cellLevels[39] = 208;
			this.cellLevels[40] = 290;
			this.cellLevels[41] = 210;
			this.cellLevels[42] = 181;
			this.cellLevels[43] = 228;
			this.cellLevels[44] = 254;
			this.cellLevels[45] = 227;
			this.cellLevels[46] = 328;
			this.cellLevels[47] = 227;
			this.cellLevels[48] = 148;
			this.cellLevels[49] = 249;
			this.cellLevels[50] = 221;
			this.cellLevels[51] = 249;
			this.cellLevels[52] = 292;
			this.cellLevels[53] = 246;
			this.cellLevels[54] = 368;
			this.cellLevels[55] = 244;
			this.cellLevels[56] = 114;
			this.cellLevels[57] = 270;
			this.cellLevels[58] = 186;
			this.cellLevels[59] = 269;
			this.cellLevels[60] = 263;
			this.cellLevels[61] = 267;
			this.cellLevels[62] = 332;
			this.cellLevels[63] = 265;
			this.cellLevels[64] = 24;
			this.cellLevels[65] = 162;
			this.cellLevels[66] = 60;
			this.cellLevels[67] = 181;
			this.cellLevels[68] = 23;
			this.cellLevels[69] = 201;
			this.cellLevels[70] = 97;
			this.cellLevels[71] = 201;
			this.cellLevels[72] = 60;
			this.cellLevels[73] = 220;
			this.cellLevels[74] = 23;
			this.cellLevels[75] = 239;
			this.cellLevels[76] = 345;
			this.cellLevels[77] = 56;
			// Node 38 has no downNeighbors entry, and its rightNeighbors and leftNeighbors point to 8 and 15.
			this.downNeighbors[0] = 4;
			this.downNeighbors[1] = 2;
			this.downNeighbors[2] = 3;
			this.downNeighbors[3] = 0;
			this.downNeighbors[4] = 38;
			this.downNeighbors[5] = 2;
			this.downNeighbors[6] = 3;
			this.downNeighbors[7] = 4;
			this.downNeighbors[8] = 38;
			this.downNeighbors[9] = 6;
			this.downNeighbors[10] = 7;
			this.downNeighbors[11] = 8;
			this.downNeighbors[12] = 10;
			this.downNeighbors[13] = 11;
			this.downNeighbors[14] = 13;
			this.downNeighbors[15] = 38;
			this.downNeighbors[16] = 15;
			this.downNeighbors[17] = 15;
			this.downNeighbors[18] = 16;
			this.downNeighbors[19] = 18;
			this.downNeighbors[20] = 17;
			this.downNeighbors[21] = 19;
			this.downNeighbors[22] = 20;
			this.downNeighbors[23] = 17;
			this.downNeighbors[24] = 21;
			this.downNeighbors[25] = 22;
			this.downNeighbors[26] = 23;
			this.downNeighbors[27] = 17;
			this.downNeighbors[28] = 24;
			this.downNeighbors[29] = 25;
			this.downNeighbors[30] = 26;
			this.downNeighbors[31] = 27;
			this.downNeighbors[32] = 9;
			this.downNeighbors[33] = 12;
			this.downNeighbors[34] = 33;
			this.downNeighbors[35] = 14;
			this.downNeighbors[36] = 35;
			this.downNeighbors[37] = 36;
			this.downNeighbors[38] = -1;
			this.leftNeighbors[0] = 4;
			this.leftNeighbors[1] = 5;
			this.leftNeighbors[2] = 6;
			this.leftNeighbors[3] = 7;
			this.leftNeighbors[4] = 8;
			this.leftNeighbors[5] = 9;
			this.leftNeighbors[6] = 10;
			this.leftNeighbors[7] = 11;
			this.leftNeighbors[8] = 15;
			this.leftNeighbors[9] = 12;
			this.leftNeighbors[10] = 13;
			this.leftNeighbors[11] = 16;
			this.leftNeighbors[12] = 14;
			this.leftNeighbors[13] = 18;
			this.leftNeighbors[14] = 18;
			this.leftNeighbors[15] = 17;
			this.leftNeighbors[16] = 17;
			this.leftNeighbors[17] = 23;
			this.leftNeighbors[18] = 20;
			this.leftNeighbors[19] = 22;
			this.leftNeighbors[20] = 23;
			this.leftNeighbors[21] = 25;
			this.leftNeighbors[22] = 26;
			this.leftNeighbors[23] = 27;
			this.leftNeighbors[24] = 29;
			this.leftNeighbors[25] = 30;
			this.leftNeighbors[26] = 31;
			// Node 27 is the only node with no right link, node 37 has no next link and node 1 has
			// no left link.
			this.leftNeighbors[27] = -1;
			this.leftNeighbors[28] = 29;
			this.leftNeighbors[29] = 30;
			this.leftNeighbors[30] = 31;
			this.leftNeighbors[31] = 27;
			this.leftNeighbors[32] = 33;
			this.leftNeighbors[33] = 35;
			this.leftNeighbors[34] = 36;
			this.leftNeighbors[35] = 21;
			this.leftNeighbors[36] = 24;
			this.leftNeighbors[37] = 28;
			this.leftNeighbors[38] = 15;
			this.rightNeighbors[0] = 3;
			this.rightNeighbors[1] = 32;
			this.rightNeighbors[2] = 5;
			this.rightNeighbors[3] = 6;
			this.rightNeighbors[4] = 7;
			this.rightNeighbors[5] = 32;
			this.rightNeighbors[6] = 9;
			this.rightNeighbors[7] = 10;
			this.rightNeighbors[8] = 11;
			this.rightNeighbors[9] = 32;
			this.rightNeighbors[10] = 12;
			this.rightNeighbors[11] = 13;
			this.rightNeighbors[12] = 33;
			this.rightNeighbors[13] = 14;
			this.rightNeighbors[14] = 35;
			this.rightNeighbors[15] = 16;
			this.rightNeighbors[16] = 18;
			this.rightNeighbors[17] = 20;
			this.rightNeighbors[18] = 19;
			this.rightNeighbors[19] = 21;
			this.rightNeighbors[20] = 22;
			this.rightNeighbors[21] = 24;
			this.rightNeighbors[22] = 25;
			this.rightNeighbors[23] = 26;
			this.rightNeighbors[24] = 28;
			this.rightNeighbors[25] = 29;
			this.rightNeighbors[26] = 30;
			this.rightNeighbors[27] = 31;
			this.rightNeighbors[28] = 37;
			this.rightNeighbors[29] = 28;
			this.rightNeighbors[30] = 29;
			this.rightNeighbors[31] = 30;
			this.rightNeighbors[32] = 34;
			this.rightNeighbors[33] = 34;
			this.rightNeighbors[34] = 37;
			this.rightNeighbors[35] = 36;
			this.rightNeighbors[36] = 37;
			this.rightNeighbors[37] = -1;
			this.rightNeighbors[38] = 8;
			this.slotLevels2[0] = 2;
			this.slotLevels2[1] = -1;
			this.slotLevels2[2] = 1;
			this.slotLevels2[3] = 2;
			this.slotLevels2[4] = 0;
			this.slotLevels2[5] = 1;
			this.slotLevels2[6] = 2;
			this.slotLevels2[7] = 3;
			this.slotLevels2[8] = 4;
			this.slotLevels2[9] = 5;
			this.slotLevels2[10] = 6;
			this.slotLevels2[11] = 7;
			this.slotLevels2[12] = 9;
			this.slotLevels2[13] = 10;
			this.slotLevels2[14] = 12;
			this.slotLevels2[15] = 8;
			this.slotLevels2[16] = 11;
			this.slotLevels2[17] = 16;
			this.slotLevels2[18] = 14;
			this.slotLevels2[19] = 14;
			this.slotLevels2[20] = 18;
			this.slotLevels2[21] = 35;
			this.slotLevels2[22] = 19;
			this.slotLevels2[23] = 20;
			this.slotLevels2[24] = 36;
			this.slotLevels2[25] = 21;
			this.slotLevels2[26] = 22;
			this.slotLevels2[27] = 23;
			this.slotLevels2[28] = 37;
			this.slotLevels2[29] = 24;
			this.slotLevels2[30] = 25;
			this.slotLevels2[31] = 26;
			this.slotLevels2[32] = 5;
			this.slotLevels2[33] = 32;
			this.slotLevels2[34] = 32;
			this.slotLevels2[35] = 33;
			this.slotLevels2[36] = 34;
			this.slotLevels2[37] = 34;
			this.slotLevels2[38] = 0;
			this.textBuffer.appendString("!506,1");
		} else {
			this.initTables();
			this.textBuffer.appendString("!506,0");
		}

		this.sendMessage();
		// Selection always starts on the first unit after baseSlot, which is unit 1 on level 1.
		this.activeSlot = 1 + this.baseSlot;
		this.handleEvent(level);
	}

	private void clearImageCache() {
		this.slot = 0;

		while (this.slot < 15) {
			int index = this.slot;
			// Images are released only while phase is 1 (its starting value); the states are
			// zeroed either way.
			if (this.phase == 1) {
				this.drawImage(this.cellImages[index]);
				this.cellImages[index] = null;
			}

			this.cellLoaded[index] = 0;
			++this.slot;
		}

	}

    /*
    * Holds the navigation, list and drawing logic for one game screen, and builds on the painting
    * helpers and the board field it inherits. initTables fills fixed tables of cell coordinates and
    * neighbour links, which moveCursorTo reads to redirect out-of-grid moves and to scroll a viewport
    * in fixed steps. moveListCursor moves a selection through activeList and sets the arrow-flash
    * counters; drawItemList draws that list and counts the flashes down, one per draw. Many ints are
    * fields rather than locals, so loops such as the one in drawItemList leave their counters behind
    * between calls.
    */

    /**
     * Cell k's coordinates are stored as a pair, x at cellLevels[2k] and y at cellLevels[2k+1], so
     * the 68 entries here describe 34 cells, matching displayCount. The neighbour tables hold one
     * target cell per entry, with -1 for none; only two buildingLevels entries are set.
     */
    private void initTables() {
        // moveCursorTo stores activeSlot as cell + baseSlot, so with 39 here cell 0 corresponds to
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
        // moveCursorTo uses an entry only if it is at least 0, below gridSize and not the current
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
        // moveCursorTo tries this table first, before the left, right and down tables; the -1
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
    private void moveListCursor(int key) {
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
                    cardTop = activeList.getSize() - 1;
                    listTop = activeList.getSize() - maxPlayers;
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
                if (cardTop + 1 < activeList.getSize()) {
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
     * Passes abandonCount to handleEvent through attackCount, then stores whatever attackCount holds
     * after handleEvent returns back into abandonCount.
     */
    private void reapplyMode() {
        attackCount = abandonCount;
        handleEvent(abandonCount);
        abandonCount = attackCount;
    }

    // Moves the cursor to a cell; cells outside the grid are redirected through the neighbour tables,
    // then the view is scrolled so the cell stays visible.
    private void moveCursorTo(int cell, int key) {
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
            gridStep = -cellSize;
        }
        // Example: cell 3 (x 296) with dragStartX 0 gives 356 > 176, so dragCount becomes 1 and
        // dragStartX 88. A step to dragCount 4 (352 + 176 > 440) is clamped back to 264 and
        // dragCount 3.
        if (cellLevels[cell << 1] + labelWidth > screenWidth + dragStartX) {
            dragCount++;
            dragStartX = dragCount * panelHeight;
            if (dragStartX + screenWidth > panelHeight * columnCount) {
                dragStartX = panelHeight * columnCount - screenWidth;
                dragCount--;
            }
            gridStep = cellSize;
        }
        if (cellLevels[(cell << 1) + 1] - buttonWidth < dragStartY) {
            if (dragIndex > 0) {
                dragIndex--;
            }
            dragStartY = dragIndex * panelWidth;
            hitY = -cellSize;
        }
        // The bottom test adds boardY. With boardY 0, a step to dragIndex 2 (208 + 208 > 312) is
        // pulled back to dragStartY 104 and dragIndex 1.
        if (cellLevels[(cell << 1) + 1] + buttonWidth + boardY > screenHeight + dragStartY) {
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

    /**
     * The number a text holds, such as a label value or a list row key; -1 when it holds none, so
     * a label never written reads as -1.
     */
    private int readValue(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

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
        board.setColor(0);
        board.fillRect(x, top, boxWidth, rowHeight * maxPlayers + 12 + 5);
        board.setColor(5002581);
        board.fillRect(x + 1, top + 1, boxWidth - 2, rowHeight * maxPlayers - 1 + 12 + 4);
        board.setColor(1315603);
        board.fillRect(x + 2, top + 2, boxWidth - 3, rowHeight * maxPlayers - 2 + 12 + 3);
        board.setColor(5002581);
        board.fillRect(x + boxWidth - 3, top + 3, 1, rowHeight * maxPlayers - 3 + 12 + 2);
        board.setColor(0);
        board.fillRect(x + 3, top + 3, boxWidth - 6, rowHeight * maxPlayers - 3 + 12 + 3);
        board.setColor(2630696);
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
                    board.setColor(9217140);
                    board.fillRect(x + 3, drawY, boxWidth - 7, rowHeight - 1);
                    board.setColor(0);
                } else {
                    board.setColor(3949620);
                    board.fillRect(x + 3, drawY, boxWidth - 7, rowHeight - 1);
                    board.setColor(10534762);
                }
            } else {
                board.setColor(2630696);
                board.fillRect(x + 3, drawY, boxWidth - 7, rowHeight - 1);
                board.setColor(10534762);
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
            bandIndex = board.getStringWidth(fontId, currentText);
            if (bandIndex + 7 > boxWidth) {
                boxWidth = bandIndex + 10;
            }
            board.drawStringAt(currentText, x + (boxWidth >> 1), drawY + 1, 32);
            // The marker sits at the box's right edge, margin / 2 = 10 pixels below the row's top.
            if (isSpecialItem(cellIndex) == 1) {
                board.setColor(7305815);
                drawArrow(x + boxWidth - 5, drawY + (margin >> 1), 1);
            }
        }
        textY = array.getSize();
        if (textY > maxPlayers) {
            if (leftArrowFlash > 0) {
                board.setColor(3949620);
                board.fillRect(x + 3, top + 3, boxWidth - 6, 5);
            } else {
                board.setColor(2630696);
                board.fillRect(x + 3, top + 3, boxWidth - 6, 5);
            }
            if (downArrowFlash > 0) {
                board.setColor(3949620);
                board.fillRect(x + 3, top + maxPlayers * rowHeight + 3 + 6, boxWidth - 6, 5);
            } else {
                board.setColor(2630696);
                board.fillRect(x + 3, top + maxPlayers * rowHeight + 3 + 6, boxWidth - 6, 5);
            }
            // The arrow is drawn in the alternate value while its counter is positive; the
            // decrement here means the five ticks set by moveListCursor last five draws.
            if (leftArrowFlash > 0) {
                board.setColor(65280);
                drawArrow(x + (boxWidth >> 1) - 2, top + 3 + 1, 0);
                leftArrowFlash--;
            } else {
                board.setColor(7305815);
                drawArrow(x + (boxWidth >> 1) - 2, top + 3 + 1, 0);
            }
            if (downArrowFlash > 0) {
                board.setColor(65280);
                drawArrow(x + (boxWidth >> 1) - 2, top + maxPlayers * rowHeight + 3 + 6 + 4, 2);
                downArrowFlash--;
            } else {
                board.setColor(7305815);
                drawArrow(x + (boxWidth >> 1) - 2, top + maxPlayers * rowHeight + 3 + 6 + 4, 2);
            }
        }
        drawBackground(0, 1);
        board.setColor(16777215);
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
                board.drawRegion(x, y, x - 3, y - 3, x - 3, y + 3);
            } else {
                if (dir == 2) {
                    board.drawRegion(x, y, x - 2, y - 3, x + 3, y - 3);
                } else {
                    if (dir == 3) {
                        board.drawRegion(x, y, x + 3, y - 3, x + 3, y + 3);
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
        menuStateC = board.measureStringAt(s, 0, 0, 0, width - 8, 0, 1);
        board.setColor(1447704);
        board.fillRect(x, y, width, menuStateC + 8);
        board.setColor(8556660);
        board.fillRect(x + 1, y + 1, width - 2, menuStateC + 6);
        board.setColor(4015153);
        board.fillRect(x + 2, y + 2, width - 4, menuStateC + 4);
        board.setColor(1251851);
        board.fillRect(x + 3, y + 3, width - 6, menuStateC + 2);
        board.setColor(16777215);
        // The text is placed inside the innermost frame, 4 pixels in, using the same width - 8
        // that was used for the height figure.
        board.measureStringAt(s, x + 4, y + 4, 0, width - 8, 0, 0);
    }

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

  /**
   * Paints the frame for currentEvent and then the message ticker. Several branches hand control
   * elsewhere through handleEvent or an early return, and helper calls read and overwrite the
   * shared scratch fields set here.
   */
  public final void reset() {
    // Every width and height measured in this frame uses fontId.
    board.setFontIndex(fontId);
    // The metrics are derived from the font only while margin is at most 1. Example at width 176
    // with cardSize 8: handOffsetX = 176 - 16 - 10 = 150, and handSpacing = 150 - 40 - 4 = 106,
    // which is the wrap width for build descriptions.
    if (margin <= 1) {
      handOffsetX = this.screenWidth - (cardSize << 1) - 10;
      handSpacing = handOffsetX - 40 - 4;
      margin = board.getCharsWidth(fontId);
      this.gridRows2 = board.getStringWidth(fontId, "我");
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
            textBuffer.clearBuffer();
            textBuffer.appendString("/build_list_");
            textBuffer.appendCode(index + 1);
            textBuffer.appendString(".png");
            commandText = textBuffer.toString();
            cardImages[index] = imageLoader.open(commandText);
            commandText = null;
          }
        }
        cellLevel = imageLoader.open("/buildlist.png");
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
        cityRowHeight = board.measureStringAt(buildDescriptions[17], 0, 0, 0, handSpacing, 0, 1) + margin;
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
      imageLoader.setEngine(hub);
      imageLoader = imageLoader.open("/b2.png");
      flashImage = imageLoader.open("/logo.png");
      // Centres the 176 x 208 layout on the screen and offsets the logo by (20, 13) inside it; at
      // the default size the logo lands exactly at (20, 13).
      board.drawImageAt(flashImage, (this.screenWidth - 176 >> 1) + 20,
            (screenHeight - 208 >> 1) + 13);
      board.setColor(16777215);
      board.drawStringAt("游戏初始中...", this.screenWidth >> 1, (screenHeight >> 1) + 23, 32);
      // Hands control to event -10 once the splash has been drawn.
      handleEvent( -10);
    }
    else if (currentEvent == -44) {
      board.setColor(16776960);
      board.drawStringAt("还没开发，请返回", this.screenWidth >> 1, screenHeight >> 1, 32);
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
      if (maxPlayers > activeList.getSize()) {
        maxPlayers = activeList.getSize();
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
      contentHeight = board.measureStringAt(dialogText, 0, 0, 0, this.screenWidth - 8, 0, 1);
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
          board.drawStringAt(statusText, screenWidth >> 1, drawY + 4, 32);
          board.setColor(16777215);
          board.fillRect(4, drawY + 4 + margin, screenWidth - 8, 1);
          drawY = drawY + margin + 2;
        }
        board.setColor(16777215);
        // Text taller than one line is drawn left-aligned at x 4; a single line is centred on the
        // screen instead.
        if (contentHeight > margin) {
          board.measureStringAt(dialogText, 4, drawY + 10 + 3, 0, screenWidth - 8, 0, 0);
        }
        else {
          board.measureStringAt(dialogText, screenWidth >> 1, drawY + 10 + 3, 32,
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
          board.drawImageAnchored(tileImage, index * 16, boardBottom, 1);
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
              board.drawImageAt(slotImages[armyTypes[actionIcon]], attackLevelPos, textY);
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
              board.drawImageAt(itemImages[defTypes[actionIcon]], attackLevelPos, textY);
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
                board.drawImageAnchored(itemImages[21], screenWidth, bandIndex, 16);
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
              board.drawImageAt(itemImages[cellIndex], attackLevelPos, textY);
            }
          }
          // Header image centred at the top; the round and time texts are placed around it further
          // down.
          board.drawImageAnchored(lockImage, screenWidth >> 1, 0, 32);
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
                textBuffer.clearBuffer();
                textBuffer.appendString(unitNames[armyTypes[cellIndex]]);
                barWidth2 = board.getStringWidth(fontId, textBuffer);
                textBuffer.clearBuffer();
                textBuffer.appendCode(armyPlayers[cellIndex]);
                // Each value line is measured with 3 glyph widths added for its label, and the
                // widest line sets barWidth2.
                bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.clearBuffer();
                textBuffer.appendCode(armyCounts[cellIndex]);
                bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.clearBuffer();
                textBuffer.appendString(modeNames[armyAttack[cellIndex] + 3]);
                bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.clearBuffer();
                textBuffer.appendString(unitNames[armyTypeIds[cellIndex]]);
                bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.clearBuffer();
                textBuffer.appendString(unitNames[armyTypes[cellIndex]]);
                textBuffer.appendString("\n位置 ");
                textBuffer.appendCode(armyPlayers[cellIndex]);
                textBuffer.appendString("\n数量 ");
                textBuffer.appendCode(armyCounts[cellIndex]);
                textBuffer.appendString("\n状态 ");
                textBuffer.appendString(modeNames[armyAttack[cellIndex] + 3]);
                textBuffer.appendString("\n目标 ");
                textBuffer.appendString(unitNames[armyTypeIds[cellIndex]]);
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
                textBuffer.clearBuffer();
                textBuffer.appendString(unitNames[rowHeight]);
                barWidth2 = board.getStringWidth(fontId, textBuffer);
                textBuffer.clearBuffer();
                textBuffer.appendCode(defPlayers[cellIndex]);
                bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                textBuffer.clearBuffer();
                textBuffer.appendCode(defCounts[cellIndex]);
                bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                if (bandIndex > barWidth2) {
                  barWidth2 = bandIndex;
                }
                // Only types below 17 have a state line, and type 21 has no target line; the
                // measuring pass and the text pass apply the same tests so the width fits the
                // text.
                if (rowHeight < 17) {
                  textBuffer.clearBuffer();
                  textBuffer.appendString(modeNames[defAttack[cellIndex] + 3]);
                  bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                  if (bandIndex > barWidth2) {
                    barWidth2 = bandIndex;
                  }
                }
                if (rowHeight != 21) {
                  textBuffer.clearBuffer();
                  textBuffer.appendString(unitNames[defTypeIds[cellIndex]]);
                  bandIndex = board.getStringWidth(fontId, textBuffer) + gridRows2 * 3;
                  if (bandIndex > barWidth2) {
                    barWidth2 = bandIndex;
                  }
                }
                textBuffer.clearBuffer();
                textBuffer.appendString(unitNames[rowHeight]);
                textBuffer.appendString("\n位置 ");
                textBuffer.appendCode(defPlayers[cellIndex]);
                textBuffer.appendString("\n数量 ");
                textBuffer.appendCode(defCounts[cellIndex]);
                if (rowHeight < 17) {
                  textBuffer.appendString("\n状态 ");
                  textBuffer.appendString(modeNames[defAttack[cellIndex] + 3]);
                }
                if (rowHeight != 21) {
                  textBuffer.appendString("\n目标 ");
                  textBuffer.appendString(unitNames[defTypeIds[cellIndex]]);
                }
              }
              // Adds one glyph and 8 px of padding. The box goes right of the cell unless it fits
              // left of centerX. Example: a 70 px box at centerX 100 goes to x 30; at centerX 60
              // it goes to 60 + 10 + 1 = 71.
              barWidth2 = barWidth2 + gridRows2 + 8;
              buttonH = board.measureStringAt(textBuffer, 0, 0, 0, barWidth2 - 8, 0, 1);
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
            // drawItemList and row 2 drawItemListReverse.
            rowHeight = margin + 8;
            if (cursorRow2 != 2) {
              drawItemListReverse();
            }
            if (cursorRow2 != 1) {
              drawItemList();
            }
            if (cursorRow2 != 0) {
              drawCommandList();
            }
            if (cursorRow2 == 2) {
              drawItemListReverse();
            }
            if (cursorRow2 == 1) {
              drawItemList();
            }
            if (cursorRow2 == 0) {
              drawCommandList();
            }
          }
          // The banner shows the mode name, both sides and the markup colour tags, in a box 9
          // glyphs wide placed at y 50.
          if (gameState > 0) {
            textBuffer.clearBuffer();
            textBuffer.appendString("[C#ffff00]");
            textBuffer.appendString(modeNames[battleBt]);
            textBuffer.appendCharCode(10);
            textBuffer.appendString(nationName);
            textBuffer.appendCharCode(10);
            textBuffer.appendString("[C#ff0000]");
            textBuffer.appendString("VS");
            textBuffer.appendCharCode(10);
            textBuffer.appendString(nationCode);
            barWidth2 = gridRows2 * 9;
            buttonH = board.measureStringAt(textBuffer, 0, 0, 0, barWidth2 - 8, 0, 1);
            drawButtonFrame(0, 0, 5329488, 16777215,
                                     screenWidth - barWidth2 >> 1, 50, 32);
          }
          textBuffer.clearBuffer();
          // -40 shows the end-of-battle text with footer (3, 1); otherwise the current distance
          // battleRange is shown.
          if (hoverIndex == -40) {
            drawBackground(3, 1);
            textBuffer.appendString("战斗结束");
          }
          else {
            textBuffer.appendString("距离:");
            textBuffer.appendCode(battleRange);
          }
          board.setColor(65280);
          board.drawStringAt(textBuffer, screenWidth >> 1, screenHeight - margin, 32);
        }
        else {
          // filterMode is set to boardBottom before drawScrollText, the same field event 10 uses
          // as the top of its dimmed area.
          filterMode = boardBottom;
          drawScrollText(battleTitle, 1317645);
          board.drawImageAnchored(unlockImage, screenWidth >> 1, 0, 32);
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
            textBuffer.clearBuffer();
            textBuffer.appendString("回合:");
            textBuffer.appendCode(battleStage);
            board.drawStringAt(textBuffer, screenWidth - 2 - lockImage.getWidth() >> 1, 0,
                         16);
            textBuffer.clearBuffer();
            textBuffer.appendString("时间:");
            textBuffer.appendCode(hoverIndex + 2);
            board.drawStringAt(textBuffer, screenWidth + 2 + lockImage.getWidth() >> 1, 0,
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
        board.drawImageAnchored(tileImage, index * 16, boardBottom, 1);
      }
      board.drawImageAnchored(newsBanner, screenWidth >> 1, 0, 32);
      board.setColor(16711680);
      board.drawLine(boardLeft, boardBottom, boardLeft, screenHeight);
      board.setColor(255);
      board.drawLine(blueLineX, boardBottom + 1, blueLineX, screenHeight);
      // barWidth2 is not set in this branch, so the countdown box takes its width from an earlier
      // frame, such as the battle banner's 9 glyphs.
      if (countdown >= 0) {
        textBuffer.clearBuffer();
        textBuffer.appendString(hintTitle);
        textBuffer.appendString("\n倒计时:");
        textBuffer.appendCode(countdown);
        textBuffer.appendCharCode(31186);
        textBuffer.appendString("\n请稍候...");
        buttonH = board.measureStringAt(textBuffer, 0, 0, 0, barWidth2 - 8, 0, 1);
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
            board.drawImageAnchored(edgeImages[index], baseX + 6 + 39 * index,
                         panelY - 18, 0);
          }
          else {
            board.drawImageAnchored(cornerImages[index], baseX + 6 + 39 * index,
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
          board.drawImageAt(detailBtnIcon, baseX + 19 + 20 + 56, panelY + 157);
          board.drawImageAt(foodIcon, baseX + 19, panelY + 157);
          // First row: a value and a capacity separated by a glyph, then a second value
          // right-aligned to baseX + 161.
          textY = panelY + 8 + 8;
          attackLevelPos = baseX + 5 + 1;
          board.drawImageAt(bgImage, attackLevelPos, textY + 2);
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
          board.drawImageAt(backgroundImage2, attackLevelPos, textY + 2);
          drawDigit(baseX + 161 - (digitWidth + 1) + 1, textY + 4,
                        digitWidth, digitWidth * 10);
          drawNumber(itemStateU, baseX + 161 - (digitWidth + 1), textY + 4, 1, 20);
          textY += 20;
          attackLevelPos = baseX + 5 + 1;
          board.drawImageAt(goldIcon, attackLevelPos, textY + 2);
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
          board.drawImageAt(headerIcon2, attackLevelPos, textY + 2);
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
            board.drawImageAt(fillImages[index], attackLevelPos, textY + 2);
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
          if (itemStateH > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(itemStateH, baseX + 161, textY + 4, 1, 20);
          if (itemStateH < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          currentImage = barTexture;
          drawNumber(itemStateI, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (itemStateK > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(itemStateK, baseX + 161, textY + 4, 1, 20);
          if (itemStateK < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          currentImage = barTexture;
          drawNumber(itemStateL, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (itemStateN > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(itemStateN, baseX + 161, textY + 4, 1, 20);
          if (itemStateN < 0) {
            drawDigit(baseX + 161 - (digitWidth + 1) * (digitCount + 1) + 1,
                          textY + 4, digitWidth, digitWidth * 11);
          }
          textY += 20;
          currentImage = barTexture;
          drawNumber(itemStateO, baseX + 25 + barWidth, textY + 4, 1, 20);
          if (itemStateQ > 0) {
            currentImage = barFillPositive;
          }
          else {
            currentImage = barFillNegative;
          }
          drawNumber(itemStateQ, baseX + 161, textY + 4, 1, 20);
          if (itemStateQ < 0) {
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
          if (skillCount > 0) {
            drawScrollArrows(panelY);
          }
          // The clip height is 182 - 24 = 158 px when buttonH is 182.
          board.clearRect(baseX + 5, panelY + 7 + 5, 160,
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
          board.drawStringAt("招募军官", attackLevelPos, textY, 0);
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
          board.drawStringAt("任命市长", attackLevelPos, textY, 0);
          // Each candidate block is margin * 5 + 19 px tall, and listOffsetA scrolls them all.
          for (index = 0, attackLevelPos = baseX + 6, textY = panelY + 8 + 5 +
                                                   listOffsetA + margin + 7;
               index < skillCount; ++index) {
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 158, margin * 5 + 18);
            board.setColor(2630696);
            board.fillRect(attackLevelPos + 1, textY + 1, 156, margin * 5 + 16);
            textY = textY + margin * 5 + 19;
          }
          // menuStateF 0 and 1 select the two top buttons; a value of 2 or more selects the view
          // button of candidate menuStateF - 2.
          if (skillCount != 0) {
            board.setColor(6932290);
            board.fillRect(baseX + 156 - (gridRows2 << 1),
                        panelY + 16 + margin * 3 / 2 + listOffsetA +
                        (menuStateF - 2) * (margin * 5 + 19) + margin + 7 - 3,
                        (gridRows2 << 1) + 6, margin + 6);
          }
          textY = panelY + 8 + 5 + listOffsetA + margin + 7;
          // Each block shows a 42 x 47 portrait, name, level, a label chosen through skillCosts,
          // and two rows of three stats.
          for (index = 0; index < skillCount; ++index) {
            textY = textY + 2 + (margin * 3 + 2 - 47) / 2;
            attackLevelPos = baseX + 8;
            board.setColor(5130052);
            board.fillRect(attackLevelPos, textY, 42, 47);
            board.drawImageAt(skillImages[candidateSlots[index]], attackLevelPos + 1,
                         textY + 1);
            attackLevelPos = baseX + 8 + 44 + 55;
            board.setColor(16777215);
            board.drawStringAt(skillNames[index], attackLevelPos, textY, 32);
            textY = textY + margin + 1 + margin / 2 -
                    (margin * 3 + 2 - 47) / 2;
            attackLevelPos = baseX + 159 - (gridRows2 << 1);
            drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                      margin, 5596979, 7571281, 4015153,
                                      1513241);
            board.setColor(14148035);
            board.drawStringAt("查看", attackLevelPos, textY, 0);
            attackLevelPos = baseX + 8 + 43 + (104 - (gridRows2 << 1)) / 2;
            textY -= margin / 2;
            textBuffer.clearBuffer();
            textBuffer.appendCode(skillGroups[index]);
            textBuffer.appendString("级");
            board.setColor(16776960);
            board.drawStringAt(textBuffer, attackLevelPos, textY, 32);
            textY = textY + margin + 1;
            board.setColor(16776960);
            board.drawStringAt(skillLabels[skillCosts[index]], attackLevelPos, textY,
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
            textBuffer.clearBuffer();
            textBuffer.appendString("军事");
            textBuffer.appendCode(effectIds[index]);
            board.drawStringAt(textBuffer, attackLevelPos, textY, 0);
            textBuffer.clearBuffer();
            textBuffer.appendString("后勤");
            textBuffer.appendCode(effectValues[index]);
            board.drawStringAt(textBuffer, screenWidth >> 1, textY, 0);
            textY = textY + margin + 1;
            textBuffer.clearBuffer();
            textBuffer.appendString("学识");
            textBuffer.appendCode(effectTimes[index]);
            board.drawStringAt(textBuffer, attackLevelPos, textY, 0);
            textY = textY + margin + 6 + 2;
          }
          board.clearRect(0, 0, screenWidth, screenHeight);
        }
        else if (activeTab == 2) {
          // Unit tab with 20 fixed rows; the headers before rows 0 and 16 split them into 16 army
          // rows and 4 defence rows.
          drawScrollArrows(panelY);
          board.clearRect(baseX + 5, panelY + 7 + 5, 160,
                      buttonH - 7 - 7 - 5 - 5);
          textY = panelY + 8 + 5 + listOffsetB;
          for (index = 0; index < 20; ++index) {
            attackLevelPos = baseX + 6;
            board.setColor(6932290);
            if (index == 0) {
              board.drawStringAt("军队", screenWidth >> 1, textY, 32);
              textY = textY + margin + 3;
            }
            else if (index == 16) {
              board.drawStringAt("城防", screenWidth >> 1, textY, 32);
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
            board.drawImageAt(itemImages[armyKinds[index]], attackLevelPos + 1,
                         textY + (margin - 10) / 2 + 1);
            attackLevelPos += 14;
            board.setColor(16776960);
            board.drawStringAt(unitNames[armyKinds[index]], attackLevelPos + 2,
                         textY + 1, 0);
            textBuffer.clearBuffer();
            textBuffer.appendCode(armyAmounts[index]);
            board.setColor(16777215);
            board.drawStringAt(textBuffer, baseX + 164 - 2, textY + 1, 16);
            textY = textY + margin + 3;
          }
          board.clearRect(0, 0, screenWidth, screenHeight);
        }
        else {
          // Profile tab: portrait and name button, then label rows every margin + 5 px starting 48
          // px below the top.
          drawScrollArrows(panelY);
          board.clearRect(baseX + 5, panelY + 7 + 5, 160,
                      buttonH - 7 - 7 - 5 - 5);
          attackLevelPos = baseX + 6;
          textY = panelY + 8 + 5 + listOffsetC;
          board.setColor(5130052);
          board.fillRect(attackLevelPos, textY, 42, 47);
          board.drawImageAt(itemIcon, attackLevelPos + 1, textY + 1);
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
          board.drawStringAt("统帅改名", attackLevelPos, textY, 0);
          textY = panelY + 8 + 5 + 48 + listOffsetC;
          attackLevelPos = baseX + 164 - (gridRows2 << 1) - 3;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("统帅：");
          textBuffer.appendString(commanderName);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("城市：");
          textBuffer.appendString(cityName3);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("改名", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("声望：");
          textBuffer.appendCode(itemFlagB);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          attackLevelPos = baseX + 164 - (gridRows2 << 1) - 3;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("排名：");
          textBuffer.appendCode(itemFlagC);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("排名", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("职位：");
          textBuffer.appendString(itemSubtitle);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("说明", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("军衔：");
          textBuffer.appendString(armyRank);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("说明", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          textBuffer.clearBuffer();
          textBuffer.appendString("军团：");
          textBuffer.appendString(corps);
          // only the three-character label means the value is empty
          if (textBuffer.length() == 3) {
            textBuffer.appendString("无");
          }
          else {
            drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                      margin, 5596979, 7571281, 4015153,
                                      1513241);
            board.setColor(14148035);
            board.drawStringAt("军团", attackLevelPos, textY, 0);
          }
          board.setColor(16777215);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("职务：");
          textBuffer.appendString(duty);
          if (textBuffer.length() == 3) {
            textBuffer.appendString("无");
          }
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("城市数：");
          textBuffer.appendCode(cityTotal);
          textBuffer.appendString("/");
          textBuffer.appendCode(cityMax);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("列表", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("人口数：");
          textBuffer.appendCode(itemFlagG);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("军官数：");
          textBuffer.appendCode(itemFlagF);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("招募", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("状态：");
          textBuffer.appendString(itemLabelA);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("更改", attackLevelPos, textY, 0);
          textY = textY + margin + 5;
          board.setColor(16777215);
          textBuffer.clearBuffer();
          textBuffer.appendString("旗号：");
          textBuffer.appendString(itemLabelB);
          board.drawStringAt(textBuffer, baseX + 6, textY, 0);
          drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1),
                                    margin, 5596979, 7571281, 4015153, 1513241);
          board.setColor(14148035);
          board.drawStringAt("更改", attackLevelPos, textY, 0);
          board.clearRect(0, 0, screenWidth, screenHeight);
        }
        // menuStateL above 0 counts frames down without doing anything else. At 0 the names are
        // shortened once, then it becomes -1, so the work is not repeated.
        if (menuStateL <= 0) {
          if (menuStateL == 0) {
            // shorten names that do not fit, once
            textBuffer.clearBuffer();
            textBuffer.appendString(commanderName);
            // Names longer than the space left beside a 3-glyph label are cut and given an
            // ellipsis. Example with 12 px glyphs: the limit is 110, so a 10-character name (120)
            // is cut at 110 / 12 - 1 = 8.
            if (textBuffer.length() * gridRows2 > 146 - gridRows2 * 3) {
              nameBuffer = textBuffer.substring(0,
                  (146 - gridRows2 * 3) / gridRows2 - 1);
              commandText = nameBuffer.toString();
              textBuffer.clearBuffer();
              textBuffer.appendString(commandText);
              textBuffer.appendString("...");
              commanderName = null;
              commanderName = textBuffer.toString();
              drawImage(nameBuffer);
              commandText = null;
              nameBuffer = null;
            }
            textBuffer.clearBuffer();
            textBuffer.appendString(corps);
            if (textBuffer.length() * gridRows2 > 146 - gridRows2 * 5) {
              nameBuffer = textBuffer.substring(0,
                  (146 - gridRows2 * 5) / gridRows2 - 1);
              commandText = nameBuffer.toString();
              textBuffer.clearBuffer();
              textBuffer.appendString(commandText);
              textBuffer.appendString("...");
              corps = null;
              corps = textBuffer.toString();
              drawImage(nameBuffer);
              commandText = null;
              nameBuffer = null;
            }
            textBuffer.clearBuffer();
            // cityName3 is rebuilt from chatLines[cityIndex] on every pass through this block,
            // whether or not it needs shortening.
            textBuffer.appendString(chatLines[cityIndex]);
            cityName3 = null;
            if (textBuffer.length() * gridRows2 > 146 - gridRows2 * 5) {
              nameBuffer = textBuffer.substring(0,
                  (146 - gridRows2 * 5) / gridRows2 - 1);
              commandText = nameBuffer.toString();
              textBuffer.clearBuffer();
              textBuffer.appendString(commandText);
              textBuffer.appendString("...");
              cityName3 = textBuffer.toString();
              drawImage(nameBuffer);
              commandText = null;
              nameBuffer = null;
            }
            else {
              cityName3 = textBuffer.toString();
            }
            // Candidate names get a fixed 110 px budget; at 12 px per glyph a name keeps 110 / 12
            // - 1 = 8 characters.
            for (index = 0; index < skillCount; ++index) {
              textBuffer.clearBuffer();
              textBuffer.appendString(skillNames[index]);
              if (textBuffer.length() * gridRows2 > 110) {
                nameBuffer = textBuffer.substring(0, 110 / gridRows2 - 1);
                commandText = nameBuffer.toString();
                textBuffer.clearBuffer();
                textBuffer.appendString(commandText);
                textBuffer.appendString("...");
                skillNames[index] = null;
                skillNames[index] = textBuffer.toString();
                drawImage(nameBuffer);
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
      drawBackground(0, 1);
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
            board.drawImageAnchored(radioImages[index], baseX + 4 + 54 * index,
                         panelY - 17, 0);
          }
          else {
            board.drawImageAnchored(checkImages[index], baseX + 4 + 54 * index,
                         panelY - 18, 0);
          }
        }
        if (activeSubTab == 0) {
          board.setColor(16777215);
          // None of the tabs shows its list until dataLoaded is 2.
          if (dataLoaded != 2) {
            board.drawStringAt("正在读取 请稍候...", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else if (armyCount3 == 0) {
            board.drawStringAt("没有军队动态", screenWidth >> 1, screenHeight >> 1, 34);
          }
          else {
            drawScrollArrows(panelY);
            board.clearRect(baseX + 5, panelY + 7 + 5, 160,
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
              if (armyStates.getIntAt(index) < 2 &&
                  armyActions.getIntAt(index) == 0 &&
                  armyRoundArray.getIntAt(index) < 60) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawStringAt("准备", attackLevelPos, textY, 0);
              }
              else if (armyActions.getIntAt(index) == 2) {
                drawBorderedBox(attackLevelPos, textY,
                    (gridRows2 << 1), margin, 5596979, 7571281,
                    4015153, 1513241);
                board.setColor(14148035);
                board.drawStringAt("指挥", attackLevelPos, textY, 0);
              }
              else if (armyActions.getIntAt(index) != 3) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawStringAt("召回", attackLevelPos, textY, 0);
              }
              board.setColor(16777215);
              textBuffer.clearBuffer();
              // The first line starts with the mission label for codes 0..4, followed by the army
              // name.
              if (armyStates.getIntAt(index) == 0) {
                textBuffer.appendString("掠夺");
              }
              else if (armyStates.getIntAt(index) == 1) {
                textBuffer.appendString("征服");
              }
              else if (armyStates.getIntAt(index) == 2) {
                textBuffer.appendString("运输");
              }
              else if (armyStates.getIntAt(index) == 3) {
                textBuffer.appendString("侦查");
              }
              else if (armyStates.getIntAt(index) == 4) {
                textBuffer.appendString("派遣");
              }
              textBuffer.appendString(" ");
              commandText = armyNameArray.getStringAt(index);
              textBuffer.appendString(commandText);
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              commandText = null;
              textY = textY + margin + 5;
              drawBorderedBox(attackLevelPos, textY,
                                        (gridRows2 << 1), margin, 5596979,
                                        7571281, 4015153, 1513241);
              board.setColor(14148035);
              board.drawStringAt("查看", attackLevelPos, textY, 0);
              board.setColor(16777215);
              textBuffer.clearBuffer();
              if (armyActions.getIntAt(index) == 0) {
                textBuffer.appendString("前往");
              }
              else if (armyActions.getIntAt(index) == 1) {
                textBuffer.appendString("驻军");
              }
              else if (armyActions.getIntAt(index) == 2) {
                textBuffer.appendString("战争");
              }
              else if (armyActions.getIntAt(index) == 3) {
                textBuffer.appendString("返回");
              }
              else {
                textBuffer.appendString("等待");
              }
              textBuffer.appendString(" ");
              // State 1 shows target coordinates; otherwise a time of 0 or less shows the
              // in-progress text and larger values show the time left.
              if (armyActions.getIntAt(index) == 1) {
                textBuffer.appendCharCode(40);
                textBuffer.appendCode(armyTargetX.getIntAt(index));
                textBuffer.appendCharCode(44);
                textBuffer.appendCode(armyTargetY.getIntAt(index));
                textBuffer.appendCharCode(41);
              }
              else if (armyRoundArray.getIntAt(index) <= 0) {
                textBuffer.appendString("进行中");
              }
              else {
                // remaining time as h:mm:ss
                actionIcon = armyRoundArray.getIntAt(index);
                // Example: 3725 gives hours 1, minutes 125 / 60 = 2 shown as 02, and seconds 5
                // shown as 05.
                textBuffer.appendCode(actionIcon / 3600);
                textBuffer.appendCharCode(58);
                chatType = actionIcon % 3600 / 60;
                if (chatType < 10) {
                  textBuffer.appendCode(0);
                }
                textBuffer.appendCode(chatType);
                textBuffer.appendCharCode(58);
                chatType = actionIcon % 60;
                if (chatType < 10) {
                  textBuffer.appendCode(0);
                }
                textBuffer.appendCode(chatType);
              }
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5 + 1;
            }
            board.clearRect(0, 0, screenWidth, screenHeight);
          }
        }
        else if (activeSubTab == 1) {
          board.setColor(16777215);
          // Warning tab, listing guardPage entries in the same two-line layout as the first tab.
          if (dataLoaded != 2) {
            board.drawStringAt("正在读取 请稍候...", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else if (guardPage == 0) {
            board.drawStringAt("没有军情警讯", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else {
            drawScrollArrows(panelY);
            board.clearRect(baseX + 5, panelY + 7 + 5, 160,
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
              if (cardTrashArray.getIntAt(index) < 2 &&
                  cardMarketArray.getIntAt(index) == 0 &&
                  cardBonusArray.getIntAt(index) < 60) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawStringAt("准备", attackLevelPos, textY, 0);
              }
              else if (cardMarketArray.getIntAt(index) == 2) {
                drawBorderedBox(attackLevelPos, textY,
                                          (gridRows2 << 1), margin, 5596979,
                                          7571281, 4015153, 1513241);
                board.setColor(14148035);
                board.drawStringAt("指挥", attackLevelPos, textY, 0);
              }
              board.setColor(16777215);
              textBuffer.clearBuffer();
              textBuffer.appendString("统帅 ");
              commandText = cardReserveArray.getStringAt(index);
              textBuffer.appendString(commandText);
              // An empty commander name is shown as dashes.
              if (textBuffer.length() == 3) {
                textBuffer.appendString("----");
              }
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              commandText = null;
              textY = textY + margin + 5;
              drawBorderedBox(attackLevelPos, textY,
                                        (gridRows2 << 1), margin, 5596979,
                                        7571281, 4015153, 1513241);
              board.setColor(14148035);
              board.drawStringAt("查看", attackLevelPos, textY, 0);
              board.setColor(16777215);
              textBuffer.clearBuffer();
              // State 3 takes precedence over the mission code, and unknown codes show dashes.
              if (cardMarketArray.getIntAt(index) == 3) {
                textBuffer.appendString("返回");
              }
              else if (cardTrashArray.getIntAt(index) == 0) {
                textBuffer.appendString("掠夺");
              }
              else if (cardTrashArray.getIntAt(index) == 1) {
                textBuffer.appendString("征服");
              }
              else if (cardTrashArray.getIntAt(index) == 2) {
                textBuffer.appendString("运输");
              }
              else if (cardTrashArray.getIntAt(index) == 3) {
                textBuffer.appendString("侦查");
              }
              else if (cardTrashArray.getIntAt(index) == 4) {
                textBuffer.appendString("派遣");
              }
              else {
                textBuffer.appendString("----");
              }
              textBuffer.appendString(" ");
              // A negative time shows dashes, zero shows the in-progress text and positive values
              // are shown as h:mm:ss as in the first tab.
              if (cardBonusArray.getIntAt(index) < 0) {
                textBuffer.appendString("----");
              }
              else if (cardBonusArray.getIntAt(index) == 0) {
                textBuffer.appendString("进行中");
              }
              else {
                actionIcon = cardBonusArray.getIntAt(index);
                textBuffer.appendCode(actionIcon / 3600);
                textBuffer.appendCharCode(58);
                chatType = actionIcon % 3600 / 60;
                if (chatType < 10) {
                  textBuffer.appendCode(0);
                }
                textBuffer.appendCode(chatType);
                textBuffer.appendCharCode(58);
                chatType = actionIcon % 60;
                if (chatType < 10) {
                  textBuffer.appendCode(0);
                }
                textBuffer.appendCode(chatType);
              }
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5 + 1;
            }
            board.clearRect(0, 0, screenWidth, screenHeight);
          }
        }
        else {
          board.setColor(16777215);
          if (dataLoaded != 2) {
            board.drawStringAt("正在读取 请稍候...", screenWidth >> 1,
                         screenHeight >> 1, 34);
          }
          else if (menuRows == 0) {
            board.drawStringAt("没有公文战报", screenWidth >> 1, screenHeight >> 1, 34);
          }
          else {
            // Report tab. Only the second line of each entry has a button, so the highlight steps
            // a whole entry of 2 * margin + 16 per menuStateP.
            drawScrollArrows(panelY);
            board.clearRect(baseX + 5, panelY + 7 + 5, 160,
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
              textBuffer.clearBuffer();
              textBuffer.appendCode(index + 1);
              textBuffer.appendString(".");
              commandText = cardTrumpArray.getStringAt(index);
              textBuffer.appendString(commandText);
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              commandText = null;
              board.setColor(16777215);
              textBuffer.clearBuffer();
              textBuffer.appendCode(index + 1);
              textBuffer.appendString(".");
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5;
              drawBorderedBox(attackLevelPos, textY,
                                        (gridRows2 << 1), margin, 5596979,
                                        7571281, 4015153, 1513241);
              board.setColor(14148035);
              board.drawStringAt("查看", attackLevelPos, textY, 0);
              board.setColor(16777215);
              textBuffer.clearBuffer();
              commandText = cardTurnArray.getStringAt(index);
              textBuffer.appendString(commandText);
              board.drawStringAt(textBuffer, baseX + 8, textY, 0);
              textY = textY + margin + 5 + 1;
            }
            // The "更多" button sits one extra margin + 10 below the last entry, so it also scrolls
            // with listYOffset3.
            attackLevelPos = baseX + 162 - (gridRows2 << 1) - 3;
            textY = textY + margin + 10;
            drawBorderedBox(attackLevelPos, textY, (gridRows2 << 1), margin,
                                      5596979, 7571281, 4015153, 1513241);
            board.setColor(14148035);
            board.drawStringAt("更多", attackLevelPos, textY, 0);
            board.clearRect(0, 0, screenWidth, screenHeight);
          }
        }
        --stateCode;
      }
      drawBackground(0, 1);
    }
    else if (currentEvent == 311 || currentEvent == 312) {
      // Building list screen: a black clear, a content panel from y 28, a tile strip and a banner
      // across the top, then the footer.
      board.setColor(0);
      board.fillRect(0, 0, screenWidth, screenHeight);
      board.setColor(2630696);
      board.fillRect(2, 28, screenWidth - 4, screenHeight - 45 - 2);
      for (index = 0; index * 16 < screenWidth; ++index) {
        board.drawImageAt(tileImage, index * 16, -3);
      }
      board.drawImageAt(cellLevel, screenWidth - 164 >> 1, 0);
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
        board.clearRect(0, 28, screenWidth, screenHeight - 45 -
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
              board.drawImageAt(cardImages[cellIndex - 1],
                           cardSize + 2,
                           cardGap + index * (cityRowHeight + 6) + 2);
              board.setColor(10269299);
              board.measureStringAt(buildDescriptions[cellIndex],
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
              board.drawImageAt(cardImages[cellIndex - 1],
                           cardSize + 2,
                           cardGap + index * (cityRowHeight + 6) + 2);
              board.setColor(10269299);
              board.measureStringAt(buildDescriptions[cellIndex],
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
            board.drawStringAt("建 造",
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
        board.clearRect(0, 0, screenWidth, screenHeight);
      }
    }
    // scrolling message line
    if (hitPause > 0) {
      // Paints a band of height hitPause at boardY and a single clipped line of text in it.
      board.setColor(4473924);
      textY = boardY;
      board.fillRect(0, textY, screenWidth, hitPause);
      String text = hintBody;
      int top = textY;
      int width = screenWidth;
      int charWidth = gridRows2;
      int gap = gridRows2 << 2;
      board.setColor(65280);
      board.setFontIndex(fontId);
      // Moves the text left by one glyph only when attackFlag is 0, then sets it to 1, so the
      // speed follows whatever code clears attackFlag.
      if (attackFlag == 0) {
        dialogStateH -= charWidth;
        attackFlag = 1;
      }
      // The text width is measured once and cached in dialogStateI until it is reset to 0 or less.
      if (dialogStateI <= 0) {
        dialogStateI = board.getStringWidth(fontId, text);
      }
      // With dialogLevel 1, text narrower than the screen is drawn still at x 0.
      if (dialogLevel == 1 && dialogStateI < width) {
        board.drawStringAt(text, 0, top, 0);
      }
      else {
        board.clearRect(0, top, width, board.getCharsWidth(fontId));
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
              board.drawStringAt(text, nextX, top, 0);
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
              board.clearRect(0, 0, screenWidth, screenHeight);
              return;
            }
          }
        }
        board.drawStringAt(text, dialogStateH, top, 0);
        board.clearRect(0, 0, screenWidth, screenHeight);
      }
    }
  }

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

    /**
     * Builds a frame buttonH high out of clipped slices of flagImage. For buttonH = 150, the top
     * clip shows image rows 0–31. The loop runs for i = 0, 1, 2 (while i*30 < 89) and repeats
     * image rows 31–61 down to y+121. The bottom clip at y+120 draws the image at y+59, which
     * shows rows 61–91.
     */
    private void drawFrame(int x, int y) {
        board.clearRect(x, y, 170, 31);
        board.drawImageAt(flagImage, x, y);
        board.drawImageAt(resviewRsIcon, x + 5 + 160, y);
        for (this.index = 0; this.index * 30 < buttonH - 61; this.index++) {
            board.clearRect(x, y + 31 + this.index * 30, 170, 30);
            board.drawImageAt(flagImage, x, y + this.index * 30);
            board.drawImageAt(resviewRsIcon, x + 5 + 160, y + this.index * 30);
        }
        board.clearRect(x, y + buttonH - 30, 170, 30);
        board.drawImageAt(flagImage, x, y + (buttonH - 91));
        board.drawImageAt(resviewRsIcon, x + 5 + 160, y + (buttonH - 91));
        // The clip is restored before the edge tiles so they are not cut by the last slice clip.
        board.clearRect(0, 0, screenWidth, screenHeight);
        for (this.index = 0; this.index < 10; this.index++) {
            board.drawImageAt(helmetImage, x + 5 + 16 * this.index, y);
            board.drawImageAt(bottomEdgeImage, x + 5 + 16 * this.index, y + buttonH - 7);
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
            this.textBuffer.clearBuffer();
            this.textBuffer.appendString("小提示：");
            // Pick a hint through the script machine: opcode 37 with a single argument of 28
            OpcodeHandler handler = super.session;
            handler.engine.resetState();
            handler.engine.engine.intArgCount = 1;
            handler.engine.engine.ints[0] = 28;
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
        this.textBuffer.clearBuffer();
        this.textBuffer.appendString("小提示：");
        this.textBuffer.appendString(this.hintStrings[1]);
        // The returned wrapped height, at width screenWidth - 32, sizes the panel.
        this.rowHeight = board.measureStringAt(this.textBuffer, 0, 0, 0, screenWidth - 32, 0, 1);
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
        board.drawImageAt(this.loadingIcons[this.animFrame2], (screenWidth - 67 - (this.gridRows2 * 3) >> 1) - screenWidth / 16, this.textY);
        board.setColor(16777215);
        board.drawStringAt("请稍候...", screenWidth - (screenWidth - 67 - (this.gridRows2 * 3) >> 1) + screenWidth / 16, this.textY + 18, 18);
        board.setColor(3489090);
        // Backing box 2 px larger on each side than the hint text area that starts at textY + 52.
        board.fillRect(14, (this.textY + 36) + 16 - 2, (screenWidth - 32) + 4, this.rowHeight + 4);
        board.setColor(9544585);
        board.measureStringAt(this.hintText, 16, (this.textY + 36) + 16, 0, screenWidth - 32, 0, 0);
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
                board.drawRegion(25, 14, 32, 7, 32, 21);
            } else {
                board.setColor(5531442);
                board.drawRegion(26, 14, 31, 9, 31, 19);
            }
            if (this.downArrowFlash2 > 0) {
                this.downArrowFlash2 -= 1;
                board.setColor(10534762);
                board.drawRegion(screenWidth - 25, 14, screenWidth - 32, 7, screenWidth - 32, 21);
            } else {
                board.setColor(5531442);
                board.drawRegion(screenWidth - 26, 14, screenWidth - 31, 9, screenWidth - 31, 19);
            }
            // Tiles boardImage every 16 px across the full width as the tab strip background at y
            // = 27.
            for (this.index = 0; this.index * 16 < screenWidth; this.index++) {
                board.drawImageAt(this.boardImage, 16 * this.index, (this.textY + 24) + 2 - 1);
            }
            for (this.index = 0; this.index < 3; this.index++) {
                if (this.chatChannel == this.index) {
                    // Tab positions work out to x = 13, 63 and 113 for index 0–2, spaced 50 px
                    // apart.
                    board.drawImageAt(this.hintImages[this.index], 2 * (((screenWidth / 2) - 50) + (50 * this.index)) - 49 >> 1, this.textY);
                } else {
                    board.drawImageAt(this.tabIconsOff[this.index], 2 * (((screenWidth / 2) - 50) + (50 * this.index)) - 49 >> 1, this.textY);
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
                board.drawStringAt("玩家名称", 4, this.textY, 0);
                this.attackLevelPos = (this.gridRows2 << 2) + 8;
                if (this.chatMode == -2) {
                    board.setColor(16762442);
                    board.fillRect(this.attackLevelPos - 2, this.textY - 2, (screenWidth - 40) - this.attackLevelPos + 4, margin + 4);
                }
                board.setColor(16777215);
                board.fillRect(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, margin);
                // The clip keeps long names from spilling past the 48-px field.
                board.clearRect(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, screenHeight);
                board.setColor(4473924);
                board.drawStringAt(this.chatSuffix, this.attackLevelPos, this.textY, 0);
                board.clearRect(0, 0, screenWidth, screenHeight);
            }
            this.textY = (this.textY + margin) + 4;
            board.setColor(16777215);
            board.drawStringAt("发言", 4, this.textY, 0);
            this.attackLevelPos = (this.gridRows2 << 1) + 8;
            if (this.chatMode == -1) {
                board.setColor(16762442);
                board.fillRect(this.attackLevelPos - 2, this.textY - 2, (screenWidth - 40) - this.attackLevelPos + 4, margin + 4);
            }
            board.setColor(16777215);
            board.fillRect(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, margin);
            board.clearRect(this.attackLevelPos, this.textY, (screenWidth - 40) - this.attackLevelPos, screenHeight);
            board.setColor(4473924);
            board.drawStringAt(this.chatInput, this.attackLevelPos, this.textY, 0);
            board.clearRect(0, 0, screenWidth, screenHeight);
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
        board.clearRect(0, (this.filterMode + 10), this.screenWidth, this.buttonH + 10);
        board.setColor(16777215);
        // scrollOffset is added to the text's y, so a negative offset scrolls the text up within
        // the clipped area.
        this.contentHeight = board.measureStringAt(text, 4, (this.filterMode + 10) + this.scrollOffset, 0, this.screenWidth - 8, 0, 0);
        board.clearRect(0, 0, this.screenWidth, this.screenHeight);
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

    /*
    * Draws a scrolled isometric tile map into an off-screen PaintBoard, then copies it to the screen
    * board with a cursor, a coordinate and terrain status line and soft-key icons. Also places popup
    * or docked menus, builds the main menu's '!'-separated code list, prepares a two-name "VS" text
    * screen and keeps a small table of per-id countdown slots. Methods share instance fields as
    * scratch registers (col, row, actionIcon, index, cursorCol/cursorRow, centerX/drawY). getImgPoint
    * therefore needs cursorCol/cursorRow set and handCount/discardCount already computed by renderFrame's dirty-map pass.
    */

	/**
	 * Has two stages: an optional full redraw into image while connectTick is set, then copying image
	 * to board with the cursor and texts while stateCode is positive. drawIcons runs on
	 * every call either way.
	 */
	private void renderFrame() {
		if (this.stateCode > 0) {
			if (this.connectTick > 0) {
				this.paintBoard.setFontIndex(this.fontId);
				this.paintBoard.setColor(0);
				// 绘制背景色
				this.paintBoard.fillRect(0, 0, this.screenWidth, this.screenHeight);
				// Origin of the grid. For example, with moveDirectionX = moveDirectionY = 0 and boardY = 0,
				// handCount = -27 and discardCount = 104 + 28 - 140 = -8.
				this.handCount = -this.cardCount * (this.moveDirectionX + this.moveDirectionY + 1);
				this.discardCount = (this.screenHeight - this.boardY) / 2 + 2 * this.cellHeight
						+ (this.moveDirectionX - this.cellWidth - this.moveDirectionY) * this.cellHeight;
				if (this.flipY == 0) {
					// 绘制地面
					this.textY = 0;
					// Rows go up and columns go down, so tiles lower on screen are drawn later and
					// overlap the ones above them.
					while (this.textY < this.gridRows) {
						this.attackLevelPos = this.mapWidth - 1;
						while (this.attackLevelPos >= 0) {
							this.actionIcon = this.textY * this.mapWidth + this.attackLevelPos;
							this.cellIndex = this.cellTypes[this.actionIcon];
							// Each step in col or row moves 27 px right, and row minus col moves
							// 14 px per step vertically. Example: col=1, row=0 gives (handCount+27,
							// discardCount-14).
							this.centerX = this.handCount + this.cardCount * (this.attackLevelPos + this.textY);
							this.drawY = this.discardCount + (this.textY - this.attackLevelPos) * this.cellHeight;
							// Culling keeps one tile width of margin on the left and 28 px below
							// the screen, so partly visible tiles are still drawn.
							if (this.centerX >= -27 && this.centerX <= this.screenWidth && this.drawY >= this.boardY
									&& this.drawY <= this.screenHeight + 28) {
								// City tiles all use terrain image 10.
								if (this.cellIndex >= 50) {
									this.cellIndex = 10;
								}
								this.paintBoard.drawImageAnchored(this.digitImages[this.cellIndex], this.centerX, this.drawY, 1);
							}
							this.attackLevelPos--;
						}
						this.textY++;
					}
				} else {
					// 绘制地面
					this.textY = 0;
					while (this.textY < this.gridRows) {
						this.attackLevelPos = this.mapWidth - 1;
						while (this.attackLevelPos >= 0) {
							this.actionIcon = this.textY * this.mapWidth + this.attackLevelPos;
							this.cellIndex = this.cellTypes[this.actionIcon];
							this.centerX = this.handCount + this.cardCount * (this.attackLevelPos + this.textY);
							this.drawY = this.discardCount + (this.textY - this.attackLevelPos) * this.cellHeight;
							if (this.centerX >= -27 && this.centerX <= this.screenWidth && this.drawY >= this.boardY
									&& this.drawY <= this.screenHeight + 28) {
								if (this.cellIndex >= 50) {
									this.cellIndex = 10;
									this.paintBoard.drawImageAnchored(this.digitImages[this.cellIndex], this.centerX, this.drawY, 1);
								} else {
									this.paintBoard.drawImageAnchored(this.digitImages[this.cellIndex], this.centerX, this.drawY, 1);
									// The level badge is a 14 px cell placed above the tile's
									// right side, and the sprite strip is shifted left by level*14
									// to show that level's frame.
									this.centerX = this.centerX + this.cardCount - 7;
									this.drawY -= 16;
									this.paintBoard.clearRect(this.centerX, this.drawY, 14, 14);
									this.paintBoard.drawImageAt(this.bgImageD, this.centerX - this.cellStates[this.actionIcon] * 14, this.drawY);
									this.paintBoard.clearRect(0, 0, this.screenWidth, this.screenHeight);
								}
							}
							this.attackLevelPos--;
						}
						this.textY++;
					}
				}
				this.connectTick = 0;
				// 绘制单位
				this.attackLevelPos = this.cursorCol;
				this.textY = this.cursorRow;
				this.index = 0;
				while (this.index < this.entityCount) {
					// Unit positions are absolute, and subtracting the view origin makes them
					// view-relative for getImgPoint.
					this.cursorCol = this.entityX[this.index] - this.originX;
					this.cursorRow = this.entityY[this.index] - this.originY;
					getImgPoint();
					if (this.centerX > -this.cardCount && this.drawY > 0 && this.centerX < this.screenWidth
							&& this.drawY < this.screenHeight) {
						// Centres a gridRows2-wide label on the tile's midpoint (centerX + 27)
						// and places it one tile height plus one line above the tile.
						this.bandIndex = this.centerX + this.cardCount - (this.gridRows2 >> 1);
						this.rowHeight = this.drawY - this.cellHeight - this.margin;
						this.paintBoard.setColor(0);
						// A black frame one pixel wider on every side than the coloured box drawn
						// after it.
						this.paintBoard.fillRect(this.bandIndex - 1, this.rowHeight - 1, this.gridRows2 + 2, this.margin + 2);
						this.actionIcon = this.entityKinds[this.index];
						// entityKinds 0 to 5 each pick a fixed fill colour; any other type gets the
						// last colour and, with levels shown, also gets a level badge.
						if (this.actionIcon == 0) {
							this.paintBoard.setColor(16776075);
						} else if (this.actionIcon == 1) {
							this.paintBoard.setColor(13092807);
						} else if (this.actionIcon == 2) {
							this.paintBoard.setColor(7456358);
						} else if (this.actionIcon == 3) {
							this.paintBoard.setColor(6727622);
						} else if (this.actionIcon == 4) {
							this.paintBoard.setColor(13002429);
						} else if (this.actionIcon == 5) {
							this.paintBoard.setColor(15291715);
						} else {
							if (this.flipY == 1) {
								this.centerX = this.centerX + this.cardCount - 7;
								this.drawY -= 16;
								this.paintBoard.clearRect(this.centerX, this.drawY, 14, 14);
								this.paintBoard.drawImageAt(this.bgImageD,
										this.centerX - this.cellStates[this.cursorRow * this.mapWidth + this.cursorCol] * 14, this.drawY);
								this.paintBoard.clearRect(0, 0, this.screenWidth, this.screenHeight);
							}
							this.paintBoard.setColor(14519887);
						}
						this.paintBoard.fillRect(this.bandIndex, this.rowHeight, this.gridRows2, this.margin);
						this.paintBoard.setColor(0);
						this.paintBoard.drawStringAt(this.entityLabels[this.index], this.bandIndex + this.borderMargin, this.rowHeight, 32);
					}
					this.index++;
				}
				if (this.flipY == 1) {
					this.index = 0;
					while (this.index < this.lastSlot) {
						// The stored x is mirrored against 539 before the view origin is
						// subtracted, the same transform the status line uses. Example: pair (5,
						// 530) with both origins 0 gives cursorCol=9, cursorRow=5.
						this.cursorCol = 539 - this.markerPositions[(this.index << 1) + 1] - this.originX;
						this.cursorRow = this.markerPositions[this.index << 1] - this.originY;
						// Marks outside the 30 by 30 view are skipped, which also keeps the
						// cellStates index in range.
						if (this.cursorCol >= 0 && this.cursorCol < this.mapWidth && this.cursorRow >= 0 && this.cursorRow < this.gridRows) {
							getImgPoint();
							this.centerX = this.centerX + this.cardCount - 7;
							this.drawY -= 16;
							this.paintBoard.clearRect(this.centerX, this.drawY, 14, 14);
							this.paintBoard.drawImageAt(this.cursorImage,
									this.centerX - this.cellStates[this.cursorRow * this.mapWidth + this.cursorCol] * 14, this.drawY);
							this.paintBoard.clearRect(0, 0, this.screenWidth, this.screenHeight);
						}
						this.index++;
					}
				}
				this.cursorCol = this.attackLevelPos;
				this.cursorRow = this.textY;
			}
			this.attackLevelPos = 0;
			this.textY = 0;
			this.board.setColor(0);
			this.board.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Copies the off-screen map whole at (0,0), so units and marks cost nothing on frames
			// that are not dirty.
			this.board.drawBoardAt(this.paintBoard, this.attackLevelPos, this.textY);
			// cursorCol/cursorRow are the cursor again here, so this gives the cursor tile's screen
			// point.
			getImgPoint();
			this.cellIndex = this.cellTypes[this.cursorRow * this.mapWidth + this.cursorCol];
			// City tiles get a separate cursor sprite.
			if (this.cellIndex >= 50) {
				this.board.drawImageAnchored(this.fortIcon, this.centerX - 3, this.drawY + 1, 1);
			} else {
				this.board.drawImageAnchored(this.fortIcon2, this.centerX - 3, this.drawY + 1, 1);
			}
			drawLoadingBar();
			// 显示地名
			this.textBuffer.clearBuffer();
			this.cellIndex = this.cursorRow * this.mapWidth + this.cursorCol;
			this.actionIcon = this.cellTypes[this.cellIndex];
			this.textBuffer.appendCharCode(40);
			this.textBuffer.appendCode(this.originY + this.cursorRow);
			this.textBuffer.appendCharCode(44);
			this.textBuffer.appendCode(539 - this.originX - this.cursorCol);
			this.textBuffer.appendCharCode(41);
			// An empty tile (0) gets no name until descriptions are loaded.
			if (this.actionIcon != 0 || this.dialogFlag == 1) {
				if (this.actionIcon >= 50) {
					// centerX 在此记录所选格子上的单位下标
					this.centerX = -1;
					this.index = 0;
					// The loop runs over every unit, so if several stand on the tile the last one
					// wins; -1 means none, and terrainNames[10] is shown instead.
					while (this.index < this.entityCount) {
						if (this.entityX[this.index] == this.originX + this.cursorCol
								&& this.entityY[this.index] == this.originY + this.cursorRow) {
							this.centerX = this.index;
						}
						this.index++;
					}
					if (this.centerX >= 0) {
						this.textBuffer.appendString(this.entityNames[this.centerX]);
					} else {
						this.textBuffer.appendString(this.terrainNames[10]);
					}
				} else {
					// Ordinary terrain shows its name followed by the tile's level number.
					this.textBuffer.appendString(this.terrainNames[this.actionIcon]);
					this.textBuffer.appendCode(this.cellStates[this.cellIndex]);
					this.textBuffer.appendCharCode(32423);
				}
			}
			this.board.setColor(0); //黑色字体，先画一个黑色的字体，然后画一个绿色的字体刚好是黑色阴影
			this.board.drawStringAt(this.textBuffer, 17, 2 + this.boardY + this.hitPause, 0);
			this.board.setColor(65280);
			this.board.drawStringAt(this.textBuffer, 16, 1 + this.boardY + this.hitPause, 0);

			if (this.dialogFlag == 0) {
				this.board.setColor(16711680); // 红色
				this.board.drawStringAt("请等待读取地图", 17, 2 + this.boardY + this.hitPause + this.margin, 0);
			} else if (this.actionIcon >= 50 && this.centerX >= 0) {
				this.textBuffer.clearBuffer();
				this.textBuffer.appendString("声望");
				this.textBuffer.appendCode(this.entityValues[this.centerX]);
				this.board.setColor(0);
				this.board.drawStringAt(this.textBuffer, 17, 2 + this.boardY + this.hitPause + this.margin, 0);
				this.board.setColor(65280);
				this.board.drawStringAt(this.textBuffer, 16, 1 + this.boardY + this.hitPause + this.margin, 0);
			}
			// The same soft-key icon is drawn in the bottom-left and bottom-right corners, 18 px
			// in from each side.
			this.board.drawImageAt(this.arrowIcon, 18, this.screenHeight - 10);
			this.board.drawImageAt(this.arrowIcon, this.screenWidth - 18 - 10, this.screenHeight - 10);
			// The tip is persisted with setLabel so it shows only once. Since introShown
			// becomes 1 only further down, it cannot appear on the very first copy.
			if (this.introPhase == 0 && this.introShown == 1) {
				this.introPhase = 1;
				setLabel(1, "rms_tm=1");
				showTip("\u5730\u56fe\u533a\u521d\u671f\u53ef\u4ee5\u75311\u540d\u519b\u5b98\uff08\u9700\u5728\u519b\u6821\u91cc\u62db\u52df\uff09\u5e26\u9886\u90e8\u961f\u5f81\u670d1\u7ea7\u91ce\u5730\u3002\u5f81\u670d\u91ce\u5730\u80fd\u591f\u91c7\u96c6\u5b9d\u7269\u3001\u589e\u52a0\u8d44\u6e90\u7684\u57fa\u7840\u4ea7\u91cf\u3002\u5177\u4f53\u91ce\u5730\u8be6\u60c5\u8bf7\u67e5\u770b\u8bf4\u660e\uff0c\u66f4\u591a\u653b\u7565\u8bf7\u67e5\u770b\u5de6\u8f6f\u952e\u83dc\u5355\u4e2d\u7684\u201c\u65b0\u624b\u653b\u7565\u201d\u3002");
				this.statusText = "\u5730\u56fe\u533a\u65b0\u624b\u653b\u7565";
				this.dialogCode = 1118;
			}
			// The first copy after entering the map switches to screen 401 and queues action 2.
			if (this.introShown == 0) {
				this.introShown = 1;
				this.dialogCode = 2;
				handleEvent(401);
			}
			this.stateCode--;
		}
		drawIcons();
	}

	private void getImgPoint() {
		// Same projection the tile loops use. Example: cursorCol=2, cursorRow=1 gives (handCount+81,
		// discardCount-14).
		this.centerX = this.cardCount * (this.cursorCol + this.cursorRow) + this.handCount;
		this.drawY = this.cellHeight * (this.cursorRow - this.cursorCol) + this.discardCount;
	}

	private void layoutCards() {
		// Row pitch is one line plus a 2 px gap, i.e. 22 px.
		this.rowHeight = this.margin + 2;
		if (this.dialogPending == 0) {
			// Floating menus show up to 8 rows and docked ones up to 5, never more than the item
			// count.
			this.maxPlayers = 8;
			if (this.maxPlayers > this.activeList.getSize()) {
				this.maxPlayers = this.activeList.getSize();
			}
			// Style 4 anchors at the popup point, is pushed left to stay on screen and flips
			// upward if it would reach the bottom bar. Example: dialogY=150, 3 rows: 150+66 > 188,
			// so dialogStateC = 150-44 = 106.
			if (this.currentEvent == 4) {
				if (this.dialogX + this.boxWidth > this.screenWidth) {
					this.dialogStateB = this.screenWidth - this.boxWidth;
				} else {
					this.dialogStateB = this.dialogX;
				}
				if (this.dialogY + this.maxPlayers * this.rowHeight > this.screenHeight - this.bottomGap) {
					this.dialogStateC = this.dialogY - (this.maxPlayers - 1) * this.rowHeight;
				} else {
					this.dialogStateC = this.dialogY;
				}
			} else {
				// Subtraction binds tighter than >>, so this centres the menu by halving the free
				// space.
				this.dialogStateB = this.screenWidth - this.boxWidth >> 1;
				this.dialogStateC = this.screenHeight - this.bottomGap - this.maxPlayers * this.rowHeight >> 1;
			}
		} else {
			this.maxPlayers = 5;
			if (this.maxPlayers > this.activeList.getSize()) {
				this.maxPlayers = this.activeList.getSize();
			}
			// Docked menus sit in the bottom-right corner just above the bottom bar.
			this.dialogStateB = this.screenWidth - this.boxWidth;
			this.dialogStateC = this.screenHeight - this.bottomGap - this.maxPlayers * this.rowHeight;
		}
		drawItemList(this.activeList, this.dialogStateB, this.dialogStateC, this.listTop, this.cardTop);
	}

	private void fillScreen(int color) {
		this.board.setColor(color);
		this.board.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	/**
	 * Mode 1 reads the stored action and city, then writes -1 back so they are used only once. A
	 * missing or non-positive action falls back to 444, and eight copy frames are allowed; every
	 * mode marks a refresh.
	 */
	public final void setPen(int restoreMode) {
		if (restoreMode == 1) {
			this.actionId = readValue(readLabel(3, "action"));
			this.armyTarget = readValue(readLabel(3, "city"));
			setLabel(3, "action=-1");
			setLabel(3, "city=-1");
			if (this.actionId <= 0) {
				this.actionId = 444;
			}
			this.stateCode = 8;
		}
		this.actionDone = 1;
	}

	/**
	 * Joins the two names around a red " VS " line with newline characters, keeps the result in
	 * hintTitle, then switches to screen 32 with scrolling reset before layoutText.
	 */
	private void prepareVersusText() {
		this.boardLeft = this.boardGap;
		this.blueLineX = this.screenWidth - this.boardGap;
		this.barWidth2 = this.gridRows2 * 9;
		this.textBuffer.clearBuffer();
		this.textBuffer.appendString(this.currentText);
		this.textBuffer.appendCharCode(10);
		this.textBuffer.appendString("[C#ff0000]");
		this.textBuffer.appendString(" VS ");
		this.textBuffer.appendCharCode(10);
		this.textBuffer.appendString(this.commandText);
		// The names are cleared once copied, so they must be set again before the next call.
		this.currentText = null;
		this.commandText = null;
		this.hintTitle = null;
		this.hintTitle = this.textBuffer.toString();
		this.boardBottom = this.margin + 1;
		handleEvent(32);
		this.frameCounterD = 0;
		this.frameCounterC = 0;
		this.countdown = this.frameCounterE;
		layoutText();
	}

	/**
	 * Sizes the versus box of screen 32 for hintTitle with the countdown lines under it, as the
	 * screen measures it, and has it painted.
	 */
	private void layoutText() {
		this.textBuffer.clearBuffer();
		this.textBuffer.appendString(this.hintTitle);
		this.textBuffer.appendString("\n\n\n");
		this.buttonH = this.board.measureStringAt(this.textBuffer, 0, 0, 0, this.barWidth2 - 8, 0, 1);
		this.stateCode = 1;
	}

	/**
	 * Appends the menu's item codes after buildCmdUrl, each preceded by '!'. The camp entry pairs a
	 * label code with "506,1" or "506,0" and appears only when defaultEvent is 1 or 201.
	 */
	private void buildMenu() {
		this.actionDone = 1;
		buildCmdUrl(701);
		// 每一项以 '!' 分隔
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(810);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1805);
		if (this.defaultEvent == 1 || this.defaultEvent == 201) {
			this.textBuffer.appendCharCode(33);
			if (this.defaultEvent == 1) {
				this.textBuffer.appendCode(503);
				this.textBuffer.appendString("!506,1");
			} else {
				this.textBuffer.appendCode(502);
				this.textBuffer.appendString("!506,0");
			}
		}
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(704);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(806);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(513);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1207);
		sendMessage();
		// Key repeat state is cleared after opening, so a key still held does not act on the new
		// menu.
		this.dataLoaded2 = 0;
		this.netStateA = 0;
	}

	/**
	 * Returns to scene 4 with action 40 queued, clears selection and animation counters, then
	 * dispatches it.
	 */
	private void resetBattle() {
		this.countdown = -11;
		this.lastIndex = -1;
		this.gameState = 4;
		this.dialogCode = 40;
		this.sortMode = 0;
		this.hoverIndex = -10;
		this.displayMode = 0;
		dispatchAction();
	}

	/**
	 * Durations below 1 become 1, and buildTimeBonus is always added, so the minimum stored time is 6
	 * with the default bonus.
	 */
	private void setSlotTimer(int id, int duration) {
		if (duration <= 0) {
			duration = 1;
		}
		int slotIndex;
		for (slotIndex = 0; slotIndex < this.slotCount; slotIndex++) {
			if (this.historySlots[slotIndex] == id) {
				this.historyTimes[slotIndex] = duration + this.buildTimeBonus;
				// 找到后用 99999 结束循环
				slotIndex = 99999;
			}
		}
		if (slotIndex < 99999) {
			// For a new id, findFreeSlot is expected to leave the slot to use in slot.
			findFreeSlot();
			this.historySlots[this.slot] = id;
			this.historyTimes[this.slot] = duration + this.buildTimeBonus;
		}
		// Makes sure the timer count is running once any slot is set.
		if (this.activeSlots <= 0) {
			this.activeSlots = 1;
		}
	}

	/**
	 * Leaves slot at the first slot owned by id, or -1 if there is none; index is reused and left
	 * past the loop end.
	 */
	private void findSlot(int id) {
		this.slot = -1;
		this.index = 0;
		while (this.index < this.slotCount) {
			if (this.historySlots[this.index] == id) {
				this.slot = this.index;
				this.index = 99999;
			}
			this.index++;
		}
	}

    /*
    * Advances the game screen by one step on each call to clearBoard. A pending actionId is handled
    * first. After that, currentEvent picks the path. With -10 the method sends the login command,
    * loads every image and text table, restores saved settings and moves to event 401. With -444 it
    * writes the settings back and leaves. With 401 it ticks and lets dialogCode choose the next
    * event. Any other value only counts down pendingDelay and ticks. Fields carry state from call to
    * call and are shared with the helper methods inherited from PaintCommands, notably actionId,
    * actionDone, dialogCode and the textBuffer/commandText scratch pair.
    */

    /*
    * Keeps all screen state in instance fields rather than locals. A value set during one clearBoard
    * call is therefore what the next call and the inherited helpers see, whether it is a pending
    * action, a dialog code, a loaded image or a text table.
    */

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
                // findCity receives the target before it is reset to -1, because the value is
                // gone once cleared.
                this.findCity(this.armyTarget);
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
                // The war label is read as a number and kept in battleTimer before resetBattle
                // runs.
                this.battleTimer = this.readValue(this.readLabel(3, "war"));
                this.resetBattle();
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
                // The id, sc and ec labels are read first, so prepareVersusText runs with lastIndex,
                // currentText and commandText already set.
                this.lastIndex = this.readValue(this.readLabel(3, "id"));
                this.currentText = this.readLabel(3, "sc");
                this.commandText = this.readLabel(3, "ec");
                this.prepareVersusText();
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
            this.textBuffer.setEngine(this.hub);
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
                this.textBuffer.clearBuffer();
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
                this.textBuffer.clearBuffer();
                this.textBuffer.appendString("/qvtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_off.png");
                this.commandText = this.textBuffer.toString();
                this.cornerImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
                this.textBuffer.clearBuffer();
                this.textBuffer.appendString("/qvtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_on.png");
                this.commandText = this.textBuffer.toString();
                this.edgeImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
                this.textBuffer.clearBuffer();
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
                this.textBuffer.clearBuffer();
                this.textBuffer.appendString("/ivtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_off.png");
                this.commandText = this.textBuffer.toString();
                this.checkImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
                this.textBuffer.clearBuffer();
                this.textBuffer.appendString("/ivtab");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString("_on.png");
                this.commandText = this.textBuffer.toString();
                this.radioImages[this.index] = this.imageLoader.open(this.commandText);
                this.commandText = null;
            }

            // initTables runs after all the images above are open.
            this.initTables();
            // Each SCV8Array is bound to the hub with addObject before create is called on it.
            // Every array below keeps the same two-step order.
            this.actionList.setEngine(this.hub);
            this.actionList.create(1);
            this.chatArray.setEngine(this.hub);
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
                this.textBuffer.clearBuffer();
                this.textBuffer.appendString("/y");
                this.textBuffer.appendCode(this.index);
                this.textBuffer.appendString(".png");
            }
            // Slot 0 (unitNames[0], no unit) aliases slot 1 here too, for the unit rows of kind 0.
            this.itemImages[0] = this.itemImages[1];

            // skillLabels, skillImages and armyNavyLevels are not declared in this class, so they come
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
            this.itemIcon = this.skillImages[0];
            this.menuLabels[0] = "\u6c11\u5fc3/\u6c11\u6028";
            this.menuLabels[1] = "\u9ec4\u91d1\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[2] = "\u4eba\u53e3\u603b\u91cf/\u7a7a\u95f2";
            this.menuLabels[3] = "\u7cae\u98df\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[4] = "\u94a2\u94c1\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[5] = "\u77f3\u6cb9\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[6] = "\u7a00\u77ff\u603b\u91cf/\u4ea7\u91cf";
            this.menuLabels[8] = "\u7a0e\u7387";
            this.armyFactoryLevels[0] = 1;
            this.armyFactoryLevels[1] = 1;
            this.armyFactoryLevels[2] = 2;
            this.armyFactoryLevels[3] = 2;
            this.armyFactoryLevels[4] = 3;
            this.armyFactoryLevels[5] = 6;
            this.armyFactoryLevels[6] = 4;
            this.armyFactoryLevels[7] = 6;
            this.armyFactoryLevels[8] = 3;
            this.armyFactoryLevels[9] = 7;
            this.armyFactoryLevels[10] = 7;
            this.armyFactoryLevels[11] = 8;
            this.armyFactoryLevels[12] = 8;
            this.armyFactoryLevels[13] = 9;
            this.armyFactoryLevels[14] = 10;
            this.armyFactoryLevels[15] = 9;
            this.armyFactoryLevels[16] = 1;
            this.armyFactoryLevels[17] = 3;
            this.armyFactoryLevels[18] = 6;
            this.armyFactoryLevels[19] = 6;
            // Only armyNavyLevels slots 8 to 15 are set here.
            this.armyNavyLevels[8] = 1;
            this.armyNavyLevels[9] = 4;
            this.armyNavyLevels[10] = 7;
            this.armyNavyLevels[11] = 15;
            this.armyNavyLevels[12] = 17;
            this.armyNavyLevels[13] = 19;
            this.armyNavyLevels[14] = 20;
            this.armyNavyLevels[15] = 9;
            // The paint board is created, handed the hub, and called with the screen size of 176
            // by 208.
            this.paintBoard = new PaintBoard();
            this.paintBoard.setEngine(this.hub);
            this.paintBoard.createBoard(this.screenWidth, this.screenHeight);
            this.armyStates.setEngine(this.hub);
            this.armyStates.create(1);
            this.armyActions.setEngine(this.hub);
            this.armyActions.create(1);
            this.armyRoundArray.setEngine(this.hub);
            this.armyRoundArray.create(1);
            this.armyNameArray.setEngine(this.hub);
            this.armyNameArray.create(3);
            this.armyLevelArray.setEngine(this.hub);
            this.armyLevelArray.create(3);
            this.armyIdArray.setEngine(this.hub);
            this.armyIdArray.create(1);
            this.armyTargetX.setEngine(this.hub);
            this.armyTargetX.create(1);
            this.armyTargetY.setEngine(this.hub);
            this.armyTargetY.create(1);
            this.cardReserveArray.setEngine(this.hub);
            this.cardReserveArray.create(3);
            this.cardTrashArray.setEngine(this.hub);
            this.cardTrashArray.create(1);
            this.cardMarketArray.setEngine(this.hub);
            this.cardMarketArray.create(1);
            this.cardBonusArray.setEngine(this.hub);
            this.cardBonusArray.create(1);
            this.cardRewardArray.setEngine(this.hub);
            this.cardRewardArray.create(3);
            this.cardPenaltyArray.setEngine(this.hub);
            this.cardPenaltyArray.create(3);
            this.cardEventArray.setEngine(this.hub);
            this.cardEventArray.create(1);
            this.cardTrickArray.setEngine(this.hub);
            this.cardTrickArray.create(1);
            this.cardTrumpArray.setEngine(this.hub);
            this.cardTrumpArray.create(3);
            this.cardTurnArray.setEngine(this.hub);
            this.cardTurnArray.create(3);
            // Addition binds tighter than shift, so this is (1 + 20) << 2 = 84, not 1 + (20 << 2).
            this.barHeight = 1 + this.margin << 2;
            // gameUi must be set here, because the chat list and its layout are created through it
            // on the next lines.
            this.gameUi = super.session.engine.state2.gameUiManager;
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
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_sc=");
                    this.textBuffer.appendCode(this.flipX);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_sl=");
                    this.textBuffer.appendCode(this.flipY);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_sb=");
                    this.textBuffer.appendCode(this.scaleX);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_si=");
                    this.textBuffer.appendCode(this.scaleY);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_sc0=");
                    this.textBuffer.appendCode(this.choiceB);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_sc1=");
                    this.textBuffer.appendCode(this.choiceC);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
                    this.textBuffer.appendString("rms_sc2=");
                    this.textBuffer.appendCode(this.choiceD);
                    this.commandText = this.textBuffer.toString();
                    this.setLabel(1, this.commandText);
                    this.commandText = null;
                    this.textBuffer.clearBuffer();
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
                // battleStage of -2 holds the screen in dialogCode 40; any other value opens event
                // 30.
                if (this.battleStage != -2)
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
                            this.textBuffer.clearBuffer();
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

    /*
    * Drives the timed behaviour of this PaintCommands subclass through tick, which is meant
    * to be called repeatedly and works at two rates: a 100 ms step that flips frameCounterD while
    * frameCounterC is not positive, and a one-second tick that does nearly everything else. The tick
    * counts down int fields and parallel arrays. When a countdown lands on a set value, it either
    * builds a message in textBuffer between buildCmdUrl and sendMessage, sets dialogCode and calls
    * dispatchAction, or calls triggerEvent. currentEvent picks which branches run, and stateCode
    * gates the periodic heartbeat message. The instance initializer sets the sizes and start values
    * these checks rely on.
    */

    /*
    * All state, including the loop counters index, centerX, colCount, cellIndex and chatType, lives
    * in instance fields, so any method that reuses one overwrites what another left there.
    */
    
    private void tick() {
        // Trace from frameCounterC = 0: the steps give D = 1, -1, 1, -1 while C goes -1, -2, -3,
        // -4, and then C wraps to 3. That stops this block until the one-second tick brings C back
        // to 0 about three seconds later.
        if (frameCounterC <= 0 && queryStatus() - lastPage > 100) {
            lastPage = queryStatus();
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
        if (queryStatus() - lastSelection > 1000) {
            this.lastSelection = this.queryStatus();
            // effectStateA is checked here, before the effect loop further down sets it to 3. A
            // value set on one tick therefore reaches 0, and sends message 810, three ticks later.
            if (defaultEvent == 201) {
            	if (effectStateA > 0 && --effectStateA == 0) {
            		this.buildCmdUrl(810);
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
                        this.centerX = this.armyRoundArray.getIntAt(this.index) - 1;
                        if (this.centerX >= 0) {
                            // The array is changed by removing the value and inserting the new one
                            // at the same index.
                            this.armyRoundArray.removeAt(this.index);
                            this.armyRoundArray.insertInt(this.centerX, this.index);
                            this.colCount = this.armyActions.getIntAt(this.index);
                            if (this.centerX < 60) {
                                // At 59 seconds left, for a count below 2 and type 0 or 2,
                                // frameCounterE is set to 59. The frameCounterE countdown below
                                // then calls triggerEvent again about when this entry reaches 0.
                                if (this.centerX == 59 && this.armyStates.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
                                    this.frameCounterE = this.centerX;
                                    this.frameCounterB = 1;
                                    this.triggerEvent();
                                }
                                if (this.centerX == 0) {
                                    if (this.armyStates.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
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
                        this.centerX = this.cardBonusArray.getIntAt(this.index) - 1;
                        if (this.centerX >= 0) {
                            this.cardBonusArray.removeAt(this.index);
                            this.cardBonusArray.insertInt(this.centerX, this.index);
                            this.colCount = this.cardMarketArray.getIntAt(this.index);
                            // The B queue fires its early warning at 60 seconds left, not 59.
                            if (this.centerX == 60 && this.cardTrashArray.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
                                this.frameCounterE = this.centerX;
                                this.frameCounterB = 1;
                                this.triggerEvent();
                            }
                            if (this.centerX == 0) {
                                if (this.cardTrashArray.getIntAt(this.index) < 2 && (this.colCount == 0 || this.colCount == 2)) {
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
                    if (this.hoverIndex == 0 && this.battleStage < 39 && this.activeTeam != 2) {
                        this.buildCmdUrl(1109);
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
                this.buildCmdUrl(10000);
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
                                this.buildCmdUrl(512);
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
                    this.buildCmdUrl(11111);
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
        this.buildCmdUrl(1002);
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
     * baseUrl takes whatever readLabel returns for key 3 and the text "war2init". Started by a
     * page's app element (GameParser's start), the game leaves to that page (phase 0).
     */
    public final void flushCommands() {
        this.baseUrl = this.readLabel(3, "war2init");
        this.phase = 0;
    }

    {
    	// The arrays sized 73 are indexed by building slot, so index 43 used in tick is in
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
        this.armyStates = new SCV8Array();
        this.armyActions = new SCV8Array();
        this.armyRoundArray = new SCV8Array();
        this.cardTrashArray = new SCV8Array();
        this.cardMarketArray = new SCV8Array();
        this.cardBonusArray = new SCV8Array();
        this.buildTimeBonus = 5;
        this.cityIds = new int[17];
        this.rewardCounts = new int[21];
        this.effectColorsB = new int[34];
    }

    /*
    * Runs the chat, request and drawing side of a paint-command game screen. Server requests are
    * built in the shared textBuffer buffer by buildCmdUrl or buildPageUrl plus comma-separated params, then
    * sent by sendMessage. Incoming chat is formatted by formatChatLine into three ring buffers, and
    * refreshChatList reads them back newest first. Many methods share the scratch fields counter, limit,
    * position, index, chatType and currentText, so a caller must not expect them to survive a
    * call to another method.
    */

    /**
     * The slot must be active, because activeSlots is decremented with no check and the occupancy
     * flag of its target is cleared.
     */
    private void releaseSlot(int slot)
    {
        historyTimes[slot] = -1;
        unitFlags[historySlots[slot]] = 0;
        activeSlots--;
    }

    // sends the URL built in textBuffer through opcode 49
    private void sendMessage()
    {
        // Sets a floor on cellTileW, so any value below 5 becomes 5 before sending.
        if(cellTileW < 5)
            cellTileW = 5;
        // The URL must already be fully built in textBuffer by buildCmdUrl or buildPageUrl and any param
        // appends.
        commandText = textBuffer.toString();
        String url = commandText;
        session.engine.resetState();
        session.engine.engine.stringArgCount = 1;
        session.engine.engine.strings[0] = url.toCharArray();
        session.executeOpcode(49);
        commandText = null;
    }

    private void buildCmdUrl(int command)
    {
        // Starts the URL as baseUrl, then the path and query, then the numeric command code.
        textBuffer.clearBuffer();
        textBuffer.appendString(baseUrl);
        textBuffer.appendString("/ww2?cmd=");
        textBuffer.appendCode(command);
    }

    private void buildPageUrl(int page)
    {
        textBuffer.clearBuffer();
        textBuffer.appendString(baseUrl);
        textBuffer.appendString("/ww2?page=");
        textBuffer.appendCode(page);
    }

    private void appendText(String value)
    {
        // Char code 44 is an ASCII comma, so each param is added as a comma-separated value after
        // the command or page code.
        textBuffer.appendCharCode(44);
        textBuffer.appendString(value);
    }

    private void appendSeparatedInt(int value)
    {
        textBuffer.appendCharCode(44);
        textBuffer.appendCode(value);
    }

    private void findCity(int cityId)
    {
        // If no id matches, cityIndex keeps its old value and counter ends equal to cityCountRaw.
        colCount = 0;
        while(colCount < cityCountRaw)
        {
            if(cityIds2[colCount] == cityId)
            {
                cityIndex = colCount;
                return;
            }
            colCount++;
        }
    }

    // formats currentText by chatType and stores it in the chat ring buffers
    private void formatChatLine(int self)
    {
        textBuffer.clearBuffer();
        // A type 4 message gets only the colour tag prefix. When actionIcon is not 1 it is turned
        // into type 1, so it is stored and filtered as army chat.
        if(chatType == 4)
        {
            textBuffer.appendString("[C");
            if(actionIcon != 1)
                chatType = 1;
        } else
        {
            // self == 1 marks the local player's own message, which gets a different colour and
            // prefix from other players' messages.
            if(chatType == 0)
            {
                if(self == 1)
                {
                    battleResult = 16243621;
                    textBuffer.appendString("[C#F7DBA5]\u3010");
                    textBuffer.appendString(chatReceiver);
                    textBuffer.appendString("\u3011");
                } else
                {
                    battleResult = 16750848;
                    textBuffer.appendString("[C#FF9900]\u3010\u4e16\u3011");
                    textBuffer.appendString(chatReceiver);
                }
            } else
            if(chatType == 1)
            {
                battleResult = 65280;
                textBuffer.appendString("[C#00FF00]\u3010\u519b\u3011");
                textBuffer.appendString(chatReceiver);
            } else
            if(chatType == 2)
            {
                if(self == 1)
                {
                    battleResult = 16243621;
                    textBuffer.appendString("[C#F7DBA5]\u3010\u79c1\u3011");
                } else
                {
                    battleResult = 16751103;
                    textBuffer.appendString("[C#FF99FF]\u3010\u79c1\u3011");
                }
                textBuffer.appendString(chatReceiver);
                textBuffer.appendString("\u5bf9\u4f60");
            } else
            {
                battleResult = 16751103;
                textBuffer.appendString("[C#FF99FF]\u3010\u79c1\u3011");
                textBuffer.appendString("\u4f60\u5bf9");
                textBuffer.appendString(chatReceiver);
            }
            textBuffer.appendString("\u8bf4:");
        }
        textBuffer.appendString(currentText);
        // The head is advanced before the write, so it always points at the newest entry. The
        // count stops at capacity while the oldest entries are overwritten.
        chatHead = (chatHead + 1) % chatCapacity;
        if(chatCount < chatCapacity)
            chatCount++;
        playerScores[chatHead] = chatType;
        playerNames[chatHead] = null;
        playerNames[chatHead] = textBuffer.toString();
        if(chatType == 1)
        {
            armyHead = (armyHead + 1) % armyCapacity;
            if(armyCount < armyCapacity)
                armyCount++;
            armyTexts[armyHead] = null;
            armyTexts[armyHead] = textBuffer.toString();
        } else
        if(chatType == 2 || chatType == 3)
        {
            privateHead = (privateHead + 1) % maxChatLines;
            if(privateCount < maxChatLines)
                privateCount++;
            chatNames[privateHead] = null;
            chatNames[privateHead] = textBuffer.toString();
        }
        // Captured here because textBuffer is reset just below and reused to copy chatReceiver into the
        // name buffers at the same head positions.
        commandText2 = textBuffer.toString();
        playerTags[chatHead] = null;
        textBuffer.clearBuffer();
        textBuffer.appendString(chatReceiver);
        playerTags[chatHead] = textBuffer.toString();
        if(chatType == 1)
        {
            armyReplies[armyHead] = null;
            armyReplies[armyHead] = textBuffer.toString();
        } else
        if(chatType == 2 || chatType == 3)
        {
            chatLines2[privateHead] = null;
            chatLines2[privateHead] = textBuffer.toString();
        }
        // Marks the chat as non-empty and restarts the notice countdown at 5.
        commandCount = 5;
        noRecordFlag = 0;
    }

    private static int rowOffsetFor(int column)
    {
        // Columns 3 to 6 get no offset, and every other column gets 39. For example, column 2
        // gives 39 and column 3 gives 0.
        if(column > 2 && column < 7)
            return 0;
        return 39;
    }

    // fills the chat list with the messages of the current filter, newest first
    private void refreshChatList()
    {
        noRecordFlag = 1;
        if(chatChannel == 1)
        {
            // Each filter reads from its own ring buffer, starting at that buffer's head and
            // taking that buffer's count and capacity.
            centerX = armyHead;
            colCount = armyCount;
            cursorY2 = armyCapacity;
        } else
        if(chatChannel == 2)
        {
            centerX = privateHead;
            colCount = privateCount;
            cursorY2 = maxChatLines;
        } else
        {
            centerX = chatHead;
            colCount = chatCount;
            cursorY2 = chatCapacity;
        }
        // The list gets limit + 1 rows, and its height is the screen minus the top and bottom
        // bars.
        listId = gameUi.sendCreateItem("L", "", 0, cursorY2 + 1, screenWidth - 4, screenHeight - barHeight - bottomGap, 0);
        index = 0;
        while(index < colCount)
        {
            if(chatChannel == 1)
            {
                chatType = 1;
                currentText = armyTexts[centerX];
            } else
            if(chatChannel == 2)
            {
                chatType = 2;
                currentText = chatNames[centerX];
            } else
            {
                chatType = playerScores[centerX];
                currentText = playerNames[centerX];
            }
            boolean visible;
            // Type 3 has no hide switch in isTypeVisible, so outgoing private messages are always
            // shown when the filter allows them.
            if(isTypeVisible() == 0)
                visible = false;
            else
            if(chatChannel == 1 && chatType != 1)
                visible = false;
            else
            if(chatChannel == 2 && chatType != 2 && chatType != 3)
                visible = false;
            else
                visible = true;
            if(visible)
            {
                session.engine.resetState();
                session.engine.engine.intArgCount = 1;
                // Passes the ring index to opcode 29. The returned text becomes the row key and
                // third argument, so a later drawText can map a row back to its position.
                session.engine.engine.ints[0] = centerX;
                session.executeOpcode(29);
                commandText = new String(session.engine.engine.stringResult);
                gameUi.sendTextUpdate(listId, commandText, currentText, commandText);
                commandText = null;
                noRecordFlag = 0;
            }
            // Walks backwards from the head and wraps below zero. For example, with head 1 and
            // capacity 40, the order is 1, 0, 39, 38 and so on.
            centerX--;
            if(centerX < 0)
                centerX += cursorY2;
            index++;
        }
        // If nothing was shown, one placeholder row with key "no" is added.
        if(noRecordFlag == 1)
            gameUi.sendTextUpdate(listId, "no", "\u65e0\u804a\u5929\u8bb0\u5f55", "");
    }

    private int isTypeVisible()
    {
        // Only types 0, 1, 2 and 4 can be hidden, and any other type returns 1.
        if(chatType == 1 && choiceC == 0)
            return 0;
        if(chatType == 2 && choiceD == 0)
            return 0;
        if(chatType == 0 && choiceB == 0)
            return 0;
        if(chatType == 4 && autoMode == 0)
            return 0;
        return 1;
    }

    private int loadArray(String name)
    {
        // Keeps the array in resultArray for later reads and returns its size.
        resultArray = netPackage.getArrayByName(name);
        return resultArray.getSize();
    }

    // reads a string value; a non-negative index is appended to the key
    private void readStringValue(String key)
    {
        // For example, key "x" with index 3 looks up "x3". Setting index to -1 reads the
        // plain key.
        if(index >= 0)
        {
            textBuffer.clearBuffer();
            textBuffer.appendString(key);
            textBuffer.appendCode(index);
            currentText = netPackage.getStringByString(textBuffer);
            return;
        }
        currentText = netPackage.getStringByName(key);
    }

    // reads an int value; a non-negative index is appended to the key
    private int readInt(String key)
    {
        if(index >= 0)
        {
            textBuffer.clearBuffer();
            textBuffer.appendString(key);
            textBuffer.appendCode(index);
            slot = netPackage.getIntByString(textBuffer);
        } else
        {
            slot = netPackage.getIntByName(key);
        }
        return slot;
    }

    /*
    * The reply callback. A reply holds one packet per command the server answers; string "cmd" of
    * a packet is its command code and its other values are read by name (readInt, readStringValue,
    * loadArray): lists of numbers as arrays, texts of a list as name0, name1 and so on. The
    * packets and their names:
    *   501  cities: arrays id, x, y, sea; texts name<i>
    *   503 / 502  the resource zone (slots 0..38) / the city zone (slots 39..72): arrays type,
    *        level, id, flag (1 building or upgrading, 2 demolishing), time (seconds left); 503
    *        also fields, the number of usable fields
    *   506  build catalogue of a zone: zone, arrays types (buildable), food, steel, oil, rare, time,
    *        needType, needLevel (210 entries, ten levels per building type)
    *   507 / 509 / 510  a started build, demolition or upgrade: slot, id, time
    *   513  resources: food, foodMax, foodRate, steel.., oil.., rare.. (same three each), gold,
    *        goldRate, pop, popIdle, tax
    *   206  commander: texts name, post, mrank, legion, duty, state, state2; prestige, rank,
    *        cities, maxCities, pop, officers, novice
    *   1805 officers: arrays id, status, level, face, mil, log, know; texts name<i>
    *   806  units: arrays kind, count
    *   810  factories: arrays slot (city zone position), time (training seconds left), busy
    *   2501 chat: horn (world messages left), array type (0 world, 1 legion, 2 to me, 3 from me,
    *        4 system); texts name<i>, text<i>
    *   301  map region: x, y, w, h and arrays type, level (w * h, x major); map entities in it:
    *        arrays ex, ey, kind, fame; texts label<k>, name<k>
    *   1207 own territories: arrays x, y
    *   302  map cell x, y: kind, cityKind, state, fame, bonus, bonusType, town; texts city,
    *        region, owner, legion; array acts (the actions its menu offers)
    *   1002 expedition list type (0 attacks, 1 alerts, 2 reports): arrays kind, state, time, id,
    *        tx, ty, war; texts name<i>, from<i>, to<i>
    *   1108 battle war: round, side, range, time (seconds of the round left, -40 when over),
    *        mode; texts atk, def, report; arrays aType, aCount, aPos, aStance, aTarget (attackers),
    *        dType.. (defenders), rType.. (reinforcements)
    */

    /**
     * Reads each packet of a reply into the fields the screens draw from. Every reply ends the
     * wait that actionDone counts.
     */
    public final void drawArray(int id, SCV8Array packets)
    {
        actionDone = 0;
        for(int p = 0; p < packets.getSize(); p++)
        {
            netPackage = (SCNetPackage)packets.getObject(p);
            index = -1;
            readStringValue("cmd");
            int command = readValue(currentText);
            currentText = null;
            if(command == 501)
                readCities();
            else
            if(command == 502 || command == 503)
                readZone(command == 503 ? 0 : 39);
            else
            if(command == 506)
                readCatalogue();
            else
            if(command == 507 || command == 509 || command == 510)
            {
                int at = readInt("slot");
                slotLevels[at] = readInt("id");
                setSlotTimer(at, readInt("time"));
            } else
            if(command == 513)
                readResources();
            else
            if(command == 206)
                readCommander();
            else
            if(command == 1805)
                readOfficers();
            else
            if(command == 806)
            {
                readInts("kind", armyKinds, 0);
                readInts("count", armyAmounts, 0);
            } else
            if(command == 810)
            {
                effectIndex = readInts("slot", candidateIndexes, 0);
                candidateTotal = effectIndex;
                readInts("time", effectColorsB, 0);
                readInts("busy", candidateUsed, 0);
            } else
            if(command == 2501)
                readChat();
            else
            if(command == 301)
                readRegion();
            else
            if(command == 1207)
            {
                lastSlot = loadArray("x");
                if(lastSlot << 1 > markerPositions.length)
                    markerPositions = new int[lastSlot << 1];
                for(int i = 0; i < lastSlot; i++)
                    markerPositions[i << 1] = resultArray.getIntAt(i);
                loadArray("y");
                for(int i = 0; i < lastSlot; i++)
                    markerPositions[(i << 1) + 1] = resultArray.getIntAt(i);
            } else
            if(command == 302)
                readCell();
            else
            if(command == 1002)
                readExpeditions();
            else
            if(command == 1108)
                readBattle();
        }
        netPackage = null;
        stateCode = 1;
        connectTick = 1;
    }

    // copies the int array name into the table from offset on and returns its length
    private int readInts(String name, int[] into, int offset)
    {
        int n = loadArray(name);
        for(int i = 0; i < n; i++)
            into[offset + i] = resultArray.getIntAt(i);
        return n;
    }

    // refills a list with the int array name, or with the texts name0, name1.. when texts is 1
    private void readList(String name, SCV8Array into, int texts, int n)
    {
        into.clear();
        if(texts == 0)
            n = loadArray(name);
        for(index = 0; index < n; index++)
            if(texts == 0)
            {
                into.addInt(resultArray.getIntAt(index));
            } else
            {
                readStringValue(name);
                into.addString(currentText);
            }
        index = -1;
        currentText = null;
    }

    private void readCities()
    {
        cityCountRaw = readInts("id", cityIds2, 0);
        for(int i = 0; i < cityCountRaw; i++)
        {
            index = i;
            readStringValue("name");
            chatLines[i] = currentText;
        }
        index = -1;
        currentText = null;
        loadArray("x");
        for(int i = 0; i < cityCountRaw; i++)
            cityCoords[i << 1] = resultArray.getIntAt(i);
        loadArray("y");
        for(int i = 0; i < cityCountRaw; i++)
            cityCoords[(i << 1) + 1] = resultArray.getIntAt(i);
        readInts("sea", cityLevels, 0);
    }

    // the slots of one zone, from slot offset on; a slot being worked on gets its timer
    private void readZone(int offset)
    {
        int n = readInts("type", buildingLevels, offset);
        readInts("level", buildingLevels2, offset);
        readInts("id", slotLevels, offset);
        readInts("flag", unitFlags, offset);
        loadArray("time");
        for(int i = 0; i < n; i++)
            if(unitFlags[offset + i] != 0)
                setSlotTimer(offset + i, resultArray.getIntAt(i));
        if(offset == 0)
        {
            gridSize = readInt("fields");
            if(baseSlot == 0)
                displayCount = gridSize;
        }
    }

    // the buildable types of a zone and the cost tables; isBonusReady then holds for that zone
    private void readCatalogue()
    {
        if(readInt("zone") == 1)
        {
            bonusFlagA = 1;
            bonusFlagB = 0;
        } else
        {
            bonusFlagA = 0;
            bonusFlagB = 1;
        }
        for(int i = 0; i < 21; i++)
            rewardCounts[i] = 0;
        cityCount2 = loadArray("types");
        for(int i = 0; i < cityCount2; i++)
            rewardCounts[resultArray.getIntAt(i) - 1] = 1;
        int n = 0;
        for(int i = 0; i < 21; i++)
            if(rewardCounts[i] == 1)
                cityIds[n++] = i + 1;
        readInts("food", foodCosts, 0);
        readInts("steel", steelCosts, 0);
        readInts("oil", oilCosts, 0);
        readInts("rare", rareCosts, 0);
        readInts("time", buildSeconds, 0);
        readInts("needType", needTypes, 0);
        readInts("needLevel", needLevels, 0);
    }

    private void readResources()
    {
        foodStock = readInt("food");
        itemStateG = readInt("foodMax");
        itemStateH = readInt("foodRate");
        itemStateI = readInt("steel");
        itemStateJ = readInt("steelMax");
        itemStateK = readInt("steelRate");
        itemStateL = readInt("oil");
        itemStateM = readInt("oilMax");
        itemStateN = readInt("oilRate");
        itemStateO = readInt("rare");
        itemStateP = readInt("rareMax");
        itemStateQ = readInt("rareRate");
        itemStateV = readInt("gold");
        itemStateW = readInt("goldRate");
        itemStateT = readInt("pop");
        itemStateY = readInt("popIdle");
        itemStateU = readInt("tax");
    }

    private void readCommander()
    {
        readStringValue("name");
        commanderName = currentText;
        readStringValue("post");
        itemSubtitle = currentText;
        readStringValue("mrank");
        armyRank = currentText;
        readStringValue("legion");
        corps = currentText;
        readStringValue("duty");
        duty = currentText;
        readStringValue("state");
        itemLabelA = currentText;
        readStringValue("state2");
        itemLabelB = currentText;
        currentText = null;
        itemFlagB = readInt("prestige");
        itemFlagC = readInt("rank");
        cityTotal = readInt("cities");
        cityMax = readInt("maxCities");
        itemFlagG = readInt("pop");
        itemFlagF = readInt("officers");
        itemFlagA = readInt("novice");
    }

    private void readOfficers()
    {
        skillCount = readInts("id", allyIds, 0);
        readInts("status", allyStatuses, 0);
        readInts("status", skillCosts, 0);
        readInts("level", skillGroups, 0);
        readInts("face", candidateSlots, 0);
        readInts("mil", effectIds, 0);
        readInts("log", effectValues, 0);
        readInts("know", effectTimes, 0);
        for(int i = 0; i < skillCount; i++)
        {
            index = i;
            readStringValue("name");
            skillNames[i] = currentText;
        }
        index = -1;
        currentText = null;
    }

    // new chat lines go into the ring buffers as other players' messages; the list shows them at once
    private void readChat()
    {
        broadcastCount = readInt("horn");
        int n = loadArray("type");
        for(int i = 0; i < n; i++)
        {
            chatType = resultArray.getIntAt(i);
            index = i;
            readStringValue("name");
            chatReceiver = currentText;
            readStringValue("text");
            index = -1;
            actionIcon = 1;
            formatChatLine(0);
        }
        currentText = null;
        if(n > 0 && currentEvent == 40)
            refreshChatList();
    }

    // cells of the region that lie in the 30 by 30 window; its entities replace those the region held
    private void readRegion()
    {
        int x = readInt("x");
        int y = readInt("y");
        int w = readInt("w");
        int h = readInt("h");
        loadArray("type");
        SCV8Array types = resultArray;
        loadArray("level");
        for(int i = 0; i < w; i++)
            for(int j = 0; j < h; j++)
            {
                int row = x + i - originY;
                int col = 539 - originX - (y + j);
                if(row >= 0 && row < gridRows && col >= 0 && col < mapWidth)
                {
                    cellTypes[row * mapWidth + col] = types.getIntAt(i * h + j);
                    cellStates[row * mapWidth + col] = resultArray.getIntAt(i * h + j);
                }
            }
        // entities are kept in window terms: entityX = 539 - y, entityY = x
        int kept = 0;
        for(int k = 0; k < entityCount && k < 256; k++)
            if((entityY[k] < x || entityY[k] >= x + w || 539 - entityX[k] < y || 539 - entityX[k] >= y + h)
                    && entityX[k] >= originX && entityX[k] < originX + mapWidth && entityY[k] >= originY && entityY[k] < originY + gridRows)
            {
                entityX[kept] = entityX[k];
                entityY[kept] = entityY[k];
                entityKinds[kept] = entityKinds[k];
                entityValues[kept] = entityValues[k];
                entityLabels[kept] = entityLabels[k];
                entityNames[kept] = entityNames[k];
                kept++;
            }
        int n = loadArray("ex");
        for(int k = 0; k < n && kept + k < 256; k++)
            entityY[kept + k] = resultArray.getIntAt(k);
        loadArray("ey");
        for(int k = 0; k < n && kept + k < 256; k++)
            entityX[kept + k] = 539 - resultArray.getIntAt(k);
        loadArray("kind");
        for(int k = 0; k < n && kept + k < 256; k++)
            entityKinds[kept + k] = resultArray.getIntAt(k);
        loadArray("fame");
        for(int k = 0; k < n && kept + k < 256; k++)
        {
            entityValues[kept + k] = resultArray.getIntAt(k);
            index = k;
            readStringValue("label");
            entityLabels[kept + k] = currentText;
            readStringValue("name");
            entityNames[kept + k] = currentText;
            index = -1;
        }
        currentText = null;
        entityCount = kept + n;
        if(entityCount > 256)
            entityCount = 256;
        dialogFlag = 1;
    }

    // the cell the cursor asked about; its checksum lets screen 401 open the cell's menu
    private void readCell()
    {
        int x = readInt("x");
        int y = readInt("y");
        cityCount = readInt("kind");
        cityType = readInt("cityKind");
        citySize = readInt("state");
        cityPop = readInt("fame");
        musicVolume = readInt("bonus");
        rawX = readInt("bonusType");
        bestStreak = readInt("town");
        readStringValue("city");
        cityName2 = currentText;
        readStringValue("region");
        regionName = currentText;
        readStringValue("owner");
        cityName = currentText;
        readStringValue("legion");
        armyName = currentText;
        currentText = null;
        readList("acts", chatArray, 0, 0);
        checksum = x * 540 + 539 - y;
    }

    // one of the three expedition lists; a battle asked for from the list (battleTimer -44) starts
    private void readExpeditions()
    {
        int type = readInt("type");
        int n = loadArray("id");
        if(type == 0)
        {
            armyCount3 = n;
            readList("kind", armyStates, 0, 0);
            readList("state", armyActions, 0, 0);
            readList("time", armyRoundArray, 0, 0);
            readList("id", armyIdArray, 0, 0);
            readList("tx", armyTargetX, 0, 0);
            readList("ty", armyTargetY, 0, 0);
            readList("name", armyNameArray, 1, n);
            readList("from", armyLevelArray, 1, n);
        } else
        if(type == 1)
        {
            guardPage = n;
            readList("kind", cardTrashArray, 0, 0);
            readList("state", cardMarketArray, 0, 0);
            readList("time", cardBonusArray, 0, 0);
            readList("id", cardEventArray, 0, 0);
            readList("name", cardReserveArray, 1, n);
            readList("from", cardPenaltyArray, 1, n);
            readList("to", cardRewardArray, 1, n);
        } else
        {
            menuRows = n;
            readList("id", cardTrickArray, 0, 0);
            readList("name", cardTurnArray, 1, n);
            readList("from", cardTrumpArray, 1, n);
        }
        dataLoaded = 2;
        if(battleTimer == -44 && type < 2)
        {
            loadArray("id");
            SCV8Array ids = resultArray;
            loadArray("war");
            for(int i = 0; i < n; i++)
                if(ids.getIntAt(i) == lastIndex)
                {
                    battleTimer = resultArray.getIntAt(i);
                    resetBattle();
                    return;
                }
        }
    }

    // a battle round: both sides' units, where they stand and what they do
    private void readBattle()
    {
        battleStage = readInt("round");
        activeTeam = readInt("side");
        battleRange = readInt("range");
        hoverIndex = readInt("time");
        battleBt = readInt("mode");
        readStringValue("atk");
        nationName = currentText;
        readStringValue("def");
        nationCode = currentText;
        readStringValue("report");
        battleTitle = currentText;
        currentText = null;
        armyCount2 = readInts("aType", armyTypes, 0);
        readInts("aCount", armyCounts, 0);
        readInts("aPos", armyPlayers, 0);
        readInts("aStance", armyAttack, 0);
        readInts("aTarget", armyTypeIds, 0);
        countB = readInts("dType", defTypes, 0);
        readInts("dCount", defCounts, 0);
        readInts("dPos", defPlayers, 0);
        readInts("dStance", defAttack, 0);
        readInts("dTarget", defTypeIds, 0);
        countC = readInts("rType", defTypes, armyCols);
        readInts("rCount", defCounts, armyCols);
        readInts("rPos", defPlayers, armyCols);
        readInts("rStance", defAttack, armyCols);
        readInts("rTarget", defTypeIds, armyCols);
    }

    public final void drawText(String key)
    {
        centerX = readValue(key);
        // Messages whose stored all-buffer type is 4 or more can be replied to only under the army
        // or private filter. The name is then taken from the buffer that matches the filter.
        if(centerX >= 0 && (playerScores[centerX] < 4 || chatChannel == 1 || chatChannel == 2))
        {
            textBuffer.clearBuffer();
            if(chatChannel == 1)
                textBuffer.appendString(armyReplies[centerX]);
            else
            if(chatChannel == 2)
                textBuffer.appendString(chatLines2[centerX]);
            else
                textBuffer.appendString(playerTags[centerX]);
            loginName = null;
            loginName = textBuffer.toString();
            chatSuffix = loginName;
            promptReply();
        }
    }

    private void promptReply()
    {
        textBuffer.clearBuffer();
        textBuffer.appendString("\u56de\u590d");
        textBuffer.appendString(chatSuffix);
        currentText = formatMessage(0, 128, "", textBuffer.toString(), chatInput);
        // An empty input cancels the reply and leaves chatInput and the filter as they were.
        if(currentText.equals(""))
        {
            currentText = null;
            return;
        }
        chatInput = null;
        chatInput = currentText;
        // Switches the view to private chat before sending, so the reply appears in that buffer's
        // list.
        if(chatChannel != 2)
            chatChannel = 2;
        sendChatMessage();
    }

    public final void setFont(int itemId)
    {
        if(itemId == listId)
            board.setColor(2699291);
        else
            board.setColor(2236962);
        // The rectangle's position and size come from the item's A to D attributes.
        board.drawRect(gameUi.readAttributeA(itemId), gameUi.readAttributeB(itemId), gameUi.readAttributeC(itemId), gameUi.readAttributeD(itemId));
    }

    public final int hitTest(int itemId, int event)
    {
        // Event 0 on the chat list disables the "L" item and clears the selection; every call
        // returns 0.
        if(itemId == listId && event == 0)
        {
            gameUi.disableItem("L");
            chatMode = -1;
        }
        return 0;
    }

    private int getBuildingLevel(int ownerId)
    {
        cursorY2 = 0;
        colCount = 0;
        // Scans all 73 entries and overwrites chatType and limit. It returns 0 when no entry
        // has a positive level for the owner.
        while(colCount < 73)
        {
            if(buildingLevels[colCount] == ownerId)
            {
                chatType = buildingLevels2[colCount];
                if(cursorY2 < chatType)
                    cursorY2 = chatType;
            }
            colCount++;
        }
        return cursorY2;
    }

    // draws the number right-aligned so that it ends at right
    private void drawNumber(int value, int right, int y, int height, int style)
    {
        // Only the absolute value is drawn; no minus sign is output.
        if(value < 0)
            value *= -1;
        digitValue = value;
        digitCount = 1;
        while(digitValue > 9)
        {
            digitValue /= 10;
            digitCount++;
        }
        // Digits are digitWidth wide with a one-pixel gap. For example, for 305 with width 6, left
        // is right − 18 − 2 = right − 20. The 5 is drawn at left + 14, the 0 at left + 7 and the 3
        // at left, and the 5 ends at right.
        int left = right - digitWidth * digitCount - 1 * (digitCount - 1);
        index = 0;
        while(index < digitCount)
        {
            digitValue = value % 10;
            value /= 10;
            drawDigit((digitWidth + 1) * (digitCount - 1 - index) + left, y, digitWidth, digitValue * digitWidth);
            index++;
        }
    }

    // draws one digit by clipping the digit strip image
    private void drawDigit(int x, int y, int width, int offset)
    {
        // Clips to one digit width and shifts the strip left by offset, so digit d at d × width
        // shows through. The full-screen clip is then restored.
        board.clearRect(x, y, width, screenHeight);
        board.drawImageAt(currentImage, x - offset, y);
        board.clearRect(0, 0, screenWidth, screenHeight);
    }
}
