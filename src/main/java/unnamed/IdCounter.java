package unnamed;

/**
 * Running counters that make generated names distinct.
 */
public final class IdCounter {
    // Request ids and generated resource, style, form and control names ("!TC", "t", "/memory/mem").
    public static int nextId;
    // The "~uid" names given to unnamed DOM elements.
    public static int count;
    // GameSession.reset waits for a busy script while this is 0.
    public static int value;
}
