/*
 * Drives the two saved-game slots, one for games against the phone and one for two players,
 * through a single MIDlet with autosave off at first. forget wipes the in-memory game to act like
 * a fresh start, so whatever a continued game shows must come from its stored record. The tests
 * run in name order and build on each other's slots. The last test builds a record by hand and
 * checks that Game.restore reads it, that Game.save writes it back unchanged, and that broken
 * records are refused.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The two saved-game slots: save and quit, continue, a new game over a save, resign, autosave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        toMainMenu();
        Options.autoSave = false;
    }

    /** As after a new start: nothing of the last game is left in memory. */
    private static void forget() {
        // Each field that a continued game fills is reset here, so the asserts after continuing
        // cannot pass on leftovers.
        Game.board = new SavedState();
        Game.ply = 0;
        Game.gameMode = 0;
        PackUtil.moveList = new short[256];
    }

    @Test
    public void a_saveAndQuitThenContinueAgainstThePhone() throws Exception {
        choose(0);
        choose(0);
        assertEquals(10, ScreenManager.mode);
        keys(RIGHT, DOWN, RIGHT, RIGHT, FIRE);
        move("e7e6");
        // Game.tap mirrors the board in gameMode 1, and the player moves black here. After the
        // phone's opening move and its reply the ply is 3, and the wait ends once the phone has
        // stopped thinking.
        until(() -> Game.ply == 3 && !GameController.thinking);
        // Cloned because the board's array keeps changing as play goes on.
        byte[] squares = Game.board.squares.clone();
        // The in-game menu's item 1 leads to mode 32, whose FIRE returns to the main menu with the
        // game saved.
        keys(RIGHT_SOFT);
        choose(1);
        assertEquals(32, ScreenManager.mode);
        keys(FIRE);
        assertEquals(6, ScreenManager.mode);
        forget();
        choose(0);
        choose(0);
        // With a save present, the same path now stops at mode 8, where item 1 continues.
        assertEquals(8, ScreenManager.mode);
        choose(1);
        assertTrue(GameController.inGameView);
        assertEquals(1, Game.gameMode);
        assertEquals(3, Game.ply);
        assertArrayEquals(squares, Game.board.squares);
        // The search depth chosen on mode 10 comes back with the board.
        assertEquals(3, field(Game.class, "depth"));
        assertEquals("E7-E6", Game.getMoveRow(0, false));
        move("a7a6");
        until(() -> Game.ply == 5 && !GameController.thinking);
        keys(RIGHT_SOFT);
        choose(1);
        keys(FIRE);
    }

    @Test
    public void b_aNewGameOverASaveAsksFirst() throws Exception {
        choose(0);
        choose(0);
        choose(0);
        // With the slot in use, starting anew asks first in mode 9. Item 0 there returns to mode
        // 8, and item 1 goes on to the new-game screen 10.
        assertEquals(9, ScreenManager.mode);
        choose(0);
        assertEquals(8, ScreenManager.mode);
        choose(0);
        choose(1);
        assertEquals(10, ScreenManager.mode);
        keys(RIGHT_SOFT);
        assertEquals(8, ScreenManager.mode);
        // Both backs leave without starting a game, so the slot from a_ keeps its contents.
        keys(RIGHT_SOFT);
    }

    @Test
    public void c_twoPlayersSaveAndContinue() throws Exception {
        choose(1);
        assertEquals(13, ScreenManager.mode);
        keys(FIRE);
        move("d2d4");
        keys(RIGHT_SOFT);
        choose(1);
        keys(FIRE);
        forget();
        choose(0);
        choose(1);
        // The two-player path also asks first when its slot is used, in mode 11. Item 0 leads on
        // to mode 12, and back returns so item 1 can continue.
        assertEquals(11, ScreenManager.mode);
        choose(0);
        assertEquals(12, ScreenManager.mode);
        keys(RIGHT_SOFT);
        choose(1);
        assertEquals(3, Game.gameMode);
        assertEquals("D2-D4", Game.getMoveRow(0, true));
    }

    @Test
    public void d_resignEmptiesTheSlot() throws Exception {
        keys(RIGHT_SOFT);
        // In-game item 6, then confirmation, resigns, which empties only the two-player slot.
        choose(6);
        choose(1);
        choose(0);
        assertFalse(GameController.hasSavedTwoPlayerGame());
        assertTrue(GameController.hasSavedGame());
        choose(0);
        choose(1);
        // With that slot now empty, the same choices go straight to the two-player start, mode 13,
        // without asking.
        assertEquals(13, ScreenManager.mode);
        keys(RIGHT_SOFT, RIGHT_SOFT);
    }

    @Test
    public void e_autosaveKeepsEachMove() throws Exception {
        Options.autoSave = true;
        choose(0);
        choose(0);
        // Continues the game from a_. Its third black move, after e7e6 and a7a6, is g8f6, which
        // autosave must store without the save menu.
        choose(1);
        move("g8f6");
        forget();
        assertTrue(GameController.hasSavedGame());
        Game.continueGame();
        assertEquals("G8-F6", Game.getMoveRow(2, false));
    }

    @Test
    public void f_aSavedGameKeepsCastlingEnPassantAndALongMoveList() throws Exception {
        // Forty knight moves out and back return to the starting position but give a list long
        // enough to test a long record.
        String[] moves = new String[44];
        for (int i = 0; i < 40; i++)
            moves[i] = new String[] {"g1f3", "g8f6", "f3g1", "f6g8"}[i % 4];
        moves[40] = "e2e4";
        moves[41] = "a7a6";
        moves[42] = "e4e5";
        // d7d5 is the last move, so d5 stays the last moved square next to the pawn on e5.
        moves[43] = "d7d5";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // The record is four header bytes, a short count, then one short per move with the from
        // square in the high byte and the to square in the low one.
        data.write(new byte[] {3, 3, 1, 0});
        data.writeShort(moves.length);
        for (String move : moves)
            data.writeShort(square(move.substring(0, 2)) << 8 | square(move.substring(2)));
        byte[] record = out.toByteArray();

        assertTrue(Game.restore(record, true));
        assertEquals(44, Game.ply);
        assertEquals(square("d5"), Game.board.lastMovedTo);
        // No king or rook ever moved, so all four castling flags must still be open.
        assertTrue(Game.board.whiteLeftOpen && Game.board.whiteRightOpen && Game.board.blackLeftOpen && Game.board.blackRightOpen);
        assertArrayEquals(record, Game.save());

        byte[] damaged = record.clone();
        // Moves the last pawn from d7 to d4, which restore must refuse.
        damaged[damaged.length - 1] = (byte) square("d4");
        assertFalse(Game.restore(damaged, false));
        // 20 bytes keep the header, the count of 44 and only seven moves, so the record is too
        // short for its count.
        assertFalse(Game.restore(java.util.Arrays.copyOf(record, 20), false));
        assertFalse(Game.restore(new byte[0], false));
        assertFalse(Game.restore(null, false));
    }

    private static int square(String name) {
        // Squares count from a1 = 0 along each rank, e.g. "d5" = 4 * 8 + 3 = 35.
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }
}
