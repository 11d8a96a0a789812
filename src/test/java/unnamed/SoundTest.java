/*
 * Checks which sound each screen queues and whether it is played. The emulator device is wrapped
 * in a proxy that records vibrate calls before passing them on. sound() steps menu ticks until a
 * mode shows, then flushes the pending sound. A set blockedUntil afterwards marks a sound as
 * played, which must match whether sound is on and something was queued. The tests run in name
 * order and share the sound settings that each one leaves behind.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Sounds and vibration: what is queued on each screen and what reaches the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    /**
     * The duration of the last vibrate call; b_ sets it to 0 before checking that none happens.
     */
    private static int vibrated;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
            (proxy, method, args) -> {
                if (method.getName().equals("vibrate"))
                    vibrated = (Integer) args[0];
                // Every call still reaches the real device, so only the recording is added.
                return method.invoke(device, args);
            }));
    }

    /** Menu frames until the screen shows; the sound it queued is played (sound on) and returned. */
    private static int sound(int mode) {
        for (int i = 0; ScreenManager.mode != mode; i++) {
            assertTrue(i < 200);
            // At most 200 ticks of 50, after which the screen is taken as never reached.
            ScreenManager.tick(50);
        }
        int queued = AppManager.pendingSound;
        // Cleared so that a nonzero value after the flush can only come from this flush playing
        // the sound.
        AppManager.blockedUntil = 0;
        AppManager.flushPending();
        assertEquals(Options.soundEnabled && queued != -1, AppManager.blockedUntil != 0);
        return queued;
    }

    @Test
    public void a_withSoundOnTheScreensAndMovesPlayTheirSounds() throws Exception {
        GameScreen.canvas.keyPressed(UP);
        ScreenManager.tick(0);
        // Keys are cleared after each press, so a single tick cannot see the same key twice.
        GameScreen.clearKeys();
        GameScreen.canvas.keyPressed(FIRE);
        assertEquals(131073, sound(3));
        assertTrue(Options.soundEnabled);
        assertEquals(131074, sound(5));
        assertEquals(-1, sound(6));
        GameScreen.clearKeys();
        choose(0);
        choose(1);
        keys(FIRE);
        // Cleared so that the move sound is not held back by the menu sound just played.
        AppManager.blockedUntil = 0;
        for (int key : new int[] {FIRE, UP, FIRE}) {
            GameScreen.canvas.keyPressed(key);
            Game.tick(0);
            GameScreen.clearKeys();
        }
        assertEquals(1, Game.ply);
        // One move made through Game.tick leaves its sound queued, not yet played.
        assertEquals(131076, AppManager.pendingSound);

        Game.endGame(3);
        Game.exitTo(34);
        assertEquals(131075, sound(34));
        // Reaching the result screen vibrated with a duration of 1000.
        assertEquals(1000, vibrated);
    }

    @Test
    public void b_withSoundAndVibrationOffNothingPlays() throws Exception {
        Options.soundEnabled = false;
        Options.vibrationEnabled = false;
        vibrated = 0;
        keys(FIRE);
        choose(2);
        assertEquals(6, ScreenManager.mode);
        Game.endGame(4);
        Game.exitTo(34);
        // The result screen still queues its sound, but with sound off sound() proves it is not
        // played, and the device never vibrates.
        assertEquals(131075, sound(34));
        assertEquals(0, vibrated);
    }

    @Test
    public void c_aGameSoundWaitsForTheLongerSoundPlaying() {
        AppManager.queueSound(131074);
        Options.soundEnabled = true;
        // Plays the first sound, which sets blockedUntil ahead.
        AppManager.flushPending();
        AppManager.queueSound(131077);
        // While that block lasts, 131077 is not queued, but 131075 is queued anyway.
        assertEquals(-1, AppManager.pendingSound);
        AppManager.queueSound(131075);
        assertEquals(131075, AppManager.pendingSound);
        AppManager.flushPending();
        assertFalse(AppManager.stopPending);
        AppManager.blockedUntil = System.currentTimeMillis();
        // Once blockedUntil is no later than now, 131077 is queued again.
        AppManager.queueSound(131077);
        assertEquals(131077, AppManager.pendingSound);
    }
}
