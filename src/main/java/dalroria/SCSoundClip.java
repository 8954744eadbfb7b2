/*
 * Holds one sound clip for the script engine: a resource name plus a private copy of its bytes.
 * Script method create (index 1) reads a name from the session's string argument, fetches bytes
 * with getResource, and returns a new clip loaded with them through objectResult. isValid (index
 * 2) reports whether bytes are held, and saveAs (index 0) only returns 0. reset clears both
 * fields, guarded by state.
 */
package dalroria;

import unnamed.IdCounter;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;

public class SCSoundClip extends ScriptObject {
    /**
     * Private copy of the clip bytes; null before load and after reset, which is what isValid
     * reports.
     */
    private byte[] data = null;
    /**
     * Name the clip was loaded under, or a generated name when load received none.
     */
    private TextBuffer resource = null;

    public SCSoundClip() {
        super(emptyTable, soundTable);
    }

    public final TextBuffer getResource() {
        return resource;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void load( TextBuffer srcName,  byte[] bytes) {
        if (srcName != null) {
            this.resource = srcName.copy();
        } else {
            // Without a name, one is built from these chars, the next IdCounter value and the text
            // for id 19948; with the counter at 7 it begins "/memory/mem7", and each call advances
            // the counter so unnamed clips get distinct numbers.
            char[] RESOURCE_ID = {'/','m','e','m','o','r','y','/','m','e','m'};
            this.resource =new TextBuffer(null);
            this.resource.appendChars(RESOURCE_ID);
            TextBuffer idStr = TextUtil.intToString(IdCounter.nextId++);
            this.resource.append(idStr);
             TextBuffer extStr = TextUtil.createFromId(19948);
            this.resource.append(extStr);
            ScreenBridge.disposeIfNeeded(idStr);
            ScreenBridge.disposeIfNeeded(extStr);
            ScreenBridge.disposeIfNeeded(RESOURCE_ID);
        }
        // bytes must not be null; the array is copied, so later changes to the caller's array do
        // not reach data.
        this.data = new byte[bytes.length];
        System.arraycopy(bytes, 0, this.data, 0, bytes.length);
    }

    public final int call(int methodIndex, Object arg) {
        switch (methodIndex) {
            case 0: {
                // saveAs takes no action and returns 0.
                return 0;

            }
            case 1: {
                // Create needs exactly one string argument, the resource name passed to
                // getResource.
                int subMode = this.getEngine().engine.stringArgCount;
                if (subMode == 1) {
                    char[] soundName= this.getEngine().engine.strings[0];

                    TextBuffer sname =new TextBuffer(null);
                    sname.appendChars(soundName);
                    byte[] data = this.getEngine().getResource(soundName);
                    // The new clip shares this session and is pushed on it before load fills it
                    // and objectResult returns it.
                    ScriptObject sObj =new SCSoundClip();
                    sObj.setEngine(this.getEngine());
                    this.getEngine().pushObject(sObj);
                    ((SCSoundClip)sObj).load(sname, data);
                    this.getEngine().engine.objectResult = sObj;
                    ScreenBridge.disposeIfNeeded(sname);
                }
                // The object return code is returned even when the argument count is wrong and no
                // clip is made.
                return -2147483647;
            }
            case 2:
                return hasData();

        }
        return 0;
    }
    /**
     * release() runs first. A second call returns early because state is already 0.
     */
    public final void reset() {
        if (this.state == 0) return;
        this.state = 0;
        this.release();

        if (this.data != null) {
            ScreenBridge.disposeIfNeeded(this.data);
        }
        this.data = null;							// ...free sound data array,
        if (this.resource != null) {
            ScreenBridge.disposeIfNeeded(this.resource);
           }
        this.resource = null;
    }
    /**
     * Returns 1 while data is held and 0 otherwise.
     */
    private int hasData() {
        if (this.data == null) return 0;
        return 1;

    }
    public final int isValid() {
        // Clears the engine arguments, then reports hasData directly without going through call().
        this.getEngine().resetState();
        return this.hasData();
    }

    private static final char[] saveAsName = {'s', 'a', 'v', 'e', 'A', 's'};
    private static final char[] createName = {'c', 'r', 'e', 'a', 't', 'e'};
    private static final char[] isValidName = {'i', 's', 'V', 'a', 'l', 'i', 'd'};
    private static final char[] intTypeName = {'i', 'n', 't'};
    private static final char[] objectTypeName = {'O', 'b', 'j', 'e', 'c', 't'};
    private static Object[][] emptyTable = new Object[0][];
    private static int[]  slot0=new int[]{0};
    private static int[]  slot1=new int[]{1};
    private static int[]  slot2=new int[]{2};
    // script method name, return type name, index passed to call()
    private static Object[][] soundTable = new Object[][]{

            { saveAsName, intTypeName, slot0 },

            { createName, objectTypeName, slot1 },
            { isValidName, intTypeName, slot2 },
    };

}
