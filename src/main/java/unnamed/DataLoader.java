/*
 * Reads a packaged script image from a LimitedByteStream into a new Interpreter: named byte
 * entries that go to the session queue, an optional Node section, a string table, the code
 * characters, a style table and a run of data chunks. load() reads the sections in stream order
 * and hands each finished array to the interpreter. It then clears its own field, so reset() only
 * releases what was never handed over. loadRemaining() appends the chunks after the first.
 * loadState is the shared handshake: setLoadingState() asks for an abort that load() checks at
 * fixed points, and setDoneState() or setFailedState() close the load. After any caught failure,
 * failed is 1 and getData() returns null.
 */
package unnamed;

public final class DataLoader extends Resettable
{
    /**
     * Built by load(); each section is handed to it as it completes, and reset() disposes it only
     * when the load failed.
     */
    private Interpreter loadedData;
    private TextBuffer[] strings;
    private LimitedByteStream input;
    /**
     * Read only when the marker byte is 1, then moved to loadedData.frameStack.
     */
    private Node extraData;
    public int loadState; // 0 while loading, 3 when done; 1 aborts the load, 2 once it has stopped
    /**
     * -1 means no session is involved: entries are not queued, no progress is shown and chunks
     * skip the session checks.
     */
    int resourceId;
    private TextBuffer rootName;
    private TextBuffer[] names;
    private char[][] nameChars;
    private int[] nameIds;
    /**
     * When 1, load() reads the remaining chunks itself and marks the load done; otherwise those
     * chunks wait for a separate loadRemaining() call.
     */
    int pendingPhase;
    int dataLength;
    /**
     * Number of data chunks in the stream; load() reads the first and loadRemaining() reads the
     * rest.
     */
    private int chunkCount;
    /**
     * Set to 1 when the session already has a slot for resourceId whose remaining count is 1; any
     * non-zero value suppresses all progress updates.
     */
    int loaded;
    /**
     * 1 once load() or loadRemaining() has caught a failure; getData() then returns null and
     * loadRemaining() does nothing.
     */
    private int failed;
    /**
     * Copied into loadedData.limit once the session reports ready.
     */
    int resultFlag;

    /**
     * A null rootName becomes an empty TextBuffer, so load() always has an address to set.
     */
    public DataLoader(int resourceId, TextBuffer rootName, LimitedByteStream input)
    {
        if (rootName != null)
        {
            this.rootName = rootName.copy();
        }
        else
        {
            this.rootName = new TextBuffer(null);
        }
        this.resourceId = resourceId;
        this.input = input;
    }

    /**
     * Each stream call that returns -1 throws, so a section whose real value is -1 also aborts the
     * load. Any RuntimeException, including NegativeArraySizeException from a negative length,
     * reaches the single catch. The catch marks the loader failed and drains the temporaries still
     * in the pool.
     */
    public final void load()
    {
        // Temporaries are pushed while only this method holds them and removed once handed off or
        // disposed, so the catch drains only the leftovers.
        RecyclePool pool = new RecyclePool();
        try
        {
            Object[] entry;
            if ((entry = GameCanvas2.instance.session.getSlot(resourceId)) != null)
            {
                if (Channel.getRemaining(Channel.readValue(entry)) == 1)
                {
                    this.loaded = 1;
                }
            }
            loadedData = new Interpreter();
            loadedData.setAddress(rootName);

            int count;
            if ((count = input.readInt()) == -1)
            {
                throw new RuntimeException();
            }
            // A negative count other than -1 simply skips this loop.
            for (int i = 0; i < count; i++)
            {
                TextBuffer name;
                pool.push(name = input.readText());
                if (name == null)
                {
                    throw new RuntimeException();
                }
                int length;
                if ((length = input.readInt()) == -1)
                {
                    throw new RuntimeException();
                }
                byte[] bytes;
                pool.push(bytes = new byte[length]);
                if (input.readFully(bytes) == -1)
                {
                    throw new RuntimeException();
                }
                // Abort checkpoint: loadState becomes non-zero after setLoadingState(), and the
                // throw sends the abort down the common failure path.
                if (loadState != 0)
                {
                    throw new RuntimeException();
                }
                // The session queue gets a copy of the name, a clone of the bytes and a
                // one-element int array starting at 0; the local name and bytes are released
                // afterwards.
                if (resourceId != -1)
                {
                    Channel channel = GameCanvas2.instance.session;
                    int[] flag = new int[]
                    {
                        0
                    };
                    Object[] message = new Object[]
                    {
                        name.copy(), TextUtil.cloneBytes(bytes), flag
                    };
                    channel.queue.add(message);
                }
                pool.remove(bytes);
                ScreenBridge.disposeIfNeeded(bytes);
                pool.remove(name);
                ScreenBridge.disposeIfNeeded(name);
            }
            // When the image set no tail item, falls back to column 2 of the currently selected
            // menu row.
            if (loadedData.tailItem == null && GameCanvas2.instance.menuItems() != null)
            {
                Object[][] items = GameCanvas2.instance.menuItems();
                int x = GameCanvas2.instance.getMenuIndex();
                loadedData.setTailItem((TextBuffer) items[x][2]);
            }
            byte marker;
            if ((marker = input.readByte()) == -1)
            {
                throw new RuntimeException();
            }
            // Marker 1 means a Node section follows; any other value except -1 means there is
            // none.
            if (marker == 1)
            {
                extraData = new Node();
                extraData.load(input);
            }
            if (loadState != 0)
            {
                throw new RuntimeException();
            }
            int stringCount;
            if ((stringCount = input.readInt()) == -1)
            {
                throw new RuntimeException();
            }
            // Each string is an int length followed by that many 16-bit chars; a count of zero, or
            // a negative count other than -1, leaves the table null.
            if (stringCount > 0)
            {
                strings = null;
                strings = new TextBuffer[stringCount];
                for (int j = 0; j < strings.length; j++)
                {
                    int length;
                    if ((length = input.readInt()) == -1)
                    {
                        throw new RuntimeException();
                    }
                    char[] chars;
                    pool.push(chars = new char[length]);
                    for (int k = 0; k < chars.length; k++)
                    {
                        chars[k] = (char)input.readShort();
                    }
                    strings[j] = new TextBuffer(chars);
                    pool.remove(chars);
                }
            }
            else
            {
                strings = null;
            }
            // Progress appears only for a session-backed load that is not already marked loaded;
            // the code section below moves it from 52 toward 60.
            if (resourceId != -1)
            {
                if (loaded == 0)
                {
                    GameCanvas2.instance.showProgress(
                        GameCanvas2.instance.config.progressBar,
                        GameCanvas2.instance.config.progressTotal, 52);
                }
            }
            if (loadState != 0)
            {
                throw new RuntimeException();
            }
            // Ownership moves to the interpreter; clearing the field keeps reset() from disposing
            // the live table.
            loadedData.stringTable = strings;
            strings = null;
            int charCount;
            if ((charCount = input.readInt()) == -1)
            {
                throw new RuntimeException();
            }
            char[] chars;
            pool.push(chars = new char[charCount]);
            int step;
            // Gives about five progress updates across the code; step is clamped to 1 for fewer
            // than five chars, so the modulo below never divides by zero.
            if ((step = chars.length / 5) == 0)
            {
                step = 1;
            }
            for (int j = 0; j < chars.length; j++)
            {
                chars[j] = (char)input.readShort();
                if (resourceId != -1)
                {
                    if (loaded == 0)
                    {
                        if (j % step == 0)
                        {
                            // Maps position onto 52..59: with 100 chars, step is 20, and j = 0,
                            // 20, 40, 60, 80 give 52, 53, 55, 56, 58.
                            int progress = 52 + (j << 3) / chars.length;
                            GameCanvas2.instance.showProgress(
                                GameCanvas2.instance.config.progressBar,
                                GameCanvas2.instance.config.progressTotal, progress);
                        }
                    }
                }
            }
            if (resourceId != -1)
            {
                if (loaded == 0)
                {
                    GameCanvas2.instance.showProgress(
                        GameCanvas2.instance.config.progressBar, 
                        GameCanvas2.instance.config.progressTotal, 60);
                }
            }
            // Hands over the extra Node, which is null unless the marker was 1, and then the code
            // array.
            loadedData.frameStack = extraData;
            extraData = null;
            pool.remove(chars);
            loadedData.code = chars;
            if (loadState != 0)
            {
                throw new RuntimeException();
            }
            int nameCount;
            // Unlike the other counts, any negative value aborts here.
            if ((nameCount = input.readInt()) < 0)
            {
                throw new RuntimeException();
            }
            if (nameCount > 0)
            {
                int nameStep;
                if ((nameStep = nameCount / 5) == 0)
                {
                    nameStep = 1;
                }
                names = new TextBuffer[nameCount];
                nameChars = new char[nameCount][];
                nameIds = new int[nameCount];
                // Each style entry holds a 16-bit id and two length-prefixed char arrays: the
                // first is kept raw in nameChars, the second is wrapped in a TextBuffer in names.
                for (int j = 0; j < nameCount; j++)
                {
                    nameIds[j] = input.readShort();
                    int length;
                    if ((length = input.readInt()) == -1)
                    {
                        throw new RuntimeException();
                    }
                    nameChars[j] = new char[length];
                    for (int k = 0; k < nameChars[j].length; k++)
                    {
                        nameChars[j][k] = (char)input.readShort();
                    }
                    if ((length = input.readInt()) == -1)
                    {
                        throw new RuntimeException();
                    }
                    char[] chars2;
                    pool.push(chars2 = new char[length]);
                    for (int k = 0; k < chars2.length; k++)
                    {
                        chars2[k] = (char)input.readShort();
                    }
                    pool.remove(chars2);
                    names[j] = new TextBuffer(chars2);
                    if (resourceId != -1)
                    {
                        if (loaded == 0)
                        {
                            if (j % nameStep == 0)
                            {
                                // Maps position onto 60..64: with 10 entries, nameStep is 2, and j
                                // = 0, 2, 4, 6, 8 give 60, 61, 62, 63, 64.
                                int progress = 60 + j * 5 / nameCount;
                                GameCanvas2.instance.showProgress(
                                    GameCanvas2.instance.config.progressBar,
                                    GameCanvas2.instance.config.progressTotal, progress);
                            }
                        }
                    }
                }
            }
            else
            {
                names = new TextBuffer[0];
                nameChars = new char[0][];
                nameIds = new int[0];
            }
            if (resourceId != -1)
            {
                if (loaded == 0)
                {
                    GameCanvas2.instance.showProgress(
                        GameCanvas2.instance.config.progressBar, 
                        GameCanvas2.instance.config.progressTotal, 65);
                }
            }
            // The three arrays share one index per entry; nulling the fields afterwards leaves
            // them owned by the interpreter alone.
            loadedData.styleKinds = nameIds;
            loadedData.styleNames = names;
            loadedData.styleData = nameChars;
            names = null;
            nameIds = null;
            nameChars = null;
            if (loadState != 0)
            {
                throw new RuntimeException();
            }
            // Unlike the other counts, the chunk count gets no -1 check.
            chunkCount = input.readInt();
            byte[] firstChunk = readChunk();
            loadedData.addDataBlock(firstChunk);
            // Polls in 10 ms steps until the session is ready and still honours an abort request
            // while waiting.
            while (GameCanvas2.instance.session.readyState() == 0)
            {
                if (loadState != 0)
                {
                    throw new RuntimeException();
                }
                ScreenBridge.sleep(10);
            }
            loadedData.limit = resultFlag;
            
            // Only with pendingPhase 1 does this call finish the whole load; otherwise loadState
            // stays 0.
            if (pendingPhase == 1)
            {
                loadRemaining();
                setDoneState();
            }
        }
        catch (RuntimeException e)
        {
            // setFailedState() only turns an abort request (1) into 2; a stream failure with
            // loadState 0 leaves it at 0, so failed is what records the failure.
            setFailedState();
            failed = 1;
            pool.drain();
        }
        
        ScreenBridge.disposeIfNeeded(pool);
    }

    /**
     * Requests an abort by setting 1 unless the load is already done (3); load() and
     * loadRemaining() see the request at their checkpoints.
     */
    public final void setLoadingState()
    {
        if (loadState != 3)
            loadState = 1;
    }
    
    /**
     * Marks completion only from the running state 0, so an abort that was already requested is
     * not overwritten.
     */
    public final void setDoneState()
    {
        if (loadState == 0)
            loadState = 3;
    }

    /**
     * Acknowledges an abort by moving 1 to 2 and leaves every other state alone.
     */
    public final void setFailedState()
    {
        if (loadState == 1)
            loadState = 2;
    }

    /**
     * Appends chunks 1 to chunkCount - 1 in order, and i advances only after a chunk is appended,
     * so any unusable chunk ends the loop by throwing. With a session, each chunk also needs the
     * session slot and handler to exist and loadState to still be 0.
     */
    public final void loadRemaining()
    {
        if (failed == 1)
        {
            return;
        }
        RecyclePool pool = new RecyclePool();
        try
        {
            for (int i = 1; i < chunkCount;)
            {
                byte[] chunk = readChunk();
                pool.push(chunk);
                if (chunk != null)
                {
                    if (resourceId == -1)
                    {
                        pool.remove(chunk);
                        loadedData.addDataBlock(chunk);
                        i++;
                        continue;
                    }
                    if ((GameCanvas2.instance.session.getSlot(resourceId) != null) &&
                        (GameCanvas2.instance.session.handler != null))
                    {
                        if (loadState == 0)
                        {
                            pool.remove(chunk);
                            loadedData.addDataBlock(chunk);
                            i++;
                            continue;
                        }
                    }
                }
                throw new RuntimeException();
            }
        }
        catch (RuntimeException e)
        {
            setFailedState();
            failed = 1;
            pool.drain();
        }
        ScreenBridge.disposeIfNeeded(pool);
    }
    
    /**
     * Each chunk is a header byte, checked only for -1, then an int length and that many bytes;
     * any failure, including a negative length, returns null instead of throwing.
     */
    private byte[] readChunk()
    {
        byte[] result;
        RecyclePool pool = new RecyclePool();
        try
        {
            if (input.readByte() == -1)
            {
                throw new RuntimeException();
            }
            pool.push(result = new byte[input.readInt()]);
            if (input.readFully(result) == -1)
            {
                throw new RuntimeException();
            }
            pool.remove(result);
        }
        catch (RuntimeException e)
        {
            pool.drain();
            result = null;
        }
        ScreenBridge.disposeIfNeeded(pool);
        return result;
    }

    /**
     * Null after any failure; otherwise the interpreter as filled so far.
     */
    public final Interpreter getData()
    {
        if (failed == 1)
            return null;
        return loadedData;
    }

    /**
     * Runs only while super.state is non-zero. A successfully loaded interpreter is not disposed
     * here. The remaining fields are non-null only when a load stopped before handing them over.
     */
    public final void reset()
    {
        if (super.state == 0)
            return;

        super.state = 0;
        if (failed == 1)
            ScreenBridge.disposeIfNeeded(loadedData);
        loadedData = null;
        int i;
        if (strings != null)
        {
            for (i = 0; i < strings.length; i++)
            {
                ScreenBridge.disposeIfNeeded(strings[i]);
                strings[i] = null;
            }
            ScreenBridge.disposeIfNeeded(strings);
            strings = null;
        }
        if (input != null)
        {
            ScreenBridge.disposeIfNeeded(input);
            input = null;
        }
        if (extraData != null)
        {
            ScreenBridge.disposeIfNeeded(extraData);
            extraData = null;
        }
        ScreenBridge.disposeIfNeeded(rootName);
        rootName = null;
        if (names != null)
        {
            for (i = 0; i < names.length; i++)
            {
                ScreenBridge.disposeIfNeeded(names[i]);
                names[i] = null;
                // nameChars is walked with names.length because both arrays are created and
                // cleared together.
                ScreenBridge.disposeIfNeeded(nameChars[i]);
                nameChars[i] = null;
            }
            ScreenBridge.disposeIfNeeded(names);
            names = null;
            ScreenBridge.disposeIfNeeded(nameChars);
            nameChars = null;
            ScreenBridge.disposeIfNeeded(nameIds);
            nameIds = null;
        }
    }
}
