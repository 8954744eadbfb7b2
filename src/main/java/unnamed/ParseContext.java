/*
 * Holds the argument and result storage for script calls: fixed tables of argument types, ints,
 * strings and objects, default tables of the same sizes, and the string and object results. The
 * constructor creates a root ScriptInterpreter bound to this context and makes it the entry
 * interpreter as well. reset() disposes every table, the results and the root interpreter.
 */
package unnamed;

public final class ParseContext extends Resettable
{
    public byte[] argTypes;
    public int[] ints;
    public char[][] strings;
    public Object[] objects;
    public ScriptObject objectResult;
    public int intArgCount;
    private Object unkObject;
    public int stringArgCount;
    public char[] stringResult;
    private Object[] objectTable;
    private int[] intTable;
    private char[][] charTable;
    ScriptInterpreter rootInterpreter;
    public int objectArgCount;
    ScriptInterpreter entryInterpreter;
    GameSession runningSession;
    GameSession ownerSession;
    int[] defaultInts;
    char[][] defaultStrings;
    Object[] defaultObjects;
    byte[] defaultArgTypes;

    public ParseContext()
    {
        // 90 type slots sit beside 30 slots for each kind of value; the default tables below use
        // the same sizes.
        argTypes = new byte[90];
        ints = new int[30];
        strings = new char[30][];
        objects = new Object[30];
        rootInterpreter = new ScriptInterpreter(this);
        entryInterpreter = rootInterpreter;
        defaultArgTypes = new byte[90];
        defaultInts = new int[30];
        defaultStrings = new char[30][];
        defaultObjects = new Object[30];
    }

    /**
     * Returns at once when super.state is already 0, so only the first call releases anything;
     * entryInterpreter and both sessions are left as they are.
     */
    public final void reset()
    {
        if (super.state == 0)
        {
            return;
        }
        super.state = 0;
        ScreenBridge.disposeIfNeeded(argTypes);
        argTypes = null;
        ScreenBridge.disposeIfNeeded(ints);
        ints = null;
        ScreenBridge.disposeIfNeeded(strings);
        strings = null;
        ScreenBridge.disposeIfNeeded(objects);
        objects = null;
        ScreenBridge.disposeIfNeeded(stringResult);
        stringResult = null;
        ScreenBridge.disposeIfNeeded(objectResult);
        objectResult = null;
        ScreenBridge.disposeIfNeeded(unkObject);
        unkObject = null;
        ScreenBridge.disposeIfNeeded(objectTable);
        objectTable = null;
        ScreenBridge.disposeIfNeeded(intTable);
        intTable = null;
        ScreenBridge.disposeIfNeeded(charTable);
        charTable = null;
        ScreenBridge.disposeIfNeeded(defaultArgTypes);
        defaultArgTypes = null;
        ScreenBridge.disposeIfNeeded(defaultInts);
        defaultInts = null;
        ScreenBridge.disposeIfNeeded(defaultStrings);
        defaultStrings = null;
        ScreenBridge.disposeIfNeeded(defaultObjects);
        defaultObjects = null;
        ScreenBridge.disposeIfNeeded(rootInterpreter);
        rootInterpreter = null;
    }
}
