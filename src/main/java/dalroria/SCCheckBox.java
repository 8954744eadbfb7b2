/*
 * Exposes a checkbox to a script engine: each script call reaches call as a case number from the
 * method table. Arguments come from the engine's int, string and object arrays and their counts.
 * Results go into the engine's stringResult or objectResult (often also pushed) or into the return
 * value. Case 0 must run first to build a container node, the checkbox widget and a label widget
 * under a game form or DOM element, and most other cases do nothing while widget is null. The Java
 * wrapper methods fill the same engine arrays and then run a fixed case, and gameForm, childIndex
 * and the widget's rowIndex tie create, setUniqueId and getUniqueId together.
 */
package dalroria;

import unnamed.ArgAccessors;
import unnamed.CommandList;
import unnamed.GameSession;
import unnamed.GameCanvas2;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.TouchTarget;
import unnamed.UiResources;
import unnamed.ValueHolder;
import unnamed.Widget;
import unnamed.Widget2;
import unnamed.ObjectList;

public class SCCheckBox extends ScriptObject {
	
	// set once the unique id of the checkbox has been registered
	private int initialized;

	/**
	 * Set by case 0 from either kind of parent and may stay null for a DOM element without a form;
	 * when non-null, cases 12 and 13 resolve names under its root, and case 16 refuses to run.
	 */
	private SCGameForm gameForm;
	/**
	 * Stays -1 unless case 0 adds the checkbox to a game form; case 13 passes it to addBinding.
	 */
	private int childIndex = -1;
	/**
	 * The checkbox widget, built by case 0 or looked up by case 16; while it is null, almost every
	 * case returns without acting.
	 */
	private Widget2 widget;
	private Widget2 labelWidget; // label gadget		
	
	private static final char[] createName = {'c', 'r', 'e', 'a', 't', 'e'};
	private static final char[] moveToName = {'m', 'o', 'v', 'e', 'T', 'o'};
	private static final char[] isCheckedName = {'i', 's', 'C', 'h', 'e', 'c', 'k', 'e', 'd'};
	private static final char[] setBorderColorName = {'s', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] setVisibleName = {'s', 'e', 't', 'V', 'i', 's', 'i', 'b', 'l', 'e'};
	private static final char[] setBackgroundColorName = {'s', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] setCheckedName = {'s', 'e', 't', 'C', 'h', 'e', 'c', 'k', 'e', 'd'};
	private static final char[] getNewInstanceName = {'g', 'e', 't', 'N', 'e', 'w', 'I', 'n', 's', 't', 'a', 'n', 'c', 'e'};
	private static final char[] setColorName = {'s', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] setTextBackgroundColorName = {'s', 'e', 't', 'T', 'e', 'x', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r'};					
	private static final char[] setTextColorName = {'s', 'e', 't', 'T', 'e', 'x', 't', 'C', 'o', 'l', 'o', 'r'};										
	private static final char[] attachEventName = {'a', 't', 't', 'a', 'c', 'h', 'E', 'v', 'e', 'n', 't'};
	private static final char[] getUniqueIdName = {'g', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd'};										
	private static final char[] setUniqueIdName = {'s', 'e', 't', 'U', 'n', 'i', 'q', 'u', 'e', 'I', 'd'};
	private static final char[] getNameName = {'g', 'e', 't', 'N', 'a', 'm', 'e'};
	private static final char[] getValueName = {'g', 'e', 't', 'V', 'a', 'l', 'u', 'e'};					
	private static final char[] bindWithName = {'b', 'i', 'n', 'd', 'W', 'i', 't', 'h'};
	private static final char[] getGameFormName = {'g', 'e', 't', 'G', 'a', 'm', 'e', 'F', 'o', 'r', 'm'};
	private static final char[] getOwnerDomName = {'g', 'e', 't', 'O', 'w', 'n', 'e', 'r', 'D', 'o', 'm'}; 
	
	private static final char[] voidName = {'v', 'o', 'i', 'd'};
	private static final char[] intName = {'i', 'n', 't'};	
	private static final char[] objectName2 = {'O', 'b', 'j', 'e', 'c', 't'};
	
	private static final char[] stringName = {'S', 't', 'r', 'i', 'n', 'g'};	
			
	private static int[] createIndex = {0};
	private static int[] moveToIndex = {1};
	private static int[] isCheckedIndex = {2};
	private static int[] borderColorIndex = {3}; 
	private static int[] visibleIndex = {4};
	private static int[] backgroundColorIndex = {5};	
	private static int[] checkedIndex = {6};	
	private static int[] newInstanceIndex = {7};
	private static int[] colorIndex = {8};
	private static int[] textBackgroundIndex = {9};
	private static int[] textColorIndex = {10};	
	private static int[] attachEventIndex = {11};
	private static int[] uniqueIdIndex = {12};
	private static int[] setUniqueIdIndex = {13};
	private static int[] nameIndex = {14};	
	private static int[] valueIndex = {15};	
	private static int[] bindIndex = {16};
	private static int[] gameFormIndex = {17};
	private static int[] ownerDomIndex = {18};
	private static Object[][] emptyTable = new Object[0][];
	
	/**
	 * Each row pairs a script-visible name and a return-type name with the case number that call
	 * switches on; row i holds index {i}, so reordering rows or indices changes which case a name
	 * runs.
	 */
	private static Object[][] methodTable = {{createName, voidName, createIndex},
											{moveToName, voidName, moveToIndex},
											{isCheckedName, intName, isCheckedIndex},
											{setBorderColorName, voidName, borderColorIndex},											
											{setVisibleName, voidName, visibleIndex},
											{setBackgroundColorName, voidName, backgroundColorIndex},											
											{setCheckedName, voidName, checkedIndex},
											{getNewInstanceName, objectName2, newInstanceIndex},											
											{setColorName, voidName, colorIndex},
											{setTextBackgroundColorName, voidName, textBackgroundIndex},
											{setTextColorName, voidName, textColorIndex},
											{attachEventName, voidName, attachEventIndex},											
											{getUniqueIdName, stringName, uniqueIdIndex},
											{setUniqueIdName, intName, setUniqueIdIndex},
											{getNameName, stringName, nameIndex},
											{getValueName, stringName, valueIndex},
											{bindWithName, intName, bindIndex},
											{getGameFormName, intName, gameFormIndex},
											{getOwnerDomName, intName, ownerDomIndex}};
							
	public SCCheckBox() {
		// Registers no entries in the first table and the nineteen-row method table in the second.
		super(emptyTable, methodTable);								
	}
	
										
	/**
	 * Fills exactly 3 ints, 4 strings and 1 object, the only shape case 0 accepts, then runs case
	 * 0; the strings are name, caption, font and text colour in that order, and no resetState runs
	 * first.
	 */
	public final void configure(Object parent, char[] name, char[] caption, char[] font, char[] color, int x, int y, int size) {
	
		this.getEngine().engine.intArgCount = 3;
		this.getEngine().engine.stringArgCount = 4;
		this.getEngine().engine.objectArgCount = 1;
			
		this.getEngine().engine.ints[0] = x;
		this.getEngine().engine.ints[1] = y;
		this.getEngine().engine.ints[2] = size;
		
		this.getEngine().engine.strings[0] = name;
		this.getEngine().engine.strings[1] = caption;
		this.getEngine().engine.strings[2] = font;
		this.getEngine().engine.strings[3] = color;
		this.getEngine().engine.objects[0] = parent;
		
		call(0, null);
	}
	
	/**
	 * Runs case 5, which sets the checkbox widget's background colour; like the setters below, it
	 * clears engine state and passes a single int, since each target case acts only when
	 * intArgCount is 1.
	 */
	public final void setStyle(int style) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = style;
		call(5, null);	
	}
	
	/**
	 * Runs case 8, which sets the checkbox widget's text colour to this value.
	 */
	public final void setAlign(int align) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = align;
		call(8, null);
	}
	
	/**
	 * Runs case 3, which applies this one value to all four border colours.
	 */
	public final void setBorder(int border) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = border;
		call(3, null);
	}
	
	/**
	 * Runs case 6, which passes this value to ArgAccessors.setSlot4Int on the widget program.
	 */
	public final void setPadding(int padding) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = padding;
		call(6, null);
	}
	
	/**
	 * Runs case 9, which sets the background colour of the root node above the checkbox's
	 * container.
	 */
	public final void setWidth(int width) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = width;
		call(9, null);		
	}
	
	/**
	 * Runs case 10, which sets the label widget's text colour.
	 */
	public final void setHeight(int height) {
		this.getEngine().resetState();
		this.getEngine().engine.intArgCount = 1;
		this.getEngine().engine.ints[0] = height;
		call(10, null);
	}	
	
	
	/**
	 * Runs case 2: int slot 4 of the widget's program, or 0 when no widget exists.
	 */
	public final int getState() {
		this.getEngine().resetState();
		return call(2, null);
	}
	
	/**
	 * Acts only after case 0 has made the label; it retypes the label, gives it a one-entry source
	 * list holding {0}, and stores a "#" buffer and the caption under two attribute codes.
	 */
	public final void setCaption(TextBuffer caption) {
		if (this.labelWidget != null) {
			Widget2 tmpWidget = this.labelWidget;
			tmpWidget.typeId = 1;
			
			ObjectList list = new ObjectList();
			int[] out = {0};
			list.add(out);
			this.labelWidget.setSourceList(list);
			
			TextBuffer t = new TextBuffer(null);
			t.appendChar('#');
			this.labelWidget.setAttribute(0x101, t);
			this.labelWidget.setAttribute(0x11a, caption);
		}
	}
	
	
	/**
	 * Loads program slot 0 (the caption case 0 stored) into stringResult and copies it into a new
	 * buffer; with no widget the copy is of whatever stringResult holds after resetState.
	 */
	public final TextBuffer getStringValue() {
		this.getEngine().resetState();
		this.loadValue();
		TextBuffer s = new TextBuffer(null);
		s.appendChars(this.getEngine().engine.stringResult);	
		return s;	
	}
	
	/**
	 * Same as getStringValue but for program slot 1, where case 0 stored the colour text.
	 */
	public final TextBuffer getTextValue() {
		this.getEngine().resetState();
		this.loadText();
		TextBuffer s = new TextBuffer(null);
		s.appendChars(this.getEngine().engine.stringResult);	
		return s;
	}
	
	/**
	 * Returns Integer.MIN_VALUE, the value the string-returning cases 12, 14 and 15 share; the
	 * loaded chars are both stored in stringResult and pushed.
	 */
	private int loadValue() {
		if (this.widget != null) {
			CommandList p = this.widget.getProgram();
			Object arg = null;	
			TextBuffer parameter = p.getSlot(0, (TextBuffer) arg);
			this.getEngine().engine.stringResult = parameter.toCharArray();			
			this.getEngine().pushObject(this.getEngine().engine.stringResult);
			
		}
		return Integer.MIN_VALUE;	
	}		
		
	private int loadText() {
		if (this.widget != null) {
			CommandList p = this.widget.getProgram();
			Object arg = null;	
			TextBuffer parameter = p.getSlot(1, (TextBuffer) arg);
			this.getEngine().engine.stringResult = parameter.toCharArray();
			this.getEngine().pushObject(this.getEngine().engine.stringResult);
		}
		return Integer.MIN_VALUE;			
	}
	
		
	
	// dispatches a script call by its index in the method table
	public final int call(int cmd, Object arg) {
	
		switch (cmd) {
			case 0: {
				
				SCCheckBox checkBox = this;				
				int nArg = checkBox.getEngine().engine.intArgCount;
				int subMode = checkBox.getEngine().engine.stringArgCount;
				int c = checkBox.getEngine().engine.objectArgCount;				
				
				// Any other argument shape falls through to return 0 without building anything.
				if ((nArg == 3) && (subMode == 4) && (c == 1)) {
				
					Object dom = checkBox.getEngine().engine.objects[0];
					if (dom != null) {
					
						Widget parent = null;					
						if (dom instanceof SCGameForm) {
							checkBox.gameForm = (SCGameForm) dom;
							parent = checkBox.gameForm.getRootNode();
						}
						else if (dom instanceof SCDOMElement) {
						
							SCDOMElement e = (SCDOMElement) dom;
							checkBox.gameForm = e.gameForm;						
							Widget2 widget = e.node;
							
							// A DOM element parent must have a node whose position is 1; the
							// checkbox is then attached to that node's owner.
							if ((widget == null) || (widget.node.getPosition() != 1)) {
								return 0;
							}
								
							parent = (Widget) widget.owner;							
						}
						else {
							return 0;
						}
						
						char[] name = this.getEngine().engine.strings[0];
						// The registered name is the form's formRef followed by the script name,
						// or the bare name when there is no form.
						TextBuffer nameString = new TextBuffer(null);						
						if (checkBox.gameForm != null) {
							nameString.append(checkBox.gameForm.formRef);
						}
						nameString.appendChars(name);	
												
						int[] values = this.getEngine().engine.ints;
						TextBuffer caption = new TextBuffer(null);
						caption.appendChars(this.getEngine().engine.strings[1]);
						char[] font = this.getEngine().engine.strings[2];
						TextBuffer color = new TextBuffer(null);						
						color.appendChars(this.getEngine().engine.strings[3]);
						
						Widget2 rawChk = new Widget2(parent);								
						Widget chk = new Widget(rawChk);
						rawChk.node.setPosition(1);
						rawChk.node.setLeft(values[0]);
						rawChk.node.setTop(values[1]);
						rawChk.node.setFontSize(values[2]);
						// Row height comes from the glyph base for the font size, raised to at
						// least 18: a base of 14 gives 18, a base of 24 stays 24.
						int h = rawChk.node.getFontSize();
						byte textSize = UiResources.glyphBases[h];
						if (textSize < 18) {
							textSize = 18;
						}
						rawChk.node.setHeight(textSize);
						rawChk.node.setWhiteSpace(21);

						parent.addNode(rawChk);					
						// The checkbox itself is a fixed 20 by 18 widget at the container's
						// origin, separate from the row container rawChk.
						checkBox.widget = new Widget2(chk, 0, 0, 20, 18);
						
						Widget2 tmpWidget = checkBox.widget;
						tmpWidget.typeId = 10;		
						checkBox.widget.node.setMargins(1, 1, 1, 1);	
												
						tmpWidget = checkBox.widget;						
						// The index returned by resolveName is kept in rowIndex. Case 12 uses it
						// later to look the id back up.
						h = checkBox.widget.getParentPanel().resolveName(nameString, checkBox.widget);

						tmpWidget = checkBox.widget;
						tmpWidget.rowIndex = (short) h;						
						
						// Program layout: int slot 3 is 4, slot 0 holds the caption, slot 1 the
						// colour text, and int slot 4 is what case 2 reports as the checked state.
						CommandList commands = new CommandList(2);	
						checkBox.widget.setScript(commands);
						commands.setInt(3, 4);
						commands.setSlot(0, caption);
						ArgAccessors.setSlot1Text(commands, color);
						
						// Slot 5 is written only if the form handle or the root's attribute 308
						// supplies a value; otherwise vinculum stays -1 and is still used as the
						// resource-table key.
						int vinculum = -1;
						
						if (checkBox.gameForm != null) {
							vinculum = checkBox.gameForm.getHandle2();
							commands.setInt(5, vinculum);
						}
						else {
							int[] vinculumArg = (int[]) parent.getRootNode().getAttribute(308);
							if (vinculumArg != null) {
								vinculum = vinculumArg[0];
								commands.setInt(5, vinculum);
							}
						}
						
						chk.addNode(checkBox.widget);						
						parent.getResourceTable().addValue(vinculum, caption, checkBox.widget);						
																			
						checkBox.labelWidget = new Widget2(chk);	
						tmpWidget = checkBox.labelWidget;
						tmpWidget.typeId = 127;						
						
						CommandList commandsFont = new CommandList(1);
						
						// font must be non-null, since its length is stored in int slot 1; the
						// label keeps a cloned copy of the chars.
						ValueHolder fontHolder = new ValueHolder(3, TextUtil.cloneChars(font));
						commandsFont.setObject(0, fontHolder);							
						commandsFont.setInt(1, font.length);
						checkBox.labelWidget.setScript(commandsFont);
						
						chk.addNode(checkBox.labelWidget);
						Widget2 root = parent.getRootNode();					
						// Layout runs only after both the checkbox and the label are in the
						// container, so both take part in it.
						root.layout(1);
						
						if (checkBox.gameForm != null) {
							checkBox.gameForm.addChild(checkBox);
							// addChild has just appended this checkbox, so the last index (count
							// - 1) names it.
							int idx = checkBox.gameForm.getChildCount();
							checkBox.gameForm.addBinding(nameString, idx - 1);
							checkBox.childIndex = idx - 1;
						}					
						// These buffers are recycled only after addBinding and the binding
						// have used them. The script-supplied name array is recycled as well.
						ScreenBridge.disposeIfNeeded(name);
						
						ScreenBridge.disposeIfNeeded(nameString);	
						ScreenBridge.disposeIfNeeded(caption);	
						ScreenBridge.disposeIfNeeded(color);				

					}
						
					break;
				}
				break;
				
			}
				
			case 1: {
			
				// moveTo: needs exactly two ints and moves the widget's parent container, so the
				// label moves with the checkbox.
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				if (checkBox.widget != null) {
					if (nArg == 2) {
						int[] values = checkBox.getEngine().engine.ints;
						Widget2 container = checkBox.widget;
						container.parent.moveTo(values[0], values[1]);
					}
				}	
				break;
			}
				
			case 2: {
			
				SCCheckBox checkBox = this;	
				int value = 0;
				
				// isChecked: reads int slot 4 of the program, passing 0 as the second argument.
				if (this.widget != null) {
					CommandList commands = checkBox.widget.getProgram();
					int cmdCode = 0;
					value = commands.getInt(4, cmdCode);
				}				
				return value;
			}
				
			case 3: {
			
				// setBorderColor: one int is copied to all four sides.
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				if (checkBox.widget != null) {
					if (nArg == 1) {
						int borderThickness = checkBox.getEngine().engine.ints[0];
						checkBox.widget.node.setBorderColors(borderThickness, borderThickness, borderThickness, borderThickness);
					}
				}		
				break;
			}

			// setVisible: acts on the root node above the widget; 0 sets visibility 16, 1 sets 15,
			// and any other value leaves it unchanged.
			case 4: {
			
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				if (checkBox.widget != null) {
					if (nArg == 1) {
						int visible = checkBox.getEngine().engine.ints[0];
						if (visible == 0) {
							checkBox.widget.parent.getRootNode().node.setVisibility(16);
						} else if (visible == 1) {
							checkBox.widget.parent.getRootNode().node.setVisibility(15);
						}
					}
				}
				break;
			}
												
			case 5: {
			
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				int style = 0;		
				
				if (checkBox.widget != null) {
					if (nArg == 1) {					
						style = checkBox.getEngine().engine.ints[0];
						checkBox.widget.node.setBackgroundColor(style);
					}
				}
				break;
			}								
			
			// The value is written through ArgAccessors into slot 4 of the program, the same slot
			// case 2 reads.
			case 6: {
			
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				int padding = 0;		
				
				if (checkBox.widget != null) {
					if (nArg == 1) {					
						padding = checkBox.getEngine().engine.ints[0];
						ArgAccessors.setSlot4Int(checkBox.widget.getProgram(), padding);
					}
				}
				break;
			}									
										
			// getNewInstance: the new checkbox shares this engine but has no widget until its own
			// case 0 runs.
			case 7: {
			
				Object checkBox;	
				((SCCheckBox) (checkBox = new SCCheckBox())).setEngine(this.getEngine());				
				
				this.getEngine().pushObject(checkBox);
				this.getEngine().engine.objectResult = (SCCheckBox) checkBox;
				// Object-returning cases 7, 17 and 18 return Integer.MIN_VALUE + 1 and leave the
				// result in objectResult.
				return -2147483647;
			}
												
			case 8: {
			
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				int align;	
				
				if (checkBox.widget != null) {
					if (nArg == 1) {					
						align = checkBox.getEngine().engine.ints[0];
						checkBox.widget.node.setTextColor(align);
					}
				}
				break;
			}
				
			// setTextBackgroundColor: colours the root node above the widget's container, not the
			// widget.
			case 9: {
			
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				int width;	
				
				if (checkBox.widget != null) {
					if (nArg == 1) {					
						width = checkBox.getEngine().engine.ints[0];						
						Widget2 tmpWidget = checkBox.widget;
						tmpWidget.parent.getRootNode().node.setBackgroundColor(width);
					}
				}			
				break;
			}									
												
			// setTextColor: colours the label, not the checkbox widget.
			case 10: {
				
				SCCheckBox checkBox = this;
				int nArg = checkBox.getEngine().engine.intArgCount;
				
				int height = 0;		
				
				if (checkBox.widget != null) {
					if (nArg == 1) {					
						height = checkBox.getEngine().engine.ints[0];						
						// labelWidget is created only in case 0, so it is checked separately here.
						if (checkBox.labelWidget != null)
						checkBox.labelWidget.node.setTextColor(height);						
					}
				}
				break;
			}
											
			case 11: {
			
				// attachEvent: needs one int (the attribute code) and one string (the handler
				// name).
				SCCheckBox checkBox = this;	
				int nArg = checkBox.getEngine().engine.intArgCount;
				int subMode = checkBox.getEngine().engine.stringArgCount;
				
				if (checkBox.widget != null) {
					if ((nArg == 1) && (subMode == 1)) {
					
						int code = checkBox.getEngine().engine.ints[0];					
						
						TextBuffer name = new TextBuffer(null);
						name.appendChars(checkBox.getEngine().engine.strings[0]);					
						int setAction = -1;
						Object[] eventTable = checkBox.getEngine().getCallTable();
						
						// Each call-table entry is an Object[] whose element 0 is the name chars
						// and element 1 an int[] holding the method index; the first match wins.
						for (int i = 0; i < eventTable.length; ++i) {
						
							char[] eventName = (char[]) ((Object[]) eventTable[i])[0];
							if (name.compareWith(eventName, 1) == 0) {
								// handlers are referenced by their method index offset by 1000
								setAction = ((int[]) ((Object[]) eventTable[i])[1])[0] + 1000;
								break;
							}
						}
						
						// An unmatched name still stores {-1}; a handler at index 3 is stored as
						// {1003}.
						int[] attachment = {setAction};
						checkBox.widget.setAttribute(code, attachment);
						
						ScreenBridge.disposeIfNeeded(name);							
					}
				}
								
				break;
			}
				
			case 12: {
			
				// getUniqueId: looks up the rowIndex set by case 0 or case 13 under the form root,
				// or under the top touch target's host when there is no form.
				SCCheckBox checkBox = this;	
				
				if (this.widget != null) {
				
					short vinculum = checkBox.widget.rowIndex;				
					
					Widget parent = null;
					
					if (checkBox.gameForm != null) {
						parent = checkBox.gameForm.getRootNode();
					}
					else {
						TouchTarget target = GameCanvas2.instance.topTarget();
						if (target != null) {
							parent = target.host;
						}
					}
								
					// A failed lookup sets EMPTY_CHARS without pushing; with no widget, a rowIndex
					// of -1 or no parent, stringResult is left untouched.
					if ((vinculum != -1) && (parent != null)) {
						TextBuffer uniqueId = null;					
						if ((uniqueId = parent.nameOf(vinculum)) != null) {						
							this.getEngine().engine.stringResult = uniqueId.toCharArray();
							this.getEngine().pushObject(this.getEngine().engine.stringResult);
							
						} else {
							this.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
						}
					}
				}
				return Integer.MIN_VALUE;
			}

			case 13: {
				
				SCCheckBox checkBox = this;
				
				// Only the first successful call registers a name; every later call returns 0
				// without changes.
				if (this.initialized == 0) {
				
					int subMode = checkBox.getEngine().engine.stringArgCount;
					
					if ((this.widget != null) && (subMode == 1)) {
					
						Widget parent = null;
						
						if (checkBox.gameForm != null) {
							parent = checkBox.gameForm.getRootNode();
						}
						else {
							TouchTarget target = GameCanvas2.instance.topTarget();
							if (target != null) {
								parent = target.host;
							}
						}
						
						char[] name = this.getEngine().engine.strings[0];
						
						if ((parent != null) && (name != null)) {							
							// With no form, the path is just the script name.
							char[] uniquePath = null;
							if (checkBox.gameForm != null) {										
								uniquePath = checkBox.gameForm.formRef.toCharArray();
							}											
							
							TextBuffer newVinculum = new TextBuffer(uniquePath);		
							newVinculum.appendChars(name);										
							// The name is resolved under the same parent case 12 later looks it up
							// in, keeping the two in step.
							short vinculum = (short) parent.resolveName(newVinculum, checkBox.widget);							
							checkBox.widget.rowIndex = vinculum;
							
							if (checkBox.gameForm != null) {
								// This renames the control at the index create added this checkbox at.
								checkBox.gameForm.addBinding(newVinculum, checkBox.childIndex);
							}
							
							this.initialized = 1;
							// Recycled after addBinding, which still reads the buffer.
							ScreenBridge.disposeIfNeeded(newVinculum);
							
							return 1;
						}						
					}					
				}				
				return 0;				
			}
			
			case 14: {
				// getName and getValue both return Integer.MIN_VALUE with the chars in
				// stringResult.
				return this.loadValue(); 
			}
			
			case 15: {
				return this.loadText();			
			}
			
			case 16: {
	
				SCCheckBox checkBox = this;				
				int subMode = checkBox.getEngine().engine.stringArgCount;
				
				// bindWith: only for checkboxes without a game form and with one string argument.
				if ((subMode == 1) && (checkBox.gameForm == null)) {
				
					char[] name = checkBox.getEngine().engine.strings[0];
					TouchTarget target = GameCanvas2.instance.topTarget();
					
					if (target != null) {					
						Widget parent = target.host;
						TextBuffer nameStr = new TextBuffer(null);
						nameStr.appendChars(name);						
						// Only widget is replaced, possibly by null; labelWidget, rowIndex and
						// childIndex keep their earlier values.
						checkBox.widget = parent.findNode(nameStr);						
						ScreenBridge.disposeIfNeeded(nameStr);						
						// Returns 1 whenever an active target exists, whatever findNode produced.
						return 1;
					}
				}
					
				return 0;							
			}
				
			case 17: {			
				// getGameForm: gives the stored form, or null, without pushing it.
				this.getEngine().engine.objectResult = this.gameForm;
				return -2147483647;
			}
			
			case 18: {
			
				if (this.widget == null) {
					this.getEngine().engine.objectResult = null;
					return -2147483647;					
				}
				
				SCDOMElement ghost;
				(ghost = new SCDOMElement()).node = this.widget.parent.getRootNode().parent.getRootNode();
				this.getEngine().pushObject(ghost);
				this.getEngine().engine.objectResult = ghost;
				return -2147483647;	
			}
			
			// Unknown case numbers do nothing and return 0.
			default: {
				break;
			}
		}
		
		return 0;				
	}	 
			
	/**
	 * Runs case 13 with value as its one string and returns 1 on first successful registration,
	 * else 0; the chars are pushed as well as stored.
	 */
	public final int setTextAndApply(TextBuffer value) {
        this.getEngine().resetState();
        this.getEngine().engine.stringArgCount = 1;
        if (value != null) {
        	this.getEngine().engine.strings[0] = value.toCharArray();
        	this.getEngine().pushObject(this.getEngine().engine.strings[0]);
        }
        
        return this.call(13, null);    
	}
	
	public final void reset() {
		// state is inherited; clearing it before release means a second reset returns at once
		// until state is set non-zero again.
		if (this.state == 0) {
			return;
		}		
		this.state = 0;	
		this.release();
	}	
}
