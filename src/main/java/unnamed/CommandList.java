/*
 * Holds a small record whose shape depends on kind: four lazily created tables of ints,
 * TextBuffers, int arrays and objects, each sized from the row of sizeInts, sizeSlots, sizeArrays
 * or sizeObjects for that kind. Each setter allocates its table on first use. Each getter returns
 * the caller's default while the table is absent or the index is past its end. reset passes every
 * stored value to ScreenBridge.disposeIfNeeded and drops the tables, so the next setter allocates
 * again.
 */
package unnamed;

public final class CommandList extends Resettable {

    private int ints[];
    private TextBuffer slots[];
    private int arrays[][];
    private Object objects[];
    public byte kind;
    private static int defaultsA[] = {
            0, 0
    };
    private static int[] defaultsB = new int[] {
            0, -1, 0, 0, 0, -1
    };
    private static int defaultsC[] = {
            -1, 0, 0, 0, 0, 0, -1, 0, -1
    };
    private static int defaultsD[] = {
            -1, 0, -1, -1, -1, -1, -1
    };
    private static int defaultsE[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static int defaultsF[] = {
            -1, -1, -1, -1, -1, -1
    };
    private static int defaultsG[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
        -1, -1, -1, -1
    };
    /**
     * Rows are indexed by kind (0 to 7); for example kind 6 gets 10 ints, 10 slots, no arrays and
     * 10 objects, while kind 0 gets empty tables, so any setter on it fails with an index error.
     */
    private static final int sizeInts[] = {
        0, 2, 6, 24, 9, 7, 10, 6
    };
    private static final int[] sizeSlots = {
       0, 0, 2, 0, 0, 2, 10, 0
    };
    private static final int[] sizeArrays = {
       0, 0, 0, 9, 1, 0, 0, 0
    };
    private static final int[] sizeObjects = {
       0, 1, 1, 0, 1, 4, 10, 5
    };
    /**
     * Initial ints per kind, and each row's length equals sizeInts for the same kind: kind 3 uses
     * defaultsG (24 entries) for sizeInts[3] = 24, and kind 4 uses defaultsC (9 entries) for
     * sizeInts[4] = 9.
     */
    private static int[][] defaults = {
    new int[0], defaultsA, defaultsB, defaultsG, defaultsC, defaultsD, defaultsE, defaultsF
};

    public CommandList(int kind) {
        this.kind = (byte) kind;
    }

    public final void setInt(int pos, int val) {
        if (ints == null) {
            // The first write fills the whole table with the kind's defaults, so untouched
            // positions then read back as those defaults rather than as getInt's fallback.
            ints = new int[sizeInts[kind]];
            System.arraycopy(defaults[kind], 0, ints, 0, defaults[kind].length);
        }
        ints[pos] = val;
    }

    public final void setSlot(int index, TextBuffer var) {
        if (slots == null) {
            slots = new TextBuffer[sizeSlots[kind]];
            for (int j = 0; j < slots.length; j++) {
                slots[j] = null;
            }
        }
        // The slot's previous value is passed to disposeIfNeeded before it is replaced; a null var
        // clears the slot, otherwise the slot keeps what var.copy() returns, not var itself.
        ScreenBridge.disposeIfNeeded(slots[index]);
        if (var != null) {
            slots[index] = var.copy();
        } else {
            slots[index] = null;
        }
    }

    public final void setArray(int index, int[] values) {
        if (arrays == null) {
            arrays = new int[sizeArrays[kind]][];
            for (int n = 0; n < arrays.length; n++) {
                arrays[n] = null;
            }
        }
        ScreenBridge.disposeIfNeeded(arrays[index]);
        arrays[index] = values;
    }

    public final void setObject(int id, Object objVal) {
        if (objects == null) {
            objects = new Object[sizeObjects[kind]];
            for (int idx = 0; idx < objects.length; idx++) {
                objects[idx] = null;
            }
        }
        // Unlike setSlot and setArray, the previous object is overwritten without being passed to
        // disposeIfNeeded.
        objects[id] = objVal;
    }

    public final int getInt(int id, int defaultVal) {
        // Until the first setInt this returns defaultVal, not the kind's default row.
        if (ints == null) {
            return defaultVal;
        }
        if (id < ints.length) {
            return ints[id];
        }
        return defaultVal;
    }

    public final int[] getArray(int id, int[] defaultVal) {
        if (arrays == null) {
            return defaultVal;
        }
        if (id < arrays.length) {
            return arrays[id];
        }
        return defaultVal;
    }

    public final TextBuffer getSlot(int id, TextBuffer defaultVal) {
        if (slots == null) {
            return defaultVal;
        }
        if (id < slots.length) {
            return slots[id];
        }
        return defaultVal;
    }

    public final Object getObject(int id, Object defaultVal) {
        if (objects == null) {
            return defaultVal;
        }
        if (id < objects.length) {
            return objects[id];
        }
        return defaultVal;
    }

    public final void reset() {
        // Returns at once while the inherited state is 0; state is cleared first, then each
        // element and table is disposed and nulled.
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        ScreenBridge.disposeIfNeeded(objects);
        objects = null;
        if (slots != null) {
            for (int n = 0; n < slots.length; n++) {
                ScreenBridge.disposeIfNeeded(slots[n]);
                slots[n] = null;
            }

        }
        ScreenBridge.disposeIfNeeded(slots);
        slots = null;
        if (arrays != null) {
            for (int j = 0; j < arrays.length; j++) {
                ScreenBridge.disposeIfNeeded(arrays[j]);
                arrays[j] = null;
            }

        }
        ScreenBridge.disposeIfNeeded(arrays);
        arrays = null;
        ScreenBridge.disposeIfNeeded(ints);
        ints = null;
    }
}
