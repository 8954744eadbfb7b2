/*
 * Script-callable text box that builds a pair of widgets under a game form or DOM element and then
 * lets scripts move, resize, recolour, hide, retype, read and rename it. The Java-facing wrappers
 * write arguments into the engine's shared argument area (counts plus the ints, strings and
 * objects arrays) and then invoke call with a method index. call checks the argument counts and,
 * in most cases, controlNode before acting, and returns its result as an int, in
 * engine.stringResult or in engine.objectResult. controlNode, gameForm and childIndex are set by
 * create (index 0) or bindWith (index 15), and most other indices do nothing until one of those
 * has set controlNode. The static methodTable maps each script-visible name and return-type name
 * to the index that call switches on.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.GameSession;
import unnamed.CommandList;
import unnamed.GameCanvas2;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TouchTarget;
import unnamed.UiResources;
import unnamed.Widget;
import unnamed.Widget2;

/**
 * Script-facing text box control. Script calls are dispatched by method index through {@link #call(int, Object)}.
 */
public class SCTextBox extends ScriptObject
{
	/**
	 * Set to 1 by the first successful setUniqueId (case 14); from then on case 14 returns 0 at
	 * once, so the unique name can be set only once per instance.
	 */
	private int handled = 0;
	/**
	 * Inner widget built by create or found by name in bindWith; null until then, and the cases
	 * that touch it return early while it is null.
	 */
	private Widget2 controlNode;
	/**
	 * Taken from the create source: the form itself, or the DOM element's gameForm, which may be
	 * null; case 0 assigns it before its remaining checks, so a create that later returns 0 still
	 * leaves it set.
	 */
	private SCGameForm gameForm;
	/**
	 * Position of this box in gameForm's child list, recorded by create and reused by case 14 when
	 * it rebinds a new name; stays -1 when there is no form.
	 */
	private int childIndex = -1;
	
	public SCTextBox()
	{
		// noTable is an empty array, so all script access goes through methodTable.
		super(SCTextBox.noTable, SCTextBox.methodTable);
	}
	
	/**
	 * Argument mapping for case 0: arg1 is the parent (SCGameForm or SCDOMElement), arg2 the name
	 * appended after the form's formRef, arg3 the initial text stored in command slot 0, and arg4
	 * to arg6 the left, top and width of the outer widget.
	 */
	public final void queueCreate(final Object arg1, final char[] arg2, final char[] arg3, final int arg4, final int arg5, final int arg6) {
		this.getEngine().engine.objectArgCount = 1;
		this.getEngine().engine.stringArgCount = 2;
		this.getEngine().engine.intArgCount = 3;
		this.getEngine().engine.objects[0] = arg1;
		this.getEngine().engine.strings[0] = arg2;
		this.getEngine().engine.strings[1] = arg3;
		this.getEngine().engine.ints[0] = arg4;
		this.getEngine().engine.ints[1] = arg5;
		this.getEngine().engine.ints[2] = arg6;
		this.call(0, null);
	}
	
	/**
	 * intArgCount 1 means one int argument in ints[0]; cases 4 to 7 and 12 require that shape.
	 */
	public final void setBorderColor(final int arg1) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = arg1;
		this.call(4, null);
	}
	
	public final void setBackgroundColor(final int arg1) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = arg1;
		this.call(5, null);
	}
	
	public final void setColor(final int arg1) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = arg1;
		this.call(6, null);
	}
	
	/**
	 * Only 0 and 1 have an effect in case 7; any other value returns 0 with no change.
	 */
	public final void setVisibility(final int arg1) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = arg1;
		this.call(7, null);
	}
	
	/**
	 * When there is no control, engine.stringResult is not updated, so the text from the previous string
	 * result is returned.
	 */
	public final TextBuffer getTextValue() {
		this.readTextValue();
		final TextBuffer mString = new TextBuffer((char[])null);
		mString.appendChars(this.getEngine().engine.stringResult);
		return mString;
	}
	
	/**
	 * Reads slot 1 of the control's command list, whereas getTextValue reads slot 0; as there, the
	 * previous engine.stringResult is returned when there is no control.
	 */
	public final TextBuffer getAltValue() {
		this.readAltValue();
		final TextBuffer mString = new TextBuffer((char[])null);
		mString.appendChars(this.getEngine().engine.stringResult);
		return mString;
	}
	
	/**
	 * Reads slot 0 of the control's command list, the text set at creation; case 10 (getName)
	 * dispatches here. Returns Integer.MIN_VALUE so the caller takes the string from
	 * engine.stringResult.
	 */
	private int readTextValue() {
		if (this.controlNode != null) {
			final CommandList commandList = this.controlNode.getProgram();
			// When controlNode came from bindWith, the program is whatever the found node already
			// carries, not the list built by create.
			final CommandList commandList2 = commandList;
			final TextBuffer textBuffer = commandList.getSlot(0, null);
			this.getEngine().engine.stringResult = textBuffer.toCharArray();
			// The array is both stored as the string result and pushed onto the engine.
			this.getEngine().pushObject(this.getEngine().engine.stringResult);
		}
		return Integer.MIN_VALUE;
	}
	
	private int readAltValue() {
		if (this.controlNode != null) {
			final CommandList commandList = this.controlNode.getProgram();
			final CommandList commandList2 = commandList;
			final TextBuffer textBuffer = commandList.getSlot(1, null);
			this.getEngine().engine.stringResult = textBuffer.toCharArray();
			this.getEngine().pushObject(this.getEngine().engine.stringResult);
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Dispatch target for every script method; n is the index from methodTable. Results come back
	 * three ways: an int return, a string left in engine.stringResult (signalled by Integer.MIN_VALUE),
	 * or an object left in engine.objectResult (signalled by -2147483647). Each case checks opLevel and
	 * mode before touching args, so a call with the wrong arg shape returns 0 and changes nothing.
	 */
	public final int call(final int n, final Object o) {
		// Shared temporary buffer; each branch that fills it disposes it through ScreenBridge
		// before returning.
		TextBuffer textBuffer = null;
		switch (n) {
		default: {
			return 0;
		}
		// attachEvent: the event name is matched against every entry of the call table. The last
		// match wins and is stored as 1000 plus its method index, e.g. index 4 gives 1004; no
		// match stores -1. The value goes in as a one-element int array under attribute id
		// ints[0] on the root.
		case 3: {
			final int opLevel = this.getEngine().engine.intArgCount;
			final int mode = this.getEngine().engine.stringArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (opLevel != 1 || mode != 1) {
				return 0;
			}
			// ints[0] is the attribute id under which the resolved handler value is stored.
			final int n2 = this.getEngine().engine.ints[0];
			final TextBuffer textBuffer2 = textBuffer = new TextBuffer((char[])null);
			textBuffer.appendChars(this.getEngine().engine.strings[0]);
			int n3 = -1;
			final Object[] callTable = this.getEngine().getCallTable();
			for (int i = 0; i < callTable.length; ++i) {
				// matching event names map to their script method index, offset by 1000
				if (textBuffer.compareWith((char[])((Object[])callTable[i])[0], 1) == 0) {
					n3 = 1000 + ((int[])((Object[])callTable[i])[1])[0];
				}
			}
			final int n4 = n3;
			final int[] array = { n4 };
			final Widget2 widget2 = this.controlNode;
			// The attribute is set on the root reached through the control's parent, not on
			// controlNode itself.
			widget2.parent.getRootNode().setAttribute(n2, array);
			ScreenBridge.disposeIfNeeded(textBuffer2);
			return 0;
		}
		case 2: {
			final int opLevel2 = this.getEngine().engine.intArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (opLevel2 != 2) {
				return 0;
			}
			final int[] argInts = this.getEngine().engine.ints;
			final Widget2 widget3 = this.controlNode;
			// Both the parent and the node take the new size, so resizeTo(120, 30) gives a 120 by
			// 30 parent and a node of width 120 and height 30, replacing the width of -100 that
			// create set.
			widget3.parent.resizeTo(argInts[0], argInts[1]);
			this.controlNode.node.setWidth(argInts[0]);
			this.controlNode.node.setHeight(argInts[1]);
			return 0;
		}
		case 1: {
			final int opLevel3 = this.getEngine().engine.intArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (opLevel3 != 2) {
				return 0;
			}
			final int[] argInts2 = this.getEngine().engine.ints;
			final Widget2 widget4 = this.controlNode;
			// Only the parent is moved; controlNode keeps its offset of 0, 0 inside it.
			widget4.parent.moveTo(argInts2[0], argInts2[1]);
			return 0;
		}
		// create: the checks match exactly what queueCreate writes (intArgCount 3, stringArgCount 2, objectArgCount 1), so
		// a create call with any other shape is ignored.
		case 0: {
			final int opLevel4 = this.getEngine().engine.intArgCount;
			final int kind2 = this.getEngine().engine.objectArgCount;
			final int mode = this.getEngine().engine.stringArgCount;
			if (opLevel4 != 3) {
				return 0;
			}
			if (mode != 2) {
				return 0;
			}
			if (kind2 != 1) {
				return 0;
			}
			final Object source;
			// A null parent object ends the call before any state is touched.
			if ((source = this.getEngine().engine.objects[0]) == null) {
				return 0;
			}
			Widget node = null;
			if (source instanceof SCGameForm) {
				this.gameForm = (SCGameForm)source;
				// For a form, the new widgets are attached to the form's root node.
				node = this.gameForm.getRootNode();
			}
			else if (source instanceof SCDOMElement) {
				final SCDOMElement owner = (SCDOMElement)source;
				this.gameForm = owner.gameForm;
				final Widget2 widget5 = owner.node;
				if (widget5 == null) {
					return 0;
				}
				// Under a DOM element, the text box is built only when the element's node reports
				// position mode 1; otherwise nothing is created and controlNode stays null.
				if (widget5.node.getPosition() != 1) {
					return 0;
				}
				final Widget2 widget6 = widget5;
				// For a DOM element, the new widgets are attached to the owner of the element's
				// widget.
				node = (Widget)widget6.owner;
			}
			else {
				return 0;
			}
			// The qualified name is formRef followed by the script name, e.g. formRef "F1" and
			// name "box" give "F1box"; with no form it is the bare name.
			final char[] array2 = this.getEngine().engine.strings[0];
			final TextBuffer textBuffer3 = new TextBuffer((char[])null);
			if (this.gameForm != null) {
				textBuffer3.append(this.gameForm.formRef);
			}
			textBuffer3.appendChars(array2);
			final int[] argInts3 = this.getEngine().engine.ints;
			final char[] array3 = this.getEngine().engine.strings[1];
			// Height is the table entry plus one and ignores script args; only x, y and width come
			// from ints.
			final int n5 = UiResources.layoutTableD[1][0][3] + 1;
			(textBuffer = new TextBuffer((char[])null)).appendChars(array3);
			// Outer widget: placed with position mode 1 at ints[0], ints[1], with width ints[2]
			// and the table-derived height.
			final Widget2 widget8 = new Widget2(node);
			final Widget widget9 = new Widget(widget8);
			widget8.node.setPosition(1);
			widget8.node.setLeft(argInts3[0]);
			widget8.node.setTop(argInts3[1]);
			widget8.node.setWidth(argInts3[2]);
			widget8.node.setHeight(n5);
			widget8.node.setWhiteSpace(21);
			node.addNode(widget8);
			// The inner control fills the outer widget at 0, 0 with the same width and height, and
			// setWidth(-100) then replaces its width.
			this.controlNode = new Widget2(widget9, 0, 0, argInts3[2], n5);
			this.controlNode.node.setWidth(-100);
			this.controlNode.typeId = 10;
			this.controlNode.node.setPadding(1, 1, 1, 1);
			final Widget2 widget10 = this.controlNode;
			// resolveName maps the qualified name to a row index, kept as a short in rowIndex;
			// case 13 later reads the name back from that index, and values outside the short
			// range would be truncated by the cast.
			final int addChildNode = this.controlNode.getParentPanel().resolveName(textBuffer3, this.controlNode);
			final Widget2 widget11 = widget10;
			widget10.rowIndex = (short)addChildNode;
			// Command layout used later: int 3 holds the input type (1 here; case 12 switches it
			// between 1 and 6), int 5 the handle, slot 0 the initial text from strings[1].
			final CommandList commandList = new CommandList(2);
			this.controlNode.setScript(commandList);
			final int inputType = 1;
			final CommandList commandList2 = commandList;
			commandList.setInt(3, inputType);
			final CommandList commandList3 = commandList;
			commandList.setSlot(0, textBuffer);
			// The handle comes from the form's getHandle2 or, without a form, from the first
			// element of attribute 308 on the root; if neither exists it stays -1 and int 5 is
			// left unset.
			int n6 = -1;
			if (this.gameForm != null) {
				n6 = this.gameForm.getHandle2();
				final int n7 = n6;
				final CommandList commandList4 = commandList;
				commandList.setInt(5, n7);
			}
			else {
				final int[] array4;
				if ((array4 = (int[])node.getRootNode().getAttribute(308)) != null) {
					final int n8 = array4[0];
					final CommandList commandList5 = commandList;
					commandList.setInt(5, n8);
					n6 = array4[0];
				}
			}
			widget9.addNode(this.controlNode);
			// The handle is also the key under which the text and control are added to the
			// resource table.
			node.getResourceTable().addValue(n6, textBuffer, this.controlNode);
			node.getRootNode().layout(1);
			if (this.gameForm != null) {
				this.gameForm.addChild(this);
				// The index is taken as the child count right after addChild, minus one; e.g.
				// three children after the add give index 2.
				this.childIndex = this.gameForm.getChildCount() - 1;
				this.gameForm.addBinding(textBuffer3, this.childIndex);
			}
			// strings[0], the qualified name buffer and the text buffer are all disposed once the
			// widgets hold their data.
			ScreenBridge.disposeIfNeeded(array2);
			ScreenBridge.disposeIfNeeded(textBuffer3);
			ScreenBridge.disposeIfNeeded(textBuffer);
			return 0;
		}
		case 4: {
			final int opLevel5 = this.getEngine().engine.intArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (opLevel5 != 1) {
				return 0;
			}
			final int n9 = this.getEngine().engine.ints[0];
			// One colour is applied to all four borders.
			this.controlNode.node.setBorderColors(n9, n9, n9, n9);
			return 0;
		}
		case 5: {
			final int opLevel6 = this.getEngine().engine.intArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (opLevel6 != 1) {
				return 0;
			}
			this.controlNode.node.setBackgroundColor(this.getEngine().engine.ints[0]);
			return 0;
		}
		case 6: {
			final int opLevel7 = this.getEngine().engine.intArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (opLevel7 != 1) {
				return 0;
			}
			this.controlNode.node.setTextColor(this.getEngine().engine.ints[0]);
			return 0;
		}
		case 7: {
			final int opLevel8;
			if ((opLevel8 = this.getEngine().engine.intArgCount) != 1) {
				return 0;
			}
			if (this.controlNode == null) {
				return 0;
			}
			final int n10;
			// 0 applies visibility value 16 and 1 applies 15; other values fall through with no
			// change.
			if ((n10 = this.getEngine().engine.ints[0]) == 0) {
				this.controlNode.node.setVisibility(16);
			}
			else if (n10 == 1) {
				this.controlNode.node.setVisibility(15);
			}
			return 0;
		}
		case 8: {
			final int mode2 = this.getEngine().engine.stringArgCount;
			if (this.controlNode == null) {
				return 0;
			}
			if (mode2 != 1) {
				return 0;
			}
			// setValue: strings[0] is copied into a buffer and handed, with the control's program,
			// to ArgAccessors.setSlot1Text.
			final TextBuffer textBuffer5 = textBuffer = new TextBuffer((char[])null);
			textBuffer.appendChars(this.getEngine().engine.strings[0]);
			ArgAccessors.setSlot1Text(this.controlNode.getProgram(), textBuffer5);
			ScreenBridge.disposeIfNeeded(textBuffer5);
			return 0;
		}
		case 9: {
			// getValue reads slot 1 of the command list.
			return this.readAltValue();
		}
		case 10: {
			// getName reads slot 0, the text supplied at create.
			return this.readTextValue();
		}
		case 11: {
			// The new instance shares this context and is pushed on it before being returned
			// through engine.objectResult.
			final SCTextBox instance = new SCTextBox();
			instance.setEngine(this.getEngine());
			this.getEngine().pushObject(instance);
			this.getEngine().engine.objectResult = instance;
			return -2147483647;
		}
		case 12: {
			final int opLevel9;
			if ((opLevel9 = this.getEngine().engine.intArgCount) != 1) {
				return 0;
			}
			if (this.controlNode == null) {
				return 0;
			}
			final int n11;
			// 0 sets int 3 back to 1, the value create writes; 1 sets it to 6; other values leave
			// it unchanged.
			if ((n11 = this.getEngine().engine.ints[0]) == 0) {
				final int c2;
				final CommandList commandList6;
				(commandList6 = this.controlNode.getProgram()).setInt(3, c2 = 1);
			}
			else if (n11 == 1) {
				final int c3;
				final CommandList commandList7;
				(commandList7 = this.controlNode.getProgram()).setInt(3, c3 = 6);
			}
			return 0;
		}
		case 13: {
			// Without a control, engine.stringResult is left unchanged. A name with no stored
			// text yields GameSession.EMPTY_CHARS.
			if (this.controlNode == null) {
				return Integer.MIN_VALUE;
			}
			final short rowIndex = this.controlNode.rowIndex;
			// The name table is looked up on the form's root, or without a form on the host of the
			// top touch target of GameCanvas2.
			Widget node2 = null;
			if (this.gameForm != null) {
				node2 = this.gameForm.getRootNode();
			}
			else if (GameCanvas2.instance.topTarget() != null) {
				node2 = GameCanvas2.instance.topTarget().host;
			}
			// A rowIndex of -1 or no root leaves engine.stringResult unchanged.
			if (rowIndex != -1 && node2 != null) {
				final TextBuffer rowText;
				if ((rowText = node2.nameOf(rowIndex)) != null) {
					this.getEngine().engine.stringResult = rowText.toCharArray();
					this.getEngine().pushObject(this.getEngine().engine.stringResult);
				}
				else {
					this.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
				}
			}
			return Integer.MIN_VALUE;
		}
		case 17: {
			if (this.controlNode == null) {
				this.getEngine().engine.objectResult = null;
			}
			else {
				final SCDOMElement owner2 = new SCDOMElement();
				// The returned element wraps the node reached by two root hops: the root of
				// controlNode.parent, then the root of that root's parent.
				owner2.node = this.controlNode.parent.getRootNode().parent.getRootNode();
				this.getEngine().pushObject(owner2);
				this.getEngine().engine.objectResult = owner2;
			}
			return -2147483647;
		}
		case 14: {
			// setUniqueId: requires one string argument, a control and a reachable root; the new
			// name gets the same formRef prefix as in create.
			if (this.handled != 0) {
				return 0;
			}
			if (this.getEngine().engine.stringArgCount != 1) {
				return 0;
			}
			if (this.controlNode == null) {
				return 0;
			}
			Widget node5 = null;
			if (this.gameForm != null) {
				node5 = this.gameForm.getRootNode();
			}
			else if (GameCanvas2.instance.topTarget() != null) {
				node5 = GameCanvas2.instance.topTarget().host;
			}
			final char[] array5 = this.getEngine().engine.strings[0];
			if (node5 != null) {
				// A null string returns 0 without setting handled, so a later call can still
				// succeed.
				if (array5 == null) {
					return 0;
				}
				char[] toCharArray = null;
				if (this.gameForm != null) {
					toCharArray = this.gameForm.formRef.toCharArray();
				}
				final TextBuffer textBuffer6 = textBuffer = new TextBuffer(toCharArray);
				textBuffer.appendChars(array5);
				final Widget2 widget12 = this.controlNode;
				final int addChildNode = node5.resolveName(textBuffer, this.controlNode);
				final Widget2 widget13 = widget12;
				// The new row index replaces the one recorded at create; with a form the name is
				// also bound to the same childIndex.
				widget12.rowIndex = (short)addChildNode;
				if (this.gameForm != null) {
					this.gameForm.addBinding(textBuffer, this.childIndex);
				}
				this.handled = 1;
				ScreenBridge.disposeIfNeeded(textBuffer6);
				// Returns 1 only on this path, where handled is also set to 1; every other path
				// returns 0.
				return 1;
			}
			return 0;
		}
		case 15: {
			if (this.getEngine().engine.stringArgCount != 1) {
				return 0;
			}
			// bindWith only works for boxes without a form; it adopts an existing node instead of
			// building one.
			if (this.gameForm != null) {
				return 0;
			}
			final char[] array6 = this.getEngine().engine.strings[0];
			TouchTarget touchTarget;
			if ((touchTarget = GameCanvas2.instance.topTarget()) == null) {
				return 0;
			}
			final TouchTarget touchTarget2 = touchTarget;
			final Widget host = touchTarget.host;
			final TextBuffer textBuffer7 = textBuffer = new TextBuffer((char[])null);
			textBuffer.appendChars(array6);
			// controlNode is replaced by whatever findNode returns for the name on the top
			// target's host, and the call returns 1 whenever a top target exists.
			this.controlNode = host.findNode(textBuffer);
			ScreenBridge.disposeIfNeeded(textBuffer7);
			return 1;
		}
		case 16: {
			// engine.objectResult is null when this box was created without a form.
			this.getEngine().engine.objectResult = this.gameForm;
			return -2147483647;
		}
		}
	}
	
	/**
	 * When arg0 is null, strings[0] keeps its previous contents and case 14 registers that
	 * value.
	 */
	public final int setText(final TextBuffer arg0) {
		// The result is case 14's return: 1 when the name was applied, else 0.
		this.getEngine().resetState();
		this.getEngine().engine.stringArgCount = 1;
		if (arg0 != null) {
			this.getEngine().engine.strings[0] = arg0.toCharArray();
			this.getEngine().pushObject(this.getEngine().engine.strings[0]);
		}
		return this.call(14, (Object)null);
	}
	
	/**
	 * Does nothing when state is already 0, so release runs only on a real change.
	 */
	public final void reset() {
		// state is the inherited field; release is called at most once per transition away from 0.
		if (this.state == 0) {
			return;
		}
		this.state = 0;
		this.release();
	}
	
	private static final char[] createName;
	
	static {
		// Each name is a char array because table lookups compare char arrays through
		// TextBuffer.compareWith.
		createName = new char[] { 'c', 'r', 'e', 'a', 't', 'e' };
		moveToName = new char[] { 'm', 'o', 'v', 'e', 'T', 'o' };
		resizeToName = new char[] { 'r', 'e', 's', 'i', 'z', 'e', 'T', 'o' };
		attachEventName = new char[] { 'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e', 'n', 't' };
		setBorderColorName = new char[] { 's', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'C', 'o', 'l', 'o', 'r' };
		setBackgroundColorName = new char[] { 's', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r' };
		setColorName = new char[] { 's', 'e', 't', 'C', 'o', 'l', 'o', 'r' };
		setVisibleName = new char[] { 's', 'e', 't', 'V', 'i', 's', 'i', 'b', 'l', 'e' };
		setValueName = new char[] { 's', 'e', 't', 'V', 'a', 'l', 'u', 'e' };
		getValueName = new char[] { 'g', 'e', 't', 'V', 'a', 'l', 'u', 'e' };
		getNameName = new char[] { 'g', 'e', 't', 'N', 'a', 'm', 'e' };
		getNewInstanceName = new char[] { 'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e' };
		setTypeName = new char[] { 's', 'e', 't', 'T', 'y', 'p', 'e' };
		getUniqueIdName = new char[] { 'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
		setUniqueIdName = new char[] { 's', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
		bindWithName = new char[] { 'b', 'i', 'n', 'd', 'W', 'i', 't', 'h' };
		getGameFormName = new char[] { 'g', 'e', 't', 'G', 'a', 'm', 'e', 'F', 'o', 'r', 'm' };
		getOwnerDomName = new char[] { 'g', 'e', 't', 'O', 'w', 'n', 'e', 'r', 'D', 'o', 'm' };
		objectTypeName = new char[] { 'O', 'b', 'j', 'e', 'c', 't' };
		voidTypeName = new char[] { 'v', 'o', 'i', 'd' };
		stringTypeName = new char[] { 'S', 't', 'r', 'i', 'n', 'g' };
		intTypeName = new char[] { 'i', 'n', 't' };
		createIndex = new int[] { 0 };
		moveToIndex = new int[] { 1 };
		resizeToIndex = new int[] { 2 };
		attachEventIndex = new int[] { 3 };
		setBorderColorIndex = new int[] { 4 };
		setBackgroundColorIndex = new int[] { 5 };
		setColorIndex = new int[] { 6 };
		setVisibleIndex = new int[] { 7 };
		setValueIndex = new int[] { 8 };
		getValueIndex = new int[] { 9 };
		getNameIndex = new int[] { 10 };
		getNewInstanceIndex = new int[] { 11 };
		setTypeIndex = new int[] { 12 };
		getUniqueIdIndex = new int[] { 13 };
		setUniqueIdIndex = new int[] { 14 };
		bindWithIndex = new int[] { 15 };
		getGameFormIndex = new int[] { 16 };
		getOwnerDomIndex = new int[] { 17 };
		noTable = new Object[0][];
		// Each row is name, return-type name and a one-element index array; every index matches
		// the case number in call that implements it, and reordering rows does not change dispatch
		// as long as the index arrays stay the same.
		methodTable = new Object[][] { { SCTextBox.createName, SCTextBox.voidTypeName, SCTextBox.createIndex }, { SCTextBox.moveToName, SCTextBox.voidTypeName, SCTextBox.moveToIndex }, { SCTextBox.resizeToName, SCTextBox.voidTypeName, SCTextBox.resizeToIndex }, { SCTextBox.attachEventName, SCTextBox.voidTypeName, SCTextBox.attachEventIndex }, { SCTextBox.setBorderColorName, SCTextBox.voidTypeName, SCTextBox.setBorderColorIndex }, { SCTextBox.setBackgroundColorName, SCTextBox.voidTypeName, SCTextBox.setBackgroundColorIndex }, { SCTextBox.setColorName, SCTextBox.voidTypeName, SCTextBox.setColorIndex }, { SCTextBox.setVisibleName, SCTextBox.voidTypeName, SCTextBox.setVisibleIndex }, { SCTextBox.setValueName, SCTextBox.voidTypeName, SCTextBox.setValueIndex }, { SCTextBox.getValueName, SCTextBox.stringTypeName, SCTextBox.getValueIndex }, { SCTextBox.getNameName, SCTextBox.stringTypeName, SCTextBox.getNameIndex }, { SCTextBox.getNewInstanceName, SCTextBox.objectTypeName, SCTextBox.getNewInstanceIndex }, { SCTextBox.setTypeName, SCTextBox.voidTypeName, SCTextBox.setTypeIndex }, { SCTextBox.getUniqueIdName, SCTextBox.stringTypeName, SCTextBox.getUniqueIdIndex }, { SCTextBox.setUniqueIdName, SCTextBox.intTypeName, SCTextBox.setUniqueIdIndex }, { SCTextBox.bindWithName, SCTextBox.intTypeName, SCTextBox.bindWithIndex }, { SCTextBox.getGameFormName, SCTextBox.intTypeName, SCTextBox.getGameFormIndex }, { SCTextBox.getOwnerDomName, SCTextBox.intTypeName, SCTextBox.getOwnerDomIndex } };
	}
	
	/**
	 * One-element arrays, so each index can sit in an Object[] table row and be read back as
	 * ((int[]) row[2])[0].
	 */
	private static int[] createIndex;
	private static int[] moveToIndex;
	private static int[] resizeToIndex;
	private static int[] attachEventIndex;
	private static int[] setBorderColorIndex;
	private static int[] setBackgroundColorIndex;
	private static int[] setColorIndex;
	private static int[] setVisibleIndex;
	private static int[] setValueIndex;
	private static int[] getValueIndex;
	private static int[] getNameIndex;
	private static int[] getNewInstanceIndex;
	private static int[] setTypeIndex;
	private static int[] getUniqueIdIndex;
	private static int[] setUniqueIdIndex;
	private static int[] bindWithIndex;
	private static int[] getGameFormIndex;
	private static int[] getOwnerDomIndex;
	/**
	 * Return-type names used in the second column of methodTable.
	 */
	private static final char[] voidTypeName;
	private static final char[] objectTypeName;
	private static final char[] stringTypeName;
	private static final char[] intTypeName;
	/**
	 * Empty table passed to the superclass as the first argument to super.
	 */
	private static Object[][] noTable;
	private static Object[][] methodTable;
	private static final char[] moveToName;
	private static final char[] resizeToName;
	private static final char[] attachEventName;
	private static final char[] setBorderColorName;
	private static final char[] setBackgroundColorName;
	private static final char[] setColorName;
	private static final char[] setVisibleName;
	private static final char[] setValueName;
	private static final char[] getValueName;
	private static final char[] getNameName;
	private static final char[] getNewInstanceName;
	private static final char[] setTypeName;
	private static final char[] getUniqueIdName;
	private static final char[] setUniqueIdName;
	private static final char[] bindWithName;
	private static final char[] getGameFormName;
	private static final char[] getOwnerDomName;
}
