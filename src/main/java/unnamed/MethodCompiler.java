package unnamed;

public final class MethodCompiler extends Resettable {

    // When 0, reset() also releases the screen and its query map.
    int screenShared;
    private TouchTarget classCompiler = null;
    private StatusBar methodCompiler = null;
    Widget screen;
    private int state;
    private int boldFlag;
    private int italicFlag;
    private int groupFlag;
    private int inSelect;
    private int inOption;
    private int optionSelected;
    private TextBuffer optionValue;
    private Widget2 dialogNode;
    private Widget2 activeNode;
    private Widget2 gridNode;
    private Interpreter data;
    private TextBuffer[] stringTable;
    private UiResources sprites;
    private int pos = 0;
    private int headerLen = 0;
    private int opcode = -1;
    private int cityIndex = -1;
    private char[] code;
    private ObjectList callbacks = new ObjectList();
    private ObjectList namedNodes = new ObjectList();
    private TextBuffer textBuffer = new TextBuffer(null);
    private TextBuffer textOperand;
    private int[] intOperand;
    private int numOperand;
    private ObjectList nodeStack = new ObjectList();
    private QueryMap queryMap;
    private int resultIndex;
    private char[] linkSuffix;
    private int skipping;
    private int skipStart;
    private Widget overlayScreen;
    int mode;
    private Widget2 selectedNode = null;
    int baseOffset;
    private int width = -1;
    private int height = -1;
    private int operandType = -1;

    // ============================================================
    // Constructors
    // ============================================================

    public MethodCompiler(Interpreter data) {
        this.sprites = GameCanvas2.instance.config;
        data.compiled = 0;
        this.data = data;
        this.code = this.data.code;
        this.stringTable = this.data.getStringTable();
    }

    public MethodCompiler(Interpreter data, int width, int height) {
        this.sprites = GameCanvas2.instance.config;
        data.compiled = 0;
        this.data = data;
        this.width = width;
        this.height = height;
        this.code = this.data.code;
        this.stringTable = this.data.getStringTable();
    }

    // ============================================================
    // TouchTarget accessors
    // ============================================================

    public final TouchTarget getClassCompiler() {
        if (state == 1) return null;
        if (classCompiler != null) return classCompiler;

        classCompiler = new TouchTarget(screen, data, width, height);
        GameCanvas2.registerGrid(classCompiler);

        screen = null;
        queryMap = null;
        return classCompiler;
    }

    public final StatusBar getMethodCompiler() {
        if (state == 1) return null;
        if (methodCompiler != null) return methodCompiler;

        methodCompiler = new StatusBar(screen, data);
        screen = null;
        queryMap = null;
        return methodCompiler;
    }

    // ============================================================
    // Bytecode parsing helpers
    // ============================================================

    private static int readWordAt(char[] buf, int off) {
        return buf[off + 1] << 16 | buf[off];
    }

    /**
     * Advance to the next command in the bytecode stream.
     * Reads one command header and its operand, populating opcode,
     * textOperand, intOperand, or numOperand.
     * @return 1 if a command was read, 0 if the element has no more commands.
     */
    private int nextCommand() {
        if (headerLen <= 0) return 0;

        opcode = code[pos] & 0xFF;
        int operandType = (code[pos] >> 8) & 0xFF;
        pos++;
        this.operandType = operandType;

        switch (operandType) {
            case 0: {
                short spanLength = (short) code[pos];
                pos++;
                textOperand = null;
                char[] src = code;
                int srcPos = pos;
                TextBuffer result = new TextBuffer(null);
                int segStart = srcPos;
                int scanPos = srcPos;
                // a '\0' is followed by an index into the string table
                while (scanPos < srcPos + spanLength) {
                    if (src[scanPos] == '\u0000') {
                        result.appendCharRange(src, segStart, scanPos - segStart);
                        scanPos++;
                        if (src[scanPos] < stringTable.length && src[scanPos] >= '\u0000') {
                            result.append(stringTable[src[scanPos]]);
                        }
                        scanPos++;
                        segStart = scanPos;
                        continue;
                    }
                    scanPos++;
                }
                result.appendCharRange(src, segStart, srcPos + spanLength - segStart);
                textOperand = result;
                pos += spanLength;
                break;
            }
            case 1: {
                short count = (short) code[pos];
                pos++;
                intOperand = new int[count];
                for (int i = 0; i < count; i++) {
                    intOperand[i] = readWordAt(code, pos);
                    pos += 2;
                }
                break;
            }
            case 2: {
                numOperand = readWordAt(code, pos);
                pos += 2;
                break;
            }
            case 3: {
                short charLen = (short) code[pos];
                pos++;
                textOperand = new TextBuffer(null);
                textOperand.appendCharRange(code, pos, charLen);
                pos += charLen;
                break;
            }
            default:
                break;
        }
        headerLen--;
        return 1;
    }

    /** Release the current operand without processing it. */
    private void skipOperand() {
        switch (operandType) {
            case 0:
            case 3:
                ScreenBridge.disposeIfNeeded(textOperand);
                textOperand = null;
                return;
            case 1:
                ScreenBridge.disposeIfNeeded(intOperand);
                intOperand = null;
                break;
            default:
                break;
        }
    }

    // ============================================================
    // Style name helpers
    // ============================================================

    /** Bind inline style data to a generated name and attach it to the node. */
    private void emitLiteral(Widget2 node, TextBuffer styleText) {
        ComputedStyle style = new ComputedStyle(node);
        char[] styleChars = styleText.toCharArray();
        style.applyStyleData(baseOffset, styleChars);
        ScreenBridge.disposeIfNeeded(styleChars);

        TextBuffer genName = new TextBuffer(null);
        char[] genPrefix = {'!', 'T', 'C'};
        genName.appendChars(genPrefix);
        ScreenBridge.disposeIfNeeded(genPrefix);

        TextBuffer counterStr = TextUtil.intToString(IdCounter.nextId);
        IdCounter.nextId++;
        genName.append(counterStr);
        ScreenBridge.disposeIfNeeded(counterStr);

        int nameId = screen.internName(genName);
        ScreenBridge.disposeIfNeeded(genName);
        screen.bindNode(-1, nameId, style);

        ObjectList labels = node.sourceList;
        if (labels == null) {
            labels = new ObjectList();
            node.setSourceList(labels);
        }

        int[] idArr = {nameId};
        node.getParentPanel().add(idArr);
        labels.insert(idArr, 0);
    }

    /** Attach the style names of a space-separated list to the node. */
    private void emitWordList(Widget2 node, TextBuffer names) {
        ObjectList labels = node.sourceList;
        if (labels == null) {
            labels = new ObjectList();
        }

        ObjectList parts = names.splitByChar(' ');
        for (int pi = 0; pi < parts.size; pi++) {
            TextBuffer part = (TextBuffer) parts.get(pi);
            if (part.length > 0) {
                int nameId = screen.internName(part);
                int[] idArr = {nameId};
                node.getParentPanel().add(idArr);
                labels.insert(idArr, 0);
            }
        }

        while (parts.size > 0) {
            ScreenBridge.disposeIfNeeded((TextBuffer) parts.pop());
        }
        ScreenBridge.disposeIfNeeded(parts);

        if (labels.size > 0) {
            node.setSourceList(labels);
            return;
        }
        ScreenBridge.disposeIfNeeded(labels);
    }

    // ============================================================
    // Element handlers
    // ============================================================

    private void skipToEnd() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    /** Start a link element; an attribute 295 spec expands into a set of links. */
    private void compileStatements() {
        if (activeNode != null) {
            ScreenBridge.disposeIfNeeded(activeNode);
            activeNode = null;
        }
        activeNode = new Widget2(this.screen, 0, 0, 0, UiResources.glyphBases[GlobalState.fontIndex]);
        activeNode.typeId = (short) 1;

        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    activeNode.setAttribute(273, this.textOperand);
                    continue;
                case 2:
                    activeNode.setAttribute(257, this.textOperand);
                    continue;
                case 3: {
                    if (this.textOperand.length == 1) {
                        int keyCode = -1;
                        char ch = this.textOperand.charAt(0);
                        if (ch >= '0' && ch <= '9') {
                            keyCode = 48 + (ch - 48);
                        } else if (ch == '*') {
                            keyCode = 4;
                        } else if (ch == '#') {
                            keyCode = 5;
                        }
                        if (keyCode != -1) {
                            int[] arr = {keyCode};
                            activeNode.setAttribute(274, arr);
                        }
                    }
                    continue;
                }
                case 4:
                    activeNode.setAttribute(275, this.textOperand);
                    continue;
                case 5:
                    emitWordList(activeNode, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 6:
                    emitLiteral(activeNode, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 7:
                    activeNode.setAttribute(306, new int[]{numOperand});
                    continue;
                case 8:
                    activeNode.setAttribute(300, new int[]{numOperand});
                    continue;
                case 9:
                    activeNode.setAttribute(305, new int[]{numOperand});
                    continue;
                case 10:
                    activeNode.setAttribute(282, this.textOperand);
                    continue;
                case 11:
                    activeNode.setAttribute(295, this.textOperand);
                    continue;
                case 12:
                    activeNode.setAttribute(264, intOperand);
                    continue;
                case 13:
                    activeNode.setAttribute(296, intOperand);
                    continue;
                case 14:
                    activeNode.setAttribute(297, new int[]{numOperand});
                    continue;
                case 15:
                    activeNode.setAttribute(310, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }

        if (activeNode.getAttribute(275) != null) {
            Widget2 markerNode = new Widget2(this.screen, 0, 0, 0, 0);
            markerNode.setAttribute(275, activeNode.getAttribute(275));
            this.screen.addNode(markerNode);
            this.screen.registerNode(markerNode);
        }

        if (activeNode.getAttribute(295) != null) {
            activeNode.setAttribute(257, null);
            Widget2 compNode = new Widget2(this.screen, 0, 0, this.screen.getPageOffset(), UiResources.glyphBases[GlobalState.fontIndex]);
            compNode.copyAttributes(activeNode);
            if (compNode.getAttribute(297) == null) {
                compNode.setAttribute(297, new int[]{1});
            }
            int[] bounds = new int[4];
            bounds[0] = 0;
            bounds[1] = 0;
            bounds[2] = compNode.width;
            bounds[3] = compNode.height;
            compNode.setAttribute(267, bounds);
            compNode.setAttribute(292, new int[]{1});
            if (compNode.getAttribute(264) != null) {
                compNode.setAttribute(268, new int[]{4});
            } else if (compNode.getAttribute(296) == null) {
                compNode.setAttribute(296, new int[]{10});
                compNode.setAttribute(268, new int[]{2});
            }

            TextBuffer fmt = (TextBuffer) activeNode.getAttribute(295);
            if (fmt.length > 0) {
                // first char is the delimiter; parts alternate text, target
                char delim = fmt.charAt(0);
                TextBuffer rest = ((TextBuffer) activeNode.getAttribute(295)).substring(1);
                ObjectList posts = rest.splitByChar(delim);
                Widget savedScreen = this.screen;
                Widget2 savedNode = activeNode;
                compNode.node.setWhiteSpace(21);
                this.screen = new Widget(compNode);
                this.screen.setStyle(ScreenBridge.elapsedMillis());

                for (int i = 0; i < posts.size; i += 2) {
                    textBuffer.append((TextBuffer) posts.get(i));
                    if (i + 1 < posts.size && ((TextBuffer) posts.get(i + 1)).length > 0) {
                        activeNode.setAttribute(257, ((TextBuffer) posts.get(i + 1)).copy());
                    } else {
                        activeNode = null;
                    }
                    flushPending();
                    textBuffer.clear();
                    if (i + 2 < posts.size && activeNode != null) {
                        activeNode = null;
                        textBuffer.appendChar(' ');
                        textBuffer.appendChar(' ');
                        flushPending();
                        textBuffer.clear();
                    }
                    activeNode = savedNode;
                }
                activeNode = null;
                textBuffer.appendChar(' ');
                textBuffer.appendChar(' ');
                flushPending();
                textBuffer.clear();
                activeNode = savedNode;

                while (posts.size > 0) {
                    ScreenBridge.disposeIfNeeded((TextBuffer) posts.pop());
                }
                ScreenBridge.disposeIfNeeded(posts);
                ScreenBridge.disposeIfNeeded(rest);
                this.screen = savedScreen;
                this.screen.addNode(compNode);
            }
            ScreenBridge.disposeIfNeeded(activeNode);
            activeNode = null;
        }
    }

    /** Line break: appends the configured break text. */
    private void buildClassBody() {
        while (nextCommand() != 0) {
            skipOperand();
        }
        textBuffer.append(sprites.crlfText);
    }

    /** Start a heading block with a font size from its level. */
    private void compileHeader() {
        int level = -1;
        while (nextCommand() != 0) {
            switch (opcode) {
                case 2:
                    level = numOperand;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
        if (screen.childCount() == 0) {
            Widget2 spacer = new Widget2(screen);
            spacer.frozen = 1;
            screen.addNode(spacer);
        }
        Widget2 tabNode = new Widget2(screen, 0, 0, screen.getPageOffset(), UiResources.glyphBases[GlobalState.fontIndex]);
        tabNode.typeId = (short) 14;
        nodeStack.add(tabNode);
        screen = new Widget(tabNode);
        if (level != -1) {
            switch (level) {
                case 1:
                    tabNode.node.setHeadingSize(2);
                    return;
                case 2:
                    tabNode.node.setHeadingSize(3);
                    return;
                case 3:
                    tabNode.node.setHeadingSize(4);
                    break;
                default:
                    break;
            }
        }
    }

    /** Apply page-level settings to the root node and the data. */
    private void buildLocals() {
        Widget2 statsNode = screen.getRootNode();
        TextBuffer meta = null;
        TextBuffer names = null;
        TextBuffer values = null;
        TextBuffer colors = null;

        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    statsNode.rowIndex = (short) screen.resolveName(textOperand, statsNode);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 2:
                    statsNode.node.setDisplay(intOperand[0]);
                    ScreenBridge.disposeIfNeeded(intOperand);
                    intOperand = null;
                    continue;
                case 3:
                    screen.findStyle(1, 0).setTextColor(intOperand[0]);
                    ScreenBridge.disposeIfNeeded(intOperand);
                    intOperand = null;
                    continue;
                case 4:
                    screen.findStyle(1, 1).setTextColor(intOperand[0]);
                    ScreenBridge.disposeIfNeeded(intOperand);
                    intOperand = null;
                    continue;
                case 5:
                    data.appendTitle(textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 6:
                    meta = textOperand;
                    continue;
                case 7:
                    names = textOperand;
                    continue;
                case 8:
                    values = textOperand;
                    continue;
                case 9:
                    colors = textOperand;
                    continue;
                case 10:
                    emitWordList(statsNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 11:
                    emitLiteral(statsNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 12:
                    statsNode.setAttribute(304, new int[]{numOperand});
                    continue;
                case 13:
                    data.pageFlag = 1;
                    continue;
                case 14:
                    statsNode.setAttribute(307, new int[]{numOperand});
                    continue;
                case 15:
                    data.pageSwitch = 1;
                    continue;
                case 16:
                    statsNode.setAttribute(310, new int[]{numOperand});
                    continue;
                case 17:
                    data.pageToggle = 1;
                    continue;
                case 18:
                    data.pageValue = numOperand;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }

        if (meta != null) {
            data.setLeftSoftKey(meta, values);
            ScreenBridge.disposeIfNeeded(values);
            ScreenBridge.disposeIfNeeded(meta);
        }
        if (names != null) {
            data.setRightSoftKey(names, colors);
            ScreenBridge.disposeIfNeeded(colors);
            ScreenBridge.disposeIfNeeded(names);
        }
    }

    private void drainCode() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void enableMarker() {
        boldFlag = 1;
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void enableFlag() {
        italicFlag = 1;
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    /** Build an image node. */
    private void compileTemplate() {
        Widget2 imageNode = new Widget2(screen, 0, 0, 16, UiResources.glyphBases[GlobalState.fontIndex]);
        imageNode.typeId = (short) 8;
        if (activeNode != null) {
            imageNode.copyAttributes(activeNode);
        }
        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    imageNode.rowIndex = (short) screen.resolveName(textOperand, imageNode);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 2: {
                    int imageRef = numOperand;
                    // references below 1000 are relative to the base offset
                    if (imageRef < 1000) {
                        imageRef += baseOffset;
                    }
                    CommandList script = new CommandList(4);
                    imageNode.setScript(script);
                    script.setInt(0, imageRef);
                    if (baseOffset == 0) {
                        int imageId = screen.rootScreen().findImage(imageRef);
                        if (imageId != -1) {
                            script.setInt(1, imageId);
                            int imageW = ScreenBridge.getImageWidth(imageId);
                            int imageH = ScreenBridge.getImageHeight(imageId);
                            script.setInt(2, imageW);
                            script.setInt(3, imageH);
                            imageNode.setWidth(script.getInt(2, 0));
                            imageNode.setHeight(script.getInt(3, 0));
                            ArgAccessors.setFlagSlot7(script, 1);
                            continue;
                        }
                        script.setInt(1, -1);
                    }
                    continue;
                }
                case 3: {
                    TextBuffer name = textOperand.substring(1);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    Object[] entry = {name.copy(), imageNode};
                    namedNodes.add(entry);
                    ScreenBridge.disposeIfNeeded(name);
                    continue;
                }
                case 4:
                    emitWordList(imageNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 5:
                    emitLiteral(imageNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 6:
                    if (numOperand == 1) {
                        imageNode.node.setFloat(18);
                        continue;
                    }
                    if (numOperand == 2) {
                        imageNode.node.setFloat(19);
                    }
                    continue;
                case 7:
                    imageNode.setAttribute(282, textOperand);
                    continue;
                case 8:
                    imageNode.setAttribute(310, new int[]{numOperand});
                    continue;
                case 9:
                    imageNode.setAttribute(306, new int[]{numOperand});
                    continue;
                case 10:
                    imageNode.setAttribute(300, new int[]{numOperand});
                    continue;
                case 11:
                    imageNode.setAttribute(311, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
        screen.addNode(imageNode);
    }

    /** Start a form; unnamed forms get a generated name. */
    private void buildForm() {
        Widget2 formNode = new Widget2(screen, 0, 0, 0, 0);
        formNode.typeId = (short) 9;
        CommandList script = new CommandList(2);
        formNode.setScript(script);
        int formId = -1;
        while (nextCommand() != 0) {
            switch (opcode) {
                case 2:
                    ArgAccessors.setSlot1Text(script, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 3:
                    formId = queryMap.addEntry(textOperand, formNode);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 4:
                    formNode.setAttribute(302, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
        if (formId == -1) {
            TextBuffer genName = new TextBuffer(null);
            char[] genPrefix = {'_', '!', 'T', 'F', 'M', '#'};
            genName.appendChars(genPrefix);
            ScreenBridge.disposeIfNeeded(genPrefix);
            TextBuffer counterStr = TextUtil.intToString(IdCounter.nextId++);
            genName.append(counterStr);
            ScreenBridge.disposeIfNeeded(counterStr);
            formId = queryMap.addEntry(genName, formNode);
            ScreenBridge.disposeIfNeeded(genName);
        }
        resultIndex = formId;
        ArgAccessors.setSlot0Int(script, resultIndex);
    }

    /** Build an input field; image inputs are turned into image nodes. */
    private void buildMethod() {
        Widget2 inputNode = new Widget2(screen, 0, 0, -1, UiResources.glyphBases[GlobalState.fontIndex]);
        inputNode.typeId = (short) 10;
        CommandList script = new CommandList(2);
        inputNode.setScript(script);
        if (this.resultIndex != -1) {
            script.setInt(5, this.resultIndex);
        }
        TextBuffer fieldName = null;
        TextBuffer altText = null;
        ObjectList labels = new ObjectList();
        inputNode.setSourceList(labels);
        int[] firstLabel = {0};
        inputNode.getParentPanel().add(firstLabel);
        labels.add(firstLabel);

        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    inputNode.rowIndex = (short) screen.resolveName(textOperand, inputNode);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 2: {
                    script.setInt(3, numOperand);
                    int checked = script.getInt(4, 0);
                    switch (numOperand) {
                        case 1:
                        case 6:
                        case 8:
                            inputNode.setHeight(UiResources.layoutTableD[1][0][3] + 1);
                            break;
                        case 2:
                        case 3:
                            inputNode.setHeight(UiResources.layoutTableE[1][0][3] + 1);
                            checked = -1;
                            break;
                        case 4:
                        case 5:
                            inputNode.setWidth(18);
                            inputNode.setHeight(18);
                            checked = -1;
                            break;
                        case 7:
                            if (inputNode.typeId != 8) {
                                inputNode.setScript((CommandList) null);
                                script = new CommandList(4);
                                if (inputNode.node.getBorderTopStyle() == 2) {
                                    inputNode.node.setBorderStyles(0, 0, 0, 0);
                                }
                                inputNode.setScript(script);
                                script.setInt(8, this.resultIndex);
                                inputNode.typeId = (short) 8;
                            }
                            continue;
                        case 9:
                            inputNode.node.setDisplay(14);
                            break;
                        default:
                            break;
                    }
                    if (checked != -1) {
                        ArgAccessors.setSlot4Int(script, 1);
                    }
                    continue;
                }
                case 3:
                    fieldName = textOperand;
                    if (inputNode.typeId == 10) {
                        script.setSlot(0, fieldName);
                    }
                    continue;
                case 4: {
                    if (inputNode.typeId != 8) {
                        inputNode.setScript((CommandList) null);
                        script = new CommandList(4);
                        if (inputNode.node.getBorderTopStyle() == 2) {
                            inputNode.node.setBorderStyles(0, 0, 0, 0);
                        }
                        inputNode.setScript(script);
                        script.setInt(8, this.resultIndex);
                        inputNode.typeId = (short) 8;
                    }
                    int imageRef = numOperand;
                    if (imageRef < 1000) {
                        imageRef += baseOffset;
                    }
                    script.setInt(0, imageRef);
                    inputNode.setWidth(16);
                    int imageId;
                    if (baseOffset == 0 && (imageId = screen.findImage(imageRef)) != -1) {
                        script.setInt(1, imageId);
                        int imageW = ScreenBridge.getImageWidth(imageId);
                        int imageH = ScreenBridge.getImageHeight(imageId);
                        script.setInt(2, imageW);
                        script.setInt(3, imageH);
                        inputNode.setWidth(imageW);
                        inputNode.setHeight(imageH);
                        ArgAccessors.setFlagSlot7(script, 1);
                    }
                    continue;
                }
                case 5:
                    if (inputNode.typeId == 10) {
                        ArgAccessors.setSlot1Text(script, textOperand);
                        ScreenBridge.disposeIfNeeded(textOperand);
                        textOperand = null;
                    }
                    continue;
                case 6:
                    inputNode.setWidth(intOperand[0] * UiResources.glyphBases[GlobalState.fontIndex]);
                    ScreenBridge.disposeIfNeeded(intOperand);
                    intOperand = null;
                    continue;
                case 7:
                    if (inputNode.typeId == 10) {
                        ArgAccessors.setSlot4Int(script, 1);
                    }
                    continue;
                case 8:
                    if (inputNode.typeId == 10) {
                        inputNode.setAttribute(303, new int[]{numOperand});
                    }
                    continue;
                case 9:
                    inputNode.setAttribute(272, new int[]{1});
                    continue;
                case 10:
                    inputNode.setAttribute(305, new int[]{numOperand});
                    continue;
                case 11:
                    emitWordList(inputNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 12:
                    emitLiteral(inputNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 13:
                    inputNode.setAttribute(306, new int[]{numOperand});
                    continue;
                case 14:
                    inputNode.setAttribute(300, new int[]{numOperand});
                    continue;
                case 15:
                    altText = textOperand;
                    continue;
                case 16:
                    inputNode.setAttribute(298, new int[]{numOperand});
                    continue;
                case 17:
                    inputNode.setAttribute(299, intOperand);
                    continue;
                case 18:
                    inputNode.setAttribute(309, new int[]{numOperand});
                    continue;
                case 19:
                    inputNode.setAttribute(310, new int[]{numOperand});
                    continue;
                case 20:
                    inputNode.setAttribute(311, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }

        if (inputNode.typeId == 10 && script.getSlot(1, null) == null) {
            TextBuffer emptyText = new TextBuffer(null);
            ArgAccessors.setSlot1Text(script, emptyText);
            ScreenBridge.disposeIfNeeded(emptyText);
        }
        if (inputNode.node.resolveBorderStyles(null, 0) == null) {
            inputNode.node.setBorderStyles(2, 2, 2, 2);
        }
        if (altText != null) {
            if (inputNode.typeId == 8) {
                inputNode.setAttribute(282, altText);
            } else {
                ScreenBridge.disposeIfNeeded(altText);
            }
        }
        if (inputNode.width == -1) {
            inputNode.setWidth(screen.getWidth(1) * 6 / 10);
        } else if (inputNode.width > screen.getWidth(1)) {
            inputNode.setWidth(screen.getWidth(1));
        }
        if (inputNode.typeId == 10) {
            queryMap.addValue(this.resultIndex, fieldName, inputNode);
        }
        ScreenBridge.disposeIfNeeded(fieldName);
        screen.addNode(inputNode);
    }

    /** Start a selection list; its options are collected until the element ends. */
    private void buildInitBlock() {
        this.dialogNode = new Widget2(screen, 0, 0, -1, UiResources.layoutTableC[1][0][3] + 1);
        this.dialogNode.typeId = (short) 11;
        CommandList script = new CommandList(2);
        ArgAccessors.setList(script, new ObjectList());
        this.dialogNode.node.setBorderStyles(2, 2, 2, 2);
        this.dialogNode.setScript(script);
        ArgAccessors.setSlot4Int(script, 1);
        inSelect = 1;
        ObjectList labels = new ObjectList();
        this.dialogNode.setSourceList(labels);
        int[] firstLabel = {0};
        this.dialogNode.getParentPanel().add(firstLabel);
        labels.add(firstLabel);

        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    this.dialogNode.rowIndex = (short) screen.resolveName(this.textOperand, this.dialogNode);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 2:
                    script.setSlot(0, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 3:
                    this.dialogNode.setWidth(intOperand[0] * UiResources.glyphBases[GlobalState.fontIndex] + 20);
                    ScreenBridge.disposeIfNeeded(intOperand);
                    intOperand = null;
                    continue;
                case 4:
                    this.dialogNode.setAttribute(303, new int[]{numOperand});
                    continue;
                case 5:
                    emitWordList(this.dialogNode, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 6:
                    emitLiteral(this.dialogNode, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 7:
                    this.dialogNode.setAttribute(311, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
    }

    /** Start an option of the current selection list. */
    private void buildOption() {
        inOption = 1;
        optionSelected = 0;
        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    optionValue = textOperand;
                    continue;
                case 2:
                    optionSelected = 1;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
    }

    private void buildFrames() {
        while (nextCommand() != 0) {
            skipOperand();
        }
        Widget2 frames = new Widget2(screen, 0, 0, 16, 16);
        frames.typeId = (short) 13;
        screen.addNode(frames);
    }

    /** Start a block container with its layout attributes. */
    private void readHeader() {
        if (screen.childCount() == 0) {
            Widget2 spacer = new Widget2(screen);
            spacer.frozen = 1;
            screen.addNode(spacer);
        }
        Widget2 tabNode = new Widget2(screen, 0, 0, screen.getPageOffset(), UiResources.glyphBases[GlobalState.fontIndex]);
        tabNode.typeId = (short) 14;
        nodeStack.add(tabNode);
        this.screen = new Widget(tabNode);

        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    tabNode.rowIndex = (short) screen.resolveName(textOperand, tabNode);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 2:
                    screen.rootScreen().resolveName(textOperand, tabNode);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 5:
                    tabNode.setAttribute(292, new int[]{numOperand});
                    if (numOperand == 1) {
                        screen.setStyle(ScreenBridge.elapsedMillis());
                    }
                    continue;
                case 6:
                    tabNode.setAttribute(268, new int[]{numOperand});
                    if (numOperand != 1 && numOperand != 2) {
                        continue;
                    }
                    tabNode.node.setWhiteSpace(21);
                    continue;
                case 7:
                    tabNode.setAttribute(267, intOperand);
                    continue;
                case 9:
                    tabNode.setAttribute(265, intOperand);
                    continue;
                case 10:
                    tabNode.setAttribute(264, intOperand);
                    continue;
                case 14:
                    emitWordList(tabNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 15:
                    emitLiteral(tabNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 16:
                    tabNode.setAttribute(304, new int[]{numOperand});
                    continue;
                case 17:
                    tabNode.setAttribute(297, new int[]{numOperand});
                    continue;
                case 18:
                    tabNode.setAttribute(310, new int[]{numOperand});
                    continue;
                case 19:
                    tabNode.setAttribute(306, new int[]{numOperand});
                    continue;
                case 20:
                    tabNode.setAttribute(300, new int[]{numOperand});
                    continue;
                case 21:
                    tabNode.setAttribute(305, new int[]{numOperand});
                    continue;
                case 22:
                    tabNode.setAttribute(311, new int[]{numOperand});
                    continue;
                case 23:
                    tabNode.setAttribute(296, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }

        tabNode.setWidth(tabNode.width - tabNode.node.getPaddingBottom() - tabNode.node.getPaddingTop());
        // -9999 marks an unset right edge
        if (tabNode.node.resolveWidth(-9999, 0) != -9999) {
            tabNode.setWidth(tabNode.node.getWidth());
        }
        if (tabNode.node.getHeight() == 0) {
            tabNode.setHeight(tabNode.height + tabNode.node.getBorderLeft() + tabNode.node.getBorderRight()
                    + tabNode.node.getMarginLeft() + tabNode.node.getMarginRight());
        }
        if (tabNode.width < UiResources.glyphWidths[GlobalState.fontIndex] && tabNode.node.resolveWidth(-9999, 0) == -9999) {
            tabNode.parent.setIndex(-1);
            tabNode.setWidth(tabNode.parent.getPageOffset());
        }
        if (resultIndex != -1) {
            tabNode.setAttribute(308, new int[]{resultIndex});
        }
    }

    /** Collect the styles applied to text inside a grid element. */
    private void beginGrid() {
        gridNode = new Widget2(screen, 0, 0, 0, 0);
        while (nextCommand() != 0) {
            switch (opcode) {
                case 2:
                    emitWordList(gridNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                case 3:
                    emitLiteral(gridNode, textOperand);
                    ScreenBridge.disposeIfNeeded(textOperand);
                    textOperand = null;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
    }

    /** Build an embedded application node with its own screen. */
    private void buildTryBlock() {
        char[] percent = {'%'};
        Widget2 parentNode = new Widget2(this.screen, 0, 0, this.screen.getPageOffset() / 2, UiResources.glyphBases[GlobalState.fontIndex]);
        parentNode.typeId = (short) 16;
        parentNode.node.setDisplay(14);
        CommandList script = new CommandList(5);
        parentNode.setScript(script);
        TextBuffer mode = null;
        byte[] offsets = null;

        while (nextCommand() != 0) {
            switch (opcode) {
                case 2:
                    mode = this.textOperand;
                    continue;
                case 3: {
                    int widthVal;
                    if (this.textOperand.endsWithChars(percent) == 1) {
                        TextBuffer digits = this.textOperand.substringRange(0, this.textOperand.length - 1);
                        widthVal = this.screen.getPageOffset() * TextUtil.getTextLength(digits) / 100;
                        ScreenBridge.disposeIfNeeded(digits);
                    } else {
                        widthVal = TextUtil.getTextLength(this.textOperand);
                    }
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    parentNode.setWidth(widthVal);
                    continue;
                }
                case 4: {
                    int heightVal;
                    if (this.textOperand.endsWithChars(percent) == 1) {
                        TextBuffer digits = this.textOperand.substringRange(0, this.textOperand.length - 1);
                        heightVal = this.screen.getHeight(1) * TextUtil.getTextLength(digits) / 100;
                        ScreenBridge.disposeIfNeeded(digits);
                    } else {
                        heightVal = TextUtil.getTextLength(this.textOperand);
                    }
                    parentNode.setHeight(heightVal);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                }
                case 5:
                    script.setSlot(0, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 6: {
                    // dotted four-part address
                    ObjectList parts = this.textOperand.splitByChar('.');
                    offsets = new byte[4];
                    for (int i = 0; i < parts.size; i++) {
                        offsets[i] = (byte) TextUtil.getTextLength((TextBuffer) parts.get(i));
                        if (i == offsets.length - 1) {
                            break;
                        }
                    }
                    while (parts.size > 0) {
                        ScreenBridge.disposeIfNeeded((TextBuffer) parts.pop());
                    }
                    ScreenBridge.disposeIfNeeded(parts);
                    continue;
                }
                default:
                    skipOperand();
                    continue;
            }
        }

        script.setSlot(1, mode);
        if (offsets == null) {
            offsets = new byte[4];
            offsets[0] = 0;
            offsets[1] = 0;
            offsets[2] = 0;
            offsets[3] = 0;
        }
        script.setObject(3, offsets);
        ObjectList apps = GameCanvas2.instance.getAppList();
        try {
            Class.forName("games.App_" + new String(mode.toCharArray()));
            ArgAccessors.setSlot1Value(script, 3);
            script.setObject(0, new byte[0]);
        } catch (ClassNotFoundException e) {
        }
        if (script.getInt(1, 0) == 0) {
            for (int i = 0; i < apps.size; i++) {
                Object[] entry = (Object[]) apps.get(i);
                TextBuffer entryName = (TextBuffer) entry[0];
                byte[] entryOffsets;
                if (entryName.compareFrom(mode, 1) == 0 && (entryOffsets = (byte[]) entry[1])[0] == offsets[0]
                        && entryOffsets[1] == offsets[1] && entryOffsets[2] == offsets[2] && entryOffsets[3] == offsets[3]) {
                    ArgAccessors.setSlot1Value(script, 254);
                    break;
                }
            }
        }
        this.screen.addNode(parentNode);
        Widget2 hostNode = new Widget2(this.screen, 0, 0, parentNode.width, parentNode.height);
        overlayScreen = new Widget(hostNode);
        overlayScreen.setEmbedded(1);
        hostNode.node.setWidth(hostNode.width);
        hostNode.node.setHeight(hostNode.height);
        script.setObject(2, hostNode);
        hostNode.parent.addNode(hostNode);
        overlayScreen.setHost(parentNode);
        this.screen.registerEmbedded(parentNode);
        ScreenBridge.disposeIfNeeded(percent);
    }

    /** Handle an "activeable" parameter of the embedded application. */
    private void applyActiveFlag() {
        TextBuffer key = null;
        TextBuffer val = null;
        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    key = textOperand;
                    continue;
                case 2:
                    val = textOperand;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
        char[] activeName = {'a', 'c', 't', 'i', 'v', 'e', 'a', 'b', 'l', 'e'};
        if (overlayScreen != null && key != null && val != null && key.compareWith(activeName, 0) == 0) {
            if (val.length > 0 && val.charAt(0) == '1') {
                overlayScreen.setFocus(1);
                overlayScreen.getRootNode().node.setDisplay(14);
            }
        }
        ScreenBridge.disposeIfNeeded(key);
        ScreenBridge.disposeIfNeeded(val);
        ScreenBridge.disposeIfNeeded(activeName);
    }

    private void enableNumbering() {
        groupFlag = 1;
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void skipBlock() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void skipBlockB() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    /** Build a sized image node; width may be given in percent. */
    private void buildLoop() {
        char[] percent = {'%'};
        Widget2 node = new Widget2(screen, 0, 0, 11, 11);
        node.typeId = (short) 21;
        if (activeNode != null) {
            node.copyAttributes(activeNode);
        }
        CommandList script = new CommandList(4);
        node.setScript(script);

        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    node.rowIndex = (short) screen.resolveName(this.textOperand, node);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 2: {
                    int imageRef = numOperand;
                    if (imageRef < 1000) {
                        imageRef += baseOffset;
                    }
                    script.setInt(0, imageRef);
                    if (baseOffset == 0) {
                        int imageId = screen.rootScreen().findImage(imageRef);
                        if (imageId != -1) {
                            script.setInt(1, imageId);
                            int imageW = ScreenBridge.getImageWidth(script.getInt(1, -1));
                            script.setInt(2, imageW);
                            int imageH = ScreenBridge.getImageHeight(script.getInt(1, -1));
                            script.setInt(3, imageH);
                            node.setWidth(script.getInt(2, 0));
                            node.setHeight(script.getInt(3, 0));
                            ArgAccessors.setFlagSlot7(script, 1);
                            continue;
                        }
                        script.setInt(1, -1);
                    }
                    continue;
                }
                case 3: {
                    int widthVal;
                    if (this.textOperand.endsWithChars(percent) == 1) {
                        TextBuffer digits = this.textOperand.substringRange(0, this.textOperand.length - 1);
                        widthVal = TextUtil.getTextLength(digits) * screen.getWidth(1) / 100;
                        ScreenBridge.disposeIfNeeded(digits);
                    } else {
                        widthVal = TextUtil.getTextLength(this.textOperand);
                    }
                    node.setWidth(widthVal);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                }
                case 5:
                    script.setArray(0, this.intOperand);
                    continue;
                case 6:
                    emitWordList(node, this.textOperand);
                    continue;
                case 7:
                    emitLiteral(node, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 8:
                    node.setAttribute(282, this.textOperand);
                    ScreenBridge.disposeIfNeeded(this.textOperand);
                    this.textOperand = null;
                    continue;
                case 9:
                    node.setAttribute(310, new int[]{numOperand});
                    continue;
                case 10:
                    node.setAttribute(306, new int[]{numOperand});
                    continue;
                case 11:
                    node.setAttribute(300, new int[]{numOperand});
                    continue;
                case 12:
                    node.setAttribute(311, new int[]{numOperand});
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
        screen.addNode(node);
    }

    /** Start skipping; the skipped code is handed to a linked data object. */
    private void enterScope() {
        skipping = 1;
        Interpreter linked = new Interpreter();
        linked.appendTitle(GameCanvas2.instance.config.defaultTitle);
        this.data.subPage = linked;
        this.data.subPage.delegate = this.data;
        skipStart = pos;
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void skipBlockC() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    /** Select the named node that following parameters belong to. */
    private void handleLabel() {
        while (nextCommand() != 0) {
            switch (opcode) {
                case 1: {
                    TextBuffer name = this.textOperand;
                    Widget2 found = null;
                    for (int i = 0; i < namedNodes.size; i++) {
                        Object[] entry = (Object[]) namedNodes.get(i);
                        if (((TextBuffer) entry[0]).compareFrom(name, 1) == 0) {
                            found = (Widget2) entry[1];
                            break;
                        }
                    }
                    selectedNode = found;
                    if (selectedNode != null) {
                        CommandList script = selectedNode.getProgram();
                        script.setObject(0, new ObjectList());
                    }
                    continue;
                }
                default:
                    skipOperand();
                    continue;
            }
        }
    }

    /** Add a parameter to the selected node. */
    private void handleMarker() {
        TextBuffer paramName = null;
        int[] paramValues = null;
        TextBuffer paramText = null;
        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    paramName = textOperand;
                    continue;
                case 3:
                    paramValues = intOperand;
                    continue;
                case 4:
                    paramText = textOperand;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }
        if (selectedNode != null) {
            ObjectList params = ArgAccessors.getObjectList(selectedNode.getProgram(), (ObjectList) null);
            char[] textChars = null;
            if (paramText != null) {
                textChars = paramText.toCharArray();
            }
            params.add(new Object[]{paramValues, paramName, textChars});
            ScreenBridge.disposeIfNeeded(paramText);
            return;
        }
        ScreenBridge.disposeIfNeeded(paramName);
        ScreenBridge.disposeIfNeeded(paramValues);
        ScreenBridge.disposeIfNeeded(paramText);
    }

    /** Apply a timed state change to the data. */
    private void handleTime() {
        int type = -1;
        TextBuffer key = null;
        while (nextCommand() != 0) {
            switch (opcode) {
                case 1:
                    type = numOperand;
                    continue;
                case 2:
                    key = textOperand;
                    continue;
                default:
                    skipOperand();
                    continue;
            }
        }

        if (type != 1 && type != 2 && type == 3) {
            if (key.compareFrom(sprites.statusKey, 0) == 0) {
                data.deadlineState = 0;
            } else if (key.toLowerCase().startsWith(sprites.delayPrefix) == 1) {
                TextBuffer suffix = key.substring(sprites.delayPrefix.length);
                int minutes = TextUtil.getTextLength(suffix);
                ScreenBridge.disposeIfNeeded(suffix);
                if (minutes > 0) {
                    data.deadlineState = 2;
                    data.setDeadline(ScreenBridge.elapsedMillis() + minutes * 60000);
                    data.needsTick = 1;
                }
            } else if (key.toLowerCase().startsWith(sprites.countPrefix) == 1) {
                TextBuffer remainder = key.substring(sprites.countPrefix.length);
                int count = TextUtil.getTextLength(remainder);
                ScreenBridge.disposeIfNeeded(remainder);
                if (count > 0) {
                    data.count = count;
                    data.needsTick = 1;
                }
            }
        }
        ScreenBridge.disposeIfNeeded(key);
    }

    private void skipBlockD() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void skipBlockE() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void skipBlockF() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    private void skipBlockG() {
        while (nextCommand() != 0) {
            skipOperand();
        }
    }

    // ============================================================
    // Main section dispatcher
    // ============================================================

    /** Process all bytecode sections into the view tree. */
    public final void compile() {
        TextUtil.updateMemoryStats(1);
        state = 1;
        this.resultIndex = 0;
        this.nodeStack.clear();
        namedNodes.clear();
        this.linkSuffix = new char[]{':', 'l', 'i', 'n', 'k'};
        selectedNode = null;

        if (screen == null) {
            int w;
            int h;
            if (width == -1) {
                w = GameCanvas2.instance.width;
                h = GameCanvas2.instance.height - GameCanvas2.instance.getTopOffset();
            } else {
                w = width;
                h = height - GameCanvas2.instance.getTopOffset();
            }
            screen = new Widget(this.data, w, h);
            queryMap = screen.getResourceTable();
        } else {
            queryMap = screen.rootScreen().getResourceTable();
        }

        TextBuffer[] keys = this.data.getStyleNames();
        int[] keyTypes = this.data.getStyleKinds();
        char[][] keyColor = this.data.getStyleData();

        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keyTypes[i] == 1 && keys[i].endsWithChars(this.linkSuffix) == 1) {
                    int preIdx;
                    if (keys[i].compareWith(this.linkSuffix, 1) == 0) {
                        preIdx = 0;
                    } else {
                        TextBuffer prefixName = keys[i].substringRange(0, keys[i].length - this.linkSuffix.length);
                        preIdx = screen.internName(prefixName);
                        ScreenBridge.disposeIfNeeded(prefixName);
                    }
                    ComputedStyle pvn = new ComputedStyle(null);
                    pvn.applyStyleData(baseOffset, keyColor[i]);
                    screen.bindNode(1, preIdx, pvn);
                } else {
                    int idx2 = screen.internName(keys[i]);
                    if (idx2 != -1) {
                        ComputedStyle vn2 = new ComputedStyle(null);
                        vn2.applyStyleData(baseOffset, keyColor[i]);
                        screen.bindNode(keyTypes[i], idx2, vn2);
                    }
                }
            }
        }

        int titleBase = 65;
        TextBuffer progressText = this.sprites.progressText;
        int showGrid = 1;
        int targetCid = -1;
        DataLoader loader;
        if (this.data.delegate == null && (loader = GameCanvas2.instance.session.loader) != null) {
            targetCid = loader.resourceId;
            if (loader.loaded == 1) {
                showGrid = 0;
            }
            if (targetCid == -1) {
                progressText = this.sprites.progressTextLocal;
            } else if (loader.pendingPhase == 1) {
                titleBase = 80;
            }
        }

        try {
            pos = 0;
            int divisor = code.length / 5;
            if (divisor == 0) {
                divisor = 1;
            }
            int nextThresh = divisor;
            while (pos < code.length) {
                char header = code[pos];
                pos++;
                int cmdType = header >> 14 & 3;

                // report progress and abort if the loading source went away
                if (pos > nextThresh && targetCid != -1) {
                    if (targetCid != -1 && (GameCanvas2.instance.session.getSlot(targetCid) == null
                            || GameCanvas2.instance.session.loader == null
                            || GameCanvas2.instance.session.loader.loadState != 0 && GameCanvas2.instance.session.loader.loadState != 3)) {
                        throw new RuntimeException();
                    }
                    nextThresh += divisor;
                    if (showGrid == 1) {
                        int progress = titleBase + pos * 20 / code.length;
                        GameCanvas2.instance.showProgress(progressText, null, progress);
                    }
                }

                switch (cmdType) {
                    case 0: {
                        // element start
                        cityIndex = header >> 7 & 0x7f;
                        if (cityIndex != 2) {
                            flushPending();
                        }
                        int[] idArr = {cityIndex};
                        callbacks.add(idArr);
                        headerLen = header & 0x7f;
                        if (skipping == 1) {
                            while (nextCommand() != 0) {
                                skipOperand();
                            }
                            continue;
                        }
                        switch (cityIndex) {
                            case 0:
                                skipToEnd();
                                break;
                            case 1:
                                compileStatements();
                                break;
                            case 2:
                                buildClassBody();
                                break;
                            case 3:
                                compileHeader();
                                break;
                            case 4:
                                buildLocals();
                                break;
                            case 5:
                                drainCode();
                                break;
                            case 6:
                                enableMarker();
                                break;
                            case 7:
                                enableFlag();
                                break;
                            case 8:
                                compileTemplate();
                                break;
                            case 9:
                                buildForm();
                                break;
                            case 10:
                                buildMethod();
                                break;
                            case 11:
                                buildInitBlock();
                                break;
                            case 12:
                                buildOption();
                                break;
                            case 13:
                                buildFrames();
                                break;
                            case 14:
                                readHeader();
                                break;
                            case 15:
                                beginGrid();
                                break;
                            case 16:
                                buildTryBlock();
                                break;
                            case 17:
                                applyActiveFlag();
                                break;
                            case 18:
                                enableNumbering();
                                break;
                            case 19:
                                skipBlock();
                                break;
                            case 20:
                                skipBlockB();
                                break;
                            case 21:
                                buildLoop();
                                break;
                            case 22:
                                enterScope();
                                break;
                            case 23:
                                skipBlockC();
                                break;
                            case 27:
                                handleLabel();
                                break;
                            case 28:
                                handleMarker();
                                break;
                            case 123:
                                handleTime();
                                break;
                            case 124:
                                skipBlockD();
                                break;
                            case 125:
                                skipBlockE();
                                break;
                            case 126:
                                skipBlockF();
                                break;
                            case 127:
                                skipBlockG();
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    case 1: {
                        // element end; must match the innermost open element
                        int typeId = header >> 7 & 0x7f;
                        int[] opened = (int[]) callbacks.pop();
                        int openType = opened[0];
                        ScreenBridge.disposeIfNeeded(opened);
                        if (openType != 2) {
                            flushPending();
                        }
                        if (openType != typeId) {
                            throw new RuntimeException();
                        }
                        if (skipping == 1 && openType != 22) {
                            continue;
                        }
                        switch (openType) {
                            case 1:
                                ScreenBridge.disposeIfNeeded(activeNode);
                                activeNode = null;
                                continue;
                            case 3:
                            case 14: {
                                if (screen.childCount() == 0) {
                                    Widget2 wrapper = new Widget2(screen);
                                    wrapper.frozen = 1;
                                    screen.addNode(wrapper);
                                }
                                if (this.nodeStack.size > 0) {
                                    Widget2 parentNode = (Widget2) this.nodeStack.pop();
                                    parentNode.parent.addNode(parentNode);
                                    screen = parentNode.parent;
                                }
                                continue;
                            }
                            case 6:
                                boldFlag = 0;
                                continue;
                            case 7:
                                italicFlag = 0;
                                continue;
                            case 9:
                                this.resultIndex = -1;
                                continue;
                            case 11:
                                if (this.dialogNode != null) {
                                    CommandList dialogProg = this.dialogNode.getProgram();
                                    ObjectList result = ArgAccessors.getList(dialogProg, null);
                                    if (this.dialogNode.width == -1) {
                                        int minW = UiResources.glyphBases[GlobalState.fontIndex] * 3;
                                        if (result != null) {
                                            for (int ri = 0; ri < result.size; ri++) {
                                                char[] chars = ((TextBuffer) ((Object[]) result.get(ri))[0]).toCharArray();
                                                int measured = TextUtil.measure(GlobalState.fontIndex, chars, 0, chars.length);
                                                if (measured > minW) {
                                                    minW = measured;
                                                }
                                                ScreenBridge.disposeIfNeeded(chars);
                                            }
                                        }
                                        minW += 30;
                                        if (minW > screen.getWidth(1)) {
                                            minW = (screen.getWidth(1) << 3) / 10;
                                        }
                                        this.dialogNode.setWidth(minW);
                                    }
                                    if (result.size > 0) {
                                        int idx = dialogProg.getInt(0, -1);
                                        if (idx == -1) {
                                            ArgAccessors.setSlot0Int(dialogProg, 0);
                                            ArgAccessors.setSlot2Int(dialogProg, 0);
                                            idx = 0;
                                        } else {
                                            int first = idx - 4 + 1;
                                            if (first < 0) {
                                                first = 0;
                                            }
                                            ArgAccessors.setSlot2Int(dialogProg, first);
                                        }
                                        ArgAccessors.setSlot1Int(dialogProg, idx);
                                    }
                                    QueryMap table = screen.getResourceTable();
                                    table.addValue(this.resultIndex, dialogProg.getSlot(0, null), this.dialogNode);
                                    screen.addNode(this.dialogNode);
                                }
                                this.dialogNode = null;
                                inSelect = 0;
                                continue;
                            case 12: {
                                this.inOption = 0;
                                ObjectList entries = ArgAccessors.getList(this.dialogNode.getProgram(), null);
                                TextBuffer label = textBuffer.copy();
                                TextBuffer value = new TextBuffer(null);
                                value.append(optionValue);
                                ScreenBridge.disposeIfNeeded(optionValue);
                                optionValue = null;
                                Object[] entry = {label, value};
                                textBuffer.clear();
                                entries.add(entry);
                                if (optionSelected == 1) {
                                    ArgAccessors.setSlot0Int(this.dialogNode.getProgram(), entries.size - 1);
                                }
                                continue;
                            }
                            case 15:
                                ScreenBridge.disposeIfNeeded(gridNode);
                                gridNode = null;
                                continue;
                            case 16:
                                overlayScreen = null;
                                continue;
                            case 18:
                                groupFlag = 0;
                                continue;
                            case 22: {
                                skipping = 0;
                                char[] skipped = new char[pos - 1 - skipStart];
                                System.arraycopy(code, skipStart, skipped, 0, skipped.length);
                                this.data.subPage.code = skipped;
                                continue;
                            }
                            case 27:
                                selectedNode = null;
                                continue;
                            default:
                                continue;
                        }
                    }
                    case 2: {
                        // plain text chunk
                        int chunkLen = header & 0x3fff;
                        if (skipping == 1) {
                            pos += chunkLen;
                            continue;
                        }
                        if (groupFlag == 1) {
                            TextBuffer title = TextBuffer.wrap(code, pos, chunkLen);
                            this.data.appendTitle(title);
                            ScreenBridge.disposeIfNeeded(title);
                        } else if (selectedNode == null && (inSelect == 0 || this.inOption == 1)) {
                            textBuffer.appendCharRange(code, pos, chunkLen);
                        }
                        pos += chunkLen;
                        continue;
                    }
                    default:
                        continue;
                }
            }

            while (this.nodeStack.size > 0) {
                Widget2 parentNode = (Widget2) this.nodeStack.pop();
                screen = parentNode.parent;
            }
            flushPending();

            // saved variables: names first, then the stored game state
            byte[] blocks;
            if (baseOffset == 0 && this.data.getDataBlocks().length > 0 && (blocks = this.data.getDataBlocks()[0]) != null && blocks.length > 0) {
                ObjectList listenerNames = new ObjectList();
                ByteStream stream = new ByteStream(blocks);
                int blockCount = stream.readInt();
                if (blockCount > 0) {
                    for (int bi = 0; bi < blockCount; bi++) {
                        char[] varName = new char[stream.readInt()];
                        for (int si = 0; si < varName.length; si++) {
                            varName[si] = (char) stream.readShort();
                        }
                        TextBuffer keyBuf = new TextBuffer(varName);
                        listenerNames.add(new Object[]{keyBuf, null});
                    }
                    this.data.commandStack = listenerNames;
                }
                GameSession session = new GameSession(1);
                this.data.setListener(session);
                int rawLength = stream.readInt();
                if (rawLength > 0) {
                    byte[] raw = new byte[rawLength];
                    int failed = 0;
                    int bytesRead;
                    for (int totalRead = 0; totalRead < rawLength; totalRead += bytesRead) {
                        if ((bytesRead = stream.readIntoRange(raw, totalRead, rawLength - totalRead)) == -1) {
                            failed = 1;
                            break;
                        }
                    }
                    if (failed == 1) {
                        ScreenBridge.disposeIfNeeded(raw);
                        ScreenBridge.disposeIfNeeded(stream);
                        ScreenBridge.disposeIfNeeded(listenerNames);
                        this.data.setListener((GameSession) null);
                    } else {
                        Object[] saved = session.loadGame(raw);
                        ScreenBridge.disposeIfNeeded(raw);
                        if (saved != null) {
                            for (int si = 0; si < saved.length; si++) {
                                Object[] savedEntry = (Object[]) saved[si];
                                TextBuffer matchName = new TextBuffer(null);
                                matchName.appendChars((char[]) savedEntry[0]);
                                for (int li = 0; li < listenerNames.size; li++) {
                                    Object[] listenerEntry = (Object[]) listenerNames.get(li);
                                    if (listenerEntry[1] == null) {
                                        TextBuffer listenerName = (TextBuffer) listenerEntry[0];
                                        if (matchName.compareFrom(listenerName, 1) == 0) {
                                            listenerEntry[1] = new int[]{((int[]) savedEntry[1])[0]};
                                            break;
                                        }
                                    }
                                }
                                ScreenBridge.disposeIfNeeded(matchName);
                            }
                        }
                    }
                }
            }

            screen.getRootNode().layout(1);
            this.data.compiled = 1;
            state = 0;
            if (showGrid == 1) {
                GameCanvas2.instance.showProgress(null, null, -1);
            }
            return;
        } catch (Throwable t) {
            return;
        }
    }

    // ============================================================
    // Text emission
    // ============================================================

    /** Turn the accumulated text into a text or link node. */
    private void flushPending() {
        if (this.inOption == 0) {
            if (this.textBuffer.length == 0) {
                return;
            }
            TextBuffer trimmed = this.textBuffer.copy();
            if (this.textBuffer.length == 1 && trimmed.trim().length == 0) {
                if (screen.isLocked() == 1 || screen.isEditing() == 1 || screen.childCount() == 1) {
                    ScreenBridge.disposeIfNeeded(trimmed);
                    this.textBuffer.clear();
                }
                return;
            }
            ScreenBridge.disposeIfNeeded(trimmed);

            short nodeType = -1;
            if (activeNode != null) {
                nodeType = activeNode.typeId;
            }

            switch (nodeType) {
                case 1: {
                    Widget2 linkNode = new Widget2(screen, 0, 0, 0, UiResources.glyphBases[GlobalState.fontIndex]);
                    CommandList linkProgram = new CommandList(1);
                    ValueHolder srHolder = new ValueHolder(3, this.textBuffer.toCharArray());
                    linkProgram.setObject(0, srHolder);
                    linkProgram.setInt(0, 0);
                    linkProgram.setInt(1, this.textBuffer.length);
                    linkNode.copyAttributes(activeNode);
                    if (boldFlag == 1) {
                        linkNode.node.setFontWeight(12);
                    }
                    if (italicFlag == 1) {
                        linkNode.node.setFontStyle(1);
                    }
                    linkNode.setScript(linkProgram);

                    TextBuffer targetText = (TextBuffer) activeNode.getAttribute(273);
                    if (targetText != null) {
                        linkNode.getParentPanel().resolveName(targetText, linkNode);
                    }
                    int[] keyCode = (int[]) activeNode.getAttribute(274);
                    if (keyCode != null) {
                        linkNode.getParentPanel().setKey(keyCode[0], linkNode);
                    }
                    linkNode.typeId = (short) 1;

                    // inherited style names of the enclosing nodes
                    ObjectList existing = new ObjectList();
                    for (Widget2 topNode = screen.getRootNode(); topNode != null; topNode = topNode.parent.getRootNode()) {
                        ObjectList labels = topNode.sourceList;
                        if (labels != null) {
                            for (int li = 0; li < labels.size; li++) {
                                int nameId = ((int[]) labels.get(li))[0];
                                if (screen.findStyle(-1, nameId) != null) {
                                    int[] val = {nameId};
                                    linkNode.getParentPanel().add(val);
                                    existing.add(val);
                                }
                            }
                        }
                        if (topNode.parent == null) {
                            break;
                        }
                    }
                    existing.insert(new int[]{0}, 0);

                    Widget2 displayNode = screen.getRootNode();
                    int placed = 0;
                    for (; displayNode != null; displayNode = displayNode.parent.getRootNode()) {
                        ObjectList dlabels = displayNode.sourceList;
                        if (dlabels != null) {
                            for (int di = 0; di < dlabels.size; di++) {
                                int nameId = ((int[]) dlabels.get(di))[0];
                                if (screen.findStyle(1, nameId) != null) {
                                    int[] val = {nameId};
                                    linkNode.getParentPanel().add(val);
                                    existing.insert(val, placed);
                                    placed++;
                                }
                            }
                        }
                        if (displayNode.parent == null) {
                            break;
                        }
                    }

                    linkNode.setSourceList(existing);
                    if (gridNode != null) {
                        linkNode.node.copyFrom(gridNode.node);
                    }
                    linkNode.setHeight(UiResources.glyphBases[linkNode.node.getFontSize()]);
                    screen.addNode(linkNode);
                    break;
                }
                default: {
                    Widget2 defNode = new Widget2(screen, 0, 0, 0, UiResources.glyphBases[GlobalState.fontIndex]);
                    defNode.typeId = (short) 127;
                    CommandList defProgram = new CommandList(1);
                    ValueHolder defSr = new ValueHolder(3, this.textBuffer.toCharArray());
                    defProgram.setObject(0, defSr);
                    defProgram.setInt(0, 0);
                    defProgram.setInt(1, this.textBuffer.length);
                    defNode.setScript(defProgram);
                    if (boldFlag == 1) {
                        defNode.node.setFontWeight(12);
                    }
                    if (italicFlag == 1) {
                        defNode.node.setFontStyle(1);
                    }
                    if (gridNode != null) {
                        defNode.node.copyFrom(gridNode.node);
                    }
                    defNode.setHeight(UiResources.glyphBases[defNode.node.getFontSize()]);
                    screen.addNode(defNode);
                    break;
                }
            }
            this.textBuffer.clear();
        }
    }

    // ============================================================
    // Encoding helpers
    // ============================================================

    /** Append a text chunk command to an encoded buffer. */
    public static void appendText(TextBuffer target, TextBuffer text) {
        target.appendChar((char) (0x8000 | text.length));
        char[] chars = text.toCharArray();
        target.appendChars(chars);
        ScreenBridge.disposeIfNeeded(chars);
    }

    /** Append an empty line-break element to an encoded buffer. */
    public static void appendLineBreak(TextBuffer target) {
        target.appendChar('\u0100');
        target.appendChar('\u4100');
    }

    // ============================================================
    // Lifecycle
    // ============================================================

    /** Free all resources held by this parser. */
    public final void reset() {
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        if (screenShared == 0) {
            ScreenBridge.disposeIfNeeded(screen);
            screen = null;
            ScreenBridge.disposeIfNeeded(queryMap);
            queryMap = null;
        }
        ScreenBridge.disposeIfNeeded(activeNode);
        activeNode = null;
        ScreenBridge.disposeIfNeeded(gridNode);
        gridNode = null;
        ScreenBridge.disposeIfNeeded(callbacks);
        callbacks = null;
        while (this.namedNodes.size > 0) {
            Object[] entry = (Object[]) this.namedNodes.pop();
            ScreenBridge.disposeIfNeeded(entry[0]);
            entry[0] = null;
            ScreenBridge.disposeIfNeeded(entry);
        }
        ScreenBridge.disposeIfNeeded(this.namedNodes);
        this.namedNodes = null;
        ScreenBridge.disposeIfNeeded(textBuffer);
        textBuffer = null;
        while (this.nodeStack.size > 0) {
            ScreenBridge.disposeIfNeeded((Widget2) this.nodeStack.pop());
        }
        ScreenBridge.disposeIfNeeded(this.nodeStack);
        this.nodeStack = null;
        ScreenBridge.disposeIfNeeded(linkSuffix);
        linkSuffix = null;
    }
}
