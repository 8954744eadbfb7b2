package dalroria;

import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.Widget;

/**
 * The form that an embedded application builds its controls in. Controls go into the form's box
 * (getRootNode) and register their values in the page's form table under the form's entry
 * (getHandle2); their names get the form's prefix (formRef). The form counts its controls; it
 * has no script methods (a script reads each control's value from the control itself).
 */
public class SCGameForm extends ScriptObject {

	private static Object[][] emptyTable = new Object[0][];

	/** Prefix of the names of the form's controls. */
	public TextBuffer formRef;
	private Widget root;
	private int handle;
	private int childCount;

	public SCGameForm(Widget root, TextBuffer prefix, int handle) {
		super(emptyTable, emptyTable);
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
		this.childCount++;
	}

	public final int getChildCount() {
		return this.childCount;
	}

	/** A control's name and index; nothing looks a control up by name. */
	public final void addBinding(TextBuffer name, int index) {
	}

	public final int call(int method, Object arg) {
		return 0;
	}

	public final void reset() {
		if (state == 0) {
			return;
		}
		state = 0;
		release();
		ScreenBridge.disposeIfNeeded(this.formRef);
		this.formRef = null;
		this.root = null;
	}
}
