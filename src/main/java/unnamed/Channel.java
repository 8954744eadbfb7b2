package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import dalroria.GameParser;
import engine.V8App;

/**
 * The browser session and its request table (the engine's session and task manager).
 * A request description, made by call, is {TextBuffer url, int[]{kind}, Object[] context, byte[]
 * body, PayloadPair[] headers, int[]{silent}}: kind 4 is a hidden request (a script's), which ends
 * in completeTask; silent 1 loads a page without progress and keeps it until it is asked for (the
 * prefetch of the forward page).
 * A request record (slot), one per running net task and found by the task's handle, is
 * [0] int[]{type}, [1] the description, [2] the state it started from (allocate), [3] the frame a
 * download lands in, [4] {int[]{handle}, int[]{status}, PayloadPair[] headers, LimitedByteStream
 * body} (ResponseHandler fills the last three), [5] the name it was made with, [6] int[]{time of
 * the last chunk}.
 * A thread of its own runs resume: it starts the page loader that ResponseHandler creates, hands
 * the page on to the screen and shows why a page request failed.
 */
public final class Channel implements Runnable {
    public DataLoader loader;
    // 1 while a loader that ResponseHandler created waits to be started, 2 once it runs, 0 while
    // it waits for data or nothing is loading.
    public int phase;
    public int startMillis;
    // Downloads under way: {char[] key, int[]{received, expected}}.
    public ObjectList pendingList = new ObjectList();
    // Named resources: those of the pages ({name, bytes, int[]{0}}) and finished downloads.
    public ObjectList queue = new ObjectList();
    // int[]{instanceId} of each script session that may still receive replies.
    public ObjectList pendingIds = new ObjectList();
    public ResponseHandler handler = new ResponseHandler();
    // The pages this session loaded, oldest first.
    public Interpreter[] channels = new Interpreter[10];
    // The address of the page on screen (TouchTarget.activate sets it).
    public TextBuffer pendingText;
    // A failed visible request and its error code, left here by ScreenBridge.netTaskFailed.
    public Object[] errorTask;
    public int errorCode;
    private int channelCount;
    private Object[][] slots = new Object[10][];
    // Descriptions kept for the back (1) and forward (2) pages.
    private Object[] entries = new Object[3];
    private DataLoader running;

    public Channel() {
        new Thread(this).start();
    }

    public final void run() {
        // Ends with the main loop, when the program quits.
        while (Config.flag == 0) {
            resume();
            ScreenBridge.sleep(50);
        }
    }

    /**
     * One step of the session: reports a failed page request, then loads the page whose loader
     * ResponseHandler created, compiles it and puts it on screen. A loader's stream calls this
     * while it waits for data; the page that is loading is not started twice.
     */
    public final void resume() {
        Object[] failed = errorTask;
        if (failed != null) {
            errorTask = null;
            abort(failed);
            remove(failed);
            Object request = readValue(failed);
            if (getRemaining(request) == 0) {
                UiResources config = GameCanvas2.instance.config;
                TextBuffer code = TextUtil.intToString(errorCode);
                TextBuffer message = formatMessage(config.errorTitle, toText(request), code, config.errorFooter, null, null);
                showError(message);
                ScreenBridge.disposeIfNeeded(message);
                ScreenBridge.disposeIfNeeded(code);
            }
            close(failed);
        }
        DataLoader next;
        synchronized (this) {
            if (phase != 1 || running != null || (next = loader) == null) {
                return;
            }
            running = next;
            phase = 2;
        }
        Object[] slot = getSlot(next.resourceId);
        next.pendingPhase = 1;
        next.load();
        Interpreter data = next.getData();
        if (data != null && next.loadState == 3 && loader == next) {
            MethodCompiler compiler = new MethodCompiler(data);
            attach(compiler);
            // the main loop takes the page up once its onload has run (GameCanvas2.destroy)
            synchronized (GameCanvas2.instance) {
                TouchTarget target = compiler.getClassCompiler();
                if (target != null) {
                    if (channelCount == channels.length) {
                        System.arraycopy(channels, 1, channels, 0, channelCount - 1);
                        channelCount--;
                    }
                    channels[channelCount++] = data;
                    target.activate();
                }
            }
        }
        if (slot != null && getSlot(next.resourceId) == slot) {
            remove(slot);
            close(slot);
        }
        if (loader == next) {
            loader = null;
        }
        ScreenBridge.disposeIfNeeded(next);
        running = null;
    }

    /**
     * Only the loader at work reports its phase: one that ResponseHandler has just created keeps
     * phase 1 until resume starts it.
     */
    public final void setPhase(int value) {
        if (loader == running) {
            phase = value;
        }
    }

    /**
     * 0 while the page that is loading was only fetched ahead (silent) and nobody has asked for it
     * yet; its loader waits after the first chunk.
     */
    public final int readyState() {
        DataLoader current = loader;
        Object[] slot;
        if (current != null && (slot = getSlot(current.resourceId)) != null && getRemaining(readValue(slot)) == 1) {
            return 0;
        }
        return 1;
    }

    public final void attach(MethodCompiler compiler) {
        compiler.compile();
    }

    public final Object[] getSlot(int handle) {
        if (handle < 0 || handle >= slots.length) {
            return null;
        }
        return slots[handle];
    }

    /**
     * Starts a net task for a description and records it under the task's handle. A visible
     * request (kind other than 4) replaces the visible requests still running. Returns {url bytes,
     * record}; the record is null when no task could be started.
     */
    public final Object[] execute(int kind, int type, TextBuffer name, byte[] body, PayloadPair[] headers, Object request, Object state, Object frame) {
        if (kind != 4) {
            for (int i = 0; i < slots.length; i++) {
                Object[] slot = slots[i];
                if (slot != null && getStatus(readValue(slot)) != 4) {
                    abort(slot);
                    remove(slot);
                    close(slot);
                }
            }
        }
        byte[] url = toText(request).toBytes();
        PayloadPair[] sent = headers;
        if (state != null && ((TextBuffer) state).length > 0) {
            // The page the request comes from goes along as the referrer.
            int count = headers == null ? 0 : headers.length;
            sent = new PayloadPair[count + 1];
            if (count > 0) {
                System.arraycopy(headers, 0, sent, 0, count);
            }
            PayloadPair referer = new PayloadPair();
            referer.data = "Referer".getBytes();
            referer.extra = ((TextBuffer) state).toBytes();
            sent[count] = referer;
        }
        int handle = ScreenBridge.startNetTask(url, body != null ? 1 : 0, body, sent, null, 0, handler);
        if (handle == -1) {
            return new Object[] { url, null };
        }
        Object[] context = new Object[] { new int[] { handle }, null, null, null };
        Object[] slot = new Object[] { new int[] { type }, request, state, frame, context, name.copy(), new int[] { ScreenBridge.elapsedMillis() } };
        slots[handle] = slot;
        ScreenBridge.runNetTask(handle);
        return new Object[] { url, slot };
    }

    /**
     * Loads a page: kind 1 for an address, 2 for a form submission.
     */
    public final void send(int kind, TextBuffer target) {
        TextBuffer url = resolveUrl(target, null);
        Object request = call(url, kind, 0, null, null, null);
        Object state = allocate();
        Object[] result = execute(kind, 1, url, null, null, request, state, null);
        if (result[1] == null) {
            release(request);
            release(state);
        }
        ScreenBridge.disposeIfNeeded(url);
    }

    /**
     * Stops a request: its task, and the page loader when the page is its own.
     */
    public final void abort(Object record) {
        Object[] context = (Object[]) ((Object[]) record)[4];
        int handle = ((int[]) context[0])[0];
        if (getSlot(handle) == record) {
            ScreenBridge.cancelNetTask(handle);
        }
        DataLoader current = loader;
        if (current != null && current.resourceId == handle) {
            current.setLoadingState();
            loader = null;
        }
        if (context[3] != null) {
            ((LimitedByteStream) context[3]).finished = 1;
        }
    }

    public final void remove(Object record) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == record) {
                slots[i] = null;
            }
        }
    }

    /**
     * Ends a hidden request: a download lands in the queue under its key; a script's reply or
     * error goes to its session's game parser or to the session's net_oncompleted / net_onerror
     * function, while the session is still registered.
     */
    public final void completeTask(int handle, int code) {
        Object[] slot = getSlot(handle);
        if (slot == null) {
            return;
        }
        remove(slot);
        Object[] context = (Object[]) slot[4];
        Object[] owner = (Object[]) getArrayValue(readValue(slot));
        if (((int[]) slot[0])[0] == 12) {
            char[] key = (char[]) owner[1];
            for (int i = 0; i < pendingList.size; i++) {
                char[] pendingKey = (char[]) ((Object[]) pendingList.get(i))[0];
                if (TextBuffer.compareRanges(pendingKey, pendingKey.length, key, key.length, 0) == 0) {
                    pendingList.removeAt(i);
                    break;
                }
            }
            if (code == 0) {
                ByteStream frame = (ByteStream) slot[3];
                frame.writeBytes(((ByteStream) context[3]).toByteArray());
                queue.add(new Object[] { new TextBuffer(TextUtil.cloneChars(key)), frame.toByteArray(), owner[0] });
            }
        } else if (owner != null && owner[1] instanceof GameSession && indexOfId(((int[]) owner[3])[0]) != -1) {
            int id = ((int[]) owner[0])[0];
            GameSession session = (GameSession) owner[1];
            // The task is over: dropping the manager's entry must not cancel a later task that
            // has this handle now.
            ((int[]) context[0])[0] = -1;
            session.state2.networkRequests.cancelConnection(id, 0);
            GameParser parser = session.getParser();
            if (code == 0) {
                if (parser != null) {
                    parser.onNetCompleted(id, (PayloadPair[]) context[2], (ByteStream) context[3]);
                } else {
                    int function = findFunction(session, "net_oncompleted".toCharArray());
                    if (function != -1) {
                        session.invokeFunction(function, id, 0, (PayloadPair[]) context[2], (ByteStream) context[3]);
                    }
                }
            } else if (parser != null) {
                parser.onNetError(id, code);
            } else {
                int function = findFunction(session, "net_onerror".toCharArray());
                if (function != -1) {
                    session.invokeSimple(function, id, code);
                }
            }
        }
        close(slot);
    }

    private int indexOfId(int id) {
        for (int i = 0; i < pendingIds.size; i++) {
            if (((int[]) pendingIds.get(i))[0] == id) {
                return i;
            }
        }
        return -1;
    }

    private static int findFunction(GameSession session, char[] name) {
        Object[] table = session.getCallTable();
        for (int i = 0; table != null && i < table.length; i++) {
            char[] functionName = (char[]) ((Object[]) table[i])[0];
            if (TextBuffer.compareRanges(name, name.length, functionName, functionName.length, 1) == 0) {
                return ((int[]) ((Object[]) table[i])[1])[0];
            }
        }
        return -1;
    }

    /**
     * Releases what a finished record holds; the context of a description stays with its maker.
     */
    private static void close(Object[] slot) {
        release(slot[1]);
        release(slot[2]);
        release(slot[3]);
        release(slot[5]);
    }

    /**
     * Navigation asked for by the page on screen: the back or forward page named by its frame
     * stack (1 back, 2 forward; a forward page fetched ahead is shown from what was fetched), or a
     * repaint after the screen changed.
     */
    public final void pushMessage(TextBuffer message) {
        UiResources config = GameCanvas2.instance.config;
        if (message == config.refreshMessage) {
            ScreenBridge.flushCanvas();
            return;
        }
        int index;
        Node frameStack;
        TextBuffer target;
        if ((index = indexOf(pendingText)) == -1 || (frameStack = channels[index].frameStack) == null
                || (target = frameStack.findValue(message == config.backMessage ? 1 : 2)) == null) {
            return;
        }
        TextBuffer url = resolveUrl(target, null);
        Object stored = entries[2];
        if (message == config.forwardMessage && stored != null && toText(stored).compareFrom(url, 1) == 0) {
            entries[2] = null;
            if (countEntries(url) > 0) {
                // Asked for now: its loader goes on and the page is shown.
                ((int[]) ((Object[]) stored)[5])[0] = 0;
                ScreenBridge.disposeIfNeeded(url);
                return;
            }
            release(stored);
        }
        send(1, url);
        ScreenBridge.disposeIfNeeded(url);
    }

    /**
     * Keeps a description for the back (1) or forward (2) page and fetches it silently at once,
     * unless a page is on its way.
     */
    public final void setEntryValue(int index, Object request) {
        entries[index] = request;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && getStatus(readValue(slots[i])) != 4) {
                return;
            }
        }
        if (loader != null || running != null) {
            return;
        }
        Object[] result = execute(getStatus(request), 1, toText(request), (byte[]) ((Object[]) request)[3], (PayloadPair[]) ((Object[]) request)[4], request, allocate(), null);
        ScreenBridge.disposeIfNeeded(result[0]);
    }

    /**
     * The number of requests under way for an address.
     */
    public final int countEntries(TextBuffer url) {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && toText(readValue(slots[i])).compareFrom(url, 1) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The index in channels of the page loaded last from an address, or -1.
     */
    public final int indexOf(TextBuffer name) {
        if (name == null) {
            return -1;
        }
        for (int i = channelCount - 1; i >= 0; i--) {
            TextBuffer address = channels[i].getAddress();
            if (address != null && address.compareFrom(name, 1) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The bytes that landed last in the queue under a key (a download, or a resource a page came
     * with), or null.
     */
    public final byte[] queued(TextBuffer key) {
        for (int i = queue.size - 1; i >= 0; i--) {
            Object[] entry = (Object[]) queue.get(i);
            if (((TextBuffer) entry[0]).compareFrom(key, 1) == 0) {
                return (byte[]) entry[1];
            }
        }
        return null;
    }

    /**
     * The progress of the download under a key in percent, 100 once it has landed in the queue,
     * -1 for an unknown key.
     */
    public final int findChannel(char[] key) {
        for (int i = 0; i < pendingList.size; i++) {
            Object[] entry = (Object[]) pendingList.get(i);
            char[] pendingKey = (char[]) entry[0];
            if (TextBuffer.compareRanges(pendingKey, pendingKey.length, key, key.length, 0) == 0) {
                int[] progress = (int[]) entry[1];
                return progress[1] > 0 ? progress[0] * 100 / progress[1] : 0;
            }
        }
        for (int i = 0; i < queue.size; i++) {
            if (((TextBuffer) ((Object[]) queue.get(i))[0]).compareWith(key, 1) == 0) {
                return 100;
            }
        }
        return -1;
    }

    public final void register(GameSession session) {
        pendingIds.add(new int[] { session.instanceId });
    }

    /**
     * Makes an address absolute against base, or against the page on screen when base is null.
     */
    public final TextBuffer resolveUrl(TextBuffer target, TextBuffer base) {
        if (base == null) {
            base = pendingText;
        }
        TextBuffer url = new TextBuffer(null);
        char[] scheme = new char[] { ':', '/', '/' };
        if (base != null && target.indexOfChars(scheme, 0) == -1) {
            int end = base.indexOfChar('?', 0);
            if (end == -1) {
                end = base.length;
            }
            int host = base.indexOfChars(scheme, 0);
            int path = base.indexOfChar('/', host == -1 ? 0 : host + 3);
            if (path == -1 || path > end) {
                path = end;
            }
            if (target.length == 0) {
                url.append(base);
            } else if (target.chars[0] == '/') {
                url.appendCharRange(base.chars, 0, path);
            } else if (target.chars[0] == '?') {
                url.appendCharRange(base.chars, 0, end);
            } else {
                int slash = end - 1;
                while (slash >= path && base.chars[slash] != '/') {
                    slash--;
                }
                if (slash < path) {
                    url.appendCharRange(base.chars, 0, path);
                    url.appendChar('/');
                } else {
                    url.appendCharRange(base.chars, 0, slash + 1);
                }
            }
        }
        if (target.length > 0) {
            url.append(target);
        }
        return url;
    }

    /**
     * The state a request starts from: the address of the page on screen, or null.
     */
    public final Object allocate() {
        TextBuffer page = pendingText;
        return page == null ? null : page.copy();
    }

    /**
     * Where source holds parts between start and end (as "[a][b]"), the index of the part equal
     * to key, or -1.
     */
    public final int matchRange(TextBuffer source, TextBuffer key, TextBuffer start, TextBuffer end) {
        int position = 0;
        for (int index = 0; ; index++) {
            int from = source.indexOfFrom(start, position);
            if (from == -1) {
                return -1;
            }
            from += start.length;
            int to = source.indexOfFrom(end, from);
            if (to == -1) {
                return -1;
            }
            TextBuffer part = source.substringRange(from, to);
            int same = part.compareFrom(key, 1);
            ScreenBridge.disposeIfNeeded(part);
            if (same == 0) {
                return index;
            }
            position = to + end.length;
        }
    }

    public final void showError(TextBuffer message) {
        Alert alert = new Alert(null, new String(message.chars, 0, message.length), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // the key that led here is released on the Alert: it must not repeat on the page
        GameCanvas2.instance.resetInput();
        Display.getDisplay(V8App.instance).setCurrent(alert);
    }

    /**
     * A request description; the address is copied.
     */
    public static Object call(TextBuffer url, int kind, int silent, byte[] body, PayloadPair[] headers, Object[] context) {
        return new Object[] { url.copy(), new int[] { kind }, context, body, headers, new int[] { silent } };
    }

    public static Object readValue(Object[] slot) {
        return slot[1];
    }

    public static int getStatus(Object request) {
        return ((int[]) ((Object[]) request)[1])[0];
    }

    public static int getRemaining(Object request) {
        return ((int[]) ((Object[]) request)[5])[0];
    }

    public static Object getArrayValue(Object request) {
        return ((Object[]) request)[2];
    }

    public static TextBuffer toText(Object request) {
        return (TextBuffer) ((Object[]) request)[0];
    }

    /**
     * The value of the header called name (case ignored), or an empty text.
     */
    public static TextBuffer resolveText(PayloadPair[] pairs, TextBuffer name) {
        TextBuffer value = new TextBuffer(null);
        for (int i = 0; pairs != null && name != null && i < pairs.length; i++) {
            if (pairs[i] == null || pairs[i].data == null) {
                continue;
            }
            TextBuffer key = new TextBuffer(null);
            key.appendBytes(pairs[i].data);
            int same = key.compareFrom(name, 0);
            ScreenBridge.disposeIfNeeded(key);
            if (same == 0) {
                value.appendBytes(pairs[i].extra);
                break;
            }
        }
        return value;
    }

    /**
     * Releases what the session made: header pairs, a request description's address, or any
     * disposable object.
     */
    public static void release(Object item) {
        if (item instanceof PayloadPair[]) {
            PayloadPair[] pairs = (PayloadPair[]) item;
            for (int i = 0; i < pairs.length; i++) {
                ScreenBridge.disposeIfNeeded(pairs[i]);
                pairs[i] = null;
            }
        } else if (item instanceof Object[]) {
            Object[] request = (Object[]) item;
            ScreenBridge.disposeIfNeeded(request[0]);
        } else {
            ScreenBridge.disposeIfNeeded(item);
        }
    }

    /**
     * A buffer for a download to land in: size bytes to start with, holding length bytes of data
     * when data is given.
     */
    public static Object newBuffer(int size, byte[] data, int length) {
        ByteStream buffer = new ByteStream(size);
        if (data != null) {
            buffer.writeByteRange(data, 0, length);
        }
        return buffer;
    }

    /**
     * The given parts, null ones left out, one per line.
     */
    public static TextBuffer formatMessage(TextBuffer a, TextBuffer b, TextBuffer c, TextBuffer d, TextBuffer e, TextBuffer f) {
        TextBuffer[] parts = new TextBuffer[] { a, b, c, d, e, f };
        TextBuffer message = new TextBuffer(null);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && parts[i].length > 0) {
                if (message.length > 0) {
                    message.appendChar('\n');
                }
                message.append(parts[i]);
            }
        }
        return message;
    }
}
