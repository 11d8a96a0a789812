package unnamed;

/** The 64 playing squares on the 10x12 mailbox board. */
public final class Squares {
    /** mailbox[row * 8 + col] = 21 + row * 10 + col; row 0 is White's first rank. */
    public static final byte[] mailbox = new byte[64];

    static {
        // i = 12 (row 1, col 4) gives 21 + 10 + 4 = 35.
        for (int i = 0; i < 64; i++)
            mailbox[i] = (byte) (21 + i / 8 * 10 + i % 8);
    }
}
