package unnamed;

/**
 * The engine, made once by V8App. startTask builds the configuration, the session and the screen
 * size and asks for the first page; destroy is the main loop, which ScreenBridge runs once the
 * canvas shows, until the program quits. The engine keeps the page on screen (registerGrid) and the
 * dialog over it (showDialog), hands them the keys and the pointer, ticks them, and paints them
 * with the title bar, the soft-key labels, the cursor and the progress box.
 */
public final class GameCanvas2 {
    public static GameCanvas2 instance;
    // 1 once startTask has built everything; GameCanvas passes no input before that.
    public static int loadState;
    // The page that registerGrid handed over and the main loop has not put on screen yet.
    private static TouchTarget newPage;
    // Label stores kept in memory, rows {TextBuffer name, TextBuffer value}; store 1 lives in the
    // record store instead.
    private static ObjectList[] labels = new ObjectList[4];
    // Milliseconds of one frame at frame step 1.
    private static final int FRAME_MILLIS = 50;

    public UiResources config;
    public Channel session;
    public Channel taskManager;
    public int width;
    public int height;
    // Where the page content starts on the screen: below the title bar.
    public int offsetX;
    public int offsetY;
    public ActionLog actionLog;

    private TouchTarget page;
    private StatusBar dialog;
    // The target a pointer press went to; the drag and the release go to the same one.
    private TouchTarget pointerTarget;
    // Input events from the canvas thread: int[]{kind, a, b}, see handleEvent.
    private ObjectList events = new ObjectList();
    private int lastKey = -1;
    private int heldKey = -1;
    private int heldSince;
    private int lastRepeat;
    // 1 while a held key is delivered again (getInputMode).
    private int inputMode;
    // 0 keys move the focus, 1 the pointer touched a node, 2 the cursor points (cursor mode).
    private int mode;
    private int cursorX;
    private int cursorY;
    private int frameStep = 1;
    private int frameCount;
    private int paused;
    private int pauseRequest;
    private ObjectList appList = new ObjectList();
    private TextBuffer progressLabel;
    private TextBuffer progressDetail;
    private int progressPercent = -1;
    // The time after which the progress box hides by itself; 0 means it stays.
    private int progressUntil;

    public GameCanvas2() {
        instance = this;
    }

    /**
     * Runs on AsyncStarter's thread. The configuration comes first: the session's thread reads it.
     */
    public final void startTask() {
        config = new UiResources();
        config.initResources();
        config.applyLayouts();
        actionLog = new ActionLog();
        session = new Channel();
        taskManager = session;
        // The size is known once the canvas is current.
        while ((width = ScreenBridge.getBitmapWidth(0)) == 0) {
            ScreenBridge.sleep(50);
        }
        height = ScreenBridge.getBitmapHeight(0);
        applySize();
        resetSelection();
        loadState = 1;
        char[] start = ScreenBridge.getAppProperty2("Start-Page".toCharArray(), null);
        if (start != null) {
            TextBuffer url = new TextBuffer(start);
            session.send(1, url);
            ScreenBridge.disposeIfNeeded(url);
        }
    }

    /**
     * The main loop: input, ticks and one paint per frame until the script's exit opcode sets
     * Config.flag; then the page and the dialog are closed and the call returns.
     */
    public final void destroy() {
        while (loadState == 0 && Config.flag == 0) {
            ScreenBridge.sleep(50);
        }
        while (Config.flag == 0) {
            int started = ScreenBridge.elapsedMillis();
            if (pauseRequest != paused) {
                paused = pauseRequest;
                heldKey = -1;
                if (page != null) {
                    if (paused == 1) {
                        page.pause();
                    } else {
                        page.resume();
                    }
                }
            }
            if (paused == 0) {
                TouchTarget next;
                synchronized (this) {
                    next = newPage;
                    newPage = null;
                }
                if (next != null) {
                    showPage(next);
                }
                handleEvents();
                if (heldKey != -1 && started - heldSince >= 400 && started - lastRepeat >= 100) {
                    lastRepeat = started;
                    inputMode = 1;
                    dispatchKey(heldKey);
                    inputMode = 0;
                }
                if (page != null) {
                    page.commit();
                    // the page script's own step (GameParser ticks a game's): its image fetch and
                    // the list of the keys it cached
                    GameSession script = page.getInterpreter().listener;
                    if (script != null) {
                        script.tick();
                    }
                }
                if (dialog != null) {
                    dialog.commit();
                }
                if (progressUntil != 0 && started > progressUntil) {
                    showProgress(null, null, -1);
                }
                frameCount++;
                ScreenBridge.flushCanvas();
            }
            int rest = FRAME_MILLIS * frameStep - (ScreenBridge.elapsedMillis() - started);
            ScreenBridge.sleep(rest > 10 ? rest : 10);
        }
        if (dialog != null) {
            ScreenBridge.disposeIfNeeded(dialog);
            dialog = null;
        }
        if (page != null) {
            ScreenBridge.disposeIfNeeded(page);
            page = null;
        }
    }

    /**
     * 1 pauses (pauseApp, destroyApp), 0 resumes; the main loop applies it to the page.
     */
    public final void setActive(int pause) {
        pauseRequest = pause;
    }

    /**
     * Puts a compiled page up in place of the one on screen; the main loop makes the swap.
     */
    public static void registerGrid(TouchTarget target) {
        newPage = target;
    }

    // The page before is closed while it is still the top target, so that its reset also resets
    // the selection. A dialog belongs to the page under it and closes with it.
    private void showPage(TouchTarget next) {
        TouchTarget old = page;
        if (old != null && old != next) {
            if (dialog != null) {
                ScreenBridge.disposeIfNeeded(dialog);
                dialog = null;
            }
            ScreenBridge.disposeIfNeeded(old);
        }
        page = next;
        pointerTarget = null;
    }

    /**
     * The dialog goes over the page, in place of a dialog still open.
     */
    public final void showDialog(StatusBar box) {
        if (dialog != null && dialog != box) {
            ScreenBridge.disposeIfNeeded(dialog);
        }
        dialog = box;
        pointerTarget = null;
    }

    /**
     * Answers the open dialog: 1 takes its left action, 0 its right one. The dialog closes and the
     * action, an address, is opened.
     */
    public final void respond(int answer) {
        StatusBar box = dialog;
        if (box == null) {
            return;
        }
        Interpreter state = box.getInterpreter();
        TextBuffer action = answer == 1 ? state.getLeftSoftKeyAction() : state.getRightSoftKeyAction();
        if (action != null) {
            action = action.copy();
        }
        dialog = null;
        pointerTarget = null;
        ScreenBridge.disposeIfNeeded(box);
        if (action != null && action.length > 0) {
            session.send(1, action);
        }
        ScreenBridge.disposeIfNeeded(action);
    }

    /**
     * Takes a target off the screen without closing it (TouchTarget.detach).
     */
    public final void removeTarget(TouchTarget target) {
        if (page == target) {
            page = null;
        }
        if (dialog == target) {
            dialog = null;
        }
        if (newPage == target) {
            newPage = null;
        }
        if (pointerTarget == target) {
            pointerTarget = null;
        }
    }

    // The page on screen, under any dialog; a page registered but not yet shown is already the top
    // one, so that its onload script (run by TouchTarget.activate) works on its own page.
    public final TouchTarget topTarget() {
        TouchTarget next = newPage;
        return next != null ? next : page;
    }

    // The open dialog, or null.
    public final TouchTarget overlayTarget() {
        return dialog;
    }

    // 1 while a dialog is open over the page.
    public final int modalActive() {
        return dialog != null ? 1 : 0;
    }

    // The frame stack of the page on screen (its back and forward addresses and the values that
    // scripts insert).
    public final Node currentTree() {
        return page != null ? page.getFrameStack() : null;
    }

    // The embedded applications whose code is kept (rows {TextBuffer mode, byte[4] version}).
    public final ObjectList getAppList() {
        return appList;
    }

    /**
     * The height of the title bar.
     */
    public final int getTopOffset() {
        return ScreenBridge.getFontHeight(GlobalState.fontIndex) + 4;
    }

    // Keeps the sizes that pages and games read in step with the screen.
    private void applySize() {
        GlobalState.screenWidth = width;
        GlobalState.screenHeight = height;
        offsetX = 0;
        offsetY = getTopOffset();
    }

    /**
     * The page's frame step: frames last step times FRAME_MILLIS.
     */
    public final void setFrameStep(int step) {
        frameStep = step > 0 ? step : 1;
    }

    public final void queueKey(int code) {
        addEvent(1, code, 0);
    }

    public final void consumeKey(int code) {
        addEvent(2, code, 0);
    }

    public final void onPointerPressed(int x, int y) {
        addEvent(3, x, y);
    }

    public final void onPointerDragged(int x, int y) {
        addEvent(5, x, y);
    }

    public final void onPointerReleased(int x, int y) {
        addEvent(6, x, y);
    }

    public final void onSizeChanged(int w, int h) {
        addEvent(7, w, h);
    }

    /**
     * Queues an event for the main loop. Kind 4 (StatusBar.notifyChange) tells that a dialog was
     * answered: the key that answered it is not repeated on the page.
     */
    public final void postEvent(int kind, Object data) {
        addEvent(kind, 0, 0);
    }

    private void addEvent(int kind, int a, int b) {
        synchronized (events) {
            events.add(new int[]{kind, a, b});
        }
    }

    /**
     * Drops the queued input and the held key, so that nothing repeats.
     */
    public final void resetInput() {
        synchronized (events) {
            events.clear();
        }
        heldKey = -1;
    }

    private void handleEvents() {
        while (true) {
            int[] event;
            synchronized (events) {
                if (events.size == 0) {
                    return;
                }
                event = (int[]) events.get(0);
                events.removeAt(0);
            }
            TouchTarget target = dialog != null ? dialog : page;
            // the page is drawn below the title bar (a dialog's box holds its own place)
            if ((event[0] == 3 || event[0] == 5 || event[0] == 6) && (event[0] == 3 ? target : pointerTarget) == page) {
                event[1] -= offsetX;
                event[2] -= offsetY;
            }
            switch (event[0]) {
                case 1:
                    lastKey = event[1];
                    heldKey = event[1];
                    heldSince = ScreenBridge.elapsedMillis();
                    lastRepeat = heldSince;
                    dispatchKey(event[1]);
                    break;
                case 2:
                    if (heldKey == event[1]) {
                        heldKey = -1;
                    }
                    // the application that takes the keys sees the release: its dialogs and lists answer on it
                    if (target == page && page != null && page.host != null && page.host.getKind() == 1
                            && page.host.getPrimaryNode().owner.host.parser() != null) {
                        page.host.getPrimaryNode().owner.host.parser().onKeyUp(event[1]);
                    }
                    break;
                case 3:
                    pointerTarget = target;
                    if (target != null) {
                        target.onPress(event[1], event[2]);
                    }
                    break;
                case 4:
                    heldKey = -1;
                    break;
                // TouchTarget's onRelease follows a drag and its onDrag ends the touch.
                case 5:
                    if (pointerTarget != null) {
                        pointerTarget.onRelease(event[1], event[2]);
                    }
                    break;
                case 6:
                    if (pointerTarget != null) {
                        pointerTarget.onDrag(event[1], event[2]);
                    }
                    pointerTarget = null;
                    break;
                case 7:
                    width = event[1];
                    height = event[2];
                    applySize();
                    if (page != null) {
                        page.setAnchor(width, height);
                    }
                    break;
            }
        }
    }

    // A key goes to the dialog, else to the page. Of what the page leaves, the soft keys 0 and 1
    // open the page's left and right actions.
    private void dispatchKey(int code) {
        TouchTarget target = dialog != null ? dialog : page;
        if (target == null || target.handleCommand(code) != 0 || target != page) {
            return;
        }
        if (code == 0 || code == 1) {
            Interpreter state = page.getInterpreter();
            TextBuffer action = code == 0 ? state.getLeftSoftKeyAction() : state.getRightSoftKeyAction();
            if (action != null && action.length > 0) {
                // an action that names a function of the page's script runs it; any other is an address
                int command = state.findCommandId(action);
                if (command != -1) {
                    state.dispatchCommand(command);
                } else {
                    session.send(1, action);
                }
            }
        }
    }

    // The last key pressed, for scripts (opcode 48); setActiveKey sets it (opcode 40).
    public final int getLastKey() {
        return lastKey;
    }

    public final void setActiveKey(int code) {
        lastKey = code;
    }

    public final int getInputMode() {
        return inputMode;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int value) {
        mode = value;
    }

    public final int getCursorX() {
        return cursorX;
    }

    public final int getCursorY() {
        return cursorY;
    }

    /**
     * Moves the cursor (screen coordinates); -1 keeps that coordinate.
     */
    public final void setCursor(int x, int y) {
        if (x != -1) {
            cursorX = x;
        }
        if (y != -1) {
            cursorY = y;
        }
    }

    // The program has no menu row: no entries, and the keys never move in it.
    public final Object[][] menuItems() {
        return null;
    }

    public final int getMenuIndex() {
        return 0;
    }

    public final int isMenuAtTop() {
        return 0;
    }

    public final void setKeyState(int focus) {
    }

    public final void confirmMenu() {
    }

    public final Object getPendingMenu() {
        return null;
    }

    public final void resetMenu() {
    }

    // The cursor goes back to the middle of the page.
    public final void resetSelection() {
        cursorX = width / 2;
        cursorY = offsetY + (height - offsetY) / 2;
    }

    public final void setMenuOffset(TextBuffer address) {
    }

    /**
     * Shows the progress box with a text, an optional second text and a percentage; -1 hides it.
     */
    public final void showProgress(TextBuffer text, TextBuffer detail, int percent) {
        progressUntil = 0;
        if (percent < 0) {
            progressLabel = null;
            progressDetail = null;
            progressPercent = -1;
            return;
        }
        progressLabel = text;
        progressDetail = detail;
        progressPercent = percent;
    }

    /**
     * The same, but the box hides by itself after millis unless it is shown again before.
     */
    public final void showProgressFor(TextBuffer text, TextBuffer detail, int percent, int millis) {
        showProgress(text, detail, percent);
        progressUntil = ScreenBridge.elapsedMillis() + millis;
    }

    /**
     * Paints one frame on graphics slot 0 (GameCanvas.paint calls it while flushCanvas paints).
     */
    public final void paintFrame() {
        TouchTarget shown = page;
        StatusBar box = dialog;
        int face = GlobalState.fontIndex;
        int line = ScreenBridge.getFontHeight(face);
        int bar = line + 4;
        resetGraphics();
        // An application that has the screen keeps what it drew (Widget.screenApplication).
        if (shown == null || shown.host == null || shown.host.screenApplication() == null) {
            ScreenBridge.setColor2(0, 0xFFFFFF);
            ScreenBridge.fillRect2(0, 0, 0, width, height);
        }
        ScreenBridge.setFont2(0, face);
        if (shown != null) {
            ScreenBridge.translate2(0, offsetX, offsetY);
            shown.onTick(frameCount);
            resetGraphics();
        }
        ScreenBridge.setFont2(0, face);
        // The title bar.
        ScreenBridge.setColor2(0, 0x0152A3);
        ScreenBridge.fillRect2(0, 0, 0, width, bar);
        TextBuffer title = null;
        if (shown != null) {
            title = shown.getInterpreter().title;
        }
        if (title == null) {
            title = config.defaultTitle;
        }
        if (title != null) {
            ScreenBridge.setColor2(0, 0xFFFFFF);
            title.drawTo(0, face, 3, 2, 68);
        }
        // The page's soft-key labels, left and right at the bottom.
        if (shown != null && box == null) {
            Interpreter state = shown.getInterpreter();
            TextBuffer left = state.getLeftSoftKeyLabel();
            TextBuffer right = state.getRightSoftKeyLabel();
            if (left != null && left.length > 0) {
                int w = TextUtil.measure(face, left.chars, 0, left.length) + 6;
                ScreenBridge.setColor2(0, 0x0152A3);
                ScreenBridge.fillRect2(0, 0, height - bar, w, bar);
                ScreenBridge.setColor2(0, 0xFFFFFF);
                left.drawTo(0, face, 3, height - bar + 2, 68);
            }
            if (right != null && right.length > 0) {
                int w = TextUtil.measure(face, right.chars, 0, right.length) + 6;
                ScreenBridge.setColor2(0, 0x0152A3);
                ScreenBridge.fillRect2(0, width - w, height - bar, w, bar);
                ScreenBridge.setColor2(0, 0xFFFFFF);
                right.drawTo(0, face, width - w + 3, height - bar + 2, 68);
            }
        }
        if (box != null) {
            box.onTick(frameCount);
            resetGraphics();
        }
        // The cursor, an arrow whose tip is the point.
        if (mode == 2) {
            ScreenBridge.setColor2(0, 0x000000);
            ScreenBridge.fillTriangle2(0, cursorX, cursorY, cursorX, cursorY + 11, cursorX + 7, cursorY + 8);
            ScreenBridge.setColor2(0, 0xFFFFFF);
            ScreenBridge.drawLine2(0, cursorX + 1, cursorY + 2, cursorX + 1, cursorY + 8);
        }
        // The progress box: the texts, then the bar.
        if (progressPercent >= 0) {
            int top = height - 2 * bar - 6;
            ScreenBridge.setColor2(0, 0xFFFFFF);
            ScreenBridge.fillRect2(0, 0, top, width, height - top);
            ScreenBridge.setColor2(0, 0x666464);
            ScreenBridge.drawRect2(0, 0, top, width - 1, height - top - 1);
            ScreenBridge.setColor2(0, 0x000000);
            int x = 4;
            if (progressLabel != null) {
                progressLabel.drawTo(0, face, x, top + 3, 68);
                x += TextUtil.measure(face, progressLabel.chars, 0, progressLabel.length) + 4;
            }
            if (progressDetail != null) {
                progressDetail.drawTo(0, face, x, top + 3, 68);
            }
            int barWidth = width - 8;
            ScreenBridge.drawRect2(0, 4, top + bar + 4, barWidth, 6);
            ScreenBridge.setColor2(0, 0x6699CC);
            ScreenBridge.fillRect2(0, 5, top + bar + 5, (barWidth - 1) * (progressPercent > 100 ? 100 : progressPercent) / 100, 5);
        }
    }

    private void resetGraphics() {
        int[] moved = ScreenBridge.getTranslate(0);
        ScreenBridge.translate2(0, -moved[0], -moved[1]);
        ScreenBridge.setClip2(0, 0, 0, width, height);
    }

    /**
     * Reads a label: the value stored under name in store 1 (settings kept in the record store) or
     * in one of the stores kept in memory (3 holds the page variables). Returns a copy, or null.
     */
    public static TextBuffer lookupValue(int store, TextBuffer name) {
        if (store == 1) {
            int handle = ScreenBridge.openRecordStore(instance.config.encodedTokenB);
            if (handle == -1) {
                return null;
            }
            byte[] bytes = ScreenBridge.readRecord(handle, name.toBytes(), new int[1]);
            ScreenBridge.closeRecordStore2(handle);
            if (bytes == null) {
                return null;
            }
            // Two bytes per char, high byte first.
            char[] chars = new char[bytes.length / 2];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) ((bytes[2 * i] & 0xFF) << 8 | bytes[2 * i + 1] & 0xFF);
            }
            return new TextBuffer(chars);
        }
        ObjectList rows = labels[store];
        if (rows != null) {
            for (int i = 0; i < rows.size; i++) {
                Object[] row = (Object[]) rows.get(i);
                if (((TextBuffer) row[0]).compareFrom(name, 1) == 0) {
                    return ((TextBuffer) row[1]).copy();
                }
            }
        }
        return null;
    }

    /**
     * Writes a label from "name=value" (text with no '=' stores an empty value); a value already
     * under that name is replaced.
     */
    public static void setVarValue(int store, TextBuffer text) {
        int split = text.indexOfChar('=', 0);
        TextBuffer name = split == -1 ? text.copy() : text.substringRange(0, split);
        TextBuffer value = split == -1 ? new TextBuffer(null) : text.substring(split + 1);
        if (store == 1) {
            int handle = ScreenBridge.openRecordStore(instance.config.encodedTokenB);
            if (handle != -1) {
                byte[] bytes = new byte[value.length * 2];
                for (int i = 0; i < value.length; i++) {
                    bytes[2 * i] = (byte) (value.chars[i] >> 8);
                    bytes[2 * i + 1] = (byte) value.chars[i];
                }
                ScreenBridge.saveRecord(handle, name.toBytes(), bytes);
                ScreenBridge.closeRecordStore2(handle);
            }
            ScreenBridge.disposeIfNeeded(name);
            ScreenBridge.disposeIfNeeded(value);
            return;
        }
        if (labels[store] == null) {
            labels[store] = new ObjectList();
        }
        ObjectList rows = labels[store];
        for (int i = 0; i < rows.size; i++) {
            Object[] row = (Object[]) rows.get(i);
            if (((TextBuffer) row[0]).compareFrom(name, 1) == 0) {
                ScreenBridge.disposeIfNeeded(row[1]);
                row[1] = value;
                ScreenBridge.disposeIfNeeded(name);
                return;
            }
        }
        rows.add(new Object[]{name, value});
    }

    /**
     * How many of the stores kept in memory hold a label with this name.
     */
    public static int countRefs(TextBuffer name) {
        int count = 0;
        for (int store = 0; store < labels.length; store++) {
            ObjectList rows = labels[store];
            if (rows == null) {
                continue;
            }
            for (int i = 0; i < rows.size; i++) {
                if (((TextBuffer) ((Object[]) rows.get(i))[0]).compareFrom(name, 1) == 0) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Keeps the page variable name (store 3) as a setting (store 1).
     */
    public final void storeVar(TextBuffer name) {
        TextBuffer value = lookupValue(3, name);
        if (value == null) {
            return;
        }
        TextBuffer pair = name.copy();
        pair.appendChar('=');
        pair.append(value);
        setVarValue(1, pair);
        ScreenBridge.disposeIfNeeded(pair);
        ScreenBridge.disposeIfNeeded(value);
    }

    /**
     * The bytes kept under key in the engine's record store, or null.
     */
    public static byte[] loadData(TextBuffer key) {
        int handle = ScreenBridge.openRecordStore(instance.config.encodedTokenB);
        if (handle == -1) {
            return null;
        }
        byte[] bytes = ScreenBridge.readRecord(handle, key.toBytes(), new int[1]);
        ScreenBridge.closeRecordStore2(handle);
        return bytes;
    }

    /**
     * The actions taken with a dialog's buttons.
     */
    public static final class ActionLog {
        private ObjectList actions = new ObjectList();

        // 1 when the action was recorded before, -1 when not.
        public final int lookup(TextBuffer action) {
            if (action != null) {
                for (int i = 0; i < actions.size; i++) {
                    if (((TextBuffer) actions.get(i)).compareFrom(action, 1) == 0) {
                        return 1;
                    }
                }
            }
            return -1;
        }

        public final void record(TextBuffer action) {
            if (action != null) {
                actions.add(action.copy());
            }
        }
    }
}
