/*
 * Maps numbered rows to addresses and forwards calls to the abstract call method that subclasses
 * implement. The constructor fills functionTable from the two pair arrays, and invoke passes a
 * data row's address to call. callEngine hands work to the first session of the attached
 * GameSession, and release empties the table, after which invoke throws.
 */
package unnamed;

public abstract class ScriptObject extends unnamed.Resettable {
	 // Class name that marks a function row as kind 1
	 private static final char[] objectName={'O','b','j','e','c','t'};
	 public GameSession engine;
	 private int handle = -1;
	 public int slot;
	 // Row 0 is empty; function rows are {kind, 0, address}; data rows are {2, 1, index, 0, 0, address}
	 public int[][]functionTable;

	 /**
	  * Builds functionTable only when both arrays are non-null; otherwise it stays null and slot
	  * stays 0. Its length is 1 + codePairs.length + dataPairs.length: with 2 code pairs and 3
	  * data pairs it has 6 rows, rows 1–2 function rows and rows 3–5 data rows.
	  */
	 public ScriptObject(Object[][] codePairs, Object[][] dataPairs)
	{
		if (codePairs != null && dataPairs != null)
		{
			int headerSize;
			this.slot = -1;
			Object[][] paramPairs = dataPairs;
			Object[][] funcPairs = codePairs;
			ScriptObject self = this;
			headerSize = 1;
			if (self.functionTable != null)
			{
				int i;
				for (i = 0; i < self.functionTable.length; i = i + 1)
				{
					unnamed.ScreenBridge.disposeIfNeeded(self.functionTable[i]);
					self.functionTable[i] = null;
				}

				unnamed.ScreenBridge.disposeIfNeeded(self.functionTable);
				self.functionTable = null;
			}

			self.functionTable = new int[headerSize + funcPairs.length + paramPairs.length][];
			self.functionTable[0] = new int[0];
			int i;
			for (i = 1; i <= funcPairs.length; i = i + 1)
			{
				unnamed.TextBuffer p1;
				(p1 = new unnamed.TextBuffer(null)).appendChars((char[])((char[])funcPairs[i - 1][1]));
				unnamed.TextBuffer objT;
				(objT = new unnamed.TextBuffer(null)).appendChars(objectName);

				// Kind is 1 only when compareFrom against objectName returns 0; column 2 takes the
				// first int of the pair's third element either way.
				int cmp = p1.compareFrom(objT, 1);
				if (cmp == 0)
				{
					self.functionTable[i] = new int[3];
					self.functionTable[i][0] = 1;
					self.functionTable[i][1] = 0;
					self.functionTable[i][2] = ((int[])((int[])funcPairs[i - 1][2]))[0];

				} else {
					self.functionTable[i] = new int[3];
					self.functionTable[i][1] = 0;
					self.functionTable[i][0] = 0;
					self.functionTable[i][2] = ((int[])((int[])funcPairs[i - 1][2]))[0];
				}
				unnamed.ScreenBridge.disposeIfNeeded(p1);
				unnamed.ScreenBridge.disposeIfNeeded(objT);
			}
			for (i = 1 + funcPairs.length; i < self.functionTable.length; i = i + 1)
			{
				self.functionTable[i] = new int[6];
				self.functionTable[i][0] = 2;
				self.functionTable[i][1] = 1;
				// Column 2 holds the row's own table index, and column 5 the address from the
				// matching data pair.
				self.functionTable[i][2] = i;
				self.functionTable[i][3] = 0;
				self.functionTable[i][4] = 0;
				self.functionTable[i][5] = ((int[])((int[])paramPairs[i - 1 - funcPairs.length][2]))[0];
			}
		}
	}

	public final void setEngine(GameSession engine)
	{
		this.engine = engine;
	}

	public final GameSession getEngine()
	{
		return this.engine;
	}

	/**
	 * index must name a data row, because only those six-column rows have column 5; that address
	 * goes to call with a null argument.
	 */
	public final int invoke(int index)
	{
		int ret;
		if (this.functionTable == null)
		{
			new StringBuffer().append("callFunction_imp:").append(this.toString()).toString();
			throw new RuntimeException("Object has been released by freeObject!");
		}
		ret = this.call(this.functionTable[index][5], (Object)null);
		return ret;
	}

	public final int getArgCount(int i)
	{
		return 0;
	}

	public abstract int call(int functionIndex, Object arg);

	public final int callEngine(int functionIndex, Object invoker)
	{
		return this.engine.sessions[0].runScript(functionIndex, invoker);
	}

	public final void setHandle(int h)
	{
		this.handle = h;
	}

	public final int getHandle()
	{
		return this.handle;
	}

	/**
	 * Call at most once, since a second call reads the length of the now-null functionTable.
	 */
	public final void release()
	{
		int i;
		for (i = 0; i < this.functionTable.length; i = i + 1)
		{
			unnamed.ScreenBridge.disposeIfNeeded(this.functionTable[i]);
			this.functionTable[i] = null;
		}

		unnamed.ScreenBridge.disposeIfNeeded(this.functionTable);
		this.functionTable = null;
	}
}
