/*
 * Exposes a drop-down list control to the script engine: a script call reaches call() as an entry
 * index, and its arguments are read from the int, string and object slots on getEngine().engine.
 * Results go back through stringResult or objectResult. Entry 0 builds a container, a table and
 * the list widget under a game form or DOM element. It also gives the widget a CommandList whose
 * attached ObjectList holds the items as [key, value] TextBuffer pairs. Int slot 0 of that
 * CommandList holds the selection, slot 1 a copy of it, and slot 2 an offset two below it; adding,
 * deleting and default selection keep these in step. The public Java wrappers fill the argument
 * slots and dispatch to an entry, and most entries do nothing until create or bindWith has
 * supplied a widget.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.CommandList;
import unnamed.GameCanvas2;
import unnamed.GameSession;
import unnamed.ObjectList;
import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TouchTarget;
import unnamed.UiResources;
import unnamed.Widget;
import unnamed.Widget2;

public class SCDroplistCtrl extends ScriptObject
{
    /**
     * Method and type names are kept as char arrays, the same form the engine's string slots hold,
     * and each one is referenced from a row of methodTable.
     */
    private static final char[] createName = { 'c', 'r', 'e', 'a', 't', 'e' };
    private static final char[] addItemName = { 'a', 'd', 'd', 'I', 't', 'e', 'm' };
    private static final char[] deleteItemName = { 'd', 'e', 'l', 'e', 't', 'e', 'I', 't', 'e', 'm' };
    private static final char[] setWidthName = { 's', 'e', 't', 'W', 'i', 'd', 't', 'h' };
    private static final char[] setBackgroundColorName = { 's', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r' };
    private static final char[] setColorName = { 's', 'e', 't', 'C', 'o', 'l', 'o', 'r' };
    private static final char[] setBorderColorName = { 's', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'C', 'o', 'l', 'o', 'r' };
    private static final char[] setVisibleName = { 's', 'e', 't', 'V', 'i', 's', 'i', 'b', 'l', 'e' };
    private static final char[] setDefaultSelectedName = { 's', 'e', 't', 'D', 'e', 'f', 'a', 'u', 'l', 't', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd' };
    private static final char[] getValueName = { 'g', 'e', 't', 'V', 'a', 'l', 'u', 'e' };
    private static final char[] getNameName = { 'g', 'e', 't', 'N', 'a', 'm', 'e' };
    private static final char[] getNewInstanceName = { 'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e' };
    private static final char[] attachEventName = { 'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e', 'n', 't' };
    private static final char[] getUniqueIdName = { 'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
    private static final char[] setUniqueIdName = { 's', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
    private static final char[] bindWithName = { 'b', 'i', 'n', 'd', 'W', 'i', 't', 'h' };
    private static final char[] getGameFormName = { 'g', 'e', 't', 'G', 'a', 'm', 'e', 'F', 'o', 'r', 'm' };
    private static final char[] getOwnerDomName = { 'g', 'e', 't', 'O', 'w', 'n', 'e', 'r', 'D', 'o', 'm' };
    private static final char[] getItemCountName = { 'g', 'e', 't', 'I', 't', 'e', 'm', 'C', 'o', 'u', 'n', 't' };
    /**
     * Return-type names used in the second column of methodTable.
     */
    private static final char[] objectName = { 'O', 'b', 'j', 'e', 'c', 't' };
    private static final char[] voidName = { 'v', 'o', 'i', 'd' };
    private static final char[] stringName = { 'S', 't', 'r', 'i', 'n', 'g' };
    private static final char[] intName = { 'i', 'n', 't' };
    /**
     * One-element arrays holding dispatch indexes. The methodTable row that refers to each array
     * sits at the same position, so row n dispatches to call(n); keep the two in step when adding
     * an entry.
     */
    private static int[] zeroIndex = { 0 };
    private static int[] oneIndex = { 1 };
    private static int[] twoIndex = { 2 };
    private static int[] threeIndex = { 3 };
    private static int[] fourIndex = { 4 };
    private static int[] fiveIndex = { 5 };
    private static int[] sixIndex = { 6 };
    private static int[] sevenIndex = { 7 };
    private static int[] eightIndex = { 8 };
    private static int[] nineIndex = { 9 };
    private static int[] tenIndex = { 10 };
    private static int[] elevenIndex = { 11 };
    private static int[] twelveIndex = { 12 };
    private static int[] thirteenIndex = { 13 };
    private static int[] fourteenIndex = { 14 };
    private static int[] fifteenIndex = { 15 };
    private static int[] sixteenIndex = { 16 };
    private static int[] seventeenIndex = { 17 };
    private static int[] eighteenIndex = { 18 };
    
    /**
     * Passed as the first table to ScriptObject; it has no rows, so this class declares nothing
     * there.
     */
    private static Object[][] emptyTable = new Object[0][0];
    
    // script-visible methods: name, return type, index dispatched by call()
    private static Object[][] methodTable = {
        { createName, voidName, zeroIndex },
        { addItemName, voidName, oneIndex },
        { deleteItemName, voidName, twoIndex },
        { setWidthName, voidName, threeIndex },
        { setBackgroundColorName, voidName, fourIndex },
        { setColorName, voidName, fiveIndex },
        { setBorderColorName, voidName, sixIndex },
        { setVisibleName, voidName, sevenIndex },
        { setDefaultSelectedName, voidName, eightIndex },
        { getValueName, stringName, nineIndex },
        { getNameName, stringName, tenIndex },
        { getNewInstanceName, objectName, elevenIndex },
        { attachEventName, voidName, twelveIndex },
        { getUniqueIdName, stringName, thirteenIndex },
        { setUniqueIdName, intName, fourteenIndex },
        { bindWithName, intName, fifteenIndex },
        { getGameFormName, intName, sixteenIndex },
        { getOwnerDomName, intName, seventeenIndex },
        { getItemCountName, intName, eighteenIndex }
    };
    
    /**
     * The list widget, set by create or bindWith; almost every entry returns early while it is
     * null.
     */
    private Widget2 widget;
    /**
     * Set by create from a form parent or from the DOM element's form. When null, name lookups go
     * through the canvas's top touch target instead.
     */
    private SCGameForm gameForm;
    /**
     * Position of this control among the form's children, set by create and reused by setUniqueId;
     * -1 without a form.
     */
    private int childIndex = -1;
    /**
     * 0 until setUniqueId registers a name, then 1; only entry 14 writes it.
     */
    private int state = 0;
    
    public SCDroplistCtrl()
    {
        // Only the method table carries entries; the instance still needs setEngine before any
        // call.
        super(emptyTable, methodTable);
    }

    /**
     * Fills the argument slots that entry 0 reads: ints 0..2 become the left, top and right
     * edges, strings[0] the control name, strings[1] the event handler text, and
     * objects[0] the parent.
     */
    public final void insertItem(Object value, char[] text, char[] data, int left, int top, int right)
    {
        // No resetState runs here, so all three counts are written explicitly to the exact 3/2/1
        // shape entry 0 requires; any other mix makes create return 0 without building anything.
        this.getEngine().engine.intArgCount = 3;
        this.getEngine().engine.stringArgCount = 2;
        this.getEngine().engine.objectArgCount = 1;

        this.getEngine().engine.ints[0] = left;
        this.getEngine().engine.ints[1] = top;
        this.getEngine().engine.ints[2] = right;

        this.getEngine().engine.strings[0] = text;
        this.getEngine().engine.strings[1] = data;
        this.getEngine().engine.objects[0] = value;

        // The result is dropped because create returns 0 on every path.
        this.call(0, null);
    }

    /**
     * Dispatches to entry 4, which stores the value as the background colour only when intArgCount is 1.
     */
    public final void setSelectedIndex(int index)
    {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        // Entry 4 reads only ints[0] and checks only intArgCount.
        this.getEngine().engine.ints[0] = index;
        this.call(4, null);
    }

    /**
     * Dispatches to entry 5, which uses value as the list node's text colour when intArgCount is
     * 1; no item is removed.
     */
    public final void removeItem(int value)
    {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = value;
        this.call(5, null);
    }

    /**
     * Dispatches to entry 6, which applies value as the border colour on all four sides of the
     * list node.
     */
    public final void setItemValue(int value)
    {
        this.getEngine().resetState();
        this.getEngine().engine.intArgCount = 1;
        this.getEngine().engine.ints[0] = value;
        this.call(6, null);
    }

    /**
     * Both strings go in as strings with argCount 2, which is the first input form entry 1
     * accepts. The text becomes the item key and the data becomes its value.
     */
    public final void setItemText(TextBuffer text, TextBuffer data)
    {
        this.getEngine().resetState();

        this.getEngine().engine.stringArgCount = 2;
        
        this.getEngine().engine.strings[0] = text.toCharArray();
        // Each new array is handed to pushObject right after it is stored, as the other places
        // that create strings for the engine do.
        getEngine().pushObject(this.getEngine().engine.strings[0]);
        
        this.getEngine().engine.strings[1] = data.toCharArray();
        getEngine().pushObject(this.getEngine().engine.strings[1]);
        
        this.call(1, null);
    }

    /**
     * Writes index into int slot 0 of the program, the slot that getValue, deleteItem and
     * setDefaultSelected treat as the selection. The item list and slots 1 and 2 are untouched,
     * and nothing happens without a widget.
     */
    public final void removeItemAt(int index)
    {
        if (this.widget != null)
        {
            CommandList commands = widget.getProgram();
            ArgAccessors.setSlot0Int(commands, index);
        }
    }

    /**
     * Writes the value half (item[1]) of the selected pair into stringResult. With no widget or no
     * item list, stringResult is left as it was. Integer.MIN_VALUE, the string-result marker, is
     * returned on every path.
     */
    private int loadSelectedValue()
    {
        ObjectList list1;
        int selected;
        Object[] item;
        CommandList commands;
        TextBuffer value;
        
        if ((this.widget != null) && ((list1 = ArgAccessors.getList(this.widget.getProgram(), null)) != null))
        {
            commands = widget.getProgram();
            // Example: after three addItem calls slot 0 holds 0, because only the first add sets
            // it, so the first pair's value is returned.
            selected = commands.getInt(0, -1);
            // A value of -1 from findSlot means no selection, and the result is then empty text. A
            // selected item with a null value leaves stringResult unchanged.
            if (selected != -1)
            {
                item = (Object[])list1.get(selected);
                value = (TextBuffer)item[1];
                
                if (value != null)
                {                        
                    this.getEngine().engine.stringResult = value.toCharArray();
                    this.getEngine().pushObject(this.getEngine().engine.stringResult);
                }
            }
            else
            {
                this.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns text slot 0 of the program, which create fills with the event-handler string from
     * strings[1], not an item's text. This is the same text entry 10 gives scripts, copied into a
     * new TextBuffer.
     */
    public final TextBuffer getSelectedText()
    {
        TextBuffer result;
        
        this.getEngine().resetState();
        this.loadSelectedName();
        
        result = new TextBuffer(null);
        result.appendChars(this.getEngine().engine.stringResult);
        
        return result;
    }

    /**
     * Returns the value of the selected item through loadSelectedValue, the same text entry 9
     * gives scripts.
     */
    public final TextBuffer getSelectedName()
    {
        TextBuffer result;

        this.getEngine().resetState();
        this.loadSelectedValue();
        
        result = new TextBuffer(null);
        result.appendChars(this.getEngine().engine.stringResult);
        
        return result;
    }

    /**
     * Reads text slot 0 of the program into stringResult; with no widget nothing is written.
     */
    private int loadSelectedName()
    {
        CommandList commands;
        TextBuffer text;
        
        if (this.widget != null)
        {
            commands = widget.getProgram();
            text = commands.getSlot(0, null);
            
            this.getEngine().engine.stringResult = text.toCharArray();
            this.getEngine().pushObject(this.getEngine().engine.stringResult);
        }
        
        return Integer.MIN_VALUE;
    }

    /**
     * Each entry checks the argument counts it needs and quietly returns 0, or does nothing, on
     * any other shape. String results return Integer.MIN_VALUE and object results return
     * Integer.MIN_VALUE + 1, as the comments below describe.
     */
    @Override
    public final int call(int index, Object arg)
    {
        SCDroplistCtrl self;
        switch (index)
        {
            case 0:
                self = this;
                
                int argKind = self.getEngine().engine.intArgCount;
                int argCount = self.getEngine().engine.stringArgCount;
                int argType = self.getEngine().engine.objectArgCount;
                
                // Exactly three ints, two strings and one object are required, the shape
                // insertItem builds; any other mix returns 0 with nothing created.
                if (argKind == 3 && argCount == 2 && argType == 1)
                {
                    Object parent = self.getEngine().engine.objects[0];
                    
                    if (parent != null)
                    {
                        SCDOMElement domElement;
                        Widget2 node;
                        Widget bindTarget = null;
                        
                        // A game form parent becomes this control's form, and the list attaches to
                        // the form's root node.
                        if (parent instanceof SCGameForm)
                        {
                            self.gameForm = (SCGameForm) parent;
                            bindTarget = self.gameForm.getRootNode();
                        }
                        else if (((Object)parent) instanceof SCDOMElement)
                        {
                            domElement = (SCDOMElement) ((Object)parent);
                            self.gameForm = domElement.gameForm;
                            
                            // A DOM element parent must have a node whose position is 1. The list
                            // then attaches to that node's owner and takes the element's form,
                            // which may be null.
                            if ((node = domElement.node) == null || node.node.getPosition() != 1)
                            {
                                return 0;
                            }
                            bindTarget = (Widget)node.owner;
                        }
                        else
                        {
                            // Any other parent type is ignored and nothing is built.
                            return 0;
                        }
                        
                        char[] name = (char[])self.getEngine().engine.strings[0];
                        
                        // The registered name is the form's formRef followed by the given name, or
                        // just the name when there is no form.
                        TextBuffer nameBuf = new TextBuffer(null);
                        
                        if (self.gameForm != null)
                        {
                            nameBuf.append(self.gameForm.formRef);
                        }
                        
                        nameBuf.appendChars(name);
                        
                        int[] data = (int[])self.getEngine().engine.ints;
                        
                        TextBuffer eventHandlerBuf = new TextBuffer(null);
                        eventHandlerBuf.appendChars((char[])self.getEngine().engine.strings[1]);

                        // The third int is used as a width, not a right edge: it is passed to
                        // setWidth below and to the list widget.
                        int left = (int)data[0];
                        int top = (int)data[1];
                        int right = (int)data[2];
                        
                        // The height comes from the layout table rather than the arguments, so
                        // every list created here gets the same height.
                        int bottom = UiResources.layoutTableC[1][0][3] + 1;
                        
                        // bindTarget receives container, table is built on container, and table
                        // later receives the list widget.
                        Widget2 container = new Widget2(bindTarget, left, top, right, bottom);
                        Widget table = new Widget(container);
                        
                        // Copies the same left, top, width and height onto the container's node,
                        // along with its position and white-space settings.
                        container.node.setPosition(1);
                        container.node.setWhiteSpace(21);
                        container.node.setLeft(left);
                        container.node.setTop(top);
                        container.node.setWidth(right);
                        container.node.setHeight(bottom);
                        
                        bindTarget.addNode(container);
                       
                        // The list widget sits at 0,0 inside the table, with the container's width
                        // and height.
                        self.widget = new Widget2(table, 0, 0, right, bottom);
                        self.widget.typeId = (short) 11;
                       
                        self.widget.node.setWidth(-100);

                        self.widget.node.setPadding(1, 1, 1, 1);

                        // The index returned by resolveName is kept in rowIndex; getUniqueId
                        // reads it back, and -1 there means no name is registered.
                        self.widget.rowIndex = (short) self.widget.getParentPanel().resolveName(nameBuf, self.widget);
                        
                        // The program starts with an empty ObjectList for items, and its text slot
                        // 0 holds the event-handler text.
                        CommandList commands = new CommandList(2);
                        ArgAccessors.setList(commands, new ObjectList());
                        
                        commands.setSlot(0, eventHandlerBuf);
                        self.widget.setScript(commands);
                        
                        // autoId keys the resource table. It is the form's handle when there is a
                        // form, otherwise the first int of root attribute 308, or -1 when that
                        // attribute is absent. When found, it is also stored in int slot 5.
                        int autoId = -1;
                        
                        if (self.gameForm != null)
                        {
                            autoId = self.gameForm.getHandle2();
                            commands.setInt(5, autoId);
                        }
                        else 
                        {
                            int[] s = (int[])bindTarget.getRootNode().getAttribute(308);
                            if (s != null)
                            {
                                commands.setInt(5, s[0]);
                                autoId = s[0];
                            }
                        }
                        
                        // The list widget joins the table and is registered with the handler text
                        // under autoId, then the root runs layout(1) once every node is attached.
                        table.addNode(self.widget);
                        bindTarget.getResourceTable().addValue(autoId, eventHandlerBuf, self.widget);
                        
                        Widget2 root = bindTarget.getRootNode();
                        root.layout(1);
                        
                        if (self.gameForm != null)
                        {
                            // The control is appended to the form and bound under nameBuf at its
                            // index. Example: if getChildCount returns 4 after adding, the binding
                            // and childIndex are both 3, which setUniqueId later reuses.
                            self.gameForm.addChild(self);
                            int count = self.gameForm.getChildCount();
                            self.gameForm.addBinding(nameBuf, count - 1);
                            self.childIndex = count - 1;
                        }
                        
                        // The name array and both buffers are passed to disposeIfNeeded once
                        // create is done with them.
                        ScreenBridge.disposeIfNeeded(name);
                        ScreenBridge.disposeIfNeeded(nameBuf);
                        ScreenBridge.disposeIfNeeded(eventHandlerBuf);
                        
                        return 0;
                    }
                    else
                    {
                        return 0;
                    }
                }
                else
                {
                   return 0; 
                }
            case 1:
                self = this;
                
                // addItem appends one [key, value] pair and then updates the int slots of the
                // program.
                argCount = self.getEngine().engine.stringArgCount;
                argType = self.getEngine().engine.objectArgCount;
                
                Object[] lbi;
                
                ObjectList listB;
                
                CommandList commands2;
                
                // Strings come from strings when argCount is 2, or from SCV8String objects in
                // objects when argType is 2. Both paths need a widget with an attached list.
                if ((self.widget != null) && (argCount == 2 || argType == 2) && ((listB = ArgAccessors.getList((commands2 = self.widget.getProgram()), null)) != null))
                {
                    TextBuffer key = new TextBuffer(null);
                    TextBuffer value;
                    
                    // When both counts match, argCount == 2 is tested first, so the strings path
                    // wins.
                    if (argCount == 2)
                    {                    
                        key.appendChars(self.getEngine().engine.strings[0]);
                    }
                    else
                    {
                        key.append(((SCV8String)self.getEngine().engine.objects[0]).buffer);
                    }
                    
                    value = new TextBuffer(null);
                    if (argCount == 2)
                    {
                        value.appendChars(self.getEngine().engine.strings[1]);
                    }
                    else
                    {
                        value.append(((SCV8String)self.getEngine().engine.objects[1]).buffer);
                    }
                    
                    lbi = new Object[2];
                    lbi[0] = key;
                    lbi[1] = value;
                            
                    listB.add(lbi);
                    
                    int count;
                    
                    // Slot 2 starts at 0 on the first add; while unset, getInt returns the -1
                    // default.
                    count = commands2.getInt(2, -1);
                    
                    if (count == -1)
                    {
                        ArgAccessors.setSlot2Int(commands2, 0);
                    }
                    
                    int c;
                    // The first item added becomes selected. Later, when the selection is past 2,
                    // slot 2 becomes two less: selection 5 gives slot 2 = 3, while selection 2
                    // leaves slot 2 as it was. Slot 1 is then set equal to the selection.
                    c = commands2.getInt(0, -1);
                    
                    if (c == -1)
                    {
                        ArgAccessors.setSlot0Int(commands2, 0);
                        c = 0;
                    }
                    else
                    {
                        if (c > 2)
                        {
                            ArgAccessors.setSlot2Int(commands2, c - 2);
                        }
                    }
                    
                    ArgAccessors.setSlot1Int(commands2, c);
                }
                 
                return 0;
            case 2:
                self = this;
                
                // deleteItem removes one pair, chosen either by a value string or by an index.
                if (this.widget == null)
                    return 0;
                
                
                ObjectList objectList = null;                
                int removeIndex = -1;
                if ((objectList = ArgAccessors.getList(self.widget.getProgram(), null)) != null)
                {
                    // With one string, the first pair whose value (item[1], not the key) compares
                    // equal is chosen. With no match, removeIndex stays -1 and nothing is removed.
                    // A string count of 1 takes precedence over an int.
                    if (self.getEngine().engine.stringArgCount == 1)
                    {
                        TextBuffer key = new TextBuffer(null);
                        
                        key.appendChars(self.getEngine().engine.strings[0]);
                        
                        for (int k = 0; k < objectList.size; k++)
                        {
                            Object[] item = (Object[])objectList.get(k);
                            TextBuffer value = (TextBuffer)item[1];
                            
                            if (key.compareFrom(value, 1) == 0)
                            {
                                removeIndex = k;
                                break;
                            }
                        }
                        ScreenBridge.disposeIfNeeded(key);
                    }
                    else
                    {
                        if (self.getEngine().engine.intArgCount == 1)
                        {
                            // One int gives the index directly.
                            removeIndex = self.getEngine().engine.ints[0];
                        }
                    }
                    
                    // This range check rejects both a missed match (-1) and an index at or past
                    // the end.
                    if (removeIndex >= 0 && removeIndex < objectList.size)
                    {
                        Object[] item = (Object[])objectList.get(removeIndex);
                        
                        // The pair leaves the list first; then its key, its value and the pair
                        // array are each passed to disposeIfNeeded, and the array slots are
                        // cleared.
                        objectList.removeAt(removeIndex);
                        ScreenBridge.disposeIfNeeded(item[0]);
                        item[0] = null;
                        
                        ScreenBridge.disposeIfNeeded(item[1]);
                        item[1] = null;
                        
                        ScreenBridge.disposeIfNeeded(item);
                        
                        CommandList cmds = self.widget.getProgram();
                        // The stored slots are adjusted only when they point at or after the
                        // removed position; earlier positions are unaffected by the removal. A
                        // slot at 0 stays there while items remain: the next item takes its place.
                        int n1 = cmds.getInt(2, 0);
                        // Example: with selection 3, removing index 1 gives 2; with selection 0
                        // and items left, it stays 0. Removing the only item while the selection
                        // is 0 gives -1, which loadSelectedValue reads as no selection.
                        if (n1 >= removeIndex && (n1 > 0 || objectList.size == 0))
                        {
                            cmds = self.widget.getProgram();
                            ArgAccessors.setSlot2Int(cmds, n1 - 1);
                        }
                        
                        cmds = self.widget.getProgram();
                        int n2 = cmds.getInt(0, 0);
                        
                        if (n2 >= removeIndex && (n2 > 0 || objectList.size == 0))
                        {
                            cmds = self.widget.getProgram();
                            ArgAccessors.setSlot0Int(cmds, n2 - 1);
                        }
                    }
                }   
                return 0;
                
            case 3:
                self = this;
                
                argKind = self.getEngine().engine.intArgCount;
                int nodeTag = -1;
                
                if (self.widget != null)
                {
                    // setWidth applies only with exactly one int, and the value goes to the
                    // widget's own setWidth rather than to its node.
                    if (argKind == 1)
                    {
                        nodeTag  = self.getEngine().engine.ints[0];
                        self.widget.setWidth(nodeTag );
                    }
                }
                return 0;
                
            case 4:
                self = this;
                
                argKind = self.getEngine().engine.intArgCount;
                int selected = -1;
                
                if (self.widget != null)
                {
                    // setBackgroundColor: one int, applied to the list node.
                    if (argKind == 1)
                    {
                        selected = self.getEngine().engine.ints[0];
                        self.widget.node.setBackgroundColor(selected);
                    }
                }
                return 0;
                
            case 5:
                self = this;
                
                argKind = self.getEngine().engine.intArgCount;
                int find = -1;
                
                if (self.widget != null)
                {
                    // setColor: one int, used as the list node's text colour.
                    if (argKind == 1)
                    {
                        find = self.getEngine().engine.ints[0];
                        self.widget.node.setTextColor(find);
                    }
                }
                return 0;
                
            case 6:
                self = this;
                
                argKind = self.getEngine().engine.intArgCount;
                int value = -1;
                
                if (self.widget != null)
                {
                    // setBorderColor: one int, used for all four borders.
                    if (argKind == 1)
                    {
                        value = self.getEngine().engine.ints[0];
                        self.widget.node.setBorderColors(value, value, value, value);
                    }
                }
                return 0;
                
            case 7:
                self = this;
                
                argKind = self.getEngine().engine.intArgCount;
                value = -1;
                
                if (self.widget != null)
                {
                    if (argKind == 1)
                    {
                        value = self.getEngine().engine.ints[0];
                        // Only 0 and 1 change visibility, mapped to the node values 16 and 15; any
                        // other int is ignored.
                        if (value == 0)
                        {
                            self.widget.node.setVisibility(16);
                        }
                        else if (value == 1)
                        {
                            self.widget.node.setVisibility(15);
                        }
                    }
                }
                return 0;
                
            case 8:
                self = this;
                
                argCount = self.getEngine().engine.stringArgCount;
                
                // setDefaultSelected matches against item values as deleteItem does and selects
                // the first match k. Slots 0 and 1 become k, and slot 2 becomes k - 2 when k is
                // past 2. Example: a match at 4 gives slots 4, 4 and 2; a match at 1 leaves slot 2
                // as it was; no match changes nothing.
                if (self.widget != null && argCount == 1)
                {
                    TextBuffer check = new TextBuffer(null);
                    check.appendChars(self.getEngine().engine.strings[0]);

                    ObjectList lbi2 = null;                                        
                    if ((lbi2 = ArgAccessors.getList(self.widget.getProgram(), null)) != null)
                    {
                        for (int k = 0; k < lbi2.size; k++)
                        {
                            Object[] item = (Object[])lbi2.get(k);
                            TextBuffer b2 = (TextBuffer)item[1];
                            
                            if (check.compareFrom((TextBuffer)b2, 1) == 0)
                            {
                                ArgAccessors.setSlot0Int(self.widget.getProgram(), k);
                                
                                if (k > 2)
                                {
                                    ArgAccessors.setSlot2Int(self.widget.getProgram(), k - 2);
                                }

                                ArgAccessors.setSlot1Int(self.widget.getProgram(), k);
                                break;
                            }
                        }
                    }
                }         
                return 0;
            case 9:
                self = this;
                // String-returning entries return Integer.MIN_VALUE, and the text is left in
                // engine.stringResult.
                self.loadSelectedValue();
                return Integer.MIN_VALUE;
                
            case 10:
                self = this;
                self.loadSelectedName();
                // If widget is null, loadSelectedName writes nothing, and stringResult keeps
                // whatever an earlier call left there.
                return Integer.MIN_VALUE;
                
            case 11:
                ScriptObject base = this;
                
                SCDroplistCtrl obj = new SCDroplistCtrl();
                // setEngine must come first, because every entry of the new object reads its
                // arguments through getEngine().
                obj.setEngine(base.getEngine());

                // Object-returning entries return Integer.MIN_VALUE + 1 and put the object in
                // engine.objectResult. The new instance shares this runtime but has no widget
                // until create or bindWith runs.
                base.getEngine().pushObject(obj);
                base.getEngine().engine.objectResult = obj;
                
                return -2147483647;
            
            case 12:
                self = this;
                
                argKind = self.getEngine().engine.intArgCount;
                argCount = self.getEngine().engine.stringArgCount;
                
                // Here ints[0] is the attribute key, and strings[0] is the event name looked
                // up in the runtime's call table.
                if (self.widget != null && argKind == 1 && argCount == 1)
                {
                    value = (int)self.getEngine().engine.ints[0];
                    
                    TextBuffer check = new TextBuffer(null);
                    check.appendChars(self.getEngine().engine.strings[0]);
                    
                    Object[] item;
                    char[] eventName;
                    int newValue = -1;
                    
                    Object[] defs = (Object[])self.getEngine().getCallTable();
                    
                    // The first call-table name that compares equal wins; if none matches, -1 is
                    // stored as the attribute value.
                    for (int k = 0; k < defs.length; ++k)
                    {
                        item = (Object[])defs[k];
                        eventName = (char[])item[0];
                        
                        if (check.compareWith(eventName, 1) == 0)
                        {
                            // event ids are the call table index offset by 1000
                            newValue = ((int[])item[1])[0] + 1000;
                            break;
                        }
                    }
                    
                    ScreenBridge.disposeIfNeeded(check);
                    
                    // The attribute value is a one-element int array, the same shape create reads
                    // from root attribute 308.
                    int[] newData = new int[1];
                    newData[0] = newValue;
                    
                    self.widget.setAttribute(value, newData);
                }
                return 0;
            case 13:
                self = this;
                
                if (this.widget == null)
                    return Integer.MIN_VALUE;
               
                // The lookup root is the form's root node, or without a form the host of the
                // canvas's top touch target, which may be absent.
                Widget _dom = null;
                
                if (self.gameForm != null)
                {
                    _dom = self.gameForm.getRootNode();
                }
                else
                {
                    GameCanvas2 ctx = GameCanvas2.instance;
                    
                    TouchTarget hc = ctx.topTarget();
                    if (hc != null)
                    {
                        _dom = hc.host;
                    }
                }
                
                // If tag is -1 or no root is found, stringResult is left as it was. If a lookup
                // returns null, stringResult becomes empty.
                if (self.widget.rowIndex != -1 && _dom != null)
                {
                   TextBuffer text = null;
                   text = _dom.nameOf(self.widget.rowIndex);
                   
                   if (text != null)
                   {
                       
                        self.getEngine().engine.stringResult = text.toCharArray();
                        self.getEngine().pushObject(self.getEngine().engine.stringResult);
                   }
                   else
                   {
                       self.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
                   }
                }
                return Integer.MIN_VALUE;

            case 14:
                self = this;
                
                // state is 1 once a name has been registered here, so setUniqueId succeeds at most
                // once per control.
                if (self.state != 0)
                {
                    return 0;
                }
                argCount = self.getEngine().engine.stringArgCount;

                if (self.widget != null && argCount == 1)
                {
                    Widget targetDom = null;
                    
                    if (self.gameForm != null)
                    {
                        targetDom = self.gameForm.getRootNode();
                    }
                    else
                    {
                        GameCanvas2 ctx = GameCanvas2.instance;
                        TouchTarget target = ctx.topTarget();
                        
                        targetDom = (target != null) ? target.host : null;
                    }
                    
                    char[] name = self.getEngine().engine.strings[0];
                    
                    if (targetDom != null && name != null)
                    {
                        TextBuffer b3 = null;
                        // The name is built as in create, with formRef first, so the same form of
                        // name is resolved and bound.
                        if (self.gameForm != null)
                        {
                            b3 = new TextBuffer(self.gameForm.formRef.toCharArray());
                        }
                        else
                        {
                            b3 = new TextBuffer(null);
                        }

                        b3.appendChars(name);

                        // The index from resolveName replaces rowIndex, so getUniqueId looks up
                        // this index from then on.
                        int n = targetDom.resolveName(b3, self.widget);

                        self.widget.rowIndex = (short) n;

                        // The binding uses the index create added this control at.
                        if (self.gameForm != null)
                        {
                            self.gameForm.addBinding(b3, self.childIndex);
                        }

                        self.state = 1;
                        ScreenBridge.disposeIfNeeded(b3);
                        
                        // Returns 1 only when a name was resolved. A missing widget, root or name
                        // returns 0 and leaves state at 0.
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
                else
                {
                    return 0;
                }

            case 15:
                self = this;
                
                argCount = self.getEngine().engine.stringArgCount;

                // bindWith attaches this object to an existing node instead of building one, and
                // only works without a form and with one string. It looks the name up in the top
                // touch target's host and makes whatever findNode returns the widget, replacing
                // any earlier one. It returns 1 whenever a top target exists, whatever the lookup
                // found.
                if (argCount == 1 && self.gameForm == null)
                {
                    char[] name = self.getEngine().engine.strings[0];
                    
                    TouchTarget target;
                    if ((target = GameCanvas2.instance.topTarget()) != null)
                    {
                        Widget targetDom = target.host;
                        TextBuffer b4 = new TextBuffer(null);
                        b4.appendChars(name);
                        self.widget = targetDom.findNode(b4);

                        ScreenBridge.disposeIfNeeded(b4);
                        
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
                else
                {
                    return 0;
                }

            case 16:
                // gameForm is null until create runs with a form, or with a DOM element that has
                // one; the object marker is returned either way.
                this.getEngine().engine.objectResult = gameForm;
                return -2147483647;
                
            case 17:
                self = this;

                if (self.widget == null)
                {
                    // Without a widget the object result is null, but the object marker is still
                    // returned.
                    self.getEngine().engine.objectResult = null;
                }
                else
                {
                    SCDOMElement element;
                    
                    (element = new SCDOMElement()).node = self.widget.parent.getRootNode().parent.getRootNode();
                    
                    self.getEngine().pushObject(element);
                    
                    self.getEngine().engine.objectResult = element;
                }
                return -2147483647;
                
             case 18:
                self = this;
                
                if (this.widget == null)
                    return 0;
               
                ObjectList items;
                items = ArgAccessors.getList(self.widget.getProgram(), null);

                // The count is returned directly as the int result rather than through a result
                // slot; 0 covers no widget, no list and an empty list.
                return (items != null) ? items.size : 0;
                
        }
        
        // Indexes outside 0..18 do nothing and return 0.
        return 0;
    }
    
    /**
     * Routes through setUniqueId, so it succeeds only once per control and returns 1 only when a
     * name was registered. A null caption leaves strings[0] as it was.
     */
    public final int setCaption(TextBuffer caption)
    {
        this.getEngine().resetState();
        
        this.getEngine().engine.stringArgCount = 1;
        
        if (caption != null)
        {
            this.getEngine().engine.strings[0] = caption.toCharArray();
            getEngine().pushObject(this.getEngine().engine.strings[0]);
        }
        
        return this.call(14, null);
    }

    /**
     * The cast makes state resolve to the field declared for Resettable, not the private state of
     * this class that setUniqueId checks, so reset does not reopen setUniqueId.
     */
    @Override
    public final void reset()
    {
        // A state of 0 means the object is already reset, so release runs at most once per
        // reset cycle.
        if (((Resettable) this).state == 0)
            return;
        
        ((Resettable) this).state = 0;
        this.release();
    }
}
