/*
 * Runs a grid-map game session by building command text in textBuffer through the inherited
 * helpers and sending it, while keeping local tables of units, node links, the visible map window
 * and recent removals. startGame clears the unit tables and either sends its message at once or
 * leaves it half built for loadLevel to extend and send. centerViewport turns a server coordinate
 * into a clamped window and requests it through requestMapRegion, and sendExpedition reuses that
 * window's focus point. Fields such as loopIndex and slotIndex are shared loop counters, so one
 * method can overwrite a value another left there.
 */
package games;

import unnamed.PaintCommands;
import dalroria.SCImage;
import dalroria.SCV8String;

/**
 * Keeps all game state in fields and sends it out through the textBuffer and message helpers of
 * PaintCommands.
 */
public class App_war2 extends PaintCommands {
	private int imagesOwned = 1;
	private int modeFlag = 0;
	private int subMode = 0;
	private int loopIndex;
	private int slotIndex;
	private int scratchValue;
	private int availableCount;
	private int spareValue;
	private int reserveValue;
	private int layoutWidth = 104;
	private int layoutHeight = 88;
	private int rowSpacing = 22;
	private int offsetX;
	private int cellWidth = 20;
	private int cellHeight = 20;
	private int margin = 10;
	private int cursorCol;
	private int cursorRow;
	private int selectCol;
	private int selectRow;
	private int dragCol;
	private int dragRow;
	private int scrollCol;
	private int scrollRow;
	/**
	 * Starts at 39, but loadLevel always replaces it with 1 + unitBase.
	 */
	private int selectedUnit = 39;
	private int savedMode;
	/**
	 * Holds x,y pairs, so its 78 entries give 39 points, one per entry of the four link arrays.
	 */
	private int[] nodeCoords = new int[78];
	private int refreshState = 3;
	private int levelId = 201;
	private SCImage backgroundImage;
	private SCImage[] images = new SCImage[15];
	private int[] imageStates = new int[15];
	private int unitBase;
	private int[] unitTypes = new int[73];
	private int[] unitRemoved = new int[73];
	private int[] unitIds = new int[73];
	private int[] unitKinds = new int[73];
	/**
	 * Set to 11 only by startGame, so the next loadLevel appends to the message already in
	 * textBuffer instead of starting a new one; loadLevel then sets it back to 12.
	 */
	private int requestMode = 12;
	/**
	 * The four link arrays are indexed by node and hold another node index, or -1 where a node has
	 * no link that way.
	 */
	private int[] nextLinks = new int[39];
	private int[] prevLinks = new int[39];
	private int[] leftLinks = new int[39];
	private int[] rightLinks = new int[39];
	private SCV8String textBuffer = new SCV8String();
	private String pendingText;
	private int activeSlots;
	private int historySize = 5;
	/**
	 * slotTimers and slotUnits share an index; activeSlots counts slots taken and is checked
	 * against historySize before each removal.
	 */
	private int[] slotTimers = new int[5];
	private int[] slotUnits = new int[5];
	private int historyPos;
	/**
	 * A ring of the last historySize selected units; historyPos always points at the entry to
	 * overwrite next.
	 */
	private int[] history = new int[5];
	private int viewActive;
	private int turnFlag = 1;
	private int markerRow;
	private int markerCol;
	private int viewY;
	private int viewX;
	private int viewHeight = 30;
	private int viewWidth = 30;
	private int viewHalf = 10;
	private int edgeLimit = 10;
	private int focusOffsetY;
	private int focusOffsetX;
	private int scrollStep;
	private int hoverIndex;
	/**
	 * Only the first viewHeight * viewWidth entries (900 with the defaults) are cleared by
	 * centerViewport.
	 */
	private int[] mapCells = new int[1024];
	private int selectedCity = -1;
	private int currentPlayer;
	private int[] playerIds = new int[100];
	private int inputState = 32;
	private int screenState = 80;
	private int needsRedraw;
	private int frameCounter;
	private int specialUnitCount;
	private int pendingAction = -1;
	private int levelProgress;
	private int levelScore;
	private int[] availableTypes = new int[17];
	private int[] typeAvailable = new int[21];
	private int trackedKindCount;

	private void startGame() {
		this.screenState = 2;
		this.scrollStep = 0;
		this.needsRedraw = 1;
		this.frameCounter = 0;
		// The message starts with the current player's id followed by fixed codes, each set off by
		// char 33.
		this.buildCmdUrl(505);
		this.appendSeparatedInt(this.playerIds[this.currentPlayer]);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(513);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1207);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1805);
		this.handleEvent(this.levelId);
		this.loopIndex = 0;

		// Resets type, removed flag and kind for all 73 units; unitIds keeps its old values.
		while (this.loopIndex < 73) {
			this.unitTypes[this.loopIndex] = 0;
			this.unitRemoved[this.loopIndex] = 0;
			this.unitKinds[this.loopIndex] = 0;
			++this.loopIndex;
		}

		// Level 20 sends its message here and leaves pendingAction = 3 for later handling. Every
		// other level keeps the message open and lets loadLevel append and send it.
		if (this.levelId == 20) {
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(810);
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(806);
			this.sendMessage();
			this.pendingAction = 3;
		} else {
			this.requestMode = 11;
			this.loadLevel(this.levelId);
		}

		this.inputState = 32;
	}

	private void sendExpedition(int expeditionType) {
		this.buildPageUrl(513);
		this.textBuffer.appendString("!100017&init=1&ispage=1&endX=");
		// viewX + focusOffsetX gives back the x that centerViewport was asked for.
		this.textBuffer.appendCode(this.viewX + this.focusOffsetX);
		this.textBuffer.appendString("&endY=");
		// Undoes the row flip: with viewY 29 and focusOffsetY 10 the row is 39, giving endY = 500,
		// the original server y. Does not call sendMessage itself.
		this.textBuffer.appendCode(539 - this.viewY - this.focusOffsetY);
		this.textBuffer.appendString("&expeditionType=");
		this.textBuffer.appendCode(expeditionType);
	}

	private void centerViewport(int x, int y) {
		// Resetting this first means requestMapRegion always adds its extra code for requests made
		// from here.
		this.selectedCity = -1;
		// map rows run against the server's y coordinate (0..539)
		this.viewY = 539 - y;
		this.viewX = x;
		int requestedY = this.viewY;
		int requestedX = this.viewX;
		this.viewActive = 1;
		// Moves the window so the requested point sits viewHalf cells in from the top-left.
		// Example: x = 100, y = 500 gives viewY 39 to 29 and viewX 100 to 90.
		this.viewY -= this.viewHalf;
		this.viewX -= this.viewHalf;
		this.markerRow = this.viewHalf + 3;
		this.markerCol = 2;
		// Near the top edge the window is pinned at row 0 and the marker row becomes the requested
		// row itself. For example, y = 535 gives viewY -6, which is clamped to 0, so markerRow =
		// 4.
		if (this.viewY < 0) {
			this.viewY = 0;
			this.markerRow = requestedY;
		} else if (this.viewY >= 539 - this.viewHeight) {
			this.viewY = 539 - this.viewHeight + 1;
			this.markerRow = this.viewHeight - this.viewHalf;
		}

		if (this.viewX < 0) {
			this.viewX = 0;
			this.markerCol = -3;
		} else if (this.viewX >= 539 - this.viewWidth) {
			this.viewX = 539 - this.viewWidth + 1;
		}

		// Where the requested point falls inside the window; in the unclamped example both offsets
		// are 10, and sendExpedition adds them back to rebuild the point.
		this.focusOffsetY = requestedY - this.viewY;
		this.focusOffsetX = requestedX - this.viewX;
		if (this.viewX << 1 < this.edgeLimit && this.markerRow > this.focusOffsetY) {
			this.markerRow = this.focusOffsetY;
		}

		this.loopIndex = this.viewHeight * this.viewWidth - 1;

		// Wipes cells from the previous view so stale data is not drawn before the region reply
		// arrives.
		while (this.loopIndex >= 0) {
			this.mapCells[this.loopIndex] = 0;
			--this.loopIndex;
		}

		this.requestMapRegion(this.viewY, this.viewX, this.viewHeight, this.viewWidth);
		this.scrollStep = 0;
		this.handleEvent(20);
		this.inputState = 32;
		this.hoverIndex = -1;
		this.refreshState = 1;
	}

	private void requestMapRegion(int row, int col, int height, int width) {
		this.buildCmdUrl(301);
		this.appendSeparatedInt(col);
		// Turns the window's bottom row back into a server y: row 29 with height 30 gives 539 - 29
		// - 30 + 1 = 481, which is 539 - 58 for the last row 58.
		this.appendSeparatedInt(539 - row - height + 1);
		this.appendSeparatedInt(width);
		this.appendSeparatedInt(height);
		if (this.selectedCity < 0) {
			this.textBuffer.appendCharCode(33);
			this.textBuffer.appendCode(1207);
		}

		this.sendMessage();
	}

	private void flushCommands2() {
		this.handleEvent(this.levelId);
		// The buffer is copied to a String, written out, and then the reference is dropped so
		// pendingText is only set during the write.
		this.pendingText = this.textBuffer.toString();
		this.writeString(this.pendingText);
		this.pendingText = null;
	}

	private void removeUnit(int command, int unitOffset) {
		// With all historySize slots in use the call does nothing, so at most 5 removals can be
		// pending at once.
		if (this.activeSlots < this.historySize) {
			this.reserveHistorySlot();
			this.unitRemoved[this.selectedUnit] = 1;
			if (command == 507) {
				this.buildCmdUrl(507);
				this.appendSeparatedInt(this.unitTypes[this.selectedUnit]);
				this.appendSeparatedInt(this.selectedUnit - unitOffset);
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
				// typeAvailable[8] and lowers specialUnitCount.
				if (this.unitTypes[this.selectedUnit] > 7 && this.unitTypes[this.selectedUnit] != 12 && this.unitTypes[this.selectedUnit] != 14) {
					this.typeAvailable[this.unitTypes[this.selectedUnit] - 1] = 0;
					this.specialUnitCount -= 1;
				}

				this.loopIndex = 0;

				// rebuild the list of unit types that are still available
				for(this.availableCount = 0; this.loopIndex < 21; ++this.loopIndex) {
					if (this.typeAvailable[this.loopIndex] == 1) {
						this.availableTypes[this.availableCount] = this.loopIndex + 1;
						++this.availableCount;
					}
				}
			} else {
				this.unitRemoved[this.selectedUnit] = 1;
				// Units of kind 9 are counted in trackedKindCount, so removing one lowers that
				// count.
				if (this.unitKinds[this.selectedUnit] == 9) {
					this.trackedKindCount -= 1;
				}

				this.buildCmdUrl(510);
				this.appendSeparatedInt(this.unitIds[this.selectedUnit]);
				this.textBuffer.appendCharCode(33);
				this.textBuffer.appendCode(513);
				this.sendMessage();
				this.pushHistory();
			}
		}

	}

	private void pushHistory() {
		this.history[this.historyPos] = this.selectedUnit;
		++this.historyPos;
		// Wraps back to the start: after writing position 4 it moves to 0 and overwrites the
		// oldest entry.
		this.historyPos %= this.historySize;
	}

	private void reserveHistorySlot() {
		// Uses whatever slotIndex findFreeSlot leaves; the slot gets a timer of 99999 and counts
		// toward activeSlots.
		this.findFreeSlot();
		this.slotUnits[this.slotIndex] = this.selectedUnit;
		this.slotTimers[this.slotIndex] = 99999;
		++this.activeSlots;
	}

	private void loadLevel(int level) {
		this.refreshState = 1;
		// This loop also overwrites slotIndex, which reserveHistorySlot reads.
		this.clearImageCache();
		this.scrollCol = 0;
		this.scrollRow = 0;
		this.selectCol = 0;
		this.selectRow = 0;
		this.cursorCol = 0;
		this.cursorRow = 0;
		this.dragCol = 0;
		this.dragRow = 0;
		this.needsRedraw = 1;
		this.turnFlag = 1;
		this.levelProgress = 0;
		this.levelScore = 0;
		// Under mode 11 the codes join the message startGame began with 505; under any other mode
		// a fresh 701 command is started.
		if (this.requestMode == 11) {
			this.requestMode = 12;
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
			this.unitBase = 0;
			this.savedMode = this.requestMode;
			this.nodeCoords[0] = 195;
			this.nodeCoords[1] = 55;
			this.nodeCoords[2] = 5;
			this.nodeCoords[3] = 81;
			this.nodeCoords[4] = 70;
			this.nodeCoords[5] = 72;
			this.nodeCoords[6] = 152;
			this.nodeCoords[7] = 76;
			this.nodeCoords[8] = 241;
			this.nodeCoords[9] = 81;
			this.nodeCoords[10] = 40;
			this.nodeCoords[11] = 101;
			this.nodeCoords[12] = 108;
			this.nodeCoords[13] = 94;
			this.nodeCoords[14] = 195;
			this.nodeCoords[15] = 98;
			this.nodeCoords[16] = 281;
			this.nodeCoords[17] = 98;
			this.nodeCoords[18] = 80;
			this.nodeCoords[19] = 121;
			this.nodeCoords[20] = 152;
			this.nodeCoords[21] = 117;
			this.nodeCoords[22] = 240;
			this.nodeCoords[23] = 119;
			this.nodeCoords[24] = 120;
			this.nodeCoords[25] = 141;
			this.nodeCoords[26] = 205;
			this.nodeCoords[27] = 140;
			this.nodeCoords[28] = 162;
			this.nodeCoords[29] = 162;
			this.nodeCoords[30] = 364;
			this.nodeCoords[31] = 125;
			this.nodeCoords[32] = 329;
			this.nodeCoords[33] = 145;
			this.nodeCoords[34] = 365;
			this.nodeCoords[35] = 163;
			this.nodeCoords[36] = 255;
			this.nodeCoords[37] = 190;
			this.nodeCoords[38] = 217;
			this.nodeCoords[39] = 208;
			this.nodeCoords[40] = 290;
			this.nodeCoords[41] = 210;
			this.nodeCoords[42] = 181;
			this.nodeCoords[43] = 228;
			this.nodeCoords[44] = 254;
			this.nodeCoords[45] = 227;
			this.nodeCoords[46] = 328;
			this.nodeCoords[47] = 227;
			this.nodeCoords[48] = 148;
			this.nodeCoords[49] = 249;
			this.nodeCoords[50] = 221;
			this.nodeCoords[51] = 249;
			this.nodeCoords[52] = 292;
			this.nodeCoords[53] = 246;
			this.nodeCoords[54] = 368;
			this.nodeCoords[55] = 244;
			this.nodeCoords[56] = 114;
			this.nodeCoords[57] = 270;
			this.nodeCoords[58] = 186;
			this.nodeCoords[59] = 269;
			this.nodeCoords[60] = 263;
			this.nodeCoords[61] = 267;
			this.nodeCoords[62] = 332;
			this.nodeCoords[63] = 265;
			this.nodeCoords[64] = 24;
			this.nodeCoords[65] = 162;
			this.nodeCoords[66] = 60;
			this.nodeCoords[67] = 181;
			this.nodeCoords[68] = 23;
			this.nodeCoords[69] = 201;
			this.nodeCoords[70] = 97;
			this.nodeCoords[71] = 201;
			this.nodeCoords[72] = 60;
			this.nodeCoords[73] = 220;
			this.nodeCoords[74] = 23;
			this.nodeCoords[75] = 239;
			this.nodeCoords[76] = 345;
			this.nodeCoords[77] = 56;
			// Node 38 has no prevLinks entry, and its nextLinks and rightLinks point to 8 and 15.
			this.prevLinks[0] = 4;
			this.prevLinks[1] = 2;
			this.prevLinks[2] = 3;
			this.prevLinks[3] = 0;
			this.prevLinks[4] = 38;
			this.prevLinks[5] = 2;
			this.prevLinks[6] = 3;
			this.prevLinks[7] = 4;
			this.prevLinks[8] = 38;
			this.prevLinks[9] = 6;
			this.prevLinks[10] = 7;
			this.prevLinks[11] = 8;
			this.prevLinks[12] = 10;
			this.prevLinks[13] = 11;
			this.prevLinks[14] = 13;
			this.prevLinks[15] = 38;
			this.prevLinks[16] = 15;
			this.prevLinks[17] = 15;
			this.prevLinks[18] = 16;
			this.prevLinks[19] = 18;
			this.prevLinks[20] = 17;
			this.prevLinks[21] = 19;
			this.prevLinks[22] = 20;
			this.prevLinks[23] = 17;
			this.prevLinks[24] = 21;
			this.prevLinks[25] = 22;
			this.prevLinks[26] = 23;
			this.prevLinks[27] = 17;
			this.prevLinks[28] = 24;
			this.prevLinks[29] = 25;
			this.prevLinks[30] = 26;
			this.prevLinks[31] = 27;
			this.prevLinks[32] = 9;
			this.prevLinks[33] = 12;
			this.prevLinks[34] = 33;
			this.prevLinks[35] = 14;
			this.prevLinks[36] = 35;
			this.prevLinks[37] = 36;
			this.prevLinks[38] = -1;
			this.rightLinks[0] = 4;
			this.rightLinks[1] = 5;
			this.rightLinks[2] = 6;
			this.rightLinks[3] = 7;
			this.rightLinks[4] = 8;
			this.rightLinks[5] = 9;
			this.rightLinks[6] = 10;
			this.rightLinks[7] = 11;
			this.rightLinks[8] = 15;
			this.rightLinks[9] = 12;
			this.rightLinks[10] = 13;
			this.rightLinks[11] = 16;
			this.rightLinks[12] = 14;
			this.rightLinks[13] = 18;
			this.rightLinks[14] = 18;
			this.rightLinks[15] = 17;
			this.rightLinks[16] = 17;
			this.rightLinks[17] = 23;
			this.rightLinks[18] = 20;
			this.rightLinks[19] = 22;
			this.rightLinks[20] = 23;
			this.rightLinks[21] = 25;
			this.rightLinks[22] = 26;
			this.rightLinks[23] = 27;
			this.rightLinks[24] = 29;
			this.rightLinks[25] = 30;
			this.rightLinks[26] = 31;
			// Node 27 is the only node with no right link, node 37 has no next link and node 1 has
			// no left link.
			this.rightLinks[27] = -1;
			this.rightLinks[28] = 29;
			this.rightLinks[29] = 30;
			this.rightLinks[30] = 31;
			this.rightLinks[31] = 27;
			this.rightLinks[32] = 33;
			this.rightLinks[33] = 35;
			this.rightLinks[34] = 36;
			this.rightLinks[35] = 21;
			this.rightLinks[36] = 24;
			this.rightLinks[37] = 28;
			this.rightLinks[38] = 15;
			this.nextLinks[0] = 3;
			this.nextLinks[1] = 32;
			this.nextLinks[2] = 5;
			this.nextLinks[3] = 6;
			this.nextLinks[4] = 7;
			this.nextLinks[5] = 32;
			this.nextLinks[6] = 9;
			this.nextLinks[7] = 10;
			this.nextLinks[8] = 11;
			this.nextLinks[9] = 32;
			this.nextLinks[10] = 12;
			this.nextLinks[11] = 13;
			this.nextLinks[12] = 33;
			this.nextLinks[13] = 14;
			this.nextLinks[14] = 35;
			this.nextLinks[15] = 16;
			this.nextLinks[16] = 18;
			this.nextLinks[17] = 20;
			this.nextLinks[18] = 19;
			this.nextLinks[19] = 21;
			this.nextLinks[20] = 22;
			this.nextLinks[21] = 24;
			this.nextLinks[22] = 25;
			this.nextLinks[23] = 26;
			this.nextLinks[24] = 28;
			this.nextLinks[25] = 29;
			this.nextLinks[26] = 30;
			this.nextLinks[27] = 31;
			this.nextLinks[28] = 37;
			this.nextLinks[29] = 28;
			this.nextLinks[30] = 29;
			this.nextLinks[31] = 30;
			this.nextLinks[32] = 34;
			this.nextLinks[33] = 34;
			this.nextLinks[34] = 37;
			this.nextLinks[35] = 36;
			this.nextLinks[36] = 37;
			this.nextLinks[37] = -1;
			this.nextLinks[38] = 8;
			this.leftLinks[0] = 2;
			this.leftLinks[1] = -1;
			this.leftLinks[2] = 1;
			this.leftLinks[3] = 2;
			this.leftLinks[4] = 0;
			this.leftLinks[5] = 1;
			this.leftLinks[6] = 2;
			this.leftLinks[7] = 3;
			this.leftLinks[8] = 4;
			this.leftLinks[9] = 5;
			this.leftLinks[10] = 6;
			this.leftLinks[11] = 7;
			this.leftLinks[12] = 9;
			this.leftLinks[13] = 10;
			this.leftLinks[14] = 12;
			this.leftLinks[15] = 8;
			this.leftLinks[16] = 11;
			this.leftLinks[17] = 16;
			this.leftLinks[18] = 14;
			this.leftLinks[19] = 14;
			this.leftLinks[20] = 18;
			this.leftLinks[21] = 35;
			this.leftLinks[22] = 19;
			this.leftLinks[23] = 20;
			this.leftLinks[24] = 36;
			this.leftLinks[25] = 21;
			this.leftLinks[26] = 22;
			this.leftLinks[27] = 23;
			this.leftLinks[28] = 37;
			this.leftLinks[29] = 24;
			this.leftLinks[30] = 25;
			this.leftLinks[31] = 26;
			this.leftLinks[32] = 5;
			this.leftLinks[33] = 32;
			this.leftLinks[34] = 32;
			this.leftLinks[35] = 33;
			this.leftLinks[36] = 34;
			this.leftLinks[37] = 34;
			this.leftLinks[38] = 0;
			this.textBuffer.appendString("!506,1");
		} else {
			this.initTables();
			this.textBuffer.appendString("!506,0");
		}

		this.sendMessage();
		// Selection always starts on the first unit after unitBase, which is unit 1 on level 1.
		this.selectedUnit = 1 + this.unitBase;
		this.handleEvent(level);
	}

	private void clearImageCache() {
		this.slotIndex = 0;

		while (this.slotIndex < 15) {
			int index = this.slotIndex;
			// Images are released only while imagesOwned is 1 (its starting value); the states are
			// zeroed either way.
			if (this.imagesOwned == 1) {
				this.releaseImage(this.images[index]);
				this.images[index] = null;
			}

			this.imageStates[index] = 0;
			++this.slotIndex;
		}

	}
}
