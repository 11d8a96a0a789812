package unnamed;

/**
 * The game view's controller: the loading, the frame step, entering and leaving the game view,
 * the saved options and the two saved-game slots (1 against the phone, 2 two players).
 */
public final class GameController implements Runnable {
    /** The game view is showing. */
    public static boolean inGameView;
    /** The phone is thinking. */
    public static volatile boolean thinking;

    private static final String OPTIONS = "CHESS_OPTIONS";
    static final String SAVES = "CHESS_SAVE";
    private static long lastTick;

    /** Starts the loading behind the splash screen. */
    public static final void init() {
        // The bar's full length. run() advances it three times with loadingStep().
        AppManager.progressMax = 5;
        new Thread(new GameController()).start();
    }

    /** The loading steps, the bar rising after each; then the first screen. */
    public final void run() {
        byte[] saved = RecordStorage.read(OPTIONS, 1);
        // Only a record of exactly 8 bytes is used. A missing, failed or other-length record
        // leaves the defaults in Options.
        if (saved != null && saved.length == 8) {
            // The byte order here must match saveOptions().
            Options.soundEnabled = saved[0] != 0;
            Options.vibrationEnabled = saved[1] != 0;
            Options.autoSave = saved[2] != 0;
            Options.showMoves = saved[3] != 0;
            Options.hintsOn = saved[4] != 0;
            Options.opponent = saved[5];
            Options.level = saved[6];
            Options.boardStyle = saved[7];
        }
        // The saved board style, or the default, is selected before the images load.
        ResourceLoader.setSelection(Options.boardStyle);
        GameScreen.loadImages();
        GameStatus.loadingStep();
        GameScreen.initLayout();
        GameStatus.loadingStep();
        AppManager.loadSounds();
        GameStatus.loadingStep();
        GameScreen.initOnce();
        if (AppManager.multiLanguage)
            AppManager.loadLanguage("languages"); // the language menu's seven names
        AppManager.updateScreen();
    }

    /** One frame: the game view or the menus, then the sounds, then the screen. */
    public static final void tick() {
        long now = System.currentTimeMillis();
        // The first frame gets 0, not the whole time since the epoch.
        int dt = lastTick == 0 ? 0 : (int) (now - lastTick);
        lastTick = now;
        if (inGameView)
            Game.tick(dt);
        else
            ScreenManager.tick(dt);
        // This is checked after the frame's own tick, so the ended MIDlet's last frame is not
        // drawn.
        if (AppManager.midlet == null) {
            AppManager.shutdown(); // the MIDlet has ended: so does the loop
            return;
        }
        // Keys are cleared only after this frame's tick has read them.
        GameScreen.clearKeys();
        AppManager.flushPending();
        GameScreen.canvas.repaint();
        GameScreen.canvas.serviceRepaints();
    }

    /** Pauses the game: leaves the game view for the game menu. */
    public static final void pauseGame() {
        if (inGameView) {
            leaveGameView();
            ScreenManager.navigateTo(31);
        }
    }

    /** Enters the game view. */
    public static final void enterGameView() {
        inGameView = true;
        AppManager.setCommands(null, AppManager.middleCommand);
        GameStatus.dirty = true;
    }

    /** Leaves the game view. */
    public static final void leaveGameView() {
        inGameView = false;
    }

    /** The screen is back: everything is drawn again. */
    public static final void redrawAll() {
        ScreenManager.needsRedraw = true;
        GameStatus.dirty = true;
    }

    /** A game sound must not cut off the intro, title or result sound that plays. */
    public static final boolean isBlocking(int _soundId) {
        return _soundId > 131075;
    }

    /** Saves the options. */
    public static final void saveOptions() {
        // Same order as run() reads back. opponent, level and boardStyle are cast to byte, so each
        // must fit in one.
        RecordStorage.write(OPTIONS, 1, new byte[] {
            (byte) (Options.soundEnabled ? 1 : 0), (byte) (Options.vibrationEnabled ? 1 : 0),
            (byte) (Options.autoSave ? 1 : 0), (byte) (Options.showMoves ? 1 : 0),
            (byte) (Options.hintsOn ? 1 : 0), (byte) Options.opponent, (byte) Options.level,
            (byte) Options.boardStyle });
    }

    /** Switches the sound on or off. */
    public static final void toggleSound() {
        Options.soundEnabled = !Options.soundEnabled;
        if (!Options.soundEnabled)
            Feedback.stop();
    }

    /** Switches the vibration on or off. */
    public static final void toggleVibration() {
        Options.vibrationEnabled = !Options.vibrationEnabled;
    }

    /** A game against the phone is saved. */
    public static final boolean hasSavedGame() {
        // A slot holds a game only if Game.restore accepts its bytes. An emptied slot gives 0
        // bytes and a failed read gives null, and both are passed on unchanged.
        return Game.restore(RecordStorage.read(SAVES, 1), false);
    }

    /** A two-player game is saved. */
    public static final boolean hasSavedTwoPlayerGame() {
        return Game.restore(RecordStorage.read(SAVES, 2), false);
    }

    /** Saves the game against the phone, or with false empties its slot. */
    public static final void saveGame(boolean _save) {
        // An empty record is written rather than deleted, so slot ids 1 and 2 stay in place.
        RecordStorage.write(SAVES, 1, _save ? Game.save() : new byte[0]);
    }

    /** Saves the two-player game, or with false empties its slot. */
    public static final void saveTwoPlayerGame(boolean _save) {
        RecordStorage.write(SAVES, 2, _save ? Game.save() : new byte[0]);
    }
}
