/*
 * Holds pushed objects as a stack. remove drops only the top object, drain disposes the held
 * objects newest first, and reset disposes the list itself once and nulls it.
 */
package unnamed;

public final class RecyclePool extends Resettable {
	private ObjectList buffer;

	public RecyclePool() {
		this.buffer = new ObjectList(20);
	}

	public final void push(Object movesordersobject) {
		// Null is ignored, so the stack never holds null.
		if (movesordersobject == null) {
			return;
		}
		this.buffer.add(movesordersobject);
	}

	// removes the object only if it is the last one pushed
	public final void remove(Object movesordersobject) {
		if (movesordersobject == null) {
			return;
		}
		if (this.buffer.peek() == movesordersobject) {
			this.buffer.pop();
		}
	}

	public final void drain() {
		while (this.buffer.size > 0) {
			ScreenBridge.disposeIfNeeded(this.buffer.pop());
		}
	}

	public final void reset() {
		if (super.state == 0) {
			return;
		}
		super.state = 0;
		ScreenBridge.disposeIfNeeded(this.buffer);
		this.buffer = null;
	}
}
