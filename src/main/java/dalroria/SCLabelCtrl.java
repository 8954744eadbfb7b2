/*
 * Exposes a text label to the script engine. signatureTable lists each script-visible method name
 * with its return type name and op code, and call runs that op code using arguments the caller has
 * already placed in the engine's int, object and string slots. Case 0 builds the label under a
 * game form or DOM element and registers it with its form, while case 14 can instead adopt an
 * existing widget. Nearly every other case does nothing while labelCtrl is null. The Java wrappers
 * reset the engine state, fill the argument slots and counts, and then call the matching op code.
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
import unnamed.TextUtil;
import unnamed.TouchTarget;
import unnamed.UiResources;
import unnamed.ValueHolder;
import unnamed.Widget;
import unnamed.Widget2;

public class SCLabelCtrl extends ScriptObject {
	/**
	 * Starts at 0 and is set to 1 after case 13 applies an id, so case 13 takes effect at most
	 * once per instance.
	 */
	private int state = 0;

	/**
	 * Script-visible method names, each paired in signatureTable with a return type name and an op
	 * code.
	 */
	private static final char[] createName = {'c', 'r', 'e', 'a', 't', 'e'};
	private static final char[] moveToName = {'m', 'o', 'v', 'e', 'T', 'o'};
	private static final char[] setVisibleName = {'s', 'e', 't', 'V', 'i', 's', 'i', 'b', 'l', 'e'};
	private static final char[] setTextName = {'s', 'e', 't', 'T', 'e', 'x', 't'};
	private static final char[] setBackgroundColorName = {'s', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] setColorName = {'s', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] setLineHeightName = {'s', 'e', 't', 'L', 'i', 'n', 'e', 'H', 'e', 'i', 'g', 'h', 't'};
	private static final char[] setAlignName = {'s', 'e', 't', 'A', 'l', 'i', 'g', 'n'};
	private static final char[] setTextDecorationName = {'s', 'e', 't', 'T', 'e', 'x', 't', 'D', 'e', 'c', 'o', 'r', 'a', 't', 'i', 'o', 'n'};
	private static final char[] getNewInstanceName = {'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e'};
	private static final char[] setLinkName = {'s', 'e', 't', 'L', 'i', 'n', 'k'};
	private static final char[] attachEventName = {'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e', 'n', 't'};
	private static final char[] getUniqueIdName = {'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd'};
	private static final char[] setUniqueIdName = {'s', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd'};
	private static final char[] bindWithName = {'b', 'i', 'n', 'd', 'W', 'i', 't', 'h'};
	private static final char[] getGameFormName = {'g', 'e', 't', 'G', 'a', 'm', 'e', 'F', 'o', 'r', 'm'};
	private static final char[] getOwnerDomName = {'g', 'e', 't', 'O', 'w', 'n', 'e', 'r', 'D', 'o', 'm'};

	/**
	 * Return type names used as the second column of signatureTable.
	 */
	private static final char[] objectTypeName = {'O', 'b', 'j', 'e', 'c', 't'};
	private static final char[] stringTypeName = {'S', 't', 'r', 'i', 'n', 'g'};
	private static final char[] voidTypeName = {'v', 'o', 'i', 'd'};
	private static final char[] intTypeName = {'i', 'n', 't'};

	/**
	 * Each op code sits in a one-element int array so it fits into a signatureTable row of
	 * objects.
	 */
	private static int[] opCode0 = {0};
	private static int[] opCode1 = {1};
	private static int[] opCode2 = {2};
	private static int[] opCode3 = {3};
	private static int[] opCode4 = {4};
	private static int[] opCode5 = {5};
	private static int[] opCode6 = {6};
	private static int[] opCode7 = {7};
	private static int[] opCode8 = {8};
	private static int[] opCode9 = {9};
	private static int[] opCode10 = {10};
	private static int[] opCode11 = {11};
	private static int[] opCode12 = {12};
	private static int[] opCode13 = {13};
	private static int[] opCode14 = {14};
	private static int[] opCode15 = {15};
	private static int[] opCode16 = {16};

	private static Object[][] emptyTable = new Object[0][];
	/**
	 * Each row is {name, return type name, op code}, and the op code is the value call switches
	 * on, so adding a method means adding both a row and a matching case.
	 */
	private static Object[][] signatureTable = {
		{SCLabelCtrl.createName, voidTypeName, opCode0},
		{SCLabelCtrl.moveToName, voidTypeName, opCode1},
		{SCLabelCtrl.setVisibleName, voidTypeName, opCode2},
		{SCLabelCtrl.setTextName, voidTypeName, opCode3},
		{SCLabelCtrl.setBackgroundColorName, voidTypeName, opCode4},
		{SCLabelCtrl.setColorName, voidTypeName, opCode5},
		{SCLabelCtrl.setLineHeightName, voidTypeName, opCode6},
		{SCLabelCtrl.setAlignName, voidTypeName, opCode7},
		{SCLabelCtrl.setTextDecorationName, voidTypeName, opCode8},
		{SCLabelCtrl.getNewInstanceName, objectTypeName, opCode9},
		{SCLabelCtrl.setLinkName, voidTypeName, opCode10},
		{SCLabelCtrl.attachEventName, voidTypeName, opCode11},
		{SCLabelCtrl.getUniqueIdName, stringTypeName, opCode12},
		{SCLabelCtrl.setUniqueIdName, intTypeName, opCode13},
		{SCLabelCtrl.bindWithName, intTypeName, opCode14},
		{SCLabelCtrl.getGameFormName, intTypeName, opCode15},
		{SCLabelCtrl.getOwnerDomName, intTypeName, opCode16}
	};

	/**
	 * Label widget created by case 0 or adopted by case 14. It is null until then, and cases 1 to
	 * 8, 10 to 13 and 16 check it first.
	 */
	private Widget2 labelCtrl;
	/**
	 * Set to 1 only by case 10, and case 11 returns without effect until then.
	 */
	private int initialized = 0;
	/**
	 * Taken from the SCGameForm, or from the DOM element's gameForm, in case 0. Case 14 only runs
	 * while it is null.
	 */
	private SCGameForm gameForm;
	/**
	 * Index under which case 0 added this control to gameForm.
	 */
	private int childIndex = -1;

	public SCLabelCtrl() {
		// Gives ScriptObject an empty first table and this class's method signatures.
		super(SCLabelCtrl.emptyTable, SCLabelCtrl.signatureTable);
	}

	public final void setText(TextBuffer s) {
		// Clears the engine state so that counts left over from an earlier call cannot leak into
		// op 3's argument checks.
		this.getEngine().resetState();
		this.getEngine().engine.stringArgCount = 1;
		this.getEngine().engine.strings[0] = s.toCharArray();
		this.getEngine().pushObject(this.getEngine().engine.strings[0]);
		this.call(3, null);
	}

	public final void setAlignment(int alignment) {
		// Passes alignment as the single int to op 7, which hands it to setTextAlign.
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = alignment;
		this.call(7, null);
	}

	public final void setFontSize(int size) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = size;
		this.call(5, null);
	}

	/**
	 * Case 0 reads the ints in this order: the left, top, width and height of the label. It
	 * rejects the call unless there are exactly four ints, one object and one string.
	 */
	public final void setLabelContent(Object form, char[] text, int x, int y, int width, int height) {
		this.getEngine().resetState();
		this.getEngine().engine.objectArgCount = 1;
		this.getEngine().engine.intArgCount = 4;
		this.getEngine().engine.objects[0] = form;
		this.getEngine().engine.ints[0] = x;
		this.getEngine().engine.ints[1] = y;
		this.getEngine().engine.ints[2] = width;
		this.getEngine().engine.ints[3] = height;
		this.getEngine().engine.stringArgCount = 1;
		this.getEngine().engine.strings[0] = text;
		this.call(0, null);
	}

	/* Runs the script method with the given op code from signatureTable. */
	public final int call(int what, Object link) {
		Object form;
		SCLabelCtrl labelCtrl;
		Widget labelNode;
		SCDOMElement domElem;
		int argc;
		int mode;
		int slot;
		int index;
		int i;
		Object[] events;
		int chCount;

		// Each case checks its argument counts and widget before acting, and a mismatch returns 0
		// with nothing changed.
		switch (what) {
			case 0:
				argc = this.getEngine().engine.intArgCount;
				slot = this.getEngine().engine.objectArgCount;
				mode = this.getEngine().engine.stringArgCount;
				if (argc != 4 || slot != 1 || mode != 1) {
					return 0;
				}

				form = this.getEngine().engine.objects[0];
				if (form == null) {
					return 0;
				}

				labelNode = null;
				// The form decides the parent. A game form places the label on its root node,
				// while a DOM element places it on its node's owner and lends this control its
				// gameForm.
				if ((form instanceof SCGameForm)) {
					this.gameForm = (SCGameForm)form;
					labelNode = this.gameForm.getRootNode();
				} else if ((form instanceof SCDOMElement)) {
					domElem = (SCDOMElement)form;
					this.gameForm = domElem.gameForm;
					Widget2 domNode = domElem.node;
					// Only element nodes with position mode 1 are accepted. Case 0 sets that marker on
					// every node it creates.
					if (domNode == null || domNode.node.getPosition() != 1) {
						return 0;
					}
					labelNode = (Widget)domNode.owner;
				} else {
					return 0;
				}

				char[] labelText = this.getEngine().engine.strings[0];
				// The element name is the form's formRef followed by the label text. For example,
				// "main." and "title" give "main.title", and without a form it is the text alone.
				TextBuffer elementName = new TextBuffer(null);

				if (this.gameForm != null) {
					elementName.append(this.gameForm.formRef);
				}
				elementName.appendChars(labelText);

				// Despite the name, this is the engine's int argument array: left, top, width and
				// height.
				int[] charCount = this.getEngine().engine.ints;
				// The container is placed at the given rectangle with position mode 1 and hung
				// under labelNode. Its wrapper later holds the label widget, and case 1 moves it.
				Widget2 elemNode = new Widget2(labelNode);
				Widget labelNodeWrapper = new Widget(elemNode);
				elemNode.node.setPosition(1);
				elemNode.node.setLeft(charCount[0]);
				elemNode.node.setTop(charCount[1]);
				elemNode.node.setWidth(charCount[2]);
				elemNode.node.setHeight(charCount[3]);
				labelNode.addNode(elemNode);

				// Label height is the glyphBases entry for the new container's font size.
				byte labelHeight = UiResources.glyphBases[elemNode.node.getFontSize()];

				// The label widget sits at 0,0 inside the wrapper and starts as wide as the
				// container.
				this.labelCtrl = new Widget2(
					labelNodeWrapper,
					0,
					0,
					charCount[2],
					labelHeight
				);

				this.labelCtrl.typeId = 127;
				this.labelCtrl.node.setWidth(-100);
				// resolveName registers the widget under elementName. Its result is stored as
				// rowIndex, which case 12 later turns back into a name with nameOf.
				chCount = this.labelCtrl.getParentPanel().resolveName(elementName, this.labelCtrl);
				this.labelCtrl.rowIndex = (short)chCount;

				// Object slot 0 of the program holds the text value and int slot 1 holds its
				// length. They start as "label" and 5, and case 3 replaces both.
				CommandList index1 = new CommandList(1);
				char[] labelName = {'l', 'a', 'b', 'e', 'l'};
				ValueHolder labelProgram = new ValueHolder(3, labelName);

				index1.setInt(0, 0);
				index1.setObject(0, labelProgram);

				int labelNameLength = labelName.length;
				index1.setInt(1, labelNameLength);

				this.labelCtrl.setScript(index1);
				labelNodeWrapper.addNode(this.labelCtrl);
				// Layout runs from the root only after both the container and the label have been
				// added.
				labelNode.getRootNode().layout(1);

				if (this.gameForm != null) {
					// getChildCount right after addChild gives the binding index: with two earlier
					// children the count is 3, so the index is 2.
					this.gameForm.addChild(this);
					index = this.gameForm.getChildCount();
					this.gameForm.addBinding(elementName, index - 1);
					this.childIndex = index - 1;
				}

				// The engine string and the name buffer are not used after this point.
				ScreenBridge.disposeIfNeeded(labelText);
				ScreenBridge.disposeIfNeeded(elementName);
				return 0;
			case 1:
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl == null || argc != 2) {
					return 0;
				}

				int[] pos = labelCtrl.getEngine().engine.ints;
				// The two ints move the label's parent rather than the label itself.
				labelCtrl.labelCtrl.parent.moveTo(pos[0], pos[1]);
				return 0;
			case 2:
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl != null && argc == 1) {
					slot = labelCtrl.getEngine().engine.ints[0];
					// Only 0 and 1 are mapped, to 16 and 15. Any other value leaves visibility
					// unchanged.
					if (slot == 0) {
						labelCtrl.labelCtrl.node.setVisibility(16);
					} else if (slot == 1) {
						labelCtrl.labelCtrl.node.setVisibility(15);
					}
				}

				return 0;
			case 3:
				labelCtrl = this;
				mode = labelCtrl.getEngine().engine.stringArgCount;
				if (labelCtrl.labelCtrl != null && mode == 1) {
					char[] stringValue = labelCtrl.getEngine().engine.strings[0];
					// The outgoing value is read and disposed before setObject overwrites slot 0.
					// Otherwise there is no reference left to release.
					ValueHolder programValue = new ValueHolder(3, TextUtil.cloneChars(stringValue));

					CommandList program = labelCtrl.labelCtrl.getProgram();
					ValueHolder replacedValue = ArgAccessors.getValueHolder(program);
					ScreenBridge.disposeIfNeeded(replacedValue);

					// Width is measured from the new text, and layout is rerun once the program
					// holds it.
					int width = TextUtil.measure(labelCtrl.labelCtrl.node.getFontSize(), stringValue, 0, stringValue.length);
					labelCtrl.labelCtrl.setWidth(width);

					program.setObject(
						0,
						programValue
					);

					int stringLength = stringValue.length;
					// The length slot follows the new text, for example "Hello" sets it to 5.
					program.setInt(1, stringLength);
					labelCtrl.labelCtrl.parent.getRootNode().layout(1);
				}

				return 0;
			case 4:
				// Cases 4 to 8 each pass one int to a single style setter on the label's node.
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl != null && argc == 1) {
					slot = labelCtrl.getEngine().engine.ints[0];
					labelCtrl.labelCtrl.node.setBackgroundColor(slot);
				}

				return 0;
			case 5:
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl != null && argc == 1) {
					slot = labelCtrl.getEngine().engine.ints[0];
					labelCtrl.labelCtrl.node.setTextColor(slot);
				}

				return 0;
			case 6:
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl != null && argc == 1) {
					slot = labelCtrl.getEngine().engine.ints[0];
					labelCtrl.labelCtrl.node.setLineHeight(slot);
				}

				return 0;
			case 7:
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl != null && argc == 1) {
					slot = labelCtrl.getEngine().engine.ints[0];
					labelCtrl.labelCtrl.node.setTextAlign(slot);
				}

				return 0;
			case 8:
				labelCtrl = this;
				argc = this.getEngine().engine.intArgCount;
				if (labelCtrl.labelCtrl != null && argc == 1) {
					slot = labelCtrl.getEngine().engine.ints[0];
					labelCtrl.labelCtrl.node.setTextDecoration(slot);
				}

				return 0;
			case 9:
				labelCtrl = this;
				// The new instance shares this engine but has no widget until its own case 0 or
				// case 14 runs.
				SCLabelCtrl newInstance = new SCLabelCtrl();
				newInstance.setEngine(labelCtrl.getEngine());
				labelCtrl.getEngine().pushObject(newInstance);
				this.getEngine().engine.objectResult = newInstance;
				// This return code, 0x80000001, comes with a result in objectResult. Cases 15 and
				// 16 use it the same way.
				return -2147483647;
			case 10:
				// Stores the link string as attribute 257, switches the widget to type 1 with a
				// source list holding one int 0, and marks the control initialized, which case 11
				// requires.
				labelCtrl = this;
				mode = labelCtrl.getEngine().engine.stringArgCount;
				if (mode != 1) {
					return 0;
				}
				if (labelCtrl.labelCtrl == null) {
					return 0;
				}

				labelName = labelCtrl.getEngine().engine.strings[0];
				TextBuffer eventType = new TextBuffer(null);

				eventType.appendChars(labelName);
				labelCtrl.labelCtrl.typeId = 1;

				ObjectList callSpec = new ObjectList();
				int[] mouseSpec = new int[1];
				mouseSpec[0] = 0;

				callSpec.add(mouseSpec);
				labelCtrl.labelCtrl.setSourceList(callSpec);
				labelCtrl.labelCtrl.setAttribute(257, eventType);
				labelCtrl.initialized = 1;

				return 0;
			case 11:
				labelCtrl = this;
				if (labelCtrl.initialized != 1) {
					return 0;
				}

				argc = labelCtrl.getEngine().engine.intArgCount;
				mode = labelCtrl.getEngine().engine.stringArgCount;
				if (labelCtrl.labelCtrl == null || argc != 1 || mode != 1) {
					return 0;
				}

				slot = labelCtrl.getEngine().engine.ints[0];
				labelName = labelCtrl.getEngine().engine.strings[0];
				eventType = new TextBuffer(null);

				eventType.appendChars(labelName);

				// The index stays -1 when no event name matches.
				index = -1;

				events = labelCtrl.getEngine().getCallTable();
				// The first call-table entry whose name matches gives 1000 plus its op code, so op
				// code 4 becomes 1004.
				for (i = 0; i < events.length; i++) {
					char[] eventName = (char[])((Object[])events[i])[0];
					if (eventType.compareWith(eventName, 1) == 0) {
						index = 1000 + ((int[])((Object[])events[i])[1])[0];
						break;
					}
				}

				ScreenBridge.disposeIfNeeded(eventType);

				int[] eventValue = new int[1];
				eventValue[0] = index;

				// The result is stored under the attribute number passed as the int argument.
				labelCtrl.labelCtrl.setAttribute(slot, eventValue);
				return 0;
			case 12:
				labelCtrl = this;
				if (this.labelCtrl == null) {
					// Integer.MIN_VALUE goes with a char result. stringResult is left unchanged when there
					// is no control or no id.
					return Integer.MIN_VALUE;
				}

				short uniqueId = labelCtrl.labelCtrl.rowIndex;
				// The name is resolved from the form's root node, or else from the top touch
				// target's host when there is no form.
				Widget engineRow = null;
				if (labelCtrl.gameForm != null) {
					engineRow = labelCtrl.gameForm.getRootNode();
				} else if (GameCanvas2.instance.topTarget() != null) {
					engineRow = GameCanvas2.instance.topTarget().host;
				}

				if (uniqueId != -1 && engineRow != null) {
					TextBuffer uniqueBuffer = engineRow.nameOf(uniqueId);
					if (uniqueBuffer != null) {
						labelCtrl.getEngine().engine.stringResult = uniqueBuffer.toCharArray();
						labelCtrl.getEngine().pushObject(labelCtrl.getEngine().engine.stringResult);
					} else {
						labelCtrl.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
					}
				}

				// Returns Integer.MIN_VALUE on every path, so callers read stringResult for the
				// answer.
				return Integer.MIN_VALUE;
			case 13:
				labelCtrl = this;
				// Because state changes only after success, an early return below leaves the call
				// free to be retried.
				if (this.state != 0) {
					return 0;
				}

				mode = labelCtrl.getEngine().engine.stringArgCount;
				if (labelCtrl.labelCtrl == null || mode != 1) {
					return 0;
				}

				Widget labelItems = null;
				if (labelCtrl.gameForm != null) {
					labelItems = labelCtrl.gameForm.getRootNode();
				} else if (GameCanvas2.instance.topTarget() != null) {
					labelItems = GameCanvas2.instance.topTarget().host;
				}

				char[] captionText = labelCtrl.getEngine().engine.strings[0];

				if (labelItems == null || captionText == null) {
					return 0;
				}

				// The new id gets the same formRef prefix that case 0 gave the original name.
				char[] currentText = null;
				if (labelCtrl.gameForm != null) {
					currentText = labelCtrl.gameForm.formRef.toCharArray();
				}

				TextBuffer captionBuffer = new TextBuffer(currentText);
				captionBuffer.appendChars(captionText);

				int caption = labelItems.resolveName(captionBuffer, labelCtrl.labelCtrl);
				labelCtrl.labelCtrl.rowIndex = (short)caption;

				if (labelCtrl.gameForm != null) {
					// This binds under the index this control was added at in case 0.
					labelCtrl.gameForm.addBinding(captionBuffer, labelCtrl.childIndex);
				}

				labelCtrl.state = 1;
				ScreenBridge.disposeIfNeeded(captionBuffer);
				// Returns 1 only when the id was applied.
				return 1;
			case 14:
				labelCtrl = this;
				mode = labelCtrl.getEngine().engine.stringArgCount;
				// Applies only to controls created without a form, and looks the widget up by name
				// in the top touch target's host.
				if (mode != 1 || labelCtrl.gameForm != null) {
					return 0;
				}

				currentText = labelCtrl.getEngine().engine.strings[0];

				TouchTarget captionProbe = GameCanvas2.instance.topTarget();
				if (captionProbe == null) {
					return 0;
				}

				Widget captionRoot = captionProbe.host;
				captionBuffer = new TextBuffer(null);
				captionBuffer.appendChars(currentText);

				// The control adopts whatever findNode returns. After this, the other cases act
				// on that widget instead of one created by case 0.
				labelCtrl.labelCtrl = captionRoot.findNode(captionBuffer);
				ScreenBridge.disposeIfNeeded(captionBuffer);
				// Returns 1 whenever a top target exists, even if findNode found nothing and
				// labelCtrl is now null.
				return 1;
			case 15:
				// Returns the form as the object result, which is null when none was set.
				this.getEngine().engine.objectResult = this.gameForm;
				return -2147483647;
			case 16:
				labelCtrl = this;
				if (this.labelCtrl == null) {
					labelCtrl.getEngine().engine.objectResult = null;
				} else {
					domElem = new SCDOMElement();

					// Climbs two root levels: first the root of the label's parent, then the root
					// of that root's parent. The result becomes the node of a new DOM element.
					Widget2 rootNode = labelCtrl.labelCtrl.parent.getRootNode();
					domElem.node = rootNode.parent.getRootNode();
					labelCtrl.getEngine().pushObject(domElem);
					labelCtrl.getEngine().engine.objectResult = domElem;
				}

				return -2147483647;
		}

		return 0;
	}

	public final int setCaption(TextBuffer caption) {
		// Puts the caption as the single string argument and returns op 13's result: 1 once the id
		// is applied, 0 otherwise.
		this.getEngine().resetState();
		this.getEngine().engine.stringArgCount = 1;

		if (caption != null) {
			this.getEngine().engine.strings[0] = caption.toCharArray();
			this.getEngine().pushObject(this.getEngine().engine.strings[0]);
		}

		return this.call(13, null);
	}


	/* Releases the control once; later calls do nothing. */
	public final void reset() {
		// The cast selects the state field declared on Resettable, which is separate from this
		// class's private state used by case 13.
		if (((Resettable)this).state == 0) {
			return;
		}
		((Resettable)this).state = 0;
		this.release();
	}

}
