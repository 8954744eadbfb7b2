/*
 * Loads a packaged game from a byte stream, keeps its resources and images in a size-bounded
 * cache, and runs the game's script procedures through a ParseContext. A session built with depth
 * 1 is the root and owns a GameState of object pools, UI helpers and resource tables. loadGame
 * reads the header, resources and function table, then readScript fills this session's script
 * tables and recursively builds sub-sessions that attach to the root's sessions array.
 * getResource, findImage and loadImage read through a cache whose entry list, byte count and use
 * counter are static and so shared by all sessions; putImage and makeRoom insert and evict
 * entries, spilling the least recently used to a record store. tick must be called regularly to
 * batch image downloads and persist the list of spilled record keys, and reset tears everything
 * down.
 */
package unnamed;

import engine.V8App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalroria.GameParser;
import dalroria.GameUI1;
import dalroria.GameUI2;
import dalroria.PaintBoard;
import dalroria.SCImage;
import dalroria.SCNetPackage;
import dalroria.SCV8Array;

/**
 * Only a session built with depth 1 gets a GameState, a ParseContext and the sessions array.
 * Sessions built with any other depth are empty shells that attachChild hangs under the root and
 * that share the root's GameState through root(). reset() is the teardown hook inherited from
 * Resettable.
 */
public final class GameSession extends Resettable
{
    /**
     * Created only on a depth-1 session and fixed at 1000 slots. Slot 0 always holds the root
     * itself, and attachChild appends every descendant after it.
     */
    GameSession[] sessions;
    /**
     * Number of filled slots in sessions on the root. attachChild copies it into the new child's
     * baseIndex before incrementing it.
     */
    private int instanceCount;
    /**
     * Children read by readScript in stream order. Each child is also registered in the root's
     * sessions array.
     */
    GameSession[] subSessions;
    /**
     * Script sections filled by readScript. runScript hands the int, string and table arrays to
     * the entry interpreter the first time the root runs a procedure.
     */
    byte[] scriptBytes;
    int[] scriptInts;
    char[][] scriptStrings;
    int[] scriptIndices;
    int[][] scriptTable;
    char[][][] scriptNames;
    /**
     * Length of each row of scriptArgs, read from the stream before that row is allocated.
     */
    private int[] counters;
    Object[][] scriptArgs;
    /**
     * Taken from the static nextId, so each constructed session gets a distinct value. It forms
     * the middle part of every record-store key, "gameName:/instanceId/name".
     */
    public int instanceId;
    Class[] classes;
    /**
     * Position of this session in the root's sessions array. The constructor always leaves it 0,
     * and attachChild overwrites it for children. runScript's one-time setup runs only while it is
     * 0, so only the root does that setup.
     */
    private int baseIndex;
    private static int nextId = 0;
    /**
     * Set from 0 to 1 by runScript so the interpreter tables are wired only once.
     */
    private int initialized=0;
    /**
     * Always the top session, never an intermediate child, because attachChild walks the chain to
     * its end. root() therefore needs one hop.
     */
    private GameSession parent;
    public ParseContext engine;
    public GameState state2;
    public static char[] EMPTY_CHARS = new char[0];
    /**
     * Record-store handle, or -1 when none is open. With -1, makeRoom cannot spill resources,
     * getResource and loadImage cannot reload evicted data, and loadGame keeps every resource in
     * memory.
     */
    private int storeHandle;
    /**
     * Bytes of image and resource data that all sessions have counted as loaded. makeRoom compares
     * it with state2.cacheBudget.
     */
    private static int cacheBytes;
    /**
     * Ever-increasing use stamp. A lower stamp in an entry's int[] means it was used longer ago,
     * and makeRoom evicts the lowest first.
     */
    private static int cacheSequence;
    // each entry: { name, SCImage or int[]{resource index}, int[]{last use}, owning session }
    private static ObjectList cacheEntries= new ObjectList(100);

    /**
     * Needs state2, so this only works on a depth-1 session.
     */
    public final void setListener(Interpreter listener)
    {
        state2.listener = listener;
    }
    /**
     * depth 1 builds the full root state. Any other depth only takes an id and leaves storeHandle
     * at -1, and the caller must attach the result with attachChild before using it.
     */
    public GameSession(int depth)
    {
        instanceId = nextId++;
        baseIndex = instanceCount;
        storeHandle = -1;
        if(depth == 1)
        {
            // The root puts itself in slot 0, which leaves instanceCount at 1 for the first child.
            sessions = new GameSession[1000];
            sessions[instanceCount++] = this;
            state2 = new GameState();
            state2.emptyNameImage = new SCImage();
            state2.emptyNameImage.setEngine(this);
            // pushObject fills handleTable. A freed index is taken from freeHandleSlots and its
            // holder is parked in spareHandleSlots.
            state2.handleTable = new ObjectList(100);
            state2.freeHandleSlots = new ObjectList(100);
            state2.spareHandleSlots = new ObjectList(100);
            engine = new ParseContext();
            engine.entryInterpreter.setContext(this);
            engine.ownerSession = this;
            state2.opcodeHandler = new OpcodeHandler();
            state2.opcodeHandler.engine = this;
            state2.networkRequests = new NetworkRequestManager();
            state2.networkRequests.owner = this;
            state2.pendingImageRequests = new ObjectList();
            state2.animationUi = new GameUI2();
            state2.animationUi.setEngine(this);
            state2.gameUiManager = new GameUI1();
            state2.gameUiManager.setEngine(this);
            state2.board = new PaintBoard();
            state2.board.setEngine(this);
            state2.savedRecordKeys = new ObjectList(10);
            TextUtil.createFromId(20020);
            state2.hudPage = new ObjectList(100);
            state2.freeNodeSlots = new ObjectList(100);
            state2.nodePool = new ObjectList(100);
            // Prefills 100 nodes, all marked freed and all listed as free slots. Each node's slot
            // equals its position in nodePool, which obtainSlot relies on when it looks a node up
            // by a popped index.
            for(int i = 0; i < 100; i++)
            {
                PooledNode pooledNode = new PooledNode();
                pooledNode.freed = 1;
                state2.nodePool.add(pooledNode);
                pooledNode.owner = this;
                pooledNode.slot = i;
                int slotIndex[] = {
                    i
                };
                state2.freeNodeSlots.add(slotIndex);
            }

            // Same scheme for 20 RecycledBuffers. The value field of each buffer holds its index
            // in bufferPool.
            state2.spareBufferSlots = new ObjectList(20);
            state2.freeBufferSlots = new ObjectList(20);
            state2.bufferPool = new ObjectList(20);
            for(int j = 0; j < 20; j++)
            {
                RecycledBuffers recycledBuffers = new RecycledBuffers();
                recycledBuffers.hub = this;
                recycledBuffers.value = j;
                int slotIndex[] = {
                    j
                };
                state2.bufferPool.add(recycledBuffers);
                state2.freeBufferSlots.add(slotIndex);
            }

            // makeRoom evicts while cacheBytes plus the incoming size exceeds this budget.
            // loadGame also sends a resource straight to the store once it would not fit under it.
            state2.cacheBudget = 1024000;
        }
    }

    /**
     * Pops a free index, fetches the node at that index and marks it in use. The popped int[]
     * holder is handed to ScreenBridge.disposeIfNeeded rather than kept. When no index is free,
     * the pool grows by 100 nodes numbered on from the current size; for example, a full pool of
     * 100 gains slots 100 to 199. The method then calls itself once, and that call now finds a
     * free slot.
     */
    public final PooledNode obtainSlot()
    {
        if(state2.freeNodeSlots.size > 0)
        {
            int slotIndex[] = (int[])state2.freeNodeSlots.pop();
            PooledNode pooledNode = (PooledNode)state2.nodePool.get(slotIndex[0]);
            ScreenBridge.disposeIfNeeded(slotIndex);
            pooledNode.freed = 0;
            return pooledNode;
        }
        int poolSize = state2.nodePool.size;
        for(int j = 0; j < 100; j++)
        {
            PooledNode pooledNode1 = new PooledNode();
            pooledNode1.freed = 1;
            pooledNode1.owner = this;
            pooledNode1.slot = poolSize + j;
            state2.nodePool.add(pooledNode1);
            int slotIndex1[] = new int[1];
            slotIndex1[0] = poolSize + j;
            state2.freeNodeSlots.add(slotIndex1);
        }

        return obtainSlot();
    }

    /**
     * Works like obtainSlot but for RecycledBuffers, growing by 20 at a time. Here the popped
     * holder is moved to spareBufferSlots, and the buffer's idle flag is cleared.
     */
    public final RecycledBuffers obtainNode()
    {
        if(state2.freeBufferSlots.size > 0)
        {
            int slotIndex[] = (int[])state2.freeBufferSlots.pop();
            RecycledBuffers recycledBuffers = (RecycledBuffers)state2.bufferPool.get(slotIndex[0]);
            recycledBuffers.idle = 0;
            state2.spareBufferSlots.add(slotIndex);
            return recycledBuffers;
        }
        int poolSize = state2.bufferPool.size;
        for(int j = 0; j < 20; j++)
        {
            RecycledBuffers recycledBuffers1 = new RecycledBuffers();
            recycledBuffers1.hub = this;
            recycledBuffers1.value = poolSize + j;
            int slotIndex1[] = {
                poolSize + j
            };
            state2.bufferPool.add(recycledBuffers1);
            state2.freeBufferSlots.add(slotIndex1);
        }

        return obtainNode();
    }

    /**
     * Finds the top session by following parent links and appends the child to that session's
     * sessions array. The child's baseIndex becomes its slot there. The top session must have been
     * built with depth 1, or sessions is null.
     */
    private void attachChild(GameSession gameSession)
    {
        GameSession gameSession1;
        for(gameSession1 = this; gameSession1.parent != null; gameSession1 = gameSession1.parent);
        gameSession.parent = gameSession1;
        gameSession.baseIndex = gameSession1.instanceCount;
        gameSession1.sessions[gameSession1.instanceCount++] = gameSession;
    }

    /**
     * Calls script procedure function and returns its result, or 0 after a RuntimeException, so 0
     * is also the error result. Callers such as invokeSimple set the int and object argument
     * counts and values first and pass a null argument, which leaves those counts untouched. A
     * non-null argument becomes the single object argument.
     */
    public final int runScript(int function, Object argument)
    {
        if(initialized == 0 && baseIndex == 0)
        {
            initialized = 1;
            engine.entryInterpreter.intConsts = scriptInts;
            engine.entryInterpreter.strConsts = scriptStrings;
            engine.entryInterpreter.localIntArrays = scriptTable;
            engine.entryInterpreter.localObjArrays = scriptArgs;
            engine.entryInterpreter.localStrArrays = scriptNames;
            // Each entry in scriptIndices names a class in classes. Only ScriptObject subclasses
            // are instantiated, bound to this session and given a handle. Any other class, a class
            // that fails to construct, or a null class left by a failed Class.forName makes
            // isAssignableFrom or newInstance throw. Each entry's exception is swallowed on its
            // own, so it only leaves a null in localObjects and the remaining entries are still
            // processed.
            if(scriptIndices != null)
            {
                engine.entryInterpreter.localObjects = new Object[scriptIndices.length];
                for(int i = 0; i < scriptIndices.length; i++)
                    try
                    {
                        Class scriptClass = classes[scriptIndices[i]];
                        if(!ScriptObject.class.isAssignableFrom(scriptClass))
                            continue;
                        engine.entryInterpreter.localObjects[i] = (ScriptObject)scriptClass.newInstance();
                        ((ScriptObject)engine.entryInterpreter.localObjects[i]).setEngine(this);
                        pushObject(engine.entryInterpreter.localObjects[i]);
                    }
                    catch(Throwable throwable) { }
            }
        }
        try
        {
            // The root interpreter is pointed at this session before each call, so a child session
            // that runs a procedure becomes the running program.
            engine.runningSession = this;
            engine.rootInterpreter.setProgram(engine.runningSession);
            if(argument != null)
            {
                engine.objectArgCount = 1;
                engine.objects[0] = argument;
            }
            return engine.entryInterpreter.callProcedure(function, 0);
        }
        catch(RuntimeException runtimeException)
        {
            runtimeException.printStackTrace();
        }
        // Error path: builds a message from the configured title, a fixed text and the configured
        // footer, and shows it through the channel's showError. The message and text buffers are
        // then handed to ScreenBridge.disposeIfNeeded.
        TextBuffer errorTitle = GameCanvas2.instance.config.errorTitle;
        TextBuffer errorText = new TextBuffer(null);
        errorText.appendChars("\u811A\u672C\u8FD0\u884C\u65F6\u5F02\u5E38\uFF01".toCharArray());
        TextBuffer message = Channel.formatMessage(errorTitle, errorText, GameCanvas2.instance.config.errorFooter, null, null, null);
        GameCanvas2.instance.session.showError(message);
        ScreenBridge.disposeIfNeeded(message);
        ScreenBridge.disposeIfNeeded(errorText);
        return 0;
    }

    /**
     * Stores or refreshes image under name for this session and always returns 1; a null image or
     * name does nothing. The scan finds every loaded entry of this session (entry[2] non-null)
     * whose name matches. It subtracts that entry's counted size from cacheBytes, restamps it, and
     * keeps the last match's index. The new image's size is then counted, and either a new entry
     * is appended or the matched entry is updated.
     */
    public final int putImage(char name[], SCImage image)
    {
        int foundIndex = -1;
        if(image == null)
            return 1;
        if(name == null)
            return 1;
        for(int i = 0; i < cacheEntries.size; i++)
        {
            Object entry[];
            if((entry = (Object[])cacheEntries.get(i)) != null && entry[3] == this)
            {
                char entryName[] = (char[])entry[0];
                if(TextBuffer.compareRanges(name, name.length, entryName, entryName.length, 1) == 0 &&
                        entry[2] != null)
                {
                    // Image entries count their data length. Resource entries count the size
                    // recorded for that resource at load.
                    if(entry[1] instanceof SCImage)
                    {
                        SCImage cachedImage;
                        int imageSize = 0;
                        if((cachedImage = (SCImage)entry[1]).getData() != null)
                            imageSize = cachedImage.getData().length;
                        foundIndex = i;
                        cacheBytes -= imageSize;
                    } else
                    {
                        int resourceIndex[] = (int[])entry[1];
                        foundIndex = i;
                        cacheBytes -= state2.resourceSizes[resourceIndex[0]];
                    }
                    ((int[])entry[2])[0] = cacheSequence++;
                }
            }
        }

        // Only data that is present, or a sourceType 1 image, is budgeted. makeRoom runs first, so
        // older entries may be evicted before the bytes are added.
        if(image.getData() != null || image.sourceType == 1)
        {
            int imageSize = image.getSize();
            makeRoom(name, imageSize);
            cacheBytes += imageSize;
        }
        // A new entry is appended below, so its index will equal the current size, and the image
        // records that index as its slot.
        if(foundIndex == -1)
            image.setSlot(cacheEntries.size);
        // A sourceType 0 image without data is queued for download when its idle limit is 0 or a
        // positive time already passed. tick sets the limit to now plus 40000 ms when it sends a
        // request, so an image still empty 40 s later is queued again. addToCache sets the limit
        // to -1, so an image already waiting is not queued twice.
        if(image.sourceType == 0 && image.getData() == null)
            if(image.getIdleLimit() == 0 || image.getIdleLimit() > 0 && ScreenBridge.elapsedMillis() > image.getIdleLimit())
                addToCache(name, image);
        // New entry: a copy of the name, the image, a fresh stamp holder, and this session as
        // owner.
        if(foundIndex == -1)
        {
            int lastUse[] = {
                cacheSequence++
            };
            Object entry[] = {
                TextUtil.cloneChars(name), image, lastUse, this
            };
            image.releaseHandle();
            cacheEntries.add(entry);
        } else
        {
            Object entry[];
            // When the matched entry already holds an SCImage, the new data is moved into that
            // object, so code holding the old object sees it. The incoming image is then released
            // through the opcode handler. A matched resource entry is turned into an image entry
            // by storing the new image in it.
            if((entry = (Object[])cacheEntries.get(foundIndex))[1] instanceof SCImage)
            {
                SCImage cachedImage;
                if((cachedImage = (SCImage)entry[1]) != null)
                {
                    cachedImage.setData(image.getData());
                    cachedImage.releaseHandle();
                    state2.opcodeHandler.releaseHandle(image, 1);
                } else
                {
                    entry[1] = image;
                }
            } else
            {
                ScreenBridge.disposeIfNeeded(entry[1]);
                entry[1] = null;
                entry[1] = image;
                image.releaseHandle();
            }
        }
        return 1;
    }

    /**
     * Evicts this session's least recently used entries until cacheBytes plus size fits the budget
     * or nothing more can be evicted. For example, with a budget of 1024000, 1000000 counted and
     * size 50000, the total of 1050000 is too high. Evicting a 30000-byte image leaves 970000 plus
     * 50000, which is 1020000 and fits, so the loop stops.
     */
    private void makeRoom(char name[], int size)
    {
        while(cacheBytes + size > state2.cacheBudget)
        {
            int oldestIndex = -1;
            // The search starts from 0xf4240, so only entries stamped below that value can be
            // picked.
            int oldestUse = 0xf4240;
            for(int i = 0; i < cacheEntries.size; i++)
            {
                Object entry[];
                if((entry = (Object[])cacheEntries.get(i)) != null && entry[2] != null && entry[3] == this)
                {
                    int lastUse[];
                    if((lastUse = (int[])entry[2])[0] < oldestUse)
                    {
                        SCImage image;
                        // An image is a candidate only while it still holds data. A resource entry
                        // is a candidate only when a store is open, since its bytes can then be
                        // written out and read back by getResource.
                        if(!(entry[1] instanceof SCImage) ? storeHandle != -1 : (image = (SCImage)entry[1]).getData() != null)
                        {
                            oldestUse = lastUse[0];
                            oldestIndex = i;
                        }
                    }
                }
            }
            // Nothing evictable remains, so the loop ends even if the budget is still exceeded.
            if(oldestIndex == -1)
                break;
            int index = oldestIndex;
            GameSession gameSession = this;
            Object entry[];
            if((entry = (Object[])cacheEntries.get(index))[1] instanceof SCImage)
            {
                SCImage image = (SCImage)entry[1];
                cacheBytes -= image.getSize();
                // A sourceType 0 image is written to the store under "gameName:/instanceId/name".
                // The first spill lists the key in savedRecordKeys and sets decoded to 1, so each
                // image's key is listed only once. The change time makes tick rewrite the saved
                // key list a second later.
                if(gameSession.storeHandle != -1 && image.sourceType == 0)
                {
                    TextBuffer key;
                    (key = new TextBuffer(null)).append(gameSession.state2.gameName);
                    key.appendChar(':');
                    key.appendChar('/');
                    TextBuffer idText = TextUtil.intToString(gameSession.instanceId);
                    key.append(idText);
                    ScreenBridge.disposeIfNeeded(idText);
                    key.appendChar('/');
                    key.appendChars((char[])entry[0]);
                    byte keyBytes[] = key.toBytes();
                    if(image.decoded == 0)
                    {
                        gameSession.state2.savedRecordKeys.add(key.copy());
                        gameSession.state2.savedKeysChangedTime = ScreenBridge.elapsedMillis();
                        image.decoded = 1;
                    }
                    ScreenBridge.saveRecord(gameSession.storeHandle, keyBytes, image.getData());
                    ScreenBridge.disposeIfNeeded(keyBytes);
                    ScreenBridge.disposeIfNeeded(key);
                }
                // The data is dropped only after it was written to the store. Clearing entry[2]
                // marks the entry as not loaded, so putImage and makeRoom skip it until loadImage
                // reads it back and restamps it.
                image.releaseHandle();
                if(gameSession.storeHandle != -1 && image.sourceType == 0)
                    image.setData(null);
                ScreenBridge.disposeIfNeeded(entry[2]);
                entry[2] = null;
            } else
            {
                // Resource entries reach this branch only with an open store, per the candidate
                // test above.
                int resourceIndex[] = (int[])entry[1];
                cacheBytes -= gameSession.state2.resourceData[resourceIndex[0]].length;
                if(gameSession.storeHandle != -1)
                {
                    TextBuffer key;
                    (key = new TextBuffer(null)).append(gameSession.state2.gameName);
                    key.appendChar(':');
                    key.appendChar('/');
                    TextBuffer idText = TextUtil.intToString(gameSession.instanceId);
                    key.append(idText);
                    ScreenBridge.disposeIfNeeded(idText);
                    key.appendChar('/');
                    key.appendChars((char[])entry[0]);
                    byte keyBytes[] = key.toBytes();
                    // listed (once) like the resources written at load and the images, so the next load deletes it
                    int listed = 0;
                    while(listed < gameSession.state2.savedRecordKeys.size && key.compareFrom((TextBuffer)gameSession.state2.savedRecordKeys.get(listed), 1) != 0)
                        listed++;
                    if(listed == gameSession.state2.savedRecordKeys.size)
                    {
                        gameSession.state2.savedRecordKeys.add(key.copy());
                        gameSession.state2.savedKeysChangedTime = ScreenBridge.elapsedMillis();
                    }
                    ScreenBridge.saveRecord(gameSession.storeHandle, keyBytes, gameSession.state2.resourceData[resourceIndex[0]]);
                    ScreenBridge.disposeIfNeeded(keyBytes);
                    ScreenBridge.disposeIfNeeded(key);
                }
                // The entry index is remembered so getResource reuses this same entry, instead of
                // appending a new one, when it reads the bytes back.
                gameSession.state2.resourceEntryIndices[resourceIndex[0]] = index;
                ScreenBridge.disposeIfNeeded(gameSession.state2.resourceData[resourceIndex[0]]);
                gameSession.state2.resourceData[resourceIndex[0]] = null;
                ScreenBridge.disposeIfNeeded(entry[2]);
                entry[2] = null;
            }
        }
    }

    /**
     * Removes this session's entry at index. It subtracts the entry's bytes if the entry was
     * loaded, and with disposeImage 1 it also unbinds and disposes the image. The slot in
     * cacheEntries is set to null rather than removed, so the indices held by other entries, by
     * images' slots and by resourceEntryIndices stay valid. index must lie within cacheEntries,
     * and entries owned by other sessions are left alone.
     */
    public final void releaseEntry(int index, int disposeImage)
    {
        Object entry[];
        if((entry = (Object[])cacheEntries.get(index)) != null && entry[3] == this)
        {
            if(entry[2] != null)
            {
                if(entry[1] instanceof SCImage)
                {
                    SCImage image;
                    if((image = (SCImage)entry[1]) != null)
                    {
                        cacheBytes -= image.getSize();
                        if(disposeImage == 1)
                        {
                            image.setSlot(-1);
                            ScreenBridge.disposeIfNeeded(image);
                        }
                        entry[1] = null;
                    }
                } else
                {
                    int resourceIndex[] = (int[])entry[1];
                    cacheBytes -= state2.resourceSizes[resourceIndex[0]];
                    ScreenBridge.disposeIfNeeded(entry[1]);
                    entry[1] = null;
                }
            }
            cacheEntries.set(index, null);
            ScreenBridge.disposeIfNeeded(entry[0]);
            entry[0] = null;
            ScreenBridge.disposeIfNeeded(entry[2]);
            entry[2] = null;
            ScreenBridge.disposeIfNeeded(entry);
        }
    }

    /**
     * Returns the image of this session's entry at index, reading its data back from the store if
     * it was evicted. It returns null for an out-of-range index, an entry owned by another
     * session, or a resource entry. When the entry holds no image, a fresh one is created, bound
     * and registered with pushObject.
     */
    public final SCImage loadImage(int index)
    {
        GameSession gameSession = this;
        Object entry[];
        if(index >= 0 && index < cacheEntries.size &&
                      (entry = (Object[])cacheEntries.get(index)) != null && entry[3] == gameSession)
        {
            char name[] = (char[])entry[0];
            if(entry[1] instanceof SCImage)
            {
                SCImage image;
                if((image = (SCImage)entry[1]) == null)
                {
                    image = new SCImage();
                    image.setEngine(gameSession);
                    gameSession.pushObject(image);
                }
                if(image.getData() == null)
                {
                    if(gameSession.storeHandle != -1)
                    {
                        TextBuffer key;
                        (key = new TextBuffer(null)).append(gameSession.state2.gameName);
                        key.appendChar(':');
                        key.appendChar('/');
                        TextBuffer idText = TextUtil.intToString(gameSession.instanceId);
                        key.append(idText);
                        ScreenBridge.disposeIfNeeded(idText);
                        key.appendChar('/');
                        key.appendChars(name);
                        byte keyBytes[] = key.toBytes();
                        int status[] = new int[1];
                        // Room is made before reading. The read is keyed exactly as makeRoom wrote
                        // it, and a successful read is counted and given a fresh stamp, which
                        // marks the entry as loaded again.
                        gameSession.makeRoom(name, image.getSize());
                        image.setData(ScreenBridge.readRecord(gameSession.storeHandle, keyBytes, status));
                        if(image.getData() != null)
                        {
                            cacheBytes += image.getSize();
                            entry[2] = new int[] {
                                cacheSequence++
                            };
                        }
                        ScreenBridge.disposeIfNeeded(keyBytes);
                        ScreenBridge.disposeIfNeeded(key);
                        ScreenBridge.disposeIfNeeded(status);
                    }
                    // Still empty after the store read, or with no store open, so the image is
                    // queued for download under the same idle-limit rule as putImage.
                    if(image.sourceType == 0 && image.getData() == null)
                        if(image.getIdleLimit() == 0 || image.getIdleLimit() > 0 && ScreenBridge.elapsedMillis() > image.getIdleLimit())
                            gameSession.addToCache(name, image);
                }
                return image;
            }
            return null;
        }
        return null;
    }

    /**
     * A null name gives null. An empty name gives the shared emptyNameImage. Otherwise the first
     * entry of this session with the same length and a matching name is loaded through loadImage,
     * and null is returned when none matches.
     */
    public final SCImage findImage(char name[])
    {
        if(name == null)
            return null;
        int length;
        if((length = name.length) == 0)
            return state2.emptyNameImage;
        SCImage image = null;
        ScreenBridge.elapsedMillis();
        for(int i = 0; i < cacheEntries.size; i++)
        {
            Object entry[];
            char entryName[];
            if((entry = (Object[])cacheEntries.get(i)) != null && entry[3] == this &&
                        (entryName = (char[])entry[0]) != null && entryName.length == length &&
                        TextBuffer.compareRanges(name, name.length, entryName, entryName.length, 1) == 0)
            {
                image = loadImage(i);
                break;
            }
        }
        return image;
    }
    /**
     * Queues a download request for image; it does not add a cache entry. With a null name, the
     * name is taken from this session's entry holding that image. The request is dropped when
     * there is no name or a request with the same name is already pending.
     */
    public final void addToCache(char name[], SCImage image)
    {
        if(name == null)
        {
            for(int i = 0; i < cacheEntries.size; i++)
            {
                Object entry[];
                if((entry = (Object[])cacheEntries.get(i)) != null && entry[3] == this && entry[1] == image)
                {
                    name = (char[])entry[0];
                    break;
                }
            }
        }
        if(name == null)
            return;
        for(int i = 0; i < state2.pendingImageRequests.size; i++)
        {
            Object pending[] = (Object[])state2.pendingImageRequests.get(i);
            char pendingName[] = (char[])pending[0];
            if(TextBuffer.compareRanges(pendingName, pendingName.length, name, name.length, 0) == 0)
                return;
        }

        Object request[] = {
            name, image
        };
        // An idle limit of -1 stops putImage and loadImage from queueing this image again. The
        // request time pushes tick's next batch to at least 1 s after the latest request.
        image.setIdleLimit(-1);
        state2.pendingImageRequests.add(request);
        state2.lastImageRequestTime = ScreenBridge.elapsedMillis();
    }

    /**
     * Returns the bytes of a named resource, or null for a null or empty name or an unknown name.
     * It also returns null when an evicted resource cannot be read back.
     */
    public final byte[] getResource(char name[])
    {
        if(name == null)
            return null;
        if(name.length == 0)
            return null;
        // In listener mode 1 the bytes come from the app's own resources. The path is prefixed
        // with "/" if needed and then with "/games", so "img/a.png" opens "/games/img/a.png". Any
        // failure, including a null stream, is swallowed and the lookup falls through to the
        // resource table.
        if(state2.parser != null && state2.parser.getListenerMode() == 1)
        {
            String path;
            if(!(path = new String(name)).startsWith("/"))
                path = new StringBuffer().append("/").append(path).toString();
            String fullPath = new StringBuffer().append("/games").append(path).toString();
            InputStream inputStream = V8App.instance.openResource(fullPath.toCharArray());
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte chunk[] = new byte[1024];
                int count;
                while((count = inputStream.read(chunk)) != -1)
                    buffer.write(chunk, 0, count);
                return buffer.toByteArray();
            }
            catch(Throwable throwable) { }
            finally {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch(IOException ioexception) { }
            }
        }
        // Prefixes '/' unless the name already starts with one, so "a.dat" is looked up as
        // "/a.dat".
        TextBuffer resourcePath = new TextBuffer(null);
        if(name[0] == '/')
        {
            resourcePath.appendChars(name);
        } else
        {
            resourcePath.appendChar('/');
            resourcePath.appendChars(name);
        }
        // Bumped once per lookup so the resource found below is stamped as the newest use.
        cacheSequence++;
        for(int i = 0; i < state2.resourceNames.length; i++)
        {
            char resourceName[] = state2.resourceNames[i];
            if(resourcePath.compareWith(resourceName, 1) == 0)
            {
                // Evicted resource: with a store open, room is made for its recorded size and the
                // bytes are read back under "gameName:/instanceId/name". On success the bytes are
                // counted and stamped. The entry whose index was remembered at eviction is
                // restamped; with no remembered index, a new entry is appended. Without a store,
                // or if the record is missing, the slot stays null and null is returned.
                if(state2.resourceData[i] == null)
                {
                    if(storeHandle != -1)
                    {
                        int status[] = new int[1];
                        TextBuffer key;
                        (key = new TextBuffer(null)).append(state2.gameName);
                        key.appendChar(':');
                        key.appendChar('/');
                        TextBuffer idText = TextUtil.intToString(instanceId);
                        key.append(idText);
                        ScreenBridge.disposeIfNeeded(idText);
                        key.appendChar('/');
                        key.appendChars(state2.resourceNames[i]);
                        byte keyBytes[] = key.toBytes();
                        makeRoom(state2.resourceNames[i], state2.resourceSizes[i]);
                        state2.resourceData[i] = ScreenBridge.readRecord(storeHandle, keyBytes, status);
                        if(state2.resourceData[i] != null)
                        {
                            cacheBytes += state2.resourceData[i].length;
                            state2.resourceLastUse[i] = cacheSequence;
                            if(state2.resourceEntryIndices[i] == -1)
                            {
                                state2.resourceEntryIndices[i] = cacheEntries.size;
                                int sizeHolder[] = {
                                    cacheSequence
                                };
                                Object entry[] = {
                                    TextUtil.cloneChars(name), new int[] {
                                        i
                                    }, sizeHolder, this
                                };
                                cacheEntries.add(entry);
                            } else
                            {
                                Object entry[];
                                (entry = (Object[])cacheEntries.get(state2.resourceEntryIndices[i]))
                                [2] = new int[] {
                                    cacheSequence
                                };
                            }
                        }
                        ScreenBridge.disposeIfNeeded(keyBytes);
                        ScreenBridge.disposeIfNeeded(key);
                        ScreenBridge.disposeIfNeeded(status);
                    }
                } else
                {
                    state2.resourceLastUse[i] = cacheSequence;
                }
                ScreenBridge.disposeIfNeeded(resourcePath);
                return state2.resourceData[i];
            }
        }

        // No stored name matched.
        ScreenBridge.disposeIfNeeded(resourcePath);
        new StringBuffer().append("getResource返回null => ").append(new String(name)).toString();
        return null;
    }

    /**
     * Parses a game package and returns its function table, or null when the store cannot be
     * opened or any Throwable occurs. The order is: name, 4 version bytes, 2 header ints, resource
     * count, resources, function table, one skipped int, then readScript. The parser's pending
     * delay reports progress: 0, 5, 5 to 25 while old records are deleted, 25 to 45 across the
     * resources, 45, 50, 55, 60 to 95 inside readScript, then 100.
     */
    public final Object[] loadGame(byte data[])
    {
        try
        {
            TextUtil.updateMemoryStats(1);
            if(state2.parser != null)
                state2.parser.setPendingDelay(0);
            ByteStream stream;
            (stream = new ByteStream()).setBuffer(data);
            int nameLength;
            // Strings in the package are an int length followed by that many shorts, each cast to
            // a char.
            char gameName[] = new char[nameLength = stream.readInt()];
            for(int i = 0; i < nameLength; i++)
                gameName[i] = (char)stream.readShort();

            state2.gameName = new TextBuffer(gameName);
            byte version[] = new byte[4];
            for(int i = 0; i < 4; i++)
                version[i] = stream.readByte();

            new StringBuffer().append("\u6E38\u620F[").append(new String(gameName)).append("] \u7248\u672C\u53F7:").append(version[0]).append(".").append(version[1]).append(".").append(version[2]).append(".").append(version[3]).toString();
            // The two header ints are read only to advance the stream.
            int header[] = new int[2];
            for(int i = 0; i < 2; i++)
                header[i] = stream.readInt();

            TextBuffer mainPage = state2.gameName;
            char rootName[] = GameCanvas2.instance.config.charsFromResource;
            // Only a game whose name differs from config.charsFromResource opens a record store.
            // The matching game runs with storeHandle -1, so all of its resources stay in memory.
            if(mainPage.compareWith(rootName, 1) != 0)
            {
                storeHandle = ScreenBridge.openRecordStore(GameCanvas2.instance.config.encodedTokenB);
                if(storeHandle == -1)
                    return null;
            } else
            {
                storeHandle = -1;
            }
            int resourceCount = stream.readInt();
            state2.resourceNames = new char[resourceCount][];
            state2.resourceData = new byte[resourceCount][];
            state2.resourceLastUse = new int[resourceCount];
            state2.resourceSizes = new int[resourceCount];
            state2.resourceEntryIndices = new int[resourceCount];
            for(int i = 0; i < resourceCount; i++)
                state2.resourceEntryIndices[i] = -1;
            if(state2.parser != null)
                state2.parser.setPendingDelay(5);
            // Keys spilled in a previous run are listed in the record "gameName$RES" as a count
            // followed by texts, and each is deleted before loading. Progress runs 5 +
            // i*20/staleCount; for example, key 3 of 6 reports 15.
            if(storeHandle != -1)
            {
                TextBuffer listKey;
                (listKey = new TextBuffer(null)).append(state2.gameName);
                listKey.appendChar('$');
                listKey.appendChar('R');
                listKey.appendChar('E');
                listKey.appendChar('S');
                byte listKeyBytes[] = listKey.toBytes();
                int status[] = new int[1];
                byte listData[];
                if((listData = ScreenBridge.readRecord(storeHandle, listKeyBytes, status)) != null)
                {
                    ByteStream listStream;
                    (listStream = new ByteStream()).setBuffer(listData);
                    int staleCount = listStream.readInt();
                    for(int i = 0; i < staleCount; i++)
                    {
                        TextBuffer staleName;
                        byte staleKey[] = (staleName = listStream.readText()).toBytes();
                        ScreenBridge.deleteRecord(storeHandle, staleKey);
                        new StringBuffer().append("\u6E05\u9664\u8D44\u6E90\u5783\u573E => ").append(new String(staleKey)).toString();
                        ScreenBridge.disposeIfNeeded(staleKey);
                        ScreenBridge.disposeIfNeeded(staleName);
                        if(state2.parser != null)
                            state2.parser.setPendingDelay(5 + (i * 20) / staleCount);
                    }
                }
                ScreenBridge.disposeIfNeeded(listKeyBytes);
                ScreenBridge.disposeIfNeeded(listKey);
                ScreenBridge.disposeIfNeeded(status);
                ScreenBridge.disposeIfNeeded(listData);
            }
            // Each resource is a name, an int size and that many bytes. Progress runs 25 +
            // i*20/resourceCount, so resource 5 of 10 reports 35.
            for(int i = 0; i < resourceCount; i++)
            {
                int length;
                char resourceName[] = new char[length = stream.readInt()];
                for(int j = 0; j < length; j++)
                    resourceName[j] = (char)stream.readShort();

                state2.resourceNames[i] = resourceName;
                int size;
                byte resource[] = new byte[size = stream.readInt()];
                state2.resourceSizes[i] = size;
                stream.readInto(resource);
                // Kept in memory when no store is open or the bytes fit strictly under the budget.
                // For example, with 1000000 counted, a 30000-byte resource makes 1030000, which is
                // not below 1024000, so it goes to the store.
                if(storeHandle == -1 || cacheBytes + resource.length < state2.cacheBudget)
                {
                    state2.resourceData[i] = resource;
                    state2.resourceEntryIndices[i] = cacheEntries.size;
                    cacheBytes += resource.length;
                    int sizeHolder[] = {
                        cacheSequence
                    };
                    Object entry[] = {
                        TextUtil.cloneChars(state2.resourceNames[i]), new int[]{i} , sizeHolder, this
                    };
                    cacheEntries.add(entry);
                    state2.resourceLastUse[i] = cacheSequence;
                    cacheSequence++;
                } else
                {
                    // Resources sent to the store keep a null data slot and an entry index of -1.
                    // getResource reads them back and creates their cache entry on first use.
                    TextBuffer key;
                    (key = new TextBuffer(null)).append(state2.gameName);
                    key.appendChar(':');
                    key.appendChar('/');
                    TextBuffer idText = TextUtil.intToString(instanceId);
                    key.append(idText);
                    ScreenBridge.disposeIfNeeded(idText);
                    key.appendChar('/');
                    key.appendChars(resourceName);
                    byte keyBytes[] = key.toBytes();
                    // Listing the key lets the next loadGame delete it. The change time set after
                    // the loop makes tick persist the list.
                    state2.savedRecordKeys.add(key.copy());
                    ScreenBridge.saveRecord(storeHandle, keyBytes, resource);
                    ScreenBridge.disposeIfNeeded(keyBytes);
                    ScreenBridge.disposeIfNeeded(resource);
                    ScreenBridge.disposeIfNeeded(key);
                }
                if(state2.parser != null)
                    state2.parser.setPendingDelay(25 + (i * 20) / resourceCount);
            }
            state2.savedKeysChangedTime = ScreenBridge.elapsedMillis();
            if(state2.parser != null)
                state2.parser.setPendingDelay(45);
            // Each function is stored as {name chars, int[]{id}}. A length of 0 or less leaves an
            // empty name. findFunctionId returns 1000 plus the stored id.
            int functionCount = stream.readInt();
            state2.functionTable = new Object[functionCount];
            for(int i = 0; i < functionCount; i++)
            {
                char functionName[] = new char[0];
                int length;
                if((length = stream.readInt()) > 0)
                    functionName = new char[length];
                for(int j = 0; j < functionName.length; j++)
                    functionName[j] = (char)stream.readShort();

                int functionId = stream.readInt();
                int idHolder[] = {
                    functionId
                };
                state2.functionTable[i] = new Object[] {
                    functionName, idHolder
                };
            }

            if(state2.parser != null)
                state2.parser.setPendingDelay(50);
            // One int that this loader skips.
            stream.readInt();
            if(state2.parser != null)
                state2.parser.setPendingDelay(55);
            TextUtil.updateMemoryStats(1);
            readScript(stream);
            // The session registers with the channel only after its whole script has loaded. reset
            // later removes its instance id from the channel's pendingIds.
            GameCanvas2.instance.session.register(this);
            if(state2.parser != null)
                state2.parser.setPendingDelay(100);
            return state2.functionTable;
        }
        catch(Throwable throwable)
        {
            new StringBuffer().append("Script 载入游戏失败:").append(throwable.toString()).toString();
        }
        return null;
    }

    /**
     * Reads one session's script sections in fixed order. Each section that has a count can be
     * absent when the count is 0 or less, which leaves that field null. Every array allocated here
     * is registered through root().pushObject, so all of them take slots in the root's handle
     * table. Sub-sessions follow at the end and each reads the same layout from the same stream,
     * so the stream position must be exactly past this session's classes when they start.
     */
    private void readScript(ByteStream stream)
    {
        GameSession gameSession;
        gameSession = this;
        int count;
        gameSession.scriptBytes = new byte[stream.readInt()];
        stream.readInto(gameSession.scriptBytes);
        count = stream.readInt();
        gameSession.scriptInts = new int[count];
        for(int i = 0; i < count; i++)
            gameSession.scriptInts[i] = stream.readInt();
        if((count = stream.readInt()) > 0)
        {
            gameSession.scriptStrings = new char[count][];
            for(int i = 0; i < count; i++)
            {
                char text[] = new char[stream.readInt()];
                for(int j = 0; j < text.length; j++)
                    text[j] = (char)stream.readShort();

                gameSession.scriptStrings[i] = text;
                root().pushObject(gameSession.scriptStrings[i]);
            }
        }
        if((count = stream.readInt()) > 0)
        {
            gameSession.scriptIndices = new int[count];
            for(int i = 0; i < count; i++)
                gameSession.scriptIndices[i] = stream.readInt();
        }
        // Two ints skipped by this loader.
        stream.readInt();
        stream.readInt();
        // Int table rows: a row length of 0 or less leaves that row null.
        if((count = stream.readInt()) > 0)
        {
            gameSession.scriptTable = new int[count][];
            for(int i = 0; i < count; i++)
            {
                int rowLength;
                if((rowLength = stream.readInt()) > 0)
                {
                    gameSession.scriptTable[i] = new int[rowLength];
                    root().pushObject(gameSession.scriptTable[i]);
                    for(int j = 0; j < rowLength; j++)
                        gameSession.scriptTable[i][j] = stream.readInt();

                }
            }
        }
        // Name table rows are lists of strings. A negative string length ends the row early and
        // leaves the remaining cells null.
        if((count = stream.readInt()) > 0)
        {
            gameSession.scriptNames = new char[count][][];
            for(int i = 0; i < count; i++)
            {
                int rowLength;
                if((rowLength = stream.readInt()) > 0)
                {
                    gameSession.scriptNames[i] = new char[rowLength][];
                    root().pushObject(gameSession.scriptNames[i]);
                    for(int j = 0; j < rowLength; j++)
                    {
                        int textLength;
                        if((textLength = stream.readInt()) < 0)
                            break;
                        char text[] = new char[textLength];
                        for(int k = 0; k < text.length; k++)
                            text[k] = (char)stream.readShort();

                        gameSession.scriptNames[i][j] = text;
                        root().pushObject(gameSession.scriptNames[i][j]);
                    }
                }
            }
        }
        // Each count sizes an empty Object row of scriptArgs for the interpreter to fill.
        if((count = stream.readInt()) > 0)
        {
            gameSession.counters = new int[count];
            gameSession.scriptArgs = new Object[count][];
            for(int i = 0; i < count; i++)
            {
                gameSession.counters[i] = stream.readInt();
                gameSession.scriptArgs[i] = new Object[gameSession.counters[i]];
                root().pushObject(gameSession.scriptArgs[i]);
            }
        }
        // Class names are resolved with Class.forName. A name that cannot be resolved leaves a
        // null class, which runScript later skips.
        if((count = stream.readInt()) > 0)
        {
            gameSession.classes = new Class[count];
            for(int i = 0; i < count; i++)
            {
                char className[] = new char[stream.readInt()];
                for(int j = 0; j < className.length; j++)
                    className[j] = (char)stream.readShort();

                try
                {
                    gameSession.classes[i] = Class.forName(new String(className));
                }
                catch(Exception exception) { }
                ScreenBridge.disposeIfNeeded(className);
                root().pushObject(gameSession.classes[i]);
            }
        }
        // Only the top session reports progress: for a child, root().sessions[0] is the root and
        // not the child.
        if(root().sessions[0] == this && root().state2.parser != null)
            root().state2.parser.setPendingDelay(60);
        if((count = stream.readInt()) > 0)
        {
            gameSession.subSessions = new GameSession[count];
            for(int j = 0; j < count; j++)
            {
                // Attaching before readScript makes the child's root() the top session, which its
                // pushObject calls need. Progress runs 60 + j*35/count, so child 2 of 5 reports
                // 74.
                gameSession.subSessions[j] = new GameSession(0);
                attachChild(gameSession.subSessions[j]);
                gameSession.subSessions[j].readScript(stream);
                if(root().sessions[0] == this && root().state2.parser != null)
                    root().state2.parser.setPendingDelay(60 + (j * 35) / count);
            }
        }
    }

    /**
     * parent is set only by attachChild and always points at the top session, so a single step
     * reaches it.
     */
    private GameSession root()
    {
        if(parent != null)
            return parent;
        else
            return this;
    }

    public final void setParser(GameParser parser)
    {
        state2.parser = parser;
    }

    public final GameParser getParser()
    {
        return state2.parser;
    }

    public final Object[] getCallTable()
    {
        return state2.functionTable;
    }

    /**
     * Maps a function name to an id of 1000 or more, or -1 when unknown. setParser must have been
     * called first. In listener mode 1, ids follow the listener's pending list: a known name
     * returns 1000 plus its position, and a new name is appended. With 3 names already pending,
     * the new name gets 1003. Otherwise the loaded function table is searched.
     */
    public final int findFunctionId(char[] name)
    {
        if(state2.parser.getListenerMode() == 1)
        {
            PaintCommands listener = state2.parser.getGameListener();
            String functionName = new String(name);
            for(int i = 0; i < listener.pending.size; i++)
            {
                String pendingName = (String)listener.pending.get(i);
                if(pendingName.equals(functionName))
                    return i + 1000;
            }

            listener.pending.add(functionName);
            return (1000 + listener.pending.size) - 1;
        }
        for(int i = 0; i < state2.functionTable.length; i++)
        {
            Object function[] = (Object[])state2.functionTable[i];
            char functionName[] = (char[])function[0];
            if(TextBuffer.compareRanges(name, name.length, functionName, functionName.length, 1) == 0)
                return 1000 + ((int[])function[1])[0];
        }

        return -1;
    }

    public final char[][] getResourceNames()
    {
        return state2.resourceNames;
    }

    /**
     * Only resourceLastUse is resized, to a fresh zeroed array matching names. The data, size and
     * entry-index arrays are left as they were, so the caller must keep them the same length.
     */
    public final void setResourceNames(char[][] names)
    {
        state2.resourceNames = names;
        ScreenBridge.disposeIfNeeded(state2.resourceLastUse);
        state2.resourceLastUse = null;
        state2.resourceLastUse = new int[state2.resourceNames.length];
    }

    public final byte[][] getResourceData()
    {
        return state2.resourceData;
    }

    public final void setResourceData(byte[][] data)
    {
        state2.resourceData = data;
    }

    /**
     * Gives obj a slot in the root handle table, reusing a freed index when one is available and
     * otherwise appending. A ScriptObject that already has a handle is left as it is. A new
     * ScriptObject learns its index through setHandle. Any other object only occupies a slot and
     * is not told its index.
     */
    public final void pushObject(Object obj)
    {
        int i;
        if(obj instanceof ScriptObject)
        {
            ScriptObject so = (ScriptObject)obj;
            if(so.getHandle() == -1)
            {
                i = -1;
                if(state2.freeHandleSlots.size > 0)
                {
                    int freeSlot[] = (int[])state2.freeHandleSlots.pop();
                    i = freeSlot[0];
                    state2.spareHandleSlots.add(freeSlot);
                }
                if(i != -1)
                {
                    state2.handleTable.set(i, so);
                    so.setHandle(i);
                    return;
                } else
                {
                    state2.handleTable.add(so);
                    so.setHandle(state2.handleTable.size - 1);
                    return;
                }
            }
            return;
        }
        i = -1;
        if(state2.freeHandleSlots.size > 0)
        {
            int freeSlot[] = (int[])state2.freeHandleSlots.pop();
            i = freeSlot[0];
            state2.spareHandleSlots.add(freeSlot);
        }
        if(i != -1)
            state2.handleTable.set(i, obj);
        else
            state2.handleTable.add(obj);
    }

    /**
     * Does nothing once state is 0, so repeated calls are harmless. When IdCounter.value is 0, it
     * first waits in 10 ms steps while a call is in progress. state is set to 0 before teardown
     * starts. Only a depth-1 session has sessions and state2. A child only drops its script arrays
     * and engine here.
     */
    public final void reset()
    {
        if(super.state == 0)
            return;
        if(IdCounter.value == 0)
        {
            for(; state2 != null && state2.callInProgress == 1; ScreenBridge.sleep(10));
        }
        super.state = 0;
        if(sessions != null)
        {
            // The root removes its id from the channel and releases every cache entry it owns.
            // releaseEntry skips entries of other sessions and nulls slots without shifting them,
            // so this index loop stays correct.
            if(sessions[0] == this)
            {
                Channel channel = GameCanvas2.instance.session;
                for(int i = 0; i < channel.pendingIds.size; i++)
                {
                    int pendingId[] = (int[])channel.pendingIds.get(i);
                    if(pendingId[0] == instanceId)
                    {
                        channel.pendingIds.removeAt(i);
                        ScreenBridge.disposeIfNeeded(pendingId);
                        break;
                    }
                }

                for(int i = 0; i < cacheEntries.size; i++)
                    releaseEntry(i, 1);
            }
            // Slot 0 is this session itself, so teardown of children starts at 1.
            for(int i = 1; i < sessions.length; i++)
            {
                if(sessions[i] != null)
                {
                    ScreenBridge.disposeIfNeeded(sessions[i]);
                    sessions[i] = null;
                }
            }
            ScreenBridge.disposeIfNeeded(sessions);
            sessions = null;
            if(state2 != null && state2.resourceNames != null)
            {
                for(int i = 0; i < state2.resourceNames.length; i++)
                {
                    ScreenBridge.disposeIfNeeded(state2.resourceNames[i]);
                    state2.resourceNames[i] = null;
                    ScreenBridge.disposeIfNeeded(state2.resourceData[i]);
                    state2.resourceData[i] = null;
                }
            }
            ScreenBridge.disposeIfNeeded(state2.resourceData);
            state2.resourceData = null;
            ScreenBridge.disposeIfNeeded(state2.resourceNames);
            state2.resourceNames = null;
            ScreenBridge.disposeIfNeeded(state2.gameName);
            state2.gameName = null;
            // The store is closed once, and the handle is set back to -1 so later code sees no
            // store.
            if(storeHandle != -1)
            {
                ScreenBridge.closeRecordStore2(storeHandle);
                storeHandle = -1;
            }
            ScreenBridge.disposeIfNeeded(state2.opcodeHandler);
            state2.opcodeHandler = null;
            ScreenBridge.disposeIfNeeded(state2.networkRequests);
            state2.networkRequests = null;
            if(state2.functionTable != null)
            {
                for(int i = 0; i < state2.functionTable.length; i++)
                {
                    ScreenBridge.disposeIfNeeded(state2.functionTable[i]);
                    state2.functionTable[i] = null;
                }

                ScreenBridge.disposeIfNeeded(state2.functionTable);
                state2.functionTable = null;
            }
            if(state2.handleTable != null)
            {
                for(; state2.handleTable.size > 0; ScreenBridge.disposeIfNeeded(state2.handleTable.pop()));
                ScreenBridge.disposeIfNeeded(state2.handleTable);
                state2.handleTable = null;
                for(; state2.freeHandleSlots.size > 0; ScreenBridge.disposeIfNeeded(state2.freeHandleSlots.pop()));
                ScreenBridge.disposeIfNeeded(state2.freeHandleSlots);
                state2.freeHandleSlots = null;
                for(; state2.spareHandleSlots.size > 0; ScreenBridge.disposeIfNeeded(state2.spareHandleSlots.pop()));
                ScreenBridge.disposeIfNeeded(state2.spareHandleSlots);
                state2.spareHandleSlots = null;
            }
            for(; state2.nodePool.size > 0; ScreenBridge.disposeIfNeeded(state2.nodePool.pop()));
            ScreenBridge.disposeIfNeeded(state2.nodePool);
            state2.nodePool = null;
            for(; state2.freeNodeSlots.size > 0; ScreenBridge.disposeIfNeeded(state2.freeNodeSlots.pop()));
            ScreenBridge.disposeIfNeeded(state2.freeNodeSlots);
            state2.freeNodeSlots = null;
            for(; state2.hudPage.size > 0; ScreenBridge.disposeIfNeeded(state2.hudPage.pop()));
            ScreenBridge.disposeIfNeeded(state2.hudPage);
            state2.hudPage = null;
            for(; state2.bufferPool.size > 0; ScreenBridge.disposeIfNeeded(state2.bufferPool.pop()));
            ScreenBridge.disposeIfNeeded(state2.bufferPool);
            state2.bufferPool = null;
            for(; state2.freeBufferSlots.size > 0; ScreenBridge.disposeIfNeeded(state2.freeBufferSlots.pop()));
            ScreenBridge.disposeIfNeeded(state2.freeBufferSlots);
            state2.freeBufferSlots = null;
            for(; state2.spareBufferSlots.size > 0; ScreenBridge.disposeIfNeeded(state2.spareBufferSlots.pop()));
            ScreenBridge.disposeIfNeeded(state2.spareBufferSlots);
            state2.spareBufferSlots = null;
            ScreenBridge.disposeIfNeeded(state2);
            state2 = null;
        }
        if(subSessions != null)
        {
            ScreenBridge.disposeIfNeeded(subSessions);
            subSessions = null;
        }
        ScreenBridge.disposeIfNeeded(scriptBytes);
        scriptBytes = null;
        ScreenBridge.disposeIfNeeded(scriptInts);
        scriptInts = null;
        if(scriptStrings != null)
        {
            ScreenBridge.disposeIfNeeded(scriptStrings);
            scriptStrings = null;
        }
        ScreenBridge.disposeIfNeeded(scriptIndices);
        scriptIndices = null;
        if(scriptTable != null)
        {
            ScreenBridge.disposeIfNeeded(scriptTable);
            scriptTable = null;
        }
        if(scriptNames != null)
        {
            ScreenBridge.disposeIfNeeded(scriptNames);
            scriptNames = null;
        }
        ScreenBridge.disposeIfNeeded(counters);
        counters = null;
        if(scriptArgs != null)
        {
            ScreenBridge.disposeIfNeeded(scriptArgs);
            scriptArgs = null;
        }
        if(classes != null)
        {
            ScreenBridge.disposeIfNeeded(classes);
            classes = null;
        }
        ScreenBridge.disposeIfNeeded(engine);
        engine = null;
    }

    /**
     * Builds an outgoing package, then consumes packetCount incoming packets from input. The
     * outgoing package holds an empty text, the ints 1 and 1, the pair count, and each pair's
     * extra then data as text. Each incoming packet is tried against the configured command names
     * in order: image, animation, grouped list, list, dialog, command. A packet that matches is
     * applied to the UI and its parts released. Any other packet is registered and kept. Returns
     * {outgoing package, array of kept packets}, which invokeFunction passes as the two object
     * arguments.
     */
    public final Object[] sendPackage(PayloadPair[] pairs, ByteStream input)
    {
        ByteStream requestStream = new ByteStream();
        TextBuffer emptyText = new TextBuffer(null);
        requestStream.writeText(emptyText);
        ScreenBridge.disposeIfNeeded(emptyText);
        requestStream.writeInt(1);
        requestStream.writeInt(1);
        requestStream.writeInt(pairs.length);
        for(int i = 0; i < pairs.length; i++)
        {
            TextBuffer pairText;
            (pairText = new TextBuffer(null)).appendBytes(pairs[i].extra);
            requestStream.writeText(pairText);
            ScreenBridge.disposeIfNeeded(pairText);
            (pairText = new TextBuffer(null)).appendBytes(pairs[i].data);
            requestStream.writeText(pairText);
            ScreenBridge.disposeIfNeeded(pairText);
        }

        SCNetPackage sc;
        (sc = new SCNetPackage()).setEngine(this);
        sc.loadData(requestStream);
        ScreenBridge.disposeIfNeeded(requestStream);
        SCV8Array packets;
        (packets = new SCV8Array()).setEngine(this);
        packets.create(2);
        pushObject(packets);
        int packetCount = input.readInt();
        boolean imageUpdated = false;
        for(int n = 0; n < packetCount; n++)
        {
            SCNetPackage sc1;
            (sc1 = new SCNetPackage()).setEngine(this);
            sc1.loadData(input);
            char command[] = sc1.getStringChars(0);
            boolean flag = false;
            SCNetPackage sc2 = sc1;
            GameSession g = this;
            // Image packet: exactly two strings, the first equal to the configured image name. Its
            // image is cached under the second string. Any image packet sets imageUpdated, which
            // sends the parser a single "updateBFimage" text input after the loop.
            if(sc2.getStringCount() == 2 && TextBuffer.compareRanges(command, command.length, GameCanvas2.instance.config.bfImageName, GameCanvas2.instance.config.bfImageName.length, 0) == 0)
            {
                char imageName[] = sc2.getStringChars(1);
                g.putImage(imageName, sc2.getImage(0));
                g.state2.opcodeHandler.releaseHandle(imageName, 0);
                g.state2.opcodeHandler.releaseHandle(command, 0);
                flag = true;
            }
            if(!flag)
            {
                SCNetPackage sc6 = sc1;
                GameSession g2 = this;
                // Animation packet: two strings, one array and one or more nested arrays. A second
                // nested array, when present, supplies extra frames.
                if(sc6.getStringCount() == 2 && sc6.getArrayCount() == 1 && sc6.getNestedArrayCount() >= 1 && TextBuffer.compareRanges(command, command.length, GameCanvas2.instance.config.bfAniName, GameCanvas2.instance.config.bfAniName.length, 0) == 0)
                {
                    char spriteName[] = sc6.getStringChars(1);
                    SCV8Array frames = sc6.getNestedArray(0);
                    SCV8Array frameData = sc6.getArray(0);
                    SCV8Array extraFrames = null;
                    if(sc6.getNestedArrayCount() == 2)
                        extraFrames = sc6.getNestedArray(1);
                    g2.state2.animationUi.createAni(spriteName, frames, frameData, extraFrames);
                    g2.state2.opcodeHandler.releaseHandle(frames, 1);
                    g2.state2.opcodeHandler.releaseHandle(frameData, 1);
                    g2.state2.opcodeHandler.releaseHandle(extraFrames, 1);
                    g2.state2.opcodeHandler.releaseHandle(spriteName, 0);
                    g2.state2.opcodeHandler.releaseHandle(command, 0);
                    flag = true;
                }
                if(!flag)
                {
                    SCNetPackage sc3 = sc1;
                    GameSession g3 = this;
                    // Grouped list packet: 3 strings, 8 ints and 6 nested arrays. addOrReplaceItem
                    // returns -1 when no list is created, and then no rows are written.
                    if(sc3.getStringCount() == 3 && sc3.getIntCount() == 8 && sc3.getNestedArrayCount() == 6 && TextBuffer.compareRanges(command, command.length, GameCanvas2.instance.config.bfListGName, GameCanvas2.instance.config.bfListGName.length, 0) == 0)
                    {
                        char id[] = sc3.getStringChars(1);
                        char x[] = sc3.getStringChars(2);
                        int y = sc3.getIntByKey(0);
                        int w = sc3.getIntByKey(1);
                        int h1 = sc3.getIntByKey(2);
                        int h2 = sc3.getIntByKey(3);
                        int btnWidth = sc3.getIntByKey(4);
                        int btnHeight = sc3.getIntByKey(5);
                        int s = sc3.getIntByKey(6);
                        int textColor = sc3.getIntByKey(7);
                        SCV8Array itemsTexts = sc3.getNestedArray(0);
                        SCV8Array itemsIds = sc3.getNestedArray(1);
                        SCV8Array rightTexts = sc3.getNestedArray(2);
                        SCV8Array separators = sc3.getNestedArray(3);
                        SCV8Array removeIds = sc3.getNestedArray(4);
                        SCV8Array updateIds = sc3.getNestedArray(5);
                        SCImage bgImage = new SCImage();
                        bgImage.setEngine(g3);
                        int index = g3.state2.gameUiManager.addOrReplaceItem(id, x, y, h1, h2, btnWidth, textColor);
                        if(index != -1)
                        {
                            // Rows follow itemsIds. itemsTexts may be absent and then each row
                            // uses EMPTY_CHARS. A non-empty string in separators at the same index
                            // gives the row an image, which is released after the row is written.
                            // rightTexts has no null check, so it must supply a value for every
                            // row.
                            for(int i = 0; i < itemsIds.getSize(); i++)
                            {
                                char itemId[] = GameSession.EMPTY_CHARS;
                                if(itemsTexts != null)
                                    itemId = (char[])itemsTexts.getObject(i);
                                SCImage itemImage = null;
                                char itemImageId[];
                                if(separators != null && (itemImageId = (char[])separators.getObject(i)).length > 0)
                                    itemImage = bgImage.findOrCreate(itemImageId);
                                char itemText[] = (char[])itemsIds.getObject(i);
                                char extraId[] = (char[])rightTexts.getObject(i);
                                g3.state2.gameUiManager.setRowContent(index, itemId, itemText, extraId, itemImage, w, btnHeight, s);
                                if(itemImage != null)
                                    itemImage.releaseHandle();
                            }

                            // removeIds and updateIds are paired by index, so updateIds must be at
                            // least as long as removeIds.
                            if(removeIds != null)
                            {
                                for(int i = 0; i < removeIds.getSize(); i++)
                                {
                                    char id2[] = (char[])removeIds.getObject(i);
                                    char target[] = (char[])updateIds.getObject(i);
                                    g3.state2.gameUiManager.updateRow(index, id2, target, null);
                                }

                            }
                        }
                        ScreenBridge.disposeIfNeeded(bgImage);
                        g3.state2.opcodeHandler.releaseHandle(itemsTexts, 1);
                        g3.state2.opcodeHandler.releaseHandle(itemsIds, 1);
                        g3.state2.opcodeHandler.releaseHandle(rightTexts, 1);
                        g3.state2.opcodeHandler.releaseHandle(separators, 1);
                        g3.state2.opcodeHandler.releaseHandle(removeIds, 1);
                        g3.state2.opcodeHandler.releaseHandle(updateIds, 1);
                        g3.state2.opcodeHandler.releaseHandle(x, 0);
                        g3.state2.opcodeHandler.releaseHandle(id, 0);
                        g3.state2.opcodeHandler.releaseHandle(command, 0);
                        flag = true;
                    }
                    if(!flag)
                    {
                        SCNetPackage sc4 = sc1;
                        GameSession g4 = this;
                        // List packet: 3 strings, 4 ints and one nested array. The four ints size
                        // the entry, and each nested string is added as an item when putEntry does
                        // not return -1.
                        if(sc4.getStringCount() == 3 && sc4.getIntCount() == 4 && sc4.getNestedArrayCount() == 1 && TextBuffer.compareRanges(command, command.length, GameCanvas2.instance.config.bfListName, GameCanvas2.instance.config.bfListName.length, 0) == 0)
                        {
                            char id[] = sc4.getStringChars(1);
                            char x[] = sc4.getStringChars(2);
                            SCV8Array regionItems = sc4.getNestedArray(0);
                            int index;
                            if((index = g4.state2.gameUiManager.putEntry(id, x, sc4.getIntByKey(0), sc4.getIntByKey(1), sc4.getIntByKey(2), sc4.getIntByKey(3))) != -1)
                            {
                                for(int i = 0; i < regionItems.getSize(); i++)
                                {
                                    char regionItem[] = (char[])regionItems.getObject(i);
                                    g4.state2.gameUiManager.addItem(index, regionItem);
                                }

                            }
                            g4.state2.opcodeHandler.releaseHandle(regionItems, 1);
                            g4.state2.opcodeHandler.releaseHandle(x, 0);
                            g4.state2.opcodeHandler.releaseHandle(id, 0);
                            g4.state2.opcodeHandler.releaseHandle(command, 0);
                            flag = true;
                        }
                        if(!flag)
                        {
                            SCNetPackage sc5 = sc1;
                            GameSession g5 = this;
                            // Dialog packet: 8 strings and 5 ints. Strings 1 to 3 are the entry id
                            // and two texts. Strings 4 and 6 name icons and strings 5 and 7 are
                            // their labels. Int 3 picks the icon mode. A single nested array, if
                            // present, lists image names.
                            if(sc5.getStringCount() == 8 && sc5.getIntCount() == 5 && TextBuffer.compareRanges(command, command.length, GameCanvas2.instance.config.bfDialogName, GameCanvas2.instance.config.bfDialogName.length, 0) == 0)
                            {
                                char entryId[] = sc5.getStringChars(1);
                                char firstText[] = sc5.getStringChars(2);
                                char secondText[] = sc5.getStringChars(3);
                                int firstNumber = sc5.getIntByKey(0);
                                int secondNumber = sc5.getIntByKey(1);
                                int thirdNumber = sc5.getIntByKey(2);
                                int iconMode = sc5.getIntByKey(3);
                                int fifthNumber = sc5.getIntByKey(4);
                                SCImage loader = new SCImage();
                                loader.setEngine(g5);
                                SCV8Array imageNames = null;
                                if(sc5.getNestedArrayCount() == 1)
                                    imageNames = sc5.getNestedArray(0);
                                Object firstIcon = null;
                                Object secondIcon = null;
                                boolean rawIcons = false;
                                // icon mode 0 passes the icon names on as text, otherwise they are loaded as images
                                if(iconMode == 0)
                                {
                                    firstIcon = sc5.getStringChars(4);
                                    secondIcon = sc5.getStringChars(6);
                                    rawIcons = true;
                                } else
                                {
                                    char firstIconName[];
                                    if((firstIconName = sc5.getStringChars(4)).length > 0)
                                        firstIcon = loader.findOrCreate(firstIconName);
                                    g5.state2.opcodeHandler.releaseHandle(firstIconName, 0);
                                    char secondIconName[];
                                    if((secondIconName = sc5.getStringChars(6)).length > 0)
                                        secondIcon = loader.findOrCreate(secondIconName);
                                    g5.state2.opcodeHandler.releaseHandle(secondIconName, 0);
                                }
                                char firstLabel[] = sc5.getStringChars(5);
                                char secondLabel[] = sc5.getStringChars(7);
                                SCV8Array images;
                                (images = new SCV8Array()).setEngine(g5);
                                g5.pushObject(images);
                                images.create(2);
                                // Empty image names are skipped, so images can be shorter than
                                // imageNames.
                                for(int i = 0; imageNames != null && i < imageNames.getSize(); i++)
                                {
                                    char imageName[] = (char[])imageNames.getObject(i);
                                    if(imageName.length > 0)
                                        images.addObject(loader.findOrCreate(imageName));
                                }

                                ScreenBridge.disposeIfNeeded(loader);
                                g5.state2.gameUiManager.addEntry(entryId, firstNumber, firstText, secondNumber, secondText, images, fifthNumber, firstIcon, firstLabel, secondIcon, secondLabel, thirdNumber);
                                if(imageNames != null)
                                    g5.state2.opcodeHandler.releaseHandle(imageNames, 1);
                                // Once addEntry has the images, this code releases its own hold on
                                // each of them.
                                for(int i = 0; i < images.getSize(); i++)
                                {
                                    SCImage image;
                                    (image = (SCImage)images.getObject(i)).releaseHandle();
                                }

                                g5.state2.opcodeHandler.releaseHandle(firstText, 0);
                                g5.state2.opcodeHandler.releaseHandle(secondText, 0);
                                if(rawIcons == true)
                                    if(iconMode == 0)
                                    {
                                        g5.state2.opcodeHandler.releaseHandle(firstIcon, 0);
                                        g5.state2.opcodeHandler.releaseHandle(secondIcon, 0);
                                    } else
                                    {
                                        g5.state2.opcodeHandler.releaseHandle(firstIcon, 1);
                                        g5.state2.opcodeHandler.releaseHandle(secondIcon, 1);
                                    }
                                g5.state2.opcodeHandler.releaseHandle(firstLabel, 0);
                                g5.state2.opcodeHandler.releaseHandle(secondLabel, 0);
                                g5.state2.opcodeHandler.releaseHandle(entryId, 0);
                                g5.state2.opcodeHandler.releaseHandle(command, 0);
                                flag = true;
                            }
                            if(!flag)
                            {
                                SCNetPackage c = sc1;
                                GameSession dm = this;
                                // Command packet: one string and one nested array. Each nested
                                // string is fed to the parser as text input, in order, when a
                                // parser is set.
                                if(c.getStringCount() == 1 && c.getNestedArrayCount() == 1 && TextBuffer.compareRanges(command, command.length, GameCanvas2.instance.config.bfCmdName, GameCanvas2.instance.config.bfCmdName.length, 0) == 0)
                                {
                                    SCV8Array aw = c.getNestedArray(0);
                                    for(int k = 0; k < aw.getSize(); k++)
                                    {
                                        char tmp[] = (char[])aw.getObject(k);
                                        if(dm.state2.parser != null)
                                            dm.state2.parser.onTextInput(tmp);
                                    }

                                    dm.state2.opcodeHandler.releaseHandle(aw, 1);
                                    dm.state2.opcodeHandler.releaseHandle(command, 0);
                                    flag = true;
                                }
                                // Unrecognised packets are registered and returned to the script
                                // in packets.
                                if(!flag)
                                {
                                    pushObject(sc1);
                                    packets.addObject(sc1);
                                }
                            }
                        }
                    }
                }
            } else
            {
                imageUpdated = true;
            }
        }
        if(imageUpdated == true)
        {
            char updateCommand[] = {
                'u', 'p', 'd', 'a', 't', 'e', 'B', 'F', 'i', 'm', 'a', 'g', 'e'
            };
            if(state2.parser != null)
                state2.parser.onTextInput(updateCommand);
            ScreenBridge.disposeIfNeeded(updateCommand);
        }
        return new Object[] {
            sc, packets
        };
    }

    /**
     * Called regularly. It sends at most one image batch per second and persists the saved key
     * list 1 s after its last change.
     */
    public final void tick()
    {
        GameSession g = this;
        // The batch waits until more than 1000 ms have passed since the last send or the last
        // queued request, because addToCache also moves that time.
        if(g.state2.imageRequestUrl != null && ScreenBridge.elapsedMillis() - g.state2.lastImageRequestTime > 1000)
        {
            g.state2.lastImageRequestTime = ScreenBridge.elapsedMillis();
            if(g.state2.pendingImageRequests.size != 0)
            {
                TextBuffer query;
                (query = new TextBuffer(null)).append(g.state2.imageRequestUrl);
                query.appendChar('?');
                query.appendChar('p');
                query.appendChar('=');
                // Pops at most 15 names into "p=" joined by commas. A comma is added only when
                // another name remains and fits in this batch, so none trails. With 20 pending, 15
                // are sent now and 5 in a later batch. Each sent image gets an idle limit of now
                // plus 40000 ms, after which putImage and loadImage may queue it again.
                for(int i = 15; g.state2.pendingImageRequests.size > 0 && i > 0; i--)
                {
                    Object pending[] = (Object[])g.state2.pendingImageRequests.pop();
                    char name[] = (char[])pending[0];
                    SCImage sc;
                    (sc = (SCImage)pending[1]).setIdleLimit(ScreenBridge.elapsedMillis() + 40000);
                    query.appendChars(name);
                    if(g.state2.pendingImageRequests.size > 0 && (i - 1) > 0)
                        query.appendChar(',');
                }

                // The screen width and height are appended as the "s" and "s0" parameters.
                query.appendChar('&');
                query.appendChar('s');
                query.appendChar('=');
                TextBuffer widthText = TextUtil.intToString(GameCanvas2.instance.width);
                query.append(widthText);
                ScreenBridge.disposeIfNeeded(widthText);
                query.appendChar('&');
                query.appendChar('s');
                query.appendChar('0');
                query.appendChar('=');
                TextBuffer heightText = TextUtil.intToString(GameCanvas2.instance.height);
                query.append(heightText);
                ScreenBridge.disposeIfNeeded(heightText);
                char url[] = query.toCharArray();
                g.state2.networkRequests.startConnection(url);
                ScreenBridge.disposeIfNeeded(url);
            }
        }
        // Writes the count followed by each key text under "gameName$RES", the layout loadGame
        // reads to delete stale records at the next start. The change time is cleared even when no
        // store is open, so the write is attempted only once per change.
        if(state2.savedKeysChangedTime != 0 && ScreenBridge.elapsedMillis() - state2.savedKeysChangedTime > 1000)
        {
            state2.savedKeysChangedTime = 0;
            if(storeHandle != -1)
            {
                ByteStream listStream = new ByteStream();
                int count = state2.savedRecordKeys.size;
                listStream.writeInt(count);
                for(int i = 0; i < count; i++)
                    listStream.writeText((TextBuffer)state2.savedRecordKeys.get(i));
                TextBuffer listKey;
                (listKey = new TextBuffer(null)).append(state2.gameName);
                listKey.appendChar('$');
                listKey.appendChar('R');
                listKey.appendChar('E');
                listKey.appendChar('S');
                byte keyBytes[] = listKey.toBytes();
                ScreenBridge.disposeIfNeeded(listKey);
                byte listData[] = listStream.toByteArray();
                ScreenBridge.disposeIfNeeded(listStream);
                ScreenBridge.saveRecord(storeHandle, keyBytes, listData);
                ScreenBridge.disposeIfNeeded(keyBytes);
                ScreenBridge.disposeIfNeeded(listData);
            }
        }
    }

    /**
     * Ints 0 and 1 are arg0 and arg1, and objects 0 and 1 are the outgoing package and the kept
     * packets from sendPackage. A null argument to runScript keeps these counts.
     */
    public final void invokeFunction(int function, int arg0, int arg1, PayloadPair[] pairs, ByteStream input)
    {
        Object result[] = sendPackage(pairs, input);
        engine.intArgCount = 2;
        engine.objectArgCount = 2;
        engine.stringArgCount = 0;
        engine.ints[0] = arg0;
        engine.ints[1] = arg1;
        engine.objects[0] = result[0];
        engine.objects[1] = result[1];
        ScreenBridge.disposeIfNeeded(result);
        runScript(function, null);
    }

    /**
     * Sets two int arguments and no others before running, since runScript with a null argument
     * leaves the counts as set here.
     */
    public final void invokeSimple(int function, int arg0, int arg1)
    {
        engine.intArgCount = 2;
        engine.objectArgCount = 0;
        engine.stringArgCount = 0;
        engine.ints[0] = arg0;
        engine.ints[1] = arg1;
        runScript(function, null);
    }
    /**
     * Points the argument arrays back at the engine defaults and zeroes all counts. It does
     * nothing after reset has cleared engine.
     */
    public final void resetState()
    {
        if(engine == null)
        {
            return;
        } else
        {
            engine.ints = engine.defaultInts;
            engine.strings = engine.defaultStrings;
            engine.objects = engine.defaultObjects;
            engine.objectArgCount = 0;
            engine.intArgCount = 0;
            engine.stringArgCount = 0;
            return;
        }
    }

    /**
     * Empty arrays, not null, so loops over the resource and function tables find no entries.
     * cacheEntries and cacheBytes are left untouched.
     */
    public final void clearResources()
    {
        state2.resourceNames = new char[0][];
        state2.resourceData = new byte[0][];
        state2.resourceSizes = new int[0];
        state2.resourceEntryIndices = new int[0];
        state2.functionTable = new Object[0];
        state2.resourceLastUse = new int[0];
    }
}
