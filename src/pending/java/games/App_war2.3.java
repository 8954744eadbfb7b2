/*
 * Draws a status strip and an icon column for a strategy-game screen, and routes numbered screen
 * events. handleEvent is the central switch: it does per-event setup, moves the old currentEvent
 * into abandonCount, stores the new event, updates the remembered default, menu and scene events,
 * and then cleans up after the screen being left. showTip, showMessage and setMode all open their
 * text through event 10. loadMenuActions, event 21 and buildActionMenu each fill a shared list and
 * point activeList at it, so only the list built most recently is live.
 */
package games;

import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

public class App_war2 extends PaintCommands
{
	private int phase = 1;
	private int stage = 0;
	private int subStage = 0;
	private int stepIndex = 0;
	private int tileIndex;
	private int colCount;
	private int displayNumber;
	private int slot;
	private int actionIcon;
	private int cursorX2;
	private int cursorY2;
	private int centerX;
	private int cursorX;
	private int cursorY;
	private int rowHeight;
	private int textY;
	private int screenWidth = 176;
	private int screenHeight = 208;
	private int margin = 20;
	private int boardY;
	private int boardX;
	private int activeSlot = 39;
	private int stateCode = 3;
	private int currentEvent;
	private int attackCount;
	private int abandonCount;
	private int defaultEvent = 201;
	private int lastMenuEvent;
	private int lastScene;
	private SCImage currentImage;
	private SCImage backgroundImage;
	private SCImage baseImage;
	private SCImage bonusIcon;
	private SCImage bannerImage;
	private SCImage bombIcon;
	private SCImage keyIcon;
	private SCImage keyIcon2;
	private SCImage boostIcon;
	private SCImage mail2Icon;
	private SCImage l2Icon;
	private SCImage tileImage;
	private int[] cellLoaded = new int[15];
	private int[] buildingLevels = new int[73];
	private int[] unitFlags = new int[73];
	private int[] buildingLevelsList = new int[73];
	private SCV8String textBuffer = new SCV8String();
	private int cardTop;
	private int listTop;
	private int activePlayer;
	private int storedY;
	private int dialogCode = -444;
	private SCV8Array activeList;
	private SCV8Array actionList = new SCV8Array();
	private SCV8Array chatArray = new SCV8Array();
	private String[] buildingNames = new String[22];
	private String[] itemNames = new String[160];
	private int bottomGap = margin;
	private int[] historyTimes = new int[5];
	private int mapWidth = 30;
	private int cursorCol;
	private int cursorRow;
	private String[] terrainNames = new String[11];
	private int[] cellTerrain = new int[1024];
	private int cityIndex;
	private String[] chatLines = new String[100];
	private int[] cityCoords = new int[200];
	private int commandCount;
	private String commandText2;
	private int battleResult;
	private int barHeight;
	private int chatMode = -1;
	private int flashTimer;
	private int actionDone;
	private int chatType;
	private String hintTitle;
	private int tipIndex;
	private int tipCounter;
	private int flipX = 1;
	private int scaleY = 1;
	private int animFrame;
	private int animCount;
	private int commandCounter;
	private int frameCounterB;
	private int frameCounterD;
	private GameUI1 gameUi;
	private int dialogState;
	private String dialogText;
	private String errorDetail;
	private int connectionState;
	private int dialogState2;
	private int menuStateE;
	private int menuStateF;
	private int menuStateG;
	private int menuStateH;
	private int menuStateL;
	private int listOffsetA;
	private int listOffsetB;
	private int listIndex;
	private int listOffsetC;
	private int activeSubTab;
	private int freeFlag;
	private int freeFlag2;
	private int menuStateP;
	private int listYOffset1;
	private int listYOffset2;
	private int listYOffset3;
	private int armyCount3;
	private int guardPage = 4;
	private SCV8Array queueCounts = new SCV8Array();
	private SCV8Array queueTypes = new SCV8Array();
	private SCV8Array queueTimes = new SCV8Array();
	private SCV8Array cardTrashArray = new SCV8Array();
	private SCV8Array cardMarketArray = new SCV8Array();
	private SCV8Array cardBonusArray = new SCV8Array();
	private int scrollOffset;
	private int dialogPending;
	private int buildTimeBonus = 5;

	/**
	 * Tiles tileImage every 16 pixels along boardY, then shows a loading label when actionDone is
	 * 1, or else the current city's name with its coordinates. The coordinates are read from
	 * cityCoords at 2*cityIndex and 2*cityIndex+1, so cityIndex 3 reads entries 6 and 7.
	 */
	private void drawLoadingBar()
	{
		tileIndex = 0;
		// With screenWidth 176 this runs for tileIndex 0 to 10, giving eleven tiles; the last
		// starts at x 160.
		while (16 * tileIndex < screenWidth)
		{
			board.a(tileImage, 16 * tileIndex, boardY, 1);
			++tileIndex;
		}
		board.a(backgroundImage, 16, 2);
		board.b(10534762);
		// The subtraction binds before the shift, so this halves the gap between margin and boardY
		// and adds one; boardY 40 gives (20 >> 1) + 1 = 11.
		centerX = (boardY - margin >> 1) + 1;
		if (actionDone == 1)
		{
			board.a("正在载入", 32, centerX, 0);
		}
		else
		{
			// "name(x,y)"
			textBuffer.b();
			textBuffer.a(chatLines[cityIndex]);
			textBuffer.a(40);
			textBuffer.b(cityCoords[cityIndex << 1]);
			textBuffer.a(44);
			textBuffer.b(cityCoords[(cityIndex << 1) + 1]);
			textBuffer.a(41);
			board.a(textBuffer, 32, centerX, 0);
		}

		// The command text appears only when commandCount is positive and flipX is nonzero. The
		// first call's return value is used as the block height, and textY sits the block above
		// bottomGap: a height of 30 gives 208 - 20 - 30 = 158.
		if (commandCount > 0 && flipX != 0)
		{
			rowHeight = board.a(commandText2, 0, 0, 0, screenWidth, 0, 1);
			textY = screenHeight - bottomGap - rowHeight;
			board.b(4473924);
			board.b(0, textY, screenWidth, rowHeight);
			board.b(battleResult);
			colCount = board.a(commandText2, 0, textY, 0, screenWidth, 0, 0);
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
					board.a(keyIcon2, screenWidth - 10, textY, 32);
				}
				else
				{
					board.a(keyIcon, screenWidth - 10, textY, 32);
				}
				textY += 22;
			}
			if (animCount != 0)
			{
				if (frameCounterD > 0)
				{
					board.a(l2Icon, screenWidth - 10, textY, 32);
				}
				else if (animCount == 2)
				{
					board.a(bonusIcon, screenWidth - 10, textY, 32);
				}
				else
				{
					board.a(bannerImage, screenWidth - 10, textY, 32);
				}
				textY += 22;
			}
			if (animFrame == 1)
			{
				if (frameCounterD > 0)
				{
					board.a(mail2Icon, screenWidth - 10, textY, 32);
				}
				else
				{
					board.a(baseImage, screenWidth - 10, textY, 32);
				}
				textY += 22;
			}
			if (commandCounter > 0)
			{
				if (frameCounterD > 0)
				{
					board.a(boostIcon, screenWidth - 10, textY, 32);
				}
				else
				{
					board.a(bombIcon, screenWidth - 10, textY, 32);
				}
			}
		}

	}

	/**
	 * Stores the text, resets the tip index and scroll offset, sets the title, then switches to
	 * event 10, which also zeroes tipCounter.
	 */
	private void showTip(String text)
	{
		dialogText = text;
		dialogState2 = 1;
		tipIndex = 0;
		chatType = 1;
		hintTitle = "提示";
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
	 * digit and six times the ones digit of displayNumber; 47 gives shifts of 24 and 42. A
	 * displayNumber of 100 or more makes the tens shift 60 or larger.
	 */
	private void drawCounter()
	{
		cursorX2 += 6;
		board.a(cursorX2, cursorY2, 6, 8);
		board.a(currentImage, cursorX2 - 60, cursorY2);
		cursorX2 += 6;
		board.a(cursorX2, cursorY2, 6, 8);
		board.a(currentImage, cursorX2 - displayNumber / 10 * 6, cursorY2);
		cursorX2 += 7;
		board.a(cursorX2, cursorY2, 6, 8);
		board.a(currentImage, cursorX2 - displayNumber % 10 * 6, cursorY2);
	}

	/**
	 * Mode 255 does nothing. Any other mode clears connectionState, sets dialogCode to 800, makes
	 * the last menu the return target, and shows a network-error prompt that asks whether to quit.
	 */
	public final void setMode(int mode)
	{
		if (mode != 255)
		{
			connectionState = 0;
			dialogCode = 800;
			attackCount = lastMenuEvent;
			textBuffer.b();
			textBuffer.a("当前网络异常...确定退出游戏？");
			showMessage(textBuffer.toString());
		}
	}

	// Replaces the entry at the given index.
	private static void appendPair(SCV8Array array, int index, int value)
	{
		array.b(index);
		array.a(value, index);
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
			actionList.b();
			actionList.a(20);
			actionList.a(1);
			actionList.a(15);
			actionList.a(3);
			actionList.a(28);
			actionList.a(23);
			actionList.a(25);
			actionList.a(24);
			actionList.a(26);
			actionList.a(17);
			actionList.a(7);
			actionList.a(145);
			activeList = actionList;
			cardTop = activePlayer;
			listTop = storedY;
			// Cells are stored row-major, so row 2, column 5 on the 30-wide map reads entry 65.
			// Values of 50 or more fall back to 10, the last of the 11 terrain names.
			actionIcon = cellTerrain[mapWidth * cursorRow + cursorCol];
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
			tipCounter = 0;
		}
		else if (event == 40)
		{
			gameUi.a("L", 0, barHeight + 1);
			gameUi.b("L");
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
				menuStateL = 0;
				listOffsetA = 0;
				listOffsetB = 0;
				listIndex = 0;
				listOffsetC = 2;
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
				if (queueCounts.a_4(0) < 2 && queueTypes.a_4(0) == 0 && queueTimes.a_4(0) < 60)
				{
					freeFlag = 0;
				}
				else if (queueTypes.a_4(0) != 3)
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
				if (cardTrashArray.a_4(0) < 2 && cardMarketArray.a_4(0) == 0 && cardBonusArray.a_4(0) < 60)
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
			gameUi.c("L");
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
		actionList.b();
		actionList.a(0);
		actionList.a(1);
		actionList.a(2);
		actionList.a(3);
		actionList.a(23);
		actionList.a(25);
		actionList.a(17);
		actionList.a(7);
		actionList.a(145);
		activeList = actionList;
		itemNames[0] = buildingNames[buildingLevels[activeSlot]];
	}

	/**
	 * Rebuilds chatArray for the selected slot: an optional icon entry first, then the available
	 * actions, and always 12 at the end. The list position resets to zero.
	 */
	private void buildActionMenu()
	{
		chatArray.b();
		int iconIndex;
		if (buildingLevelsList[activeSlot] > 0)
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
			chatArray.a(actionIcon);

		if (actionDone != 1)
		{
			// When actionDone is 1 only the icon and 12 remain. Otherwise an empty slot offers 9,
			// and a flagged slot offers 13 and 14 only when its history time exceeds
			// buildTimeBonus and is not 99999.
			if (buildingLevels[activeSlot] == 0)
			{
				chatArray.a(9);
			}
			else if (unitFlags[activeSlot] != 0)
			{
				// slot is read after this call, and a negative value adds no actions.
				findSlot(activeSlot);
				if (slot >= 0)
				{
					if (historyTimes[slot] > buildTimeBonus && historyTimes[slot] != 99999)
					{
						chatArray.a(13);
						chatArray.a(14);
					}
				}
			}
			else
			{
				chatArray.a(10);
				if (buildingLevelsList[activeSlot] > 0)
				{
					// 11 is left out only for a level 1 building whose list count is exactly 1.
					if (buildingLevels[activeSlot] != 1 || buildingLevelsList[activeSlot] > 1)
						chatArray.a(11);
				}
			}
		}
		chatArray.a(12);
		activeList = chatArray;
		cardTop = 0;
		listTop = 0;
	}
}
