/*
 * Drives a loaded game script, or an attached PaintCommands listener, from host events.
 * loadHandlers has the session load bytecode and keeps the code of each known handler it finds by
 * name, while attach wires a listener into the session instead. Each event method fills the
 * engine's shared argument block (counts plus the ints, strings and objects arrays) and passes the
 * matching code to callEngine. The expected order is loadHandlers or attach, then startGame, with
 * onPause switching between running and paused, and onExit, halt or reset stopping. When the
 * script reports no full-screen support, onResize and reloadBoard create an offscreen bitmap that
 * becomes appBox's background and that centerView draws on.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.ByteStream;
import unnamed.GameCanvas2;
import unnamed.GameSession;
import unnamed.GlobalState;
import unnamed.NativeBridge;
import unnamed.ObjectList;
import unnamed.PaintCommands;
import unnamed.PayloadPair;
import unnamed.CommandList;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.Widget;
import unnamed.Widget2;

/**
 * Routes host events either to handlers named in a loaded script or, when listenerMode is 1, to an
 * attached PaintCommands listener. runState is 0 when stopped, 1 when running and 2 when paused.
 * Every event method returns early while it is 0.
 */
public class GameParser extends ScriptObject {
	/**
	 * startGame sets this to 1, onPause switches between 1 and 2, and onExit, halt and reset set
	 * it back to 0.
	 */
	private int runState = 0;

	public final int getListenerMode() {
		return listenerMode;
	}

	private int suspended = 0;

	/**
	 * Both empty tables are handed to the ScriptObject constructor, so the object starts with no
	 * code or data pairs of its own.
	 */
	private static Object[][] emptyCodePairs = {};

	/**
	 * Each handler code stays -1 until loadHandlers finds a matching name, and resetHandlers and
	 * reset put every one back to -1.
	 */
	private int startGameCode = -1;

	private int keyUpCode = -1;

	private int keyDownCode = -1;

	private int keyRepeatCode = -1;

	private int paintCode = -1;

	private int pauseCode = -1;

	private int processCode = -1;

	private int pointDownCode = -1;

	private int pointUpCode = -1;

	private int pointDragCode = -1;

	private int resizeCode = -1;

	private int exitCode = -1;
	private int netCompletedCode = -1;
	private int fullScreenCode = -1;
	private int netErrorCode = -1;
	private int commandCode = -1;

	private int paintSkinCode = -1;

	private int listDeactiveCode = -1;

	private static Object[][] emptyDataPairs = {};

	/**
	 * loadHandlers compares each handler name from the loaded bytecode against these arrays to
	 * pick the code field it fills.
	 */
	private static final char[] startGameEvent = { 's', 't', 'a', 'r', 't', 'G', 'a', 'm', 'e', };

	private static final char[] keyDownEvent = { 'o', 'n', 'k', 'e', 'y', 'd', 'o', 'w', 'n', };

	private static final char[] keyUpEvent = { 'o', 'n', 'k', 'e', 'y', 'u', 'p', };

	private static final char[] keyRepeatEvent = { 'o', 'n', 'k', 'e', 'y', 'r', 'e', 'p', 'e', 'a', 't', };

	private static final char[] paintEvent = { 'o', 'n', 'p', 'a', 'i', 'n', 't', };

	private static final char[] pauseEvent = { 'o', 'n', 'p', 'a', 'u', 's', 'e', };

	private static final char[] pointDownEvent = { 'o', 'n', 'p', 'o', 'i', 'n', 't', 'd', 'o', 'w', 'n', };

	private static final char[] pointDragEvent = { 'o', 'n', 'p', 'o', 'i', 'n', 't', 'd', 'r', 'a', 'g', };

	private static final char[] pointUpEvent = { 'o', 'n', 'p', 'o', 'i', 'n', 't', 'u', 'p', };

	private static final char[] resizeEvent = { 'o', 'n', 'r', 'e', 's', 'i', 'z', 'e', };

	private static final char[] processEvent = { 'o', 'n', 'p', 'r', 'o', 'c', 'e', 's', 's', };

	private static final char[] exitEvent = { 'o', 'n', 'e', 'x', 'i', 't', };

	private static final char[] netCompletedEvent = { 'n', 'e', 't', '_', 'o', 'n', 'c', 'o', 'm', 'p', 'l', 'e', 't',
			'e', 'd', };
	private static final char[] netErrorEvent = { 'n', 'e', 't', '_', 'o', 'n', 'e', 'r', 'r', 'o', 'r', };
	private static final char[] fullScreenEvent = { 's', 'u', 'p', 'p', 'o', 'r', 't', 'F', 'u', 'l', 'l', 'S', 'c',
			'r', 'e', 'e', 'n', };
	private static final char[] commandEvent = { 'o', 'n', 'c', 'o', 'm', 'm', 'a', 'n', 'd', };

	private static final char[] paintSkinEvent = { 'o', 'n', 'p', 'a', 'i', 'n', 't', 's', 'k', 'i', 'n', };

	private static final char[] listDeactiveEvent = { 'o', 'n', 'l', 'i', 's', 't', 'd', 'e', 'a', 'c', 't', 'i', 'v',
			'e', };

	/**
	 * attach sets the board size from the canvas and onResize from the new size; centerView and
	 * reloadBoard read it.
	 */
	public int boardWidth;
	public int boardHeight;
	private Widget2 appBox;
	private Widget2 appNode;
	/**
	 * Holds a ScreenBridge bitmap id when it is 0 or more; releaseBoard returns it to -1, and a
	 * failed createBitmap leaves a negative value.
	 */
	private int boardBitmap = -1;
	/**
	 * Cache for supportsFullScreen: -1 means not yet known, and attach and loadHandlers clear it
	 * so the next session is asked again.
	 */
	private int fullScreenSupport = -1;
	private SCGameForm gameForm;
	private int listenerMode = 0;
	private PaintCommands gameListener;

	/**
	 * attach sets this to 100 and loadHandlers to 0; otherwise only the pending-delay accessors
	 * read or write it.
	 */
	private int loadProgress;

	public final void setPendingDelay(int delay) {
		loadProgress = delay;
	}

	public final int getPendingDelay() {
		return loadProgress;
	}

	/**
	 * Starts stopped with every handler code at -1; an engine only arrives through attach or
	 * loadHandlers.
	 */
	public GameParser(Widget widget, Widget2 appBox, Widget2 appNode) {
		super(emptyCodePairs, emptyDataPairs);
		this.appBox = appBox;
		this.appNode = appNode;
	}

	// Resets the translation of the board bitmap, or of the screen when no bitmap is in use.
	private void centerView() {
		// The translation is reversed by passing the negated current offsets of each axis back to
		// translate2.
		if (boardBitmap != -1) {
			ScreenBridge.translate2(boardBitmap, -ScreenBridge.getTranslate(boardBitmap)[0],
					-ScreenBridge.getTranslate(boardBitmap)[1]);
			NativeBridge.drawRect(boardBitmap, 0, 0, boardWidth, boardHeight);
		} else {
			ScreenBridge.translate2(0, -ScreenBridge.getTranslate(0)[0],
					-ScreenBridge.getTranslate(0)[1]);
			ScreenBridge.translate2(0, GameCanvas2.instance.offsetX, GameCanvas2.instance.offsetY);
			NativeBridge.drawRect(0, 0, 0, boardWidth, boardHeight);
		}
	}

	// The events come from three threads (paint, the main loop, network replies) and all use the
	// session's one argument block and the game's fields, so they run one at a time.
	public final synchronized void update() {
		// A paused game is not repainted, so the last frame stays on screen until onPause resumes
		// it.
		if (runState == 0) {
			return;
		}

		if (runState == 2) {
			return;
		}

		// Font selection only applies to the offscreen bitmap; on the screen the font is left as
		// it is.
		if (boardBitmap != -1) {
			ScreenBridge.setFont2(boardBitmap, GlobalState.fontIndex);
		}

		if (listenerMode == 1) {
			gameListener.reset();
			if (runState != 2) {
				// Cancels any translation left on the canvas so the layers draw from the board
				// origin (on the screen, the canvas offset), clipped to the board size.
				centerView();
				engine.state2.animationUi.paint(engine.state2.board);
				engine.state2.gameUiManager.paint(engine.state2.board);
			}
			return;
		}

		if (engine == null) {
			return;
		}

		// A script that has answered 0 draws on the offscreen bitmap, so painting waits until
		// onResize or reloadBoard has created one.
		if (supportsFullScreen() == 0 && boardBitmap == -1) {
			return;
		}

		centerView();
		if (runState != 0) {
			ScreenBridge.resetCanvasMode();
			// Counts are cleared so the paint handler sees no arguments left over from the
			// previous event.
			getEngine().engine.intArgCount = 0;
			getEngine().engine.stringArgCount = 0;
			getEngine().engine.objectArgCount = 0;
			callEngine(paintCode, null);
			if (runState != 2) {
				// The view is reset a second time because the script's paint handler may have
				// moved the translation before the UI layers draw.
				centerView();
				getEngine().state2.animationUi.paint(getEngine().state2.board);
				getEngine().state2.gameUiManager.paint(getEngine().state2.board);
			}
		}
	}

	/**
	 * Like update, ticks are skipped while paused.
	 */
	public final synchronized void onProcess() {
		if (runState == 0) {
			return;
		}

		if (runState == 2) {
			return;
		}

		if (listenerMode == 1) {
			gameListener.clearBoard();
			engine.state2.gameUiManager.refreshTimers();
			getEngine().tick();
			return;
		}

		if (engine == null) {
			return;
		}
		if (runState == 1) {
			getEngine().engine.intArgCount = 0;
			getEngine().engine.stringArgCount = 0;
			getEngine().engine.objectArgCount = 0;
			// The script's process handler runs before timers are refreshed and the session ticks,
			// so it sees state from the previous tick.
			callEngine(processCode, null);
			getEngine().state2.gameUiManager.refreshTimers();
			getEngine().tick();
		}
	}

	/**
	 * Unlike the script path, the listener still receives text while paused, because only runState
	 * 0 is checked before it.
	 */
	public final synchronized void onTextInput(char[] chars) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			gameListener.drawText(new String(chars));
			return;
		}

		if (engine == null) {
			return;
		}
		if (runState == 1) {
			getEngine().engine.intArgCount = 0;
			// The text goes in as the single string argument, strings[0], to the command handler.
			getEngine().engine.stringArgCount = 1;
			getEngine().engine.objectArgCount = 0;
			getEngine().engine.strings[0] = chars;
			callEngine(commandCode, null);
		}
	}

	/**
	 * Keys are delivered while paused as well, since only runState 0 stops them.
	 */
	public final synchronized void onKeyDown(int keyCode) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			// The UI manager sees the key first; a result of 1 means it took the key and neither
			// the listener nor the script sees it.
			if (engine.state2.gameUiManager.handleKey(keyCode) == 1) {
				return;
			}
			if (gameListener.readStatus(keyCode) == 1) {
				GameCanvas2.instance.resetInput();
			}
			return;
		}

		if (engine == null) {
			return;
		}
		if (getEngine().state2.gameUiManager.handleKey(keyCode) == 1) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = keyCode;
		// A handler result of 1 makes the canvas drop its pending input.
		if (callEngine(keyDownCode, null) == 1) {
			GameCanvas2.instance.resetInput();
		}
	}

	// 0 pauses the game, any other value resumes it.
	public final synchronized void onPause(int key) {
		// Repeated requests are ignored: running with key 1 or paused with key 0 returns at once.
		// Any key other than 0 or 1 passes these checks and resumes; for example, running with key
		// 5 keeps runState 1 and still calls the pause handler with 5.
		if (runState == 0) {
			return;
		}
		if (runState == 1) {
			if (key == 1) {
				return;
			}
		} else if (runState == 2) {
			if (key == 0) {
				return;
			}
		}
		// The state changes before the listener or script is told, so a handler that calls back
		// into this object already sees the new state.
		if (key == 0) {
			runState = 2;
		} else {
			runState = 1;
		}

		if (listenerMode == 1) {
			gameListener.setPen(key);
			return;
		}

		if (engine == null) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		callEngine(pauseCode, null);
	}

	public final synchronized void onKeyUp(int keyCode) {
		if (runState == 0) {
			return;
		}

		// In listener mode a key release only goes to the UI manager; the listener itself is never
		// told.
		if (listenerMode == 1) {
			if (engine.state2.gameUiManager.handleKeyEvent(keyCode) == 1) {
				return;
			}
			return;
		}

		if (engine == null) {
			return;
		}
		if (getEngine().state2.gameUiManager.handleKeyEvent(keyCode) == 1) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = keyCode;
		callEngine(keyUpCode, null);
	}

	public final synchronized void onKeyRepeat(int keyCode) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			// Repeats are offered to the UI manager's scroll handling before the listener or the
			// script.
			if (engine.state2.gameUiManager.handleScrollEvent(keyCode) == 1) {
				return;
			}
			gameListener.readValue(keyCode);
			return;
		}

		if (engine == null) {
			return;
		}
		if (getEngine().state2.gameUiManager.handleScrollEvent(keyCode) == 1) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = keyCode;
		if (callEngine(keyRepeatCode, null) == 1) {
			GameCanvas2.instance.resetInput();
		}
	}

	/**
	 * Pointer events reach only a script; in listener mode they are dropped.
	 */
	public final synchronized void onPointDown(int x, int y) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			return;
		}

		if (engine == null) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 2;
		// The coordinates go in as ints[0] and ints[1], unchanged.
		getEngine().engine.ints[0] = x;
		getEngine().engine.ints[1] = y;
		callEngine(pointDownCode, null);
	}

	public final synchronized void onPointUp(int x, int y) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			return;
		}

		if (engine == null) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 2;
		getEngine().engine.ints[0] = x;
		getEngine().engine.ints[1] = y;
		callEngine(pointUpCode, null);
	}

	public final synchronized void onPointDrag(int x, int y) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			return;
		}

		if (engine == null) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 2;
		getEngine().engine.ints[0] = x;
		getEngine().engine.ints[1] = y;
		callEngine(pointDragCode, null);
	}

	public final synchronized void onResize(int width, int height) {
		if (runState == 0) {
			return;
		}

		if (engine == null) {
			return;
		}
		// With full-screen support boardBitmap stays -1, so every resize reaches the handler, even
		// one with the same size.
		if (boardBitmap == -1 || boardWidth != width || boardHeight != height) {
			if (supportsFullScreen() == 0) {
				releaseBoard();
				// The box keeps bitmap ids offset by 5000.
				int[] is;
				// The box can still hold an id when boardBitmap is already -1, so that bitmap is
				// released here as well. For example, an entry of 5003 releases bitmap 3.
				if ((is = appBox.node.getBackgroundImage()) != null) {
					if (is[0] - 5000 >= 0) {
						appBox.node.setBackgroundImage((int[]) null);
						ScreenBridge.releaseBitmap(is[0] - 5000);
					}
				}
				// A null background is also passed here when the box had no image.
				ScreenBridge.disposeIfNeeded(is);
				boardBitmap = ScreenBridge.createBitmap(width, height);
				// A negative id from createBitmap leaves the box without a background, and
				// releaseBoard later skips it.
				if (boardBitmap >= 0) {
					int handle = 5000 + boardBitmap;
					is = new int[] { handle, };
					appBox.node.setBackgroundImage(is);
				}
				// Boards bound to the target canvas take their handle again from the new bitmap.
				repaintBoards();
			}
			// The size is stored in both modes and whether or not a bitmap was made, so
			// centerView's rectangle always follows the last resize.
			boardWidth = width;
			boardHeight = height;

			if (listenerMode == 1) {
				gameListener.moveTo(width, height);
				return;
			}
			getEngine().engine.stringArgCount = 0;
			getEngine().engine.objectArgCount = 0;
			getEngine().engine.intArgCount = 2;
			getEngine().engine.ints[0] = width;
			getEngine().engine.ints[1] = height;
			callEngine(resizeCode, null);
		}
	}

	private void repaintBoards() {
		// The main board always drops its handle; the handle table is then scanned for the rest.
		getEngine().state2.board.resetHandle();
		// Only PaintBoard widgets bound to the target canvas (handleOwned 1) forget their handle.
		// Other widgets are left as they are.
		for (int i = 0; i < getEngine().state2.handleTable.size; i++) {
			Object o;
			if ((o = getEngine().state2.handleTable.get(i)) instanceof PaintBoard) {
				PaintBoard board;
				if ((board = (PaintBoard) o).handleOwned == 1) {
					board.resetHandle();
				}
			}
		}
	}

	public final void onExit() {
		// In listener mode this returns before runState changes, so a listener session stays
		// started.
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			return;
		}

		if (engine == null) {
			return;
		}
		getEngine().engine.intArgCount = 0;
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		callEngine(exitCode, null);
		// runState drops to 0 only after the exit handler returns, so the handler runs while the
		// game still counts as started.
		runState = 0;
	}

	public final synchronized void startGame(TextBuffer[] params) {
		// The argument counts are cleared first in both modes, so the start handler is called with
		// no arguments.
		getEngine().engine.intArgCount = 0;
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;

		if (listenerMode == 1) {
			gameListener.flushCommands();
			// The state becomes 1 only after the start call returns. Events that arrive during
			// startup are ignored because runState is still 0.
			runState = 1;
			return;
		}

		if (engine == null) {
			return;
		}
		// With no engine the state stays 0 and every later event is ignored.
		callEngine(startGameCode, null);
		runState = 1;
	}

	public final void attach(GameSession session, PaintCommands painter) {
		this.gameListener = painter;
		loadProgress = 100;
		listenerMode = 1;
		fullScreenSupport = -1;

		// Resources are cleared before the session is set as the engine and registered, so the
		// listener starts from an empty session.
		session.clearResources();

		setEngine(session);
		session.setParser(this);

		session.setListener(appNode.getParentPanel().data);
		// As loadGame does for a script: the session's network replies are delivered while it is
		// registered.
		GameCanvas2.instance.session.register(session);
		// The painter gets a fresh pending list and direct references to the session's opcode
		// handler and board, which it uses without going through this object.
		painter.pending = new ObjectList();
		painter.hub = session;
		painter.session = session.state2.opcodeHandler;
		painter.board = session.state2.board;
		boardWidth = GameCanvas2.instance.width;
		boardHeight = GameCanvas2.instance.height;
	}

	public final void loadHandlers(GameSession session, byte[] bytecode) {
		Object[] handlers;
		int resolvedCount;
		// A game that is already started has its exit handler run, then resetHandlers waits for
		// any call in progress and replaces the engine's bytecode before the new session is set.
		if (isStarted() == 1) {
			onExit();
			resetHandlers();
		}

		setEngine(session);
		loadProgress = 0;
		fullScreenSupport = -1;

		session.setParser(this);

		session.setListener(appNode.getParentPanel().data);
		// When loadGame returns null, every handler code keeps its current value and the loop is
		// skipped.
		if ((handlers = getEngine().loadGame(bytecode)) == null) {
			return;
		}
		// Stops once all 18 known handlers have been resolved.
		resolvedCount = 18;
		// Each entry is a pair of a char[] name and an int[] whose first element is the code. A
		// duplicate name overwrites the earlier code and still counts, so the loop can stop with a
		// later handler left at -1.
		for (int i = 0; i < handlers.length && resolvedCount != 0; i++) {
			char[] eventName;
			eventName = (char[]) ((Object[]) handlers[i])[0];
			// The name is copied into a TextBuffer so compareWith can be used, and the buffer is
			// disposed on both the match and the no-match path.
			TextBuffer text = new TextBuffer(null);
			text.appendChars(eventName);
			int code = ((int[]) ((Object[]) handlers[i])[1])[0];
			if (text.compareWith(keyDownEvent, 1) == 0) {
				keyDownCode = code;
				resolvedCount--;
			} else if (text.compareWith(keyUpEvent, 1) == 0) {
				keyUpCode = code;
				resolvedCount--;
			} else if (text.compareWith(keyRepeatEvent, 1) == 0) {
				keyRepeatCode = code;
				resolvedCount--;
			} else if (text.compareWith(paintEvent, 1) == 0) {
				paintCode = code;
				resolvedCount--;
			} else if (text.compareWith(pauseEvent, 1) == 0) {
				pauseCode = code;
				resolvedCount--;
			} else if (text.compareWith(pointDownEvent, 1) == 0) {
				pointDownCode = code;
				resolvedCount--;
			} else if (text.compareWith(pointDragEvent, 1) == 0) {
				pointDragCode = code;
				resolvedCount--;
			} else if (text.compareWith(pointUpEvent, 1) == 0) {
				pointUpCode = code;
				resolvedCount--;
			} else if (text.compareWith(resizeEvent, 1) == 0) {
				resizeCode = code;
				resolvedCount--;
			} else if (text.compareWith(startGameEvent, 1) == 0) {
				startGameCode = code;
				resolvedCount--;
			} else if (text.compareWith(processEvent, 1) == 0) {
				processCode = code;
				resolvedCount--;
			} else if (text.compareWith(exitEvent, 1) == 0) {
				exitCode = code;
				resolvedCount--;
			} else if (text.compareWith(netCompletedEvent, 1) == 0) {
				netCompletedCode = code;
				resolvedCount--;
			} else if (text.compareWith(netErrorEvent, 1) == 0) {
				netErrorCode = code;
				resolvedCount--;
			} else if (text.compareWith(fullScreenEvent, 1) == 0) {
				fullScreenCode = code;
				resolvedCount--;
			} else if (text.compareWith(commandEvent, 1) == 0) {
				commandCode = code;
				resolvedCount--;
			} else if (text.compareWith(paintSkinEvent, 1) == 0) {
				paintSkinCode = code;
				resolvedCount--;
			} else {
				if (text.compareWith(listDeactiveEvent, 1) != 0) {
					ScreenBridge.disposeIfNeeded(text);
					continue;
				}
				listDeactiveCode = code;
				resolvedCount--;
			}
			ScreenBridge.disposeIfNeeded(text);
		}

	}

	public final int call(int callbackCode, Object data) {
		// data is not passed on: callEngine receives null along with whatever arguments are
		// already set on the engine.
		return callEngine(callbackCode, null);
	}

	public final void onPaintSkin(int row, int component) {
		if (runState == 0) {
			return;
		}

		if (listenerMode == 1) {
			gameListener.setFont(component);
			return;
		}

		if (engine == null) {
			return;
		}
		// An unresolved paint-skin handler is skipped here, where most other events would pass -1
		// to callEngine.
		if (paintSkinCode == -1) {
			return;
		}
		// resetState clears the engine's argument block instead of the three counts being set one
		// by one, then two ints are supplied.
		getEngine().resetState();
		getEngine().engine.intArgCount = 2;
		getEngine().engine.ints[0] = row;
		getEngine().engine.ints[1] = component;
		callEngine(paintSkinCode, null);
	}

	public final int onListDeactive(int row, int component) {
		if (runState == 0) {
			return 0;
		}

		// The listener's hitTest result is returned to the caller as it is; stopped, engine-less
		// and unresolved cases return 0.
		if (listenerMode == 1) {
			return gameListener.hitTest(row, component);
		}

		if (engine == null) {
			return 0;
		}
		if (listDeactiveCode == -1) {
			return 0;
		}
		getEngine().resetState();
		getEngine().engine.intArgCount = 2;
		getEngine().engine.ints[0] = row;
		getEngine().engine.ints[1] = component;
		return callEngine(listDeactiveCode, null);
	}

	public final int isStarted() {
		// Paused counts as started, while isRunning returns 1 only for state 1.
		return runState != 0 ? 1 : 0;
	}

	public final int isRunning() {
		return runState == 1 ? 1 : 0;
	}

	/**
	 * Network replies are handled while paused too, and the engine check comes before the listener
	 * branch here.
	 */
	public final synchronized void onNetCompleted(int packageId, PayloadPair[] pairs, ByteStream input) {
		if (runState == 0) {
			return;
		}

		if (engine == null) {
			return;
		}
		Object[] response;
		response = getEngine().sendPackage(pairs, input);
		// sendPackage's result is read as a pair: an object in slot 0 and the array of packages in
		// slot 1.
		SCV8Array array = (SCV8Array) response[1];
		if (listenerMode == 1) {
			gameListener.drawArray(packageId, array);
		} else {
			getEngine().engine.stringArgCount = 0;
			getEngine().engine.intArgCount = 1;
			getEngine().engine.ints[0] = packageId;
			getEngine().engine.objectArgCount = 2;
			getEngine().engine.objects[0] = response[0];
			getEngine().engine.objects[1] = response[1];
			callEngine(netCompletedCode, null);
		}

		// After the handler or listener returns, the reply is torn down: slot 0, then each package
		// in the array with its slot cleared, then the array and the response itself.
		ScreenBridge.disposeIfNeeded(response[0]);
		response[0] = null;
		if (array.store != null) {
			for (int i = 0; i < array.getSize(); i++) {
				SCNetPackage scnp;
				ScreenBridge.disposeIfNeeded(scnp = (SCNetPackage) array.getObject(i));
				array.clearAt(i, null);
			}

		}

		Object root = array;
		array = null;
		ScreenBridge.disposeIfNeeded(root);
		ScreenBridge.disposeIfNeeded(response);
	}

	public final synchronized void onNetError(int packageId, int errorCode) {
		if (runState == 0) {
			return;
		}
		new StringBuffer().append("net_onerror:").append(packageId).append("\t" + "code=").append(errorCode)
				.toString();

		// In listener mode only the error code is passed on; the package id is dropped.
		if (listenerMode == 1) {
			gameListener.setMode(errorCode);
			return;
		}

		if (engine == null) {
			return;
		}
		getEngine().engine.stringArgCount = 0;
		getEngine().engine.objectArgCount = 0;
		getEngine().engine.intArgCount = 2;
		getEngine().engine.ints[0] = packageId;
		getEngine().engine.ints[1] = errorCode;
		callEngine(netErrorCode, null);
	}

	public final void suspend() {
		// Only getSuspended reads this flag; the event methods here do not check it.
		suspended = 1;
	}

	public final void resume() {
		suspended = 0;
	}

	public final int getSuspended() {
		return suspended;
	}

	// Asks the script once whether it supports full screen and caches the answer.
	public final int supportsFullScreen() {
		if (fullScreenSupport != -1) {
			return fullScreenSupport;
		}
		// In listener mode support is taken as 1 without asking the script, so no offscreen bitmap
		// is ever created.
		if (listenerMode == 1) {
			fullScreenSupport = 1;
			return fullScreenSupport;
		}
		try {
			getEngine().engine.intArgCount = 0;
			getEngine().engine.stringArgCount = 0;
			getEngine().engine.objectArgCount = 0;
			// If the call throws, fullScreenSupport stays -1. The check is then repeated on the next
			// call, and callers testing for 0 treat -1 as supported.
			fullScreenSupport = callEngine(fullScreenCode, null);
		} catch (Throwable e) {
		}
		return fullScreenSupport;
	}

	public final void resetHandlers() {
		// Busy-waits in 10 ms sleeps until the session reports that no call is in progress, so the
		// codes are not cleared while a handler is running.
		while (getEngine().state2.callInProgress == 1) {
			ScreenBridge.sleep(10);
		}

		startGameCode = -1;
		keyUpCode = -1;
		keyDownCode = -1;
		keyRepeatCode = -1;
		paintCode = -1;
		pauseCode = -1;
		processCode = -1;
		pointDownCode = -1;
		pointUpCode = -1;
		pointDragCode = -1;
		resizeCode = -1;
		exitCode = -1;
		netCompletedCode = -1;
		fullScreenCode = -1;
		netErrorCode = -1;
		commandCode = -1;
		paintSkinCode = -1;
		listDeactiveCode = -1;
		CommandList program = appNode.getProgram();
		int handle;
		// Slot 4 set to -2 means no loaded resource, so a second call skips the unload; it is only
		// unloaded when the parent panel is in mode 0.
		if ((handle = program.getInt(4, -1)) != -2) {
			if (appNode.getParentPanel().mode == 0) {
				appNode.getParentPanel().data.unloadResource(handle);
			}
		}
		ScreenBridge.disposeIfNeeded(getEngine());
		releaseBoard();
		program.setObject(1, (Object) null);
		// Slot 4 is set to -2 after the engine is disposed, which marks the resource as unloaded
		// for the next call.
		ArgAccessors.setSlot4Int(program, -2);
		TextBuffer text;
		(text = TextUtil.createFromId(65036)).appendChar('$');
		text.append(program.getSlot(0, null));
		text.appendChar('$');
		text.append(program.getSlot(1, null));
		byte[] bytecode = GameCanvas2.loadData(text);
		ScreenBridge.disposeIfNeeded(text);
		program.setObject(0, bytecode);
	}

	public final void reloadBoard() {
		// The bitmap is recreated at the stored board size, and the main board and the bound
		// boards then take their handles again.
		if (supportsFullScreen() == 0) {
			int w = boardWidth;
			int h = boardHeight;
			boardBitmap = ScreenBridge.createBitmap(w, h);
			if (boardBitmap >= 0) {
				int[] is = new int[] { 5000 + boardBitmap, };
				appBox.node.setBackgroundImage(is);
			}
			repaintBoards();
		}
	}

	public final void unload() {
		releaseBoard();
	}

	private void releaseBoard() {
		// Does nothing when no bitmap is held, so calling it twice is harmless.
		if (boardBitmap >= 0) {
			ScreenBridge.releaseBitmap(boardBitmap);
			boardBitmap = -1;
			appBox.node.setBackgroundImage((int[]) null);
		}
	}

	public final int getBoardIndex() {
		return boardBitmap;
	}

	public final Widget2 getPrimaryStore() {
		return appBox;
	}

	public final Widget2 getNetSession() {
		return appNode;
	}

	public final SCGameForm getGameForm() {
		return gameForm;
	}

	public final void setGameForm(SCGameForm form) {
		gameForm = form;
	}

	public final void halt() {
		// Takes no lock, so an event already inside a synchronized method keeps running; later
		// events see 0 and return.
		runState = 0;
		ScreenBridge.sleep(200);
	}

	public final void reset() {
		// The inherited state guards this, so only the first call after a load does the work.
		if (state == 0) {
			return;
		}

		state = 0;
		runState = 0;
		startGameCode = -1;
		keyUpCode = -1;
		keyDownCode = -1;
		keyRepeatCode = -1;
		paintCode = -1;
		pauseCode = -1;
		processCode = -1;
		pointDownCode = -1;
		pointUpCode = -1;
		pointDragCode = -1;
		resizeCode = -1;
		exitCode = -1;
		netCompletedCode = -1;
		fullScreenCode = -1;
		netErrorCode = -1;
		commandCode = -1;
		paintSkinCode = -1;
		listDeactiveCode = -1;
		// Unlike resetHandlers, this does not wait for a call in progress or reload bytecode; it
		// drops the engine and listener, leaving both null.
		release();
		releaseBoard();
		ScreenBridge.disposeIfNeeded(engine);
		engine = null;
		gameListener = null;
	}

	public final PaintCommands getGameListener() {
		return gameListener;
	}

}
