/*
 * Implements a script-callable button control that builds and drives a two-level widget: an outer
 * wrapper node added to the parent's node, and an inner button widget inside it. Script code
 * reaches it through methodTable, whose third column is the case number taken by call(int,
 * Object). The typed Java methods fill the engine's shared argument arrays and counts, then call
 * the matching case. Each case first checks those counts and the current button, and returns
 * without effect on a mismatch. One of the create cases (0 or 1) must run first, since it sets
 * gameForm, button and childIndex, which the later cases read.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.CommandList;
import unnamed.GameSession;
import unnamed.IdCounter;
import unnamed.ObjectList;
import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.UiResources;
import unnamed.Widget;
import unnamed.Widget2;

public class SCButtonCtrl extends ScriptObject {
	private int state = 0; // set to 1 once the name binding of call(16) has been made
	// constants
	private final static char[] createTextButtonName = new char[]
	                                                             { 'c', 'r', 'e', 'a',
			't', 'e', 'T', 'e', 'x', 't', 'B', 'u', 't',
			't', 'o', 'n' };

	/**
	 * These character arrays are the script-visible method names, paired with return types and
	 * dispatch indices in methodTable.
	 */
	private final static char[] createImageButtonName = new char[]
	                                                              { 'c', 'r', 'e', 'a',
			't', 'e', 'I', 'm', 'a', 'g', 'e', 'B', 'u',
			't', 't', 'o', 'n' };
	private final static char[] resizeToName = new char[]
	                                                    { 'r', 'e', 's', 'i',
			'z', 'e', 'T', 'o' };
	private final static char[] moveToName = new char[]
	                                                  { 'm', 'o', 'v', 'e',
			'T', 'o' };
	private final static char[] attachEventName = new char[]
	                                                       { 'a', 't', 't',
			'a', 'c', 'h', 'E', 'v', 'e', 'n', 't' };

	private final static char[] setBorderColorName = new char[]
	                                                          { 's', 'e', 't',
			'B', 'o', 'r', 'd', 'e', 'r', 'C', 'o', 'l',
			'o', 'r' };
	private final static char[] setBackgroundColorName = new char[]
	                                                              { 's', 'e',
			't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u',
			'n', 'd', 'C', 'o', 'l', 'o', 'r' };
	private final static char[] setColorName = new char[]
	                                                    { 's', 'e', 't', 'C',
			'o', 'l', 'o', 'r' };
	private final static char[] setVisibleName = new char[]
	                                                      { 's', 'e', 't', 'V',
			'i', 's', 'i', 'b', 'l', 'e' };
	private final static char[] setCaptionName = new char[]
	                                                      { 's', 'e', 't', 'C',
			'a', 'p', 't', 'i', 'o', 'n' };
	private final static char[] setImageName = new char[]
	                                                    { 's', 'e', 't', 'I',
			'm', 'a', 'g', 'e' };
	private final static char[] enableBorderName = new char[]
	                                                        { 'e', 'n', 'a',
			'b', 'l', 'e', 'B', 'o', 'r', 'd', 'e', 'r' };
	private final static char[] getCaptionName = new char[]
	                                                      { 'g', 'e', 't', 'C',
			'a', 'p', 't', 'i', 'o', 'n' };
	private final static char[] getNameMethodName = new char[]
	                                                         { 'g', 'e', 't',
			'N', 'a', 'm', 'e' };
	private final static char[] getNewInstanceName = new char[]
	                                                          { 'g', 'e', 't',
			'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n',
			'c', 'e' };
	private final static char[] getUniqueIdName = new char[]
	                                                       { 'g', 'e', 't',
			'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };
	private final static char[] setUniqueIdName = new char[]
	                                                       { 's', 'e', 't',
			'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd' };

	/**
	 * Return-type names for the second column of methodTable: void for setters, String for text
	 * getters, Object for getNewInstance and int for setUniqueId.
	 */
	private final static char[] objectTypeName = new char[]
	                                                      { 'O', 'b', 'j', 'e',
			'c', 't' };

	private final static char[] intTypeName = new char[]
	                                                   { 'i', 'n', 't' };

	private final static char[] voidTypeName = new char[]
	                                                    { 'v', 'o', 'i', 'd' };

	private final static char[] stringTypeName = new char[]
	                                                      { 'S', 't', 'r', 'i',
			'n', 'g' };

	/**
	 * Single-element arrays holding the dispatch index stored in methodTable's third column;
	 * argIndexN selects case N of call.
	 */
	private static int[] argIndex0 = new int[] { 0 };
	private static int[] argIndex1 = new int[] { 1 };
	private static int[] argIndex2 = new int[] { 2 };
	private static int[] argIndex3 = new int[] { 3 };
	private static int[] argIndex4 = new int[] { 4 };
	private static int[] argIndex5 = new int[] { 5 };
	private static int[] argIndex6 = new int[] { 6 };
	private static int[] argIndex7 = new int[] { 7 };
	private static int[] argIndex8 = new int[] { 8 };
	private static int[] argIndex9 = new int[] { 9 };
	private static int[] argIndex10 = new int[] { 10 };
	private static int[] argIndex11 = new int[] { 11 };
	private static int[] argIndex12 = new int[] { 12 };
	private static int[] argIndex13 = new int[] { 13 };
	private static int[] argIndex14 = new int[] { 14 };
	private static int[] argIndex15 = new int[] { 15 };
	private static int[] argIndex16 = new int[] { 16 };

	/**
	 * Passed as the first table to the superclass constructor; it has no entries, so every script
	 * method comes from methodTable.
	 */
	private static Object[][] emptyMethodTable = new Object[0][];
	// script-visible methods: name, return type, dispatch index
	private static Object[][] methodTable = new Object[][]
	                                                    { { createTextButtonName,
			voidTypeName, argIndex0 },
			{ createImageButtonName, voidTypeName, argIndex1 },
			{ resizeToName, voidTypeName, argIndex2 },
			{ moveToName, voidTypeName, argIndex3 },
			{ attachEventName, voidTypeName, argIndex4 },
			{ setBorderColorName, voidTypeName, argIndex5 },
			{ setBackgroundColorName, voidTypeName, argIndex6 },
			{ setColorName, voidTypeName, argIndex7 },
			{ setVisibleName, voidTypeName, argIndex8 },
			{ setCaptionName, voidTypeName, argIndex9 },
			{ setImageName, voidTypeName, argIndex10 },
			{ enableBorderName, voidTypeName, argIndex11 },
			{ getCaptionName, stringTypeName, argIndex12 },
			{ getNameMethodName, stringTypeName, argIndex13 },
			{ getNewInstanceName, objectTypeName, argIndex14 },
			{ getUniqueIdName, stringTypeName, argIndex15 },
			{ setUniqueIdName, intTypeName, argIndex16 } };

	// fields
	private SCGameForm gameForm;
	/**
	 * Stays -1 until a create case registers this control with a form; it then holds childCount -
	 * 1, which case 16 reuses for its name binding.
	 */
	private int childIndex = -1;
	/**
	 * Inner button widget; null until case 0 or 1 runs, and every later case except 14 returns
	 * early while it is null.
	 */
	private Widget2 button;

	// constructors
	public SCButtonCtrl() {
		// Both tables are static and shared by every instance, including those made by
		// getNewInstance (case 14).
		super(emptyMethodTable, methodTable);
	}

	// methods
	public final void createTextButton(Object parent, char[] name,
			char[] caption, char[] image, int func) {

		// Case 0 accepts only the exact count pattern of one object, three strings and one int, so
		// all three counts are set before the values.
		getEngine().engine.objectArgCount = 1;
		getEngine().engine.stringArgCount = 3;
		getEngine().engine.intArgCount = 1;

		getEngine().engine.objects[0] = parent;
		getEngine().engine.strings[0] = name;
		getEngine().engine.strings[1] = caption;
		getEngine().engine.strings[2] = image;

		getEngine().engine.ints[0] = func;
		call(0, null);
	}

	public final void createImageButton(Object parent, char[] name,
			Object toImage, Object fromImage, int x, int y) {
		// The counts set below (one object, three strings, two ints) send case 1 down its
		// string-name branch, which looks the images up by name.
		getEngine().resetState();

		getEngine().engine.intArgCount = 2;
		getEngine().engine.objectArgCount = 1;
		getEngine().engine.objects[0] = parent;
		getEngine().engine.stringArgCount = 3;
		getEngine().engine.strings[0] = name;

		// When toImage is null, strings[1] is not written here and keeps whatever value it already
		// holds.
		if (toImage != null) {
			getEngine().engine.strings[1] = (char[]) toImage;
		}

		// The null is written explicitly, so case 1 sees no second image name when fromImage is
		// null.
		if (fromImage != null) {
			getEngine().engine.strings[2] = (char[]) fromImage;
		} else {
			getEngine().engine.strings[2] = null;
		}

		getEngine().engine.ints[0] = x;
		getEngine().engine.ints[1] = y;
		call(1, null);
	}

	/**
	 * Case 3 moves only the button's parent; the button's own node position is not changed.
	 */
	public final void moveTo(int x, int y) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 2;
		getEngine().engine.ints[0] = x;
		getEngine().engine.ints[1] = y;
		call(3, null);
	}

	/**
	 * Dispatches to case 8, which hides the button for 0 and shows it for 1.
	 */
	public final void setVisible(int display) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = display;
		call(8, null);
	}

	/**
	 * Sends the value to case 5, which uses it for all four border colours of the button node.
	 */
	public final void setPadding(int value) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = value;
		call(5, null);
	}

	/**
	 * Dispatches to case 7, which sets the node's text colour from this value.
	 */
	public final void setAlpha(int value) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = value;
		call(7, null);
	}

	/**
	 * Dispatches on the index from methodTable and reads its arguments from the engine's shared
	 * arrays, not from args. Setter cases return 0. The string getters return Integer.MIN_VALUE
	 * after setting stringResult, getNewInstance returns Integer.MIN_VALUE + 1 after setting
	 * objectResult, and case 16 returns 1 only when it makes a binding.
	 */
	public final int call(int methodIndex, Object args) {
		switch (methodIndex) {
		case 0: {
			SCButtonCtrl self = this;
			int mode = self.getEngine().engine.objectArgCount;
			int subMode = self.getEngine().engine.stringArgCount;
			int opKind = self.getEngine().engine.intArgCount;

			// Any other count pattern skips creation, but the case still returns 0.
			if ((mode == 1)
					&& (subMode == 3)
					&& (opKind == 1)) {

				int userData = self.getEngine().engine.ints[0];
				// The height comes from one layout table entry plus one; the single int argument
				// becomes the width of both the wrapper and the button.
				int height = UiResources.layoutTableE[1][0][3] + 1;

				Object parent = self.getEngine().engine.objects[0];
				Widget nodeRef;

				// For a DOM element, the form comes from the element and the widget is attached
				// under the element's node owner. Otherwise the parent must be the form itself,
				// and the widget goes under its root node.
				if (parent instanceof SCDOMElement) {
					SCDOMElement element = (SCDOMElement) parent;
					self.gameForm = element.gameForm;
					nodeRef = (Widget) element.node.owner;
				} else {
					self.gameForm = (SCGameForm) parent;
					nodeRef = self.gameForm.getRootNode();
				}

				// Names are form-scoped: the form's formRef is prefixed to the given name, so a
				// formRef of "main" and a name of "ok" give "mainok". Without a form, the plain
				// name is used.
				char[] nm = self.getEngine().engine.strings[0];
				TextBuffer nameText = new TextBuffer((char[]) null);
				if (self.gameForm != null) {
					nameText.append(self.gameForm.formRef);
				}

				nameText.appendChars(nm);

				TextBuffer captionText = new TextBuffer((char[]) null);
				captionText.appendChars(self.getEngine().engine.strings[1]);

				TextBuffer imageText = new TextBuffer((char[]) null);
				imageText.appendChars(self.getEngine().engine.strings[2]);

				// Create widget
				Widget2 wrapperNode = new Widget2(nodeRef, 0, 0, userData,
						height);
				Widget wrapperWidget = new Widget(wrapperNode);

				wrapperNode.node.setPosition(1);
				wrapperNode.node.setWhiteSpace(21);
				wrapperNode.node.setLeft(0);
				wrapperNode.node.setTop(0);
				wrapperNode.node.setWidth(userData);
				wrapperNode.node.setHeight(height);

				// The wrapper is added to the parent node before the button is built inside it, so
				// the button's parent panel can resolve the name.
				nodeRef.addNode(wrapperNode);

				// Type id 10 marks the text button; case 1 uses 8 for image buttons.
				self.button = new Widget2(wrapperWidget, 0, 0, userData, height);
				self.button.typeId = (short) 10;
				self.button.node.setLeft(0);
				self.button.node.setTop(0);
				self.button.node.setHeight(height);
				self.button.node.setWidth(-100);
				self.button.node.setPadding(1, 1, 1, 1);


				// The button's command list holds its slot texts and integer settings. Cases 9, 12
				// and 13 later reach it through getProgram.
				CommandList buttonCommands = new CommandList(2);
				self.button.setScript(buttonCommands);

				// The id from resolveName is kept as a short in rowIndex; case 15 treats -1 as no
				// binding.
				int nodeId = self.button.getParentPanel().resolveName(nameText,
						self.button);
				self.button.rowIndex = (short) nodeId;

				// Slot 0 text is what getName (case 13) returns; slot 1 text is what getCaption
				// (case 12) returns and what setCaption (case 9) overwrites.
				buttonCommands.setInt(3, 2);

				// Slot 0: the field name (strings[1]); slot 1: the caption shown (strings[2])
				buttonCommands.setSlot(0, captionText);

				ArgAccessors.setSlot1Text(buttonCommands, imageText);

				// The form handle comes from the form when there is one, otherwise from the first
				// int of attribute 308 on the parent's root. If neither exists it stays -1, and
				// integer slot 5 is then left unset.
				int formHandle = -1;
				Object attribute;
				if (self.gameForm != null) {
					formHandle = self.gameForm.getHandle2();
					buttonCommands.setInt(5, formHandle);
				} else if ((attribute = nodeRef.getRootNode().getAttribute(308)) != null) {
					formHandle = ((int[]) attribute)[0];
					buttonCommands.setInt(5, formHandle);
				}

				// Attach to parent
				wrapperWidget.addNode(self.button);
				// The button is registered in the resource table under the form handle, keyed by
				// its caption text.
				nodeRef.getResourceTable().addValue(formHandle, captionText,
						self.button);

				// Layout
				Widget2 root = nodeRef.getRootNode();
				// Layout runs after both nodes are attached, so the new sizes take effect.
				root.layout(1);

				// Register with parent
				if (self.gameForm != null) {
					// After addChild, childCount - 1 becomes both the binding index for the scoped
					// name and the stored childIndex.
					self.gameForm.addChild(self);
					int childCount = self.gameForm.getChildCount();
					self.gameForm.addBinding(nameText, childCount - 1);
					self.childIndex = childCount - 1;
				}

				// The temporary buffers, and the name array taken from the engine, are released
				// once all lookups that use them are done.
				ScreenBridge.disposeIfNeeded(nameText);
				ScreenBridge.disposeIfNeeded(nm);
				ScreenBridge.disposeIfNeeded(captionText);
				ScreenBridge.disposeIfNeeded(imageText);

			}
			return 0;
		}
		case 1: {
			SCButtonCtrl self = this;
			int mode = self.getEngine().engine.objectArgCount;
			int subMode = self.getEngine().engine.stringArgCount;
			int opKind = self.getEngine().engine.intArgCount;
			// fallbackIndex ends up holding the first image's index and unused the second image's.
			// Both start at -1, meaning not found.
			int unused = -1;
			int fallbackIndex = -1;
			int imageWidth = 0;
			int imageHeight = 0;
			int x = self.getEngine().engine.ints[0];
			int y = self.getEngine().engine.ints[1];

			// Accepted patterns: one object and three strings (images named by strings), or three
			// objects and one string (images passed as SCImage objects). Both need exactly two
			// ints for x and y.
			if ((((mode != 1) || (subMode != 3))
					&& ((mode != 3) || (subMode != 1)))
					|| (opKind != 2)) {
				return 0;
			}

			Object parent = self.getEngine().engine.objects[0];
			Widget nodeRef;

			if (parent instanceof SCDOMElement) {
				SCDOMElement element = (SCDOMElement) parent;
				self.gameForm = element.gameForm;
				nodeRef = (Widget) element.node.owner;
			} else {
				self.gameForm = (SCGameForm) parent;
				nodeRef = self.gameForm.getRootNode();
			}

			TextBuffer imageText = null;
			TextBuffer captionText = null;
			char[] nm = self.getEngine().engine.strings[0];

			TextBuffer nameText = new TextBuffer((char[]) null);
			// Unlike case 0, this dereferences gameForm with no null check, so the parent must
			// supply a form.
			nameText.append(self.gameForm.formRef);
			nameText.appendChars(nm);

			SCImage toImage0;
			SCImage fromImage0;

			// The first image's size comes from an already known SCImage. Failing that, it is
			// decoded from the engine resource and released at once, only to measure it. If
			// neither exists, the size stays 0 by 0.
			if (mode == 1) {
				imageText = new TextBuffer((char[]) null);
				captionText = new TextBuffer((char[]) null);
				imageText.appendChars(self.getEngine().engine.strings[1]);
				captionText.appendChars(self.getEngine().engine.strings[2]);
				char[] img0 = imageText.toCharArray();
				toImage0 = self.getEngine().findImage(img0);
				if (toImage0 != null) {
					imageWidth = toImage0.getWidth();
					imageHeight = toImage0.getHeight();
				} else {
					byte[] imageBytes = self.getEngine()
							.getResource(img0);
					if (imageBytes != null) {
						int tmpImage = ScreenBridge
								.createImageFromBytes(imageBytes);
						imageWidth = ScreenBridge.getImageWidth(tmpImage);
						imageHeight = ScreenBridge.getImageHeight(tmpImage);
						ScreenBridge.releaseImage(tmpImage);
					}
				}

				ScreenBridge.disposeIfNeeded(img0);
				char[] img1 = captionText.toCharArray();
				fromImage0 = self.getEngine().findImage(img1);
				ScreenBridge.disposeIfNeeded(img1);
			} else {
				// In the object pattern, objects[1] must be a non-null SCImage, because its size
				// is read directly.
				toImage0 = (SCImage) self.getEngine().engine.objects[1];
				fromImage0 = (SCImage) self.getEngine().engine.objects[2];
				imageWidth = toImage0.getWidth();
				imageHeight = toImage0.getHeight();
			}

			Widget2 outer = new Widget2(nodeRef);
			Widget wrapperWidget = new Widget(outer);
			outer.node.setPosition(1);
			outer.node.setLeft(x);
			outer.node.setTop(y);
			outer.node.setWidth(imageWidth);
			outer.node.setHeight(imageHeight);
			outer.node.setWhiteSpace(21);
			nodeRef.addNode(outer);

			self.button = new Widget2(wrapperWidget, x, y, imageWidth,
					imageHeight);
			self.button.node.setWidth(-100);
			self.button.typeId = (short) 8;


			// Attribute 257 is set to a buffer holding only '#'.
			TextBuffer firstGlyph = new TextBuffer((char[]) null);
			firstGlyph.appendChar('#');
			self.button.setAttribute(257, firstGlyph);

			int nodeId = self.button.getParentPanel().resolveName(nameText,
					self.button);
			self.button.rowIndex = (short) nodeId;

			CommandList buttonCommands = new CommandList(4);
			self.button.setScript(buttonCommands);

			// true when there is no second image
			boolean useFallback = true;
			// useFallback stays true only when the second image name is empty and no second image
			// was found; the second image is then ignored throughout.
			if ((captionText != null && captionText.length > 0)
					|| fromImage0 != null) {
				useFallback = false;
			}

			boolean toFound = false;
			boolean fromFound = false;

			// A page offset of -1 means the image is not yet placed, so ensureLoaded supplies the
			// index. The matching found flag then records that the index came from a fresh load
			// rather than a page offset.
			if (toImage0 != null) {
				if (toImage0.getPageOffset() == -1) {
					fallbackIndex = toImage0.ensureLoaded();
					toFound = true;
				} else {
					fallbackIndex = toImage0.getPageOffset();
				}
			}

			if (fromImage0 != null) {
				if (fromImage0.getPageOffset() == -1) {
					unused = fromImage0.ensureLoaded();
					fromFound = true;
				} else {
					unused = fromImage0.getPageOffset();
				}
			}

			// If an index is still missing, it is taken from the position of a matching resource
			// name. The else-if lets one entry match only one of the two names, and the loop stops
			// as soon as every needed index is known.
			if (fallbackIndex == -1
					|| (!useFallback && unused == -1)) {
				char[][] candidates = self.getEngine().getResourceNames();
				for (int ni = 0; ni < candidates.length; ni++) {
					if (fallbackIndex == -1
							&& (imageText.compareWith(candidates[ni], 1) == 0)) {
						fallbackIndex = ni;
					} else if (unused == -1
							&& !useFallback
							&& (captionText.compareWith(candidates[ni], 1) == 0)) {
						unused = ni;
					}
					if (((!useFallback) && fallbackIndex > -1 && unused > -1)
							|| (useFallback && fallbackIndex > -1)) {
						break;
					}
				}
			}

			// The encoded values depend on where the parser's application node sits among the
			// page's applications. If it is not found, slots 0 and 1 stay unset and the second-image value
			// stays a raw index.
			Widget2 off0 = self.getEngine().getParser().getNetSession();
			ObjectList nodeTable = nodeRef.rootScreen().getChildren();
			for (int oIdx = 0; oIdx < nodeTable.size; oIdx++) {
				if (off0 == (Widget2) nodeTable.get(oIdx)) {
					if (toFound == true) {
						buttonCommands.setInt(1, fallbackIndex);
						buttonCommands.setInt(0, -1);
					} else {
						// Encodes the application position and the image index together: with oIdx
						// 2 and fallbackIndex 5 the value is 3000 + 2000 + 5 = 5005. A freshly
						// loaded image instead goes raw into integer slot 1, with slot 0 set to
						// -1.
						int ownerIndex = 3000 + oIdx * 1000 + fallbackIndex;
						buttonCommands.setInt(0, ownerIndex);
						buttonCommands.setInt(1, -1);

					}
					if ((!useFallback) && !(unused == -1)) {
						if (fromFound == false) {
							// A second image found by offset or name gets the same encoding; one
							// freshly loaded gets 25000 added, so index 4 becomes 25004.
							unused = 3000 + oIdx * 1000 + unused;
						} else {
							unused = unused + 25000;
						}
					}
					break;
				}
			}

			// The background image is set only when a second image is in use and an index was
			// found for it.
			if ((!useFallback) && !(unused == -1)) {
				int[] fake = new int[1];
				fake[0] = unused;
				self.button.node.setBackgroundImage(fake);
			}

			// Width and height go into integer slots 2 and 3, and the form handle into slot 5,
			// matching the slot 5 use in case 0.
			ArgAccessors.setFlagSlot7(buttonCommands, 1);
			buttonCommands.setInt(2, imageWidth);
			buttonCommands.setInt(3, imageHeight);
			buttonCommands.setInt(5, self.gameForm.getHandle2());

			wrapperWidget.addNode(self.button);

			// Image buttons are registered under a generated name of 't' followed by the next
			// counter value: with nextId at 7 the name is "t7" and the counter moves to 8.
			TextBuffer fallbackName = new TextBuffer((char[]) null);
			fallbackName.appendChar('t');

			int uid = IdCounter.nextId++;

			TextBuffer uidText = TextUtil.intToString(uid);
			fallbackName.append(uidText);
			ScreenBridge.disposeIfNeeded(uidText);
			nodeRef.getResourceTable().addValue(self.gameForm.getHandle2(),
					fallbackName, self.button);

			Widget2 root = nodeRef.getRootNode();
			root.layout(1);

			// Registers the control and binds the scoped name to its child index, as case 0 does.
			self.gameForm.addChild(self);
			int childCount = self.gameForm.getChildCount();
			self.gameForm.addBinding(nameText, childCount - 1);
			self.childIndex = childCount - 1;

			ScreenBridge.disposeIfNeeded(nm);
			ScreenBridge.disposeIfNeeded(nameText);
			ScreenBridge.disposeIfNeeded(imageText);
			ScreenBridge.disposeIfNeeded(captionText);
			ScreenBridge.disposeIfNeeded(fallbackName);

			return 0;
		}
		// Needs exactly two ints. The parent is resized and the button node gets the same width
		// and height, so the two keep matching.
		case 2: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;

			if ((self.button == null)
					|| (opKind != 2)) {
				return 0;
			}

			int[] xy = self.getEngine().engine.ints;
			self.button.parent.resizeTo(xy[0], xy[1]);
			self.button.node.setWidth(xy[0]);
			self.button.node.setHeight(xy[1]);
			return 0;
		}
		// Needs exactly two ints; it moves the parent as a whole and leaves the inner button's
		// node offsets unchanged.
		case 3: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;

			if ((self.button == null)
					|| (opKind != 2)) {
				return 0;
			}

			int[] xy = self.getEngine().engine.ints;
			self.button.parent.moveTo(xy[0], xy[1]);
			return 0;
		}
		// Needs one int and one string. The int is the event type, used as the attribute key. The
		// string names a script function, whose id is stored in a one-element array as the
		// attribute value; attaching the same event again uses the same key.
		case 4: {
			SCButtonCtrl self = this;

			int opKind = self.getEngine().engine.intArgCount;
			int subMode = self.getEngine().engine.stringArgCount;

			if ((self.button == null) || (opKind != 1)
					|| (subMode != 1)) {
				return 0;
			}

			int eventType = self.getEngine().engine.ints[0];
			int token = self.getEngine().findFunctionId(
					self.getEngine().engine.strings[0]);
			int[] cb = new int[1];
			cb[0] = token;

			self.button.setAttribute(eventType, cb);
			return 0;
		}
		// The one int is applied to all four border colours.
		case 5: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;
			if ((self.button == null)
					|| (opKind != 1)) {
				return 0;
			}

			int value = self.getEngine().engine.ints[0];
			self.button.node.setBorderColors(value, value, value, value);
			return 0;
		}
		case 6: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;
			if ((self.button == null)
					|| (opKind != 1)) {
				return 0;
			}

			self.button.node
					.setBackgroundColor(self.getEngine().engine.ints[0]);
			return 0;
		}
		// Despite the local name, the value is used as the text colour.
		case 7: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;

			if ((self.button == null)
					|| (opKind != 1)) {
				return 0;
			}

			int border = self.getEngine().engine.ints[0];
			self.button.node.setTextColor(border);
			return 0;
		}
		// Values other than 0 and 1 leave visibility unchanged.
		case 8: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;
			if ((self.button == null)
					|| (opKind != 1)) {
				return 0;
			}

			int v = self.getEngine().engine.ints[0];
			if (v == 0) {
				self.button.node.setVisibility(16);
			} else if (v == 1) {
				self.button.node.setVisibility(15);
			}
			return 0;
		}
		// Replaces slot 1 text of the command list, which getCaption (case 12) reads back; slot 0
		// is left unchanged.
		case 9: {
			SCButtonCtrl self = this;
			int subMode = self.getEngine().engine.stringArgCount;

			if ((self.button == null) || (subMode != 1)) {
				return 0;
			}

			TextBuffer caption = new TextBuffer((char[]) null);
			caption.appendChars(self.getEngine().engine.strings[0]);
			CommandList cmds = self.button.getProgram();
			ArgAccessors.setSlot1Text(cmds, caption);
			ScreenBridge.disposeIfNeeded(caption);
			return 0;
		}
		// Needs exactly two strings, the first and second image names, and reads gameForm without
		// a null check. Unlike case 1, page offsets are used as found, and no image is loaded
		// here.
		case 10: {
			SCButtonCtrl self = this;
			int subMode = self.getEngine().engine.stringArgCount;

			if ((self.button == null) || (subMode != 2)) {
				return 0;
			}

			int first = -1;
			int offset = -1;
			TextBuffer url = new TextBuffer((char[]) null);
			url.appendChars(self.getEngine().engine.strings[0]);
			TextBuffer imgUrl = new TextBuffer((char[]) null);
			imgUrl.appendChars(self.getEngine().engine.strings[1]);
			char[] nm = url.toCharArray();
			SCImage toImage = self.getEngine().findImage(nm);
			ScreenBridge.disposeIfNeeded(nm);
			nm = imgUrl.toCharArray();
			SCImage fromImage = self.getEngine().findImage(nm);
			ScreenBridge.disposeIfNeeded(nm);
			Widget baseWin = self.gameForm.getRootNode();
			boolean detected = true;

			// As in case 1, an empty second name turns off the second image (detected stays true).
			if (imgUrl.length > 0) {
				detected = false;
			}

			if (toImage != null) {
				first = toImage.getPageOffset();
			}

			if (fromImage != null) {
				offset = fromImage.getPageOffset();
			}

			// Falls back to resource-name positions for any index still -1, and stops early in the
			// same way as case 1.
			if (first == -1 || (!detected && offset == -1)) {
				char[][] names = self.getEngine().getResourceNames();
				for (int ni = 0; ni < names.length; ni++) {
					if (first == -1 && url.compareWith(names[ni], 1) == 0) {
						first = ni;
					} else if (offset == -1 && !detected
							&& imgUrl.compareWith(names[ni], 1) == 0) {
						offset = ni;
					}
					if ((!detected) && first > -1 && offset > -1) {
						break;
					} else if (detected && first > -1) {
						break;
					}
				}
			}

			Widget2 n = self.getEngine().getParser().getNetSession();

			CommandList buttonCommands = self.button.getProgram();
			ObjectList nl = baseWin.rootScreen().getChildren();
			for (int i = 0; i < nl.size; i++) {
				if (n == (Widget2) nl.get(i)) {
					// Slot 0 always gets the 3000 + position * 1000 encoding here. If the parser's
					// application node is not among the root's children, slot 0 is left as it was.
					buttonCommands.setInt(0, 3000 + i * 1000 + first);
					if (!detected) {
						offset = 3000 + i * 1000 + offset;
					}
					break;
				}
			}

			if (!detected) {
				int[] fake = new int[1];
				fake[0] = offset;
				self.button.node.setBackgroundImage(fake);
			}

			ScreenBridge.disposeIfNeeded(imgUrl);
			ScreenBridge.disposeIfNeeded(url);
			return 0;
		}
		// Only 0 (no padding) and 1 (one unit on each side) are acted on; other values are
		// ignored.
		case 11: {
			SCButtonCtrl self = this;
			int opKind = self.getEngine().engine.intArgCount;

			if ((self.button == null) || (opKind != 1)) {
				return 0;
			}

			int bwidth = self.getEngine().engine.ints[0];
			if (bwidth == 0) {
				self.button.node.setPadding(0, 0, 0, 0);
			} else if (bwidth == 1) {
				self.button.node.setPadding(1, 1, 1, 1);
			}
			return 0;
		}
		// Returns the slot 1 text by pushing its characters and setting stringResult. With no
		// button nothing is pushed, but the same return code is given.
		case 12: {
			SCButtonCtrl self = this;

			if (self.button != null) {
				CommandList cmds = self.button.getProgram();
				TextBuffer text = cmds.getSlot(1, null);
				char[] chars = text.toCharArray();
				self.getEngine().pushObject(chars);
				self.getEngine().engine.stringResult = chars;
				self.getEngine().pushObject(
						self.getEngine().engine.stringResult);
			}

			return Integer.MIN_VALUE;
		}
		// Reads slot 0, which case 0 filled from its second string argument.
		case 13: {
			SCButtonCtrl self = this;

			if (self.button != null) {
				CommandList cmds = self.button.getProgram();
				TextBuffer text = cmds.getSlot(0, null);
				char[] chars = text.toCharArray();
				self.getEngine().pushObject(chars);
				self.getEngine().engine.stringResult = chars;
				self.getEngine().pushObject(
						self.getEngine().engine.stringResult);

			}

			return Integer.MIN_VALUE;
		}
		// Creates a fresh, unbuilt control that shares this engine and returns it as the object
		// result; its button stays null until a create method runs on it.
		case 14: {
			SCButtonCtrl self = this;
			SCButtonCtrl instance = new SCButtonCtrl();
			instance.setEngine(self.getEngine());
			self.getEngine().pushObject(instance);
			self.getEngine().engine.objectResult = instance;
			return -2147483647;
		}
		// Looks the name up from rowIndex as stored by resolveName in case 0, 1 or 16. A rowIndex
		// of -1 or a missing root yields no result.
		case 15: {
			SCButtonCtrl self = this;

			if ((self.button == null) || (self.gameForm == null)) {
				return Integer.MIN_VALUE;
			}

			short rowIndex = self.button.rowIndex;
			Widget baseWin = self.gameForm.getRootNode();

			if (rowIndex != -1 && baseWin != null) {
				TextBuffer name = baseWin.nameOf(rowIndex);
				if (name != null) {
					char[] chars = name.toCharArray();
					self.getEngine().pushObject(chars);
					self.getEngine().engine.stringResult = chars;
					self.getEngine().pushObject(
							self.getEngine().engine.stringResult);
				} else {
					// When the row has no name, stringResult is set to the default and nothing is
					// pushed.
					self.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
				}
			}
			return Integer.MIN_VALUE;
		}
		// setUniqueId: rebinds the button under the form-scoped form name plus given string. It
		// succeeds only once per instance, and state blocks later calls until reset clears it.
		case 16: {
			SCButtonCtrl self = this;
			// The name is bound only once
			if (self.state != 0) {
				return 0;
			}
			int subMode = self.getEngine().engine.stringArgCount;

			if ((self.gameForm == null) || (self.button == null)
					|| (subMode != 1)) {
				return 0;
			}

			Widget containerBase = self.gameForm.getRootNode();
			char[] src = self.getEngine().engine.strings[0];

			if ((containerBase == null) || (src == null)) {
				return 0;
			}

			char[] frmName = self.gameForm.formRef.toCharArray();
			TextBuffer text = new TextBuffer(frmName);
			text.appendChars(src);

			// The resolved id replaces the row index from creation, so getUniqueId (case 15) then
			// returns the new name.
			int binding = containerBase.resolveName(text, self.button);
			self.button.rowIndex = (short) binding;

			// Binds to the index create added this control at.
			self.gameForm.addBinding(text, self.childIndex);

			self.state = 1;
			ScreenBridge.disposeIfNeeded(text);

			// Returns 1 only on this path; every refusal above returns 0.
			return 1;
		}
		// Unknown indices do nothing and return 0.
		default: {
			return 0;
		}
		}
	}

	/**
	 * Java entry to case 16. A null url still sets the string count to 1 but leaves strings[0]
	 * unset, and case 16 then returns 0 when it finds no string there.
	 */
	public final int call(TextBuffer url) {
		getEngine().resetState();
		getEngine().engine.stringArgCount = 1;

		if (url != null) {
			getEngine().engine.strings[0] = url.toCharArray();
			getEngine().pushObject(getEngine().engine.strings[0]);
		}

		return call(16, null);
	}
	/**
	 * Clears the flag before calling release, so a second reset without a new activation returns
	 * at once.
	 */
	public final void reset() {
		// The state flag makes release run at most once per activation.
		if (((Resettable) this).state == 0) return;
		((Resettable) this).state = 0;
		release();
	}
}
