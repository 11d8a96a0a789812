package unnamed;

/** Keeps the game in progress: saves it into its slot (a demo game is never saved). */
public final class GameSaver {

    public static final void saveInProgress() {
        if (AppManager.demoMode || !Game.isInProgress())
            return;
        // Mode 3 goes to slot 2 and every other mode to slot 1.
        if (Game.gameMode == 3)
            GameController.saveTwoPlayerGame(true);
        else
            GameController.saveGame(true);
    }
}
