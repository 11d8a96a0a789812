package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sounds through MMAPI and the phone's vibration. A phone that cannot play a sound stays silent. */
public final class Feedback {
    private static Hashtable players = new Hashtable();
    private static Player current;
    private static boolean enabled;

    /** Forgets the loaded sounds; with false, nothing is loaded or played afterwards. */
    public static final void init(boolean _enabled) {
        enabled = _enabled;
        players.clear();
    }

    /** Loads the sound resource of the id (group 11, index the id's low half). */
    public static final void load(int _id) {
        if (!enabled)
            return;
        try {
            // The resource is unloaded right after reading; the player is built from the bytes in
            // hand.
            byte[] data = Resources.load(11, _id & 0xffff);
            Resources.unload(11, _id & 0xffff);
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.realize();
            player.prefetch();
            // Any failure leaves the id without a player, and play then does nothing for it.
            players.put(new Integer(_id), player);
        } catch (Exception ex) {
        }
    }

    /** Plays the sound once, and again for each extra loop. */
    public static final void play(int _id, int _loops) {
        Player player = (Player) players.get(new Integer(_id));
        if (player == null)
            return;
        // Only one sound plays at a time: the one playing is stopped first.
        stop();
        try {
            // _loops 0 plays the sound once, 2 plays it three times.
            player.setLoopCount(_loops + 1);
            player.start();
            current = player;
        } catch (Exception ex) {
        }
    }

    public static final void stop() {
        try {
            if (current != null)
                current.stop();
        } catch (Exception ex) {
        }
        // current is cleared even when stopping fails.
        current = null;
    }

    public static final void vibrate(Display _display, int _ms) {
        _display.vibrate(_ms);
    }
}
