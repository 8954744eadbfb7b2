package unnamed;

/**
 * Set to 1 by the script's exit opcode; the engine's main loop then ends and the program quits.
 */
public final class Config {
    public static int flag;
}
