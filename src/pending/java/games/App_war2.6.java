/*
 * Turns the action code held in notice into effects for a strategy game client: opening list
 * menus, toggling map and chat overlays, setting battle stances and tactics, showing confirmation
 * or information tips, and building server requests. Each request starts with buildCmdUrl or
 * buildPageUrl, gets its parameters appended to textBuffer (often as '!'-separated segments), and
 * is sent by sendMessage or flushCommands2. Most requests carry either the selected building slot
 * or the map cell under the cursor. The list menus fill menuItems with codes that fall in ranges
 * dispatchAction decodes, such as town index + 200, unit + 170 or flag << 2 plus a base, so those
 * offsets must stay in step on both sides. handleQueueFull is the shared path when the build queue
 * is at its limit.
 */
package games;

import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

/**
 * All state is held in instance fields, and several are reused as scratch values across cases of
 * dispatchAction (loopIndex, tempValue, cellIndex, foundSlot), so a case sets them before reading
 * them rather than relying on an earlier call.
 */
public class App_war2 extends PaintCommands
{
    private int activeFlag = 1;
    private int tickCount = 0;
    private int frameCount = 0;
    private int keyState = 0;
    private int loopIndex;
    private int tempValue;
    private int innerIndex;
    private int foundSlot;
    private int lastMark;
    private int rowIndex;
    private int columnIndex;
    private int cellIndex;
    private int targetX;
    private int targetY;
    /**
     * Screen size in pixels. centerX and centerY hold half of each (88 and 104), and the battle
     * panel width in case 40 is derived from screenWidth.
     */
    private int screenWidth = 176;
    private int screenHeight = 208;
    private int centerY = 104;
    private int centerX = 88;
    private int tileSize = 22;
    private int tileOffset;
    private int fontHeight = 20;
    /**
     * Row height for list menus. Menu 7 sets listHeight to itemHeight << 3, which is eight rows or
     * 160 pixels at the default 20.
     */
    private int itemHeight = 20;
    private int zoomLevel = 1;
    private int listHeight;
    // index of the selected building slot; slot positions are sent as selectedSlot - 39
    private int selectedSlot = 39;
    private int scrollY;
    private int[] cellBuffer = new int[78];
    private int savedMenu;
    private int confirmMenu;
    private int inputDelay;
    /**
     * Menu id that many actions re-enter through handleEvent(currentMenu). Case 21 copies it into
     * savedMenu for case 20, case 35 resets it to 201 before entering a town, and case 25 reads 20
     * to mean the cursor cell is the target.
     */
    private int currentMenu = 201;
    private String playerName;
    private SCImage mapImage;
    private SCImage iconImage;
    private int[] iconOffsets = new int[66];

    // per-slot building data of the current town
    private int[] slotTypes = new int[73];
    private int[] slotTasks = new int[73];
    private int[] slotIds = new int[73];
    private int[] slotLevels = new int[73];
    private SCV8String textBuffer = new SCV8String();
    private int listOffset;
    private int listSelection;
    /**
     * Action code that dispatchAction switches on. Its starting value -444 is also the code cases
     * 4 and 19 pass to handleEvent. Case 10 sets it to -10 and handleQueueFull to 75 or 77 before
     * a tip, so the code left behind differs from the one that opened the tip.
     */
    private int notice = -444;
    /**
     * Points at the list now on screen. Every menu-building case clears and refills the shared
     * menuItems, aliases it here and resets listOffset and listSelection to the top.
     */
    private SCV8Array listArray;
    private SCV8Array pairArray = new SCV8Array();
    private SCV8Array menuItems = new SCV8Array();
    private String[] buildingNames = new String[22];
    /**
     * Build queue fill and cap. Cases 9, 10 and 11 only go ahead while queueCount < queueLimit;
     * otherwise handleQueueFull runs.
     */
    private int queueCount;
    private int queueLimit;
    /**
     * Set to 1 when the map is opened in case 2 and when showMapTowns changes in cases 91 and 95;
     * the other overlay toggles leave it as it is.
     */
    private int mapDirty;

    // map view origin and cursor; map coordinates are (viewX + cursorX, 539 - viewY - cursorY)
    private int viewY;
    private int viewX;
    /**
     * Width of the local cell window. cellTypes and cellLevels are indexed by cursorX * mapColumns
     * + cursorY, so a cursor of (29, 29) gives 899, inside the 1024-entry arrays.
     */
    private int mapColumns = 30;
    private int cursorY;
    private int cursorX;
    private int mapAvailable;
    /**
     * Key of the last selected map cell, compared in case 20 with (viewX + cursorX) * 540 + viewY
     * + cursorY. -1 means none, and cases 2, 7, 17 and 40 reset it.
     */
    private int selectedCell;
    /**
     * Values of 50 and above mark a city cell in cases 29 and 35. Lower values choose the terrain
     * text and specialty lines in case 29.
     */
    private int terrainType;
    private int targetTownId;
    private String commanderName;
    private int cityType;
    private int warState;
    private int prestige;
    private String legionName;
    private String cityName;
    private String regionName;
    private int bonusResource;
    private int bonusPercent;
    private String[] terrainNames = new String[11];
    /**
     * cellTypes values index terrainNames (11 entries) in case 29, so they must stay below 11.
     */
    private int[] cellTypes = new int[1024];
    private int[] cellLevels = new int[1024];
    private String[] specialtyNames = new String[9];
    private int highlightIndex = -1;
    private int selectedTown;
    private int townCount;
    /**
     * townIds[i] pairs with townCoords[2 * i] as x and townCoords[2 * i + 1] as y, so the 200
     * coordinate slots match the 100 ids. Only the first townCount entries are used.
     */
    private int[] townIds = new int[100];
    private int[] townCoords = new int[200];
    private int textId;
    private int chatChannel;
    /**
     * Chat filters, each 0 or 1. Menu 87 turns each one into a toggle item, and cases 110 to 117
     * set them and rebuild the chat list.
     */
    private int showWorldChat = 1;
    private int showLegionChat = 1;
    private int showPrivateChat = 1;
    private int showSystemChat = 1;
    private int refreshTimer;

    // battle screen state
    private int battleId = 0;
    private int playerSide;
    /**
     * -11 is the value case 46 restores when leaving the battle order screen.
     */
    private int battleCursor = -11;
    private int panelLeft;
    /**
     * Margin on both sides of the battle panel. panelLeft starts at it, and panelWidth subtracts
     * it twice.
     */
    private int panelMargin = 12;
    private int panelWidth;
    private int rowHeight;
    private int battleTimer;
    private int battleStep;
    private int battleScroll;
    private int attackerCount;
    /**
     * Attacker units, stances and tactics are parallel arrays, and only the first attackerCount
     * entries are walked.
     */
    private int[] attackerUnits = new int[16];
    private int[] attackerStances = new int[16];
    private int[] attackerTactics = new int[16];
    private int defenderCount;
    /**
     * Defender arrays hold main defenders at 0 to defenderCount - 1 and reinforcements from
     * reinforcementOffset onward, which leaves room for six reinforcements in the 22 entries.
     */
    private int reinforcementOffset = 16;
    private int[] defenderUnits = new int[22];
    private int[] defenderStances = new int[22];
    private int[] defenderTactics = new int[22];
    private int reinforcementCount;
    private int battlePhase = 2;
    /**
     * Battle order target. orderUnit < 0 means every unit. orderGroup starts at (playerSide + 1) /
     * 2 and is shifted by 100 in cases 45 and 49.
     */
    private int orderGroup;
    private int orderUnit;
    private String dialogTitle;
    private int panelHeight;
    /**
     * Map overlay flags, each 0 or 1. Menu 7 lists (flag << 2) + 90 to 93, and cases 90 to 97 set
     * them.
     */
    private int showMapGrid = 1;
    private int showMapTowns = 1;
    private int showMapNames = 1;
    private int showMapRoutes = 1;
    private int eventPage;
    private int itemPage;
    private GameUI1 gameUi;
    private String battleStatus;
    private int dialogType;
    /**
     * Becomes 1 once the request in case 6 has been sent, so that request goes out at most once.
     */
    private int tutorialSent;
    private int tipTimer;
    /**
     * -1 means no pending state. Case 2, when the map is not available, and case 26 set it to 3
     * instead of switching screens.
     */
    private int deferredState = -1;
    private String[] buildingDescriptions = new String[22];
    /**
     * Together with slot type 1 at level 4, this triggers an extra warning tip before the upgrade
     * in case 10.
     */
    private int newbieProtected;
    /**
     * When positive, handleQueueFull leaves notice at 75 rather than 77.
     */
    private int recruitNoticeCount;

    /**
     * Runs the action selected by notice. Most cases return on their own. Codes 8, 16, 80, 145,
     * 146 and 170 to 199 fall through to the refreshCurrent call at the end, and any other code
     * below 170 returns with no effect. Codes of 200 and more select a town.
     */
    private void dispatchAction() {
        // Opens the shared action menu as a list on screen 4.
        if (notice == 0) {
            buildActionMenu();
            handleEvent(4);
            return;
        }
        // Cases 1 and 15 call loadLevel with 201 and 1. 201 is also the starting currentMenu.
        if (notice == 1) {
            loadLevel(201);
            return;
        }
        if (notice == 2) {
            // Opens the map screen only when mapAvailable is 1 and sets mapDirty; otherwise
            // deferredState 3 records the request. In both branches the cell selection and
            // highlight are cleared, so nothing is preselected.
            if (mapAvailable == 1) {
                handleEvent(20);
                mapDirty = 1;
            } else {
                deferredState = 3;
            }
            selectedCell = -1;
            highlightIndex = -1;
            return;
        }
        if (notice == 3) {
            // Rebuilds the chat list before switching to chat screen 40, so the screen reflects
            // the current channel and filters.
            refreshChatList();
            handleEvent(40);
            return;
        }
        if (notice == 4) {
            handleEvent(-444);
            return;
        }
        if (notice == 6) {
            // Switches to screen 700 with an input delay of 10. The request below is only built
            // while tutorialSent is not 1. Once it has been sent, the method ends here without
            // refreshCurrent, because that call sits in the else branch.
            handleEvent(700);
            inputDelay = 10;
            if (tutorialSent != 1) {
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
                // Records the send and starts refreshTimer at 60 and tipTimer at 30.
                tutorialSent = 1;
                refreshTimer = 60;
                tipTimer = 30;
                return;
            }
        } else {
            if (notice == 7) {
                // Overlay menu. Each item is (flag << 2) + base, so a shown grid (1) lists 94, the
                // code that hides it, and a hidden grid (0) lists 90, the code that shows it.
                selectedCell = -1;
                menuItems.clear();
                menuItems.addInt((showMapGrid << 2) + 90);
                menuItems.addInt((showMapTowns << 2) + 91);
                menuItems.addInt((showMapNames << 2) + 92);
                menuItems.addInt((showMapRoutes << 2) + 93);
                listHeight = itemHeight << 3;
                listArray = menuItems;
                listOffset = 0;
                listSelection = 0;
                handleEvent(4);
                return;
            }
            // notice 8 skips every case below and goes straight to refreshCurrent.
            if (notice != 8) {
                if (notice == 9) {
                    // Cases 9, 10 and 11 store getSideCode() in confirmMenu first, even when the
                    // queue then turns out to be full.
                    confirmMenu = getSideCode();
                    if (queueCount < queueLimit) {
                        // Sends 506 with 1 - getSideCode() / 128 unless quickBuildMode() returns
                        // 1. With integer division, a side code of 5 gives 1 and 130 gives 0.
                        // Screen 401 opens whether or not the request was sent.
                        if (quickBuildMode() != 1) {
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
                if (notice == 10) {
                    dialogType = 0;
                    confirmMenu = getSideCode();
                    if (queueCount < queueLimit) {
                        // The level is read before notice becomes -10. A protected player
                        // upgrading a type-1 slot from level 4 gets a warning tip. Below level 10
                        // handleStateAction runs directly. At 10 or more, an information tip
                        // (dialogType -1) is shown instead.
                        int level = slotLevels[selectedSlot];
                        notice = -10;
                        if (newbieProtected == 1 && level == 4 && slotTypes[selectedSlot] == 1) {
                            showTip("\u5e02\u653f\u5385\u5347\u7ea7\u52305\u7ea7\u4f1a\u63d0\u524d\u8131\u79bb\u65b0\u624b\u4fdd\u62a4\u671f\uff0c\u786e\u5b9a\u7ee7\u7eed\u5347\u7ea7\uff1f");
                            return;
                        }
                        if (level < 10) {
                            handleStateAction();
                            return;
                        }
                        dialogType = -1;
                        showTip("\u7b49\u7ea7\u5df2\u7ecf\u8fbe\u5230\u4e8610\u7ea7");
                        return;
                    }
                    handleQueueFull();
                    return;
                }
                if (notice == 11) {
                    dialogType = 0;
                    confirmMenu = getSideCode();
                    if (queueCount < queueLimit) {
                        // Confirmation text with the building name and level. Levels above 1 also
                        // name the level one lower, so level 3 shows 3 and 2. Levels 0 and 1 use a
                        // single text with no target level.
                        textBuffer.reset3();
                        // buildingNames has 22 entries, so slotTypes values must be below 22 here
                        // and in case 12.
                        textBuffer.appendString(buildingNames[slotTypes[selectedSlot]]);
                        if (slotLevels[selectedSlot] <= 1) {
                            textBuffer.appendCode(slotLevels[selectedSlot]);
                            textBuffer.appendString("\u7ea7\uff0c\u786e\u5b9a\u62c6\u9664\uff1f\u60a8\u5c06\u635f\u593175%\u7684\u8d44\u6e90");
                        } else {
                            textBuffer.appendCode(slotLevels[selectedSlot]);
                            textBuffer.appendString("\u7ea7\uff0c\u786e\u5b9a\u62c6\u9664\u81f3");
                            textBuffer.appendCode(slotLevels[selectedSlot] - 1);
                            textBuffer.appendString("\u7ea7\uff1f\u60a8\u5c06\u635f\u593175%\u7684\u8d44\u6e90");
                        }
                        showMessage(textBuffer.toString());
                        return;
                    }
                    handleQueueFull();
                    return;
                }
                if (notice == 12) {
                    // Shows the description for the selected slot's building type as an
                    // information tip, with dialogTitle set afterwards.
                    refreshCurrent();
                    dialogType = -1;
                    showTip(buildingDescriptions[slotTypes[selectedSlot]]);
                    dialogTitle = "\u8bf4\u660e";
                    return;
                }
                if (notice == 13) {
                    // Page 504 chained with 703 and a 100063 page. It carries the slot's id as tid
                    // and its task as bsn.
                    buildPageUrl(504);
                    textBuffer.appendCharCode('!');
                    textBuffer.appendCode(703);
                    textBuffer.appendString("!100063&ispage=1&fid=0&tid=");
                    textBuffer.appendCode(slotIds[selectedSlot]);
                    textBuffer.appendString("&bsn=");
                    textBuffer.appendCode(slotTasks[selectedSlot]);
                    flushCommands2();
                    return;
                }
                if (notice == 14) {
                    dialogType = 0;
                    // The verb in the cancel question depends on the slot. A level of 0 or below
                    // picks the first word, task 2 the second, and anything else the third.
                    textBuffer.reset3();
                    textBuffer.appendString("\u786e\u5b9a\u8981\u53d6\u6d88");
                    if (slotLevels[selectedSlot] <= 0) {
                        textBuffer.appendString("\u5efa\u9020");
                    } else if (slotTasks[selectedSlot] == 2) {
                        textBuffer.appendString("\u62c6\u9664");
                    } else {
                        textBuffer.appendString("\u5347\u7ea7");
                    }
                    textBuffer.appendString("\u5417\uff1f");
                    showMessage(textBuffer.toString());
                    return;
                }
                if (notice == 15) {
                    loadLevel(1);
                    return;
                }
                if (notice == 16) {
                    // Adds the pair (8, 8) to pairArray, then reaches refreshCurrent at the end.
                    appendPair(pairArray, 8, 8);
                } else {
                    if (notice == 17) {
                        // Town list. Item codes are town index + 200, which the branch for notice
                        // >= 200 turns back into selectedTown, so town 3 becomes 203. The list
                        // stays empty when townCount is 0.
                        menuItems.clear();
                        loopIndex = 0;
                        while (loopIndex < townCount) {
                            menuItems.addInt(loopIndex + 200);
                            loopIndex++;
                        }
                        listArray = menuItems;
                        listOffset = 0;
                        listSelection = 0;
                        handleEvent(4);
                        selectedCell = -1;
                        return;
                    }
                    if (notice == 19) {
                        handleEvent(-444);
                        return;
                    }
                    if (notice == 20) {
                        // A second press on the already selected cell opens the menu list on
                        // screen 22. Otherwise confirmMenu takes savedMenu, screen 401 opens and
                        // request 302 asks for the cell. With viewX 100, cursorX 3, viewY 20 and
                        // cursorY 5, the key is 103 * 540 + 25 = 55645 and the map coordinates are
                        // (103, 514).
                        if ((cursorX + viewX) * 540 + viewY + cursorY == selectedCell) {
                            listArray = menuItems;
                            listOffset = 0;
                            listSelection = 0;
                            handleEvent(22);
                            return;
                        }
                        confirmMenu = savedMenu;
                        handleEvent(401);
                        buildCmdUrl(302);
                        appendSeparatedInt(viewX + cursorX);
                        appendSeparatedInt(539 - viewY - cursorY);
                        textBuffer.appendCharCode('&');
                        textBuffer.appendCharCode('q');
                        textBuffer.appendCharCode('=');
                        textBuffer.appendCode(302);
                        sendMessage();
                        return;
                    }
                    if (notice == 21) {
                        // Saves currentMenu in savedMenu for case 20, then opens screen 600 with
                        // an input delay of 10.
                        savedMenu = currentMenu;
                        handleEvent(600);
                        inputDelay = 10;
                        return;
                    }
                    if (notice == 22) {
                        // Cases 22 and 23 request fixed pages that use no selection data.
                        buildPageUrl(704);
                        textBuffer.appendString("!100704&ispage=1&type=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 23) {
                        buildPageUrl(1207);
                        textBuffer.appendString("!101207&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 24) {
                        // Page request with the map coordinates of the cursor cell.
                        buildPageUrl(100091);
                        textBuffer.appendString("&x=");
                        textBuffer.appendCode(viewX + cursorX);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(539 - viewY - cursorY);
                        flushCommands2();
                        return;
                    }
                    if (notice == 25) {
                        buildPageUrl(301);
                        // On menu 20 the target is the cursor cell; otherwise it is the selected
                        // town's stored coordinates. The two ints are the target minus 8, followed
                        // by the literal 16,16, so a target at (100, 60) sends 92 and 52.
                        if (currentMenu == 20) {
                            targetX = viewX + cursorX;
                            targetY = 539 - viewY - cursorY;
                        } else {
                            targetX = townCoords[selectedTown << 1];
                            targetY = townCoords[(selectedTown << 1) + 1];
                        }
                        appendSeparatedInt(targetX - 8);
                        appendSeparatedInt(targetY - 8);
                        textBuffer.appendString(",16,16!100301&ispage=1&pageNum=1&x=");
                        textBuffer.appendCode(targetX);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(targetY);
                        flushCommands2();
                        return;
                    }
                    if (notice == 26) {
                        deferredState = 3;
                        return;
                    }
                    if (notice == 27) {
                        // Sends 1404 with the cursor coordinates, returns to the current menu and
                        // shows a short information tip.
                        buildCmdUrl(1404);
                        textBuffer.appendString("&x=");
                        textBuffer.appendCode(viewX + cursorX);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(539 - viewY - cursorY);
                        sendMessage();
                        handleEvent(currentMenu);
                        dialogType = -1;
                        showTip("\u5df2\u6dfb\u52a0");
                        return;
                    }
                    if (notice == 28) {
                        // Returns to the current menu before requesting page 1401.
                        handleEvent(currentMenu);
                        buildPageUrl(1401);
                        textBuffer.appendString("!100071&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 29) {
                        // Cell details. Both branches index cellTypes and cellLevels with cursorX
                        // * mapColumns + cursorY, so cursor (2, 7) gives 67.
                        handleEvent(currentMenu);
                        dialogType = -1;
                        textBuffer.reset3();
                        // City cells (terrainType 50 and above) show name, coordinates, a level
                        // only when cityType is 6, then region, commander, prestige, legion, and a
                        // war state chosen from 0, 1, 2 or any other value.
                        if (terrainType >= 50) {
                            cellIndex = cursorX * mapColumns + cursorY;
                            tempValue = cellTypes[cellIndex];
                            textBuffer.appendString(cityName);
                            textBuffer.appendCharCode('(');
                            textBuffer.appendCode(viewX + cursorX);
                            textBuffer.appendCharCode(',');
                            textBuffer.appendCode(539 - viewY - cursorY);
                            textBuffer.appendCharCode(')');
                            if (cityType == 6) {
                                textBuffer.appendCode(cellLevels[cellIndex]);
                                textBuffer.appendCharCode('\u7ea7');
                            }
                            textBuffer.appendString("\n\u533a\u57df ");
                            textBuffer.appendString(regionName);
                            textBuffer.appendString("\n\u7edf\u5e05 ");
                            textBuffer.appendString(commanderName);
                            textBuffer.appendString("\n\u58f0\u671b ");
                            textBuffer.appendCode(prestige);
                            textBuffer.appendString("\n\u519b\u56e2 ");
                            if (legionName.equals("")) {
                                textBuffer.appendString("\u65e0");
                            } else {
                                textBuffer.appendString(legionName);
                            }
                            textBuffer.appendString("\n\u72b6\u6001 ");
                            if (warState == 0) {
                                textBuffer.appendString("\u548c\u5e73");
                            } else if (warState == 1) {
                                textBuffer.appendString("\u6218\u4e89");
                            } else if (warState == 2) {
                                textBuffer.appendString("\u514d\u6218");
                            } else {
                                textBuffer.appendString("\u4f11\u5047");
                            }
                            showMessage(textBuffer.toString());
                        } else {
                            // For terrain cells, the owner lines appear only when commanderName is
                            // not blank, and a bonus line only when bonusPercent is above 0.
                            cellIndex = cursorX * mapColumns + cursorY;
                            tempValue = cellTypes[cellIndex];
                            textBuffer.appendString(terrainNames[tempValue]);
                            textBuffer.appendCharCode('(');
                            textBuffer.appendCode(viewX + cursorX);
                            textBuffer.appendCharCode(',');
                            textBuffer.appendCode(539 - viewY - cursorY);
                            textBuffer.appendCharCode(')');
                            textBuffer.appendCode(cellLevels[cellIndex]);
                            textBuffer.appendCharCode('\u7ea7');
                            textBuffer.appendString("\n\u533a\u57df ");
                            textBuffer.appendString(regionName);
                            if (!commanderName.equals("")) {
                                textBuffer.appendString("\n\u7edf\u5e05 ");
                                textBuffer.appendString(commanderName);
                                textBuffer.appendString("\n\u58f0\u671b ");
                                textBuffer.appendCode(prestige);
                                textBuffer.appendString("\n\u519b\u56e2 ");
                                textBuffer.appendString(legionName);
                                textBuffer.appendString("\n\u57ce\u5e02 ");
                                textBuffer.appendString(cityName);
                            }
                            if (bonusPercent > 0) {
                                textBuffer.appendCharCode('\n');
                                // bonusResource 0, 1 and 2 each pick their own text, and every
                                // other value shares the last one.
                                if (bonusResource == 0) {
                                    textBuffer.appendString("\u589e\u52a0\u7cae\u98df\u57fa\u7840\u4ea7\u91cf");
                                } else if (bonusResource == 1) {
                                    textBuffer.appendString("\u589e\u52a0\u94a2\u94c1\u57fa\u7840\u4ea7\u91cf");
                                } else if (bonusResource == 2) {
                                    textBuffer.appendString("\u589e\u52a0\u77f3\u6cb9\u57fa\u7840\u4ea7\u91cf");
                                } else {
                                    textBuffer.appendString("\u589e\u52a0\u7a00\u77ff\u57fa\u7840\u4ea7\u91cf");
                                }
                                textBuffer.appendCode(bonusPercent);
                                textBuffer.appendCharCode('%');
                            }
                            textBuffer.appendCharCode('\n');
                            // Terrain type 0 gets a fixed line, and types 1 to 5, 8 and 9 each
                            // list three specialtyNames entries. Types 6, 7 and others add nothing
                            // after the newline.
                            if (terrainType == 0) {
                                textBuffer.appendString("\u53ef\u4ee5\u5efa\u7acb\u57ce\u5e02\n");
                            } else if (terrainType == 1) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[3]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[4]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[5]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (terrainType == 2) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[4]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[7]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[8]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (terrainType == 3) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[3]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[5]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[6]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (terrainType == 4) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[7]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[0]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[8]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (terrainType == 5) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[0]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[1]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[2]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (terrainType == 8) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[4]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[6]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[2]);
                                textBuffer.appendString("\u7b49\n");
                            } else if (terrainType == 9) {
                                textBuffer.appendString("\u7279\u4ea7\uff1a");
                                textBuffer.appendString(specialtyNames[1]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[8]);
                                textBuffer.appendString("\uff0c");
                                textBuffer.appendString(specialtyNames[2]);
                                textBuffer.appendString("\u7b49\n");
                            }
                            showMessage(textBuffer.toString());
                        }
                        dialogTitle = "\u8be6\u60c5";
                        return;
                    }
                    if (notice == 30) {
                        // Cases 30, 31, 32, 36 and 37 all call sendExpedition with modes 3, 0, 1,
                        // 4 and 2 and flush the result.
                        sendExpedition(3);
                        flushCommands2();
                        return;
                    }
                    if (notice == 31) {
                        sendExpedition(0);
                        flushCommands2();
                        return;
                    }
                    if (notice == 32) {
                        sendExpedition(1);
                        flushCommands2();
                        return;
                    }
                    if (notice == 33) {
                        // Request 1301 with targetTownId and the cursor coordinates.
                        buildPageUrl(1301);
                        textBuffer.appendString("!100031&ispage=1&type=1&tid=");
                        textBuffer.appendCode(targetTownId);
                        textBuffer.appendString("&x=");
                        textBuffer.appendCode(viewX + cursorX);
                        textBuffer.appendString("&y=");
                        textBuffer.appendCode(539 - viewY - cursorY);
                        flushCommands2();
                        return;
                    }
                    if (notice == 34) {
                        // Confirmation tip (dialogType 0) with confirmMenu set to 20.
                        confirmMenu = 20;
                        dialogType = 0;
                        showTip("\u786e\u5b9a\u5ba3\u6218\u5417?");
                        return;
                    }
                    if (notice == 35) {
                        // On a city cell, netState switches to targetTownId, currentMenu resets to
                        // 201 and the town is entered. On other terrain, page 1208 is requested
                        // for the cursor coordinates.
                        if (terrainType >= 50) {
                            netState(targetTownId);
                            currentMenu = 201;
                            enterTown();
                            return;
                        }
                        buildPageUrl(1208);
                        appendSeparatedInt(viewX + cursorX);
                        appendSeparatedInt(539 - viewY - cursorY);
                        textBuffer.appendString("!101208&ispage=1&buildingId=-1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 36) {
                        sendExpedition(4);
                        flushCommands2();
                        return;
                    }
                    if (notice == 37) {
                        sendExpedition(2);
                        flushCommands2();
                        return;
                    }
                    if (notice == 38) {
                        buildPageUrl(100081);
                        textBuffer.appendString("&ispage=1&receiver=");
                        // commanderName goes through readString for the receiver parameter.
                        // playerName is cleared again right after, so it only holds the value
                        // during this append.
                        playerName = readString(commanderName);
                        textBuffer.appendString(playerName);
                        playerName = null;
                        flushCommands2();
                        return;
                    }
                    if (notice == 40) {
                        // reset the battle panel layout before requesting the battle
                        battleTimer = 1000;
                        battleStep = -2;
                        panelLeft = panelMargin;
                        reinforcementCount = 0;
                        battlePhase = 2;
                        // With the defaults, the panel width is 176 - 12 - 12 = 152, the row
                        // height is 21 and the panel height is 20 * 6 + 2 = 122.
                        panelWidth = screenWidth - panelMargin - panelMargin;
                        rowHeight = fontHeight + 1;
                        panelHeight = fontHeight * 6 + 2;
                        battleStatus = "\u8bf7\u7b49\u5f85\u4e0b\u4e00\u56de\u5408";
                        battleScroll = 0;
                        // Both are reset to -1000, a value outside every slot index, and the cell
                        // selection is cleared.
                        foundSlot = -1000;
                        lastMark = -1000;
                        selectedCell = -1;
                        // Opens screen 401 and requests battle battleId via 1108.
                        handleEvent(401);
                        buildCmdUrl(1108);
                        appendSeparatedInt(battleId);
                        sendMessage();
                        return;
                    }
                    if (notice == 41) {
                        // Stance list. Codes 50 to 52 come back as stances 0 to 2 in the case for
                        // 50 to 52. inputDelay 30 holds off input after the list opens.
                        menuItems.clear();
                        menuItems.addInt(50);
                        menuItems.addInt(51);
                        menuItems.addInt(52);
                        listArray = menuItems;
                        handleEvent(4);
                        listOffset = 0;
                        listSelection = 0;
                        inputDelay = 30;
                        return;
                    }
                    if (notice == 42) {
                        // Unit list for tactics, with each item set to the unit value + 170. For
                        // playerSide 0 it walks defenders, then reinforcements, mapping index i >=
                        // defenderCount to i + reinforcementOffset - defenderCount. With 5
                        // defenders and 2 reinforcements, it reads 0 to 4, 16 and 17.
                        menuItems.clear();
                        loopIndex = 0;
                        if (playerSide == 0) {
                            while (loopIndex < defenderCount + reinforcementCount) {
                                cellIndex = loopIndex;
                                if (loopIndex >= defenderCount) {
                                    cellIndex = loopIndex + reinforcementOffset - defenderCount;
                                }
                                menuItems.addInt(defenderUnits[cellIndex] + 170);
                                loopIndex++;
                            }
                        } else {
                            while (loopIndex < attackerCount) {
                                menuItems.addInt(attackerUnits[loopIndex] + 170);
                                loopIndex++;
                            }
                        }
                        listArray = menuItems;
                        handleEvent(4);
                        listOffset = 0;
                        listSelection = 0;
                        inputDelay = 30;
                        return;
                    }
                    if (notice == 43) {
                        // Orders for all units: orderUnit -1 and orderGroup (playerSide + 1) / 2,
                        // which is 0 for side 0 and 1 for side 1. Then screen 30 opens.
                        orderUnit = -1;
                        orderGroup = (playerSide + 1) / 2;
                        handleEvent(30);
                        return;
                    }
                    if (notice == 45) {
                        // Cases 45 and 49 shift orderGroup by 100 in opposite directions and
                        // return to screen 30.
                        orderGroup += 100;
                        handleEvent(30);
                        return;
                    }
                    if (notice == 46) {
                        // Returns to the current menu and resets battleCursor to its starting -11.
                        handleEvent(currentMenu);
                        battleCursor = -11;
                        return;
                    }
                    if (notice == 47) {
                        // orderUnit 0 limits the next order to the first unit.
                        orderUnit = 0;
                        handleEvent(30);
                        return;
                    }
                    if (notice == 49) {
                        orderGroup -= 100;
                        handleEvent(30);
                        return;
                    }
                    if (notice >= 50 && notice < 53) {
                        // Sets stance notice - 50 (0 to 2) on the unit matching orderUnit, or on
                        // every unit when orderUnit is negative. Side 0 changes attacker stances
                        // and other sides change defender stances. Reinforcement slots from
                        // reinforcementOffset are not walked here.
                        tempValue = notice - 50;
                        loopIndex = 0;
                        if (playerSide == 0) {
                            while (loopIndex < attackerCount) {
                                if (orderUnit == loopIndex || orderUnit < 0) {
                                    attackerStances[loopIndex] = tempValue;
                                }
                                loopIndex++;
                            }
                        } else {
                            while (loopIndex < defenderCount) {
                                if (orderUnit == loopIndex || orderUnit < 0) {
                                    defenderStances[loopIndex] = tempValue;
                                }
                                loopIndex++;
                            }
                        }
                        refreshCurrent();
                        return;
                    }
                    if (notice == 60) {
                        // Building pages for the selected slot send buildingId, position
                        // (selectedSlot - 39) and level. Slot 45 at level 3 sends position 6 and
                        // level 3. This case also passes the id, 1 and the position as ints first.
                        buildPageUrl(511);
                        appendSeparatedInt(slotIds[selectedSlot]);
                        appendSeparatedInt(1);
                        appendSeparatedInt(selectedSlot - 39);
                        textBuffer.appendString("!101201&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 61) {
                        // Cases 61 and 68 build the same 801 request for the selected slot.
                        buildPageUrl(801);
                        appendSeparatedInt(slotIds[selectedSlot]);
                        textBuffer.appendString("!100801&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 62) {
                        buildPageUrl(513);
                        textBuffer.appendString("!502!503!701!806!100806&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 63) {
                        // Chains 502 and 511 with the slot id, 9 and the position before the 1801
                        // page.
                        buildPageUrl(701);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(502);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(511);
                        appendSeparatedInt(slotIds[selectedSlot]);
                        appendSeparatedInt(9);
                        appendSeparatedInt(selectedSlot - 39);
                        textBuffer.appendString("!1801&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 64) {
                        // Same shape as case 63, with 10 instead of 9 and page 1805.
                        buildPageUrl(502);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(511);
                        appendSeparatedInt(slotIds[selectedSlot]);
                        appendSeparatedInt(10);
                        appendSeparatedInt(selectedSlot - 39);
                        textBuffer.appendString("!1805!101805&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 65) {
                        buildPageUrl(710);
                        textBuffer.appendString("!1701!101701&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 66) {
                        buildPageUrl(1501);
                        textBuffer.appendString("&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 67) {
                        buildPageUrl(513);
                        textBuffer.appendString("!100010&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 68) {
                        buildPageUrl(801);
                        appendSeparatedInt(slotIds[selectedSlot]);
                        textBuffer.appendString("!100801&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 69) {
                        buildPageUrl(901);
                        textBuffer.appendString("!100900&ispage=1&buildingId=");
                        textBuffer.appendCode(slotIds[selectedSlot]);
                        textBuffer.appendString("&position=");
                        textBuffer.appendCode(selectedSlot - 39);
                        textBuffer.appendString("&level=");
                        textBuffer.appendCode(slotLevels[selectedSlot]);
                        flushCommands2();
                        return;
                    }
                    if (notice == 70) {
                        // Resets eventPage to 0 before requesting page 2001 with fixed parameters.
                        eventPage = 0;
                        buildPageUrl(2001);
                        textBuffer.appendString(",0,1,5!2001,1,1,5!102001&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 71) {
                        // Resets itemPage to 0 before requesting page 1601 starting from 1.
                        itemPage = 0;
                        buildPageUrl(1601);
                        appendSeparatedInt(1);
                        textBuffer.appendString("!101601&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 72) {
                        buildPageUrl(2101);
                        appendSeparatedInt(1);
                        appendSeparatedInt(5);
                        flushCommands2();
                        return;
                    }
                    if (notice == 73) {
                        // Cases 73 to 77 and 98 to 100 request fixed pages that depend on no
                        // selection.
                        buildPageUrl(206);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(100210);
                        textBuffer.appendString("&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 74) {
                        buildPageUrl(901);
                        textBuffer.appendCharCode('!');
                        textBuffer.appendCode(100900);
                        textBuffer.appendString("&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 75) {
                        buildPageUrl(701);
                        textBuffer.appendString("!710!100061&ispage=1&type=0");
                        flushCommands2();
                        return;
                    }
                    if (notice == 76) {
                        buildPageUrl(710);
                        textBuffer.appendString("!706!100064&type=1&ispage=1");
                        flushCommands2();
                        return;
                    }
                    if (notice == 77) {
                        buildPageUrl(710);
                        textBuffer.appendString("!706!707!100065&ispage=1&siid=49&type=0");
                        flushCommands2();
                        return;
                    }
                    if (notice == 80) {
                        // Sends the chat message, then falls through to refreshCurrent at the end.
                        sendChatMessage();
                    } else {
                        if (notice == 81) {
                            // Switches to chat screen 40 and draws the text that gameUi reads for
                            // textId.
                            handleEvent(40);
                            drawText(gameUi.readText(textId));
                            return;
                        }
                        if (notice == 82) {
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice >= 83 && notice <= 85) {
                            // Selects chat channel 0, 1 or 2 and rebuilds the list before showing
                            // it.
                            chatChannel = notice - 83;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 87) {
                            // Built like menu 7. A shown channel (1) lists 114 to 117, its hide
                            // code, and a hidden one lists 110 to 113.
                            menuItems.clear();
                            menuItems.addInt((showSystemChat << 2) + 110);
                            menuItems.addInt((showWorldChat << 2) + 111);
                            menuItems.addInt((showLegionChat << 2) + 112);
                            menuItems.addInt((showPrivateChat << 2) + 113);
                            listArray = menuItems;
                            listOffset = 0;
                            listSelection = 0;
                            handleEvent(4);
                            return;
                        }
                        if (notice == 90) {
                            // Cases 90 to 93 show an overlay and 94 to 97 hide it, each then
                            // re-entering currentMenu. Only the town overlay also sets mapDirty.
                            showMapGrid = 1;
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice == 91) {
                            showMapTowns = 1;
                            handleEvent(currentMenu);
                            mapDirty = 1;
                            return;
                        }
                        if (notice == 92) {
                            showMapNames = 1;
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice == 93) {
                            showMapRoutes = 1;
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice == 94) {
                            showMapGrid = 0;
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice == 95) {
                            showMapTowns = 0;
                            handleEvent(currentMenu);
                            mapDirty = 1;
                            return;
                        }
                        if (notice == 96) {
                            showMapNames = 0;
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice == 97) {
                            showMapRoutes = 0;
                            handleEvent(currentMenu);
                            return;
                        }
                        if (notice == 98) {
                            buildPageUrl(3000);
                            textBuffer.appendString("&pageNum=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 99) {
                            buildPageUrl(513);
                            textBuffer.appendCharCode('!');
                            textBuffer.appendCode(100512);
                            textBuffer.appendString("&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 100) {
                            buildPageUrl(710);
                            textBuffer.appendCharCode('!');
                            textBuffer.appendCode(40002);
                            textBuffer.appendString("&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 110) {
                            // Cases 110 to 113 turn a chat filter on and 114 to 117 turn it off.
                            // Each rebuilds the chat list and returns to screen 40.
                            showSystemChat = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 111) {
                            showWorldChat = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 112) {
                            showLegionChat = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 113) {
                            showPrivateChat = 1;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 114) {
                            showSystemChat = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 115) {
                            showWorldChat = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 116) {
                            showLegionChat = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 117) {
                            showPrivateChat = 0;
                            refreshChatList();
                            handleEvent(40);
                            return;
                        }
                        if (notice == 120) {
                            // Cases 120 to 144 request pages 703 and 513 with fixed fid, type or
                            // panel values. 120 and 124 pass townIds[selectedTown], and the 513
                            // panels pass the id of slot 43, position 4.
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=20&tid=");
                            textBuffer.appendCode(townIds[selectedTown]);
                            flushCommands2();
                            return;
                        }
                        if (notice == 121) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101204&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 122) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=8&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 123) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=5");
                            flushCommands2();
                            return;
                        }
                        if (notice == 124) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=21&tid=");
                            textBuffer.appendCode(townIds[selectedTown]);
                            flushCommands2();
                            return;
                        }
                        if (notice == 125) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101204&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=3");
                            flushCommands2();
                            return;
                        }
                        if (notice == 126) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=4&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 127) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 128 || notice == 131 || notice == 134 || notice == 137) {
                            // Four codes share one request for the slot holding building type 11.
                            // findSlotOf returns -1 when there is none, and that case shows an
                            // information tip instead.
                            foundSlot = findSlotOf(11);
                            if (foundSlot == -1) {
                                dialogType = -1;
                                showTip("\u6ca1\u6709\u4ea4\u6613\u6240 \u4e0d\u80fd\u8d2d\u4e70");
                                return;
                            }
                            buildPageUrl(710);
                            // Uses the found slot's id, position and level, so slot 50 gives
                            // position 11.
                            textBuffer.appendString("!1701!101701&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[foundSlot]);
                            textBuffer.appendString("&position=");
                            textBuffer.appendCode(foundSlot - 39);
                            textBuffer.appendString("&level=");
                            textBuffer.appendCode(slotLevels[foundSlot]);
                            flushCommands2();
                            return;
                        }
                        if (notice == 129) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=7&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 130) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=2");
                            flushCommands2();
                            return;
                        }
                        if (notice == 132) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=6&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 133) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=3");
                            flushCommands2();
                            return;
                        }
                        if (notice == 135) {
                            buildPageUrl(703);
                            textBuffer.appendString("!100063&ispage=1&fid=5&tid=-1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 136) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101205&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            textBuffer.appendString("&panel=4");
                            flushCommands2();
                            return;
                        }
                        if (notice == 138) {
                            buildPageUrl(513);
                            textBuffer.appendString("!101203&ispage=1&buildingId=");
                            textBuffer.appendCode(slotIds[43]);
                            flushCommands2();
                            return;
                        }
                        if (notice == 139) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100516&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 140) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=1&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 141) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=2&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 142) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=3&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 143) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100515&type=4&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 144) {
                            buildPageUrl(513);
                            textBuffer.appendString("!100511&ispage=1");
                            flushCommands2();
                            return;
                        }
                        if (notice == 145) {
                            // Cases 145 and 146 pass fixed strings to writeString, then reach
                            // refreshCurrent.
                            writeString("wap://portal.example/mulitad.do?adid=7471");
                        } else if (notice == 146) {
                            writeString("wap://portal.example");
                        } else {
                            if (notice >= 200) {
                                // notice - 200 is the town index that case 17 encoded into the
                                // list.
                                selectedTown = notice - 200;
                                enterTown();
                                return;
                            }
                            if (notice < 170) {
                                // Any other code below 170, including negative ones, ends here
                                // with no effect and no refresh.
                                return;
                            }
                            // Tactic codes 170 to 199 set tactic notice - 170. Side 0 updates
                            // attackers by orderUnit. Other sides walk main defenders and
                            // reinforcements with the same index mapping as case 42.
                            tempValue = notice - 170;
                            loopIndex = 0;
                            if (playerSide == 0) {
                                while (loopIndex < attackerCount) {
                                    if (orderUnit == loopIndex || orderUnit < 0) {
                                        attackerTactics[loopIndex] = tempValue;
                                    }
                                    loopIndex++;
                                }
                            } else {
                                while (loopIndex < defenderCount + reinforcementCount) {
                                    cellIndex = loopIndex;
                                    if (loopIndex >= defenderCount) {
                                        cellIndex = loopIndex + reinforcementOffset - defenderCount;
                                    }
                                    // && binds tighter than ||, so there are three alternatives.
                                    // orderUnit < 0 hits every unit. Group 1 matches orderUnit
                                    // against a main defender index. Group 2 matches orderUnit +
                                    // reinforcementOffset against a reinforcement slot, so
                                    // orderUnit 1 hits index 17.
                                    if (orderUnit < 0 || orderGroup == 1 && orderUnit == loopIndex
                                            || orderGroup == 2 && orderUnit + reinforcementOffset == cellIndex) {
                                        defenderTactics[cellIndex] = tempValue;
                                    }
                                    loopIndex++;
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
     * Runs when the build queue is full. Below a limit of 5 it asks a question (dialogType 0) and
     * leaves notice at 75 when recruitNoticeCount is positive, or 77 otherwise. dispatchAction
     * handles those codes with pages 701 and 710. At a limit of 5 or more, it shows an information
     * tip only.
     */
    private void handleQueueFull() {
        if (queueLimit < 5) {
            dialogType = 0;
            if (recruitNoticeCount > 0) {
                notice = 75;
                showTip("\u5efa\u9020\u961f\u5217\u5df2\u6ee1\uff0c\u662f\u5426\u4f7f\u7528\u5b9d\u7269(\u5f81\u52df\u544a\u793a)\u63d0\u5347\u5efa\u9020\u961f\u5217\u4e0a\u9650\uff1f");
                return;
            }
            notice = 77;
            showTip("\u5efa\u9020\u961f\u5217\u5df2\u6ee1\uff0c\u662f\u5426\u8d2d\u4e70\u5b9d\u7269(\u5f81\u52df\u544a\u793a)\u63d0\u5347\u5efa\u9020\u961f\u5217\u4e0a\u9650\uff1f");
            return;
        }
        dialogType = -1;
        showTip("\u5efa\u9020\u961f\u5217\u5df2\u6ee1(5\u4e2a)\uff0c\u8bf7\u7b49\u5f85\u5efa\u9020\u5b8c\u6210");
    }
}
