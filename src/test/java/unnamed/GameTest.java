/*
 * Plays whole games through the simulated phone: the phone on either side, two players, mate,
 * stalemate, the fifty-move rule, repetition, special moves and the game menu. Tests run in name
 * order, each leaving the app where the next starts. setUp puts a FEN position straight into the
 * game view, and tests a, b and d show gameMode 2, 1 and 3 as phone Black, phone White and two
 * players.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Games against the phone and between two players, from the main menu to the result and back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        toMainMenu();
        Options.autoSave = false;
    }

    /** Play → one player (0) or two players (1), over any saved game; keys on the setup screen, then select. */
    private static void newGame(int players, int... setup) throws Exception {
        choose(0);
        choose(players);
        // Mode 8 or 11 comes up first here; items 0 then 1 pass it on to the setup screen.
        if (ScreenManager.mode == 8 || ScreenManager.mode == 11) {
            choose(0);
            choose(1);
        }
        keys(setup);
        keys(FIRE);
        assertTrue(GameController.inGameView);
    }

    /** The game menu's resign, then no more: back at the main menu. */
    private static void resign() throws Exception {
        keys(RIGHT_SOFT);
        choose(6);
        choose(1);
        assertEquals(37, ScreenManager.mode);
        choose(0);
        assertEquals(6, ScreenManager.mode);
    }

    /** A position of its own for the game in play, which goes on from the game view. */
    private static void setUp(int gameMode, int strength, String fen) {
        Game.gameMode = gameMode;
        Game.setDifficulty(strength);
        Game.board = EngineTest.fen(fen);
        // Even ply means White to move, so the ply follows the side in the FEN.
        Game.ply = Game.board.whiteToMove ? 0 : 1;
        GameController.enterGameView();
    }

    @Test
    public void a_thePhoneAnswersAsBlackAndAnIllegalMoveIsRefused() throws Exception {
        newGame(0);
        assertEquals(2, Game.gameMode);
        move("e2e4");
        until(() -> Game.ply == 2 && !GameController.thinking);
        assertTrue(Game.board.whiteToMove);
        // g1-g3 is no knight move: the ply stays 2, the knight (2) stays on g1 (6) and g1 remains
        // picked.
        move("g1g3");
        assertEquals(2, Game.ply);
        assertEquals(2, Game.board.squares[6]);
        assertEquals(6, field(Game.class, "picked"));
        resign();
    }

    @Test
    public void b_thePhonePlaysWhiteOnATurnedBoard() throws Exception {
        // Right, down, left on the setup screen give the phone White, so it moves first.
        newGame(0, RIGHT, DOWN, LEFT);
        assertEquals(1, Game.gameMode);
        until(() -> Game.ply == 1 && !GameController.thinking);
        move("e7e5");
        until(() -> Game.ply == 3 && !GameController.thinking);
        resign();
    }

    @Test
    public void c_aStrongerLevelSeesMateInTwo() throws Exception {
        // Rooks on a1 and b2 mate in two; at strength 3 the phone as White finds it, ending on the
        // result screen with resultType 2.
        setUp(1, 3, "7k/8/8/8/8/8/1R6/R3K3 w - -");
        until(() -> Game.ply == 1 && !GameController.thinking);
        move("h8g8");
        until(() -> ScreenManager.mode == 34);
        assertEquals(2, GameStatus.resultType);
        keys(FIRE);
        choose(2);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void d_twoPlayersMoveWithShownMovesAndAHint() throws Exception {
        newGame(1);
        assertEquals(3, Game.gameMode);
        move("e2e4");
        move("e7e5");
        // Tapping the knight marks f3 (21), h3 (23) and e2 (12), emptied by e4, but not g2 (14),
        // held by White's pawn.
        tap("g1");
        boolean[] targets = (boolean[]) field(Game.class, "targets");
        assertTrue(targets[21] && targets[23] && targets[12] && !targets[14]);
        tap("g1");
        keys(RIGHT_SOFT);
        // Item 0 returns to the board, where a hint appears; hint >> 8 is a square with a White
        // piece, White being to move.
        choose(0);
        assertTrue(GameController.inGameView);
        until(() -> (Integer) field(Game.class, "hint") != -1);
        int hint = (Integer) field(Game.class, "hint");
        assertTrue(Game.board.squares[hint >> 8] > 0);
        resign();
    }

    @Test
    public void e_mateShowsTheResultThenTheFinalBoard() throws Exception {
        newGame(1);
        // Fool's mate: after 2...Qh4 the result screen (34) shows resultType 5.
        move("f2f3");
        move("e7e5");
        move("g2g4");
        move("d8h4");
        assertEquals(34, ScreenManager.mode);
        assertEquals(5, GameStatus.resultType);
        keys(FIRE);
        // Item 0 shows the final board for review, with no item id 6 after.
        choose(0);
        assertTrue(GameController.inGameView && Game.reviewing && !Game.isInProgress());
        keys(RIGHT_SOFT);
        assertEquals(31, ScreenManager.mode);
        for (int i = (Integer) field("itemCount") - 1; i >= 0; i--)
            assertNotEquals(6, ((int[]) field("itemIds"))[i]);
        keys(RIGHT_SOFT);
        assertTrue(GameController.inGameView);
    }

    @Test
    public void f_stalemateIsADrawAndNewGameGoesBackToTheSetup() throws Exception {
        // Qg6 leaves Black's h8 king unattacked with no move, a stalemate with resultType 3; item
        // 1 then goes to the setup screen (13).
        setUp(3, 3, "7k/8/8/6Q1/8/8/8/K7 w - -");
        move("g5g6");
        assertEquals(34, ScreenManager.mode);
        assertEquals(3, GameStatus.resultType);
        keys(FIRE);
        choose(1);
        assertEquals(13, ScreenManager.mode);
        keys(RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void g_fiftyMovesWithoutCaptureOrPawnMoveIsADraw() throws Exception {
        setUp(3, 3, "k7/8/8/8/8/8/8/K6R w - -");
        // At 98 half-moves, White's rook move makes 99 and play goes on; Black's reply makes 100,
        // a draw with resultType 4.
        Game.board.movesSinceCapture = 98;
        move("h1h2");
        assertEquals(6, ScreenManager.mode);
        move("a8b8");
        assertEquals(34, ScreenManager.mode);
        assertEquals(4, GameStatus.resultType);
        keys(FIRE);
        choose(2);
    }

    @Test
    public void h_aThirdRepetitionIsADraw() throws Exception {
        newGame(1);
        // Each round of knight moves brings the start position back; the second round's last move
        // makes its third occurrence, resultType 9.
        for (int i = 0; i < 2; i++) {
            move("g1f3");
            move("g8f6");
            move("f3g1");
            assertEquals(6, ScreenManager.mode);
            move("f6g8");
        }
        assertEquals(34, ScreenManager.mode);
        assertEquals(9, GameStatus.resultType);
        keys(FIRE);
        choose(2);
    }

    @Test
    public void i_castlingEnPassantAndPromotionFromTheKeys() throws Exception {
        setUp(3, 3, "4k3/P2p4/8/4P3/8/8/8/4K2R w K -");
        // Castling from the keys puts the king on g1 (6) and the h1 rook on f1 (5).
        move("e1g1");
        assertEquals(4, Game.board.squares[5]);
        assertEquals(6, Game.board.squares[6]);
        move("d7d5");
        // En passant empties d5 (35) and leaves the pawn on d6 (43).
        move("e5d6");
        assertEquals(0, Game.board.squares[35]);
        assertEquals(1, Game.board.squares[43]);
        move("e8d8");
        move("a7a8");
        assertEquals(5, Game.board.squares[56]);
        resign();
    }

    @Test
    public void j_theGameMenuOverTheBoard() throws Exception {
        newGame(1);
        move("e2e4");
        keys(RIGHT_SOFT);
        choose(5);
        assertEquals(33, ScreenManager.mode);
        assertEquals("E2-E4", Game.getMoveRow(0, true));
        assertEquals("", Game.getMoveRow(0, false));
        keys(RIGHT_SOFT);
        choose(3);
        choose(0);
        // Three DOWNs and RIGHT turn showing moves off, both in Options and in the game's own
        // flag.
        keys(DOWN, DOWN, DOWN, RIGHT, RIGHT_SOFT);
        assertFalse(Options.showMoves);
        assertFalse((Boolean) field(Game.class, "showMoves"));
        keys(RIGHT_SOFT);
        choose(2);
        assertEquals(18, ScreenManager.mode);
        keys(RIGHT_SOFT);
        choose(4);
        assertTrue(GameController.inGameView);
        keys(RIGHT_SOFT);
        choose(6);
        choose(1);
        choose(1);
        assertEquals(13, ScreenManager.mode);
        keys(RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(6, ScreenManager.mode);
    }

    @Test
    public void k_leavingTheGameOpensTheGameMenu() throws Exception {
        newGame(1);
        // Hiding and showing the canvas brings up the game menu (31).
        GameScreen.canvas.hideNotify();
        GameScreen.canvas.showNotify();
        loop(() -> ScreenManager.mode == 31);
        keys(RIGHT_SOFT);
        assertTrue(GameController.inGameView);
        // A last frame older than timeoutMs makes the next frame a long gap, which also opens the
        // game menu.
        GameScreen.lastFrameTime = System.currentTimeMillis() - AppManager.timeoutMs - 1;
        loop(() -> ScreenManager.mode == 31);
        keys(RIGHT_SOFT);
        resign();
    }

    @Test
    public void l_thePhoneTakesAHangingQueen() throws Exception {
        // White's queen on h5 hangs; the phone as Black takes it with the f6 knight, so h5 (39)
        // holds -2.
        setUp(2, 2, "4k3/8/5n2/7Q/8/8/8/4K3 b - -");
        until(() -> Game.ply == 2 && !GameController.thinking);
        assertEquals(-2, Game.board.squares[39]);
        resign();
    }
}
