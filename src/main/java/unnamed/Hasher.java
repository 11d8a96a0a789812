/*
 * Builds Zobrist keys for a chess board and hashes a position as the XOR of the keys of what it
 * holds. initKeys must run before either hash method. It fills a 64 by 12 table, one key per
 * square and coloured piece type, plus keys for the side to move, four castling rights and 64 en
 * passant squares. hashBytes covers pieces only; hashState adds the other keys.
 */
package unnamed;

/** Zobrist hash key table and hash computation. */
public final class Hasher {
    public static long[][] zobristTable;
    public static long turnKey;
    public static long whiteLeftCastleKey;
    public static long whiteRightCastleKey;
    public static long blackRightCastleKey;
    public static long blackLeftCastleKey;
    public static long[] enPassantKeys;

    /**
     * Joins two ints into a long. The low int is sign-extended, so a negative one borrows one from
     * the high half.
     */
    public static final long nextLong() {
        long high = RandomSource.nextInt();
        return (high << 32) + RandomSource.nextInt();
    }

    /**
     * The keys depend only on the order of draws from RandomSource after seeding, so reordering
     * the draws changes every key. The arrays are allocated once and overwritten on later calls.
     */
    public static final void initKeys(int seed) {
        RandomSource.seed(seed);
        if (zobristTable == null) {
            zobristTable = new long[64][12];
            enPassantKeys = new long[64];
        }
        for (int square = 0; square < 64; square++) {
            for (int piece = 0; piece < 12; piece++) {
                zobristTable[square][piece] = nextLong();
            }
        }
        turnKey = nextLong();
        whiteLeftCastleKey = nextLong();
        whiteRightCastleKey = nextLong();
        blackRightCastleKey = nextLong();
        blackLeftCastleKey = nextLong();
        for (int square = 0; square < 64; square++) {
            enPassantKeys[square] = nextLong();
        }
        RandomSource.reset();
    }

    /**
     * A piece's column is twice its absolute value minus one, plus one for black. For example,
     * absolute value 3 gives type 2, so column 4 if white or 5 if black. Squares that are neither
     * white nor black add no key.
     */
    public static final long hashBytes(byte[] board) {
        long hash = 0L;
        for (int sq = 0; sq < 64; sq++) {
            byte piece = board[sq];
            int pieceType = Math.abs(piece) - 1;
            int keyIdx = pieceType << 1;
            if (SquareUtil.isWhitePiece(piece)) {
                hash ^= zobristTable[sq][keyIdx];
            } else if (SquareUtil.isBlackPiece(piece)) {
                hash ^= zobristTable[sq][keyIdx + 1];
            }
        }
        return hash;
    }

    /**
     * Hashes the pieces as hashBytes does, then XORs in the turn key while white is to move and
     * the key of each open castling right.
     */
    public static final long hashState(SavedState state) {
        long hash = 0L;
        for (int sq = 0; sq < 64; sq++) {
            byte piece = state.squares[sq];
            int pieceType = Math.abs(piece) - 1;
            int keyIdx = pieceType << 1;
            if (SquareUtil.isWhitePiece(piece)) {
                hash ^= zobristTable[sq][keyIdx];
            } else if (SquareUtil.isBlackPiece(piece)) {
                hash ^= zobristTable[sq][keyIdx + 1];
            }
        }
        if (state.whiteToMove) hash ^= turnKey;
        if (state.whiteRightOpen) hash ^= whiteRightCastleKey;
        if (state.whiteLeftOpen) hash ^= whiteLeftCastleKey;
        if (state.blackLeftOpen) hash ^= blackLeftCastleKey;
        if (state.blackRightOpen) hash ^= blackRightCastleKey;
        // A negative lastMovedTo adds no key. Any other value must be below 64.
        if (state.lastMovedTo >= 0) hash ^= enPassantKeys[state.lastMovedTo];
        return hash;
    }
}
