/*
 * Holds one page's compiled code, strings, styles, data blocks, title, soft keys and command and
 * record lists, and routes command ids to scripts. Most getters, setAddress and dispatchCommand
 * forward to a delegate interpreter when one is set. dispatchCommand picks a target by the id's
 * range: 2000 and up go to the listener, 1000 and up go to the root widget's parser, and lower ids
 * go to a commandStack entry. findCommandId produces ids in the listener range. reset disposes
 * everything the instance owns, and runs only once per nonzero state.
 */
package unnamed;

import dalroria.GameParser;

public final class Interpreter extends Resettable
{

	/**
	 * Set through setListener, which also registers this interpreter with the listener.
	 */
	public GameSession listener;
	int listenerType;
	char[] code;
	char[][] styleData;
	public int count;
	/**
	 * Compared with ScreenBridge.elapsedMillis(), so it is a point on that clock rather than a
	 * duration.
	 */
	private int deadline;
	public TouchTarget host;
	Node frameStack;
	/**
	 * Stays 1 until setDeadline sets it to 2. Only 2 lets checkDeadline report a passed deadline.
	 */
	int deadlineState = 1;
	int index;
	int subPageStarted;
	int needsTick;
	int cursor;
	int offset;
	int extent;
	int frameStep = -1;
	/**
	 * Starts as an empty array rather than null, so addDataBlock can copy from it before the first
	 * block arrives.
	 */
	private byte[][] dataBlocks = new byte[0][];
	TextBuffer fallbackItem;
	Interpreter subPage;
	/**
	 * When set, the style, data block, address and string table getters, setAddress and
	 * dispatchCommand all go to this interpreter instead.
	 */
	public Interpreter delegate;
	TextBuffer[] styleNames;
	private TextBuffer[] leftSoftKey;
	private TextBuffer[] rightSoftKey;
	TextBuffer pendingItem;
	/**
	 * Each entry is an Object[]. When slot 1 is set, it holds an int[] whose element 0 is the
	 * listener script number that dispatchCommand runs.
	 */
	ObjectList commandStack;
	/**
	 * Entries are Object[] records. popFrame takes them from index 0, and the list is dropped once
	 * it is empty.
	 */
	ObjectList recordStack;
	public int width;
	public int height;
	private TextBuffer address;
	TextBuffer[] stringTable;
	TextBuffer tailItem;
	int styleKinds[];
	// the page's title (title text and title elements are appended)
	TextBuffer title;
	// set by the page settings and by the loader
	int flags;
	int compiled;
	int pageFlag;
	int pageSwitch;
	int pageToggle;
	int pageValue;
	int limit;
	
	
	/**
	 * Returns null when there is no list. Taking the last entry disposes the list and sets the
	 * field to null, so the next call also returns null.
	 */
	public final Object[] popFrame()
	{
		if (this.recordStack == null) {
			return null;
		} else {
			Object[] o = (Object[]) this.recordStack.get(0);
			this.recordStack.removeAt(0);
			if (this.recordStack.size == 0) {
				ScreenBridge.disposeIfNeeded(this.recordStack);
				this.recordStack = null;
			}
			return o;
		}
	}
	
	
	
	final public void setPendingItem(TextBuffer a)
	{
		// Null clears and disposes the current item. Any other value replaces it with a.copy().
		if (a == null) {
			if (this.pendingItem != null) {
				ScreenBridge.disposeIfNeeded(this.pendingItem);
				this.pendingItem = null;
			}
		} else {
			this.pendingItem = a.copy();
		}
	}
	
	final public void setDeadline(int a)
	{
		this.deadline = a;
		// Arms the deadline. Before this, checkDeadline returns 0 whatever the clock says.
		this.deadlineState = 2;
	}
	
	/**
	 * Returns 1 once elapsedMillis() passes the deadline given to setDeadline. For example, after
	 * setDeadline(5000) it returns 1 once elapsedMillis() exceeds 5000. It returns 0 while
	 * deadlineState is not 2.
	 */
	final public int checkDeadline()
	{
		if (this.deadlineState == 2) {
			if (ScreenBridge.elapsedMillis() > this.deadline) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * A frameStep of -1 means none has been set, so the shared GlobalState.defaultFrameStep is used instead.
	 */
	final public int getFrameStep()
	{
		if (this.frameStep == -1) {
			return GlobalState.defaultFrameStep;
		} else {
			return this.frameStep;
		}
	}
	
	/**
	 * Grows the array by one on each call, so a new block's index is the old length. For example,
	 * the third call places its block at index 2, and that index is the handle unloadResource
	 * takes.
	 */
	final public void addDataBlock(byte[] a)
	{
		byte[][] x = new byte[this.dataBlocks.length + 1][];
		System.arraycopy(this.dataBlocks, 0, x, 0, this.dataBlocks.length);
		x[this.dataBlocks.length] = a;

		ScreenBridge.disposeIfNeeded(this.dataBlocks);
		this.dataBlocks = null;
		this.dataBlocks = x;
		// After a block is added, the host's host gets setPadding(2000) when a host is attached.
		if (this.host != null) {
			this.host.host.setPadding(2000);
		}
	}

	/**
	 * Lets the data block at index handle go (an application's bytes, read again from the store
	 * when it restarts); the other blocks keep their positions.
	 */
	final public void unloadResource(int handle)
	{
		// Handles outside the array, negatives included, are ignored.
		if (handle >= 0 && handle < this.dataBlocks.length) {
			ScreenBridge.disposeIfNeeded(this.dataBlocks[handle]);
			this.dataBlocks[handle] = null;
		}
	}
	
	
	// Inline getters
	
	final public TextBuffer[] getStyleNames()
	{
		// Each getter here follows the delegate chain down to an interpreter with no delegate. A
		// page with a delegate therefore reads that interpreter's tables, not its own fields.
		if (this.delegate != null) {
			return this.delegate.getStyleNames();
		} else {
			return this.styleNames;
		}
	}

	final public int[] getStyleKinds()
	{
		if (this.delegate != null) {
			return this.delegate.getStyleKinds();
		} else {
			return this.styleKinds;
		}
	}

	final public char[][] getStyleData()
	{
		if (this.delegate != null) {
			return this.delegate.getStyleData();
		} else {
			return this.styleData;
		}
	}
	
	final public byte[][] getDataBlocks()
	{
		if (this.delegate != null) {
			return this.delegate.getDataBlocks();
		} else {
			return this.dataBlocks;
		}
	}
	
	final public void setAddress(TextBuffer x)
	{
		// With a delegate, the address is stored on the delegate and this instance's own field is
		// left as it is.
		if (this.delegate != null) {
			this.delegate.setAddress(x);
		} else {
			if (this.address != null) {
				ScreenBridge.disposeIfNeeded(this.address);
				this.address = null;
			}
			// x must be non-null here, because copy() is called on it. The old address was
			// disposed just above.
			this.address = x.copy();
		}
	}

	final public TextBuffer getAddress()
	{
		if (this.delegate != null) {
			return this.delegate.getAddress();
		} else {
			return this.address;
		}
	}
	
	final public TextBuffer[] getStringTable()
	{
		if (this.delegate != null) {
			return this.delegate.getStringTable();
		} else {
			return this.stringTable;
		}
	}
	
	// End of inline getters
	
	
	/**
	 * Adds text to the end of the title; the first call makes it. A title that holds only the
	 * default (a sub-page starts with it, MethodCompiler.enterScope) gives way to the page's own.
	 */
	final public void appendTitle(TextBuffer a)
	{
		if (a == null) {
			return;
		}
		if (this.title == null) {
			this.title = new TextBuffer(null);
		} else if (this.title.compareFrom(GameCanvas2.instance.config.defaultTitle, 1) == 0) {
			this.title.clear();
		}
		this.title.append(a);
	}

	final public void setFallbackItem(TextBuffer a)
	{
		// Null is ignored and the previous item is kept, unlike setPendingItem, where null clears.
		if (a != null) {
			this.fallbackItem = a.copy();
		}
	}

	final public void setTailItem(TextBuffer a)
	{
		// a must be non-null.
		this.tailItem = a.copy();
	}
	
	final public void setListener(GameSession g)
	{
		// g must be non-null, since it is told about this interpreter straight away.
		this.listener = g;
		this.listener.setListener(this);
	}
	
	/**
	 * Example routes with a listener set: 2005 runs listener script 5, 1003 runs script 3 on the
	 * root widget parser's engine, and 4 runs the script held in commandStack entry 4. With no
	 * listener, an id of 2000 or more takes the 1000 branch, so 2005 would ask the parser for
	 * script 1005. The method returns 1 when no route applies.
	 */
	final public int dispatchCommand(int a)
	{
		if (this.delegate != null) {
			return this.delegate.dispatchCommand(a);
		}
		
		if (this.listener != null) {
			// The listener's state is reset before every route, including the parser and
			// command-stack routes.
			this.listener.resetState();
		}
		if (this.listener != null && a >= 2000) {
			return this.listener.runScript(a - 2000, null);
		} else if (a >= 1000) {
			TouchTarget th = this.host;
			// host and its host must be set here. A missing owner or root widget falls through to
			// return 0.
			Widget cur = th.host.getPrimaryNode().owner;
			Widget2 cur2;
			if (cur != null && (cur2 = cur.getRootWidget()) != null) {
				CommandList cmdList = cur2.getProgram();
				GameParser p = ArgAccessors.getParser(cmdList, null);
				if (p != null && p.getListenerMode() == 1) {
					// listener-mode parsers do not run the command here
					PaintCommands pc = p.getGameListener();
					int i = a - 1000;
					if (i >= 0) {
						int pendingCount = pc.pending.size;
					}
					return 0;
				} else if (p != null) {
					// the parser's engine still holds the arguments of its last call
					p.getEngine().resetState();
					return p.getEngine().runScript(a - 1000, null);
				}
			}
			// 0 here means a parser-range id was handled, even if nothing ran.
			return 0;
		} else if (this.listener != null && this.commandStack != null && a >= 0
				&& a < this.commandStack.size) {
			// Ids below 1000 index commandStack directly. Entries without a script in slot 1 fall
			// through to return 1.
			Object[] o = (Object[]) this.commandStack.get(a);
			if (o[1] != null) {
				return this.listener.runScript(((int[]) o[1])[0], null);
			}
		}
		return 1;
	}
	
	
	final public void setLeftSoftKey(TextBuffer name, TextBuffer val)
	{
		// A null name leaves the key unchanged. val may be null, which gives a key with no action.
		if (name == null) {
			return;
		}
		if (val != null) {
			val = val.copy();
		}
		this.leftSoftKey = new TextBuffer[] { name.copy(), val };
	}

	final public void setRightSoftKey(TextBuffer name, TextBuffer val)
	{
		if (name == null) {
			return;
		}
		if (val != null) {
			val = val.copy();
		}
		this.rightSoftKey = new TextBuffer[] { name.copy(), val };
	}
	
	
	/**
	 * Each soft key is {label, action}. Accessors: getLeftSoftKeyLabel gives leftSoftKey[0],
	 * getRightSoftKeyLabel gives rightSoftKey[0], getLeftSoftKeyAction gives leftSoftKey[1],
	 * getRightSoftKeyAction gives rightSoftKey[1].
	 */
	final public TextBuffer getLeftSoftKeyLabel()
	{
		if (this.leftSoftKey == null) {
			return null;
		} else {
			return this.leftSoftKey[0];
		}
	}
	
	final public TextBuffer getRightSoftKeyLabel()
	{
		if (this.rightSoftKey == null) {
			return null;
		} else {
			return this.rightSoftKey[0];
		}
	}
	
	final public TextBuffer getLeftSoftKeyAction()
	{
		if (this.leftSoftKey == null) {
			return null;
		} else {
			return this.leftSoftKey[1];
		}
	}
	
	final public TextBuffer getRightSoftKeyAction()
	{
		if (this.rightSoftKey == null) {
			return null;
		} else {
			return this.rightSoftKey[1];
		}
	}
	
	/**
	 * Searches the listener's call table in order. Each entry is {char[] name, int[] {script}},
	 * and the first match wins. The script number is shifted by 2000 into the range
	 * dispatchCommand sends to the listener. For example, a match with script 7 returns 2007, and
	 * dispatchCommand(2007) runs script 7. The method returns -1 with no listener, no table, or no
	 * match.
	 */
	final public int findCommandId(TextBuffer name)
	{
		if (this.listener == null) {
			return -1;
		}
		Object[] call = this.listener.getCallTable();
		int n = 0;
		if (call != null) {
			for (int i = 0; i < call.length; i++) {
				n = name.compareWith((char[]) (((Object[]) call[i])[0]), 1);
				if (n == 0) {
					return ((int[]) (((Object[]) call[i])[1]))[0] + 2000;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Runs only while state is nonzero; clearing it first makes repeat calls do nothing.
	 */
	final public void reset()
	{
		if (super.state == 0) {
			return;
		}
		// Cleared before any disposal, so a call made while this one is running returns at once.
		super.state = 0;
		if (this.code != null) {
			ScreenBridge.disposeIfNeeded(this.code);
			this.code = null;
		}
		if (this.frameStack != null) {
			ScreenBridge.disposeIfNeeded(this.frameStack);
			this.frameStack = null;
		}
		if (this.address != null) {
			ScreenBridge.disposeIfNeeded(this.address);
			this.address = null;
		}
		if (this.stringTable != null) {
			for (int i = 0; i < this.stringTable.length; i++) {
				ScreenBridge.disposeIfNeeded(this.stringTable[i]);
				this.stringTable[i] = null;
			}
			ScreenBridge.disposeIfNeeded(this.stringTable);
			this.stringTable = null;
		}
		// Depends on the state guard: after one pass dataBlocks is null, so a second pass would
		// fail at this loop.
		for (int i = 0; i < this.dataBlocks.length; i++) {
			ScreenBridge.disposeIfNeeded(this.dataBlocks[i]);
			this.dataBlocks[i] = null;
		}
		ScreenBridge.disposeIfNeeded(this.dataBlocks);
		this.dataBlocks = null;
		if (this.fallbackItem != null) {
			ScreenBridge.disposeIfNeeded(this.fallbackItem);
			this.fallbackItem = null;
		}
		// styleData must be at least as long as styleNames.
		if (this.styleNames != null) {
			for (int i = 0; i < this.styleNames.length; i++) {
				ScreenBridge.disposeIfNeeded(this.styleNames[i]);
				this.styleNames[i] = null;
				ScreenBridge.disposeIfNeeded(this.styleData[i]);
				this.styleData[i] = null;
			}
			ScreenBridge.disposeIfNeeded(this.styleKinds);
			this.styleKinds = null;
		}
		if (this.host != null) {
			ScreenBridge.disposeIfNeeded(this.host);
			this.host = null;
		}
		if (this.tailItem != null) {
			ScreenBridge.disposeIfNeeded(this.tailItem);
			this.tailItem = null;
		}
		if (this.title != null) {
			ScreenBridge.disposeIfNeeded(this.title);
			this.title = null;
		}
		if (this.commandStack != null) {
			// Pops each entry, disposes both of its slots and then the entry itself, until the
			// list is empty.
			while (this.commandStack.size > 0) {
				Object[] o = (Object[]) this.commandStack.pop();
				ScreenBridge.disposeIfNeeded(o[0]);
				o[0] = null;
				ScreenBridge.disposeIfNeeded(o[1]);
				o[1] = null;
				ScreenBridge.disposeIfNeeded(o);
			}
			ScreenBridge.disposeIfNeeded(this.commandStack);
			this.commandStack = null;
		}
		if (this.listener != null) {
			ScreenBridge.disposeIfNeeded(this.listener);
			this.listener = null;
		}
		if (this.subPage != null) {
			ScreenBridge.disposeIfNeeded(this.subPage);
			this.subPage = null;
		}
		// Slots are checked for null because the action slot of a soft key may be empty.
		if (this.leftSoftKey != null) {
			for (int i = 0; i < this.leftSoftKey.length; i++) {
				if (this.leftSoftKey[i] != null) {
					ScreenBridge.disposeIfNeeded(this.leftSoftKey[i]);
					this.leftSoftKey[i] = null;
				}
			}
		}
		if (this.rightSoftKey != null) {
			for (int i = 0; i < this.rightSoftKey.length; i++) {
				if (this.rightSoftKey[i] != null) {
					ScreenBridge.disposeIfNeeded(this.rightSoftKey[i]);
					this.rightSoftKey[i] = null;
				}
			}
		}
		if (this.pendingItem != null) {
			ScreenBridge.disposeIfNeeded(this.pendingItem);
			this.pendingItem = null;
		}
		if (this.recordStack != null) {
			ScreenBridge.disposeIfNeeded(this.recordStack);
			this.recordStack = null;
		}
	}

}
