package unnamed;

/**
 * Holds static fields only: one copy for the whole program.
 */
public final class Timeouts {
    /** A frame gap longer than this pauses the game (AppManager.timeoutMs). */
    public static int timeout;
    /** The game menu resumed the game: the game view redraws all in its next frame. */
    public static boolean refresh;
}
