/*
 * Wraps one value with a type code. getChars returns the value only for type 3 and null otherwise,
 * and reset releases the value once.
 */
package unnamed;

public final class ValueHolder extends Resettable {
    // type 3 means the value is a char array
    public int type = 3;
    public Object value;

    public ValueHolder(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public final char[] getChars() {
        if (this.type == 3) {
            return (char[]) this.value;
        }
        return null;
    }

    public final void reset() {
        if (super.state == 0) return;
        super.state = 0;
        ScreenBridge.disposeIfNeeded(this.value);
        this.value = null;
    }
}
