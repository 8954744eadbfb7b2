/*
 * Holds two byte arrays, data and extra. Reset releases both once and leaves them null.
 */
package unnamed;

public final class PayloadPair extends Resettable {
    public byte[] data;
    public byte[] extra;

    public final void reset() {
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        ScreenBridge.disposeIfNeeded(this.data);
        this.data = null;
        ScreenBridge.disposeIfNeeded(this.extra);
        this.extra = null;
    }
}
