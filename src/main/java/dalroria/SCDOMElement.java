/*
 * Exposes a screen node to scripts as a DOM-like element: each script method name in methodTable
 * maps to a slot, and call() reads that method's arguments from the engine's shared arg arrays and
 * counters. Results go back through the return value, stringResult or objectResult. bindWith must
 * run first, because it looks the node up by name on the topmost touch target, and the other
 * methods work on that node. createChildDOM builds a node under the bound one, names it from the
 * form reference and an id, and binds a fresh element to that name. setImage and setText each keep
 * one image or text node just before the screen's first node, reusing it when its type matches.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.CommandList;
import unnamed.GameCanvas2;
import unnamed.GameSession;
import unnamed.IdCounter;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.TouchTarget;
import unnamed.UiResources;
import unnamed.ValueHolder;
import unnamed.ObjectList;
import unnamed.Widget;
import unnamed.Widget2;

public class SCDOMElement extends ScriptObject {

	/**
	 * Form this element belongs to. When set, it prefixes child names, receives new children and
	 * their bindings, and selects which frame-reference formula setImage uses.
	 */
	SCGameForm gameForm;

	/**
	 * Node found by bindWith, or null when the lookup failed. While it is null, the other methods
	 * apart from getUniqueId change no screen state.
	 */
	Widget2 node;
	/**
	 * Script-visible method names, stored as the char arrays the method table holds.
	 */
	private static final char[] bindWithName = { 'b', 'i', 'n', 'd', 'W', 'i', 't', 'h' };
	private static final char[] createChildDOMName = { 'c', 'r', 'e', 'a', 't', 'e', 'C', 'h',
		'i', 'l', 'd', 'D', 'O', 'M' };
	private static final char[] setImageName = { 's', 'e', 't', 'I', 'm', 'a', 'g', 'e' };
	private static final char[] setTextName = { 's', 'e', 't', 'T', 'e', 'x', 't' };
	private static final char[] getTextName = { 'g', 'e', 't', 'T', 'e', 'x', 't' };
	private static final char[] attachEventName = { 'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e',
		'n', 't' };
	private static final char[] removeEventName = { 'r', 'e', 'm', 'o', 'v', 'e', 'E', 'v', 'e',
		'n', 't' };
	private static final char[] setAttributeName = { 's', 'e', 't', 'A', 't', 't', 'r', 'i', 'b',
		'u', 't', 'e' };
	private static final char[] removeName = { 'r', 'e', 'm', 'o', 'v', 'e' };
	private static final char[] getUniqueIdName = { 'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e',
		'I', 'd' };
	private static final char[] setFocusName = { 's', 'e', 't', 'F', 'o', 'c', 'u', 's' };
	private static final char[] intName = { 'i', 'n', 't' };

	private static final char[] stringName = { 'S', 't', 'r', 'i', 'n', 'g' };
	private static final char[] objectTypeName = { 'O', 'b', 'j', 'e', 'c', 't' };

	/**
	 * Empty first table handed to the superclass constructor alongside methodTable.
	 */
	private static Object[][] emptyTable = new Object[0][];
	/**
	 * One-element arrays holding the dispatch slot for each row of methodTable.
	 */
	private static int[] slot0 = { 0 };
	private static int[] slot1 = { 1 };
	private static int[] slot2 = { 2 };
	private static int[] slot3 = { 3 };
	private static int[] slot4 = { 4 };
	private static int[] slot5 = { 5 };
	private static int[] slot6 = { 6 };
	private static int[] slot7 = { 7 };
	private static int[] slot8 = { 8 };
	private static int[] slot9 = { 9 };
	private static int[] slot10 = { 10 };

	// script method name, return type name, dispatch slot passed to call()
	private static Object[][] methodTable = {
			{ bindWithName, intName, slot0 },
			{ createChildDOMName, objectTypeName, slot1 },
			{ setImageName, intName, slot2 },
			{ setTextName, intName, slot3 },
			{ getTextName, stringName, slot4 },
			{ attachEventName, intName, slot5 },
			{ setAttributeName, intName, slot6 },
			{ removeName, intName, slot7 },
			{ getUniqueIdName, stringName, slot8 },
			{ removeEventName, intName, slot9 },
			{ setFocusName, intName, slot10 },
	};

	/**
	 * Id last passed to bindWith, kept even when no node matched. getUniqueId returns it and reset
	 * disposes it.
	 */
	private char[] text;

	public SCDOMElement() {
		super(emptyTable, methodTable);
	}

	/**
	 * stringArgCount 1 makes case 0 read and clone strings[0].
	 */
	public final int bindWith(char[] id) {
		// This overwrites the engine's shared string arg, so a caller still holding arguments
		// there must read them first, as case 1 does before it calls bindWith.
		getEngine().engine.stringArgCount = 1;
		getEngine().engine.strings[0] = id;
		return call(0, null);
	}

	/**
	 * Sets exactly four int args and stringArgCount 1 because case 1 rejects any other shape; the result
	 * is read back from objectResult.
	 */
	public final SCDOMElement createChildDOM(char[] type, int left, int top, int width, int height) {
		getEngine().engine.intArgCount = 4;
		getEngine().engine.ints[0] = left;
		getEngine().engine.ints[1] = top;
		getEngine().engine.ints[2] = width;
		getEngine().engine.ints[3] = height;
		getEngine().engine.stringArgCount = 1;
		getEngine().engine.strings[0] = type;
		call(1, null);
		// This is null when the args were rejected, the element is unbound, or its node is not
		// type 14, because case 1 clears objectResult first.
		return (SCDOMElement) getEngine().engine.objectResult;
	}

	/**
	 * Runs the script method numbered method against the arguments already staged in the engine. A
	 * slot outside 0 to 10 falls through and returns 0.
	 */
	public final int call(int method, Object target) {
		SCDOMElement self = this;
		int rc = 0;
		switch (method) {
			case 0: {
				char[] id = null;
				// A char arg takes priority over a script string object. With neither, id stays
				// null.
				if (self.getEngine().engine.stringArgCount == 1) {
					id = TextUtil.cloneChars(self.getEngine().engine.strings[0]);
				} else if (self.getEngine().engine.objectArgCount == 1) {
					SCV8String sc = (SCV8String) self.getEngine().engine.objects[0];
					id = sc.toChars();
				}
				TouchTarget t = (TouchTarget) GameCanvas2.instance.topTarget();
				// While a modal layer is active, the lookup searches the overlay target instead of
				// the top target.
				if (GameCanvas2.instance.modalActive() == 1) {
					t = (TouchTarget) GameCanvas2.instance.overlayTarget();
				}
				if (t != null) {
					TouchTarget tt = (TouchTarget) t;

					Widget screen = tt.host;
					// The id is stored before the lookup, so getUniqueId reports it even when this
					// call returns 0.
					self.text = id;
					TextBuffer tb = new TextBuffer(null);
					tb.appendChars(id);
					self.node = screen.findNode(tb);
					// The temporary name buffer is disposed at once; only the cloned id is kept,
					// in text.
					ScreenBridge.disposeIfNeeded(tb);
					if (self.node == null) {
						return 0;
					}
					return 1;
				} else {
					// With no screen to search, the cloned id is not kept and is disposed.
					ScreenBridge.disposeIfNeeded(id);
				}
				return 0;
			}
			case 1: {
				int argc = self.getEngine().engine.intArgCount;
				int mode = self.getEngine().engine.stringArgCount;
				// A call that creates nothing hands back null, not the previous objectResult.
				self.getEngine().engine.objectResult = null;
				// Requires exactly four ints and one char arg. Otherwise, and also when unbound,
				// the call returns Integer.MIN_VALUE + 1 with objectResult null.
				if (argc != 4 || mode != 1) {
					System.out.println("aaaaaa");
					return -2147483647;
				}
				if (self.node == null) {
					System.out.println("aaaaaa");
					return -2147483647;
				}
				char[] id = self.getEngine().engine.strings[0];
				int[] args = self.getEngine().engine.ints;
				Widget2 wd = self.node;
				// Only a bound node of type 14 gets children. For any other type nothing is
				// created and objectResult stays null.
				if (wd.typeId == 14) {
					Widget screen = (Widget) wd.owner;
					Widget2 divNode = new Widget2(screen, 0, 0, screen.getPageOffset(),
							UiResources.glyphBases[screen.getRootNode().node.getFontSize()]);

					Widget pg = new Widget(divNode);
					divNode.typeId = 14;
					// Absolute positioning is applied when rootOf finds a root for the new node or
					// either offset is non-zero. A child at 0,0 with no root gets no position
					// settings.
					if (Widget.rootOf(divNode) != null || args[0] != 0 || args[1] != 0) {
						divNode.node.setPosition(1);
						divNode.node.setLeft(args[0]);
						divNode.node.setTop(args[1]);
					}
					{
						divNode.node.setWidth(args[2]);
					}
					// A zero height is not applied, while the width is set even when it is zero.
					if (args[3] != 0) {
						divNode.node.setHeight(args[3]);
					}
					// The name is the form reference, if there is a form, followed by the id. For
					// example, with no form and id "box" the name is box.
					TextBuffer nText = new TextBuffer(null);
					if (self.gameForm != null) {
						nText.append(self.gameForm.formRef);
					}
					if (id.length == 0) {
						// no id given: generate one from a running counter
						char[] additional = {'~', 'u', 'i', 'd'};
						nText.appendChars(additional);
						// Post-increment: with the counter at 7 the suffix is ~uid7 and the
						// counter moves to 8.
						nText.append(TextUtil.intToString(IdCounter.count++));

						ScreenBridge.disposeIfNeeded(additional);
					}
					else {
						nText.appendChars(id);
					}
					// The new node joins the screen only when resolveName returns a frame id other
					// than -1. The element is created and bound either way.
					int newFrameId = pg.resolveName(nText, divNode);
					if (newFrameId != -1) {
						divNode.rowIndex = (short)newFrameId;
						screen.addNode(divNode);
					}
					SCDOMElement scDOM = new SCDOMElement();
					scDOM.setEngine(self.getEngine());
					scDOM.gameForm = self.gameForm;
					if (self.gameForm != null) {
						self.gameForm.addChild(scDOM);
						// The binding index is that of the child just added, one less than the new
						// count.
						int index = self.gameForm.getChildCount();
						self.gameForm.addBinding(nText, index - 1);
					}
					char[] ref = nText.toCharArray();
					// Binding by the full name gives the new element that name as its text. The id
					// was copied into nText before this call overwrites strings[0].
					scDOM.bindWith(ref);
					ScreenBridge.disposeIfNeeded(ref);
					// The new element goes both onto the engine's object stack and into
					// objectResult; createChildDOM reads objectResult.
					self.getEngine().pushObject(scDOM);
					self.getEngine().engine.objectResult = scDOM;
					ScreenBridge.disposeIfNeeded(nText);
				}
				// Integer.MIN_VALUE + 1, the same code the argument checks above return; the new
				// element reaches the caller through pushObject and objectResult, not through this value.
				rc = -2147483647;
				break;
			}
			case 2: {
				// Needs one object arg (an SCImage) and a bound node of type 14. Any failure
				// returns 0 with nothing changed.
				int strMode = self.getEngine().engine.objectArgCount;
				if (self.node == null)
					return 0;
				if (strMode != 1)
					return 0;
				if (self.node.typeId != 14) {
					return 0;
				}
				SCImage el = (SCImage) self.getEngine().engine.objects[0];
				Widget screen = (Widget) self.node.owner;
				// The node just before the screen's first node is checked. If it is type 8 it is
				// updated in place and the call returns 1; otherwise a new node is built and the
				// call returns 0.
				Widget2 textN = screen.getFirstNode().prevSibling;
				// reuse an existing image node if there is one
				if (textN != null && textN.typeId == 8) {
					CommandList commands = textN.getProgram();
					if (self.gameForm != null) {
						Widget2 n = self.getEngine().getParser().getNetSession();
						ObjectList nodes = self.gameForm.getRootNode().rootScreen().getChildren();
						// If the parser's application node is not among the page's applications, no
						// frame slots are set.
						for (int i = 0; i < nodes.size; i++) {
							Widget2 node = (Widget2) nodes.get(i);
							if (n == node) {
								int pageOffset = el.getPageOffset();
								// An image without a page offset is loaded now and referenced by
								// the loader's result in slot 1, with -1 in slot 0. A failed load
								// (-1) leaves both slots as they were.
								if (pageOffset == -1) {
									int ret = el.ensureLoaded();
									if (ret != -1) {
										commands.setInt(0, -1);
										commands.setInt(1, ret);
									}
								} else {
									// Frame reference from the application's position and the
									// image's page offset, e.g. i = 2 and offset 5 give 3000 +
									// 2000 + 5 = 5005.
									int frameRef = 3000 + (1000 * i) + pageOffset;
									commands.setInt(0, frameRef);
									commands.setInt(1, -1);
								}
								break;
							}
						}
					} else if (el.getPageOffset() == -1) {
						// As with a form, an image without a page offset is loaded now.
						commands.setInt(0, -1);
						commands.setInt(1, el.ensureLoaded());
					} else {
						// Without a form the offset is rebased: offset 305 gives 23000 + 305 - 300
						// = 23005. Slot 1 is left as it was.
						int frameRef = 23000 + el.getPageOffset() - 300;
						commands.setInt(0, frameRef);
					}
					// Flag slot 7 is raised on every path, including when no frame slots were set.
					ArgAccessors.setFlagSlot7(commands, 1);
					return 1;
				}
				// A new image node gets a four-slot command list: the frame reference in slots 0
				// and 1, and width and height in slots 2 and 3.
				CommandList commands = new CommandList(4);
				Widget2 imageWd = new Widget2(screen);
				imageWd.typeId = 8;
				imageWd.setScript(commands);

				if (self.gameForm != null) {
					Widget2 n = self.getEngine().getParser().getNetSession();
					ObjectList nodes = self.gameForm.getRootNode().rootScreen().getChildren();
					for (int i = 0; i < nodes.size; i++) {
						Widget2 node = (Widget2) nodes.get(i);
						if (n == node) {
							int pageOffset = el.getPageOffset();
							if (pageOffset == -1) {
								int ret = el.ensureLoaded();
								if (ret != -1) {
									commands.setInt(0, -1);
									commands.setInt(1, ret);
								}
							} else {
								int frameRef = 3000 + (1000 * i) + pageOffset;
								commands.setInt(0, frameRef);
								commands.setInt(1, -1);
							}
							break;
						}
					}
				} else if (el.getPageOffset() == -1) {
					commands.setInt(0, -1);
					// Unlike the form path, slot 1 is written here even when ensureLoaded returns
					// -1.
					commands.setInt(1, el.ensureLoaded());
				} else {
					int frameRef = 23000 + el.getPageOffset() - 300;
					commands.setInt(0, frameRef);
				}
				int width = el.getWidth();
				commands.setInt(2, width);
				int height = el.getHeight();
				commands.setInt(3, height);
				ArgAccessors.setFlagSlot7(commands, 1);
				// The node is sized to the image's width and height, then the owner widget is told
				// a node changed.
				imageWd.setWidth(width);
				imageWd.setHeight(height);
				screen.addNode(imageWd);
				((Widget) self.node.owner).notifyNodeChanged(null);

				return 0;
			}
			case 3: {
				char[] id = null;
				if (self.node != null) {
					// Args are read only when the element is bound, so an unbound element returns
					// 0 without taking the id.
					if (self.getEngine().engine.stringArgCount == 1) {
						id = TextUtil.cloneChars(self.getEngine().engine.strings[0]);
					} else if (self.getEngine().engine.objectArgCount == 1) {
						SCV8String sc = (SCV8String) self.getEngine().engine.objects[0];
						id = sc.toChars();
					}
				}
				if (id != null) {
					// Text is placed only on type 14 nodes; otherwise the cloned id is disposed.
					if (self.node.typeId != 14) {
						ScreenBridge.disposeIfNeeded(id);
						return 0;
					}
					Widget screen = (Widget) self.node.owner;
					Widget2 previousNode = screen.getFirstNode().prevSibling;
					// With no node before the first one, a type 127 node is created. It holds the
					// id in a ValueHolder with state 3, and its length in slot 1, and is sized to
					// the measured text width.
					if (previousNode == null) {
						Widget2 newNode = new Widget2(screen);
						newNode.typeId = 127;
						CommandList commands = new CommandList(1);
						ValueHolder holder = new ValueHolder(3, id);
						commands.setObject(0, holder);
						commands.setInt(1, id.length);
						newNode.setScript(commands);
						newNode.setWidth(TextUtil.measure(newNode.node.getFontSize(), id, 0, id.length));
						screen.addNode(newNode);
						((Widget) self.node.owner).notifyNodeChanged(null);
					} else if (previousNode.typeId == 127) {
						// An existing text node is updated in place: its holder takes the new id,
						// slot 0 is reset, slot 1 gets the length, and the width is remeasured.
						CommandList commands = previousNode.getProgram();
						ValueHolder holder = ArgAccessors.getValueHolder(previousNode.getProgram());
						holder.value = null;
						holder.state = 3;
						holder.value = id;
						commands.setInt(0, 0);
						commands.setInt(1, id.length);
						previousNode.setWidth(TextUtil.measure(previousNode.node.getFontSize(), id, 0, id.length));
						((Widget) self.node.owner).notifyNodeChanged(null);
					} else {
						// Any other node type in that position blocks the text. The id is dropped,
						// but the call still reports 1.
						ScreenBridge.disposeIfNeeded(id);
					}
					return 1;
				}
				return 0;
			}
			case 4: {
				// When unbound, stringResult is not written, so the caller sees whatever value it
				// held before.
				if (self.node != null) {
					CommandList commands = null;
					if (self.node.typeId == 14) {
						Widget screen = (Widget) self.node.owner;
						Widget2 pn = screen.getFirstNode().prevSibling;
						// Only a type 127 node right before the first node is read as the
						// element's text.
						if (pn != null && pn.typeId == 127) {
							commands = pn.getProgram();
						}
					}
					ValueHolder holder = ArgAccessors.getValueHolder(commands);
					// When no holder is found, the result is the empty string rather than null.
					if (holder != null) {
						self.getEngine().engine.stringResult = holder.getChars();
					} else {
						self.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
					}
				}
				// The cast yields Integer.MIN_VALUE; the string result is handed back in
				// stringResult, set just above, rather than in the return value.
				return (int) 2147483648L;
			}
			case 5: {
				int argc = self.getEngine().engine.intArgCount;
				int mode = self.getEngine().engine.stringArgCount;
				// Needs exactly one char arg; ints[0] selects the attribute slot and unknown
				// names are ignored.
				if (self.node != null && argc == 1 && mode == 1) {
					TextBuffer tb = new TextBuffer(null);
					tb.appendChars(self.getEngine().engine.strings[0]);

					TouchTarget tt = (TouchTarget) GameCanvas2.instance.topTarget();
					Widget screen = tt == null ? null : (Widget) tt.host;
					// With no top target, idx is -1 and nothing is attached. The name is resolved
					// against the top target's interpreter, not the overlay that bindWith may use.
					int idx = tt == null ? -1 : tt.getInterpreter().findCommandId(tb);
					if (idx != -1) {
						// The command id is stored as a one-element int array in attribute slot
						// ints[0], which removeEvent clears by the same slot. The call reports 0
						// whether or not it attached.
						int[] iArr = new int[1];
						iArr[0] = idx;
						self.node.setAttribute(self.getEngine().engine.ints[0], iArr);
					}
					ScreenBridge.disposeIfNeeded(tb);
				}
				return 0;
			}
			case 6: {
				int mode = self.getEngine().engine.stringArgCount;
				// stringArgCount 2 means two char args: attribute name and value.
				if (mode != 2 || self.node == null) {
					return 0;
				}
				char[] att = self.getEngine().engine.strings[0];
				char[] value = self.getEngine().engine.strings[1];
				TextBuffer scrAtt = new TextBuffer(null);
				scrAtt.appendChars(att);
				TextBuffer scrValue = new TextBuffer(null);
				scrValue.appendChars(value);
				// The attribute index comes from the parent's name lookup. scrValue is handed to
				// the node and not disposed here, while scrAtt served only the lookup and is
				// disposed.
				self.node.setAttribute(self.node.parent.findAttributeIndex(scrAtt), scrValue);
				ScreenBridge.disposeIfNeeded(scrAtt);
				return 1;
			}
			case 7: {
				if (self.node != null) {
					// node is not cleared after removal, so later calls still act on the detached
					// node.
					self.node.parent.removeNode(self.node);
				}
				return 0;
			}
			case 8: {
				// The same array that bindWith stored is handed back, not a copy.
				if (self.text != null) {
					self.getEngine().engine.stringResult = self.text;
				} else {
					self.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
				}
				// Integer.MIN_VALUE again, with the id passed back in stringResult.
				return (int) 2147483648L;
			}
			case 9: {
				int argc = self.getEngine().engine.intArgCount;
				// Needs exactly one int arg naming the slot. The call returns 1 once the slot is
				// cleared and 0 otherwise.
				if (argc == 1 && self.node != null) {
					// Clearing slot ints[0] with null detaches the handler stored there.
					self.node.setAttribute(self.getEngine().engine.ints[0], null);
					return 1;
				}
				return 0;
			}
			case 10: {
				if (this.node != null) {
					// The result of requestFocus on the node's parent panel is passed straight
					// back to the script.
					return self.node.getParentPanel().requestFocus(self.node);
				}
				return 0;
			}
		}
		return rc;
	}

	public final void reset() {
		// state is zeroed before anything is released, so a second reset returns at once and text
		// is not disposed twice.
		if (state == 0) return;
		state = 0;
		release();
		ScreenBridge.disposeIfNeeded(text);
		text = null;
	}
}
