/*
 * Backs a script-visible growable array whose slots all hold one kind of value, chosen once by
 * create. Type 1 stores each int boxed in its own one-element int array, type 2 stores script
 * objects, and type 3 stores char arrays. Scripts reach it by name through dispatchTable, whose
 * row number is the func value that call switches on. The Java helpers take the same path: they
 * load arguments into the shared engine's ints, objects and strings arrays and their counts, then
 * call call. Until create builds the store, call throws for every func except size, create and
 * getNewInstance, and reset tears the store down so create can run again.
 */
package dalroria;

import unnamed.GameSession;
import unnamed.ObjectList;
import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextUtil;

public class SCV8Array extends ScriptObject {
	/**
	 * These name arrays are declared above dispatchTable because static initializers run in
	 * textual order, so they are already set when that table's initializer reads them.
	 */
	final private static char NAME_INT[] = new char[] { 'i', 'n', 't' };
	final private static char NAME_VOID[] = new char[] { 'v', 'o', 'i', 'd' };
	final private static char NAME_OBJECT[] = new char[] { 'O', 'b', 'j', 'e', 'c', 't' };
	final private static char NAME_STRING[] = new char[] { 'S', 't', 'r', 'i', 'n', 'g' };

	final private static char NAME_SIZE[] = new char[] { 's', 'i', 'z', 'e'};
	final private static char NAME_PUT_INT[] = new char[] { 'p', 'u', 't', 'I', 'n', 't' };
	final private static char NAME_PUT[] = new char[] { 'p', 'u', 't' };
	final private static char NAME_GET_INT[] = new char[] { 'g', 'e', 't', 'I', 'n', 't' };
	final private static char NAME_GET[] = new char[] { 'g', 'e', 't'};
	final private static char NAME_INSERT_INT[] = new char[] { 'i', 'n', 's', 'e', 'r', 't','I','n','t'};
	final private static char NAME_INSERT[] = new char[] { 'i', 'n', 's', 'e', 'r', 't'};
	final private static char NAME_REMOVE[] = new char[] { 'r', 'e', 'm', 'o', 'v','e' };
	final private static char NAME_REMOVE_ALL[] = new char[] { 'r', 'e', 'm', 'o', 'v','e','A','l','l' };
	final private static char NAME_CREATE[] = new char[] {'c', 'r', 'e', 'a', 't', 'e'};
	final private static char NAME_GET_NEW_INSTANCE[] = new char[] { 'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e' };
	final private static char NAME_GET_STRING[] = new char[] { 'g', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g' };
	final private static char NAME_PUT_STRING[] = new char[] { 'p', 'u', 't', 'S', 't', 'r', 'i', 'n', 'g' };
	final private static char NAME_INSERT_STRING[] = new char[] { 'i', 'n', 's', 'e', 'r', 't', 'S', 't', 'r', 'i', 'n', 'g' };
	
	final private static char NAME_SET[] = new char[] { 's', 'e', 't'};
	final private static char NAME_SET_STRING[] = new char[] { 's', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g' };
	final private static char NAME_SET_INT[] = new char[] { 's', 'e', 't', 'I', 'n', 't' };
	
	/**
	 * Each INDEX_n holds the number of its row in dispatchTable and of the case in call that
	 * handles it; for example, row 12 (putString) carries INDEX_12 and is handled by case 12.
	 */
	final private static int INDEX_0[] = new int[] { 0 };
	final private static int INDEX_1[] = new int[] { 1 };
	final private static int INDEX_2[] = new int[] { 2 };
	final private static int INDEX_3[] = new int[] { 3 };
	final private static int INDEX_4[] = new int[] { 4 };
	final private static int INDEX_5[] = new int[] { 5 };
	final private static int INDEX_6[] = new int[] { 6 };
	final private static int INDEX_7[] = new int[] { 7 };
	final private static int INDEX_8[] = new int[] { 8 };
	final private static int INDEX_9[] = new int[] { 9 };
	final private static int INDEX_10[] = new int[] { 10 };
	final private static int INDEX_11[] = new int[] { 11 };
	final private static int INDEX_12[] = new int[] { 12 };
	final private static int INDEX_13[] = new int[] { 13 };
	final private static int INDEX_14[] = new int[] { 14 };
	final private static int INDEX_15[] = new int[] { 15 };
	final private static int INDEX_16[] = new int[] { 16 };
	

	/**
	 * store stays null until a successful create and is set back to null by reset; the first check
	 * in call depends on this to reject use before create.
	 */
	ObjectList store = null;
	/**
	 * Holds 1 (int), 2 (object) or 3 (char array) once created, and -1 before create and after
	 * reset, which makes the type-checked helpers below do nothing.
	 */
	private int elementType = -1;
	private static Object functionTable[][] = new Object[0][];	
	
	public SCV8Array() {
		// dispatchTable is declared further down, but as a static field it is initialized when the
		// class loads, before any constructor runs.
		super(functionTable, dispatchTable);
	}

	/**
	 * Returns 0 before create, because the first check in call answers func 0 that way instead of
	 * throwing.
	 */
	public final int getSize() {
		getEngine().resetState();
		return call(0, null);
	}

	public final void addInt(int v) {
		getEngine().resetState();
		// The type test skips the call silently for object or string arrays and for an uncreated
		// array, since elementType is then -1.
		if (elementType == 1) {
			getEngine().engine.intArgCount = 1;
			getEngine().engine.ints[0] = v;
			call(1, null);
		}
	}

	public final void addObject(ScriptObject v) {
		getEngine().resetState();
		if (elementType == 2) {
			getEngine().engine.objectArgCount = 1;
			getEngine().engine.objects[0] = v;
			call(2, null);
		}
	}

	/**
	 * v must not be null, because toCharArray is called on it; the call goes to case 12
	 * (putString), which stores a TextUtil.cloneChars result.
	 */
	public final void addString(String v) {
		getEngine().resetState();
		if (elementType == 3) {
			getEngine().engine.stringArgCount = 1;
			getEngine().engine.strings[0] = v.toCharArray();
			call(12, null);
		}
	}

	/**
	 * Returns -1 for non-int arrays, and case 3 also returns -1 for a bad argument count, an
	 * out-of-range index or a null slot.
	 */
	public final int getIntAt(int index) {
		getEngine().resetState();
		if (elementType == 1) {
			getEngine().engine.intArgCount = 1;
			getEngine().engine.ints[0] = index;
			return call(3, null);
		} else {
			return -1;
		}
	}

	/**
	 * Both values go in ints, value first and index second, the order case 5 reads them; an index
	 * equal to the size appends.
	 */
	public final void insertInt(int val, int index) {
		getEngine().resetState();
		if (elementType == 1) {
			getEngine().engine.intArgCount = 2;
			getEngine().engine.ints[0] = val;
			getEngine().engine.ints[1] = index;
			call(5, null);
		}
	}

	/**
	 * There is no type check here, so on an uncreated array the first check in call throws; case 7
	 * ignores out-of-range indexes.
	 */
	public final void removeAt(int index) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = index;
		call(7, null);
	}
	/**
	 * Adds to store directly, without going through call or TextUtil.cloneChars; store is non-null
	 * whenever elementType is 3.
	 */
	public final void addChars(char[] cc)
	{
		if (elementType != 3)
			return;
		store.add(cc);
	}
	/**
	 * Reads store directly, so the array must be created; an index outside 0..size-1 gives null
	 * rather than an exception.
	 */
	public final Object getObject(int index)
	{
		Object o;
		if (index<0 || index>=store.size)
			o =  null;
		else
			o = store.get(index);		
		return o;
	}
	/**
	 * val is overwritten with the stored item before use. For char arrays the old item is disposed
	 * and its slot nulled, object slots are nulled without disposal, and int arrays stay
	 * unchanged. Out-of-range indexes do nothing, and the slot stays in place in every case.
	 */
	public final void clearAt(int index,Object val)
	{
		if (index<0 || index>=store.size)
			return;		
		if (elementType == 3)
		{
			val = store.get(index);
			ScreenBridge.disposeIfNeeded(val);
			store.set(index, null);
		}
		if (elementType != 1)
			store.set(index,null);
	}
	/**
	 * Returns the slot only for object arrays; other types give null even for a valid index.
	 */
	public final Object getChild(int index)
	{
		Object o = getObject(index);
		if (elementType == 2)
			return (ScriptObject)o;
		else
			return null;
	}
	/**
	 * Wraps the stored char array in a new String; returns "" for non-string arrays, out-of-range
	 * indexes and null slots.
	 */
	public final String getStringAt(int i)
	{
		Object obj = getObject(i);		
		if (elementType == 3 && obj != null)
			return new String((char[])obj);
		else
			return "";
	}
	/**
	 * Case 8 empties the array but keeps it created, so the element type stays and puts can follow
	 * without another create.
	 */
	public final void clear() {		
		getEngine().resetState();
		call(8, null);
	}
	
	/**
	 * Pops every item, disposing int boxes and char arrays through ScreenBridge but not script
	 * objects, then clears store; store and elementType stay set. The 0 it returns is removeAll's
	 * void result.
	 */
	private int releaseAll()
	{
		if (store == null)
			return 0;		
		Object item;
		while (store.size > 0)
		{
			item = store.pop();
			if (elementType == 1 || elementType == 3)
			{
				ScreenBridge.disposeIfNeeded(item);
			}
		}		
		store.clear();
		return 0;
	}

	/**
	 * Types outside 1..3 are rejected here before the engine is touched; case 9 checks the type
	 * again and also throws if a store already exists.
	 */
	public final void create(int elementType) {
		getEngine().resetState();
		switch (elementType) {
			case 1 :
			case 2 :
			case 3 :
				getEngine().engine.intArgCount = 1;
				getEngine().engine.ints[0] = elementType;
				this.call(9, null);
				break;
			default :
				throw new RuntimeException("不支持的类型!"+" SCV8Array.create");
		}
	}
	public final void reset()
	{
		// State 0 means there is nothing to tear down; setting it to 0 before release makes a
		// repeated or nested reset return at once.
		if (((Resettable) this).state == 0)
			return;
		
		((Resettable) this).state = 0;
		release();
		
		// Int boxes and char arrays are disposed one by one and script objects are not, the same
		// split releaseAll and removeAt use.
		if (store != null && (elementType==1 || elementType==3))
		{
			Object item;
			while (store.size > 0)
			{
				item = store.pop();
				ScreenBridge.disposeIfNeeded(item);
			}
		}
		
		ScreenBridge.disposeIfNeeded(store);
		// With store null and elementType -1 the array is back in its pre-create state, so create
		// can be called again.
		store = null;
		elementType = -1;
	}
	/**
	 * Row n gives the script method name, its return-type name and INDEX_n; the switch in call
	 * must keep case n in step with row n, for example row 3 getInt returns int and is handled by
	 * case 3.
	 */
	private static Object dispatchTable[][] = new Object[][] {
			{//0
				NAME_SIZE, NAME_INT, INDEX_0
			},{//1
				NAME_PUT_INT, NAME_VOID, INDEX_1
			},{//2
				NAME_PUT, NAME_VOID, INDEX_2
			},{//3
				NAME_GET_INT, NAME_INT, INDEX_3
			},{//4
				NAME_GET, NAME_OBJECT, INDEX_4
			},{//5
				NAME_INSERT_INT, NAME_VOID, INDEX_5
			},{//6
				NAME_INSERT, NAME_VOID, INDEX_6
			},{//7
				NAME_REMOVE, NAME_VOID, INDEX_7
			},{//8
				NAME_REMOVE_ALL, NAME_VOID, INDEX_8
			},{//9
				NAME_CREATE,NAME_VOID,INDEX_9
			},{//10
				NAME_GET_NEW_INSTANCE,NAME_OBJECT,INDEX_10
			},{//11
				NAME_GET_STRING ,NAME_STRING,INDEX_11
			},{//12
				NAME_PUT_STRING ,NAME_VOID,INDEX_12
			},{//13
				NAME_INSERT_STRING ,NAME_VOID,INDEX_13
			},{//14
				NAME_SET,NAME_VOID,INDEX_14
			},{//15
				NAME_SET_STRING,NAME_VOID,INDEX_15
			},{//16
				NAME_SET_INT,NAME_VOID,INDEX_16
					
		}		
	};

	/**
	 * Arguments come only from the engine's ints, objects and strings arrays and their counts;
	 * object is never read. Void methods return 0 and int methods return the value or -1. String
	 * methods return Integer.MIN_VALUE and object methods Integer.MIN_VALUE + 1, with the payload
	 * in engine.stringResult or engine.objectResult.
	 */
	public final int call(int func, Object object) {
		char[] cc;
		int index,i;
		// Before create, size reports 0, create and getNewInstance go ahead, and anything else
		// throws.
		if (store == null && func != 9 && func != 10) {
			if (func == 0) {//size
				return 0;
			} else {
				throw new RuntimeException("Can't do SCV8Array.method() before SCV8Array.create()!");
			}
		}
		SCV8Array self = this;
		switch (func) {
			case 9 : // create
				// A second create on the same object throws, even with the same type; reset is the
				// way back to an uncreated array.
				if (store != null)
				{
					throw new RuntimeException("对象不能重复创建! SCV8Array.create");
				}					
				// A wrong argument count is ignored rather than thrown and leaves store null.
				if (getEngine().engine.intArgCount != 1) {
					getEngine().resetState();
					return 0;
				}
				self.elementType = getEngine().engine.ints[0];
				switch (self.elementType) {
					case 1 : //int
					case 2 : //object
					case 3 : //char
						self.store = new ObjectList();
						break;
					default :
						throw new RuntimeException("不支持的类型! SCV8Array.create");
				}
				getEngine().resetState();				
				break;			
			case 12 ://putString
			{
				// Ignored unless the array holds strings and exactly one string argument was
				// given; what gets stored is TextUtil.cloneChars of that argument.
				if (store != null && self.elementType == 3)
				{
					int argCount = self.getEngine().engine.stringArgCount;
					if (argCount == 1) {
						cc = self.getEngine().engine.strings[0];
						self.store.add(TextUtil.cloneChars(cc));
					}
				}
				this.getEngine().resetState();
				break;
			}
			case 13 ://InsertString
			{
				if (store != null && self.elementType == 3)
				{
					int argCount = self.getEngine().engine.stringArgCount;
					int intArgCount = self.getEngine().engine.intArgCount;
					// Needs one string and one int; the int is the insert position and is passed
					// to store.insert unchanged.
					if (argCount == 1 && intArgCount == 1) {
						cc = self.getEngine().engine.strings[0];
						i = self.getEngine().engine.ints[0];
						self.store.insert(TextUtil.cloneChars(cc), i);
					}
				}
				this.getEngine().resetState();
				break;
			}
			case 14 ://set
			{
				if (store != null)
				{
					// Object arrays replace the slot as given, string arrays dispose the old text
					// before storing a cloneChars result, and int arrays ignore set. Indexes
					// outside 0..size-1 are ignored; for example, with size 3, index 3 changes
					// nothing.
					if (self.elementType == 2)
					{			
						int childCount = getEngine().engine.objectArgCount;
						int argCount = getEngine().engine.intArgCount;
						index = 0;
						if (childCount == 1 && argCount == 1)
						{
							index = self.getEngine().engine.ints[0];
							if (index < self.store.size && index >= 0)
							{
								Object v = getEngine().engine.objects[0];
								self.store.set(index, v);
							}
						}
					}else if (self.elementType == 3)
					{
						int charArgCount = self.getEngine().engine.stringArgCount;
						int argCount = self.getEngine().engine.intArgCount;
						index = 0;
						if (charArgCount == 1 && argCount == 1)
						{
							index = self.getEngine().engine.ints[0];
							if (index < self.store.size && index >= 0)
							{
								index = self.getEngine().engine.ints[0];
								Object o = self.store.get(index);
								ScreenBridge.disposeIfNeeded(o);	
								self.store.set(index, null);
								self.store.set(index, TextUtil.cloneChars(self.getEngine().engine.strings[0]));
							}
						}
					}
				}
				getEngine().resetState();
				break;
			}
			case 15 ://setString
			{
				if (store != null && self.elementType == 3)
				{
					int charArgCount = self.getEngine().engine.stringArgCount;
					int argCount = self.getEngine().engine.intArgCount;
					// Same rules as the string branch of set, with the range test inline, so an
					// index of -1 or size is ignored.
					if (charArgCount == 1 && argCount == 1 && self.getEngine().engine.ints[0] >= 0 && self.getEngine().engine.ints[0] < self.store.size)
					{
						index = self.getEngine().engine.ints[0];
						Object o = self.store.get(index);
						ScreenBridge.disposeIfNeeded(o);	
						self.store.set(index, null);
						self.store.set(index, TextUtil.cloneChars(self.getEngine().engine.strings[0]));
					}
				}
				this.getEngine().resetState();
				break;
			}
			case 16 ://setInt
			{
				// The value is in ints[0] and the index in ints[1]; the old box is disposed, then
				// a fresh one-element box takes its slot.
				if (getEngine().engine.intArgCount == 2) {
					i = self.getEngine().engine.ints[1];									
					if (self.elementType == 1 && self.store != null && i >= 0 && i < self.store.size)
					{						
						int v[] = new int[] { self.getEngine().engine.ints[0]};				 
						Object o = self.store.get(i);
						ScreenBridge.disposeIfNeeded(o);					
						self.store.set(i, null);
						self.store.set(i, v);
					}
				}
				self.getEngine().resetState();								
				break;
			}
			case 0 : //size
				if (store != null) {
					return self.store.size;
				}
				return -1;
			case 1 : //putInt
				int argCount = getEngine().engine.intArgCount;				
				if ((argCount == 1) && (self.elementType == 1) && self.store != null) {
					// Each int gets its own one-element array, the form case 3 reads back through
					// val[0].
					int v[] = new int[] { self.getEngine().engine.ints[0] };
					self.store.add(v);
				}
				self.getEngine().resetState();
				break;
			case 11 : //getString
			{
				// Preset so that a bad argument count, an out-of-range index or a non-string array
				// leaves the empty result rather than the previous call's stringResult.
				getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
				int len = self.getEngine().engine.intArgCount;
				index = 0;
				if (len == 1 && self.store != null)
				{
					index = self.getEngine().engine.ints[0];
					// For other element types the range test is skipped here, and the type test
					// below then blocks the read.
					if ((index < 0 || index >= self.store.size) &&  self.elementType == 3)
					{			
						// getString always returns Integer.MIN_VALUE; the text goes back through
						// engine.stringResult and the pushed object, and unlike most cases the
						// session state is not reset here.
						return Integer.MIN_VALUE;
					}
					if (self.elementType == 3)
					{
						Object o = self.store.get(index);					
						// The copy goes both into stringResult and onto the engine's object stack.
						self.getEngine().engine.stringResult = TextUtil.cloneChars((char[])o);
						self.getEngine().pushObject(self.getEngine().engine.stringResult);
					}
				}
				return Integer.MIN_VALUE;
			}
			case 3 : //getInt
				int elen = self.getEngine().engine.intArgCount;
				if (elen != 1) {
					self.getEngine().resetState();
					return -1;
				}
				index = self.getEngine().engine.ints[0];
				// store is non-null here because the first check in call rejects a null store.
				// Example: with boxes {7} and {9}, ints[0] = 1 returns 9, while 2 or -1 returns
				// -1.
				if (index < 0 || index >= self.store.size) {
					self.getEngine().resetState();
					return -1;
				}
				if (self.elementType == 1) {
					if (self.store == null || self.store.get(index) == null) {
						self.getEngine().resetState();
						return -1;
					}
					int[] val = (int[]) self.store.get(index);
					self.getEngine().resetState();
					return val[0];
				}
				self.getEngine().resetState();
				return -1;
				
			case 5 : //Insert Int
				elen = self.getEngine().engine.intArgCount;
				if (elen == 2) {
					index = self.getEngine().engine.ints[1];
					// Example: with size 2, index 2 appends, index 0 puts the value first, and
					// index 3 is ignored.
					if (self.store != null && self.elementType == 1 && index >= 0 && index <= self.store.size) //在最后一个位置插入时，index==size			
					{
						int val[] = new int[] {self.getEngine().engine.ints[0]};
						self.store.insert(val, index);
					}
				}
				self.getEngine().resetState();
				break;
				
			case 6 : //InsertObject
				// Serves both object and string arrays. The position in ints[0] may be 0..size,
				// and the value comes from objects[0] or strings[0], with strings passed through
				// cloneChars.
				argCount = getEngine().engine.intArgCount;
				if (self.store != null) {
					if (self.elementType == 2) {
						int objCount = self.getEngine().engine.objectArgCount;
						if (objCount == 1 && argCount == 1)
						{
							index = self.getEngine().engine.ints[0];
							if (index <= self.store.size && index >= 0) {
								self.store.insert(self.getEngine().engine.objects[0], self.getEngine().engine.ints[0]);
							}
						}
					} else if (self.elementType == 3) { //char[]
						int charArgCount = self.getEngine().engine.stringArgCount;
						if (charArgCount == 1 && argCount == 1)
						{
							index = self.getEngine().engine.ints[0];
							if (index <= self.store.size && index >= 0) {
								self.store.insert(TextUtil.cloneChars(self.getEngine().engine.strings[0]), self.getEngine().engine.ints[0]);
							}
						}
					}
				}
				self.getEngine().resetState();
				break;
			case 2 : //putObject
				if (self.store != null) {
					// For string arrays the strings[0] array itself is added, without the
					// cloneChars that case 12 applies; int arrays ignore put.
					if (self.elementType == 2) {	//2
						int objCount = self.getEngine().engine.objectArgCount;
						if (objCount == 1) {
							Object v = self.getEngine().engine.objects[0];
							self.store.add(v);
						}
					} else if (self.elementType == 3) //char[]
					{
						int charArgCount = self.getEngine().engine.stringArgCount;
						if (charArgCount == 1) {
							char value[] = self.getEngine().engine.strings[0];						
							self.store.add(value);
						}
					}
				}
				self.getEngine().resetState();
				break;
			case 4 : //getObject
			{
				getEngine().engine.objectResult = null;
				Object o;
				argCount = self.getEngine().engine.intArgCount;
				if (argCount != 1 || self.store == null) {
					// Object-returning calls return Integer.MIN_VALUE + 1 (-2147483647); the value
					// itself is passed in engine.objectResult, which stays null on any rejected
					// request.
					return -2147483647;
				}
				index = self.getEngine().engine.ints[0];
				// For non-object arrays the range test is skipped, and the type test below leaves
				// objectResult null.
				if ((index < 0 || index >= self.store.size) && (self.elementType == 2))
				{
					return -2147483647;
				}
				if (self.elementType == 2) {	 //2
					o = self.store.get(index);
					self.getEngine().engine.objectResult = (ScriptObject)o;
				}
			}
				return -2147483647;
			case 10 : //getNewInstance
			{
				// The new array shares this engine and has no store yet, so it needs its own
				// create before use; this case runs even before this array's create.
				SCV8Array array = new SCV8Array();
				array.setEngine(self.getEngine());
				self.getEngine().pushObject(array);
				self.getEngine().engine.objectResult = array;
				return -2147483647;
			}
			case 7 : //removeAt
				if (getEngine().engine.intArgCount == 1 && self.store != null) {
					index = self.getEngine().engine.ints[0];
					Object o;
					// Int boxes and char arrays are disposed before removal; script objects are
					// only removed from store.
					if (self.store.size > 0 && index >= 0 && index < self.store.size) {
						o = self.store.get(index);
						if (self.elementType == 1 || self.elementType == 3) {
							ScreenBridge.disposeIfNeeded(o);
						}
						self.store.removeAt(index);
					}
				}
				self.getEngine().resetState();
				break;
	
			case 8 : //removeAll
				// Engine state is not reset after this case.
				return releaseAll();
			default :
				// Unknown func numbers return 0 without resetting engine state.
				return 0;
		}
		return 0;
	}

}
