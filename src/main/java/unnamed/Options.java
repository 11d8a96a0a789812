package unnamed;

/** The player's settings; GameController.saveOptions() saves them and the loading reads them back. */
public final class Options {
    /**
     * Off until saved options say otherwise.
     */
    public static boolean soundEnabled;
    public static boolean vibrationEnabled = true;
    public static boolean autoSave = true;
    public static boolean showMoves = true;
    public static boolean hintsOn = true;
    public static int opponent;   // 0 the player takes White, 1 Black
    public static int level;      // index into ScreenManager.levelDepths
    /**
     * Selects one of ResourceLoader's three styles, 0 to 2.
     */
    public static int boardStyle;
}
