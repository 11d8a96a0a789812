package unnamed;

import javax.microedition.lcdui.Graphics;

/** The loading bar's steps, the last game's result and the game's status line. */
public final class GameStatus {
    /** How the last game ended, for the result screen (mode 34). */
    public static int resultType;
    /** The status line must be drawn again. */
    public static boolean dirty;

    /** One more loading step done. */
    public static final void loadingStep() {
        AppManager.progressValue++;
        GameScreen.canvas.repaint();
        GameScreen.canvas.serviceRepaints();
    }

    /** The loading is complete. */
    public static final void loadingDone() {
        // Jumps straight to full, however many steps were counted.
        AppManager.progressValue = AppManager.progressMax;
        GameScreen.canvas.repaint();
        GameScreen.canvas.serviceRepaints();
    }

    /**
     * Draws the status line under the board (whose turn, check, the end, or the phone thinking)
     * when it changed; in the live game view the thinking dots move every frame.
     */
    public static final void drawStatusLine(Graphics g, boolean _live) {
        boolean thinking = GameController.thinking;
        // Draws only when dirty, except while the phone thinks in the live view: then it draws
        // every frame so the dots move.
        if (!dirty && !(_live && thinking))
            return;
        dirty = false;
        // The line starts 2 pixels below the board's eight rows.
        int y = Game.boardY + 8 * ResourceLoader.tileHeight + 2;
        g.setColor(0);
        g.fillRect(0, y, GameScreen.screenWidth, GameScreen.lineSpacing + 2);
        String text = StringTable.get(thinking ? 24 : Game.statusId);
        BitmapFont.drawText(g, ResourceLoader.getFontImage(), text, GameScreen.centerX, y + 1, Graphics.HCENTER | Graphics.TOP);
        if (thinking) {
            g.setColor(0xf2b700);
            int x = GameScreen.centerX + (BitmapFont.measureText(text) >> 1) + 2;
            // Shows one to three dots, changing every 300 ms. At 700 ms: 700 / 300 = 2, 2 % 3 = 2,
            // so i runs 2..0 and draws three dots.
            for (int i = (int) (System.currentTimeMillis() / 300 % 3); i >= 0; i--)
                g.fillRect(x + i * 4, y + GameScreen.lineSpacing - 2, 2, 2);
        }
    }
}
