/*
 * Runs the game's full-screen canvas. A single background thread loops while it is the registered
 * loop thread, calling GameController.tick and sleeping to hold the frame rate. Meanwhile the
 * platform thread delivers paint, key and visibility callbacks. Shared static state links the two:
 * status chooses what paint draws, the paused and hidden flags set by hideNotify and showNotify
 * steer the loop, and three bit masks record presses, held keys and releases for game code to
 * read. The constructor must run before startThread, which uses the canvas it stores.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main Canvas subclass — owns the game loop, key routing, and all paint dispatch.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Volatile so that a release called from another thread is seen by the loop's next check,
     * which then ends the loop.
     */
    private static volatile Thread loopThread = null;
    public static boolean paused;
    public static boolean hidden;
    public static int screenWidth;
    public static int screenHeight;
    public static int playHeight;
    public static int centerX;
    /**
     * keyHits gathers presses and keysReleased gathers releases since the last clear, while keys
     * holds what is down now. The bits are UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 0x10, digits 0 to 9
     * at bits 5 to 14, pound 0x8000 and star 0x10000. A double FIRE press adds 0x20000, in keyHits
     * only.
     */
    public static int keyHits;
    public static int keys;
    public static int keysReleased;
    public static long lastFrameTime;
    public static int status = 0; // 0=init, 1=running, 2=loading, 7=pause overlay
    public static javax.microedition.lcdui.Command lsk;
    public static javax.microedition.lcdui.Command rsk;
    private static javax.microedition.lcdui.Command softKeyCmd;
    /**
     * Time of the last lone FIRE press. A second FIRE within 650 ms of it counts as a double
     * press, and setting it 650 ms in the past cancels any pending double press.
     */
    private static long readyTime;
    public static GameScreen canvas;
    public static int digitWidth;
    public static int lineSpacing;
    public static int textY;
    public static boolean initialized;
    public static Image hudImage;
    public static Image barImage;
    public static int barHeight;
    public static boolean useBackBuffer = false;
    public static Image backBuffer;
    public static Graphics backBufferGfx;
    public Graphics gfx; // actual screen graphics when backBuffer is in use
    public static int savedStatus; // saved status for pause overlay restore

    /**
     * Stores itself in canvas for startThread. Full screen mode is set before the size is read
     * because the usable size depends on it. The back buffer is created only if useBackBuffer is
     * already true at this point.
     */
    public GameScreen() {
        canvas = this;
        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;

        if (useBackBuffer) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
            backBufferGfx = backBuffer.getGraphics();
        }
    }

    public final void run() {
        // A thread started in any status other than 1 ends at once. Since loopThread stays set,
        // startThread will not start another until release is called.
        if (status != 1) return;
        Thread currentThread = Thread.currentThread();
        try {
            // Keeps looping until release clears loopThread or another thread replaces it.
            while (currentThread == loopThread) {
                // While AppManager.noHideNotify is set and the game view is active, the loop goes
                // through screens 6 and then 97 before leaveGameView runs.
                if (AppManager.noHideNotify && GameController.inGameView) {
                    ScreenManager.navigateTo(6);
                    ScreenManager.navigateTo(97);
                    GameController.leaveGameView();
                }
                // hideNotify only sets hidden; the loop handles it here once, and update clears
                // the flag.
                if (GameScreen.hidden) {
                    update();
                }
                // While paused, no tick runs and no sleep happens.
                if (!GameScreen.paused) {
                    throttle();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs one tick while status is 1, then measures the gap since the previous call and pauses
     * the game if the gap passes AppManager.timeoutMs. A clock that goes backwards gives a delta
     * of 0, not a negative one.
     */
    private static void throttle() {
        if (status == 1) GameController.tick();
        long now = System.currentTimeMillis();
        int delta = Math.max(0, (int) (now - lastFrameTime));
        lastFrameTime = now;
        if (delta > AppManager.timeoutMs) {
            GameController.pauseGame();
        }
        // The sleep fills out the frame to AppManager.frameDelayMs ms. For example, a 20 ms frame at
        // a frameDelayMs of 50 sleeps 30 ms. Adding the sleep to lastFrameTime keeps it out of the next
        // frame's delta.
        int sleepTime;
        if (status == 1 && (sleepTime = AppManager.frameDelayMs - delta) > 0) {
            try {
                Thread.sleep(sleepTime);
                lastFrameTime += sleepTime;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Handles a hide from the loop: all key state is cleared and a sound stop is requested. During
     * play in the game view it pauses the game and stops there; otherwise pending text switches to
     * the overlay. When status is already 7, only the key reset happens.
     */
    private static void update() {
        hidden = false;
        resetKeys();
        if (status != 7) {
            clearKeys();
            AppManager.requestSoundStop();
            if (status == 1 && GameController.inGameView) {
                GameController.pauseGame();
                return;
            }
            // The overlay takes over paint and key input. savedStatus keeps the previous status so
            // that the next key press can restore it.
            if (StringTable.pendingText != null) {
                resetKeys();
                savedStatus = status;
                status = 7;
            }
        }
    }

    /**
     * Called by showNotify. Clearing paused lets throttle run again, and a full redraw is
     * requested.
     */
    public static final void resume() {
        paused = false;
        GameController.redrawAll();
    }

    /**
     * Starts a loop thread only if none is registered, so repeated calls start nothing new.
     */
    public static final void startThread() {
        if (loopThread == null) {
            paused = false;
            loopThread = new Thread(canvas);
            loopThread.start();
        }
    }

    /** Ends the loop: it runs only while loopThread is its own thread. */
    public static final void release() {
        loopThread = null;
    }

    /**
     * Draws the status 7 overlay: a black screen with pendingText in the gray font, centred across
     * the width. A single line starts at mid-height.
     */
    private static void paintPause(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int baseY = screenHeight >> 1;
        int lines = StringTable.countLines(StringTable.pendingText);
        if (lines > 1) {
            // The block is raised one line height for each extra line. For example, with lineSpacing 10
            // and 3 lines, drawing starts 21 px above the middle line.
            StringTable.drawWrapped(g, StringTable.pendingText,
                    screenWidth >> 1, baseY + 1 - (lineSpacing + 1) * (lines - 1),
                    ResourceLoader.getGraySet(), 1, 0, lines, Graphics.HCENTER | Graphics.TOP);
        } else {
            BitmapFont.drawText(g, ResourceLoader.getGraySet(),
                    StringTable.pendingText, screenWidth >> 1, baseY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Status 1 draws the game or the current screen, status 2 the loading splash and status 7 the
     * text overlay. Status 0, and any other value, draws nothing. Exceptions from drawing are
     * dropped, which can leave the frame partly drawn.
     */
    public final void paint(Graphics g) {
        try {
            switch (status) {
                default:
                    break;
                case 1:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    Graphics target = g;
                    // With a back buffer, the frame is built off screen and copied in one
                    // drawImage; gfx keeps the screen Graphics until then.
                    if (useBackBuffer) {
                        gfx = g; // save screen graphics
                        target = backBufferGfx; // draw to backbuffer
                        backBufferGfx.setClip(0, 0, screenWidth, screenHeight);
                    }
                    if (GameController.inGameView) {
                        Game.drawGame(target);
                    } else {
                        ScreenManager.paint(target);
                    }
                    if (useBackBuffer) {
                        gfx.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    return;
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    Image splash = Resources.getImage(2, 0);
                    // Until the splash image is available, only the black fill is shown.
                    if (splash != null) {
                        // The + binds tighter than >>. For example, with screenHeight 320 and a splash 100 px
                        // high, barY is 211 and the splash is centred at y 105.
                        int barY = (screenHeight + splash.getHeight() >> 1) + 1;
                        g.drawImage(splash, centerX, barY / 2, Graphics.HCENTER | Graphics.VCENTER);
                        // The progress bar is 6 px high, with a 10 px margin on each side, and
                        // sits just below the splash.
                        AppManager.drawProgressBar(g, 10, barY, screenWidth - 20, 6);
                    }
                    return;
                case 7:
                    paintPause(g);
                    return;
            }
        } catch (Exception e) {
        }
    }

    // ---- Lifecycle ----

    public final void hideNotify() {
        // The loop thread does the rest of the hide work in update.
        hidden = true;
        pause();
    }

    public final void showNotify() {
        resume();
    }

    public static final void pause() {
        resetKeys();
        paused = true;
    }

    public static final void clearPaused() {
        paused = false;
    }

    // ---- Key handling ----

    public final void keyPressed(int key) {
        if (status == 2) return; // ignore keys while loading

        if (status == 7) { // pause overlay
            // Key 999 never dismisses the overlay.
            if (key == 999) return;
            // Any key except 999 dismisses the overlay and goes back to the status saved in
            // savedStatus.
            status = savedStatus;
            // serviceRepaints blocks until the restored screen has painted.
            resume();
            repaint();
            serviceRepaints();
            return;
        }

        // Soft keys are checked in every status except loading and the overlay; a handled soft key
        // ends processing of this key.
        if (handleSoftKey(key, this)) {
            repaint();
            return;
        }

        if (status == 1) {
            // Presses are dropped while paused, but keyReleased still clears held bits.
            if (paused) return;

            // If getGameAction throws, 0x20000 stays, and that value matches none of the direction
            // or FIRE cases.
            int gameAction = 0x20000;
            try {
                gameAction = getGameAction(key);
            } catch (Exception e) {
            }
            int btn = getNormalizedKey(key, gameAction);
            // Any press other than FIRE cancels a pending double press.
            if (btn != FIRE) readyTime = System.currentTimeMillis() - 650L;

            // Digit keys map to no action while the screen flag is set outside the game view
            if (!GameController.inGameView && ScreenManager.editing && key >= KEY_NUM0 && key <= KEY_NUM9) btn = 0;

            switch (btn) {
                case UP:
                    keyHits |= 1;
                    keys |= 1;
                    break;
                case LEFT:
                    keyHits |= 4;
                    keys |= 4;
                    break;
                case RIGHT:
                    keyHits |= 8;
                    keys |= 8;
                    break;
                case DOWN:
                    keyHits |= 2;
                    keys |= 2;
                    break;
                case FIRE:
                    // A second FIRE within 650 ms sets 0x20000 and moves readyTime back, so a
                    // third press starts again. For example, with presses at 1000 and 1400 ms, 400
                    // is below 650, so the second press sets 0x20000 and readyTime becomes 750. A
                    // third press at 1500 is 750 ms later and counts as a first press.
                    if (System.currentTimeMillis() - readyTime < 650L) {
                        keyHits |= 0x20000;
                        readyTime = System.currentTimeMillis() - 650L;
                    } else {
                        readyTime = System.currentTimeMillis();
                    }
                    keyHits |= 0x10;
                    keys |= 0x10;
                    break;
            }

            // The digit bit is set as well as any direction bit above, so KEY_NUM5 sets both FIRE
            // 0x10 and 1 << 10. For example, KEY_NUM3 gives 1 << 8, which is 0x100. While editing
            // outside the game view, only the digit bit is set.
            if (key >= KEY_NUM0 && key <= KEY_NUM9) {
                int keyBit = 1 << (5 + (key - KEY_NUM0));
                keyHits |= keyBit;
                keys |= keyBit;
            } else if (key == KEY_POUND) {
                keyHits |= 0x8000;
                keys |= 0x8000;
            } else if (key == KEY_STAR) {
                keyHits |= 0x10000;
                keys |= 0x10000;
            }
        }
    }

    /**
     * Keypad 2, 4, 5, 6 and 8 map to UP, LEFT, FIRE, RIGHT and DOWN before the device's own game
     * action is used.
     */
    public static final int getNormalizedKey(int key, int gameAction) {
        switch (key) {
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM2:
                return UP;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM5:
                return FIRE;
        }
        return gameAction;
    }

    public final void keyReleased(int key) {
        // Uses the same mapping as keyPressed, but has no paused check and no double-press
        // handling.
        if (status == 1) {
            int gameAction = 0x20000;
            try {
                gameAction = getGameAction(key);
            } catch (Exception e) {
            }
            int btn = getNormalizedKey(key, gameAction);

            if (!GameController.inGameView && ScreenManager.editing && key >= KEY_NUM0 && key <= KEY_NUM9) btn = 0;

            // keysReleased records that a key was released, while keys clears its held bit. Each negative
            // mask is the complement of the bit set in keyPressed.
            switch (btn) {
                case UP:
                    keysReleased |= 1;
                    keys &= -2;
                    break;
                case LEFT:
                    keysReleased |= 4;
                    keys &= -5;
                    break;
                case RIGHT:
                    keysReleased |= 8;
                    keys &= -9;
                    break;
                case DOWN:
                    keysReleased |= 2;
                    keys &= -3;
                    break;
                case FIRE:
                    keysReleased |= 0x10;
                    keys &= -17;
                    break;
            }

            if (key >= KEY_NUM0 && key <= KEY_NUM9) {
                int keyBit = 1 << (5 + (key - KEY_NUM0));
                keysReleased |= keyBit;
                keys &= ~keyBit;
            } else if (key == KEY_POUND) {
                keysReleased |= 0x8000;
                keys &= -32769;
            } else if (key == KEY_STAR) {
                keysReleased |= 0x10000;
                keys &= -65537;
            }
        }
    }

    // ---- Soft key commands ----

    public static final Command getLeftCommand() {
        // A leftCommandPriority of 1 gives lsk on the left and rsk on the right, and 2 swaps them.
        // Any other value gives rsk on both sides.
        return (1 == AppManager.leftCommandPriority) ? lsk : rsk;
    }

    public static final Command getRightCommand() {
        return (2 == AppManager.leftCommandPriority) ? lsk : rsk;
    }

    /**
     * Sends the chosen command to the MIDlet's commandAction. Key codes 6 and 7 and their
     * negatives pick the left and right commands, and the clear key picks rsk. Returns true only
     * when a command was sent.
     */
    public static final boolean handleSoftKey(int key, Displayable d) {
        Command cmd = null;
        switch (key) {
            case -6:
            case 6:
                cmd = getLeftCommand();
                break;
            case -7:
            case 7:
                cmd = getRightCommand();
                break;
        }

        // -9999 means no clear key is set, and -8 is used instead. A clear key match replaces the
        // left or right choice made above.
        if (AppManager.clearKeyCode != -9999) {
            if (key == AppManager.clearKeyCode) cmd = rsk;
        } else if (key == -8) {
            cmd = rsk;
        }

        // softKeyCmd is non-null only during commandAction, so a nested call from there returns
        // false instead of sending again. A null command also returns false.
        if (cmd != null && softKeyCmd == null) {
            softKeyCmd = cmd;
            AppManager.midlet.commandAction(softKeyCmd, d);
            softKeyCmd = null;
            return true;
        }
        return false;
    }

    // ---- Drawing helpers ----

    public static final void drawImageClipped(Graphics g, Image img, int x, int y, int clipW, int clipH, int cx, int cy) {
        // Draws only the part of img inside the clipW by clipH rectangle at (x, y), intersected
        // with the current clip, and then restores the clip. For example, with a clip of 0, 0,
        // 240, 320, x of -10 and clipW of 30, drawX is 0 and drawW is 20.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int drawX = Math.max(clipX, x);
        int drawY = Math.max(clipY, y);
        int drawRight = Math.min(clipX + clipWidth, x + clipW);
        int drawBottom = Math.min(clipY + clipHeight, y + clipH);
        int drawW = drawRight - drawX;
        int drawH = drawBottom - drawY;

        // An empty overlap draws nothing and leaves the clip unchanged.
        if (drawW > 0 && drawH > 0) {
            g.setClip(drawX, drawY, drawW, drawH);
            // The image is shifted by (cx, cy), so its region starting at that point appears at
            // (x, y).
            g.drawImage(img, x - cx, y - cy, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws one frame of a strip of numFrames equal frames, stacked down when vertical and across
     * otherwise. The anchor's BOTTOM, VCENTER, RIGHT or HCENTER bits place it, with top-left as
     * the default. The image is offset so the chosen frame lands on the cell, and the clip is cut
     * to that cell inside the current clip. For example, in a 64 px wide strip of 4 frames each
     * frame is 16 px, so frame 2 is drawn at x minus 32; HCENTER moves both a further 8 px left.
     */
    public static final void drawImageAnchored(Image img, int x, int y, int frame, int numFrames, boolean vertical, int anchor, Graphics g) {
        int imgW;
        int imgH;
        int drawX;
        int drawY;

        if (vertical) {
            imgW = img.getWidth();
            imgH = img.getHeight() / numFrames;
            drawX = x;
            drawY = y - frame * imgH;
        } else {
            imgW = img.getWidth() / numFrames;
            imgH = img.getHeight();
            drawX = x - frame * imgW;
            drawY = y;
        }

        // x and y move together with drawX and drawY, because the clip window below is built from x and y.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            drawY -= imgH;
            y -= imgH;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            drawY -= imgH >> 1;
            y -= imgH >> 1;
        }

        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            drawX -= imgW;
            x -= imgW;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            drawX -= imgW >> 1;
            x -= imgW >> 1;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int drawBottom;
        int drawRight;
        int visX = Math.max(clipX, x);
        int visY = Math.max(clipY, y);
        drawRight = Math.min(clipX + clipWidth, x + imgW);
        drawBottom = Math.min(clipY + clipHeight, y + imgH);
        imgW = drawRight - visX;
        imgH = drawBottom - visY;

        if (imgW > 0 && imgH > 0) {
            g.setClip(visX, visY, imgW, imgH);
            g.drawImage(img, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    // ---- Key state helpers ----

    public static final void resetKeys() {
        // Clears all three masks and cancels any pending double FIRE. It runs on pause and on
        // hide.
        readyTime = System.currentTimeMillis() - 650L;
        keyHits = 0;
        keys = 0;
        keysReleased = 0;
    }

    /**
     * Clears the press and release records but keeps the held bits in keys.
     */
    public static final void clearKeys() {
        keyHits = 0;
        keysReleased = 0;
    }

    /**
     * barImage must load, since its height is read at once.
     */
    public static final void loadImages() {
        hudImage = Resources.getImage(3, 0);
        Resources.adjustMetric(1, 3);
        barImage = Resources.getImage(4, 0);
        barHeight = barImage.getHeight();
        Resources.adjustMetric(1, 4);
    }

    /**
     * Loads the fonts and sets the text metrics that layout reads. For example, a line spacing of
     * 12 on a 320 px screen gives a textY of 13 and a playHeight of 307.
     */
    public static final void initLayout() {
        ResourceLoader.loadFonts();
        digitWidth = BitmapFont.measureChar('4');
        BitmapFont.measureChar(':');
        lineSpacing = BitmapFont.getCharHeight();
        // playHeight is the top of a single text line that sits flush with the bottom edge, with 1 px of
        // spacing.
        textY = lineSpacing + 1;
        playHeight = screenHeight - textY;
    }

    /**
     * Runs the one-time load steps in order between loadingStep and loadingDone; StringTable loads
     * here only when multiLanguage is off. initialized is set last, so if a step throws, a later
     * call starts again from the first step.
     */
    public static final void initOnce() {
        if (!initialized) {
            System.gc();
            GameStatus.loadingStep();
            ScreenManager.loadImages();
            ResourceLoader.initResources();
            if (!AppManager.multiLanguage) StringTable.load();
            GameStatus.loadingDone();
            initialized = true;
        }
    }
}
