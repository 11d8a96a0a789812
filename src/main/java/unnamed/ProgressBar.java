/*
 * Holds a bar's progress and maximum in static fields and paints it as a 6-pixel strip across
 * mid-screen, filled in proportion; advance never takes progress past the maximum.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The timed bar of the intro screen (mode 3). */
public final class ProgressBar {
    public static int progress;
    public static int max;

    public static final void reset() {
        progress = 0;
    }

    public static final void start(int _ms) {
        max = _ms;
    }

    public static final void advance(int _dt) {
        progress = Math.min(max, progress + _dt);
    }

    public static final void finish() {
        progress = max;
    }

    public static final void paint(Graphics g) {
        int w = GameScreen.screenWidth - 40;
        int y = GameScreen.screenHeight >> 1;
        g.setColor(0x222299);
        g.fillRect(20, y, w, 6);
        g.setColor(0xf2b700);
        // A zero maximum draws no fill rather than dividing by zero.
        g.fillRect(20, y, max == 0 ? 0 : w * progress / max, 6);
    }
}
