/*
 * Runs the app with demo settings. The tests run in name order, each starting where the last left
 * off. They check that a demo game ends by itself on mode 97, that activations are counted in
 * store CHESS_DEMO, and that the end screen requests the configured address.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The timed demo (ms-demoMode 2 with an address): its time, its count, and the full game's address. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start("ms-demoMode: 2", "ms-demoDuration: 1", "ms-demoUrl: http://localhost/chess");
        keepRequests();
        toMainMenu();
    }

    private static void demoGame() throws Exception {
        // Starts a demo game: item 7, through mode 100, then item 0.
        choose(7);
        assertEquals(100, ScreenManager.mode);
        keys(FIRE);
        choose(0);
        keys(FIRE);
    }

    @Test
    public void a_theDemoReplacesPlayAndEndsWhenItsTimeIsUp() throws Exception {
        int[] ids = (int[]) field("itemIds");
        assertEquals(6, ids[0]);
        assertEquals(7, ids[1]);
        demoGame();
        assertTrue(GameController.inGameView);
        // The deadline lies ahead while the demo game runs; loop then waits until the game is
        // over.
        assertTrue(AppManager.deadlineMs > System.currentTimeMillis());
        loop(() -> ScreenManager.mode == 97);
        assertFalse(GameController.inGameView);
        keys(RIGHT_SOFT);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void b_pastTheMaximumCountNoDemoGameStarts() throws Exception {
        // Test a used one activation, so this demo game is the second and last; the store's first
        // record stays at 2.
        AppManager.demoMaxActivations = 2;
        demoGame();
        keys(RIGHT_SOFT);
        choose(6);
        choose(1);
        assertEquals(97, ScreenManager.mode);
        keys(RIGHT_SOFT);
        demoGame();
        loop(() -> ScreenManager.mode == 97);
        assertEquals(2, RecordStorage.read("CHESS_DEMO", 1)[0]);
    }

    @Test
    public void c_theDemoOverScreenOpensTheFullGamesAddress() throws Exception {
        lastKey(FIRE);
        assertEquals("http://localhost/chess", requested);
    }
}
