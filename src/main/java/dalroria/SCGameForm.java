package dalroria;

import unnamed.ObjectList;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.Widget;

/**
 * The form that an embedded application builds its controls in. Controls go into the form's box
 * (getRootNode) and register their values in the page's form table under the form's entry
 * (getHandle2); their names get the form's prefix (formRef). The form keeps its controls in the
 * order they were made and a name for each, so a script finds a control by name.
 */
public class SCGameForm extends ScriptObject {

	private static final char[] getControlName = { 'g', 'e', 't', 'C', 'o', 'n', 't', 'r', 'o', 'l' };
	private static final char[] getControlCountName = { 'g', 'e', 't', 'C', 'o', 'n', 't', 'r', 'o', 'l',
			'C', 'o', 'u', 'n', 't' };
	private static final char[] submitName = { 's', 'u', 'b', 'm', 'i', 't' };
	private static final char[] intName = { 'i', 'n', 't' };
	private static final char[] objectTypeName = { 'O', 'b', 'j', 'e', 'c', 't' };

	private static Object[][] emptyTable = new Object[0][];
	// script method name, return type name, dispatch slot passed to call()
	private static Object[][] methodTable = {
			{ getControlName, objectTypeName, new int[] { 0 } },
			{ getControlCountName, intName, new int[] { 1 } },
			{ submitName, intName, new int[] { 2 } },
	};

	/** Prefix of the names of the form's controls. */
	public TextBuffer formRef;
	private Widget root;
	private int handle;
	private ObjectList controls = new ObjectList();
	// each entry is { name, int[] { control index } }
	private ObjectList bindings = new ObjectList();

	public SCGameForm(Widget root, TextBuffer prefix, int handle) {
		super(emptyTable, methodTable);
		this.root = root;
		this.formRef = prefix != null ? prefix.copy() : new TextBuffer(null);
		this.handle = handle;
	}

	/** The box the controls go into. */
	public final Widget getRootNode() {
		return this.root;
	}

	/** The form's entry in the page's form table. */
	public final int getHandle2() {
		return this.handle;
	}

	public final void addChild(ScriptObject control) {
		this.controls.add(control);
	}

	public final int getChildCount() {
		return this.controls.size;
	}

	/** Names the control at index; a name given again moves to the new index. */
	public final void addBinding(TextBuffer name, int index) {
		if (name == null || index < 0) {
			return;
		}
		for (int i = 0; i < this.bindings.size; i++) {
			Object[] entry = (Object[]) this.bindings.get(i);
			if (((TextBuffer) entry[0]).compareFrom(name, 1) == 0) {
				((int[]) entry[1])[0] = index;
				return;
			}
		}
		this.bindings.add(new Object[] { name.copy(), new int[] { index } });
	}

	/**
	 * 0 getControl(name): the control named name (without the prefix) or null; 1
	 * getControlCount(); 2 submit(): sends the form's values.
	 */
	public final int call(int method, Object arg) {
		switch (method) {
			case 0: {
				getEngine().engine.frame = null;
				if (getEngine().engine.count != 1) {
					return -2147483647;
				}
				TextBuffer name = new TextBuffer(null);
				name.append(this.formRef);
				name.appendChars(getEngine().engine.strings[0]);
				for (int i = 0; i < this.bindings.size; i++) {
					Object[] entry = (Object[]) this.bindings.get(i);
					int index = ((int[]) entry[1])[0];
					if (((TextBuffer) entry[0]).compareFrom(name, 1) == 0 && index < this.controls.size) {
						getEngine().engine.frame = (ScriptObject) this.controls.get(index);
						break;
					}
				}
				ScreenBridge.disposeIfNeeded(name);
				return -2147483647;
			}
			case 1:
				return this.controls.size;
			case 2:
				this.root.getResourceTable().buildQuery(this.handle);
				return 0;
			default:
				return 0;
		}
	}

	public final void reset() {
		if (state == 0) {
			return;
		}
		state = 0;
		release();
		ScreenBridge.disposeIfNeeded(this.formRef);
		this.formRef = null;
		while (this.bindings.size > 0) {
			Object[] entry = (Object[]) this.bindings.pop();
			ScreenBridge.disposeIfNeeded(entry[0]);
		}
		ScreenBridge.disposeIfNeeded(this.bindings);
		this.bindings = null;
		ScreenBridge.disposeIfNeeded(this.controls);
		this.controls = null;
		this.root = null;
	}
}
