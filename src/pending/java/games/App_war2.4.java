/*
 * Routes each key code to the handling for the screen named by the integer field screen, and
 * updates the cursors, list selections, scroll offsets and menus kept in this object's fields.
 * Choosing an item never acts on the spot: the item's action code goes into pendingAction, and
 * then either runPendingAction is called directly or actionDelay is set, and keys are dropped
 * while it is positive. Server traffic always follows the same order: beginRequest or
 * beginCommand, then appends to the shared requestBuffer, then sendRequest or sendCommand. The map
 * screen keeps a 30 by 30 tile window into a larger grid. When the view leaves that window, the
 * window is shifted, the uncovered band is zeroed and only that band is reloaded. After most
 * branches the same key is also forwarded to the update method of its screen family (city, map,
 * report or battle).
 */
package games;

import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

/**
 * All state is held in instance fields that every branch reads and writes. Screen codes form
 * families: 1 and 201 are the city view fed to updateCityScreen, 2, 202, 21, 31 and 41 are popup
 * menus over a base screen one number lower, 3, 22 and 43 walk actionMenu, 20 is the tile map, 40
 * the battle view, 600 the office and 700 the expedition lists.
 */
public class App_war2 extends PaintCommands {
    private int runFlag = 1;
    private int pausedFlag = 0;
    private int frameCount = 0;
    private int tickCount = 0;
    private int innerIndex;
    private int outerIndex;
    private int tempValue;
    private int selectedIndex;
    private int loopIndex;
    private int loopLimit;
    private int loopStep;
    private int screenX;
    private int screenY;
    private int workValue;
    private int menuItemHeight;
    private int workFlag;
    /**
     * Screen size in pixels. The map scroll tests compare the cursor's pixel position with these,
     * and screen 311 uses screenHeight for its lower list bound. centerY and centerX are half of
     * these: 208 / 2 = 104 and 176 / 2 = 88.
     */
    private int screenWidth = 176;
    private int screenHeight = 208;
    private int centerY = 104;
    private int centerX = 88;
    private int lineHeight = 22;
    /**
     * Base row height for the panel layouts. With 20, office officer rows are fontHeight * 5 + 19
     * = 119 pixels apart, unit rows fontHeight + 3 = 23, info rows fontHeight + 5 = 25, and
     * expedition rows (fontHeight << 1) + 16 = 56.
     */
    private int fontHeight = 20;
    private int pageNumber = 1;
    private int menuX;
    private int mapTop;
    private int statusFlag;
    private int hintFlag;
    /**
     * Slot count of the city view. The four neighbor tables hold exactly this many entries, and
     * the city branch indexes them with slotCount - slotOffset.
     */
    private int slotCount = 39;
    private int[] slotInfo = new int[78];
    /**
     * Redraw level written by the key handlers: 1 after a cursor or selection change, 2 when the
     * office tab switches, and 3 after scrolling in the office and expedition panels. The code
     * that reads it is not part of this method.
     */
    private int repaintLevel = 3;
    /**
     * Current screen code that handleKey branches on. Changes go through setScreen everywhere
     * except the -44 branch, which assigns 1 directly.
     */
    private int screen;
    /**
     * Screen restored when key 1 closes layer "B" on screen 300. Office info entries 3 and 4 set
     * it to 600.
     */
    private int dialogReturnScreen;
    private int popupType;
    /**
     * Screen that key 1 returns to from screens 32, 40 and 311. The action-menu branch forwards
     * keys to the city updater when this is 1 or 201 and to the map updater when it is 20.
     */
    private int mainScreen = 201;
    private int menuOwner;
    private int previousScreen;
    private String selectedName;
    private SCImage iconImage;
    private int[] cellInfo = new int[66];
    private int[] levelTable = new int[15];
    /**
     * Subtracted from slotCount to pick the current slot's entry in the neighbor tables, e.g. 39 -
     * 5 = 34.
     */
    private int slotOffset;
    /**
     * Parallel building tables indexed by position plus 39. Requests send screenX - 39 as the
     * position for an index returned by findBuilding, index 72 goes out as position=33 (72 - 39),
     * and a training slot is read at slotPositions[i] + 39. The last usable index is 72 because 39
     * + 34 = 73.
     */
    private int[] buildingTypes = new int[73];
    private int[] buildingIds = new int[73];
    private int[] buildingLevels = new int[73];
    /**
     * One neighbor table per direction key, each giving the selectedIndex that moveCursorTo
     * receives. Key 6 reads upNeighbors, 8 reads downNeighbors, 7 reads rightNeighbors and 9 reads
     * leftNeighbors.
     */
    private int[] leftNeighbors = new int[39];
    private int[] rightNeighbors = new int[39];
    private int[] upNeighbors = new int[39];
    private int[] downNeighbors = new int[39];
    /**
     * Shared scratch buffer. Request builders append to it between beginRequest/beginCommand and
     * sendRequest/sendCommand. Several branches also clear it to compose message text or to
     * measure extraInfo, so every use overwrites what the previous one left.
     */
    private SCV8String requestBuffer = new SCV8String();
    private String message;
    private int listIndex;
    private int listTop;
    /**
     * Rows shown at once in a menu. It enters popupY as visibleRows * menuItemHeight, the height
     * of the visible block above the bottom margin.
     */
    private int visibleRows = 5;
    /**
     * While positive, handleKey returns 1 at once and ignores the key. Confirming an entry in any
     * menu sets it to 5.
     */
    private int actionDelay;
    private int savedListIndex;
    private int savedListTop;
    /**
     * Action code of the last chosen entry, or of a fixed action queued by a key. It stays -444
     * until something is chosen.
     */
    private int pendingAction = -444;
    /**
     * Points at whichever of popupMenu or actionMenu the list cursor is walking. Both hold integer
     * action codes that confirming reads back with getInt(listIndex).
     */
    private SCV8Array currentMenu;
    private SCV8Array popupMenu = new SCV8Array();
    private SCV8Array actionMenu = new SCV8Array();
    /**
     * Initialised from fontHeight, which already holds 20 here because field initialisers run in
     * declaration order. It serves as the bottom gap in the popupY formula.
     */
    private int menuMargin = fontHeight;
    /**
     * Set to 1 whenever a map cursor move shifts viewCol or viewRow, whether or not the buffer
     * itself moves.
     */
    private int mapScrolled;
    /**
     * Visible-area position inside the tile buffer. viewCol stays in [minViewCol, bufferCols -
     * colMargin), which is [10, 25), and viewRow stays in [0, bufferRows - rowMargin), which is
     * [0, 20). Leaving either range triggers a buffer shift.
     */
    private int viewCol;
    private int viewRow;
    /**
     * Grid coordinates of the buffer's top-left tile. The clamps in the scroll code keep each in
     * [0, 540 - 30], which is [0, 510].
     */
    private int mapOriginX;
    private int mapOriginY;
    /**
     * The tile buffer is bufferCols by bufferRows, stored row-major in tileTypes and tileOwners at
     * col + bufferCols * row. At 30 by 30 it uses 900 of the 1024 array entries.
     */
    private int bufferCols = 30;
    private int bufferRows = 30;
    private int minViewCol = 10;
    private int colMargin = 5;
    private int rowMargin = 10;
    /**
     * Half-size of a tile in pixels. Doubled with << 1, the edge tests treat a tile as 54 wide and
     * 28 high.
     */
    private int tileHalfWidth = 27;
    private int tileHalfHeight = 14;
    /**
     * Cursor cell inside the buffer, clamped to 0..29. A buffer shift moves it by the same amount
     * in the opposite direction, so it stays on the same grid tile.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * When 0, a cursor move that would need a buffer shift is undone instead. Every shift sets it
     * back to 0 after requesting the new band, so a second shift is refused until other code sets
     * it again.
     */
    private int mapReady;
    private int selectedTile;
    private int[] tileTypes = new int[1024];
    private int[] tileOwners = new int[1024];
    /**
     * Arrow highlight timers set by direction keys: 5 on the battle tabs, 2 in the office and
     * expedition lists, and 1 on office tab switches. They are only set here and never counted
     * down here.
     */
    private int upArrowTimer;
    private int downArrowTimer;
    private int leftArrowTimer;
    private int rightArrowTimer;
    private int selectedPlayer;
    /**
     * Focus row on the battle screen. -1 is the default, -2 is kept only on tab 2, and reaching 0
     * opens layer "L".
     */
    private int focusRow = -1;
    /**
     * Battle tab, always 0..2 because both tab keys reduce it modulo 3.
     */
    private int tabIndex;
    private int viewMode;
    private int[] playerStates = new int[40];
    private int waitTimer;
    /**
     * When 1, confirming on the city view queues action 1117 and opens screen 401 instead of
     * entering the city.
     */
    private int pendingBattle;
    private int chosenItem;
    /**
     * Set to -44 whenever a battle command from the expedition lists opens screen 401.
     */
    private int returnAction = 0;
    private int panelHeight;
    private int selectedProgress;
    private int selectedId = -1;
    private GameUI1 ui;
    private int popupX;
    private int popupY;
    private int hoverState;
    /**
     * -1 marks a failed precondition whose text is then passed to showMessage. The unit-training
     * branch sets it to 0 first and then picks message or request from it.
     */
    private int checkResult;
    /**
     * Office state. officeTab 0..3 selects the panel. commandIndex runs 0..9. officerIndex runs
     * 0..officerCount + 1, where 0 and 1 are fixed rows and 2 onward are officers. unitIndex runs
     * 0..19 and infoIndex 0..9. The Scroll fields are pixel offsets of each panel's contents.
     */
    private int officeTab;
    private int commandIndex;
    private int officerIndex;
    private int unitIndex;
    private int infoIndex;
    private int officerScroll;
    private int unitScroll;
    private int infoScroll;
    /**
     * Expedition state. expeditionTab 0..2 selects attacks, defences or history. attackIndex and
     * defendIndex count two rows per entry, so the entry is index / 2 and the range is 0..2 *
     * count - 1. historyIndex runs 0..historyCount, and the extra last row requests the list.
     */
    private int expeditionTab;
    private int attackIndex;
    private int defendIndex;
    private int historyIndex;
    private int attackScroll;
    private int defendScroll;
    private int historyScroll;
    private int attackCount;
    /**
     * Starts at 4 while attackCount and historyCount start at 0, so only the defence list can move
     * its cursor before other code sets the counts.
     */
    private int defendCount = 4;
    private int historyCount;
    /**
     * Per-entry attack data, all indexed by entry number. Type, state and progress decide which of
     * an entry's two rows is selectable and what confirming it does. The defend arrays below
     * follow the same layout.
     */
    private SCV8Array attackTypes = new SCV8Array();
    private SCV8Array attackStates = new SCV8Array();
    private SCV8Array attackProgress = new SCV8Array();
    private SCV8Array attackMessages = new SCV8Array();
    private SCV8Array attackNames = new SCV8Array();
    private SCV8Array attackIds = new SCV8Array();
    private SCV8Array defendTypes = new SCV8Array();
    private SCV8Array defendStates = new SCV8Array();
    private SCV8Array defendProgress = new SCV8Array();
    private SCV8Array defendMessages = new SCV8Array();
    private SCV8Array defendNames = new SCV8Array();
    private SCV8Array defendIds = new SCV8Array();
    private SCV8Array historyIds = new SCV8Array();
    /**
     * Set to 1 together with waitTimer 60 and replyTimeout 30 right after the expedition command
     * 1117 is sent.
     */
    private int waitingReply;
    private int replyTimeout;
    private int listSelection;
    private int listSize;
    /**
     * Pixel y of list row 0 on screen 311. 31 is the highest value it takes, reached whenever the
     * first row is selected.
     */
    private int listScrollY = 31;
    private int listItemHeight;
    private int menuOpened;
    private int gameStatus;
    private String extraInfo;
    /**
     * Unit catalogue for the office unit panel. armyTypes[unitIndex] is 1-based, so both
     * requirement tables are read at armyTypes[unitIndex] - 1.
     */
    private int[] armyTypes = new int[20];
    private int[] requiredFactoryLevels = new int[20];
    /**
     * A value of 0 means no extra building is needed. 1..10 is a required level of building type
     * 18. Above 10, the value minus 10 is a required level of building type 19, so 13 needs level
     * 3.
     */
    private int[] requiredSpecialLevels = new int[20];
    private int officerCount;
    /**
     * Officers shown in office rows 2..officerCount + 1, read at officerIndex - 2. With 10
     * entries, officerIndex can reach at most 11.
     */
    private int[] officerIds = new int[10];
    private int[] officerStatuses = new int[10];
    /**
     * Turns the result of findTrainingBuilding into a position. The building tables are then read
     * at that position + 39.
     */
    private int[] slotPositions = new int[34];

    /**
     * Dispatches a key press to the current screen. Returns 0 for the four
     * direction keys (6, 7, 8, 9) and 1 otherwise.
     */
    public final int handleKey(int key) {
        // The delay guard runs before any screen dispatch, so presses during the delay are dropped
        // rather than queued, and 1 is returned whatever the key.
        if (actionDelay > 0) {
            return 1;
        }
        // Screen 10 is handled entirely by handleIntroKey, and screen 32 only reacts to key 1 by
        // returning to mainScreen.
        if (screen == 10) {
            handleIntroKey(key);
        } else if (screen == 32) {
            if (key == 1) {
                setScreen(mainScreen);
            }
        } else if (screen == 40) {
            // Battle screen. Keys 2 and 53 confirm, 1 returns to mainScreen, 0 opens a popup, 6
            // and 8 switch tabs, and 7 and 9 move focusRow. Every key, including 1, is then also
            // passed to updateBattleScreen.
            int pressed = key;
            App_war2 game = this;
            if (pressed == 1) {
                game.setScreen(game.mainScreen);
            } else if (pressed != 2 && pressed != 53) {
                if (pressed == 0) {
                    game.popupMenu.clear();
                    // The first popup entry depends on focus. With a negative focusRow it is 80.
                    // Otherwise it is 81, added only outside view mode 1 and when the tab is 1 or
                    // 2 or the selected player's state is below 4. The five entries after it are
                    // always added.
                    if (game.focusRow < 0) {
                        game.popupMenu.add(80);
                    } else if (game.viewMode != 1 && (game.tabIndex == 1 || game.tabIndex == 2
                            || game.playerStates[game.playerSlot(game.ui.getItemValue(game.selectedPlayer))] < 4)) {
                        game.popupMenu.add(81);
                    }
                    game.popupMenu.add(83);
                    game.popupMenu.add(84);
                    game.popupMenu.add(85);
                    game.popupMenu.add(87);
                    game.popupMenu.add(82);
                    // The popup opens as screen 41. Key 1 there returns to 40 through
                    // setScreen(screen - 1).
                    game.currentMenu = game.popupMenu;
                    game.setScreen(41);
                    game.listIndex = 0;
                    game.listTop = 0;
                } else if (pressed == 6) {
                    // Adding 2 modulo 3 steps back by one without going negative: 0 becomes 2, 2
                    // becomes 1 and 1 becomes 0.
                    game.tabIndex += 2;
                    game.tabIndex %= 3;
                    game.leftArrowTimer = 5;
                    game.refreshTab();
                } else if (pressed == 8) {
                    game.tabIndex++;
                    game.tabIndex %= 3;
                    game.rightArrowTimer = 5;
                    game.refreshTab();
                } else if (pressed == 7) {
                    // Moving up stops at -2, and -2 is kept only on tab 2. On the other tabs
                    // focusRow snaps back to -1.
                    if (game.focusRow > -2) {
                        game.focusRow--;
                        if (game.tabIndex != 2 && game.focusRow < -1) {
                            game.focusRow = -1;
                        }
                        game.repaintLevel = 1;
                    }
                } else if (pressed == 9 && game.focusRow < 0) {
                    // Moving down works only from a negative row. Reaching 0 opens layer "L",
                    // except in view mode 1 where focus goes back to -1.
                    game.focusRow++;
                    game.repaintLevel = 1;
                    if (game.focusRow == 0) {
                        if (game.viewMode != 1) {
                            game.ui.openLayer("L");
                        } else {
                            game.focusRow = -1;
                        }
                    }
                }
            } else {
                // Keys 2 and 53 confirm the current selection, and the key is still forwarded to
                // updateBattleScreen afterwards.
                game.confirmSelection();
            }
            game.updateBattleScreen(pressed);
        } else if (screen == 30) {
            handleReportKey(key);
        } else if (screen == 20) {
            // Map screen. A direction key moves the cursor one cell and calls
            // updateCursorPosition, then tests screenX and screenY against the screen edges. If
            // the cursor is off screen the view moves one cell. If the view then leaves its band,
            // the buffer is shifted, the exposed band is zeroed and that band is reloaded with
            // loadMapArea.
            int pressed = key;
            App_war2 game = this;
            if (pressed != 2 && pressed != 53) {
                if (pressed == 0) {
                    game.setScreen(21);
                    game.listIndex = 0;
                    game.listTop = 0;
                } else if (pressed == 1) {
                    // Key 1 drops the tile selection and opens a fourteen-entry action menu as
                    // screen 3. The city view builds the identical list.
                    game.selectedTile = -1;
                    App_war2 self = game;
                    game.menuOpened = 1;
                    game.actionMenu.clear();
                    game.actionMenu.add(6);
                    game.actionMenu.add(21);
                    game.actionMenu.add(71);
                    game.actionMenu.add(70);
                    game.actionMenu.add(75);
                    game.actionMenu.add(76);
                    game.actionMenu.add(100);
                    game.actionMenu.add(74);
                    game.actionMenu.add(72);
                    game.actionMenu.add(22);
                    game.actionMenu.add(146);
                    game.actionMenu.add(98);
                    game.actionMenu.add(19);
                    game.actionMenu.add(4);
                    game.currentMenu = game.actionMenu;
                    game.listIndex = 0;
                    game.listTop = 0;
                    game.setScreen(3);
                } else if (pressed == 6) {
                    // Cursor up; scroll the tile buffer down when the view reaches its top
                    App_war2 self = game;
                    // Clamping comes before updateCursorPosition, so the pixel test always refers
                    // to a cell inside the buffer.
                    game.cursorRow = self.cursorRow - 1;
                    if (self.cursorRow < 0) {
                        self.cursorRow = 0;
                    }
                    self.repaintLevel = 1;
                    self.updateCursorPosition();
                    // The cursor counts as off the top when its y is less than one tile height
                    // (28) below mapTop, or when its x is negative.
                    if (self.screenY < (self.tileHalfHeight << 1) + self.mapTop || self.screenX < 0) {
                        self.viewRow--;
                        self.mapScrolled = 1;
                        if (self.viewRow < 0) {
                            App_war2 owner = self;
                            // With mapReady 0 nothing is reloaded, and cursor and view both step
                            // back so the move has no effect.
                            if (self.mapReady == 0) {
                                owner.cursorRow++;
                                owner.viewRow++;
                            } else if (owner.mapOriginY > 0) {
                                // screenX and screenY are reused as scratch here, so they no
                                // longer hold the cursor position. Example with viewRow -1:
                                // viewRow becomes 30 - 1 - 10 = 19, the shift is 19 - (-1) = 20,
                                // cursorRow gains 20 and mapOriginY loses 20. From an origin of 12
                                // that gives -8, so the shift drops to 12 and the origin to 0.
                                // screenY then holds the 30 - shift rows that survive.
                                owner.screenY = owner.viewRow;
                                owner.viewRow = owner.bufferRows - 1 - owner.rowMargin;
                                owner.screenX = owner.viewRow - owner.screenY;
                                owner.cursorRow += owner.screenX;
                                owner.mapOriginY -= owner.screenX;
                                if (owner.mapOriginY < 0) {
                                    owner.screenX += owner.mapOriginY;
                                    owner.mapOriginY = 0;
                                }
                                owner.screenY = owner.bufferRows - owner.screenX;
                                // Rows move down by the shift, so each column is copied from the
                                // bottom row upward. Every source row lies above its destination
                                // and is read before any write reaches it. The top shift rows are
                                // then zeroed.
                                owner.outerIndex = 0;
                                while (owner.outerIndex < owner.bufferCols) {
                                    owner.innerIndex = 0;
                                    while (owner.innerIndex < owner.screenY) {
                                        owner.tileTypes[owner.outerIndex + owner.bufferCols * (owner.bufferRows - 1 - owner.innerIndex)] = owner.tileTypes[owner.outerIndex
                                                + owner.bufferCols * (owner.bufferRows - 1 - owner.innerIndex - owner.screenX)];
                                        owner.tileOwners[owner.outerIndex + owner.bufferCols * (owner.bufferRows - 1 - owner.innerIndex)] = owner.tileOwners[owner.outerIndex
                                                + owner.bufferCols * (owner.bufferRows - 1 - owner.innerIndex - owner.screenX)];
                                        owner.innerIndex++;
                                    }
                                    owner.innerIndex = owner.screenY;
                                    while (owner.innerIndex < owner.bufferRows) {
                                        owner.tileTypes[owner.outerIndex + owner.bufferCols * (owner.bufferRows - 1 - owner.innerIndex)] = 0;
                                        owner.tileOwners[owner.outerIndex + owner.bufferCols * (owner.bufferRows - 1 - owner.innerIndex)] = 0;
                                        owner.innerIndex++;
                                    }
                                    owner.outerIndex++;
                                }
                                // Passes the new origin, the full buffer width and a height equal
                                // to the shift, which is the band just zeroed at the top.
                                owner.loadMapArea(owner.mapOriginX, owner.mapOriginY, owner.bufferCols, owner.screenX);
                                // Clearing mapReady makes the branch above undo the next overflow
                                // until mapReady is set again.
                                owner.mapReady = 0;
                            }
                        }
                    }
                } else if (pressed == 8) {
                    // Cursor down; scroll the tile buffer up when the view reaches its bottom
                    App_war2 self = game;
                    game.cursorRow = self.cursorRow + 1;
                    if (self.cursorRow > self.bufferRows - 1) {
                        self.cursorRow = self.bufferRows - 1;
                    }
                    self.repaintLevel = 1;
                    self.updateCursorPosition();
                    // The cursor counts as off the bottom when its y passes screenHeight, or when
                    // its right edge passes screenWidth (x + 54 > 176).
                    if (self.screenY > self.screenHeight || (self.tileHalfWidth << 1) + self.screenX > self.screenWidth) {
                        self.viewRow++;
                        self.mapScrolled = 1;
                        // The bottom limit of viewRow is bufferRows - rowMargin = 20.
                        if (self.viewRow >= self.bufferRows - self.rowMargin) {
                            if (self.mapReady == 0) {
                                self.cursorRow--;
                                self.viewRow--;
                            } else if (self.mapOriginY + self.bufferRows <= 539) {
                                // A shift happens only while mapOriginY is at most 509. Example
                                // with viewRow 20: the shift is 20, viewRow restarts at 0,
                                // cursorRow drops by 20 and mapOriginY rises by 20. From an origin
                                // of 500 it would reach 520, above the cap 540 - 30 = 510, so the
                                // shift becomes 20 - 520 + 510 = 10 and the origin 510. screenY
                                // holds the rows kept.
                                self.screenX = self.viewRow;
                                self.viewRow = 0;
                                self.cursorRow -= self.screenX;
                                self.mapOriginY += self.screenX;
                                if (self.mapOriginY > 540 - self.bufferRows) {
                                    self.screenX = self.screenX - self.mapOriginY + 540 - self.bufferRows;
                                    self.mapOriginY = 540 - self.bufferRows;
                                }
                                self.screenY = self.bufferRows - self.screenX;
                                // Rows move up, so the copy runs from the top down. Each source
                                // row (row + shift) is read before it is overwritten, and the last
                                // shift rows are then zeroed.
                                self.outerIndex = 0;
                                while (self.outerIndex < self.bufferCols) {
                                    self.innerIndex = 0;
                                    while (self.innerIndex < self.screenY) {
                                        self.tileTypes[self.outerIndex + self.bufferCols * self.innerIndex] = self.tileTypes[self.outerIndex
                                                + self.bufferCols * (self.innerIndex + self.screenX)];
                                        self.tileOwners[self.outerIndex + self.bufferCols * self.innerIndex] = self.tileOwners[self.outerIndex
                                                + self.bufferCols * (self.innerIndex + self.screenX)];
                                        self.innerIndex++;
                                    }
                                    self.innerIndex = self.screenY;
                                    while (self.innerIndex < self.bufferRows) {
                                        self.tileTypes[self.outerIndex + self.bufferCols * self.innerIndex] = 0;
                                        self.tileOwners[self.outerIndex + self.bufferCols * self.innerIndex] = 0;
                                        self.innerIndex++;
                                    }
                                    self.outerIndex++;
                                }
                                // Loads the bottom band: y starts at mapOriginY plus the rows
                                // kept, over the full width, with a height equal to the shift.
                                self.loadMapArea(self.mapOriginX, self.mapOriginY + self.screenY, self.bufferCols, self.screenX);
                                self.mapReady = 0;
                            }
                        }
                    }
                } else if (pressed == 7) {
                    // Cursor to the next column; scroll the tile buffer when the view reaches its edge
                    App_war2 self = game;
                    // Key 7 moves cursorCol to the next column, clamped at bufferCols - 1 = 29.
                    game.cursorCol = self.cursorCol + 1;
                    if (self.cursorCol > self.bufferCols - 1) {
                        self.cursorCol = self.bufferCols - 1;
                    }
                    self.repaintLevel = 1;
                    self.updateCursorPosition();
                    // The cursor counts as off the right when its right edge passes 176, or when
                    // its y is less than one tile height below mapTop.
                    if ((self.tileHalfWidth << 1) + self.screenX > self.screenWidth || self.screenY < (self.tileHalfHeight << 1) + self.mapTop) {
                        self.viewCol++;
                        self.mapScrolled = 1;
                        // The right limit of viewCol is bufferCols - colMargin = 25.
                        if (self.viewCol >= self.bufferCols - self.colMargin) {
                            if (self.mapReady == 0) {
                                self.cursorCol--;
                                self.viewCol--;
                            } else if (self.mapOriginX + self.bufferCols <= 539) {
                                // Unlike rows, the view column restarts at minViewCol, not 0.
                                // Example with viewCol 25: the shift is 25 - 10 = 15, viewCol
                                // becomes 10, cursorCol loses 15 and mapOriginX gains 15. From 505
                                // the origin would reach 520, so it is capped at 510 and the shift
                                // becomes 15 - 520 + 510 = 5. screenY holds the columns kept.
                                self.screenX = self.viewCol - self.minViewCol;
                                self.viewCol = self.minViewCol;
                                self.cursorCol -= self.screenX;
                                self.mapOriginX += self.screenX;
                                if (self.mapOriginX > 540 - self.bufferCols) {
                                    self.screenX = self.screenX - self.mapOriginX + 540 - self.bufferCols;
                                    self.mapOriginX = 540 - self.bufferCols;
                                }
                                self.screenY = self.bufferCols - self.screenX;
                                // Inside each row, columns move left by the shift. Copying runs
                                // left to right, so sources at higher indexes are read before
                                // being overwritten. The rightmost shift columns are then zeroed.
                                self.outerIndex = 0;
                                while (self.outerIndex < self.bufferRows) {
                                    self.innerIndex = 0;
                                    while (self.innerIndex < self.screenY) {
                                        self.tileTypes[self.innerIndex + self.bufferCols * self.outerIndex] = self.tileTypes[self.innerIndex
                                                + self.screenX + self.bufferCols * self.outerIndex];
                                        self.tileOwners[self.innerIndex + self.bufferCols * self.outerIndex] = self.tileOwners[self.innerIndex
                                                + self.screenX + self.bufferCols * self.outerIndex];
                                        self.innerIndex++;
                                    }
                                    self.innerIndex = self.screenY;
                                    while (self.innerIndex < self.bufferCols) {
                                        self.tileTypes[self.innerIndex + self.bufferCols * self.outerIndex] = 0;
                                        self.tileOwners[self.innerIndex + self.bufferCols * self.outerIndex] = 0;
                                        self.innerIndex++;
                                    }
                                    self.outerIndex++;
                                }
                                // Loads the right band: x starts past the kept columns, with a
                                // width equal to the shift and the full buffer height.
                                self.loadMapArea(self.mapOriginX + self.screenY, self.mapOriginY, self.screenX, self.bufferRows);
                                self.mapReady = 0;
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
                    self.repaintLevel = 1;
                    self.updateCursorPosition();
                    // The cursor counts as off the left when its x is negative, or when its y
                    // passes the screen bottom.
                    if (self.screenX < 0 || self.screenY > self.screenHeight) {
                        self.viewCol--;
                        self.mapScrolled = 1;
                        // The left limit of viewCol is minViewCol 10. With mapOriginX already 0 no
                        // shift is possible, and the view is left where the decrement put it.
                        if (self.viewCol < self.minViewCol) {
                            if (self.mapReady == 0) {
                                self.cursorCol++;
                                self.viewCol++;
                            } else if (self.mapOriginX > 0) {
                                // Example with viewCol 9: viewCol becomes 30 - 1 - 5 = 24, the
                                // shift is 24 - 9 = 15, cursorCol gains 15 and mapOriginX loses
                                // 15. From an origin of 6 that gives -9, so the shift drops to 6
                                // and the origin to 0.
                                self.screenY = self.viewCol;
                                self.viewCol = self.bufferCols - 1 - self.colMargin;
                                self.screenX = self.viewCol - self.screenY;
                                self.cursorCol += self.screenX;
                                self.mapOriginX -= self.screenX;
                                if (self.mapOriginX < 0) {
                                    self.screenX += self.mapOriginX;
                                    self.mapOriginX = 0;
                                }
                                self.screenY = self.bufferCols - self.screenX;
                                self.outerIndex = 0;
                                // Columns move right, so each row is copied from its right end
                                // leftward. Column c - shift is read before column c is written,
                                // and the leftmost shift columns end up zeroed.
                                while (self.outerIndex < self.bufferRows) {
                                    self.innerIndex = 0;
                                    while (self.innerIndex < self.screenY) {
                                        self.tileTypes[self.bufferCols - 1 - self.innerIndex + self.bufferCols * self.outerIndex] = self.tileTypes[self.bufferCols
                                                - 1 - self.innerIndex - self.screenX + self.bufferCols * self.outerIndex];
                                        self.tileOwners[self.bufferCols - 1 - self.innerIndex + self.bufferCols * self.outerIndex] = self.tileOwners[self.bufferCols
                                                - 1 - self.innerIndex - self.screenX + self.bufferCols * self.outerIndex];
                                        self.innerIndex++;
                                    }
                                    self.innerIndex = self.screenY;
                                    while (self.innerIndex < self.bufferCols) {
                                        self.tileTypes[self.bufferCols - 1 - self.innerIndex + self.bufferCols * self.outerIndex] = 0;
                                        self.tileOwners[self.bufferCols - 1 - self.innerIndex + self.bufferCols * self.outerIndex] = 0;
                                        self.innerIndex++;
                                    }
                                    self.outerIndex++;
                                }
                                // Loads the left band: x at the new origin, with a width equal to
                                // the shift and the full buffer height.
                                self.loadMapArea(self.mapOriginX, self.mapOriginY, self.screenX, self.bufferRows);
                                self.mapReady = 0;
                            }
                        }
                    }
                }
            } else {
                // Keys 2 and 53 run action 20 at once, without the actionDelay that menu
                // confirmations use.
                game.pendingAction = 20;
                game.runPendingAction();
            }
            // Every map key, including those that just opened a menu, is also passed to
            // updateMapScreen.
            game.updateMapScreen(pressed);
        } else if (screen == 300) {
            // Screen 300: key 1 closes layer "B" and restores dialogReturnScreen, and key 0 opens
            // player info for the value of ui item 0. Both ask for a level-1 redraw, and other
            // keys do nothing.
            if (key == 1) {
                ui.closeLayer("B");
                setScreen(dialogReturnScreen);
                int repaint = 1;
                App_war2 game = this;
                repaintLevel = repaint;
            } else if (key == 0) {
                openPlayerInfo(ui.getItemValue(0));
                int repaint = 1;
                App_war2 game = this;
                repaintLevel = repaint;
            }
        } else if (screen == 311) {
            // Screen 311: keys 7 and 9 move listSelection with wrap-around. listScrollY is then
            // adjusted so the selected row stays between y 31 and screenHeight - 18 -
            // listItemHeight, with rows listItemHeight + 6 apart.
            if (key == 7) {
                listSelection--;
                if (listSelection < 0) {
                    listSelection = listSize - 1;
                }
                // After a wrap to row 0 from a scrolled list, this test alone brings listScrollY
                // back to 31, because row 0's top is then listScrollY itself.
                if (listScrollY + listSelection * (listItemHeight + 6) < 31) {
                    listScrollY = 31 - (listItemHeight + 6) * listSelection;
                }
                // Example with listItemHeight 20 (pitch 26): row 7's top is listScrollY + 182. If
                // that exceeds 208 - 18 - 20 = 170, listScrollY becomes 31 + 208 - 47 - 26 * 8 =
                // -16, which puts the row top at 166.
                if (listScrollY + listSelection * (listItemHeight + 6) > screenHeight - 18 - listItemHeight) {
                    listScrollY = 31 + screenHeight - 45 - 2 - (listItemHeight + 6) * (listSelection + 1);
                }
            } else if (key == 9) {
                listSelection++;
                if (listSelection >= listSize) {
                    listSelection = 0;
                }
                if (listScrollY + listSelection * (listItemHeight + 6) < 31) {
                    listScrollY = 31 - (listItemHeight + 6) * listSelection;
                }
                if (listScrollY + listSelection * (listItemHeight + 6) > screenHeight - 18 - listItemHeight) {
                    listScrollY = 31 + screenHeight - 45 - 2 - (listItemHeight + 6) * (listSelection + 1);
                }
            } else if (key == 1) {
                setScreen(mainScreen);
                int repaint = 1;
                App_war2 game = this;
                repaintLevel = repaint;
            } else if (key == 0 || key == 2) {
                // Keys 0 and 2 store the highlighted row in chosenItem and open screen 312.
                chosenItem = listSelection;
                setScreen(312);
                int repaint = 1;
                App_war2 game = this;
                repaintLevel = repaint;
            }
        } else if (screen != 1 && screen != 201) {
            // Every screen except the city view (1, 201) is handled in this chain. Popup screens
            // 2, 202, 21, 31 and 41 are handled at its very end, and action-menu screens 3, 22 and
            // 43 just before that.
            if (screen != 2 && screen != 202 && screen != 21 && screen != 31 && screen != 41) {
                if (screen != 3 && screen != 22 && screen != 43) {
                    // Screen 4 walks actionMenu. Keys 1 and 6 switch back to popupMenu, restore
                    // the list position saved when the popup entry was chosen, and close the menu.
                    // Keys 2 and 0 queue the entry's action code behind an actionDelay of 5.
                    if (screen == 4) {
                        if (key != 1 && key != 6) {
                            if (key != 2 && key != 0) {
                                moveListCursor(key);
                            } else {
                                pendingAction = actionMenu.getInt(listIndex);
                                App_war2 game = this;
                                actionDelay = 5;
                            }
                        } else {
                            currentMenu = popupMenu;
                            listIndex = savedListIndex;
                            listTop = savedListTop;
                            closeMenu();
                        }
                    } else if (screen == -44) {
                        // Screen -44 reacts only to key 1. It closes the menu and then assigns
                        // screen 1 directly, outside setScreen.
                        if (key == 1) {
                            closeMenu();
                            if (screen != 1 || screen != 201) {
                                screen = 1;
                            }
                        }
                    } else if (screen == 600) {
                        // Office screen. Keys 5 and 1 return to previousScreen, and 2 and 0 act on
                        // the current tab's selection. Keys 6 and 8 move sideways or switch tab, 7
                        // and 9 move within the tab, and 4 runs action 6.
                        if (key != 5 && key != 1) {
                            if (key != 2 && key != 0) {
                                if (key == 6) {
                                    // Commands 8 and 9 form a side column paired with 0 and 7: key
                                    // 6 moves 8 to 0 and 9 to 7, key 8 does the reverse, and only
                                    // other positions switch tab. On tab 1 the fixed rows 0 and 1
                                    // are paired the same way.
                                    if (officeTab == 0 && commandIndex == 8) {
                                        commandIndex = 0;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    } else if (officeTab == 0 && commandIndex == 9) {
                                        commandIndex = 7;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    } else if (officeTab == 1 && officerIndex == 1) {
                                        officerIndex = 0;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    } else {
                                        leftArrowTimer = 1;
                                        int repaint = 2;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                        officeTab--;
                                        // Adding 4 before the modulo keeps the tab in 0..3: from 0
                                        // the decrement gives -1, and (-1 + 4) % 4 = 3.
                                        officeTab = (officeTab + 4) % 4;
                                    }
                                } else if (key == 8) {
                                    if (officeTab == 0 && commandIndex == 0) {
                                        commandIndex = 8;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    } else if (officeTab == 0 && commandIndex == 7) {
                                        commandIndex = 9;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    } else if (officeTab == 1 && officerIndex == 0) {
                                        officerIndex = 1;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    } else {
                                        rightArrowTimer = 1;
                                        int repaint = 2;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                        officeTab++;
                                        officeTab %= 4;
                                    }
                                } else if (key == 7) {
                                    int repaint = 1;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                    if (officeTab == 0) {
                                        // Commands 0..7 wrap among themselves, and 8 and 9 only
                                        // toggle with each other, so vertical keys never cross
                                        // between the two groups.
                                        if (commandIndex < 8) {
                                            commandIndex--;
                                            commandIndex = (commandIndex + 8) % 8;
                                        } else if (commandIndex == 8) {
                                            commandIndex = 9;
                                        } else if (commandIndex == 9) {
                                            commandIndex = 8;
                                        }
                                    } else if (officeTab == 1) {
                                        // Nothing moves when no officers are listed. Up from a
                                        // fixed row (0 or 1) jumps to the last officer row,
                                        // officerCount + 1. Otherwise the cursor steps back one,
                                        // so officer row 2 goes to fixed row 1.
                                        if (officerCount > 0) {
                                            if (officerIndex < 2) {
                                                officerIndex = officerCount + 1;
                                            } else {
                                                officerIndex--;
                                            }
                                            // Fixed rows reset the scroll. Officer rows are 119
                                            // pixels apart below a 27-pixel header (fontHeight +
                                            // 7), and the visible height is panelHeight - 24.
                                            // Example with panelHeight 200, officerIndex 3 and
                                            // scroll 0: the bottom 2 * 119 + 27 = 265 exceeds 176,
                                            // so officerScroll becomes 176 - 238 - 27 = -89.
                                            if (officerIndex < 2) {
                                                officerScroll = 0;
                                            } else if ((officerIndex - 2) * (fontHeight * 5 + 19) + officerScroll < 0) {
                                                officerScroll = -1 * (officerIndex - 2) * (fontHeight * 5 + 19) - fontHeight - 7;
                                            } else if ((officerIndex - 2 + 1) * (fontHeight * 5 + 19) + fontHeight + 7 > panelHeight - 14 - 10 - officerScroll) {
                                                officerScroll = panelHeight - 14 - 10 - (officerIndex - 2 + 1) * (fontHeight * 5 + 19) - fontHeight - 7;
                                            }
                                            upArrowTimer = 2;
                                            int nextRepaint = 3;
                                            App_war2 self = this;
                                            repaintLevel = nextRepaint;
                                        }
                                    } else if (officeTab == 2) {
                                        // Units wrap over 20 rows of 23 pixels. Moving up pulls
                                        // the scroll down when the row top is above 0, and up when
                                        // unitIndex + 3 rows no longer fit in panelHeight - 24.
                                        unitIndex--;
                                        unitIndex = (unitIndex + 20) % 20;
                                        if (unitIndex * (fontHeight + 3) + unitScroll < 0) {
                                            unitScroll = -1 * (unitIndex * (fontHeight + 3));
                                        } else if ((unitIndex + 3) * (fontHeight + 3) > panelHeight - 14 - 10 - unitScroll) {
                                            unitScroll = panelHeight - 14 - 10 - (unitIndex + 3) * (fontHeight + 3);
                                        }
                                        upArrowTimer = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        repaintLevel = nextRepaint;
                                    } else if (officeTab == 3) {
                                        // Info entries run 0..9. Entry 5 is tested by copying
                                        // extraInfo into requestBuffer and reading its length, so
                                        // this overwrites any pending buffer content.
                                        infoIndex--;
                                        if (infoIndex == 5) {
                                            requestBuffer.clear();
                                            requestBuffer.append(extraInfo);
                                            // Entry 5 is skipped when it has no text
                                            if (requestBuffer.length() == 0) {
                                                infoIndex--;
                                            }
                                        }
                                        // Scrolling only corrects rows that went above the top.
                                        // Wrapping from 0 to 9 aligns the bottom of 13 rows of 25
                                        // pixels plus a 47-pixel header with the panel bottom:
                                        // with panelHeight 200 that is 176 - 325 - 47 = -196.
                                        if (infoIndex == 1) {
                                            if (45 + infoScroll < 0) {
                                                infoScroll = -1 * (fontHeight + 5) - 45;
                                            }
                                        } else if (infoIndex > 1 && infoIndex < 6) {
                                            if ((infoIndex + 1) * (fontHeight + 5) + 45 + infoScroll < 0) {
                                                infoScroll = -1 * ((infoIndex + 1) * (fontHeight + 5)) - 45;
                                            }
                                        } else if (infoIndex == 0) {
                                            infoScroll = 0;
                                        } else if (infoIndex < 0) {
                                            infoIndex = 9;
                                            infoScroll = panelHeight - 14 - 10 - 13 * (fontHeight + 5) - 47;
                                        }
                                        upArrowTimer = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        repaintLevel = nextRepaint;
                                    }
                                } else if (key == 9) {
                                    int repaint = 1;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                    if (officeTab == 0) {
                                        if (commandIndex < 8) {
                                            commandIndex++;
                                            commandIndex %= 8;
                                        } else if (commandIndex == 8) {
                                            commandIndex = 9;
                                        } else if (commandIndex == 9) {
                                            commandIndex = 8;
                                        }
                                    } else if (officeTab == 1) {
                                        // Down from a fixed row enters the first officer at row 2.
                                        // Past the last officer it wraps to 0, where (0 - 2) * 119
                                        // + officerScroll is negative for any scroll below 238, so
                                        // the scroll returns to 0.
                                        if (officerCount > 0) {
                                            if (officerIndex < 2) {
                                                officerIndex = 2;
                                            } else {
                                                officerIndex++;
                                                if (officerIndex > officerCount + 1) {
                                                    officerIndex = 0;
                                                }
                                            }
                                            if ((officerIndex - 2 + 1) * (fontHeight * 5 + 19) + fontHeight + 7 > panelHeight - 14 - 10 - officerScroll) {
                                                officerScroll = panelHeight - 14 - 10 - (officerIndex - 2 + 1) * (fontHeight * 5 + 19) - fontHeight - 7;
                                            } else if ((officerIndex - 2) * (fontHeight * 5 + 19) + officerScroll < 0) {
                                                officerScroll = 0;
                                            }
                                            downArrowTimer = 2;
                                            int nextRepaint = 3;
                                            App_war2 self = this;
                                            repaintLevel = nextRepaint;
                                        }
                                    } else if (officeTab == 2) {
                                        unitIndex++;
                                        unitIndex %= 20;
                                        // Units 16..19 are bounded with one row more (unitIndex +
                                        // 3) than units 0..15 (unitIndex + 2). The confirm branch
                                        // likewise treats indexes above 15 separately.
                                        if (unitIndex < 16) {
                                            if ((unitIndex + 2) * (fontHeight + 3) > panelHeight - 14 - 10 - unitScroll) {
                                                unitScroll = panelHeight - 14 - 10 - (unitIndex + 2) * (fontHeight + 3);
                                            } else if (unitIndex * (fontHeight + 3) + unitScroll < 0) {
                                                unitScroll = -1 * (unitIndex * (fontHeight + 3));
                                            }
                                        } else if ((unitIndex + 3) * (fontHeight + 3) > panelHeight - 14 - 10 - unitScroll) {
                                            unitScroll = panelHeight - 14 - 10 - (unitIndex + 3) * (fontHeight + 3);
                                        }
                                        downArrowTimer = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        repaintLevel = nextRepaint;
                                    } else if (officeTab == 3) {
                                        // Moving down, entry 5 is skipped when extraInfo is empty.
                                        // Entry 6 is bounded as if it were row 9, and entries 7..9
                                        // as rows 11..13 (index + 4). Stepping past 9 wraps to 0
                                        // and resets the scroll.
                                        infoIndex++;
                                        if (infoIndex == 5) {
                                            requestBuffer.clear();
                                            requestBuffer.append(extraInfo);
                                            // Entry 5 is skipped when it has no text
                                            if (requestBuffer.length() == 0) {
                                                infoIndex++;
                                            }
                                        }
                                        if (infoIndex != 1) {
                                            if (infoIndex > 1 && infoIndex < 6) {
                                                if ((infoIndex + 2) * (fontHeight + 5) + 47 > panelHeight - 14 - 10 - infoScroll) {
                                                    infoScroll = panelHeight - 14 - 10 - (infoIndex + 2) * (fontHeight + 5) - 47;
                                                }
                                            } else if (infoIndex == 6) {
                                                if (9 * (fontHeight + 5) + 47 > panelHeight - 14 - 10 - infoScroll) {
                                                    infoScroll = panelHeight - 14 - 10 - 9 * (fontHeight + 5) - 47;
                                                }
                                            } else if (infoIndex > 6 && infoIndex < 10) {
                                                if ((infoIndex + 4) * (fontHeight + 5) + 47 > panelHeight - 14 - 10 - infoScroll) {
                                                    infoScroll = panelHeight - 14 - 10 - (infoIndex + 4) * (fontHeight + 5) - 47;
                                                }
                                            } else if (infoIndex > 9) {
                                                infoIndex = 0;
                                                infoScroll = 0;
                                            }
                                        }
                                        downArrowTimer = 2;
                                        int nextRepaint = 3;
                                        App_war2 self = this;
                                        repaintLevel = nextRepaint;
                                    }
                                } else if (key == 4) {
                                    // Key 4 runs action 6 immediately, without the actionDelay.
                                    pendingAction = 6;
                                    runPendingAction();
                                }
                            } else if (officeTab == 0) {
                                // Confirm on the command tab: commands 7 and 9 send fixed
                                // requests. Every other index fills actionMenu with its own code
                                // list, resets the list cursor and sets popupType 10 and menuOwner
                                // 3, while the screen itself stays 600 here.
                                if (commandIndex == 7) {
                                    beginRequest(1201);
                                    requestBuffer.append("!101211&ispage=1");
                                    sendRequest();
                                } else if (commandIndex == 9) {
                                    beginRequest(513);
                                    requestBuffer.append("!502!100510&ispage=1");
                                    sendRequest();
                                } else {
                                    int repaint = 1;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                    listIndex = 0;
                                    listTop = 0;
                                    actionMenu.clear();
                                    if (commandIndex == 0) {
                                        actionMenu.add(120);
                                        actionMenu.add(121);
                                    } else if (commandIndex == 1) {
                                        actionMenu.add(122);
                                        actionMenu.add(139);
                                        actionMenu.add(123);
                                    } else if (commandIndex == 2) {
                                        actionMenu.add(124);
                                        actionMenu.add(125);
                                        actionMenu.add(144);
                                    } else if (commandIndex == 3) {
                                        actionMenu.add(126);
                                        actionMenu.add(140);
                                        actionMenu.add(127);
                                        actionMenu.add(128);
                                    } else if (commandIndex == 4) {
                                        actionMenu.add(129);
                                        actionMenu.add(141);
                                        actionMenu.add(130);
                                        actionMenu.add(131);
                                    } else if (commandIndex == 5) {
                                        actionMenu.add(132);
                                        actionMenu.add(142);
                                        actionMenu.add(133);
                                        actionMenu.add(134);
                                    } else if (commandIndex == 6) {
                                        actionMenu.add(135);
                                        actionMenu.add(143);
                                        actionMenu.add(136);
                                        actionMenu.add(137);
                                    } else if (commandIndex == 8) {
                                        actionMenu.add(138);
                                        actionMenu.add(122);
                                    }
                                    currentMenu = actionMenu;
                                    popupType = 10;
                                    menuOwner = 3;
                                }
                            } else if (officeTab == 1) {
                                // Confirm on the officer tab. Row 0 needs findBuilding(9) to
                                // return a table index; on -1 a message is shown and nothing is
                                // sent. The request carries that index's id, its level and
                                // position index - 39. Row 1 does the same with findBuilding(10).
                                // Officer rows send that officer's id and status with
                                // getBuildingLevel(10).
                                if (officerIndex == 0) {
                                    screenX = findBuilding(9);
                                    if (screenX == -1) {
                                        checkResult = -1;
                                        showMessage("\u6ca1\u6709\u519b\u6821 \u4e0d\u80fd\u62db\u52df\u519b\u5b98");
                                    } else {
                                        beginRequest(701);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(502);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(511);
                                        appendParam(buildingIds[screenX]);
                                        appendParam(9);
                                        appendParam(screenX - 39);
                                        requestBuffer.append("!1801&ispage=1&buildingId=");
                                        requestBuffer.appendInt(buildingIds[screenX]);
                                        requestBuffer.append("&position=");
                                        requestBuffer.appendInt(screenX - 39);
                                        requestBuffer.append("&level=");
                                        requestBuffer.appendInt(buildingLevels[screenX]);
                                        sendRequest();
                                    }
                                } else if (officerIndex == 1) {
                                    screenX = findBuilding(10);
                                    if (screenX == -1) {
                                        checkResult = -1;
                                        showMessage("\u6ca1\u6709\u53c2\u8c0b\u90e8 \u4e0d\u80fd\u4efb\u547d\u5e02\u957f");
                                    } else {
                                        beginRequest(1805);
                                        requestBuffer.append("!101811&ispage=1&buildingId=");
                                        requestBuffer.appendInt(buildingIds[screenX]);
                                        requestBuffer.append("&position=");
                                        requestBuffer.appendInt(screenX - 39);
                                        sendRequest();
                                    }
                                } else if (officerCount > 0) {
                                    beginRequest(1802);
                                    requestBuffer.append(",");
                                    requestBuffer.appendInt(officerIds[officerIndex - 2]);
                                    requestBuffer.append("!101802&ispage=1&status=");
                                    requestBuffer.appendInt(officerStatuses[officerIndex - 2]);
                                    requestBuffer.append("&level=");
                                    requestBuffer.appendInt(getBuildingLevel(10));
                                    sendRequest();
                                }
                            } else if (officeTab == 2) {
                                // Units above 15 are checked against buildingLevels[72], the entry
                                // sent as position 33. The failure text quotes the required level
                                // and getBuildingLevel(7).
                                if (unitIndex > 15) {
                                    if (requiredFactoryLevels[armyTypes[unitIndex] - 1] > buildingLevels[72]) {
                                        checkResult = -1;
                                        requestBuffer.clear();
                                        requestBuffer.append("\u9700\u8981\u56f4\u5899");
                                        requestBuffer.appendInt(requiredFactoryLevels[armyTypes[unitIndex] - 1]);
                                        requestBuffer.append("\u7ea7 \u5f53\u524d\u56f4\u5899");
                                        requestBuffer.appendInt(getBuildingLevel(7));
                                        requestBuffer.append("\u7ea7\n\u65e0\u6cd5\u5efa\u9020\u57ce\u9632");
                                        message = null;
                                        message = requestBuffer.toString();
                                        showMessage(message);
                                    } else {
                                        beginRequest(513);
                                        requestBuffer.append("!801,");
                                        requestBuffer.appendInt(buildingIds[72]);
                                        requestBuffer.append("!100802&ispage=1&buildingId=");
                                        requestBuffer.appendInt(buildingIds[72]);
                                        requestBuffer.append("&position=33&level=");
                                        requestBuffer.appendInt(buildingLevels[72]);
                                        requestBuffer.append("&armyType=");
                                        requestBuffer.appendInt(armyTypes[unitIndex]);
                                        sendRequest();
                                    }
                                } else {
                                    App_war2 game = this;
                                    checkResult = 0;
                                    // The labelled block is left early through break only when
                                    // findTrainingBuilding finds a building and the special
                                    // requirement holds. Every other path falls into the message
                                    // builder, which sets checkResult to -1. The test after the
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
                                            if (game.requiredSpecialLevels[self.armyTypes[self.unitIndex] - 1] == 0) {
                                                allowed = 1;
                                            } else if (self.requiredSpecialLevels[self.armyTypes[self.unitIndex] - 1] < 11) {
                                                if (self.requiredSpecialLevels[self.armyTypes[self.unitIndex] - 1] <= self.getBuildingLevel(18)) {
                                                    allowed = 1;
                                                } else {
                                                    allowed = 0;
                                                }
                                            } else if (self.requiredSpecialLevels[self.armyTypes[self.unitIndex] - 1] - 10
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
                                        game.checkResult = -1;
                                        game.requestBuffer.clear();
                                        if (game.requiredFactoryLevels[game.armyTypes[game.unitIndex] - 1] > game.getBuildingLevel(14)) {
                                            game.requestBuffer.append("\u9700\u8981\u519b\u5de5\u5382");
                                            game.requestBuffer.appendInt(game.requiredFactoryLevels[game.armyTypes[game.unitIndex] - 1]);
                                            game.requestBuffer.append("\u7ea7 \u5f53\u524d");
                                            if (game.getBuildingLevel(14) == 0) {
                                                game.requestBuffer.append("\u6ca1\u6709\u519b\u5de5\u5382\n");
                                            } else {
                                                game.requestBuffer.append("\u519b\u5de5\u5382");
                                                game.requestBuffer.appendInt(game.getBuildingLevel(14));
                                                game.requestBuffer.append("\u7ea7\n");
                                            }
                                        }
                                        if (game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1] > 10
                                                && game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1] - 10 > game.getBuildingLevel(19)) {
                                            game.requestBuffer.append("\u9700\u8981\u822a\u6d77\u534f\u4f1a");
                                            game.requestBuffer.appendInt(game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1] - 10);
                                            game.requestBuffer.append("\u7ea7 \u5f53\u524d");
                                            if (game.getBuildingLevel(19) == 0) {
                                                game.requestBuffer.append("\u6ca1\u6709\u822a\u6d77\u534f\u4f1a\n");
                                            } else {
                                                game.requestBuffer.append("\u822a\u6d77\u534f\u4f1a");
                                                game.requestBuffer.appendInt(game.getBuildingLevel(19));
                                                game.requestBuffer.append("\u7ea7\n");
                                            }
                                        }
                                        if (game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1] > 0
                                                && game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1] < 11
                                                && game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1] > game.getBuildingLevel(18)) {
                                            game.requestBuffer.append("\u9700\u8981\u505c\u673a\u576a");
                                            game.requestBuffer.appendInt(game.requiredSpecialLevels[game.armyTypes[game.unitIndex] - 1]);
                                            game.requestBuffer.append("\u7ea7 \u5f53\u524d");
                                            if (game.getBuildingLevel(18) == 0) {
                                                game.requestBuffer.append("\u6ca1\u6709\u505c\u673a\u576a\n");
                                            } else {
                                                game.requestBuffer.append("\u505c\u673a\u576a");
                                                game.requestBuffer.appendInt(game.getBuildingLevel(18));
                                                game.requestBuffer.append("\u7ea7\n");
                                            }
                                        }
                                        game.requestBuffer.append("\u65e0\u6cd5\u8bad\u7ec3\u90e8\u961f");
                                    }
                                    if (checkResult == -1) {
                                        message = null;
                                        message = requestBuffer.toString();
                                        showMessage(message);
                                    } else {
                                        // findTrainingBuilding is called a second time to obtain
                                        // the slot. slotPositions turns it into the position sent,
                                        // and the id and level are read at position + 39.
                                        screenX = findTrainingBuilding();
                                        beginRequest(513);
                                        requestBuffer.append("!801,");
                                        requestBuffer.appendInt(buildingIds[slotPositions[screenX] + 39]);
                                        requestBuffer.append("!100802&ispage=1&buildingId=");
                                        requestBuffer.appendInt(buildingIds[slotPositions[screenX] + 39]);
                                        requestBuffer.append("&position=");
                                        requestBuffer.appendInt(slotPositions[screenX]);
                                        requestBuffer.append("&level=");
                                        requestBuffer.appendInt(buildingLevels[slotPositions[screenX] + 39]);
                                        requestBuffer.append("&armyType=");
                                        requestBuffer.appendInt(armyTypes[unitIndex]);
                                        sendRequest();
                                    }
                                }
                            } else if (infoIndex == 0) {
                                // Confirm on the info tab (officeTab 3): each entry sends a
                                // request, runs an action or shows fixed text. Entries 0 and 9
                                // send the same request and differ only in md, entry 7 repeats the
                                // officer tab's row-0 check, and entry 8 sends gameStatus.
                                beginRequest(206);
                                requestBuffer.appendChar(33);
                                requestBuffer.appendInt(100210);
                                requestBuffer.append("&ispage=1&md=nm");
                                sendRequest();
                            } else if (infoIndex == 1) {
                                beginRequest(501);
                                requestBuffer.append("!101206&ispage=1&buildingId=");
                                requestBuffer.appendInt(buildingIds[43]);
                                sendRequest();
                            } else if (infoIndex == 2) {
                                pendingAction = 72;
                                runPendingAction();
                            } else if (infoIndex == 3) {
                                checkResult = -1;
                                showMessage("\u63d0\u5347\u804c\u4f4d\u9700\u8981\u5e02\u653f\u5385\u7684\u7b49\u7ea7\u3001\u7edf\u5e05\u7684\u519b\u8854\u3001\u9ec4\u91d1\u7684\u6570\u91cf\u8fbe\u5230\u4e00\u5b9a\u6761\u4ef6\u3002\u804c\u4f4d\u8fd8\u662f\u63d0\u5347\u519b\u8854\u7684\u57fa\u7840\u3002");
                                // dialogReturnScreen is assigned after showMessage, so 600 is the
                                // value in place once that call returns.
                                dialogReturnScreen = 600;
                            } else if (infoIndex == 4) {
                                checkResult = -1;
                                showMessage("\u519b\u8854\u6bcf\u5347\u9ad8\u4e00\u7ea7\uff0c\u73a9\u5bb6\u5c31\u80fd\u591a\u7edf\u6cbb\u4e00\u5ea7\u57ce\u5e02\u3002\u5728\u58f0\u671b\u8fbe\u5230\u540e\uff0c\u4f60\u53ea\u8981\u5728\u91ce\u5730\u6536\u96c6\u5230\u8981\u6c42\u7684\u7269\u54c1\u5c31\u80fd\u63d0\u9ad8\u81ea\u5df1\u7684\u519b\u8854\u3002");
                                dialogReturnScreen = 600;
                            } else if (infoIndex == 5) {
                                pendingAction = 74;
                                runPendingAction();
                            } else if (infoIndex == 6) {
                                beginRequest(501);
                                requestBuffer.append("!100501&ispage=1&buildingId=");
                                requestBuffer.appendInt(buildingIds[43]);
                                sendRequest();
                            } else if (infoIndex == 7) {
                                screenX = findBuilding(9);
                                if (screenX == -1) {
                                    checkResult = -1;
                                    showMessage("\u6ca1\u6709\u519b\u6821 \u4e0d\u80fd\u62db\u52df\u519b\u5b98");
                                } else {
                                    beginRequest(701);
                                    requestBuffer.appendChar(33);
                                    requestBuffer.appendInt(502);
                                    requestBuffer.appendChar(33);
                                    requestBuffer.appendInt(511);
                                    appendParam(buildingIds[screenX]);
                                    appendParam(9);
                                    appendParam(screenX - 39);
                                    requestBuffer.append("!1801&ispage=1&buildingId=");
                                    requestBuffer.appendInt(buildingIds[screenX]);
                                    requestBuffer.append("&position=");
                                    requestBuffer.appendInt(screenX - 39);
                                    requestBuffer.append("&level=");
                                    requestBuffer.appendInt(buildingLevels[screenX]);
                                    sendRequest();
                                }
                            } else if (infoIndex == 8) {
                                beginRequest(100211);
                                requestBuffer.append("&gameStatus=");
                                requestBuffer.appendInt(gameStatus);
                                sendRequest();
                            } else if (infoIndex == 9) {
                                beginRequest(206);
                                requestBuffer.appendChar(33);
                                requestBuffer.appendInt(100210);
                                requestBuffer.append("&ispage=1&md=fg");
                                sendRequest();
                            }
                        } else {
                            // Keys 5 and 1 leave the office for previousScreen with a level-1
                            // redraw.
                            int repaint = 1;
                            App_war2 game = this;
                            repaintLevel = repaint;
                            setScreen(previousScreen);
                        }
                    } else if (screen == 700) {
                        // Expedition screen. Keys 1 and 4 return to previousScreen, 6 and 8 cycle
                        // the three tabs, 7 and 9 move within a tab, 5 opens the office, and 2 and
                        // 0 act on the selected row.
                        if (key != 1 && key != 4) {
                            if (key != 2 && key != 0) {
                                if (key == 6) {
                                    expeditionTab--;
                                    // Adding 3 before the modulo wraps tab 0 back to 2: (-1 + 3) %
                                    // 3 = 2.
                                    expeditionTab = (expeditionTab + 3) % 3;
                                    leftArrowTimer = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                } else if (key == 8) {
                                    expeditionTab++;
                                    expeditionTab %= 3;
                                    rightArrowTimer = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                } else if (key == 7) {
                                    if (expeditionTab == 0) {
                                        if (attackCount > 0) {
                                            // Each entry has two selectable rows; the second is skipped when unavailable
                                            if (attackIndex % 2 == 0) {
                                                attackIndex--;
                                                // Adding 2 * attackCount before the modulo wraps -1
                                                // to the last row: with 3 entries, row 0 goes to 5.
                                                attackIndex = (attackIndex + (attackCount << 1)) % (attackCount << 1);
                                            } else if (attackTypes.getInt(attackIndex / 2) < 2 && attackStates.getInt(attackIndex / 2) == 0
                                                    && attackProgress.getInt(attackIndex / 2) < 60) {
                                                attackIndex--;
                                            } else if (attackStates.getInt(attackIndex / 2) != 3) {
                                                attackIndex--;
                                            } else {
                                                attackIndex -= 2;
                                                attackIndex = (attackIndex + (attackCount << 1)) % (attackCount << 1);
                                            }
                                            // Entries are 56 pixels apart (2 * 20 + 16), and the
                                            // scroll keeps the whole entry between 0 and
                                            // panelHeight - 24. Example with panelHeight 200:
                                            // entry 3 spans 168..224, past 176, so attackScroll
                                            // becomes 176 - 224 = -48.
                                            if (attackIndex / 2 * ((fontHeight << 1) + 16) + attackScroll < 0) {
                                                attackScroll = -1 * (attackIndex / 2 * ((fontHeight << 1) + 16));
                                            } else if ((attackIndex / 2 + 1) * ((fontHeight << 1) + 16) + attackScroll > panelHeight - 14 - 10) {
                                                attackScroll = panelHeight - 14 - 10 - (attackIndex / 2 + 1) * ((fontHeight << 1) + 16);
                                            }
                                        }
                                    } else if (expeditionTab == 1) {
                                        // Defences use the same two-row stepping, but an even row
                                        // is selectable only when the type/state/progress test
                                        // holds or the state is 2.
                                        if (defendCount > 0) {
                                            if (defendIndex % 2 == 0) {
                                                defendIndex--;
                                                defendIndex = (defendIndex + (defendCount << 1)) % (defendCount << 1);
                                            } else if (defendTypes.getInt(defendIndex / 2) < 2 && defendStates.getInt(defendIndex / 2) == 0
                                                    && defendProgress.getInt(defendIndex / 2) < 60) {
                                                defendIndex--;
                                            } else if (defendStates.getInt(defendIndex / 2) == 2) {
                                                defendIndex--;
                                            } else {
                                                defendIndex -= 2;
                                                defendIndex = (defendIndex + (defendCount << 1)) % (defendCount << 1);
                                            }
                                            if (defendIndex / 2 * ((fontHeight << 1) + 16) + defendScroll < 0) {
                                                defendScroll = -1 * (defendIndex / 2 * ((fontHeight << 1) + 16));
                                            } else if ((defendIndex / 2 + 1) * ((fontHeight << 1) + 16) + defendScroll > panelHeight - 14 - 10) {
                                                defendScroll = panelHeight - 14 - 10 - (defendIndex / 2 + 1) * ((fontHeight << 1) + 16);
                                            }
                                        }
                                    } else if (historyCount > 0) {
                                        // History rows are single, and there are historyCount + 1
                                        // of them, the extra one last. It wraps like the others by
                                        // adding the row count before the modulo.
                                        historyIndex--;
                                        historyIndex = (historyIndex + (historyCount + 1)) % (historyCount + 1);
                                        if (historyIndex * ((fontHeight << 1) + 16) + historyScroll < 0) {
                                            historyScroll = -1 * (historyIndex * ((fontHeight << 1) + 16));
                                        } else if ((historyIndex + 1) * ((fontHeight << 1) + 16) + historyScroll > panelHeight - 14 - 10) {
                                            historyScroll = panelHeight - 14 - 10 - (historyIndex + 1) * ((fontHeight << 1) + 16);
                                        }
                                    }
                                    upArrowTimer = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                } else if (key == 9) {
                                    if (expeditionTab == 0) {
                                        if (attackCount > 0) {
                                            // Down from the very last row wraps to entry 0,
                                            // landing on its even row when selectable and on row 1
                                            // otherwise.
                                            if (attackIndex == (attackCount << 1) - 1) {
                                                if (attackTypes.getInt(0) < 2 && attackStates.getInt(0) == 0 && attackProgress.getInt(0) < 60) {
                                                    attackIndex = 0;
                                                } else if (attackStates.getInt(0) != 3) {
                                                    attackIndex = 0;
                                                } else {
                                                    attackIndex = 1;
                                                }
                                            } else if (attackIndex % 2 == 0) {
                                                // Down from an even row goes to its own odd row.
                                                // From an odd row it goes to the next entry's even
                                                // row, or two rows on to that entry's odd row when
                                                // the even row is passed over.
                                                attackIndex++;
                                            } else if (attackTypes.getInt(attackIndex / 2 + 1) < 2 && attackStates.getInt(attackIndex / 2 + 1) == 0
                                                    && attackProgress.getInt(attackIndex / 2 + 1) < 60) {
                                                attackIndex++;
                                            } else if (attackStates.getInt(attackIndex / 2 + 1) != 3) {
                                                attackIndex++;
                                            } else {
                                                attackIndex += 2;
                                            }
                                            if ((attackIndex / 2 + 1) * ((fontHeight << 1) + 16) + attackScroll > panelHeight - 14 - 10) {
                                                attackScroll = panelHeight - 14 - 10 - (attackIndex / 2 + 1) * ((fontHeight << 1) + 16);
                                            } else if (attackIndex / 2 * ((fontHeight << 1) + 16) + attackScroll < 0) {
                                                attackScroll = -1 * (attackIndex / 2 * ((fontHeight << 1) + 16));
                                            }
                                        }
                                    } else if (expeditionTab == 1) {
                                        // Defences step down the same way, with state 2 instead of
                                        // "state not 3" deciding whether an even row is
                                        // selectable.
                                        if (defendCount > 0) {
                                            if (defendIndex == (defendCount << 1) - 1) {
                                                if (defendTypes.getInt(0) < 2 && defendStates.getInt(0) == 0 && defendProgress.getInt(0) < 60) {
                                                    defendIndex = 0;
                                                } else if (defendStates.getInt(0) == 2) {
                                                    defendIndex = 0;
                                                } else {
                                                    defendIndex = 1;
                                                }
                                            } else if (defendIndex % 2 == 0) {
                                                defendIndex++;
                                            } else if (defendTypes.getInt(defendIndex / 2 + 1) < 2 && defendStates.getInt(defendIndex / 2 + 1) == 0
                                                    && defendProgress.getInt(defendIndex / 2 + 1) < 60) {
                                                defendIndex++;
                                            } else if (defendStates.getInt(defendIndex / 2 + 1) == 2) {
                                                defendIndex++;
                                            } else {
                                                defendIndex += 2;
                                            }
                                            if ((defendIndex / 2 + 1) * ((fontHeight << 1) + 16) + defendScroll > panelHeight - 14 - 10) {
                                                defendScroll = panelHeight - 14 - 10 - (defendIndex / 2 + 1) * ((fontHeight << 1) + 16);
                                            } else if (defendIndex / 2 * ((fontHeight << 1) + 16) + defendScroll < 0) {
                                                defendScroll = -1 * (defendIndex / 2 * ((fontHeight << 1) + 16));
                                            }
                                        }
                                    } else if (historyCount > 0) {
                                        historyIndex++;
                                        historyIndex %= historyCount + 1;
                                        if ((historyIndex + 1) * ((fontHeight << 1) + 16) + historyScroll > panelHeight - 14 - 10) {
                                            historyScroll = panelHeight - 14 - 10 - (historyIndex + 1) * ((fontHeight << 1) + 16);
                                        } else if (historyIndex * ((fontHeight << 1) + 16) + historyScroll < 0) {
                                            historyScroll = -1 * (historyIndex * ((fontHeight << 1) + 16));
                                        }
                                    }
                                    downArrowTimer = 2;
                                    int repaint = 3;
                                    App_war2 game = this;
                                    repaintLevel = repaint;
                                } else if (key == 5) {
                                    // Key 5 opens office screen 600 through setScreen, while keys
                                    // 1 and 4 go back to previousScreen.
                                    setScreen(600);
                                }
                            } else if (expeditionTab == 0 && attackCount > 0) {
                                // Confirm on attacks, with the entry at attackIndex / 2. On the
                                // even row the entry chooses: type below 2, state 0 and progress
                                // below 60 opens the detail view; state 2 sends command 1002 and
                                // opens screen 401 with returnAction -44; anything else sends
                                // compound command 1117 with this entry's id and starts waiting
                                // for the reply. The odd row requests exptype=0.
                                selectedIndex = attackIndex / 2;
                                if (attackIndex % 2 == 0) {
                                    if (attackTypes.getInt(selectedIndex) < 2 && attackStates.getInt(selectedIndex) == 0 && attackProgress.getInt(selectedIndex) < 60) {
                                        selectedId = attackIds.getInt(selectedIndex);
                                        selectedName = attackNames.getString(selectedIndex);
                                        message = attackMessages.getString(selectedIndex);
                                        selectedProgress = attackProgress.getInt(selectedIndex);
                                        showExpeditionDetail();
                                    } else if (attackStates.getInt(selectedIndex) == 2) {
                                        selectedId = attackIds.getInt(selectedIndex);
                                        beginCommand(1002);
                                        appendParam(0);
                                        appendParam(0);
                                        appendParam(0);
                                        sendCommand();
                                        setScreen(401);
                                        returnAction = -44;
                                    } else {
                                        beginCommand(1117);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(501);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(1207);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(1002);
                                        appendParam(0);
                                        appendParam(0);
                                        appendParam(0);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(1002);
                                        appendParam(1);
                                        appendParam(0);
                                        appendParam(0);
                                        requestBuffer.appendChar(33);
                                        requestBuffer.appendInt(1002);
                                        appendParam(2);
                                        appendParam(5);
                                        appendParam(1);
                                        requestBuffer.append("&fg=10&expid=");
                                        requestBuffer.appendInt(attackIds.getInt(selectedIndex));
                                        sendCommand();
                                        waitingReply = 1;
                                        waitTimer = 60;
                                        replyTimeout = 30;
                                        int repaint = 1;
                                        App_war2 game = this;
                                        repaintLevel = repaint;
                                    }
                                } else {
                                    beginRequest(1103);
                                    requestBuffer.append("!100021&ispage=1&exptype=0&id=");
                                    requestBuffer.appendInt(attackIds.getInt(selectedIndex));
                                    sendRequest();
                                }
                            } else if (expeditionTab == 1 && defendCount > 0) {
                                // Defences on the even row send command 1002 with first parameter
                                // 1 for state 2, and show the detail view otherwise. The odd row
                                // requests exptype=1 for the entry's id.
                                selectedIndex = defendIndex / 2;
                                if (defendIndex % 2 == 0) {
                                    if (defendStates.getInt(selectedIndex) == 2) {
                                        selectedId = defendIds.getInt(selectedIndex);
                                        beginCommand(1002);
                                        appendParam(1);
                                        appendParam(0);
                                        appendParam(0);
                                        sendCommand();
                                        setScreen(401);
                                        returnAction = -44;
                                    } else {
                                        selectedId = defendIds.getInt(selectedIndex);
                                        selectedName = defendNames.getString(selectedIndex);
                                        message = defendMessages.getString(selectedIndex);
                                        selectedProgress = defendProgress.getInt(selectedIndex);
                                        showExpeditionDetail();
                                    }
                                } else {
                                    beginRequest(1103);
                                    requestBuffer.append("!100021&ispage=1&exptype=1&id=");
                                    requestBuffer.appendInt(defendIds.getInt(selectedIndex));
                                    sendRequest();
                                }
                            } else if (historyCount > 0) {
                                // The extra last history row requests the list page. Any other row
                                // requests that entry by its historyIds id.
                                if (historyIndex == historyCount) {
                                    beginRequest(1002);
                                    requestBuffer.append("!100051&ispage=1&exptype=2&pagesize=10");
                                    sendRequest();
                                } else {
                                    beginRequest(1002);
                                    requestBuffer.append("!100052&ispage=1&exptype=2&pageno=1&pagesize=10&id=");
                                    requestBuffer.appendInt(historyIds.getInt(historyIndex));
                                    sendRequest();
                                }
                            }
                        } else {
                            // Keys 1 and 4 leave the expedition screen for previousScreen with a
                            // level-1 redraw.
                            int repaint = 1;
                            App_war2 game = this;
                            repaintLevel = repaint;
                            setScreen(previousScreen);
                        }
                    }
                } else {
                    // Action-menu screens 3, 22 and 43. Key 1 closes the menu, confirm queues
                    // actionMenu's entry behind actionDelay 5, and other keys move the cursor. The
                    // key is then forwarded: to the report updater when menuOwner is 30, otherwise
                    // to the city updater when mainScreen is 1 or 201, to the map updater when it
                    // is 20, and to none otherwise.
                    if (key == 1) {
                        closeMenu();
                    } else if (key != 2 && key != 0) {
                        moveListCursor(key);
                    } else {
                        pendingAction = actionMenu.getInt(listIndex);
                        App_war2 game = this;
                        actionDelay = 5;
                    }
                    if (menuOwner == 30) {
                        updateReportScreen(key);
                    } else if (mainScreen != 1 && mainScreen != 201) {
                        if (mainScreen == 20) {
                            updateMapScreen(key);
                        }
                    } else {
                        updateCityScreen(key);
                    }
                }
            } else {
                // Popup screens. Key 1 returns to the base screen by subtracting one, e.g. 41 to
                // 40, 21 to 20, 202 to 201. Keys 2, 0 and 53 confirm, and so does 8 when
                // getMenuItemKind of the highlighted code is 1. Confirming saves the list position
                // that screen 4 restores, and queues the code.
                if (key == 1) {
                    setScreen(screen - 1);
                } else if (key != 2 && key != 0 && key != 53 && (getMenuItemKind(popupMenu.getInt(listIndex)) != 1 || key != 8)) {
                    moveListCursor(key);
                } else {
                    savedListIndex = listIndex;
                    savedListTop = listTop;
                    pendingAction = popupMenu.getInt(listIndex);
                    App_war2 game = this;
                    actionDelay = 5;
                    // popupY anchors the follow-up at the highlighted row: the visible block
                    // starts visibleRows * menuItemHeight above the bottom margin. Example with
                    // menuItemHeight 24 and the second visible row highlighted: 208 - 20 - 120 +
                    // 24 - 2 = 90.
                    popupX = menuX - 1;
                    popupY = screenHeight - menuMargin - visibleRows * menuItemHeight + (listIndex - listTop) * menuItemHeight - 2;
                }
                // The key is then forwarded to the updater of the popup's base screen: 2 and 202
                // go to the city updater, 21 to the map, 31 to the report and 41 to the battle
                // updater.
                if (screen != 2 && screen != 202) {
                    if (screen == 21) {
                        updateMapScreen(key);
                    } else if (screen == 31) {
                        updateReportScreen(key);
                    } else if (screen == 41) {
                        updateBattleScreen(key);
                    }
                } else {
                    updateCityScreen(key);
                }
            }
        } else {
            // City view, screens 1 and 201. Key 0 opens the popup as screen + 1, key 1 opens the
            // action menu, direction keys move through the neighbor tables, and 2 or 53 either
            // starts the queued battle or enters the city. Every key then reaches
            // updateCityScreen.
            int pressed = key;
            App_war2 game = this;
            if (pressed != 2 && pressed != 53) {
                if (pressed == 0) {
                    game.hoverState = 0;
                    game.setScreen(game.screen + 1);
                    game.listIndex = 0;
                    game.listTop = 0;
                } else if (pressed == 1) {
                    game.selectedTile = -1;
                    game.hoverState = 0;
                    App_war2 self = game;
                    game.menuOpened = 1;
                    game.actionMenu.clear();
                    game.actionMenu.add(6);
                    game.actionMenu.add(21);
                    game.actionMenu.add(71);
                    game.actionMenu.add(70);
                    game.actionMenu.add(75);
                    game.actionMenu.add(76);
                    game.actionMenu.add(100);
                    game.actionMenu.add(74);
                    game.actionMenu.add(72);
                    game.actionMenu.add(22);
                    game.actionMenu.add(146);
                    game.actionMenu.add(98);
                    game.actionMenu.add(19);
                    game.actionMenu.add(4);
                    game.currentMenu = game.actionMenu;
                    game.listIndex = 0;
                    game.listTop = 0;
                    game.setScreen(3);
                } else if (pressed == 6) {
                    // The current slot's neighbor is looked up at slotCount - slotOffset, and
                    // moveCursorTo receives both that target and the key, which selects the
                    // direction.
                    game.selectedIndex = game.upNeighbors[game.slotCount - game.slotOffset];
                    game.moveCursorTo(game.selectedIndex, pressed);
                } else if (pressed == 8) {
                    game.selectedIndex = game.downNeighbors[game.slotCount - game.slotOffset];
                    game.moveCursorTo(game.selectedIndex, pressed);
                } else if (pressed == 7) {
                    game.selectedIndex = game.rightNeighbors[game.slotCount - game.slotOffset];
                    game.moveCursorTo(game.selectedIndex, pressed);
                } else if (pressed == 9) {
                    game.selectedIndex = game.leftNeighbors[game.slotCount - game.slotOffset];
                    game.moveCursorTo(game.selectedIndex, pressed);
                }
            } else {
                game.selectedTile = -1;
                game.hoverState = 0;
                // With pendingBattle 1, action 1117 is only queued, not run, and screen 401 opens.
                // Otherwise enterCity runs and the action menu screen 3 is set.
                if (game.pendingBattle == 1) {
                    game.pendingAction = 1117;
                    game.setScreen(401);
                } else {
                    game.enterCity();
                    game.setScreen(3);
                }
            }
            game.updateCityScreen(pressed);
        }
        // Only the direction keys 6, 7, 8 and 9 return 0 once dispatched. Every other key, and any
        // key dropped by actionDelay, returns 1.
        if (key != 6 && key != 8 && key != 7 && key != 9) {
            return 1;
        }
        return 0;
    }
}
