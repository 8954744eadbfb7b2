/*
 * Owns four 30-slot scratch arrays plus an int value that recycle passes back to the hub's free
 * slot list.
 */
package unnamed;

public final class RecycledBuffers extends Resettable {
    byte[] bytes = new byte[30];
    int[] ints = new int[30];
    char[][] charArrays = new char[30][];
    Object[] objects = new Object[30];
    public int value;
    public int idle;
    GameSession hub;

    public RecycledBuffers() {
        this.value = 0;
        this.idle = 1;
        this.hub = null;
    }

    /**
     * Works only when idle is 0. It pops a spare int[] slot from hub.state2, stores value in it,
     * adds it to freeBufferSlots and sets idle to 1. With no spare slot it returns and idle stays
     * 0, and hub must be set beforehand.
     */
    public final void recycle() {
        if (this.idle == 1) {
            return;
        }
        int[] array = (int[]) this.hub.state2.spareBufferSlots.pop();
        if (array == null) {
            return;
        }
        array[0] = this.value;
        this.idle = 1;
        this.hub.state2.freeBufferSlots.add(array);
    }

    public final void reset() {
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        ScreenBridge.disposeIfNeeded(this.bytes);
        this.bytes = null;
        ScreenBridge.disposeIfNeeded(this.ints);
        this.ints = null;
        ScreenBridge.disposeIfNeeded(this.charArrays);
        this.charArrays = null;
        ScreenBridge.disposeIfNeeded(this.objects);
        this.objects = null;
    }
}
