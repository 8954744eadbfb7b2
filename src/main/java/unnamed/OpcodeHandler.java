/*
 * Executes numbered script opcodes for a GameSession. executeOpcode reads the argument arrays and
 * counts held in engine.engine and performs the one action chosen by the switch. It returns a
 * plain int, or Integer.MIN_VALUE when the answer was placed in stringResult, or -2147483647 when
 * it was placed in objectResult. Many cases act on the widget of the active touch target: they
 * look up named attribute entries in its resource table to read or set node slots, scroll, or
 * search text, while others call the session channel, the current node tree, network requests or
 * text utilities. Strings handed back are usually also passed to engine.pushObject, and temporary
 * buffers are released with ScreenBridge.disposeIfNeeded before returning; findPosition serves
 * opcode 23, and releaseHandle, called by opcode 9, clears handleTable entries and queues their
 * indices in freeHandleSlots.
 */
package unnamed;

import dalroria.GameParser;
import dalroria.SCDOMElement;
import dalroria.SCGameForm;
import dalroria.SCV8Array;
import dalroria.SCV8String;

/*
 * OpcodeHandler - JS opcode 派发执行器
 */
public final class OpcodeHandler extends Resettable {

    /**
     * engine.engine holds the argument slots and the stringResult and objectResult fields; engine.state2
     * holds per-script state such as handles and frames.
     */
    public GameSession engine;

    /**
     * 执行指定 opcode
     * 返回 Integer.MIN_VALUE 表示结果放在 stringResult 中，-2147483647 表示结果放在 objectResult 中
     * @param op opcode 号
     * @return 执行结果
     */
    public final int executeOpcode(int op) {
        // top is the number of integer arguments, so ints[top-1] is the last valid one. Every case
        // reads these snapshots, except 49 to 51, which reread through
        // engine.state2.networkRequests.owner.engine. An opcode that returns a plain int must never
        // produce Integer.MIN_VALUE or -2147483647, because the caller reads those two values as
        // "result in stringResult" and "result in objectResult".
        int top = engine.engine.intArgCount;
        // count = 字符串参数数量, depth = 对象参数数量
        int count = engine.engine.stringArgCount;
        int depth = engine.engine.objectArgCount;
        // No case checks the counts before indexing these arrays. For example, case 7 always reads
        // ints[0], ints[1] and strings[0] to strings[2], so the caller must supply at least as
        // many arguments as the chosen opcode reads.
        int[] ints = engine.engine.ints;
        char[][] strings = engine.engine.strings;
        Object[] objects = engine.engine.objects;

        // Opcode 0 returns 0 without entering the switch. This is the same value the default
        // branch gives for numbers with no case of their own, such as 13 or 17.
        if (op == 0) {
            return 0;
        }

        switch (op) {
        // The string argument wins when exactly one is given, and a single object argument is used
        // only otherwise. With neither shape, text stays null and is handed to appendChars as is.
        case 1: {
            char[] text = null;
            if (count == 1) {
                // 单个字符串参数：直接取 strings[0]
                text = strings[0];
            } else if (depth == 1) {
                // 单个对象参数：通过 SCV8String 转换为 char[]
                SCV8String scv8 = (SCV8String) engine.engine.objects[0];
                if (scv8 != null) {
                    text = scv8.toChars();
                }
            }
            TextBuffer textBuf = new TextBuffer(null);
            textBuf.appendChars(text);
            // The buffer is disposed as soon as send returns, so it lives only for this one call.
            GameCanvas2.instance.session.send(1, textBuf);
            ScreenBridge.disposeIfNeeded(textBuf);
            return 0;
        }
        case 2: {
            // The property named by uaName is read, and unknownName is the fallback when it is
            // absent.
            char[] value = ScreenBridge.getAppProperty2(GameCanvas2.instance.config.uaName,
                    GameCanvas2.instance.config.unknownName);
            // This is an identity test. When the fallback array itself comes back, it is cloned,
            // so the config's own array is never the one stored in stringResult and pushed.
            if (value == GameCanvas2.instance.config.unknownName) {
                value = TextUtil.cloneChars(value);
            }
            engine.engine.stringResult = value;
            engine.pushObject(value);
            return Integer.MIN_VALUE;
        }
        case 3: {
            char[] header = null;
            // There are three outcomes. A non-empty headerB is copied and pushed. Otherwise, a
            // parser in listener mode 1 yields the one-character string "1", which is not pushed.
            // Otherwise the shared empty array is returned, also not pushed.
            if (GlobalState.headerB != null && GlobalState.headerB.length > 0) {
                header = GlobalState.headerB.toCharArray();
                engine.pushObject(header);
            } else if (engine.getParser() != null
                    && engine.getParser().getListenerMode() == 1) {
                header = new char[1];
                header[0] = '1';
            } else {
                header = GameSession.EMPTY_CHARS;
            }
            engine.engine.stringResult = header;
            return Integer.MIN_VALUE;
        }
        case 4: {
            char[] header;
            // Unlike case 3, only null is tested here. An empty headerC therefore still produces a
            // freshly pushed zero-length array rather than EMPTY_CHARS.
            if (GlobalState.headerC != null) {
                header = GlobalState.headerC.toCharArray();
                engine.pushObject(header);
            } else {
                header = GameSession.EMPTY_CHARS;
            }
            engine.engine.stringResult = header;
            return Integer.MIN_VALUE;
        }
        case 5: {
            // Case 5 clears input and reports a null object. Case 6 reports the same null object
            // but leaves input alone.
            GameCanvas2.instance.resetInput();
            engine.engine.objectResult = null;
            return -2147483647;
        }
        case 6: {
            engine.engine.objectResult = null;
            return -2147483647;
        }
        case 7: {
            // The first two ints are always read. The third is read only when exactly three are
            // present and is 0 otherwise, so top = 2 passes 0 as the last dialog argument.
            int intArg0 = ints[0];
            int intArg1 = ints[1];
            int intArg2 = 0;
            if (top == 3) {
                intArg2 = ints[2];
            }
            GameCanvas2.instance.resetInput();
            // Input is reset before the dialog opens. The three string slots are passed whether or
            // not count reaches three.
            char[] chars = ScreenBridge.showInputDialog(strings[0], strings[1],
                    strings[2], intArg0, intArg1, intArg2);
            // A null dialog result becomes the shared empty array, so stringResult is never left null.
            // Only a real result is pushed.
            if (chars != null) {
                engine.pushObject(chars);
                engine.engine.stringResult = chars;
            } else {
                engine.engine.stringResult = GameSession.EMPTY_CHARS;
            }
            return Integer.MIN_VALUE;
        }
        case 8: {
            GameCanvas2.instance.resetInput();
            engine.engine.stringResult = GameSession.EMPTY_CHARS;
            return Integer.MIN_VALUE;
        }
        case 9: {
            // Every string argument is released as kind 0 and every object argument as kind 1, and
            // each slot is nulled afterwards. With count 2 and depth 1 this makes three
            // releaseHandle calls and leaves strings[0], strings[1] and objects[0] null.
            for (int j = 0; j < count; j++) {
                releaseHandle(strings[j], 0);
                strings[j] = null;
            }
            for (int j = 0; j < depth; j++) {
                releaseHandle(objects[j], 1);
                objects[j] = null;
            }
            return 0;
        }
        case 10:
            break;
        case 11:
            // The job runs with two string arguments or with two SCV8String objects, and its int
            // result is returned directly. Any other mix, such as one string and one object,
            // returns 0 without running anything.
            if (count == 2) {
                return ScreenBridge.runBackgroundJob(strings[0], strings[1], 0);
            }
            if (depth == 2) {
                return ScreenBridge.runBackgroundJob(
                        ((SCV8String) objects[0]).toChars(),
                        ((SCV8String) objects[1]).toChars(), 0);
            }
            return 0;
        case 12: {
            // Always answers with the shared empty string.
            engine.engine.stringResult = GameSession.EMPTY_CHARS;
            return Integer.MIN_VALUE;
        }

        // Builds the value of a named field. strings[0] names an attribute group in the resource
        // table and strings[1] names an entry inside it. The values of that entry's nodes are then
        // joined into one string.
        case 14: {
            TextBuffer buf0 = new TextBuffer(null);
            buf0.appendChars(strings[0]);
            TextBuffer buf1 = new TextBuffer(null);
            buf1.appendChars(strings[1]);
            // The target widget comes from the top touch target, or from the overlay target while
            // modalActive reports 1. Cases 15, 16, 18 to 23, 30, 42 and 45 repeat this same
            // choice.
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }

            Widget widget = frame.host;
            QueryMap ht = widget.getResourceTable();
            // Each element of the returned list is an Object[] pair: the entry name as a
            // TextBuffer and an ObjectList of its nodes. A null list means the group name was not
            // found, and the answer is then empty.
            ObjectList list = ht.findAttributes(buf0);
            ScreenBridge.disposeIfNeeded(buf0);
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    Object[] arr = (Object[]) list.get(i);
                    TextBuffer buf_valid = (TextBuffer) arr[0];
                    // A compareFrom result of 0 counts as a match. Only the first matching entry
                    // is used, and this branch always returns.
                    if (buf_valid.compareFrom(buf1, 1) == 0) {
                        TextBuffer buf_val = new TextBuffer(null);
                        ObjectList data = (ObjectList) arr[1];
                        int argType = -1;
                        for (int j = 0; j < data.size; j++) {
                            Widget2 node = (Widget2) data.get(j);
                            if (node.typeId == 10) {
                                CommandList program = node.getProgram();
                                argType = program.getInt(3, -1);
                                // A typeId 10 node whose slot 3 is neither 4 nor 5 always appends
                                // its slot 1 text. For 4 or 5, the text is appended only when slot
                                // 4 is 1, and value 4 adds a comma after it. For example, three
                                // nodes with slot 3 = 4, slot 4 values 1, 0, 1 and texts a, b, c
                                // build "a,c,".
                                if (argType != 4 && argType != 5) {
                                    program = node.getProgram();
                                    buf_val.append(program.getSlot(1, null));
                                } else {
                                    program = node.getProgram();
                                    int enabled = program.getInt(4, -1);
                                    if (enabled == 1) {
                                        program = node.getProgram();
                                        buf_val.append(program.getSlot(1,
                                                null));
                                        if (argType == 4) {
                                            buf_val.appendChar(',');
                                        }
                                    }
                                }
                            } else if (node.typeId == 11) {
                                // A typeId 11 node replaces everything gathered so far, rather
                                // than appending to it. It takes the list item selected by its
                                // slot 0 and uses a copy of that item's second element, or empty
                                // text when that element is null.
                                ObjectList buf_list = ArgAccessors.getList(node.getProgram(), null);
                                if (buf_list != null) {
                                    CommandList program = node.getProgram();
                                    Object[] arr2 = (Object[]) buf_list
                                            .get(program.getInt(0, -1));
                                    ScreenBridge.disposeIfNeeded(buf_val);
                                    if (arr2[1] != null) {
                                        buf_val = ((TextBuffer) arr2[1]).copy();
                                    } else {
                                        buf_val = new TextBuffer(null);
                                    }
                                }
                            }
                        }
                        char[] separator = new char[] { ',' };
                        // argType keeps the slot 3 value of the last typeId 10 node visited. The
                        // trailing comma is dropped only when that value is 4, so the example
                        // "a,c," becomes "a,c".
                        if (buf_val.endsWithChars(separator) == 1 && argType == 4) {
                            // 去掉结尾多余的逗号
                            buf_val.assign(buf_val.substringRange(0,
                                    buf_val.length - 1));
                        }
                        ScreenBridge.disposeIfNeeded(separator);
                        // The characters are copied out before the buffer is disposed, and that
                        // copy is what gets stored and pushed.
                        char[] val = buf_val.toCharArray();
                        ScreenBridge.disposeIfNeeded(buf_val);
                        engine.engine.stringResult = val;
                        engine.pushObject(val);
                        ScreenBridge.disposeIfNeeded(buf1);
                        return Integer.MIN_VALUE;
                    }
                }
                // The group exists but no entry name matched strings[1], so the answer is the
                // empty string.
                engine.engine.stringResult = GameSession.EMPTY_CHARS;
                return Integer.MIN_VALUE;
            }
            engine.engine.stringResult = GameSession.EMPTY_CHARS;
            return Integer.MIN_VALUE;
        }
        // Reads the slot 4 flag of a named entry's nodes, with 0 as the default. With exactly one
        // int and two strings, ints[0] selects a single node. Otherwise the answer is 1 as soon as
        // any node's flag is 1.
        case 15: {
            boolean check = false;
            int index = -1;
            if (top == 1 && count == 2) {
                check = true;
                index = ints[0];
            }
            TextBuffer buf0 = new TextBuffer(null);
            buf0.appendChars(strings[0]);
            TextBuffer buf1 = new TextBuffer(null);
            buf1.appendChars(strings[1]);
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }

            Widget widget = frame.host;
            QueryMap table = widget.getResourceTable();
            ObjectList list = table.findAttributes(buf0);
            ScreenBridge.disposeIfNeeded(buf0);
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    Object data0[] = (Object[]) list.get(i);
                    TextBuffer buf2 = (TextBuffer) data0[0];
                    if (buf2.compareFrom(buf1, 1) == 0) {
                        ObjectList data = (ObjectList) data0[1];
                        // In the unindexed mode the loop returns only the value 1. Nodes whose
                        // flag is not 1 let the search go on to later entries, and the case falls
                        // through to 0.
                        if (check != true) {
                            for (int j = 0; j < data.size; j++) {
                                Widget2 node = (Widget2) data.get(j);
                                CommandList pl = node.getProgram();
                                int enabled = pl.getInt(4, 0);
                                if (enabled == 1) {
                                    ScreenBridge.disposeIfNeeded(buf1);
                                    return enabled;
                                }
                            }
                        } else if (index >= 0 && index < data.size) {
                            Widget2 node = (Widget2) data.get(index);
                            ScreenBridge.disposeIfNeeded(buf1);
                            CommandList pl = node.getProgram();
                            return pl.getInt(4, 0);
                        }
                    }
                }
                return 0;
            }
            return 0;
        }
        // Writes a value into a named entry. strings[2] serves two purposes: it is split on commas
        // into "index:value" pieces for slot 3 value 4, and it is used whole for the other node
        // kinds.
        case 16: {
            TextBuffer buf0 = new TextBuffer(null);
            buf0.appendChars(strings[0]);
            TextBuffer buf1 = new TextBuffer(null);
            buf1.appendChars(strings[1]);
            TextBuffer buf2 = new TextBuffer(null);
            buf2.appendChars(strings[2]);
            ObjectList list = buf2.splitByChar(',');
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }

            Widget widget = frame.host;
            QueryMap table = widget.getResourceTable();
            ObjectList list2 = table.findAttributes(buf0);
            ScreenBridge.disposeIfNeeded(buf0);
            if (list2 != null) {
                for (int i = 0; i < list2.size; i++) {
                    Object[] data0 = (Object[]) list2.get(i);
                    TextBuffer buf3 = (TextBuffer) data0[0];
                    if (buf1.compareFrom(buf3, 1) == 0) {
                        ObjectList data = (ObjectList) data0[1];
                        for (int j = 0; j < data.size; j++) {
                            Widget2 node = (Widget2) data.get(j);
                            short nodeType = node.typeId;
                            if (nodeType == 10) {
                                CommandList pl = node.getProgram();
                                int argType = pl.getInt(3, -1);
                                if (argType == 4) {
                                    // 在 "序号:值" 列表中查找当前序号
                                    TextBuffer indexText = TextUtil.intToString(j);
                                    boolean found = false;
                                    int value = 0;
                                    for (int k = 0; k < list.size; k++) {
                                        TextBuffer entry = (TextBuffer) list.get(k);
                                        ObjectList pair = entry.splitByChar(':');
                                        boolean flag = false;
                                        TextBuffer key = (TextBuffer) pair.get(0);
                                        if (indexText.compareFrom(key, 1) == 0) {
                                            found = true;
                                            if (pair.get(1) != null) {
                                                // The stored number is TextUtil.getTextLength of the
                                                // text after the colon. A piece with no text after
                                                // its colon keeps value 0.
                                                value = TextUtil
                                                        .getTextLength((TextBuffer) pair
                                                                .get(1));
                                            }
                                            flag = true;
                                        }
                                        // Every split piece is disposed whether or not it matched.
                                        // The loop stops only after the matching piece has been
                                        // disposed.
                                        while (pair.size > 0) {
                                            ScreenBridge.disposeIfNeeded((TextBuffer) pair
                                                    .pop());
                                        }

                                        ScreenBridge.disposeIfNeeded(pair);

                                        if (flag == true) {
                                            break;
                                        }
                                    }
                                    // A node whose position has no key in the list keeps its
                                    // previous slot 4 value, because the write happens only when a
                                    // key matched.
                                    if (found == true) {
                                        ArgAccessors.setSlot4Int(node.getProgram(),
                                                value);
                                    }
                                    ScreenBridge.disposeIfNeeded(indexText);
                                } else if (argType == 5) {
                                    pl = node.getProgram();
                                    TextBuffer buf4 = pl.getSlot(1, null);
                                    if (buf4 != null
                                            && buf4.compareFrom(buf2, 1) == 0) {
                                        table.updateAttributes(node, 1);
                                        break;
                                    }
                                } else {
                                    // Any other slot 3 value, including the -1 default, simply
                                    // overwrites slot 1 with the whole strings[2].
                                    ArgAccessors.setSlot1Text(node.getProgram(), buf2);
                                }
                            } else if (nodeType == 11) {
                                ObjectList argList = ArgAccessors
                                        .getList(node.getProgram(), null);
                                // A typeId 11 node that has no item list is skipped.
                                if (argList == null) {
                                    continue;
                                }

                                for (int k = 0; k < argList.size; k++) {
                                    Object[] entry = (Object[]) argList
                                            .get(k);
                                    TextBuffer buf4 = (TextBuffer) entry[1];
                                    if (buf4 != null
                                            && buf4.compareFrom(buf2, 1) == 0) {
                                        // The first entry whose text equals the whole string is
                                        // selected. The first visible row then starts three entries earlier,
                                        // clamped at 0: k = 5 clips from 2, and k = 1 clips from
                                        // 0.
                                        ArgAccessors.setSlot0Int(node.getProgram(),
                                                k);
                                        ArgAccessors.setSlot1Int(node.getProgram(), k);
                                        int first = k - 3;
                                        if (first < 0) {
                                            first = 0;
                                        }
                                        ArgAccessors.setSlot2Int(node.getProgram(), first);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Case 16 has a single exit, so the split pieces and the temporary buffers are
            // released here on every path, including when the group was not found.
            while (list.size > 0) {
                ScreenBridge.disposeIfNeeded((TextBuffer) list.pop());
            }
            ScreenBridge.disposeIfNeeded(list);
            ScreenBridge.disposeIfNeeded(buf1);
            ScreenBridge.disposeIfNeeded(buf2);
            return 0;
        }

        // Sets slot 1 text of the single node registered under the name strings[0]. A name with no
        // node is ignored and still returns 0.
        case 18: {
            TextBuffer buf1 = new TextBuffer(null);
            buf1.appendChars(strings[0]);
            TextBuffer buf2 = new TextBuffer(null);
            buf2.appendChars(strings[1]);
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }

            Widget widget = frame.host;
            QueryMap table = widget.getResourceTable();
            Widget2 node = table.findValue(buf1);
            ScreenBridge.disposeIfNeeded(buf1);
            if (node != null) {
                ArgAccessors.setSlot1Text(node.getProgram(), buf2);
            }
            ScreenBridge.disposeIfNeeded(buf2);
            return 0;
        }
        // Reads back the slot 1 text written by case 18. The returned copy is pushed only when the
        // text exists.
        case 19: {
            TextBuffer buf1 = new TextBuffer(null);
            buf1.appendChars(strings[0]);
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }

            Widget widget = frame.host;
            QueryMap table = widget.getResourceTable();
            Widget2 node = table.findValue(buf1);
            ScreenBridge.disposeIfNeeded(buf1);
            // stringResult defaults to empty first, so a missing node or a node without text still yields
            // "".
            engine.engine.stringResult = GameSession.EMPTY_CHARS;
            if (node != null) {
                CommandList pl = node.getProgram();
                TextBuffer buf2 = pl.getSlot(1, null);
                if (buf2 != null) {
                    engine.engine.stringResult = buf2.toCharArray();
                    engine.pushObject(engine.engine.stringResult);
                }
            }
            return Integer.MIN_VALUE;
        }
        case 20: {
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }
            Widget widget = frame.host;
            // The offset is returned as a plain int. It is the same value case 22 subtracts to
            // turn an absolute target into a relative one.
            return widget.getScrollOffset();
        }
        case 21: {
            int focus = ints[0];
            // Navigation.action is set to 4 before scrolling, in both this case and the next.
            Navigation.action = 4;
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }
            Widget widget = frame.host;
            // ints[0] is a relative amount, passed as is, and the result of scrollBy is returned.
            return widget.scrollBy(focus);
        }
        case 22: {
            int focus = ints[0];
            Navigation.action = 4;
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }
            Widget widget = frame.host;
            // The target is taken relative to the scroll offset, so the widget scrolls to it. With
            // focus 10 and an offset of 4, the widget scrolls by 6.
            int focus1 = focus - widget.getScrollOffset();
            return widget.scrollBy(focus1);
        }
        // Searches the active widget's nodes for text containing strings[0] at a position greater
        // than ints[0], scrolls there, and returns that position.
        case 23: {
            TextBuffer buf1 = new TextBuffer(null);
            buf1.appendChars(strings[0]);
            int focus = ints[0];
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }
            Widget widget = frame.host;
            int position = findPosition(buf1, widget.getFirstNode(), focus);
            // Only a non-negative position causes a scroll. Any negative outcome is reported as
            // -1.
            if (position >= 0) {
                widget.scrollTo(position);
            } else {
                position = -1;
            }
            ScreenBridge.disposeIfNeeded(buf1);
            return position;
        }
        case 24: {
            TextBuffer text0 = new TextBuffer(null);
            text0.appendChars(strings[0]);
            TextBuffer text1 = new TextBuffer(null);
            text1.appendChars(strings[1]);
            TextBuffer text2 = new TextBuffer(null);
            text2.appendChars(strings[2]);
            TextBuffer text3 = new TextBuffer(null);
            text3.appendChars(strings[3]);
            // The four strings go to matchRange in argument order, and its int result is returned
            // as is.
            int result = GameCanvas2.instance.session.matchRange(text0, text1, text2,
                    text3);
            ScreenBridge.disposeIfNeeded(text0);
            ScreenBridge.disposeIfNeeded(text1);
            ScreenBridge.disposeIfNeeded(text2);
            ScreenBridge.disposeIfNeeded(text3);
            return result;
        }
        case 25: {
            TextBuffer text0 = new TextBuffer(null);
            text0.appendChars(strings[0]);
            // Only the second argument comes from the script. The source, start and end are taken
            // from the config.
            int result = GameCanvas2.instance.session.matchRange(GameCanvas2.instance.config.rangeSource, text0,
                    GameCanvas2.instance.config.rangeStart, GameCanvas2.instance.config.rangeEnd);
            ScreenBridge.disposeIfNeeded(text0);
            return result;
        }
        case 26: {
            TextBuffer text0 = new TextBuffer(null);
            text0.appendChars(strings[0]);
            // ints[0] selects the variable and strings[0] supplies its new text.
            GameCanvas2.setVarValue(ints[0], text0);
            ScreenBridge.disposeIfNeeded(text0);
            return 0;
        }
        case 27: {
            TextBuffer text0 = new TextBuffer(null);
            text0.appendChars(strings[0]);
            // The looked-up buffer is disposed after its characters are copied. A null lookup
            // yields the empty string, which is not pushed.
            TextBuffer value = GameCanvas2.lookupValue(ints[0], text0);
            if (value != null) {
                engine.engine.stringResult = value.toCharArray();
                engine.pushObject(engine.engine.stringResult);
            } else {
                engine.engine.stringResult = GameSession.EMPTY_CHARS;
            }
            ScreenBridge.disposeIfNeeded(text0);
            ScreenBridge.disposeIfNeeded(value);
            return Integer.MIN_VALUE;
        }
        // Returns TextUtil.getTextLength of a single string or single SCV8String argument. It
        // returns -1 when the arguments have neither shape.
        case 28: {
            TextBuffer text0 = null;
            if (count == 1) {
                text0 = new TextBuffer(null);
                text0.appendChars(strings[0]);
            } else if (depth == 1) {
                text0 = new TextBuffer(((SCV8String) objects[0]).toChars());
            }
            if (text0 == null) {
                return -1;
            }
            int result = TextUtil.getTextLength(text0);
            ScreenBridge.disposeIfNeeded(text0);
            return result;
        }
        case 29: {
            // Converts ints[0] to its decimal text, so 42 becomes "42". The result is returned
            // through stringResult and pushed.
            TextBuffer text0 = TextUtil.intToString(ints[0]);
            engine.engine.stringResult = text0.toCharArray();
            engine.pushObject(engine.engine.stringResult);
            ScreenBridge.disposeIfNeeded(text0);
            return Integer.MIN_VALUE;
        }
        // Scans every entry of the resource table, not just one attribute group, for the first
        // entry whose name equals strings[0].
        case 30: {
            TextBuffer text0 = new TextBuffer(null);
            text0.appendChars(strings[0]);
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }
            Widget widget = frame.host;
            QueryMap ht = widget.getResourceTable();
            int found = -1;
            for (int i = 0; i < ht.entries.size; i++) {
                Object[] resTable = (Object[]) ht.entries.get(i);
                TextBuffer buf2 = (TextBuffer) resTable[0];
                if (buf2 != null && buf2.compareFrom(text0, 1) == 0) {
                    found = i;
                    break;
                }
            }
            // buildQuery is called even when nothing matched. In that case it receives -1.
            ht.buildQuery(found);
            ScreenBridge.disposeIfNeeded(text0);
            return 0;
        }
        case 31: {
            // The parser result is dereferenced directly. This case therefore needs
            // engine.getParser() to be non-null, whereas cases 47 and 56 test it first.
            SCGameForm gameform = engine.getParser().getGameForm();
            engine.engine.objectResult = gameform;
            return -2147483647;
        }
        // With ints[0] = 5 and a glyph width of 6 the result is 30. A large product wraps around
        // in int arithmetic.
        case 32:
            // GlobalState.fontIndex must be a valid index into glyphWidths.
            return ints[0]
                    * UiResources.glyphWidths[GlobalState.fontIndex];
        case 33:
            return ScreenBridge.elapsedMillis();
        case 34: {
            // Six ints are copied from currentDateFields in index order 0 to 5, so that array must
            // have at least six elements. setEngine and create(1) are called before the first
            // addInt.
            int[] dateFields = ScreenBridge.currentDateFields();
            SCV8Array scv8Array = new SCV8Array();
            scv8Array.setEngine(engine);
            scv8Array.create(1);
            scv8Array.addInt(dateFields[0]);
            scv8Array.addInt(dateFields[1]);
            scv8Array.addInt(dateFields[2]);
            scv8Array.addInt(dateFields[3]);
            scv8Array.addInt(dateFields[4]);
            scv8Array.addInt(dateFields[5]);
            engine.engine.objectResult = scv8Array;
            engine.pushObject(scv8Array);
            return -2147483647;
        }
        case 35: {
            TextBuffer text0 = new TextBuffer(null);
            text0.appendChars(strings[0]);
            // assign replaces the buffer's contents with the encoded text, and the same buffer is
            // then copied out.
            text0.assign(TextUtil.urlEncode(text0));
            engine.engine.stringResult = text0.toCharArray();
            engine.pushObject(engine.engine.stringResult);
            ScreenBridge.disposeIfNeeded(text0);
            return Integer.MIN_VALUE;
        }
        case 36: {
            // 参数存在返回 0，否则返回 1
            if (depth == 1) {
                Object src = objects[0];
                if (src != null) {
                    return 0;
                }
            } else if (count == 1 && strings[0] != null) {
                return 0;
            }
            return 1;
        }
        case 37:
            // The bound comes straight from ints[0].
            return ScreenBridge.randomBelow(ints[0]);
        case 38: {
            // -2 means that no int argument was given, and -1 is forced when the path starts with
            // '-'. With two strings, "-x" appends a null entry to the tree, "a" alone calls
            // insertPathValue, and "a" with ints[0] = 3 calls insertPathSlot with 3.
            int opId = -2;
            if (top == 1) {
                opId = ints[0];
            }
            if (count < 2) {
                return 0;
            }
            Node node = GameCanvas2.instance.currentTree();
            if (node != null) {
                TextBuffer text0 = new TextBuffer(null);
                text0.appendChars(strings[0]);
                TextBuffer text1 = new TextBuffer(null);
                text1.appendChars(strings[1]);
                if (text0.charAt(0) == '-') {
                    opId = -1;
                }
                if (opId != -1) {
                    if (opId == -2) {
                        node.insertPathValue(text0, text1);
                    } else {
                        node.insertPathSlot(text0, opId, text1);
                    }
                } else {
                    node.entries.add(null);
                }
                ScreenBridge.disposeIfNeeded(text0);
                ScreenBridge.disposeIfNeeded(text1);
            }
            // 1 is returned whenever at least two strings were given, even when there is no
            // current tree and nothing was inserted.
            return 1;
        }
        case 39: {
            // Inserts the path strings[0] into the current tree. It returns 1 whenever one string
            // is present, even without a tree.
            if (count < 1) {
                return 0;
            }
            Node node = GameCanvas2.instance.currentTree();
            if (node != null) {
                TextBuffer text0 = new TextBuffer(null);
                text0.appendChars(strings[0]);
                node.insertPath(text0);
                ScreenBridge.disposeIfNeeded(text0);
            }
            return 1;
        }
        case 40: {
            // The active key is set only when exactly one int is given, and the 1 or 0 result
            // reports whether it was set.
            if (top == 1) {
                GameCanvas2.instance.setActiveKey(ints[0]);
                return 1;
            }
            return 0;
        }
        case 41: {
            TextBuffer text0 = null;
            // Unescapes a single string or SCV8String argument, and the result is stored and
            // pushed.
            if (count == 1) {
                text0 = new TextBuffer(null);
                text0.appendChars(strings[0]);
                text0.assign(TextUtil.unescape(text0));
                engine.engine.stringResult = text0.toCharArray();
                engine.pushObject(engine.engine.stringResult);
            } else if (depth == 1) {
                text0 = new TextBuffer(((SCV8String) objects[0]).toChars());
                text0.assign(TextUtil.unescape(text0));
                engine.engine.stringResult = text0.toCharArray();
                engine.pushObject(engine.engine.stringResult);
            }
            ScreenBridge.disposeIfNeeded(text0);
            return Integer.MIN_VALUE;
        }
        case 42: {
            int size = 0;
            // Counts the nodes of the entry strings[1] inside the group strings[0]. It gives 0
            // when the strings are not exactly two or when either name is not found.
            if (count == 2) {
                TextBuffer text0 = new TextBuffer(null);
                text0.appendChars(strings[0]);
                TextBuffer text1 = new TextBuffer(null);
                text1.appendChars(strings[1]);
                TouchTarget frame = GameCanvas2.instance.topTarget();
                if (GameCanvas2.instance.modalActive() == 1) {
                    frame = GameCanvas2.instance.overlayTarget();
                }
                Widget widget = frame.host;
                QueryMap resTable = widget.getResourceTable();
                ObjectList attrs = resTable.findAttributes(text0);
                if (attrs != null) {
                    for (int j = 0; j < attrs.size; j++) {
                        Object[] column = (Object[]) attrs.get(j);
                        TextBuffer name = (TextBuffer) column[0];
                        if (text1.compareFrom(name, 1) == 0) {
                            ObjectList values = (ObjectList) column[1];
                            size = values.size;
                            break;
                        }
                    }
                }
                ScreenBridge.disposeIfNeeded(text0);
                ScreenBridge.disposeIfNeeded(text1);
                return size;
            }
            return 0;
        }
        case 43: {
            Interpreter state = engine.state2.listener;
            // The listener's delegate replaces it only when the delegate's height is 0. Otherwise
            // the listener's own host widget is searched.
            if (state.delegate != null) {
                if (state.delegate.height == 0) {
                    state = state.delegate;
                }
            }
            Widget host = state.host.host;
            // findNamed receives strings[0] and ints[0], and its result is returned unchanged.
            return host.findNamed(strings[0], ints[0]);
        }
        case 44:
            return 0;
        case 45: {
            TouchTarget frame = GameCanvas2.instance.topTarget();
            if (GameCanvas2.instance.modalActive() == 1) {
                frame = GameCanvas2.instance.overlayTarget();
            }
            Widget host = frame.host;
            Widget2 node = host.getRootNode();
            SCDOMElement scdomElement = new SCDOMElement();
            // rowIndex -1 marks a root node without a registered name. Each later call finds the
            // name through nameOf(rowIndex), so the same root always binds the same name.
            if (node.rowIndex == -1) {
                // 尚未命名：生成 "~uid" + 序号 并注册
                TextBuffer name = new TextBuffer(null);
                char[] prefix = new char[] { '~', 'u', 'i', 'd' };
                name.appendChars(prefix);
                ScreenBridge.disposeIfNeeded(prefix);
                // The current counter value is used and then incremented, so two unnamed roots get
                // consecutive numbers. With a count of 7 the name is "~uid7" and the count becomes
                // 8.
                TextBuffer idText = TextUtil.intToString(IdCounter.count++);
                name.append(idText);
                ScreenBridge.disposeIfNeeded(idText);
                int registered = node.getParentPanel().resolveName(name, node);
                // The registered index is narrowed to short, so values above 32767 wrap to
                // negative ones.
                node.rowIndex = (short) registered;
                scdomElement.setEngine(engine);
                char[] bin = name.toCharArray();
                scdomElement.bindWith(bin);
                ScreenBridge.disposeIfNeeded(bin);
                ScreenBridge.disposeIfNeeded(name);
            } else {
                Widget panel = node.getParentPanel();
                TextBuffer name = panel.nameOf(node.rowIndex);
                scdomElement.setEngine(engine);
                char[] bin = name.toCharArray();
                scdomElement.bindWith(bin);
                ScreenBridge.disposeIfNeeded(bin);
            }
            engine.engine.objectResult = scdomElement;
            engine.pushObject(scdomElement);
            return -2147483647;
        }
        case 46: {
            if (top == 1) {
                // The shift multiplies by 1024; ints[0] = 3 stores 3072. The case then breaks to
                // the shared tail, which clears objectResult.
                engine.state2.cacheBudget = (ints[0] << 10);
            }
            break;
        }
        case 47: {
            // Removes the parser's net-session node from its parent panel. Without a parser
            // nothing is removed, and 0 is returned either way.
            GameParser parser = engine.getParser();
            if (parser != null) {
                Widget2 target = parser.getNetSession();
                Widget widget = target.getParentPanel();
                widget.removeNode(parser.getNetSession());
            }
            return 0;
        }
        case 48: {
            return GameCanvas2.instance.getLastKey();
        }
        case 49: {
            NetworkRequestManager requests = engine.state2.networkRequests;
            // Exactly one object means an SCV8String address, and a null object returns -1 before
            // any connection starts. Any other object count, including zero, uses strings[0]
            // instead.
            int objectCount = requests.owner.engine.objectArgCount;
            int result = 0;
            if (objectCount == 1) {
                char[] param = null;
                SCV8String scv8Str = (SCV8String) requests.owner.engine.objects[0];
                if (scv8Str == null)
                    return -1;
                param = scv8Str.toChars();
                result = requests.startConnection(param);
                ScreenBridge.disposeIfNeeded(param);
            } else {
                result = requests.startConnection(requests.owner.engine.strings[0]);
            }
            return result;
        }
        case 50: {
            NetworkRequestManager requests = engine.state2.networkRequests;
            int objectCount = requests.owner.engine.objectArgCount;
            int result = 0;
            // Two objects mean an SCV8String command id plus an SCV8Array. Otherwise strings[0] is
            // the id and objects[0] is the array, as with one string and one array.
            if (objectCount == 2) {
                char[] param = null;
                SCV8String scv8Str = (SCV8String) requests.owner.engine.objects[0];
                if (scv8Str == null)
                    return -1;
                param = scv8Str.toChars();
                result = requests.buildMessage(param, (SCV8Array) requests.owner.engine.objects[1]);
                ScreenBridge.disposeIfNeeded(param);
            } else {
                char[] cmdId = requests.owner.engine.strings[0];
                result = requests.buildMessage(cmdId, (SCV8Array) requests.owner.engine.objects[0]);
            }
            return result;
        }
        case 51: {
            NetworkRequestManager requests = engine.state2.networkRequests;
            int result = 0;
            // The connection is cancelled only when exactly one int is present, and that int is
            // the connection handle. The result of cancelConnection is returned.
            if (requests.owner.engine.intArgCount == 1) {
                int handle = requests.owner.engine.ints[0];
                result = requests.cancelConnection(handle, 1);
            } else
                result = 0;
            return result;
        }
        case 52: {
            // Cases 52 to 54 each return one of the engine.state2 objects as is, without pushing
            // it.
            engine.engine.objectResult = engine.state2.animationUi;
            return -2147483647;
        }
        case 53: {
            engine.engine.objectResult = engine.state2.gameUiManager;
            return -2147483647;
        }
        case 54: {
            engine.engine.objectResult = engine.state2.board;
            return -2147483647;
        }
        case 55: {
            char[] text = null;
            // A string argument is cloned, so the later disposeIfNeeded(text) affects only this
            // copy and never the caller's argument array.
            if (count == 1) {
                text = TextUtil.cloneChars(strings[0]);
            } else if (depth == 1) {
                text = ((SCV8String) objects[0]).toChars();
            }
            // The text is passed between ints[0] and ints[1] to ints[3], so all four ints must be
            // present.
            int result = TextUtil.measureWithLimit(ints[0], text, ints[1],
                    ints[2], ints[3]);
            ScreenBridge.disposeIfNeeded(text);
            return result;
        }
        case 56: {
            char[] scriptId = null;
            GameParser parser = engine.getParser();
            Widget2 rootNode = null;
            if (parser != null) {
                // The net-session node is the dispatch root when a parser exists. Otherwise the
                // root stays null.
                rootNode = parser.getNetSession();
            }
            if (count == 1) {
                scriptId = TextUtil.cloneChars(strings[0]);
            } else if (depth == 1) {
                scriptId = ((SCV8String) objects[0]).toChars();
            }
            new StringBuffer().append("准备运行脚本包, ID:").append(new String(scriptId))
                    .append(", tm=").append(ScreenBridge.elapsedMillis()).toString();
            Widget widget = engine.state2.listener.host.host;
            // The script id goes to the host widget of the listener interpreter in engine.state2,
            // together with that root.
            widget.dispatch(rootNode, scriptId);
            ScreenBridge.disposeIfNeeded(scriptId);
            return 0;
        }
        case 57: {
            // The global text is cloned before being stored and pushed, so the result is a
            // separate array.
            engine.engine.stringResult = TextUtil.cloneChars(GlobalState.textBuffer);
            engine.pushObject(engine.engine.stringResult);
            return Integer.MIN_VALUE;
        }
        case 58: {
            boolean res = true;
            Object[] dispatchResult;
            char[] payload = null;
            char[] channelName = null;
            // Two argument shapes are accepted: a string payload plus an SCV8String channel name,
            // or two strings in payload, name order. Any other combination returns 0 at once.
            if (count == 1 && depth == 1) {
                payload = TextUtil.cloneChars(strings[0]);
                channelName = ((SCV8String) objects[0]).toChars();
            } else if (count == 2) {
                payload = TextUtil.cloneChars(strings[0]);
                channelName = TextUtil.cloneChars(strings[1]);
            } else {
                return 0;
            }
            {
                TextBuffer buf2 = new TextBuffer(channelName);
                Object inFrame = Channel.newBuffer(0, null, 0);
                Channel session = GameCanvas2.instance.session;
                // The channel name is resolved first. The resolved buffer feeds Channel.call
                // together with a format table holding the flag array {1} and the payload, and it
                // is disposed before execute runs.
                TextBuffer opened = session.resolveUrl(buf2, null);
                int[] flag = new int[] { 1 };
                Object[] formatTable = new Object[] { flag, payload };
                Object profile = Channel.call(opened, 4, 0, null, null,
                        formatTable);
                Object current = GameCanvas2.instance.session.allocate();
                ScreenBridge.disposeIfNeeded(opened);
                // execute receives the channel name, the profile from Channel.call, a freshly
                // allocated object and the empty input buffer made from newBuffer.
                dispatchResult = GameCanvas2.instance.session.execute(4, 12, buf2,
                        null, null, profile, current, inFrame);
                // dispatchResult[1] 为 null 表示失败，释放已分配的资源
                if (dispatchResult[1] == null) {
                    ScreenBridge.disposeIfNeeded(formatTable);
                    ScreenBridge.disposeIfNeeded(payload);
                    Channel.release(profile);
                    Channel.release(current);
                    Channel.release(inFrame);
                    ScreenBridge.disposeIfNeeded(flag);
                    res = false;
                }
                // dispatchResult[0] and the result array itself are disposed on both paths. Only
                // failure releases the profile, allocations, payload and flag, and then 0 is
                // returned instead of 1.
                ScreenBridge.disposeIfNeeded(dispatchResult[0]);
                dispatchResult[0] = null;
                ScreenBridge.disposeIfNeeded(dispatchResult);
                ScreenBridge.disposeIfNeeded(buf2);
            }
            return res ? 1 : 0;
        }
        case 59: {
            char[] name = null;
            if (count == 1) {
                name = TextUtil.cloneChars(strings[0]);
            } else if (depth == 1) {
                name = ((SCV8String) objects[0]).toChars();
            }
            // The name comes from a single string, cloned, or from a single SCV8String, and
            // findChannel's int is returned.
            int result = GameCanvas2.instance.session.findChannel(name);
            ScreenBridge.disposeIfNeeded(name);
            return result;
        }
        case 60: {
            if (count == 1) {
                // One string replaces the stored image request address with a cloned copy. Any
                // other argument count leaves the stored address untouched.
                if (engine.state2.imageRequestUrl != null) {
                    ScreenBridge.disposeIfNeeded(engine.state2.imageRequestUrl);
                    engine.state2.imageRequestUrl = null;
                }
                // Only one image request address is kept, and any previous one is disposed before
                // it is replaced.
                engine.state2.imageRequestUrl = new TextBuffer(TextUtil.cloneChars(strings[0]));
            }
            return 0;
        }
        case 61: {
            if (count == 1) {
                TextBuffer name = new TextBuffer(null);
                name.appendChars(strings[0]);
                TextBuffer buf2 = new TextBuffer(null);
                // The lookup key is the name prefixed with '$', so "hp" becomes "$hp". The plain
                // name is stored only when countRefs returns exactly 1.
                buf2.appendChar('$');
                buf2.append(name);
                if (GameCanvas2.countRefs(buf2) == 1) {
                    GameCanvas2.instance.storeVar(name);
                }
                ScreenBridge.disposeIfNeeded(buf2);
                ScreenBridge.disposeIfNeeded(name);
            }
            return 0;
        }
        case 67: {
            Interpreter state = null;
            // A single int resets the count of the active interpreter and sets its deadline
            // ints[0] * 1000 after elapsedMillis. While a modal is active, the overlay's delegate
            // is used. With ints[0] = 3 the deadline is elapsedMillis() + 3000.
            if (top == 1) {
                if (GameCanvas2.instance.modalActive() == 1) {
                    TouchTarget overlay = GameCanvas2.instance.overlayTarget();
                    state = overlay.getInterpreter().delegate;
                } else {
                    TouchTarget topTarget = GameCanvas2.instance.topTarget();
                    state = topTarget.getInterpreter();
                }
                if (state != null) {
                    state.count = 0;
                    state.setDeadline(ScreenBridge.elapsedMillis() + ints[0] * 1000);
                }
            } else if (count == 1) {
                TextBuffer name = new TextBuffer(null);
                name.appendChars(strings[0]);
                int index = GameCanvas2.instance.session.indexOf(name);
                if (index != -1) {
                    state = GameCanvas2.instance.session.channels[index];
                }
                if (state != null) {
                    state.count = 0;
                    state.setDeadline(ScreenBridge.elapsedMillis() + (top > 0 ? ints[0] : 0) * 1000);
                }
            }
            return 0;

        }
        // Cases 62 to 65 work in plain int arithmetic. Overflow wraps and division truncates
        // toward zero, so 7 / 2 is 3 and -7 / 2 is -3, while a zero divisor throws
        // ArithmeticException.
        case 62:
            return ints[0] + ints[1];
        case 63:
            return ints[0] / ints[1];
        case 64:
            return ints[0] * ints[1];
        case 65:
            return ints[0] - ints[1];
        // Looks up the index of a single string or SCV8String name in the listener's host widget.
        case 66: {
            char[] param = null;
            if (count == 1) {
                param = TextUtil.cloneChars(strings[0]);
            } else if (depth == 1) {
                param = ((SCV8String) objects[0]).toChars();
            }
            Widget widget = engine.state2.listener.host.host;
            int result = widget.indexOfNamed(param);
            ScreenBridge.disposeIfNeeded(param);
            return result;
        }
        case 68: {
            // Config.flag is set before the ending text is sent on channel 1, the same channel
            // case 1 uses.
            Config.flag = 1;
            GameCanvas2.instance.session.send(1, GameCanvas2.instance.config.endingText);
            return 0;
        }
        default:
            return 0;
        }
        // This tail is reached only by cases that break, 10 and 46, and reports a null objectResult.
        engine.engine.objectResult = null;
        return -2147483647;
    }

    /**
     * 在控件树中递归查找文本包含 name 的控件，返回其位置大于 startIndex 的坐标，未找到返回 -1
     */
    private int findPosition(TextBuffer name, Widget2 node, int startIndex) {
        if (node == null) {
            return -1;
        }
        // Siblings are walked through prevSibling, starting from the given node. An active node is
        // searched recursively through the first node of its owner widget, and the first result
        // other than -1 is returned at once.
        for (Widget2 current = node; current != null; current = current.prevSibling) {
            if (current.isActive() == 1) {
                int position = findPosition(name, ((Widget) current.owner).getFirstNode(), startIndex);
                if (position != -1) {
                    return position;
                }
            } else if (current.isSelected() == 1) {
                CommandList pl = current.getProgram();
                if (pl != null) {
                    ValueHolder holder = ArgAccessors.getValueHolder(pl);
                    if (holder != null) {
                        char[] text = holder.getChars();
                        TextBuffer buf2 = new TextBuffer(null);
                        buf2.appendChars(text);
                        if (buf2.indexOf(name) != -1) {
                            int coord = current.computeY(0);
                            if (coord > startIndex) {
                                return coord;
                            }
                        }
                        ScreenBridge.disposeIfNeeded(buf2);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Sets the inherited state back to 0. The write happens only when state differs, so a repeated
     * call changes nothing.
     */
    public final void reset() {
        if (super.state != 0) {
            super.state = 0;
        }
    }

    /**
     * Frees one script-visible handle. For kind 0 the handle is a char[] found by identity in
     * handleTable. For any other kind it is a ScriptObject that carries its own index. Null,
     * EMPTY_CHARS and a negative ScriptObject handle are ignored. The freed index goes into
     * freeHandleSlots inside a one-element int[], reused from spareHandleSlots when one is
     * available.
     */
    public final void releaseHandle(Object handle, int kind) {
        if (kind == 0) {
            if (handle != null) {
                if (handle == GameSession.EMPTY_CHARS)
                    return;
            } else
                return;
            // The search starts at the last index of handleTable.
            int i = engine.state2.handleTable.size - 1;
            // The search runs from the end and stops at the first identity match. If the same
            // array was registered twice, only its latest slot is cleared. An array not found in
            // handleTable is neither queued nor disposed.
            for (; i >= 0; i--) {
                if (engine.state2.handleTable.get(i) == handle) {
                    engine.state2.handleTable.set(i, null);
                    int[] slot = null;
                    if (engine.state2.spareHandleSlots.size > 0) {
                        slot = (int[]) engine.state2.spareHandleSlots.pop();
                    } else {
                        slot = new int[1];
                    }
                    // With a match at index 7, handleTable[7] becomes null and freeHandleSlots
                    // receives {7}.
                    slot[0] = i;
                    engine.state2.freeHandleSlots.add(slot);
                    ScreenBridge.disposeIfNeeded(handle);
                    break;
                }
            }
        } else {
            ScriptObject scriptObject = null;
            if (handle != null) {
                scriptObject = (ScriptObject) handle;
                if (scriptObject.getHandle() < 0) {
                    return;
                }
            } else {
                return;
            }
            // The index comes from the object itself. An object reporting 12 nulls
            // handleTable[12], and {12} is queued.
            int index = scriptObject.getHandle();
            // The slot is cleared by the index the object reports, without checking that
            // handleTable actually holds this object there.
            engine.state2.handleTable.set(index, null);
            int[] slot = null;
            if (engine.state2.spareHandleSlots.size > 0) {
                slot = (int[]) engine.state2.spareHandleSlots.pop();
            } else {
                slot = new int[1];
            }
            slot[0] = index;
            engine.state2.freeHandleSlots.add(slot);
            ScreenBridge.disposeIfNeeded(handle);
        }
    }
}
