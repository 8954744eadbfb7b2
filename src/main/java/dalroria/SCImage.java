/*
 * Wraps a script-visible image whose bytes are turned into a native handle through ScreenBridge.
 * Scripts reach it through the method table, whose index column selects a case in call, and the
 * public getters reset engine state and go through call the same way. Images are looked up by name
 * in the engine's image registry, or created there with bytes from an engine resource when one
 * exists. Handles open lazily: call runs prepare before every operation except create, and prepare
 * reopens from the resource or the kept bytes. releaseHandle, setData and reset close the handle
 * again.
 */
package dalroria;

import unnamed.IdCounter;
import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;

public class SCImage extends ScriptObject {
    private static final char[] saveAsName      = new char[] {'s','a','v','e','A','s'};
    private static final char[] resizeToName    = new char[] {'r','e','s','i','z','e','T','o'};
    private static final char[] getHeightName   = new char[] {'g','e','t','H','e','i','g','h','t'};
    private static final char[] getWidthName    = new char[] {'g','e','t','W','i','d','t','h'};
    private static final char[] createName      = new char[] {'c','r','e','a','t','e'};
    private static final char[] isValidName     = new char[] {'i','s','V','a','l','i','d'};
    private static final char[] releaseName = new char[] {'r','e','l','e','a','s','e'};
    private static final char[] intName         = new char[] {'i','n','t'};
    private static final char[] objectName      = new char[] {'O','b','j','e','c','t'};
    private static final char[] voidName        = new char[] {'v','o','i','d'};
    private static Object[][] noEntries         = new Object[0][];
    private static int[] index0                 = new int[] {0};
    private static int[] index1                 = new int[] {1};
    private static int[] index2                 = new int[] {2};
    private static int[] index3                 = new int[] {3};
    private static int[] index4                 = new int[] {4};
    private static int[] index5                 = new int[] {5};
    private static int[] index6                 = new int[] {6};
    /**
     * Each row holds a name, a return type name and a one-element index array; the index is the id
     * passed to call, so rows and switch cases must stay in step, e.g. getWidth is index 3 and
     * case 3 returns width.
     */
    private static Object[][] methodTable       = new Object[][] {
                                                          {saveAsName,intName,index0},
                                                          {resizeToName,intName,index1},
                                                          {getHeightName,intName,index2},
                                                          {getWidthName,intName,index3},
                                                          {createName,objectName,index4},
                                                          {isValidName,intName,index5},
                                                          {releaseName,voidName,index6}
                                                         };

    private TextBuffer keyBuffer;
    /**
     * Holds a copy of the source bytes only when sourceType is 0; resource-backed images keep an
     * empty array and reload by key instead.
     */
    private byte[] data                 = null;
    /**
     * 0 means the bytes came from the caller and are kept in data; 1 means they came from an
     * engine resource named by keyBuffer.
     */
    public int sourceType;
    /**
     * -1 means no native image is open; prepare reopens it on demand.
     */
    private int handle                  = -1;
    /**
     * Set through setSlot; -1 means no entry, which getPageOffset and reset both check.
     */
    private int slot                    = -1;
    /**
     * Set to 1 after a successful open and 0 after a failed one; isReady reports it.
     */
    private int ready;
    public int decoded;
    private int size;
    private int width;
    private int height;
    /**
     * Compared against ScreenBridge.elapsedMillis in prepare; 0 or less turns the check off.
     */
    private int idleLimit;

    public SCImage() {
        super(noEntries,methodTable);
    }

    /**Method: open**/
    public final SCImage open(String name) {
        getEngine().resetState();
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.strings[0] = name.toCharArray();
        // call(4) reads stringArgCount and strings[0] and leaves the image in engine.objectResult, so both must
        // be set first and the result read right after.
        call(4,null);
        return (SCImage) getEngine().engine.objectResult;
    }

    /**Method: getHeight**/
    public final int getHeight() {
        // Going through call lets prepare reopen a closed handle first; the result is the height
        // read at the last open, or -1 for a findOrCreate image with no resource.
        getEngine().resetState();
        return call(2,null);
    }

    /**Method: getWidth**/
    public final int getWidth() {
        getEngine().resetState();
        return call(3,null);
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * Sets the key, keeps or drops a copy of the bytes depending on sourceType, records their
     * length as size and opens the handle from the given bytes. sourceType must therefore be set
     * before the call, and bs must not be null because its length is read in both branches.
     */
    public final void initialize(TextBuffer buffer, byte[] bs) {
        if (buffer!=null) {
            keyBuffer = buffer.copy();
        } else {
            // Without a caller key one is built from the fixed path chars, the next IdCounter
            // value and the text made from id 20020, so each call gets a different key as the
            // counter advances.
            keyBuffer = new TextBuffer(null);
            char[] chars = new char[] {'/','m','e','m','o','r','y','/','m','e','m'};
            TextBuffer pathBuf;
            (pathBuf = new TextBuffer(null)).appendChars(chars);
            TextBuffer idText = TextUtil.intToString(IdCounter.nextId++);
            pathBuf.append(idText);
            // Each temporary piece is handed to disposeIfNeeded only after it has been appended.
            ScreenBridge.disposeIfNeeded(idText);
            TextBuffer idPart = TextUtil.createFromId(20020);
            pathBuf.append(idPart);
            ScreenBridge.disposeIfNeeded(idPart);
            char[] keyChars = pathBuf.toCharArray();
            keyBuffer.appendChars(keyChars);

            ScreenBridge.disposeIfNeeded(keyChars);
        }

        if (sourceType==0) {
            data = new byte[bs.length];
            System.arraycopy(bs,0,data,0,bs.length);
        } else {
            data = new byte[0];
        }

        size = bs.length;
        openHandle(bs);
    }

    /**
     * Null bytes only mark the handle closed and leave ready and size untouched. Otherwise width
     * and height are read from the new handle before ready is set from whether it is -1.
     */
    private void openHandle(byte[] bs) {
        if (bs!=null) {
            byte[] copy = bs;
            handle = ScreenBridge.createImageFromBytes(copy);
            width = ScreenBridge.getImageWidth(handle);
            height = ScreenBridge.getImageHeight(handle);

            if (handle!=-1) {
                ready = 1;
            } else {
                ready = 0;
            }
        } else {
            handle = -1;
        }

    }

    public final TextBuffer getKeyBuffer() {
        return keyBuffer;
    }

    /**Method: findOrCreate**/
    public final SCImage findOrCreate(char[] chars) {
        int index = -1;
        int index2 = -1;
        char[] name = chars;
        ScriptObject self = this;
        SCImage image;
        // An image the engine already has is reused; otherwise a new one is registered with width
        // and height -1, unless resource bytes exist and give the real size.
        if ((image = getEngine().findImage(name))==null) {
            TextBuffer buf;
            (buf = new TextBuffer(null)).appendChars(name);
            byte[] bs = self.getEngine().getResource(name);
            (image = new SCImage()).setEngine(self.getEngine());
            self.getEngine().pushObject(image);

            image.width = -1;
            image.height = -1;
            if (bs!=null) {
                image.sourceType = 1;
                image.initialize(buf,bs);
                image.decoded = 1;
            }
            self.getEngine().putImage(name,image);
        }

        return image;
    }

    public final int ensureLoaded() {
        // Mode 1 is the only mode prepare acts on; any other mode just returns the current handle.
        return prepare(1);
    }

    public final int prepare(int mode) {
        ScreenBridge.elapsedMillis();
        // Only a closed handle is reopened: resource images reload by key, images with kept bytes
        // reopen from them, and images with neither fall to the idle check.
        if (handle==-1&&mode==1) {
            if (this.sourceType==1) {
                char[] chars = keyBuffer.toCharArray();
                openHandle(getEngine().getResource(chars));
                ScreenBridge.disposeIfNeeded(chars);
            } else if (data==null) {
                SCImage image = this;
                if (idleLimit>0) {
                    int nowMillis = ScreenBridge.elapsedMillis();
                    SCImage image1 = this;
                    // Once elapsed time passes the limit, the limit is cleared to 0 so this branch
                    // runs once, and the image is handed to the engine cache.
                    if (nowMillis>idleLimit) {
                        if (keyBuffer!=null) {
                            System.out.println(new StringBuffer().append(new String(keyBuffer.toCharArray())).append(", AAAAAA").toString());
                        }

                        int i1 = 0;
                        SCImage image2 = this;
                        idleLimit = i1;
                        getEngine().addToCache(null,this);
                    }
                }
            } else {
                openHandle(data);
            }
        }

        // Stays -1 if the reopen failed or there was nothing to reopen from.
        return handle;
    }

    /**Method: call**/
    public final int call(int id, Object arg) {
        int intResult = 0;
        // Create (id 4) skips preparing because it works on the engine's arguments, not on this
        // image's handle.
        if (handle==-1&&id!=4) {
            prepare(1);
        }

        switch (id) {
        case 0: {
            SCImage image = this;
            break;
        }
        case 1: 
            // resizeTo, like saveAs, has no body in the first commit and nothing in the program scales
            // an image: the image keeps its size.
            intResult = 0;
            break;
        case 2: 
            intResult = height;
            break;
        case 3: 
            intResult = width;
            break;
        case 4: 
            ScriptObject self = this;
            // Nothing is created unless exactly one string argument is set; otherwise objectResult
            // is not written at all.
            if (self.getEngine().engine.stringArgCount==1) {
                char[] cs = self.getEngine().engine.strings[0];
                SCImage image;
                if ((image = self.getEngine().findImage(cs))==null) {
                    TextBuffer buf;
                    (buf = new TextBuffer(null)).appendChars(cs);
                    byte[] bs = self.getEngine().getResource(cs);
                    (image = new SCImage()).setEngine(self.getEngine());
                    self.getEngine().pushObject(image);
                    if (bs==null) {
                        image.sourceType = 0;
                        // Without a resource the size comes from two int arguments, e.g. ints
                        // {320, 240} gives width 320 and height 240; with any other count width
                        // and height stay at their default 0.
                        if (self.getEngine().engine.intArgCount==2) {
                            int[] intArgs = self.getEngine().engine.ints;
                            image.width = intArgs[0];
                            image.height = intArgs[1];
                        }
                    } else {
                        image.sourceType = 1;
                        image.initialize(buf,bs);
                        image.decoded = 1;
                    }
                  
                    self.getEngine().putImage(cs,image);
                    ScreenBridge.disposeIfNeeded(buf);
                }

                self.getEngine().engine.objectResult = image;
            }

            // The created image goes back through engine.objectResult; the int return is a fixed
            // value.
            intResult = -2147483647;
            break;
        case 5: 
            // An image with no key counts as valid even if it never opened; otherwise the ready
            // flag decides.
            intResult = isReady();
            break;
        case 6: 
            SCImage image1 = this;
            releaseHandle();
            intResult = 0;
        }

        return intResult;
    }

    private int isReady() {
        if (keyBuffer==null) {
            return 1;
        } else {
            return ready;
        }
    }

    public final int checkReady() {
        getEngine().resetState();
        return isReady();
    }

    public final void reset() {
        // State 0 marks an object already reset, so a second reset returns at once; the slot entry
        // is released before the handle is.
        if (((Resettable) this).state==0) {
            return;
        }
        ((Resettable) this).state = 0;
        if (slot!=-1) {
            getEngine().releaseEntry(slot,0);
        }

        release();
        releaseHandle();
    }

    public final int getPageOffset() {
        if (slot==-1) {
            return -1;
        }
        // The offset is 300 plus the slot, e.g. slot 5 gives 305.
        return 300+slot;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final void releaseHandle() {
        if (handle!=-1) {
            ScreenBridge.releaseImage(handle);
            handle = -1;
        }

    }

    public final int getSize() {
        return size;
    }

    public final void setData(byte[] data) {
        // The old bytes are disposed and the handle reopened from the new ones; passing null
        // closes the handle and keeps the previous size.
        if (this.data!=null) {
            ScreenBridge.disposeIfNeeded(this.data);
            this.data = null;
        }

        this.data = data;
        releaseHandle();
        openHandle(this.data);

        if (data!=null) {
            size = data.length;
        }
    }

    /**
     * The value is checked against ScreenBridge.elapsedMillis in prepare, so it must be in the
     * same elapsed-millisecond units.
     */
    public final void setIdleLimit(int idle) {
        idleLimit = idle;
    }

    public final int getIdleLimit() {
        return idleLimit;
    }
}
