/*
 * Exposes an image control to the script engine. METHOD_TABLE maps twelve script-visible names to
 * indices, and call(int, Object) dispatches on that index. It reads arguments from the engine's
 * shared objects, strings and ints arrays and their counters, and writes results back into
 * engine.objectResult or stringResult. Index 0, also reached through prepare, builds a positioned
 * frame widget under a form or DOM element, sizes it from the image and keeps the inner widget in
 * rootNode. Later indices move, show or hide, rebind, name, attach events to, or swap the image of
 * that rootNode. rootNode, gameForm, currentImage, childIndex and loadStarted persist between
 * calls, so the order of calls matters.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.CommandList;
import unnamed.GameCanvas2;
import unnamed.GameSession;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.TouchTarget;
import unnamed.ObjectList;
import unnamed.ScreenBridge;
import unnamed.IdCounter;
import unnamed.Widget;
import unnamed.Widget2;

public class SCImageCtrl extends ScriptObject {

    /**
     * Inner image widget, created by index 0 or looked up by index 7; indices 1, 2, 4, 5, 6, 9 and
     * 10 do nothing useful while it is null.
     */
    private Widget2 rootNode;
    /**
     * 0 until index 6 has bound a name, then 1, after which index 6 returns 0 without rebinding.
     */
    private int loadStarted = 0;
    /**
     * Set by index 0 from an SCGameForm argument or from a DOM element's form. When non-null,
     * index 7 refuses to run, and indices 5 and 6 use its root node as host.
     */
    private SCGameForm gameForm;
    /**
     * Image last installed by index 10. Index 10 hands back the previous value, index 11 returns
     * it, and index 7 clears it.
     */
    private SCImage currentImage;
    /**
     * Position of this control in the game form's child list, -1 until index 0 adds it; index 6
     * reuses it when adding a binding again.
     */
    private int childIndex = -1;

    /**
     * Method names kept as char arrays; each is paired in METHOD_TABLE with a return-type name and
     * an index.
     */
    private final static char[] CREATE = new char[] { 'c', 'r', 'e', 'a', 't', 'e' };
    private final static char[] MOVE_TO = new char[] { 'm', 'o', 'v', 'e', 'T', 'o' };
    private final static char[] SET_VISIBLE = new char[] { 's', 'e', 't', 'V', 'i', 's', 'i', 'b', 'l', 'e' };
    private final static char[] GET_NEW_INSTANCE = new char[] { 'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e' };
    private final static char[] ATTACH_EVENT = new char[] { 'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e', 'n', 't' };
    private final static char[] GET_UNIQUE_ID = new char[] { 'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
    private final static char[] SET_UNIQUE_ID = new char[] { 's', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
    private final static char[] BIND_WITH = new char[] { 'b', 'i', 'n', 'd', 'W', 'i', 't', 'h' };
    private final static char[] GET_GAME_FORM = new char[] { 'g', 'e', 't', 'G', 'a', 'm', 'e', 'F', 'o', 'r', 'm' };
    private final static char[] GET_OWNER_DOM = new char[] { 'g', 'e', 't', 'O', 'w', 'n', 'e', 'r', 'D', 'o', 'm' };
    private final static char[] SET_IMAGE = new char[] { 's', 'e', 't', 'I', 'm', 'a', 'g', 'e' };
    private final static char[] GET_IMAGE = new char[] { 'g', 'e', 't', 'I', 'm', 'a', 'g', 'e' };

    private final static char[] OBJECT = new char[] { 'O', 'b', 'j', 'e', 'c', 't' };
    private final static char[] VOID = new char[] { 'v', 'o', 'i', 'd' };
    private final static char[] INT = new char[] { 'i', 'n', 't' };
    private final static char[] STRING = new char[] { 'S', 't', 'r', 'i', 'n', 'g' };

    /**
     * Each index is wrapped in a one-element array, the form METHOD_TABLE stores; its value is the
     * matching case number in call.
     */
    private static int[] CREATE_INDEX = { 0 };
    private static int[] MOVE_TO_INDEX = { 1 };
    private static int[] SET_VISIBLE_INDEX = { 2 };
    private static int[] GET_NEW_INSTANCE_INDEX = { 3 };
    private static int[] ATTACH_EVENT_INDEX = { 4 };
    private static int[] GET_UNIQUE_ID_INDEX = { 5 };
    private static int[] SET_UNIQUE_ID_INDEX = { 6 };
    private static int[] BIND_WITH_INDEX = { 7 };
    private static int[] GET_GAME_FORM_INDEX = { 8 };
    private static int[] GET_OWNER_DOM_INDEX = { 9 };
    private static int[] SET_IMAGE_INDEX = { 10 };
    private static int[] GET_IMAGE_INDEX = { 11 };

    /**
     * Empty table passed as the first constructor argument.
     */
    private static Object[][] NO_TABLE = new Object[0][0];
    // Script-visible methods: name, return type and the index dispatched by call()
    private static Object[][] METHOD_TABLE = new Object[][] {
        new Object[] { CREATE, VOID, CREATE_INDEX },
        new Object[] { MOVE_TO, VOID, MOVE_TO_INDEX },
        new Object[] { SET_VISIBLE, VOID, SET_VISIBLE_INDEX },
        new Object[] { GET_NEW_INSTANCE, OBJECT, GET_NEW_INSTANCE_INDEX },
        new Object[] { ATTACH_EVENT, VOID, ATTACH_EVENT_INDEX },
        new Object[] { GET_UNIQUE_ID, STRING, GET_UNIQUE_ID_INDEX },
        new Object[] { SET_UNIQUE_ID, INT, SET_UNIQUE_ID_INDEX },
        new Object[] { BIND_WITH, INT, BIND_WITH_INDEX },
        new Object[] { GET_GAME_FORM, INT, GET_GAME_FORM_INDEX },
        new Object[] { GET_OWNER_DOM, INT, GET_OWNER_DOM_INDEX },
        new Object[] { SET_IMAGE, OBJECT, SET_IMAGE_INDEX },
        new Object[] { GET_IMAGE, OBJECT, GET_IMAGE_INDEX }
    };

    public SCImageCtrl() {
        super(NO_TABLE, METHOD_TABLE);
    }

    /**
     * Fills the argument counters and slots in the exact shape index 0 accepts (one object, two
     * strings, two ints), then runs it. For example, x 10 and y 20 become the frame's left 10 and
     * top 20.
     */
    public final void prepare(Object form, char[] name, char[] imageName, int x, int y) {
        getEngine().engine.objectArgCount = 1;
        getEngine().engine.stringArgCount = 2;
        getEngine().engine.intArgCount = 2;
        getEngine().engine.ints[0] = x;
        getEngine().engine.ints[1] = y;
        getEngine().engine.objects[0] = form;
        getEngine().engine.strings[0] = name;
        getEngine().engine.strings[1] = imageName;
        call(0, null);
    }

    /**
     * Return values: 0 for void or rejected calls, 1 for a successful bind, and the two marker
     * values noted below for object and string results; q is not read by any case.
     */
    public final int call(int r, Object q) {
        SCDOMElement element;
        switch (r) {
        case 0:
            Object form;
            SCImageCtrl imageCtrl = this;
            int action = imageCtrl.getEngine().engine.objectArgCount;
            int subMode = imageCtrl.getEngine().engine.stringArgCount;
            int levels = imageCtrl.getEngine().engine.intArgCount;
            // Any other argument shape, or a null form, does nothing and returns 0.
            if (action == 1 && subMode == 2 && levels == 2 && (form = imageCtrl.getEngine().engine.objects[0]) != null) {
                Object attribute;
                Widget root = null;
                if (form instanceof SCGameForm) {
                    imageCtrl.gameForm = (SCGameForm)form;
                    root = imageCtrl.gameForm.getRootNode();
                }
                else if ((Object)form instanceof SCDOMElement) {
                    element = (SCDOMElement)(Object)form;
                    imageCtrl.gameForm = element.gameForm;
                    Widget2 node;
                    // A DOM element is accepted only if it has a node whose parent has exactly one
                    // child; that node's owner then becomes the root.
                    if ((node = element.node) != null && node.parent.childCount() == 1) {
                        root = (Widget)node.owner;
                    }
                    else {
                        return 0;
                    }
                }
                else {
                    return 0;
                }
                // The binding name is the game form's formRef followed by the name argument, or
                // the name alone when there is no game form.
                final char[] charArgs = imageCtrl.getEngine().engine.strings[0];
                final TextBuffer textBuffer = new TextBuffer((char[])null);
                if (imageCtrl.gameForm != null) {
                    textBuffer.append(imageCtrl.gameForm.formRef);
                }
                textBuffer.appendChars(charArgs);
                final char[][] charArgs_2 = imageCtrl.getEngine().engine.strings;
                final int slot = 1;
                final char[] imageName = charArgs_2[slot];
                final int[] position = imageCtrl.getEngine().engine.ints;
                final SCImage image = imageCtrl.getEngine().findImage(imageName);
                int width;
                int height;
                // A registered image gives the size directly; otherwise the raw resource is
                // decoded only to measure it, and the temporary handle is released at once.
                if (image != null) {
                    width = image.getWidth();
                    height = image.getHeight();
                }
                else {
                    final byte[] resource = imageCtrl.getEngine().getResource(imageName);
                    final int handle = ScreenBridge.createImageFromBytes(resource);
                    width = ScreenBridge.getImageWidth(handle);
                    height = ScreenBridge.getImageHeight(handle);
                    ScreenBridge.releaseImage(handle);
                }
                // The outer frame is attached to root at (x, y) with the image's size; the inner
                // rootNode sits inside it at offset 0,0.
                final Widget2 frameNode = new Widget2(root);
                final Widget frameWidget = new Widget(frameNode);
                frameNode.node.setPosition(1);
                frameNode.node.setLeft(position[0]);
                frameNode.node.setTop(position[1]);
                frameNode.node.setWidth(width);
                frameNode.node.setHeight(height);
                frameNode.node.setWhiteSpace(21);
                root.addNode(frameNode);
                imageCtrl.rootNode = new Widget2(frameWidget, 0, 0, width, height);
                imageCtrl.rootNode.node.setWidth(-100);
                imageCtrl.rootNode.typeId = 8;
                // rowIndex keeps the binding index from resolveName, narrowed to short. getUniqueId
                // treats -1 as unbound.
                imageCtrl.rootNode.rowIndex = (short)imageCtrl.rootNode.getParentPanel().resolveName(textBuffer, imageCtrl.rootNode);
                // Slot 0 receives the image slot id, slots 2 and 3 width and height, and slot 5
                // the form handle.
                final CommandList commands = new CommandList(4);
                imageCtrl.rootNode.setScript(commands);
                // -1 means unresolved. For an image not registered in the engine, the offset
                // becomes the first index in the engine's resource name list whose entry matches;
                // if none matches it stays -1.
                int pageOffset = -1;
                if (image != null) {
                    pageOffset = image.getPageOffset();
                }
                if (imageName != null) {
                    if (pageOffset == -1) {
                        final TextBuffer textBuffer2 = new TextBuffer((char[])null);
                        textBuffer2.appendChars(imageName);
                        final char[][] resourceNames = imageCtrl.getEngine().getResourceNames();
                        for (int i = 0; i < resourceNames.length; ++i) {
                            if (textBuffer2.compareWith(resourceNames[i], 1) == 0) {
                                pageOffset = i;
                                break;
                            }
                        }
                        ScreenBridge.disposeIfNeeded(textBuffer2);
                    }
                    final Widget2 activeRoot = imageCtrl.getEngine().getParser().getNetSession();
                    final ObjectList childList = root.rootScreen().getChildren();
                    // The slot id is written only when the parser's application node is one of the
                    // page's applications. For application 2 and page offset 5 it is 3000 + 2000 +
                    // 5 = 5005.
                    for (int j = 0; j < childList.size; ++j) {
                        if (activeRoot == (Widget2)childList.get(j)) {
                            // Image slot id: 3000 + child index * 1000 + page offset
                            commands.setInt(0, 3000 + j * 1000 + pageOffset);
                            break;
                        }
                    }
                }
                // Width and height are written even when no slot id was set above.
                commands.setInt(2, width);
                commands.setInt(3, height);
                ArgAccessors.setFlagSlot7(commands, 1);
                // The form handle comes from the game form, or else from the int array under
                // attribute 308 of the root's root node; it stays -1 when neither exists and keys
                // the resource table entry below.
                int formHandle = -1;
                if (imageCtrl.gameForm != null) {
                    formHandle = imageCtrl.gameForm.getHandle2();
                    commands.setInt(5, formHandle);
                }
                else if ((attribute = root.getRootNode().getAttribute(308)) != null) {
                    commands.setInt(5, ((int[])attribute)[0]);
                    formHandle = ((int[])attribute)[0];
                }
                frameWidget.addNode(imageCtrl.rootNode);
                // Registers rootNode under "t" plus a global counter value; counter 7 gives "t7".
                // Incrementing the counter after each use keeps keys distinct between controls.
                final TextBuffer textBuffer3 = new TextBuffer((char[])null);
                textBuffer3.appendChar('t');
                final int id = IdCounter.nextId;
                IdCounter.nextId = id + 1;
                final TextBuffer intToString = TextUtil.intToString(id);
                textBuffer3.append(intToString);
                ScreenBridge.disposeIfNeeded(intToString);
                root.getResourceTable().addValue(formHandle, textBuffer3, imageCtrl.rootNode);
                // Layout runs only after both nodes are attached, so the new frame is included.
                root.getRootNode().layout(1);
                // The control is appended as the form's last child, and the name is bound to that
                // index. With three children after the add, the binding and childIndex both get 2.
                if (imageCtrl.gameForm != null) {
                    imageCtrl.gameForm.addChild(imageCtrl);
                    final int childCount = imageCtrl.gameForm.getChildCount();
                    imageCtrl.gameForm.addBinding(textBuffer, childCount - 1);
                    imageCtrl.childIndex = childCount - 1;
                }
                // Temporary buffers are disposed only on the success path; early returns above
                // skip this.
                ScreenBridge.disposeIfNeeded(charArgs);
                ScreenBridge.disposeIfNeeded(textBuffer);
                ScreenBridge.disposeIfNeeded(textBuffer3);
            }
            return 0;
        case 1:
            // Needs exactly two ints. It moves the frame, rootNode's parent, so the image moves
            // along with the frame.
            if ((levels = (imageCtrl = this).getEngine().engine.intArgCount) != 2 || imageCtrl.rootNode == null) {
                return 0;
            }
            final int[] intArgs = imageCtrl.getEngine().engine.ints;
            imageCtrl.rootNode.parent.moveTo(intArgs[0], intArgs[1]);
            return 0;
        case 2:
            // Needs one int. A value of 0 sets visibility 16 and 1 sets 15; any other value leaves
            // it unchanged.
            if ((levels = (imageCtrl = this).getEngine().engine.intArgCount) == 1 && imageCtrl.rootNode != null) {
                int visibility;
                if ((visibility = imageCtrl.getEngine().engine.ints[0]) == 0) {
                    imageCtrl.rootNode.node.setVisibility(16);
                }
                else if (visibility == 1) {
                    imageCtrl.rootNode.node.setVisibility(15);
                }
            }
            return 0;
        case 3:
            // The new instance shares this control's engine but has none of its state, so index 0
            // must run on it before the other indices do anything.
            final SCImageCtrl instance = new SCImageCtrl();
            instance.setEngine(this.getEngine());
            this.getEngine().engine.objectResult = instance;
            // Cases that hand an object back leave it in engine.objectResult and return
            // Integer.MIN_VALUE + 1. Case 5 instead returns Integer.MIN_VALUE after setting
            // stringResult.
            return -2147483647;
        case 4:
            // Needs one int, the attribute key, and one string, the event name.
            if ((levels = (imageCtrl = this).getEngine().engine.intArgCount) != 1 || (subMode = imageCtrl.getEngine().engine.stringArgCount) != 1 || imageCtrl.rootNode == null) {
                return 0;
            }
            final int attributeKey = imageCtrl.getEngine().engine.ints[0];
            final TextBuffer textBuffer4 = new TextBuffer((char[])null);
            textBuffer4.appendChars(imageCtrl.getEngine().engine.strings[0]);
            int eventId = -1;
            final Object[] callTable = imageCtrl.getEngine().getCallTable();
            // The event id is 1000 plus the index stored with the first call table entry whose
            // name matches; index 4 gives 1004. With no match, -1 is stored under the key.
            for (int k = 0; k < callTable.length; ++k) {
                if (textBuffer4.compareWith((char[])((Object[])callTable[k])[0], 1) == 0) {
                    eventId = 1000 + ((int[])((Object[])callTable[k])[1])[0];
                    break;
                }
            }
            imageCtrl.rootNode.setAttribute(attributeKey, new int[] { eventId });
            ScreenBridge.disposeIfNeeded(textBuffer4);
            return 0;
        case 5:
            imageCtrl = this;
            if (this.rootNode != null) {
                // The host is the game form's root node, or else the host of the canvas's top
                // touch target.
                Widget host = null;
                if (imageCtrl.gameForm != null) {
                    host = imageCtrl.gameForm.getRootNode();
                }
                else if (GameCanvas2.instance.topTarget() != null) {
                    host = GameCanvas2.instance.topTarget().host;
                }
                // When rowIndex is -1 or no host is found, stringResult keeps its previous value.
                if (imageCtrl.rootNode.rowIndex != -1 && host != null) {
                    TextBuffer textBuffer5;
                    // A found name is copied and pushed onto the engine; a null name yields an
                    // empty array.
                    if ((textBuffer5 = host.nameOf(imageCtrl.rootNode.rowIndex)) != null) {
                        imageCtrl.getEngine().engine.stringResult = textBuffer5.toCharArray();
                        imageCtrl.getEngine().pushObject(imageCtrl.getEngine().engine.stringResult);
                    }
                    else {
                        imageCtrl.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
                    }
                }
            }
            return Integer.MIN_VALUE;
        case 6:
            imageCtrl = this;
            // Runs only once per control; after a successful bind loadStarted blocks further
            // calls.
            if (this.loadStarted == 0) {
                subMode = imageCtrl.getEngine().engine.stringArgCount;
                if (imageCtrl.rootNode == null || subMode != 1) {
                    return 0;
                }
                Widget host2 = null;
                if (imageCtrl.gameForm != null) {
                    host2 = imageCtrl.gameForm.getRootNode();
                }
                else if (GameCanvas2.instance.topTarget() != null) {
                    host2 = GameCanvas2.instance.topTarget().host;
                }
                final char[] array4 = imageCtrl.getEngine().engine.strings[0];
                if (host2 != null && array4 != null) {
                    // The new name gets the same formRef prefix as in index 0, so the form's
                    // binding table stays consistent.
                    char[] formRef = null;
                    if (imageCtrl.gameForm != null) {
                        formRef = imageCtrl.gameForm.formRef.toCharArray();
                    }
                    final TextBuffer textBuffer6 = new TextBuffer(formRef);
                    textBuffer6.appendChars(array4);
                    // The resolved index replaces rowIndex, narrowed to short, and the form gets
                    // the new name bound to the existing childIndex.
                    final int bindChild = host2.resolveName(textBuffer6, imageCtrl.rootNode);
                    imageCtrl.rootNode.rowIndex = (short)bindChild;
                    if (imageCtrl.gameForm != null) {
                        imageCtrl.gameForm.addBinding(textBuffer6, imageCtrl.childIndex);
                    }
                    imageCtrl.loadStarted = 1;
                    ScreenBridge.disposeIfNeeded(textBuffer6);
                    // Returns 1 only here; a missing host or name falls through to 0 without
                    // setting loadStarted.
                    return 1;
                }
            }
            return 0;
        case 7:
            subMode = (imageCtrl = this).getEngine().engine.stringArgCount;
            // Only for controls without a game form, and it needs exactly one string argument.
            if (subMode != 1 || imageCtrl.gameForm != null) {
                return 0;
            }
            final char[] array5 = imageCtrl.getEngine().engine.strings[0];
            TouchTarget currentPanel = GameCanvas2.instance.topTarget();
            // While a modal is active, the overlay target is searched instead of the top target.
            if (GameCanvas2.instance.modalActive() == 1) {
                currentPanel = GameCanvas2.instance.overlayTarget();
            }
            if (currentPanel == null) {
                return 0;
            }
            final Widget host3 = currentPanel.host;
            final TextBuffer textBuffer7 = new TextBuffer((char[])null);
            textBuffer7.appendChars(array5);
            // The image is cleared first, and rootNode becomes whatever node the host finds under
            // that name. The call returns 1 once the lookup has run.
            imageCtrl.currentImage = null;
            imageCtrl.rootNode = host3.findNode(textBuffer7);
            ScreenBridge.disposeIfNeeded(textBuffer7);
            return 1;
        case 8:
            // Hands back the game form, which is null for controls created under a DOM element
            // without a form or bound through index 7.
            this.getEngine().engine.objectResult = this.gameForm;
            return -2147483647;
        case 9:
            imageCtrl = this;
            if (this.rootNode == null) {
                imageCtrl.getEngine().engine.objectResult = null;
            }
            else {
                (element = new SCDOMElement()).node = imageCtrl.rootNode.parent.getRootNode().parent.getRootNode();
                imageCtrl.getEngine().pushObject(element);
                imageCtrl.getEngine().engine.objectResult = element;
            }
            return -2147483647;
        case 10:
            imageCtrl = this;
            // Needs exactly one SCImage object and an existing rootNode; otherwise the result is
            // null.
            if ((action = imageCtrl.getEngine().engine.objectArgCount) != 1 || !(imageCtrl.getEngine().engine.objects[0] instanceof SCImage) || imageCtrl.rootNode == null) {
                imageCtrl.getEngine().engine.objectResult = null;
                return -2147483647;
            }
            int width = 0;
            int height2 = 0;
            CommandList program = null;
            final SCImage currentImage = (SCImage)imageCtrl.getEngine().engine.objects[0];
            // Images without a page offset are loaded on demand. Slot 0 gets -1 and slot 1 the
            // loaded handle; a handle of -1 leaves program null.
            if (currentImage.getPageOffset() == -1) {
                final int loadedPage = currentImage.ensureLoaded();
                if (loadedPage != -1) {
                    width = ScreenBridge.getImageWidth(loadedPage);
                    height2 = ScreenBridge.getImageHeight(loadedPage);
                    program = imageCtrl.rootNode.getProgram();
                    program.setInt(0, -1);
                    program.setInt(1, loadedPage);
                }
            }
            else {
                final int pageOffset;
                // With a game form, the slot id uses the same formula as index 0. Without one it
                // is pageOffset + 22700, so offset 5 gives 22705.
                if ((pageOffset = currentImage.getPageOffset()) != -1) {
                    width = currentImage.getWidth();
                    height2 = currentImage.getHeight();
                    program = imageCtrl.rootNode.getProgram();
                    if (imageCtrl.gameForm != null) {
                        final Widget2 activeRoot = imageCtrl.getEngine().getParser().getNetSession();
                        final ObjectList childList2 = imageCtrl.gameForm.getRootNode().rootScreen().getChildren();
                        for (int l2 = 0; l2 < childList2.size; ++l2) {
                            if (activeRoot == (Widget2)childList2.get(l2)) {
                                program.setInt(0, 3000 + l2 * 1000 + pageOffset);
                                break;
                            }
                        }
                    }
                    else {
                        program.setInt(0, pageOffset + 23000 - 300);
                    }
                }
            }
            // A null program means the image could not be loaded, so nothing is changed and the
            // result is null.
            if (program == null) {
                imageCtrl.getEngine().engine.objectResult = null;
                return -2147483647;
            }
            program.setInt(2, width);
            program.setInt(3, height2);
            ArgAccessors.setFlagSlot7(program, 1);
            // The widget takes the new size, its parent panel gets padding 100, and
            // Widget.layoutDeadline is pushed 100 ms past the current elapsed time.
            imageCtrl.rootNode.setWidth(width);
            imageCtrl.rootNode.setHeight(height2);
            imageCtrl.rootNode.getParentPanel().setPadding(100);
            Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
            // The previous image is reported before the new one is stored; doing these in the
            // other order would return the image just set.
            imageCtrl.getEngine().engine.objectResult = imageCtrl.currentImage;
            imageCtrl.currentImage = currentImage;
            return -2147483647;
        case 11:
            // Null until index 10 has installed an image, and null again after index 7.
            this.getEngine().engine.objectResult = this.currentImage;
            return -2147483647;
        default:
            return 0;
        }
    }

    /**
     * Clears the engine state, sets the sub mode 1 that setUniqueId requires, and puts the name
     * into strings[0]. Returns case 6's result.
     */
    public final int requestLoad(TextBuffer textBuffer) {
        getEngine().resetState();
        getEngine().engine.stringArgCount = 1;
        if (textBuffer != null) {
            getEngine().engine.strings[0] = textBuffer.toCharArray();
            getEngine().pushObject(getEngine().engine.strings[0]);
        }
        return this.call(6, null);
    }

    /**
     * Releases only on the first reset after state became non-zero; a repeated reset returns at
     * once without releasing again.
     */
    public final void reset() {
        if (state == 0) {
            return;
        }
        state = 0;
        release();
    }
}
