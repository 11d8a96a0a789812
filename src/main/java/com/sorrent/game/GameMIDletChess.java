/*
 * Runs the game as a MIDlet: the first start registers itself with AppManager, builds the game
 * screen, reads the app properties and initialises, and later starts resume the screen loop.
 * Soft-key commands become key-hit bits that the screen loop reads.
 */
package com.sorrent.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppManager;
import unnamed.GameScreen;

/** The MIDlet: starts the game and hands the soft keys to the screen loop. */
public final class GameMIDletChess extends MIDlet implements CommandListener {
    /**
     * Set by the first startApp, so a start after a pause resumes instead of building everything
     * again.
     */
    private boolean started;

    public final void show(Displayable _displayable) {
        Display.getDisplay(this).setCurrent(_displayable);
    }

    /** A left command selects (keyHits 0x40000), a right one goes back (0x80000). */
    public final void commandAction(Command _command, Displayable _displayable) {
        // Commands are matched by identity against the shared AppManager commands, and the bits
        // are OR-ed so presses accumulate until the keys are cleared; any other command sets
        // nothing.
        if (_command == AppManager.leftCommand || _command == AppManager.leftAltCommand
                || _command == AppManager.leftExtraCommand)
            GameScreen.keyHits |= 0x40000;
        else if (_command == AppManager.rightCommand || _command == AppManager.rightAltCommand
                || _command == AppManager.rightExtraCommand || _command == AppManager.middleCommand)
            GameScreen.keyHits |= 0x80000;
    }

    protected final void startApp() {
        if (started) {
            GameScreen.resume();
            return;
        }
        started = true;
        // GameController.tick stops the loop once this field is null.
        AppManager.midlet = this;
        new GameScreen();
        AppManager.readAppProperties();
        AppManager.initialize();
    }

    protected final void pauseApp() {
        GameScreen.pause();
    }

    protected final void destroyApp(boolean _unconditional) {
        AppManager.shutdown();
    }
}
