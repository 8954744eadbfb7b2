/*
 * Lets scripts read and change one widget's layout box and text style through a single numbered
 * dispatcher. The constructor gives ScriptObject a table of names and ids, and call switches on
 * those same ids, 0 to 56. Most ids come as set/get pairs; the padding, margin and border setters
 * each take four ints and have four per-side getters. Case 55 must run first: it finds a widget by
 * name under the top touch target, then finds or creates a ComputedStyle for it and keeps both in
 * node and style. The other cases use node or style. Arguments come from the engine's int and
 * string buffers, and each call returns one int.
 */
package dalroria;

import unnamed.ComputedStyle;
import unnamed.GameCanvas2;
import unnamed.IdCounter;
import unnamed.ObjectList;
import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.TouchTarget;
import unnamed.Widget;
import unnamed.Widget2;

public class SCStyleSheet extends ScriptObject {

	/**
	 * Widget chosen by case 55, whose inner node is used by the position, box and float cases; it
	 * is null until a bind succeeds, and a later bind that finds no match sets it back to null.
	 */
	private Widget2 node;
	/**
	 * Style record used by cases 6 to 23; only case 55 sets it, by reusing one from the node's
	 * source list or by creating a new one.
	 */
	private ComputedStyle style;

	// -9999 marks an unset value; getters then fall back to the computed layout
	public final int call(int methodId, Object args) {
		// Stays 0 for every setter, for unknown ids and, when nothing is bound, for getters 3, 5,
		// 7 and 11; the other getters return -1 when unbound.
		int result = 0;
		switch(methodId) {

		case 0: {
			// A local copy of node is null-checked before use, and ints[0] is read only after the
			// count check confirms one int was passed.
			Widget2 n = this.node;
			if(n != null) {
				// intArgCount is the int argument count here. The setter acts only on exactly one
				// argument; zero or two arguments are ignored silently.
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int top = getEngine().engine.ints[0];
					n.node.setTop(top);
				}
			}
		} break;
		case 1: {
			Widget2 n = this.node;
			if(n != null) {
				// resolveTop gets -9999 as its default; when that value comes back, computeY(0)
				// supplies the laid-out y, so a widget placed only by layout still reports a top.
				result = n.node.resolveTop(-9999, 0);
				if(result == -9999) {
					result = n.computeY(0);
				}
			} else {
				// -1 is this getter's value when no widget is bound.
				result = -1;
			}
		} break;
		case 2: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int width = getEngine().engine.ints[0];
					n.node.setWidth(width);
				}
			}
		} break;
		case 3: {
			Widget2 n = this.node;
			if(n != null) {
				// Falls back to computeWidth(0) the same way the top getter falls back to y, but
				// an unbound sheet returns 0 here, not -1.
				result = n.node.resolveWidth(-9999, 0);
				if(result == -9999) {
					result = n.computeWidth(0);
				}
			}
		} break;
		case 4: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int height = getEngine().engine.ints[0];
					n.node.setHeight(height);
				}
			}
		} break;
		case 5: {
			Widget2 n = this.node;
			if(n != null) {
				// Height uses the same fallback, via computeHeight(0), and also returns 0 when
				// unbound.
				result = n.node.resolveHeight(-9999, 0);
				if(result == -9999) {
					result = n.computeHeight(0);
				}
			}
		} break;
		// Cases 6 to 17 hand the script's int straight to the style with no range check or
		// translation; only 18, 20 and 22 turn script values into other codes.
		case 6: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int width = getEngine().engine.ints[0];
					s.setTextColor(width);
				}
			}
		} break;
		case 7: {
			ComputedStyle s = this.style;
			if(s != null) {
				// Returns 0 when no style is bound, because result keeps its initial value.
				result = s.getTextColor();
			}
		} break;
		case 8: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int align = getEngine().engine.ints[0];
					// the alignment slot (23) that the layout reads, as SCLabelCtrl's setAlign
					s.setTextAlign(align);
				}
			}
		} break;
		// Alignment reads back -1 when no style is bound, unlike colour and decoration, which give
		// 0.
		case 9:
			if(this.style != null) {
				result = this.style.getTextAlign();
			} else {
				result = -1;
			}
			break;
		case 10: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int height = getEngine().engine.ints[0];
					s.setTextDecoration(height);
				}
			}
		} break;
		case 11:
			if(this.style != null) {
				result = this.style.getTextDecoration();
			}
			break;
		case 12: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int height = getEngine().engine.ints[0];
					s.setBackgroundColor(height);
				}
			}
		} break;
		case 13:
			if(this.style != null) {
				result = this.style.getBackgroundColor();
			} else {
				result = -1;
			}
			break;
		case 14: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int lineHeight = getEngine().engine.ints[0];
					s.setLineHeight(lineHeight);
				}
			}
		} break;
		case 15:
			if(this.style != null) {
				result = style.getLineHeight();
			} else {
				result = -1;
			}
			break;
		case 16: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int display = getEngine().engine.ints[0];
					s.setFontSize(display);
				}
			}
		} break;
		case 17:
			if(this.style != null) {
				result = this.style.getFontSize();
			} else {
				result = -1;
			}
			break;
		case 18: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int overflow = getEngine().engine.ints[0];
					// Only script values 0 and 1 are recognised. They are stored as 11 and 12, and
					// any other value leaves the weight unchanged.
					switch(overflow) {
					case 0:
						s.setFontWeight(11);
						break;
					case 1:
						s.setFontWeight(12);
						break;
					}
				}
			}
		} break;
		case 19:
			if(this.style != null) {
				// Returns the code stored in the style; nothing here maps it back to the script's
				// 0 or 1.
				result = this.style.getFontWeight();
			} else {
				result = -1;
			}
			break;
		case 20: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int position = getEngine().engine.ints[0];
					// 0 is stored as 14 and 1 as 13, the reverse of the ascending order the
					// font-weight setter uses; any other value leaves display unchanged.
					switch(position) {
					case 0:
						s.setDisplay(14);
						break;
					case 1:
						s.setDisplay(13);
						break;
					}
				}
			}
		} break;
		case 21:
			if(this.style != null) {
				result = style.getDisplay();
			} else {
				result = -1;
			}
			break;
		case 22: {
			ComputedStyle s = this.style;
			if(s != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int zOrder = getEngine().engine.ints[0];
					// 0 is stored as 16 and 1 as 15; any other value is ignored and visibility
					// stays as it was.
					switch(zOrder) {
					case 0:
						s.setVisibility(16);
						break;
					case 1:
						s.setVisibility(15);
						break;
					}
				}
			}
		} break;
		case 23:
			if(this.style != null) {
				result = style.getVisibility();
			} else {
				result = -1;
			}
			break;

		case 24: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int align = getEngine().engine.ints[0];
					// The right offset is written through the node's setDisplay, which is what
					// resolveDisplay in case 25 reads back.
					n.node.setDisplay(align);
				}
			}
		} break;
		case 25: {
			Widget2 n = this.node;
			if(n != null) {
				result = this.node.node.resolveDisplay(-9999, 0);
				if(result == -9999) {
					// When unset, right is the canvas width minus the widget's right edge: a
					// canvas width of 240 with x 20 and width 100 gives 240 - 120 = 120.
					result = GameCanvas2.instance.width - (n.computeX(0) + n.computeWidth(0));
				}
			} else {
				result = -1;
			}
			break;
		}
		case 26: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int height = getEngine().engine.ints[0];
					// The bottom offset is written through the node's setFloat, the same setter
					// case 56 uses with its own codes, and case 27 reads it through resolveFloat.
					n.node.setFloat(height);
				}
			}
		} break;
		case 27: {
			Widget2 n = this.node;
			if(n != null) {
				result = this.node.node.resolveFloat(-9999, 0);
				if(result == -9999) {
					// When unset, bottom is the parent panel's getTotal() minus the widget's
					// bottom edge: a total of 320 with y 40 and height 80 gives 320 - 120 = 200.
					result = node.getParentPanel().getTotal() - (n.computeY(0) + n.computeHeight(0));
				}
			} else {
				result = -1;
			}
			break;
		}
		case 28: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				// All four values change only on a call with exactly four ints, passed on as
				// ints[0] to ints[3] in the order given; any other count changes nothing.
				if(argCount == 4) {
					int[] padding = getEngine().engine.ints;
					n.node.setPadding(padding[0], padding[1], padding[2], padding[3]);
				}
			}
		} break;
		case 29: {
			if(this.node != null) {
				// Reads the stored padding directly; unlike the position getters there is no -9999
				// fallback to the computed layout.
				result = node.node.getPaddingTop();
			} else {
				result = -1;
			}
			break;
		}
		case 30: {
			if(this.node != null) {
				result = node.node.getPaddingRight();
			} else {
				result = -1;
			}
			break;
		}
		case 31: {
			if(this.node != null) {
				result = node.node.getPaddingBottom();
			} else {
				result = -1;
			}
			break;
		}
		case 32: {
			if(this.node != null) {
				result = node.node.getPaddingLeft();
			} else {
				result = -1;
			}
			break;
		}
		// Margins follow the padding pattern: one four-int setter, then side getters in cases 34
		// to 37 that return -1 when no widget is bound.
		case 33: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 4) {
					int[] margin = getEngine().engine.ints;
					n.node.setMargins(margin[0], margin[1], margin[2], margin[3]);
				}
			}
		} break;
		case 34: {
			if(this.node != null) {
				result = node.node.getMarginTop();
			} else {
				result = -1;
			}
			break;
		}
		case 35: {
			if(this.node != null) {
				result = node.node.getMarginRight();
			} else {
				result = -1;
			}
			break;
		}
		case 36: {
			if(this.node != null) {
				result = node.node.getMarginBottom();
			} else {
				result = -1;
			}
			break;
		}
		case 37: {
			if(this.node != null) {
				result = node.node.getMarginLeft();
			} else {
				result = -1;
			}
			break;
		}
		// Border widths, styles (case 43) and colours (case 48) each use the same four-int setter
		// rule, with four side getters after each.
		case 38: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 4) {
					int[] border = getEngine().engine.ints;
					n.node.setBorders(border[0], border[1], border[2], border[3]);
				}
			}
		} break;
		case 39: {
			if(this.node != null) {
				result = node.node.getBorderTop();
			} else {
				result = -1;
			}
			break;
		}
		case 40: {
			if(this.node != null) {
				result = node.node.getBorderRight();
			} else {
				result = -1;
			}
			break;
		}
		case 41: {
			if(this.node != null) {
				result = node.node.getBorderBottom();
			} else {
				result = -1;
			}
			break;
		}
		case 42: {
			if(this.node != null) {
				result = node.node.getBorderLeft();
			} else {
				result = -1;
			}
			break;
		}
		case 43: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 4) {
					int[] insets = getEngine().engine.ints;
					n.node.setBorderStyles(insets[0], insets[1], insets[2], insets[3]);
				}
			}
		} break;
		case 44: {
			if(this.node != null) {
				result = node.node.getBorderTopStyle();
			} else {
				result = -1;
			}
			break;
		}
		case 45: {
			if(this.node != null) {
				result = node.node.getBorderRightStyle();
			} else {
				result = -1;
			}
			break;
		}
		case 46: {
			if(this.node != null) {
				result = node.node.getBorderBottomStyle();
			} else {
				result = -1;
			}
			break;
		}
		case 47: {
			if(this.node != null) {
				result = node.node.getBorderLeftStyle();
			} else {
				result = -1;
			}
			break;
		}
		case 48: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 4) {
					int[] insets = getEngine().engine.ints;
					n.node.setBorderColors(insets[0], insets[1], insets[2], insets[3]);
				}
			}
		} break;
		case 49: {
			if(this.node != null) {
				result = node.node.getBorderTopColor();
			} else {
				result = -1;
			}
			break;
		}
		case 50: {
			if(this.node != null) {
				result = node.node.getBorderRightColor();
			} else {
				result = -1;
			}
			break;
		}
		case 51: {
			if(this.node != null) {
				result = node.node.getBorderBottomColor();
			} else {
				result = -1;
			}
			break;
		}
		case 52: {
			if(this.node != null) {
				result = node.node.getBorderLeftColor();
			} else {
				result = -1;
			}
			break;
		}
		case 53: {
			Widget2 n = this.node;
			if(n != null) {
				int argCount = getEngine().engine.intArgCount;
				if(argCount == 1) {
					int x = getEngine().engine.ints[0];
					n.node.setLeft(x);
				}
			}
		} break;
		case 54: {
			Widget2 n = this.node;
			if(n != null) {
				// Left falls back to computeX(0) when the resolved value is the -9999 default;
				// case 25 derives right from the same x.
				result = this.node.node.resolveLeft(-9999, 0);
				if(result == -9999) {
					result = n.computeX(0);
				}
			} else {
				result = -1;
			}
			break;
		}
		case 55: {
			// binds to the named node and finds or creates its own style
			int resultType = getEngine().engine.stringArgCount;
			if(resultType == 1) {
				char[] data = getEngine().engine.strings[0];
				
				// The search runs in the host widget of the current top touch target, so the
				// result depends on which target is on top when bindWith runs; with no target,
				// nothing binds.
				TouchTarget target = GameCanvas2.instance.topTarget();
				if(target != null) {
					Widget host = target.host;

					// The name chars are copied into a TextBuffer so that findNode can search by
					// it; the buffer goes to disposeIfNeeded right after the lookup.
					TextBuffer key = new TextBuffer(null);
					key.appendChars(data);
					
					// node is overwritten even when there is no match, which leaves node null
					// while style keeps whatever an earlier bind set.
					this.node = host.findNode(key);
					ScreenBridge.disposeIfNeeded(key);

					if(this.node != null) {
						// The list is created and attached on the first bind, so later binds to
						// the same node can find the style registered below.
						ObjectList sourceList = this.node.sourceList;
						if(sourceList == null) {
							sourceList = new ObjectList();
							this.node.setSourceList(sourceList);
						}
						boolean found = false;
						// Each entry is an int[] whose first element is an interned key id;
						// findStyle(-1, id) fetches the style stored under it, and the first one
						// whose element is this node is reused, so repeated binds share one style.
						for(int i = 0; i < sourceList.size; ++i) {
							int[] part = (int[])sourceList.get(i);
							ComputedStyle style = host.findStyle(-1, part[0]);
							if(style.getElement() == this.node) {
								this.style = style;
								found = true;
								break;
							}
						}
						if(found == false) {
							// With no style yet for this node, a new one is registered under a key
							// built from '!', 'T', 'C' and IdCounter.nextId, which is then
							// advanced; with nextId at 7 the key ends in the text for 7 and the
							// counter moves to 8.
							ComputedStyle style = new ComputedStyle(this.node);
							key = new TextBuffer(null);
							char[] prefix = new char[] {'!','T','C'};
							key.appendChars(prefix);
							key.append(TextUtil.intToString(IdCounter.nextId++));
							
							// internName turns the key into an id, and bindNode(-1, id, style)
							// stores the style under it; findStyle in the loop above also uses -1,
							// so a later bind finds this style.
							int keyId = host.internName(key);
							ScreenBridge.disposeIfNeeded(key);
							host.bindNode(-1, keyId, style);
							
							// The same one-element array holding the id goes into the parent
							// panel's list and into the node's sourceList, so both refer to one
							// key.
							int[] part = new int[] {keyId};
							this.node.getParentPanel().add(part);
							sourceList.add(part);
							
							this.style = style;
							ScreenBridge.disposeIfNeeded(prefix);
						}
						// 1 tells the script that a node was found and a style is in place, reused
						// or new.
						result = 1;
					}
				}
			}
		} break;
		case 56: {
			Widget2 n = this.node;
			int argCount;
			// Needs exactly one int and a bound widget; 0, 1 and 2 are written as 17, 18 and 19
			// and other values are ignored; result is never set here, so the call returns 0
			// although its table row is typed int.
			if((argCount = getEngine().engine.intArgCount) == 1 && n != null) {
				int visibility = getEngine().engine.ints[0];
				switch(visibility) {
				case 0:
					n.node.setFloat(17);
					break;
				case 1:
					n.node.setFloat(18);
					break;
				case 2:
					n.node.setFloat(19);
					break;
				}
			}
		} break;
		}
		return result;
	}

	/**
	 * state is read and cleared through the Resettable view of this object; node and style are not
	 * touched here, so unless release changes them they keep the last binding.
	 */
	public final void reset() {
		// This is idempotent. Clearing state before release() means a repeated reset returns
		// early and release runs once per activation.
		if(((Resettable) this).state == 0) {
			return;
		}
		((Resettable) this).state = 0;
		release();
	}
	
	/**
	 * Method names as char arrays for the table below; each SET/GET name belongs to the row whose
	 * id matches its case in call.
	 */
	private static final char[] SET_POS_TOP_NAME = new char[] {'s', 'e', 't', 'P', 'o', 's', 'T', 'o', 'p'};
	private static final char[] GET_POS_TOP_NAME = new char[] {'g', 'e', 't', 'P', 'o', 's', 'T', 'o', 'p'};
	private static final char[] SET_POS_WIDTH_NAME = new char[] {'s', 'e', 't', 'P', 'o', 's', 'W', 'i', 'd', 't', 'h'};
	private static final char[] GET_POS_WIDTH_NAME = new char[] {'g', 'e', 't', 'P', 'o', 's', 'W', 'i', 'd', 't', 'h'};
	private static final char[] SET_POS_HEIGHT_NAME = new char[] {'s', 'e', 't', 'P', 'o', 's', 'H', 'e', 'i', 'g', 'h', 't'};
	private static final char[] GET_POS_HEIGHT_NAME = new char[] {'g', 'e', 't', 'P', 'o', 's', 'H', 'e', 'i', 'g', 'h', 't'};
	private static final char[] SET_COLOR_NAME = new char[] {'s', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] GET_COLOR_NAME = new char[] {'g', 'e', 't', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] SET_ALIGN_NAME = new char[] {'s', 'e', 't', 'A', 'l', 'i', 'g', 'n'};
	private static final char[] GET_ALIGN_NAME = new char[] {'g', 'e', 't', 'A', 'l', 'i', 'g', 'n'};
	private static final char[] SET_TEXT_DECORATION_NAME = new char[] {'s', 'e', 't', 'T', 'e', 'x', 't', 'D', 'e', 'c', 'o', 'r', 'a', 't', 'i', 'o', 'n'};
	private static final char[] GET_TEXT_DECORATION_NAME = new char[] {'g', 'e', 't', 'T', 'e', 'x', 't', 'D', 'e', 'c', 'o', 'r', 'a', 't', 'i', 'o', 'n'};
	private static final char[] SET_BACKGROUND_COLOR_NAME = new char[] {'s', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] GET_BACKGROUND_COLOR_NAME = new char[] {'g', 'e', 't', 'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] SET_LINE_HEIGHT_NAME = new char[] {'s', 'e', 't', 'L', 'i', 'n', 'e', 'H', 'e', 'i', 'g', 'h', 't'};
	private static final char[] GET_LINE_HEIGHT_NAME = new char[] {'g', 'e', 't', 'L', 'i', 'n', 'e', 'H', 'e', 'i', 'g', 'h', 't'};
	private static final char[] SET_FONT_SIZE_NAME = new char[] {'s', 'e', 't', 'F', 'o', 'n', 't', 'S', 'i', 'z', 'e'};
	private static final char[] GET_FONT_SIZE_NAME = new char[] {'g', 'e', 't', 'F', 'o', 'n', 't', 'S', 'i', 'z', 'e'};
	private static final char[] SET_FONT_WEIGHT_NAME = new char[] {'s', 'e', 't', 'F', 'o', 'n', 't', 'W', 'e', 'i', 'g', 'h', 't'};
	private static final char[] GET_FONT_WEIGHT_NAME = new char[] {'g', 'e', 't', 'F', 'o', 'n', 't', 'W', 'e', 'i', 'g', 'h', 't'};
	private static final char[] SET_DISPLAY_NAME = new char[] {'s', 'e', 't', 'D', 'i', 's', 'p', 'l', 'a', 'y'};
	private static final char[] GET_DISPLAY_NAME = new char[] {'g', 'e', 't', 'D', 'i', 's', 'p', 'l', 'a', 'y'};
	private static final char[] SET_VISIBILITY_NAME = new char[] {'s', 'e', 't', 'V', 'i', 's', 'i', 'b', 'i', 'l', 'i', 't', 'y'};
	private static final char[] GET_VISIBILITY_NAME = new char[] {'g', 'e', 't', 'V', 'i', 's', 'i', 'b', 'i', 'l', 'i', 't', 'y'};

	private static final char[] SET_POS_RIGHT_NAME = new char[] {'s', 'e', 't', 'P', 'o', 's', 'R', 'i', 'g', 'h', 't'};
	private static final char[] GET_POS_RIGHT_NAME = new char[] {'g', 'e', 't', 'P', 'o', 's', 'R', 'i', 'g', 'h', 't'};
	private static final char[] SET_POS_BOTTOM_NAME = new char[] {'s', 'e', 't', 'P', 'o', 's', 'B', 'o', 't', 't', 'o', 'm'};
	private static final char[] GET_POS_BOTTOM_NAME = new char[] {'g', 'e', 't', 'P', 'o', 's', 'B', 'o', 't', 't', 'o', 'm'};

	private static final char[] SET_PADDING_NAME = new char[] {'s', 'e', 't', 'P', 'a', 'd', 'd', 'i', 'n', 'g'};
	private static final char[] GET_PADDING_TOP_NAME = new char[] {'g', 'e', 't', 'P', 'a', 'd', 'd', 'i', 'n', 'g', 'T', 'o', 'p'};
	private static final char[] GET_PADDING_RIGHT_NAME = new char[] {'g', 'e', 't', 'P', 'a', 'd', 'd', 'i', 'n', 'g', 'R', 'i', 'g', 'h', 't'};
	private static final char[] GET_PADDING_BOTTOM_NAME = new char[] {'g', 'e', 't', 'P', 'a', 'd', 'd', 'i', 'n', 'g', 'B', 'o', 't', 't', 'o', 'm'};
	private static final char[] GET_PADDING_LEFT_NAME = new char[] {'g', 'e', 't', 'P', 'a', 'd', 'd', 'i', 'n', 'g', 'L', 'e', 'f', 't'};

	private static final char[] SET_MARGIN_NAME = new char[] {'s', 'e', 't', 'M', 'a', 'r', 'g', 'i', 'n'};
	private static final char[] GET_MARGIN_TOP_NAME = new char[] {'g', 'e', 't', 'M', 'a', 'r', 'g', 'i', 'n', 'T', 'o', 'p'};
	private static final char[] GET_MARGIN_RIGHT_NAME = new char[] {'g', 'e', 't', 'M', 'a', 'r', 'g', 'i', 'n', 'R', 'i', 'g', 'h', 't'};
	private static final char[] GET_MARGIN_BOTTOM_NAME = new char[] {'g', 'e', 't', 'M', 'a', 'r', 'g', 'i', 'n', 'B', 'o', 't', 't', 'o', 'm'};
	private static final char[] GET_MARGIN_LEFT_NAME = new char[] {'g', 'e', 't', 'M', 'a', 'r', 'g', 'i', 'n', 'L', 'e', 'f', 't'};

	private static final char[] SET_BORDER_WIDTH_NAME = new char[] {'s', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'W', 'i', 'd', 't', 'h'};
	private static final char[] GET_BORDER_TOP_WIDTH_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'T', 'o', 'p', 'W', 'i', 'd', 't', 'h'};
	private static final char[] GET_BORDER_RIGHT_WIDTH_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'R', 'i', 'g', 'h', 't', 'W', 'i', 'd', 't', 'h'};
	private static final char[] GET_BORDER_BOTTOM_WIDTH_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'B', 'o', 't', 't', 'o', 'm', 'W', 'i', 'd', 't', 'h'};
	private static final char[] GET_BORDER_LEFT_WIDTH_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'L', 'e', 'f', 't', 'W', 'i', 'd', 't', 'h'};

	private static final char[] SET_BORDER_STYLE_NAME = new char[] {'s', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'S', 't', 'y', 'l', 'e'};
	private static final char[] GET_BORDER_TOP_STYLE_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'T', 'o', 'p', 'S', 't', 'y', 'l', 'e'};
	private static final char[] GET_BORDER_RIGHT_STYLE_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'R', 'i', 'g', 'h', 't', 'S', 't', 'y', 'l', 'e'};
	private static final char[] GET_BORDER_BOTTOM_STYLE_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'B', 'o', 't', 't', 'o', 'm', 'S', 't', 'y', 'l', 'e'};
	private static final char[] GET_BORDER_LEFT_STYLE_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'L', 'e', 'f', 't', 'S', 't', 'y', 'l', 'e'};

	private static final char[] SET_BORDER_COLOR_NAME = new char[] {'s', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] GET_BORDER_TOP_COLOR_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'T', 'o', 'p', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] GET_BORDER_RIGHT_COLOR_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'R', 'i', 'g', 'h', 't', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] GET_BORDER_BOTTOM_COLOR_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'B', 'o', 't', 't', 'o', 'm', 'C', 'o', 'l', 'o', 'r'};
	private static final char[] GET_BORDER_LEFT_COLOR_NAME = new char[] {'g', 'e', 't', 'B', 'o', 'r', 'd', 'e', 'r', 'L', 'e', 'f', 't', 'C', 'o', 'l', 'o', 'r'};
	
	private static final char[] SET_POS_LEFT_NAME = new char[] {'s', 'e', 't', 'P', 'o', 's', 'L', 'e', 'f', 't'};
	private static final char[] GET_POS_LEFT_NAME = new char[] {'g', 'e', 't', 'P', 'o', 's', 'L', 'e', 'f', 't'};
	private static final char[] BIND_WITH_NAME = new char[] {'b', 'i', 'n', 'd', 'W', 'i', 't', 'h'};
	private static final char[] SET_FLOAT_NAME = new char[] {'s', 'e', 't', 'F', 'l', 'o', 'a', 't' };

	/**
	 * Return-type names used in the second column of every table row.
	 */
	private static final char[] INT_TYPE_NAME = new char[] {'i', 'n', 't'};
	private static final char[] VOID_TYPE_NAME = new char[] {'V', 'o', 'i', 'd'};

	/**
	 * Zero-length table passed as the first ScriptObject constructor argument.
	 */
	private static Object[][] EMPTY_ROWS = new Object[0][];

	/**
	 * One-element id arrays; each holds the methodId of one table row and matches one case in
	 * call.
	 */
	private static int[] ID_0 = new int[] { 0 };
	private static int[] ID_1 = new int[] { 1 };
	private static int[] ID_2 = new int[] { 2 };
	private static int[] ID_3 = new int[] { 3 };
	private static int[] ID_4 = new int[] { 4 };
	private static int[] ID_5 = new int[] { 5 };
	private static int[] ID_6 = new int[] { 6 };
	private static int[] ID_7 = new int[] { 7 };
	private static int[] ID_8 = new int[] { 8 };
	private static int[] ID_9 = new int[] { 9 };
	private static int[] ID_10 = new int[] { 10 };
	private static int[] ID_11 = new int[] { 11 };
	private static int[] ID_12 = new int[] { 12 };
	private static int[] ID_13 = new int[] { 13 };
	private static int[] ID_14 = new int[] { 14 };
	private static int[] ID_15 = new int[] { 15 };
	private static int[] ID_16 = new int[] { 16 };
	private static int[] ID_17 = new int[] { 17 };
	private static int[] ID_18 = new int[] { 18 };
	private static int[] ID_19 = new int[] { 19 };
	private static int[] ID_20 = new int[] { 20 };
	private static int[] ID_21 = new int[] { 21 };
	private static int[] ID_22 = new int[] { 22 };
	private static int[] ID_23 = new int[] { 23 };
	private static int[] ID_24 = new int[] { 24 };
	private static int[] ID_25 = new int[] { 25 };
	private static int[] ID_26 = new int[] { 26 };
	private static int[] ID_27 = new int[] { 27 };
	private static int[] ID_28 = new int[] { 28 };
	private static int[] ID_29 = new int[] { 29 };
	private static int[] ID_30 = new int[] { 30 };
	private static int[] ID_31 = new int[] { 31 };
	private static int[] ID_32 = new int[] { 32 };
	private static int[] ID_33 = new int[] { 33 };
	private static int[] ID_34 = new int[] { 34 };
	private static int[] ID_35 = new int[] { 35 };
	private static int[] ID_36 = new int[] { 36 };
	private static int[] ID_37 = new int[] { 37 };
	private static int[] ID_38 = new int[] { 38 };
	private static int[] ID_39 = new int[] { 39 };
	private static int[] ID_40 = new int[] { 40 };
	private static int[] ID_41 = new int[] { 41 };
	private static int[] ID_42 = new int[] { 42 };
	private static int[] ID_43 = new int[] { 43 };
	private static int[] ID_44 = new int[] { 44 };
	private static int[] ID_45 = new int[] { 45 };
	private static int[] ID_46 = new int[] { 46 };
	private static int[] ID_47 = new int[] { 47 };
	private static int[] ID_48 = new int[] { 48 };
	private static int[] ID_49 = new int[] { 49 };
	private static int[] ID_50 = new int[] { 50 };
	private static int[] ID_51 = new int[] { 51 };
	private static int[] ID_52 = new int[] { 52 };
	private static int[] ID_53 = new int[] { 53 };
	private static int[] ID_54 = new int[] { 54 };
	private static int[] ID_55 = new int[] { 55 };
	private static int[] ID_56 = new int[] { 56 };

	/**
	 * Each row is name, return-type name and id array; 57 rows cover ids 0 to 56, each once and in
	 * order, so a new method needs both a row here and a case in call with the same id.
	 */
	private static Object[][] PROPERTY_TABLE = new Object[][] {
		{ SET_POS_TOP_NAME, VOID_TYPE_NAME, ID_0 },
		{ GET_POS_TOP_NAME, INT_TYPE_NAME, ID_1 },
		
		{ SET_POS_WIDTH_NAME, VOID_TYPE_NAME, ID_2 },
		{ GET_POS_WIDTH_NAME, INT_TYPE_NAME, ID_3 },
		
		{ SET_POS_HEIGHT_NAME, VOID_TYPE_NAME, ID_4 },
		{ GET_POS_HEIGHT_NAME, INT_TYPE_NAME, ID_5 },
		
		{ SET_COLOR_NAME, VOID_TYPE_NAME, ID_6 },
		{ GET_COLOR_NAME, INT_TYPE_NAME, ID_7 },
		
		{ SET_ALIGN_NAME, VOID_TYPE_NAME, ID_8 },
		{ GET_ALIGN_NAME, INT_TYPE_NAME, ID_9 },
		
		{ SET_TEXT_DECORATION_NAME, VOID_TYPE_NAME, ID_10 },
		{ GET_TEXT_DECORATION_NAME, INT_TYPE_NAME, ID_11 },
		
		{ SET_BACKGROUND_COLOR_NAME, VOID_TYPE_NAME, ID_12 },
		{ GET_BACKGROUND_COLOR_NAME, INT_TYPE_NAME, ID_13 },
		
		{ SET_LINE_HEIGHT_NAME, VOID_TYPE_NAME, ID_14 },
		{ GET_LINE_HEIGHT_NAME, INT_TYPE_NAME, ID_15 },
		
		{ SET_FONT_SIZE_NAME, VOID_TYPE_NAME, ID_16 },
		{ GET_FONT_SIZE_NAME, INT_TYPE_NAME, ID_17 },
		
		{ SET_FONT_WEIGHT_NAME, VOID_TYPE_NAME, ID_18 },
		{ GET_FONT_WEIGHT_NAME, INT_TYPE_NAME, ID_19 },
		
		{ SET_DISPLAY_NAME, VOID_TYPE_NAME, ID_20 },
		{ GET_DISPLAY_NAME, INT_TYPE_NAME, ID_21 },
		
		{ SET_VISIBILITY_NAME, VOID_TYPE_NAME, ID_22 },
		{ GET_VISIBILITY_NAME, INT_TYPE_NAME, ID_23 },

		{ SET_POS_RIGHT_NAME, VOID_TYPE_NAME, ID_24 },
		{ GET_POS_RIGHT_NAME, INT_TYPE_NAME, ID_25 },
		
		{ SET_POS_BOTTOM_NAME, VOID_TYPE_NAME, ID_26 },
		{ GET_POS_BOTTOM_NAME, INT_TYPE_NAME, ID_27 },

		{ SET_PADDING_NAME, VOID_TYPE_NAME, ID_28 },
		{ GET_PADDING_TOP_NAME, INT_TYPE_NAME, ID_29 },
		{ GET_PADDING_RIGHT_NAME, INT_TYPE_NAME, ID_30 },
		{ GET_PADDING_BOTTOM_NAME, INT_TYPE_NAME, ID_31 },
		{ GET_PADDING_LEFT_NAME, INT_TYPE_NAME, ID_32 },

		{ SET_MARGIN_NAME, VOID_TYPE_NAME, ID_33 },
		{ GET_MARGIN_TOP_NAME, INT_TYPE_NAME, ID_34 },
		{ GET_MARGIN_RIGHT_NAME, INT_TYPE_NAME, ID_35 },
		{ GET_MARGIN_BOTTOM_NAME, INT_TYPE_NAME, ID_36 },
		{ GET_MARGIN_LEFT_NAME, INT_TYPE_NAME, ID_37 },

		{ SET_BORDER_WIDTH_NAME, VOID_TYPE_NAME, ID_38 },
		{ GET_BORDER_TOP_WIDTH_NAME, INT_TYPE_NAME, ID_39 },
		{ GET_BORDER_RIGHT_WIDTH_NAME, INT_TYPE_NAME, ID_40 },
		{ GET_BORDER_BOTTOM_WIDTH_NAME, INT_TYPE_NAME, ID_41 },
		{ GET_BORDER_LEFT_WIDTH_NAME, INT_TYPE_NAME, ID_42 },

		{ SET_BORDER_STYLE_NAME, VOID_TYPE_NAME, ID_43 },
		{ GET_BORDER_TOP_STYLE_NAME, INT_TYPE_NAME, ID_44 },
		{ GET_BORDER_RIGHT_STYLE_NAME, INT_TYPE_NAME, ID_45 },
		{ GET_BORDER_BOTTOM_STYLE_NAME, INT_TYPE_NAME, ID_46 },
		{ GET_BORDER_LEFT_STYLE_NAME, INT_TYPE_NAME, ID_47 },

		{ SET_BORDER_COLOR_NAME, VOID_TYPE_NAME, ID_48 },
		{ GET_BORDER_TOP_COLOR_NAME, INT_TYPE_NAME, ID_49 },
		{ GET_BORDER_RIGHT_COLOR_NAME, INT_TYPE_NAME, ID_50 },
		{ GET_BORDER_BOTTOM_COLOR_NAME, INT_TYPE_NAME, ID_51 },
		{ GET_BORDER_LEFT_COLOR_NAME, INT_TYPE_NAME, ID_52 },

		{ SET_POS_LEFT_NAME, VOID_TYPE_NAME, ID_53 },
		{ GET_POS_LEFT_NAME, INT_TYPE_NAME, ID_54 },

		{ BIND_WITH_NAME, INT_TYPE_NAME, ID_55 },
		{ SET_FLOAT_NAME, INT_TYPE_NAME, ID_56 }
	};

	/**
	 * Hands the empty table and the property table to ScriptObject; node and style stay null until
	 * case 55 binds them.
	 */
	public SCStyleSheet() {
		super(EMPTY_ROWS, PROPERTY_TABLE);
	}
}
