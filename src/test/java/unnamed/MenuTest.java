/*
 * An unknown language code in the JAD falls back to the English file, so texts are checked against
 * "en". The tests run in name order on one MIDlet and pass through the sound question, the title,
 * the options and their storage across a restart, and the board-style confirmation. They go on to
 * help page wrapping, the pause overlay, going back, and the text formatter. The quit test runs
 * last because confirming it ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start and the menu screens; the JAD names an unknown language, so English is used. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start("ms-multiLang: xx");
    }

    @Test
    public void a_startAsksForSoundThenShowsTitleAndMainMenu() throws Exception {
        assertEquals(1, ScreenManager.mode);
        // The progress value has reached its maximum by the first screen, so loading is complete.
        assertEquals(AppManager.progressMax, AppManager.progressValue);
        assertEquals(text("en", 31), StringTable.get(31));
        // UP then FIRE answers the sound question with sound on, and modes 3 and 5 then pass by
        // themselves until the main menu.
        keys(UP, FIRE);
        assertTrue(Options.soundEnabled);
        assertEquals(3, ScreenManager.mode);
        until(() -> ScreenManager.mode == 5);
        until(() -> ScreenManager.mode == 6);
    }

    @Test
    public void b_optionsAreKeptAndReadBackAtTheNextStart() throws Exception {
        choose(1);
        choose(0);
        assertEquals(15, ScreenManager.mode);
        // On options screen 15, RIGHT/LEFT change the row under the cursor and DOWN moves between
        // rows. RIGHT_SOFT then leaves for mode 14 with the values asserted below.
        keys(RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, LEFT, RIGHT_SOFT);
        assertEquals(14, ScreenManager.mode);
        assertFalse(Options.soundEnabled || Options.vibrationEnabled || Options.showMoves);
        assertFalse(Options.autoSave);
        assertTrue(Options.hintsOn);

        // Opposite values are set only in memory. After the new GameController run, the asserts
        // can pass only if the start reads the stored options back.
        Options.vibrationEnabled = Options.autoSave = Options.showMoves = true;
        Options.hintsOn = false;
        new GameController().run();
        // The restart runs through the screen loop thread, and loop stops it again on the sound
        // question.
        loop(() -> ScreenManager.mode == 1);
        assertFalse(Options.vibrationEnabled || Options.autoSave || Options.showMoves);
        assertTrue(Options.hintsOn);
        keys(UP, FIRE);
        until(() -> ScreenManager.mode == 6);
    }

    @Test
    public void c_boardStyleAsksBeforeItIsUsed() throws Exception {
        choose(1);
        choose(1);
        // Mode 16 lists the board styles. Picking one opens confirmation mode 17, and the
        // ResourceLoader selection already shows that style.
        assertEquals(16, ScreenManager.mode);
        keys(DOWN, FIRE);
        assertEquals(17, ScreenManager.mode);
        assertEquals(1, ResourceLoader.getSelection());
        choose(0);
        assertEquals(16, ScreenManager.mode);
        // Declining returns to the list and puts the selection back to the style in use, 0.
        assertEquals(0, ResourceLoader.getSelection());
        keys(DOWN, FIRE);
        choose(1);
        assertEquals(14, ScreenManager.mode);
        // Confirming on item 1 stores style 2 and keeps it selected.
        assertEquals(2, Options.boardStyle);
        assertEquals(2, ResourceLoader.getSelection());
        keys(RIGHT_SOFT);
    }

    @Test
    public void d_helpAndAboutPagesAreWrappedToTheScreen() throws Exception {
        // Each row holds up to three menu item ids to choose, ended early by -1, then the expected
        // mode and the string id of its page. For example, {2, 0, 3, 23, 118} chooses items 2, 0
        // and 3, lands on mode 23 and shows text 118.
        int[][] pages = {{2, 0, 0, 20, 115}, {2, 0, 3, 23, 118}, {2, 2, 1, 26, 120}, {2, 3, -1, 27, 121}, {2, 4, -1, 28, 127}, {3, -1, -1, 29, 114}};
        for (int[] page : pages) {
            for (int i = 0; i < 3 && page[i] != -1; i++)
                choose(page[i]);
            assertEquals(page[3], ScreenManager.mode);
            String text = StringTable.get(page[4]);
            assertTrue(StringTable.countLines(text) > 1);
            // format inserts '~' where it wraps, so every piece between them must fit the width
            // the table wraps to.
            for (String line : text.split("~"))
                assertTrue(line, BitmapFont.measureText(line) <= StringTable.tildeWidth);
            // Pages sit at different depths, so backing out repeats until the main menu.
            while (ScreenManager.mode != 6)
                keys(RIGHT_SOFT);
        }
    }

    @Test
    public void e_pauseShowsTheOverlayUntilAKey() throws Exception {
        // Hiding and showing the canvas act as an interruption. The screen loop then shows pause
        // status 7 with text 136, until any key brings back status 1 on the main menu.
        GameScreen.canvas.hideNotify();
        GameScreen.canvas.showNotify();
        loop(() -> GameScreen.status == 7);
        assertEquals(StringTable.get(136), StringTable.pendingText);
        GameScreen.canvas.keyPressed(FIRE);
        assertEquals(1, GameScreen.status);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void f_backReturnsToTheScreenAndItemBefore() throws Exception {
        choose(2);
        choose(3);
        assertEquals(27, ScreenManager.mode);
        keys(RIGHT_SOFT);
        // Back from page 27 lands on mode 18 with the cursor still on item 3, and back again lands
        // on the main menu on item 2.
        assertEquals(18, ScreenManager.mode);
        assertEquals(3, item());
        keys(RIGHT_SOFT);
        assertEquals(6, ScreenManager.mode);
        assertEquals(2, item());
        // Moves the cursor up two items before z_, whose choose only ever presses DOWN.
        keys(UP, UP);
    }

    @Test
    public void g_textsWrapAtSpacesAndKeepTheirBreaks() {
        // The wrap width is that of "one two three", so the first line holds those three words.
        // "four five six" fits on the second, and the '~' already before "seven" is kept, giving
        // three lines.
        String text = StringTable.format("one two three four five six~seven", BitmapFont.measureText("one two three"));
        assertEquals("one two three~four five six~seven", text);
        assertEquals(3, StringTable.countLines(text));
        // %2 is replaced by the second argument after the pattern, here "60".
        assertEquals("play 60 s", StringTable.format("play %2 s", "", "60"));
    }

    @Test
    public void z_quitAsksFirst() throws Exception {
        choose(4);
        // Main menu item 4 opens quit confirmation mode 30, where item 0 declines and returns to
        // the main menu.
        assertEquals(30, ScreenManager.mode);
        choose(0);
        assertEquals(6, ScreenManager.mode);
        choose(4);
        // UP moves the cursor off item 0, so the final FIRE confirms quitting.
        keys(UP);
        lastKey(FIRE);
    }
}
