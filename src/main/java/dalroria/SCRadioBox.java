/*
 * Exposes a radio-style box to the script engine. radioTable maps each script method name to a
 * return type and an index, and call() dispatches on that index, reading arguments from and
 * writing results to the shared session engine. The Java-side methods fill those same argument
 * slots and then invoke call(), just as a script would. Case 0 (create) builds a widget tree: a
 * panel under a form root or DOM node, a client inside it, and two children. The first is view, a
 * 20x18 box whose command list holds the caption, tooltip text and checked value; the second is
 * itemView, which holds the bitmap chars. Most other cases do nothing until create has set view,
 * and root lookups use the form's root when a form is known and otherwise GameCanvas2's top touch
 * target.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.CommandList;
import unnamed.GameCanvas2;
import unnamed.GameSession;
import unnamed.ScriptObject;
import unnamed.ScreenBridge;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.TouchTarget;
import unnamed.UiResources;
import unnamed.ObjectList;
import unnamed.ValueHolder;
import unnamed.Widget;
import unnamed.Widget2;

public class SCRadioBox extends ScriptObject {
    /**
     * Box widget made by create, or replaced by bindWith; its command list holds the caption in
     * slot 0, the tooltip text in slot 1 and the value isChecked reads at int 4.
     */
    private Widget2 view = null;
    /**
     * Set by create from an SCGameForm, or from an SCDOMElement's gameForm; when null, lookups
     * fall back to GameCanvas2's top touch target.
     */
    private SCGameForm form = null;
    /**
     * Second child of the client, sized to the requested width and the row height; it receives
     * setTextColor and showTooltip.
     */
    private Widget2 itemView = null;
    /**
     * 0 until setUniqueId succeeds, then 1, so a box can take a new unique id only once.
     */
    private int bound = 0;
    /**
     * Position of this box among the form's children, set by create; stays -1 without a form, and
     * setUniqueId then registers no binding.
     */
    private int childIndex = -1;

    public SCRadioBox() {
        // Passes the empty table and radioTable to ScriptObject; the third column of radioTable
        // holds the case numbers that call() switches on.
        super(emptyTable, radioTable);
    }

    /**
     * Each setter clears the previous arguments, declares one int argument (intArgCount 1) and
     * dispatches through call(). The matching case does nothing unless intArgCount is exactly 1 and
     * the box has been created.
     */
    public final void setBorderColor(int colorIndex) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = colorIndex;
        this.call(3, null);
    }

    public final void setBackgroundColor(int colorIndex) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = colorIndex;
        this.call(5, null);
    }

    public final void setColor(int colorIndex) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = colorIndex;
        this.call(8, null);
    }

    /**
     * Takes no arguments; case 6 asks a resource table to update view's attributes, passing 1.
     */
    public final void setChecked() {
        this.getEngine().resetState();
        this.call(6, null);
    }

    public final void setTextBackgroundColor(int colorIndex) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = colorIndex;
        this.call(9, null);
    }

    public final void setTextColor(int colorIndex) {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = colorIndex;
        this.call(10, null);
    }

    /**
     * Returns the int at index 4 of view's command list, or 0 before create.
     */
    public final int isChecked() {
        this.getEngine().resetState();
        return this.call(2, null);
    }

    /**
     * Works on itemView directly rather than through call(), and does nothing before create.
     */
    public final void showTooltip(TextBuffer text) {
        if (this.itemView != null) {
            // Switches itemView from type 127, set by create, to type 1 and gives it a one-entry
            // source list holding index 0.
            this.itemView.typeId = (short) 1;
            ObjectList iVec = new ObjectList();
            int[] index = new int[]{0};
            iVec.add(index);
            this.itemView.setSourceList(iVec);

            TextBuffer tip = new TextBuffer(null);
            // Attribute 257 gets a buffer holding the single character '#'.
            tip.appendChar('#');
            this.itemView.setAttribute(257, tip);

            // A null text is stored as null in attribute 282; otherwise the result of its copy()
            // is stored.
            TextBuffer value = text;
            if (text != null) value = text.copy();
            this.itemView.setAttribute(282, value);
        }
    }

    /**
     * Arguments arrive in the session engine: intArgCount counts int arguments, stringArgCount counts
     * strings, and objectArgCount counts objects. String results go into stringResult and return
     * Integer.MIN_VALUE. Object results go into objectResult and return -2147483647. Calls that do
     * not match the expected counts do nothing and return 0.
     */
    public final int call(int methodIndex, Object itemName) {
        switch (methodIndex) {
            case 0: {
                int cnt = this.getEngine().engine.intArgCount;
                int sub = this.getEngine().engine.stringArgCount;
                int szData = this.getEngine().engine.objectArgCount;
                Object obj;
                // Create needs exactly 3 ints (x, y, width), 4 strings (binding name, caption,
                // bitmap, tooltip) and one non-null object; anything else returns 0 with nothing
                // built.
                if (cnt == 3 && sub == 4 && szData == 1 && (obj = this.getEngine().engine.objects[0]) != null) {
                    Widget destNode = null;
                    // The new panel's parent is the form's root node or, for a DOM element, the
                    // owner of that element's node.
                    if (obj instanceof SCGameForm) {
                        this.form = (SCGameForm) obj;
                        destNode = this.form.getRootNode();
                    } else if (obj instanceof SCDOMElement) {
                        SCDOMElement dom = (SCDOMElement) obj;
                        this.form = dom.gameForm;
                        Widget2 k = dom.node;
                        // A DOM element is accepted only if its node has position 1, the same
                        // position create gives its own panel.
                        if (k == null || k.node.getPosition() != 1) return 0;
                        destNode = (Widget) k.owner;
                    } else return 0;
                    char[] bindNode = this.getEngine().engine.strings[0];
                    TextBuffer binding = new TextBuffer(null);
                    // The binding name is the form's reference followed by the id string, or the
                    // id alone without a form; for example, formRef "f1" and id "opt" give
                    // "f1opt".
                    if (this.form != null) binding.append(this.form.formRef);
                    binding.appendChars(bindNode);

                    // xywh aliases the engine's int slots: x at 0, y at 1 and width at 2; no
                    // height is passed in.
                    int[] xywh = this.getEngine().engine.ints;
                    TextBuffer caption = new TextBuffer(null);
                    caption.appendChars(this.getEngine().engine.strings[1]);
                    char[] bitmap = TextUtil.cloneChars(this.getEngine().engine.strings[2]);
                    TextBuffer tooltip = new TextBuffer(null);
                    tooltip.appendChars(this.getEngine().engine.strings[3]);

                    Widget2 panel = new Widget2(destNode);
                    Widget client = new Widget(panel);
                    panel.node.setPosition(1);
                    panel.node.setLeft(xywh[0]);
                    panel.node.setTop(xywh[1]);
                    panel.node.setWidth(xywh[2]);
                    // Row height is the glyphBases entry for the panel's font size, raised to at
                    // least 18: an entry of 14 gives 18, while an entry of 24 stays 24.
                    int cellHeight = panel.node.getFontSize();
                    byte minH = UiResources.glyphBases[cellHeight];
                    if (minH < 18) minH = 18;
                    panel.node.setHeight(minH);
                    panel.node.setWhiteSpace(21);
                    destNode.addNode(panel);

                    // view sits at the client's origin with a fixed 20x18 size, whatever width was
                    // requested.
                    this.view = new Widget2(client, 0, 0, 20, 18);
                    this.view.typeId = 10;
                    this.view.node.setPadding(1, 1, 1, 1);
                    // resolveName gives the row index for the binding name, which getUniqueId
                    // later maps back to a name through nameOf.
                    int nameIndex = this.view.getParentPanel().resolveName(binding, this.view);
                    this.view.rowIndex = (short) nameIndex;
                    // In view's program, int 3 is set to 5, slot 0 holds the caption returned by
                    // getName, slot 1 holds the tooltip text returned by getValue, and int 5 holds
                    // the handle.
                    CommandList rec = new CommandList(2);
                    this.view.setScript(rec);
                    rec.setInt(3, 5);
                    rec.setSlot(0, caption);
                    ArgAccessors.setSlot1Text(rec, tooltip);
                    // The handle comes from the form or else from the int[] under root attribute
                    // 308; if neither exists it stays -1, and int 5 is left unset.
                    int handle = -1;
                    if (this.form != null) {
                        handle = this.form.getHandle2();
                        rec.setInt(5, handle);
                    } else {
                        int[] curh = (int[]) destNode.getRootNode().getAttribute(308);
                        if (curh != null) {
                            rec.setInt(5, curh[0]);
                            handle = curh[0];
                        }
                    }
                    client.addNode(this.view);
                    // Registers view with its caption under that handle in destNode's resource
                    // table, including the -1 case.
                    destNode.getResourceTable().addValue(handle, caption, this.view);

                    // itemView spans the requested width. Its height is the row height.
                    this.itemView = new Widget2(client, 0, 0, xywh[2], minH);
                    // itemView's program holds the bitmap chars in a ValueHolder built with 3 at
                    // object 0, and their count at int 1.
                    this.itemView.typeId = 127;
                    rec = new CommandList(1);
                    ValueHolder fill = new ValueHolder(3, bitmap);
                    rec.setObject(0, fill);
                    int bWidth = bitmap.length;
                    rec.setInt(1, bWidth);
                    this.itemView.setScript(rec);
                    client.addNode(this.itemView);

                    // Layout runs from the root only after panel, view and itemView are all
                    // attached.
                    destNode.getRootNode().layout(1);

                    // Only with a form does the box become a form child and register its binding;
                    // childIndex is the last index after addChild, for example 2 when the form
                    // then has 3 children.
                    if (this.form != null) {
                        this.form.addChild(this);
                        int cChld = this.form.getChildCount();
                        this.form.addBinding(binding, cChld - 1);
                        this.childIndex = cChld - 1;
                    }
                    ScreenBridge.disposeIfNeeded(bindNode);
                    ScreenBridge.disposeIfNeeded(binding);
                    ScreenBridge.disposeIfNeeded(caption);
                    ScreenBridge.disposeIfNeeded(tooltip);
                }
                return 0;
            }
            case 1: {
                int cnt = this.getEngine().engine.intArgCount;
                // moveTo needs exactly 2 ints and moves view's parent widget to (x, y), not view
                // itself.
                if (this.view != null && cnt == 2) {
                    int[] xywh = this.getEngine().engine.ints;
                    this.view.parent.moveTo(xywh[0], xywh[1]);
                }
                return 0;
            }
            case 2: {
                if (this.view != null) {
                    CommandList msg = this.view.getProgram();
                    // Create does not write int 4, so the default 0 comes back until something
                    // else sets it.
                    return msg.getInt(4, 0);
                }
                return 0;
            }
            case 3: {
                int cnt = this.getEngine().engine.intArgCount;
                if (this.view != null && cnt == 1) {
                    int marginPx = this.getEngine().engine.ints[0];
                    // The single int is applied to all four border sides.
                    this.view.node.setBorderColors(marginPx, marginPx, marginPx, marginPx);
                }
                return 0;
            }
            case 4: {
                int cnt = this.getEngine().engine.intArgCount;
                if (this.view != null && cnt == 1) {
                    int el = this.getEngine().engine.ints[0];
                    // Only 0 and 1 change visibility, on the root node reached from view's parent;
                    // other values are ignored.
                    if (el == 0)
                        this.view.parent.getRootNode().node.setVisibility(16);
                    else if (el == 1)
                        this.view.parent.getRootNode().node.setVisibility(15);
                }
                return 0;
            }
            case 5: {
                int cnt = this.getEngine().engine.intArgCount;
                if (this.view != null && cnt == 1) {
                    int cellFont = this.getEngine().engine.ints[0];
                    // setBackgroundColor colors view itself, whereas setTextBackgroundColor colors
                    // an ancestor.
                    this.view.node.setBackgroundColor(cellFont);
                }
                return 0;
            }
            case 6: {
                if (this.view != null) {
                    if (this.form != null) {
                        // With a form, the update goes through the resource table of the form
                        // root's screen; otherwise it goes through the top touch target's host.
                        this.form.getRootNode().rootScreen().getResourceTable().updateAttributes(this.view, 1);
                    } else {
                        TouchTarget cont = GameCanvas2.instance.topTarget();
                        cont.host.getResourceTable().updateAttributes(this.view, 1);
                    }
                }
                return 0;
            }
            case 7: {
                // The new instance shares this session and is pushed onto it before being returned
                // through objectResult.
                ScriptObject iObj = new SCRadioBox();
                iObj.setEngine(this.getEngine());
                this.getEngine().pushObject(iObj);
                this.getEngine().engine.objectResult = iObj;
                return -2147483647;
            }
            case 8: {
                int cnt = this.getEngine().engine.intArgCount;
                if (this.view != null && cnt == 1) {
                    int isCurrent = this.getEngine().engine.ints[0];
                    // setColor changes view's own text color, while setTextColor targets itemView.
                    this.view.node.setTextColor(isCurrent);
                }
                return 0;
            }
            case 9: {
                int cnt = this.getEngine().engine.intArgCount;
                if (this.view != null && cnt == 1) {
                    int colorTool = this.getEngine().engine.ints[0];
                    // The text background color goes to the node returned by the parent's
                    // getRootNode, not to view itself.
                    this.view.parent.getRootNode().node.setBackgroundColor(colorTool);
                }
                return 0;
            }
            case 10: {
                int cnt = this.getEngine().engine.intArgCount;
                if (this.itemView != null && cnt == 1) {
                    int fontCaption = this.getEngine().engine.ints[0];
                    // The text color is applied to itemView.
                    this.itemView.node.setTextColor(fontCaption);
                }
                return 0;
            }
            case 11: {
                int cnt = this.getEngine().engine.intArgCount;
                int szData = this.getEngine().engine.stringArgCount;
                if (this.view != null && cnt == 1 && szData == 1) {
                    // The int is the attribute key on view that receives the handler id; the
                    // string is the handler's name.
                    int ecType = this.getEngine().engine.ints[0];

                    TextBuffer eName = new TextBuffer(null);
                    eName.appendChars(this.getEngine().engine.strings[0]);

                    // look the handler up among the session's script methods; ids start at 1000
                    int nEvt = -1;
                    // Each call-table entry holds a name at [0] and an int[] index at [1], and the
                    // first name that compares equal wins; an index of 4 is stored as 1004, and no
                    // match stores -1.
                    Object[] calls = this.getEngine().getCallTable();
                    for (int i = 0; i < calls.length; i++) {
                        char[] cName = (char[]) ((Object[]) calls[i])[0];
                        if (eName.compareWith(cName, 1) == 0) {
                            nEvt = 1000 + ((int[]) ((Object[]) calls[i])[1])[0];
                            break;
                        }
                    }
                    this.view.setAttribute(ecType, new int[]{nEvt});
                    ScreenBridge.disposeIfNeeded(eName);
                    return 0;
                }
                return 0;
            }
            case 12: {
                if (this.view != null) {
                    // This needs a bound row. Otherwise stringResult is left untouched, yet
                    // Integer.MIN_VALUE is still returned.
                    short nRow = this.view.rowIndex;
                    Widget node = null;
                    if (this.form != null) node = this.form.getRootNode();
                    else if (GameCanvas2.instance.topTarget() != null) node = GameCanvas2.instance.topTarget().host;
                    if (nRow != -1 && node != null) {
                        // nameOf maps the row index set by create or setUniqueId back to its name;
                        // a missing name yields the session's empty chars, which are not pushed.
                        TextBuffer pVal = node.nameOf(nRow);
                        if (pVal != null) {
                            this.getEngine().engine.stringResult = pVal.toCharArray();
                            this.getEngine().pushObject(this.getEngine().engine.stringResult);
                        } else {
                            this.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
                        }
                    }
                }
                return Integer.MIN_VALUE;
            }
            case 13: {
                // Once bound is 1, later calls return 0 without changing anything.
                if (this.bound == 0) {
                    int szData = this.getEngine().engine.stringArgCount;
                    if (this.view != null && szData == 1) {
                        Widget node = null;
                        if (this.form != null) node = this.form.getRootNode();
                        else if (GameCanvas2.instance.topTarget() != null) node = GameCanvas2.instance.topTarget().host;

                        char[] bgValue = this.getEngine().engine.strings[0];
                        if (node != null && bgValue != null) {

                            char[] handle = null;
                            // As in create, the new name is the form reference followed by the
                            // given string; without a form, no prefix is taken.
                            if (this.form != null) handle = this.form.formRef.toCharArray();

                            TextBuffer binding = new TextBuffer(handle);
                            binding.appendChars(bgValue);
                            // view's row index is replaced by the row resolved for the new name.
                            int nRow = node.resolveName(binding, this.view);
                            this.view.rowIndex = (short) nRow;
                            if (this.form != null) {
                                // This uses the index create added this box at.
                                this.form.addBinding(binding, this.childIndex);
                            }
                            // Set only on success; a missing node or a null string returns 0 and
                            // leaves bound at 0, so a later call can try again.
                            this.bound = 1;
                            ScreenBridge.disposeIfNeeded(binding);
                            return 1;
                        }
                        return 0;
                    }
                    return 0;
                }
                return 0;
            }
            case 14:
                return getNameInt();
            case 15:
                return getValueInt();
            case 16: {
                int szData = this.getEngine().engine.stringArgCount;
                // bindWith works only for boxes without a form and replaces view with the node
                // found by name on the top touch target's host; it returns 1 whenever a top target
                // exists, whatever findNode yields, and leaves itemView unchanged.
                if (szData == 1 && this.form == null) {
                    char[] caption = this.getEngine().engine.strings[0];
                    TouchTarget cont = GameCanvas2.instance.topTarget();
                    if (cont != null) {
                        Widget node = cont.host;
                        TextBuffer addr = new TextBuffer(null);
                        addr.appendChars(caption);
                        this.view = node.findNode(addr);
                        ScreenBridge.disposeIfNeeded(addr);
                        return 1;
                    }
                }
                return 0;
            }
            case 17: {
                // objectResult is null here when the box has no form.
                this.getEngine().engine.objectResult = this.form;
                return -2147483647;
            }
            case 18: {
                if (this.view == null) {
                    // Without a view, objectResult is cleared, yet the object return code is still
                    // returned.
                    this.getEngine().engine.objectResult = null;
                } else {
                    SCDOMElement elem = new SCDOMElement();
                    // The element wraps the node reached by stepping up through
                    // parent.getRootNode() twice from view. It is pushed on the session before
                    // being returned.
                    elem.node = this.view.parent.getRootNode();
                    elem.node = elem.node.parent.getRootNode();
                    this.getEngine().pushObject(elem);
                    this.getEngine().engine.objectResult = elem;
                }
                return -2147483647;
            }
        }
        return 0;
    }

    public final TextBuffer getName() {
        // getNameInt leaves its copy in stringResult, and that copy is copied again into the
        // returned buffer.
        this.getEngine().resetState();
        this.getNameInt();
        TextBuffer result = new TextBuffer(null);
        result.appendChars(this.getEngine().engine.stringResult);
        return result;
    }

    /**
     * Same as getName, but reads program slot 1, which create filled from its fourth string.
     */
    public final TextBuffer getValue() {
        this.getEngine().resetState();
        this.getValueInt();
        TextBuffer result = new TextBuffer(null);
        result.appendChars(this.getEngine().engine.stringResult);
        return result;
    }

    /**
     * Returns 1 when case 13 binds the new id, and 0 otherwise, including on any call after the
     * first success.
     */
    public final int setUniqueId(TextBuffer value) {
        this.getEngine().resetState();
        this.getEngine().engine.stringArgCount = 1;
        // With a null value, the string count is still 1 but strings[0] is not written here; case
        // 13 binds only when that slot is non-null.
        if (value != null) {
            this.getEngine().engine.strings[0] = value.toCharArray();
            this.getEngine().pushObject(this.getEngine().engine.strings[0]);
        }
        return this.call(13, null);
    }

    public final void reset() {
        // After the first call, state is 0, so repeated calls do not run release again.
        if (this.state == 0) return;
        this.state = 0;
        this.release();
    }

    private int getValueInt() {
        // Copies slot 1 of view's program into stringResult and pushes it on the session; before
        // create, stringResult is left alone but the string return code is still returned.
        if (this.view != null) {
            CommandList cont = this.view.getProgram();
            TextBuffer value = cont.getSlot(1, null);
            this.getEngine().engine.stringResult = value.toCharArray();
            this.getEngine().pushObject(this.getEngine().engine.stringResult);
        }
        return Integer.MIN_VALUE;
    }

    private int getNameInt() {
        // Same as getValueInt, but for slot 0, which holds the caption.
        if (this.view != null) {
            CommandList cont = this.view.getProgram();
            TextBuffer name = cont.getSlot(0, null);
            this.getEngine().engine.stringResult = name.toCharArray();
            this.getEngine().pushObject(this.getEngine().engine.stringResult);
        }
        return Integer.MIN_VALUE;
    }

    // Fills the engine's argument slots (3 ints, 4 strings, 1 object) and runs "create".
    public final void create(Object form, char[] id, char[] nodeClsName, char[] itemName, char[] caption, int col, int row, int width) {
        this.getEngine().engine.intArgCount = 3;
        this.getEngine().engine.stringArgCount = 4;
        this.getEngine().engine.objectArgCount = 1;
        this.getEngine().engine.ints[0] = col;
        this.getEngine().engine.ints[1] = row;
        this.getEngine().engine.ints[2] = width;
        // id becomes strings[0], which case 0 appends to the form reference to make the binding
        // name; nodeClsName becomes the caption, itemName the bitmap chars held by itemView, and
        // caption the text in program slot 1 that getValue returns.
        this.getEngine().engine.strings[0] = id;
        this.getEngine().engine.strings[1] = nodeClsName;
        this.getEngine().engine.strings[2] = itemName;
        this.getEngine().engine.strings[3] = caption;
        this.getEngine().engine.objects[0] = form;
        this.call(0, null);
    }

    /**
     * Script-visible method names, each used once in radioTable below.
     */
    private static final char[] createName = {'c', 'r', 'e', 'a', 't', 'e'};
    private static final char[] moveToName = {'m', 'o', 'v', 'e', 'T', 'o'};
    private static final char[] isCheckedName = {'i', 's', 'C', 'h', 'e', 'c', 'k', 'e', 'd'};
    private static final char[] setBorderColorName = {'s', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'C', 'o', 'l', 'o', 'r'};
    private static final char[] setVisibleName = {'s', 'e', 't', 'V', 'i', 's', 'i', 'b', 'l', 'e'};
    private static final char[] setBackgroundColorName = {'s', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l',
            'o', 'r'};
    private static final char[] setCheckedName = {'s', 'e', 't', 'C', 'h', 'e', 'c', 'k', 'e', 'd'};
    private static final char[] getNewInstanceName = {'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e'};
    private static final char[] setColorName = {'s', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
    private static final char[] setTextBackgroundColorName = {'s', 'e', 't', 'T', 'e', 'x', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n',
            'd', 'C', 'o', 'l', 'o', 'r'};
    private static final char[] setTextColorName = {'s', 'e', 't', 'T', 'e', 'x', 't', 'C', 'o', 'l', 'o', 'r'};
    private static final char[] attachEventName = {'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e', 'n', 't'};
    private static final char[] getUniqueIdName = {'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd'};
    private static final char[] setUniqueIdName = {'s', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd'};
    private static final char[] getNameName = {'g', 'e', 't', 'N', 'a', 'm', 'e'};
    private static final char[] getValueName = {'g', 'e', 't', 'V', 'a', 'l', 'u', 'e'};
    private static final char[] bindWithName = {'b', 'i', 'n', 'd', 'W', 'i', 't', 'h'};
    private static final char[] getGameFormName = {'g', 'e', 't', 'G', 'a', 'm', 'e', 'F', 'o', 'r', 'm'};
    private static final char[] getOwnerDomName = {'g', 'e', 't', 'O', 'w', 'n', 'e', 'r', 'D', 'o', 'm'};
    /**
     * Return type names used in the second column of radioTable.
     */
    private static final char[] stringTypeName = {'S', 't', 'r', 'i', 'n', 'g'};
    private static final char[] objectTypeName = {'O', 'b', 'j', 'e', 'c', 't'};
    private static final char[] voidTypeName = {'v', 'o', 'i', 'd'};
    private static final char[] intTypeName = {'i', 'n', 't'};
    /**
     * One-element index arrays for the third column of radioTable; each row names its slot
     * directly, so declaration order does not matter.
     */
    private static int[] slot0 = {0};
    private static int[] slot1 = {1};
    private static int[] slot2 = {2};
    private static int[] slot3 = {3};
    private static int[] slot4 = {4};
    private static int[] slot5 = {5};
    private static int[] slot6 = {6};
    private static int[] slot7 = {7};
    private static int[] slot9 = {9};
    private static int[] slot10 = {10};
    private static int[] slot8 = {8};
    private static int[] slot11 = {11};
    private static int[] slot12 = {12};
    private static int[] slot13 = {13};
    private static int[] slot14 = {14};
    private static int[] slot15 = {15};
    private static int[] slot16 = {16};
    private static int[] slot17 = {17};
    private static int[] slot18 = {18};
    /**
     * Passed as the constructor's first table; it has no entries.
     */
    private static Object[][] emptyTable = new Object[0][];
    // script method name, return type name, index passed to call()
    private static Object[][] radioTable = new Object[][]{
            { createName, voidTypeName, slot0 },
            { moveToName, voidTypeName, slot1 },
            { isCheckedName, intTypeName, slot2 },
            { setBorderColorName, voidTypeName, slot3 },
            { setVisibleName, voidTypeName, slot4 },
            { setBackgroundColorName, voidTypeName, slot5 },
            { setCheckedName, voidTypeName, slot6 },
            { getNewInstanceName, objectTypeName, slot7 },
            { setColorName, voidTypeName, slot8 },
            { setTextBackgroundColorName, voidTypeName, slot9 },
            { setTextColorName, voidTypeName, slot10 },
            { attachEventName, voidTypeName, slot11 },
            { getUniqueIdName, stringTypeName, slot12 },
            { setUniqueIdName, intTypeName, slot13 },
            { getNameName, stringTypeName, slot14 },
            { getValueName, stringTypeName, slot15 },
            { bindWithName, intTypeName, slot16 },
            { getGameFormName, intTypeName, slot17 },
            { getOwnerDomName, intTypeName, slot18 }
    };

}
