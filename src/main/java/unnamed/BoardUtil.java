package unnamed;

/** Board helpers on the 10x12 mailbox board of ChessPosition. */
public final class BoardUtil {
    /** Puts the state's 64 squares on the mailbox board; off-board squares keep their value. */
    public static final void loadBoard(SavedState _state, byte[] _board) {
        for (int i = 0; i < 64; i++)
            _board[Squares.mailbox[i]] = _state.squares[i];
    }

    public static final boolean isKingAttacked(boolean _white, byte[] _board) {
        for (int i = 21; i < 99; i++)
            if (_board[i] == (_white ? 6 : -6))
                return isSquareAttacked(i, _board);
        // Reached only when no king of that colour is on the board.
        return false;
    }

    /** Is the square attacked by the colour opposite to the piece standing on it. */
    public static final boolean isSquareAttacked(int _square, byte[] _board) {
        // side is the attacking colour's sign. An empty square counts as attacked by White, since
        // 0 is not above zero.
        int side = _board[_square] > 0 ? -1 : 1;
        byte[] d = ChessPosition.DIRECTIONS;
        // a White pawn takes +9 and +11, a Black one -9 and -11
        if (_board[_square - 9 * side] == side || _board[_square - 11 * side] == side)
            return true;
        for (int j = 0; j < 8; j++) {
            if (_board[_square + d[j + 8]] == 2 * side || _board[_square + d[j]] == 6 * side)
                return true;
            int to = _square + d[j];
            byte piece;
            // The border squares hold 10, so every ray stops at the edge.
            while ((piece = _board[to]) == 0)
                to += d[j];
            // odd directions are diagonal
            if (piece == 5 * side || piece == ((j & 1) == 1 ? 3 : 4) * side)
                return true;
        }
        return false;
    }
}
