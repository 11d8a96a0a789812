package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator's headless host, in the test's own JVM (one MIDlet a test class). The
 * screen loop is stopped after the start, and the test steps the frames itself.
 */
final class Phone {
    /**
     * Key codes, as handed to the canvas's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet with the JAD lines added and waits for the first screen. */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("chess", ".jad");
        // One JAD file per start; it is removed when the JVM ends.
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Chess, , com.sorrent.game.GameMIDletChess\nMIDlet-Version: 1.0.0\n");
        for (String line : jadLines)
            out.write(line + "\n");
        // Closed before the host starts, so it reads the whole file.
        out.close();
        // The system class loader keeps the MIDlet's classes the ones the test reads statics from.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(),
            "com.sorrent.game.GameMIDletChess"});
        // The first screen is up before the loop is stopped, so no test starts on a half-built
        // screen.
        waitFor(() -> GameScreen.status == 1 && ScreenManager.mode != 0);
        GameScreen.release();
        // Time for the loop thread to stop before the test steps frames itself.
        Thread.sleep(50);
    }

    /** The last address the game asked the phone to open. */
    static String requested;

    /** The phone opens no address: the request is only kept in requested. */
    static void keepRequests() {
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Every call but platformRequest goes on to the real host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (!method.getName().equals("platformRequest"))
                    return method.invoke(host, args);
                requested = (String) args[0];
                // Returning false tells the MIDlet it need not exit for the request.
                return false;
            }));
    }

    /** The line of a language file, as the game's string table holds it before wrapping. */
    static String text(String language, int id) throws Exception {
        // Ids count lines from zero: id 0 is the first line.
        BufferedReader in = new BufferedReader(new InputStreamReader(Phone.class.getResourceAsStream("/" + language), "UTF-8"));
        for (int i = 0; i < id; i++)
            in.readLine();
        // Null when the file has no line with that id.
        return in.readLine();
    }

    /** Past the sound question (its default answer) and the title to the main menu. */
    static void toMainMenu() throws Exception {
        keys(FIRE);
        until(() -> ScreenManager.mode == 6);
    }

    /** Runs the screen loop until the condition holds, then stops it again. */
    static void loop(Condition condition) throws Exception {
        GameScreen.startThread();
        waitFor(condition);
        GameScreen.release();
        Thread.sleep(50);
    }

    /**
     * Polls without stepping frames, for state another thread changes: 3000 tries of 10 ms, about
     * 30 s.
     */
    static void waitFor(Condition condition) throws Exception {
        for (int i = 0; !condition.holds(); i++) {
            if (i == 3000)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** One frame, as the screen loop runs it. */
    static void frame() throws Exception {
        GameController.tick();
        // The pause lets the clock move between frames, as between real ones.
        Thread.sleep(10);
    }

    /** Frames until the screen has changed and any slide is over. */
    static void settle() throws Exception {
        // The first frame starts the change, and the last one runs after the slide ends.
        frame();
        while (ScreenManager.slidePos != ScreenManager.slideTarget)
            frame();
        frame();
    }

    /** Presses and releases the keys, one after the other. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            GameScreen.canvas.keyPressed(code);
            // One frame with the key down, so the press is seen before the release.
            frame();
            GameScreen.canvas.keyReleased(code);
            settle();
        }
    }

    /** A key that ends the MIDlet: one frame, after which no screen is left. */
    static void lastKey(int code) {
        // No release and no settle: after this frame there is no canvas to send them to.
        GameScreen.canvas.keyPressed(code);
        GameController.tick();
        assertNull(AppManager.midlet);
        assertNull(GameScreen.canvas);
    }

    /** Moves the menu cursor down to the item with the id and selects it. */
    static void choose(int id) throws Exception {
        // At most 25 steps down; if the id never comes up, the assert below reports it.
        for (int i = 0; i < 25 && item() != id; i++)
            keys(DOWN);
        assertEquals("menu item", id, item());
        keys(FIRE);
    }

    /** The id of the menu item under the cursor. */
    static int item() throws Exception {
        return ((int[]) field("itemIds"))[(Integer) field("cursor")];
    }

    static Object field(String name) throws Exception {
        return field(ScreenManager.class, name);
    }

    static Object field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Null as the target: only static fields can be read this way.
        return field.get(null);
    }

    /** Moves the board cursor to the square (e.g. "e2") and presses fire. */
    static void tap(String square) throws Exception {
        // Row 0 is rank 8: "e2" gives x 4, y 6.
        int x = square.charAt(0) - 'a';
        int y = '8' - square.charAt(1);
        // With the board turned in mode 1, "e2" is x 3, y 1.
        if (Game.gameMode == 1) {
            x = 7 - x;
            y = 7 - y;
        }
        while ((Integer) field(Game.class, "cursorX") != x)
            keys(RIGHT);
        while ((Integer) field(Game.class, "cursorY") != y)
            keys(DOWN);
        keys(FIRE);
    }

    /** A move from the keys, e.g. "e2e4". */
    static void move(String move) throws Exception {
        tap(move.substring(0, 2));
        // The rest of the string: "e2e4" gives "e4".
        tap(move.substring(2));
    }

    /** Frames until the condition holds (the phone thinks in a thread of its own). */
    static void until(Condition condition) throws Exception {
        // Unlike waitFor, this steps a frame per try: at most 3000 frames.
        for (int i = 0; !condition.holds(); i++) {
            if (i == 3000)
                throw new AssertionError("timed out");
            frame();
        }
    }
}
