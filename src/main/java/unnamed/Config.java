package unnamed;

/**
 * Set to 1 by the script's exit opcode and to 2 by the host's destroyApp; the engine's main loop
 * then ends and the program quits.
 */
public final class Config {
    public static int flag;
}
