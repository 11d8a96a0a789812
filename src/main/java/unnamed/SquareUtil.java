/*
 * Classifies a piece code by side: 1 to 6 White, -6 to -1 Black.
 */
package unnamed;

public final class SquareUtil {
    public static final boolean isWhitePiece(byte _piece) {
        return _piece >= 1 && _piece <= 6;
    }

    public static final boolean isBlackPiece(byte _piece) {
        return _piece >= -6 && _piece <= -1;
    }
}
