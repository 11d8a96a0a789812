/*
 * Tests the chess engine without the phone: perft move counts, mate and stalemate, the
 * captures-only generator, castling rights through played moves, book moves, seeded hash keys and
 * evaluation. Positions come from FEN text via fen(). Moves compare as from * 64 + to, with
 * squares numbered row * 8 + col from a1 = 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {
    /**
     * A standard perft test position, used for the depth-3 total and the captures-only count.
     */
    private static final String KIWIPETE = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq";

    @BeforeClass
    public static void allocate() {
        // as Game.load() does
        ChessPosition.scratch = new byte[120];
        ChessPosition.historyScores = new short[8192];
    }

    /** Placement, side to move and castling fields of a FEN; no en passant square. */
    static SavedState fen(String _fen) {
        String[] f = _fen.split(" ");
        SavedState s = new SavedState();
        // FEN lists rank 8 first: filling starts at a8 = 56 and each '/' steps back 16, so after
        // h8 sq is 64 and '/' gives 48 = a7.
        int sq = 56;
        for (char c : f[0].toCharArray()) {
            if (c == '/')
                sq -= 16;
            else if (c <= '8')
                for (int n = c - '0'; n > 0; n--)
                    s.squares[sq++] = 0;
            else {
                // The letter's place in "pnbrqk" plus one gives 1 pawn to 6 king; lowercase Black
                // is negated.
                int piece = "pnbrqk".indexOf(Character.toLowerCase(c)) + 1;
                s.squares[sq++] = (byte) (Character.isUpperCase(c) ? piece : -piece);
            }
        }
        s.whiteToMove = f[1].equals("w");
        s.whiteLeftOpen = f[2].contains("Q");
        s.whiteRightOpen = f[2].contains("K");
        s.blackLeftOpen = f[2].contains("q");
        s.blackRightOpen = f[2].contains("k");
        return s;
    }

    private static ChessPosition position(SavedState _state) {
        ChessPosition p = new ChessPosition();
        p.loadState(_state);
        return p;
    }

    /** The move just made by nextMove, as from * 64 + to. */
    private static int lastMove(ChessPosition _p) {
        // selectedSquare keeps the from square above its low four bits and a direction index in
        // them. The target is that direction's offset times selectedSlot, added to the from
        // square's mailbox index.
        int to = Squares.mailbox[_p.selectedSquare >> 4] + ChessPosition.DIRECTIONS[_p.selectedSquare & 15] * _p.selectedSlot;
        // e4 is mailbox 55: 55 / 10 - 2 = 3 and 55 % 10 - 1 = 4, giving 3 * 8 + 4 = 28.
        return (_p.selectedSquare >> 4) * 64 + (to / 10 - 2) * 8 + to % 10 - 1;
    }

    private static List<Integer> moves(ChessPosition _p, boolean _capturesOnly) {
        List<Integer> list = new ArrayList<Integer>();
        ChessPosition child = new ChessPosition();
        _p.computeAttacks();
        _p.beginSearch(_capturesOnly);
        while (_p.nextMove(child))
            list.add(lastMove(_p));
        return list;
    }

    /** The position after the legal move from-to. */
    private static ChessPosition play(ChessPosition _p, int _from, int _to) {
        ChessPosition child = new ChessPosition();
        _p.computeAttacks();
        _p.beginSearch(false);
        while (_p.nextMove(child))
            if (lastMove(_p) == _from * 64 + _to)
                return child;
        throw new AssertionError("illegal move " + _from + "-" + _to);
    }

    /**
     * One position per ply, so each level writes its children into the next slot; depth 0 counts
     * the position itself.
     */
    private static long perft(ChessPosition[] _stack, int _ply, int _depth) {
        if (_depth == 0)
            return 1;
        long n = 0;
        _stack[_ply].computeAttacks();
        _stack[_ply].beginSearch(false);
        while (_stack[_ply].nextMove(_stack[_ply + 1]))
            n += perft(_stack, _ply + 1, _depth - 1);
        return n;
    }

    private static long perft(SavedState _state, int _depth) {
        ChessPosition[] stack = new ChessPosition[_depth + 1];
        for (int i = 0; i <= _depth; i++)
            stack[i] = new ChessPosition();
        stack[0].loadState(_state);
        return perft(stack, 0, _depth);
    }

    @Test
    public void legalMoveCounts() {
        // 8902 is the standard number of positions three plies from the start.
        assertEquals(8902, perft(new SavedState(), 3));
        // castling both ways, en passant and queen promotions
        assertEquals(97862, perft(fen(KIWIPETE), 3));
    }

    @Test
    public void mateAndStalemate() {
        ChessPosition mate = position(fen("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq"));
        assertEquals(0, moves(mate, false).size());
        assertTrue(mate.isInCheck());
        // Black's h8 king is not attacked, but g8, g7 and h7 are all covered.
        ChessPosition stalemate = position(fen("7k/5Q2/6K1/8/8/8/8/8 b -"));
        assertEquals(0, moves(stalemate, false).size());
        assertFalse(stalemate.isInCheck());
    }

    @Test
    public void capturesAndPromotionsOnly() {
        assertEquals(8, moves(position(fen(KIWIPETE)), true).size());
        // b7-b8 promotes, e5xd6 takes en passant; the rook and kings have quiet moves only
        SavedState s = fen("4k3/1P6/8/3pP3/8/8/8/R3K3 w -");
        // 35 is d5, just reached from d7, which allows e5xd6.
        s.lastMovedTo = 35;
        List<Integer> list = moves(position(s), true);
        // 36 * 64 + 43 is e5-d6 and 49 * 64 + 57 is b7-b8.
        list.sort(null);
        assertEquals(Arrays.asList(36 * 64 + 43, 49 * 64 + 57), list);
    }

    @Test
    public void castlingRightsInSearch() {
        ChessPosition p = position(fen("r3k2r/8/8/8/8/8/6N1/R3K2R w KQkq"));
        p = play(p, 14, 29); // Ng2-f4 leaves Black's rights alone
        // Both Black castlings, e8-c8 and e8-g8, are there.
        assertTrue(moves(p, false).containsAll(Arrays.asList(60 * 64 + 58, 60 * 64 + 62)));
        p = play(play(p, 56, 57), 7, 15); // Ra8-b8, Rh1-h2
        List<Integer> black = moves(p, false);
        // The rook leaving a8 ends only Black's a-side castling.
        assertTrue(black.contains(60 * 64 + 62));
        assertFalse(black.contains(60 * 64 + 58));
        List<Integer> white = moves(play(p, 60, 52), false); // Ke8-e7
        // The h1 rook moved, so White keeps e1-c1 only.
        assertTrue(white.contains(4 * 64 + 2));
        assertFalse(white.contains(4 * 64 + 6));
    }

    private static int bookMove() {
        int move = OpeningBook.findBookMove();
        // getHigh and getLow give the from and to squares, and the move must be legal on
        // Game.board.
        if (move != -1)
            assertTrue(moves(position(Game.board), false).contains(PackUtil.getHigh(move) * 64 + PackUtil.getLow(move)));
        return move;
    }

    @Test
    public void bookMoves() {
        OpeningBook.loadBook();
        Game.board = new SavedState();
        Game.ply = 0;
        assertTrue(bookMove() != -1);
        // 1.e4 by hand, with 28 marked as a two-square pawn move.
        Game.board.squares[12] = 0; // 1.e4
        Game.board.squares[28] = 1;
        Game.board.whiteToMove = false;
        Game.board.lastMovedTo = 28;
        Game.ply = 1;
        assertTrue(bookMove() != -1);
        // 1.a3 instead, a single step, for which the book has no move.
        Game.board.squares[28] = 0; // 1.a3 instead
        Game.board.squares[12] = 1;
        Game.board.squares[8] = 0;
        Game.board.squares[16] = 1;
        Game.board.lastMovedTo = -1;
        assertEquals(-1, bookMove());
    }

    @Test
    public void hashesRepeatForASeed() throws Exception {
        // the book's seed, so the keys stay those of the book
        int seed = new DataInputStream(new ByteArrayInputStream(Resources.load(5, 1))).readInt();
        SavedState s = fen(KIWIPETE);
        Hasher.initKeys(seed);
        long state = Hasher.hashState(s);
        long bytes = Hasher.hashBytes(s.squares);
        // Drawing a number in between changes nothing once initKeys(seed) runs again.
        RandomSource.nextInt();
        Hasher.initKeys(seed);
        assertEquals(state, Hasher.hashState(s));
        assertEquals(bytes, Hasher.hashBytes(s.squares));
    }

    @Test
    public void evaluation() {
        // The start position is symmetric and scores 0.
        assertEquals(0, position(new SavedState()).evaluate());
        SavedState s = new SavedState();
        s.squares[59] = 0; // Black without a queen
        int e = position(s).evaluate();
        assertTrue(e > 0);
        s.whiteToMove = false;
        // The score ignores the side to move: it is from White's side.
        assertEquals(e, position(s).evaluate());
        // 100 half-moves without capture or pawn move score 0.
        s.movesSinceCapture = 100;
        assertEquals(0, position(s).evaluate());
        s.movesSinceCapture = 99;
        s.whiteToMove = true;
        // From 99, the pawn move resets the count.
        assertTrue(play(position(s), 12, 28).evaluate() != 0); // e2-e4 starts the count again
        s = new SavedState();
        s.squares[3] = 0; // White without a queen
        assertEquals(-e, position(s).evaluate());
    }
}
