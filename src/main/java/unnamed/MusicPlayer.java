package unnamed;

/** Keeps the game in progress: saves it into its slot (a demo game is never saved). */
public final class MusicPlayer {

    public static final void stop() {
        if (AppManager.demoMode || !Game.isInProgress())
            return;
        if (Game.gameMode == 3)
            AdManager.showRewarded(true);
        else
            AdManager.showInterstitial(true);
    }
}
