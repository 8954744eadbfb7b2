/*
 * Draws a scrolled isometric tile map into an off-screen PaintBoard, then copies it to the screen
 * board with a cursor, a coordinate and terrain status line and soft-key icons. Also places popup
 * or docked menus, builds the main menu's '!'-separated code list, prepares a two-name "VS" text
 * screen and keeps a small table of per-id countdown slots. Methods share instance fields as
 * scratch registers (col, row, tmp, index, clickX/clickY, imgPointX/imgPointY). getImgPoint
 * therefore needs clickX/clickY set and mapX/mapY already computed by paintMap's dirty-map pass.
 */
package games;

import unnamed.PaintCommands;
import dalroria.PaintBoard;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

public class App_war2 extends PaintCommands {
	private int mode = 1;
	private int subMode = 0;
	private int step = 0;
	private int index;
	private int total;
	private int slot;
	private int tmp;
	private int offset;
	private int delta;
	private int imgPointX;
	private int imgPointY;
	private int boxX;
	private int boxY;
	private int tile;
	private int col;
	private int row;
	private int screenWidth = 176;
	private int screenHeight = 208;
	private int halfScreenHeight = 104;
	private int lineHeight = 20;
	private int boxWidth = 20;
	private int textOffset = 10;
	private int colorIndex = 1;
	private int menuWidth;
	private int boardY;
	private int statusOffset;
	private int offsetX;
	private int offsetY;
	private int scrollX;
	private int scrollY;
	private int selectedItem;
	private int option;
	private int itemLimit = 39;
	/**
	 * Number of paintMap calls left that still copy the map to the screen; each copy decrements it
	 * and restore(1) sets it to 8.
	 */
	private int paintInterval = 3;
	private int menuStyle;
	private int campMode = 201;
	private PaintBoard image;
	private SCImage iconImage;
	private String leftName;
	private SCV8String textBuffer = new SCV8String();
	private String rightName;
	private int menuScroll;
	private int menuSelected;
	private int visibleItems = 5;
	/**
	 * Code of the next action to run; paintMap and resetBattle overwrite it.
	 */
	private int pendingAction = -444;
	private SCV8Array menuItems;
	private int bottomBarHeight = lineHeight;
	private int timerCount;
	private int slotCount = 5;
	/**
	 * Parallel arrays: slotIds[i] is the id owning slot i and slotTimes[i] its remaining count,
	 * both of length slotCount.
	 */
	private int[] slotTimes = new int[5];
	private int[] slotIds = new int[5];
	/**
	 * When positive, paintMap redraws tiles, units and marks into image and then clears it back to
	 * 0.
	 */
	private int mapDirty;
	/**
	 * mapNullX/mapNullY shift the whole isometric grid on screen, while changeMapOX/OY convert
	 * absolute world coordinates to view-relative cells.
	 */
	private int mapNullX;
	private int mapNullY;
	private int changeMapOX;
	private int changeMapOY;
	private int mapWidth = 30;
	private int mapHeight = 30;
	private int rowOffset = 10;
	private int tileWidth = 27;
	private int tileHeight = 14;
	private int mapX;
	private int mapY;
	private int clickX;
	private int clickY;
	private int isDescInited;
	private int mapEntered;
	private SCImage[] imageTerrain = new SCImage[11];
	private SCImage cityCursorImage = new SCImage();
	private SCImage cursorImage = new SCImage();
	private SCImage imageMark3 = new SCImage();
	private String[] terrainNames = new String[11];
	/**
	 * Indexed as row * mapWidth + col, so only the first 900 of the 1024 entries are used with a
	 * 30 by 30 map; values of 50 and above mark city tiles.
	 */
	private int[] terrain = new int[1024];
	private int[] tileLevels = new int[1024];
	private int unitCount = 256;
	private int[] unitX = new int[256];
	private int[] unitY = new int[256];
	private String[] unitLabel = new String[256];
	private int[] unitType = new int[256];
	private int[] unitFame = new int[256];
	private String[] unitName = new String[256];
	/**
	 * At -1 the mark loop in paintMap does not run; markCoords holds pairs, with y at the even
	 * index and the stored x at the odd one.
	 */
	private int markCount = -1;
	private int[] markCoords = new int[20];
	private int cityId = -1;
	private SCImage softKeyImage;
	private SCImage imageMark2;
	private int needsRefresh;
	private int scene;
	private int scrollOffset = -11;
	private int textLeft;
	private int textRight;
	private int margin = 12;
	private int textLineHeight;
	private int frameCounter;
	private int animFrame;
	private String tipTitle;
	private int textWidth;
	private int showLevels = 1;
	private int scrollLine;
	private int scrollPixel;
	private int savedSelection;
	private int hoverIndex = -1;
	private int selection = -11;
	private String versusText;
	private int tutorialShown;
	private int popupX;
	private int popupY;
	private int menuDocked;
	private int menuX;
	private int menuY;
	private int actionId = -1;
	private int slotBonus = 5;
	private int keyRepeat;
	private int keyHold;

	/**
	 * Has two stages: an optional full redraw into image while mapDirty is set, then copying image
	 * to board with the cursor and texts while paintInterval is positive. paintOverlay runs on
	 * every call either way.
	 */
	private void paintMap() {
		if (this.paintInterval > 0) {
			if (this.mapDirty > 0) {
				this.image.setColorIndex(this.colorIndex);
				this.image.setColor(0);
				// 绘制背景色
				this.image.drawRect(0, 0, this.screenWidth, this.screenHeight);
				// Origin of the grid. For example, with mapNullX = mapNullY = 0 and boardY = 0,
				// mapX = -27 and mapY = 104 + 28 - 140 = -8.
				this.mapX = -this.tileWidth * (this.mapNullX + this.mapNullY + 1);
				this.mapY = (this.screenHeight - this.boardY) / 2 + 2 * this.tileHeight
						+ (this.mapNullX - this.rowOffset - this.mapNullY) * this.tileHeight;
				if (this.showLevels == 0) {
					// 绘制地面
					this.row = 0;
					// Rows go up and columns go down, so tiles lower on screen are drawn later and
					// overlap the ones above them.
					while (this.row < this.mapHeight) {
						this.col = this.mapWidth - 1;
						while (this.col >= 0) {
							this.tmp = this.row * this.mapWidth + this.col;
							this.tile = this.terrain[this.tmp];
							// Each step in col or row moves 27 px right, and row minus col moves
							// 14 px per step vertically. Example: col=1, row=0 gives (mapX+27,
							// mapY-14).
							this.imgPointX = this.mapX + this.tileWidth * (this.col + this.row);
							this.imgPointY = this.mapY + (this.row - this.col) * this.tileHeight;
							// Culling keeps one tile width of margin on the left and 28 px below
							// the screen, so partly visible tiles are still drawn.
							if (this.imgPointX >= -27 && this.imgPointX <= this.screenWidth && this.imgPointY >= this.boardY
									&& this.imgPointY <= this.screenHeight + 28) {
								// City tiles all use terrain image 10.
								if (this.tile >= 50) {
									this.tile = 10;
								}
								this.image.drawImageAnchored(this.imageTerrain[this.tile], this.imgPointX, this.imgPointY, 1);
							}
							this.col--;
						}
						this.row++;
					}
				} else {
					// 绘制地面
					this.row = 0;
					while (this.row < this.mapHeight) {
						this.col = this.mapWidth - 1;
						while (this.col >= 0) {
							this.tmp = this.row * this.mapWidth + this.col;
							this.tile = this.terrain[this.tmp];
							this.imgPointX = this.mapX + this.tileWidth * (this.col + this.row);
							this.imgPointY = this.mapY + (this.row - this.col) * this.tileHeight;
							if (this.imgPointX >= -27 && this.imgPointX <= this.screenWidth && this.imgPointY >= this.boardY
									&& this.imgPointY <= this.screenHeight + 28) {
								if (this.tile >= 50) {
									this.tile = 10;
									this.image.drawImageAnchored(this.imageTerrain[this.tile], this.imgPointX, this.imgPointY, 1);
								} else {
									this.image.drawImageAnchored(this.imageTerrain[this.tile], this.imgPointX, this.imgPointY, 1);
									// The level badge is a 14 px cell placed above the tile's
									// right side, and the sprite strip is shifted left by level*14
									// to show that level's frame.
									this.imgPointX = this.imgPointX + this.tileWidth - 7;
									this.imgPointY -= 16;
									this.image.fillRect(this.imgPointX, this.imgPointY, 14, 14);
									this.image.drawImageAt(this.imageMark2, this.imgPointX - this.tileLevels[this.tmp] * 14, this.imgPointY);
									this.image.fillRect(0, 0, this.screenWidth, this.screenHeight);
								}
							}
							this.col--;
						}
						this.row++;
					}
				}
				this.mapDirty = 0;
				// 绘制单位
				this.col = this.clickX;
				this.row = this.clickY;
				this.index = 0;
				while (this.index < this.unitCount) {
					// Unit positions are absolute, and subtracting the view origin makes them
					// view-relative for getImgPoint.
					this.clickX = this.unitX[this.index] - this.changeMapOX;
					this.clickY = this.unitY[this.index] - this.changeMapOY;
					getImgPoint();
					if (this.imgPointX > -this.tileWidth && this.imgPointY > 0 && this.imgPointX < this.screenWidth
							&& this.imgPointY < this.screenHeight) {
						// Centres a boxWidth-wide label on the tile's midpoint (imgPointX + 27)
						// and places it one tile height plus one line above the tile.
						this.boxX = this.imgPointX + this.tileWidth - (this.boxWidth >> 1);
						this.boxY = this.imgPointY - this.tileHeight - this.lineHeight;
						this.image.setColor(0);
						// A black frame one pixel wider on every side than the coloured box drawn
						// after it.
						this.image.drawRect(this.boxX - 1, this.boxY - 1, this.boxWidth + 2, this.lineHeight + 2);
						this.tmp = this.unitType[this.index];
						// unitType 0 to 5 each pick a fixed fill colour; any other type gets the
						// last colour and, with levels shown, also gets a level badge.
						if (this.tmp == 0) {
							this.image.setColor(16776075);
						} else if (this.tmp == 1) {
							this.image.setColor(13092807);
						} else if (this.tmp == 2) {
							this.image.setColor(7456358);
						} else if (this.tmp == 3) {
							this.image.setColor(6727622);
						} else if (this.tmp == 4) {
							this.image.setColor(13002429);
						} else if (this.tmp == 5) {
							this.image.setColor(15291715);
						} else {
							if (this.showLevels == 1) {
								this.imgPointX = this.imgPointX + this.tileWidth - 7;
								this.imgPointY -= 16;
								this.image.fillRect(this.imgPointX, this.imgPointY, 14, 14);
								this.image.drawImageAt(this.imageMark2,
										this.imgPointX - this.tileLevels[this.clickY * this.mapWidth + this.clickX] * 14, this.imgPointY);
								this.image.fillRect(0, 0, this.screenWidth, this.screenHeight);
							}
							this.image.setColor(14519887);
						}
						this.image.drawRect(this.boxX, this.boxY, this.boxWidth, this.lineHeight);
						this.image.setColor(0);
						this.image.drawStringAt(this.unitLabel[this.index], this.boxX + this.textOffset, this.boxY, 32);
					}
					this.index++;
				}
				if (this.showLevels == 1) {
					this.index = 0;
					while (this.index < this.markCount) {
						// The stored x is mirrored against 539 before the view origin is
						// subtracted, the same transform the status line uses. Example: pair (5,
						// 530) with both origins 0 gives clickX=9, clickY=5.
						this.clickX = 539 - this.markCoords[(this.index << 1) + 1] - this.changeMapOX;
						this.clickY = this.markCoords[this.index << 1] - this.changeMapOY;
						// Marks outside the 30 by 30 view are skipped, which also keeps the
						// tileLevels index in range.
						if (this.clickX >= 0 && this.clickX < this.mapWidth && this.clickY >= 0 && this.clickY < this.mapHeight) {
							getImgPoint();
							this.imgPointX = this.imgPointX + this.tileWidth - 7;
							this.imgPointY -= 16;
							this.image.fillRect(this.imgPointX, this.imgPointY, 14, 14);
							this.image.drawImageAt(this.imageMark3,
									this.imgPointX - this.tileLevels[this.clickY * this.mapWidth + this.clickX] * 14, this.imgPointY);
							this.image.fillRect(0, 0, this.screenWidth, this.screenHeight);
						}
						this.index++;
					}
				}
				this.clickX = this.col;
				this.clickY = this.row;
			}
			this.col = 0;
			this.row = 0;
			this.board.setColor(0);
			this.board.drawRect(0, 0, this.screenWidth, this.screenHeight);
			// Copies the off-screen map whole at (0,0), so units and marks cost nothing on frames
			// that are not dirty.
			this.board.drawBoardAt(this.image, this.col, this.row);
			// clickX/clickY are the cursor again here, so this gives the cursor tile's screen
			// point.
			getImgPoint();
			this.tile = this.terrain[this.clickY * this.mapWidth + this.clickX];
			// City tiles get a separate cursor sprite.
			if (this.tile >= 50) {
				this.board.drawImageAnchored(this.cityCursorImage, this.imgPointX - 3, this.imgPointY + 1, 1);
			} else {
				this.board.drawImageAnchored(this.cursorImage, this.imgPointX - 3, this.imgPointY + 1, 1);
			}
			drawLoadingBar();
			// 显示地名
			this.textBuffer.reset();
			this.tile = this.clickY * this.mapWidth + this.clickX;
			this.tmp = this.terrain[this.tile];
			this.textBuffer.appendCharCode(40);
			this.textBuffer.appendCode(this.changeMapOY + this.clickY);
			this.textBuffer.appendCharCode(44);
			this.textBuffer.appendCode(539 - this.changeMapOX - this.clickX);
			this.textBuffer.appendCharCode(41);
			// An empty tile (0) gets no name until descriptions are loaded.
			if (this.tmp != 0 || this.isDescInited == 1) {
				if (this.tmp >= 50) {
					// imgPointX 在此记录所选格子上的单位下标
					this.imgPointX = -1;
					this.index = 0;
					// The loop runs over every unit, so if several stand on the tile the last one
					// wins; -1 means none, and terrainNames[10] is shown instead.
					while (this.index < this.unitCount) {
						if (this.unitX[this.index] == this.changeMapOX + this.clickX
								&& this.unitY[this.index] == this.changeMapOY + this.clickY) {
							this.imgPointX = this.index;
						}
						this.index++;
					}
					if (this.imgPointX >= 0) {
						this.textBuffer.appendString(this.unitName[this.imgPointX]);
					} else {
						this.textBuffer.appendString(this.terrainNames[10]);
					}
				} else {
					// Ordinary terrain shows its name followed by the tile's level number.
					this.textBuffer.appendString(this.terrainNames[this.tmp]);
					this.textBuffer.appendCode(this.tileLevels[this.tile]);
					this.textBuffer.appendCharCode(32423);
				}
			}
			this.board.setColor(0); //黑色字体，先画一个黑色的字体，然后画一个绿色的字体刚好是黑色阴影
			this.board.drawStringAt(this.textBuffer, 17, 2 + this.boardY + this.statusOffset, 0);
			this.board.setColor(65280);
			this.board.drawStringAt(this.textBuffer, 16, 1 + this.boardY + this.statusOffset, 0);

			if (this.isDescInited == 0) {
				this.board.setColor(16711680); // 红色
				this.board.drawStringAt("请等待读取地图", 17, 2 + this.boardY + this.statusOffset + this.lineHeight, 0);
			} else if (this.tmp >= 50 && this.imgPointX >= 0) {
				this.textBuffer.reset();
				this.textBuffer.appendString("声望");
				this.textBuffer.appendCode(this.unitFame[this.imgPointX]);
				this.board.setColor(0);
				this.board.drawStringAt(this.textBuffer, 17, 2 + this.boardY + this.statusOffset + this.lineHeight, 0);
				this.board.setColor(65280);
				this.board.drawStringAt(this.textBuffer, 16, 1 + this.boardY + this.statusOffset + this.lineHeight, 0);
			}
			// The same soft-key icon is drawn in the bottom-left and bottom-right corners, 18 px
			// in from each side.
			this.board.drawImageAt(this.softKeyImage, 18, this.screenHeight - 10);
			this.board.drawImageAt(this.softKeyImage, this.screenWidth - 18 - 10, this.screenHeight - 10);
			// The tip is persisted with writeRecord so it shows only once. Since mapEntered
			// becomes 1 only further down, it cannot appear on the very first copy.
			if (this.tutorialShown == 0 && this.mapEntered == 1) {
				this.tutorialShown = 1;
				writeRecord(1, "rms_tm=1");
				showTip("\u5730\u56fe\u533a\u521d\u671f\u53ef\u4ee5\u75311\u540d\u519b\u5b98\uff08\u9700\u5728\u519b\u6821\u91cc\u62db\u52df\uff09\u5e26\u9886\u90e8\u961f\u5f81\u670d1\u7ea7\u91ce\u5730\u3002\u5f81\u670d\u91ce\u5730\u80fd\u591f\u91c7\u96c6\u5b9d\u7269\u3001\u589e\u52a0\u8d44\u6e90\u7684\u57fa\u7840\u4ea7\u91cf\u3002\u5177\u4f53\u91ce\u5730\u8be6\u60c5\u8bf7\u67e5\u770b\u8bf4\u660e\uff0c\u66f4\u591a\u653b\u7565\u8bf7\u67e5\u770b\u5de6\u8f6f\u952e\u83dc\u5355\u4e2d\u7684\u201c\u65b0\u624b\u653b\u7565\u201d\u3002");
				this.tipTitle = "\u5730\u56fe\u533a\u65b0\u624b\u653b\u7565";
				this.pendingAction = 1118;
			}
			// The first copy after entering the map switches to screen 401 and queues action 2.
			if (this.mapEntered == 0) {
				this.mapEntered = 1;
				this.pendingAction = 2;
				setScreen(401);
			}
			this.paintInterval--;
		}
		paintOverlay();
	}

	private void getImgPoint() {
		// Same projection the tile loops use. Example: clickX=2, clickY=1 gives (mapX+81,
		// mapY-14).
		this.imgPointX = this.tileWidth * (this.clickX + this.clickY) + this.mapX;
		this.imgPointY = this.tileHeight * (this.clickY - this.clickX) + this.mapY;
	}

	private void layoutMenu() {
		// Row pitch is one line plus a 2 px gap, i.e. 22 px.
		this.boxY = this.lineHeight + 2;
		if (this.menuDocked == 0) {
			// Floating menus show up to 8 rows and docked ones up to 5, never more than the item
			// count.
			this.visibleItems = 8;
			if (this.visibleItems > this.menuItems.size()) {
				this.visibleItems = this.menuItems.size();
			}
			// Style 4 anchors at the popup point, is pushed left to stay on screen and flips
			// upward if it would reach the bottom bar. Example: popupY=150, 3 rows: 150+66 > 188,
			// so menuY = 150-44 = 106.
			if (this.menuStyle == 4) {
				if (this.popupX + this.menuWidth > this.screenWidth) {
					this.menuX = this.screenWidth - this.menuWidth;
				} else {
					this.menuX = this.popupX;
				}
				if (this.popupY + this.visibleItems * this.boxY > this.screenHeight - this.bottomBarHeight) {
					this.menuY = this.popupY - (this.visibleItems - 1) * this.boxY;
				} else {
					this.menuY = this.popupY;
				}
			} else {
				// Subtraction binds tighter than >>, so this centres the menu by halving the free
				// space.
				this.menuX = this.screenWidth - this.menuWidth >> 1;
				this.menuY = this.screenHeight - this.bottomBarHeight - this.visibleItems * this.boxY >> 1;
			}
		} else {
			this.visibleItems = 5;
			if (this.visibleItems > this.menuItems.size()) {
				this.visibleItems = this.menuItems.size();
			}
			// Docked menus sit in the bottom-right corner just above the bottom bar.
			this.menuX = this.screenWidth - this.menuWidth;
			this.menuY = this.screenHeight - this.bottomBarHeight - this.visibleItems * this.boxY;
		}
		drawMenu(this.menuItems, this.menuX, this.menuY, this.menuSelected, this.menuScroll);
	}

	private void clearBoard(int color) {
		this.board.setColor(color);
		this.board.drawRect(0, 0, this.screenWidth, this.screenHeight);
	}

	/**
	 * Mode 1 reads the stored action and city, then writes -1 back so they are used only once. A
	 * missing or non-positive action falls back to 444, and eight copy frames are allowed; every
	 * mode marks a refresh.
	 */
	public final void restore(int restoreMode) {
		if (restoreMode == 1) {
			this.actionId = parseNumber(readRecord(3, "action"));
			this.cityId = parseNumber(readRecord(3, "city"));
			writeRecord(3, "action=-1");
			writeRecord(3, "city=-1");
			if (this.actionId <= 0) {
				this.actionId = 444;
			}
			this.paintInterval = 8;
		}
		this.needsRefresh = 1;
	}

	/**
	 * Joins the two names around a red " VS " line with newline characters, keeps the result in
	 * versusText, then switches to screen 32 with scrolling reset before layoutText.
	 */
	private void prepareVersusText() {
		this.textLeft = this.margin;
		this.textRight = this.screenWidth - this.margin;
		this.textWidth = this.boxWidth * 9;
		this.textBuffer.reset();
		this.textBuffer.appendString(this.leftName);
		this.textBuffer.appendCharCode(10);
		this.textBuffer.appendString("[C#ff0000]");
		this.textBuffer.appendString(" VS ");
		this.textBuffer.appendCharCode(10);
		this.textBuffer.appendString(this.rightName);
		// The names are cleared once copied, so they must be set again before the next call.
		this.leftName = null;
		this.rightName = null;
		this.versusText = null;
		this.versusText = this.textBuffer.toString();
		this.textLineHeight = this.lineHeight + 1;
		setScreen(32);
		this.scrollPixel = 0;
		this.scrollLine = 0;
		this.selection = this.savedSelection;
		layoutText();
	}

	/**
	 * Appends the menu's item codes after beginMenu, each preceded by '!'. The camp entry pairs a
	 * label code with "506,1" or "506,0" and appears only when campMode is 1 or 201.
	 */
	private void buildMainMenu() {
		this.needsRefresh = 1;
		beginMenu(701);
		// 每一项以 '!' 分隔
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(810);
		this.textBuffer.appendCharCode(33);
		this.textBuffer.appendCode(1805);
		if (this.campMode == 1 || this.campMode == 201) {
			this.textBuffer.appendCharCode(33);
			if (this.campMode == 1) {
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
		openMenu();
		// Key repeat state is cleared after opening, so a key still held does not act on the new
		// menu.
		this.keyRepeat = 0;
		this.keyHold = 0;
	}

	/**
	 * Returns to scene 4 with action 40 queued, clears selection and animation counters, then
	 * resetView.
	 */
	private void resetBattle() {
		this.selection = -11;
		this.hoverIndex = -1;
		this.scene = 4;
		this.pendingAction = 40;
		this.animFrame = 0;
		this.scrollOffset = -10;
		this.frameCounter = 0;
		resetView();
	}

	/**
	 * Durations below 1 become 1, and slotBonus is always added, so the minimum stored time is 6
	 * with the default bonus.
	 */
	private void setSlotTimer(int id, int duration) {
		if (duration <= 0) {
			duration = 1;
		}
		int slotIndex;
		for (slotIndex = 0; slotIndex < this.slotCount; slotIndex++) {
			if (this.slotIds[slotIndex] == id) {
				this.slotTimes[slotIndex] = duration + this.slotBonus;
				// 找到后用 99999 结束循环
				slotIndex = 99999;
			}
		}
		if (slotIndex < 99999) {
			// For a new id, allocateSlot is expected to leave the slot to use in slot.
			allocateSlot();
			this.slotIds[this.slot] = id;
			this.slotTimes[this.slot] = duration + this.slotBonus;
		}
		// Makes sure the timer count is running once any slot is set.
		if (this.timerCount <= 0) {
			this.timerCount = 1;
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
			if (this.slotIds[this.index] == id) {
				this.slot = this.index;
				this.index = 99999;
			}
			this.index++;
		}
	}
}
