package unnamed;

/** The position the game keeps and saves. */
public final class SavedState {
    /** Index row * 8 + col: 1 pawn, 2 knight, 3 bishop, 4 rook, 5 queen, 6 king; Black negative. */
    public byte[] squares = {
        4, 2, 3, 5, 6, 3, 2, 4,
        1, 1, 1, 1, 1, 1, 1, 1,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        -1, -1, -1, -1, -1, -1, -1, -1,
        -4, -2, -3, -5, -6, -3, -2, -4
    };
    /**
     * Also settles the parity of Game.ply: even while White is to move.
     */
    public boolean whiteToMove = true;
    /** Castling still allowed: Left is the a-side, Right the h-side. */
    public boolean whiteLeftOpen = true, whiteRightOpen = true, blackLeftOpen = true, blackRightOpen = true;
    /**
     * Half-moves without a capture or pawn move; a pawn move resets it, and at 100 the game is a
     * draw.
     */
    public int movesSinceCapture;
    /** The square of a pawn that just moved two squares, else -1. */
    public int lastMovedTo = -1;
}
