/*
 * Starts one headless MIDlet from JAD lines that fix German, swap the soft keys, name a clear key,
 * enable cheats and set a More games value and address. It then checks each option in turn. The
 * tests run in ascending name order on the game's shared static state, so each one must leave the
 * main menu (mode 6) for the next. z_ goes last because its key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A JAD with a fixed language, swapped soft keys, a clear key, the cheat menu and More games. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JadOptionsTest {
    /**
     * Negative like the keys in Phone but outside -1..-7, so pressing it can only act as the clear
     * key that the JAD names.
     */
    private static final int CLEAR = -50;

    @BeforeClass
    public static void startPhone() throws Exception {
        start("ms-multiLang: de", "JAD_SK_PLACEMENT: 1", "CLEAR_KEY_KEYCODE: " + CLEAR, "CHEATS_ENABLED: true",
            "ms-moreGames: 2", "ms-upSellUrl: http://localhost/more");
        // Must be installed before z_, which reads what the platform request would have opened.
        keepRequests();
    }

    @Test
    public void a_startsInTheJadsLanguage() throws Exception {
        // Mode 1 is the first screen, the one toMainMenu answers with FIRE.
        assertEquals(1, ScreenManager.mode);
        assertEquals(text("de", 31), StringTable.get(31));
        toMainMenu();
    }

    @Test
    public void b_theSoftKeysAreSwapped() throws Exception {
        // With the swap, the first screen shows its label on the right soft key, and the left one
        // is empty.
        assertEquals("", AppManager.leftLabel);
        assertEquals(StringTable.get(15), AppManager.rightLabel);
        // The right soft key now selects, and in mode 14 the left soft key carries text 18 and
        // leads back to mode 6.
        keys(DOWN, RIGHT_SOFT);
        assertEquals(14, ScreenManager.mode);
        assertEquals(StringTable.get(18), AppManager.leftLabel);
        keys(LEFT_SOFT);
        assertEquals(6, ScreenManager.mode);
        choose(2);
        choose(3);
        // With these options this page shows text 125 after text 121, where MenuTest, without
        // them, finds text 121 at mode 27.
        assertEquals(StringTable.get(121) + StringTable.get(125), field("scrollText"));
        // Two backs, on the left soft key now, return to the main menu.
        keys(LEFT_SOFT, LEFT_SOFT);
    }

    @Test
    public void c_theClearKeyGoesBack() throws Exception {
        choose(1);
        keys(CLEAR);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void d_moreGamesShowsTheirPage() throws Exception {
        // ms-moreGames 2 leads to mode 153, and the value 1 leads to mode 152.
        choose(8);
        assertEquals(153, ScreenManager.mode);
        keys(LEFT_SOFT);
        AppManager.moreGames = 1;
        choose(8);
        assertEquals(152, ScreenManager.mode);
        keys(LEFT_SOFT);
        // Restored so that z_ sees the JAD's value again.
        AppManager.moreGames = 2;
    }

    @Test
    public void e_theCheatMenuEndsTheGameWithTheChosenResult() throws Exception {
        choose(0);
        choose(1);
        keys(FIRE);
        // In a running game the '*' key opens the cheat menu, mode 151.
        keys('*');
        assertEquals(151, ScreenManager.mode);
        choose(2);
        assertEquals(34, ScreenManager.mode);
        // Cheat item 2 ends the game on the result screen, mode 34, with result type 3, and item 1
        // below gives type 6.
        assertEquals(3, GameStatus.resultType);
        keys(FIRE);
        choose(1);
        keys(LEFT_SOFT);
        choose(0);
        keys(FIRE);
        keys('*');
        choose(1);
        assertEquals(6, GameStatus.resultType);
        keys(FIRE);
        choose(2);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void z_moreGamesOpensTheAddress() throws Exception {
        choose(8);
        // lastKey, not keys, because this FIRE ends the MIDlet and no screen is left to release
        // the key on.
        lastKey(FIRE);
        assertEquals("http://localhost/more", requested);
    }
}
