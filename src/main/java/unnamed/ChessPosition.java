/*
 * Holds one chess position on a 120-square mailbox board and drives move search over it. On that
 * board 10 marks off-board, 0 empty, positive values are white and negative black, and 1 to 6 are
 * pawn, knight, bishop, rook, queen and king. computeAttacks fills a packed table of how far each
 * piece of the side to move can go per direction slot. beginSearch and nextMove then walk that
 * table and apply each candidate into another position through applyMove, which rejects moves
 * leaving the mover's king attacked. The shared static scratch and historyScores arrays must be
 * allocated before use.
 */
package unnamed;

/**
 * Represents a game position on a 10x12 board layout. Provides
 * functionality to execute moves on the game board and to generate the
 * possible moves for a position.
 */
public final class ChessPosition {
    public static final byte[] NO_BYTES = {};
    /**
     * Board offsets per direction slot: slots 0 to 7 are king and slider steps, alternating
     * straight (even) and diagonal (odd), and slots 8 to 15 are knight jumps; +10 is one rank
     * toward black's side and +1 one file to the right.
     */
    public static final byte[] DIRECTIONS = {-1, 9, 10, 11, 1, -9, -10, -11, 8, 12, 19, 21, -8, -12, -19, -21};
    /**
     * Shared backup of squares 21 to 98 used to undo a rejected castling move; it is not allocated
     * here, so it must hold at least 99 entries before any castling move is applied.
     */
    public static byte[] scratch;
    /**
     * Shared move-ordering counters indexed by (packed square and slot << 3) + step and read as
     * unsigned 16-bit values; the caller must allocate it large enough for index (1023 << 3) plus
     * the largest step.
     */
    public static short[] historyScores;
    /**
     * All-zero source copied over attackCounts and triedMoves to clear them with one arraycopy.
     */
    private static byte[] baseMarks = new byte[1024];

    /**
     * Odd slots below 8 are the offsets 9, 11, -9 and -11.
     */
    public static final boolean isDiagonal(int h) {
        if (h < 8 && (h & 1) == 1)
            return true;
        return false;
    }

    /**
     * Even slots below 8 are the offsets -1, 10, 1 and -10.
     */
    public static final boolean isStraight(int h) {
        if (h < 8 && (h & 1) == 0)
            return true;
        return false;
    }

    /**
     * Slots 8 to 15 hold the knight offsets in DIRECTIONS.
     */
    public static final boolean isKnightJump(int h) {
        if (h >= 8)
            return true;
        return false;
    }

    /**
     * Ten squares per rank; the playable squares lie in 21 to 98, with the border columns and
     * outer rows kept at 10.
     */
    private byte[] board = new byte[120];
    /**
     * Packed move-length table of 1024 four-bit entries, one per (square index 0 to 63) << 4 plus
     * slot, each holding how many squares that piece may travel in that slot.
     */
    private byte[] attackCounts = new byte[512];
    /**
     * One bitmask byte per packed square and slot, with bit n set once the move of step n has been
     * tried in the current search.
     */
    private byte[] triedMoves = new byte[1024];
    /**
     * inCheck and kingSquare describe the side to move; computeAttacks sets them and applyMove
     * copies them so exposesKing can use them for the mover.
     */
    private boolean inCheck;
    private int kingSquare;
    private boolean whiteLeftOpen = true;
    private boolean whiteRightOpen = true;
    private boolean blackLeftOpen = true;
    private boolean blackRightOpen = true;
    /**
     * Board square of a pawn that just pushed two squares, or -1; computeAttacks offers a diagonal
     * capture to a pawn standing beside it.
     */
    private int lastMovedTo = -1;
    /**
     * Reset by captures, pawn moves and castling; evaluate returns 0 once it reaches 100.
     */
    private int movesSinceCapture;
    public boolean whiteToMove = true;
    /**
     * ordered, scanRow and scanCol hold the enumeration mode and the resume point of the
     * board-order scan between nextMove calls.
     */
    private boolean ordered;
    private int scanRow;
    private int scanCol;
    /**
     * Packed square and slot, and step, of the move nextMove chose last; updateHistory reads them.
     */
    public int selectedSquare;
    public int selectedSlot;

    /**
     * Creates a new position with every square marked as off the board.
     */
    public ChessPosition() {
        // applyMove copies only squares 21 to 98, so the outer border rows keep this 10 for the
        // life of the object.
        for (int i = 0; i < 120; i++)
            board[i] = 10;
    }

    /**
     * Initialises a position on the game board with all information from the
     * given saved state.
     */
    public final void loadState(SavedState savedState) {
        BoardUtil.loadBoard(savedState, board);
        whiteLeftOpen = savedState.whiteLeftOpen;
        whiteRightOpen = savedState.whiteRightOpen;
        blackLeftOpen = savedState.blackLeftOpen;
        blackRightOpen = savedState.blackRightOpen;
        movesSinceCapture = savedState.movesSinceCapture;
        // The saved square is a 0 to 63 index; Squares.mailbox turns it into the 120-square index
        // used everywhere here, while -1 stays as no square.
        lastMovedTo = savedState.lastMovedTo == -1 ? -1 : Squares.mailbox[savedState.lastMovedTo];
        whiteToMove = savedState.whiteToMove;
    }

    /**
     * Clears the corner flags belonging to the given square.
     */
    public final void clearCastlingRights(int square) {
        // 21 and 28 are the white rook corners and 25 the white king, with 91, 98 and 95 for
        // black; the king cases fall through to clear both flags of that side. Since applyMove
        // calls this with both origin and target, a rook captured on its corner also loses its
        // flag.
        switch (square) {
            case 21:
                whiteLeftOpen = false;
                break;
            case 25:
                whiteLeftOpen = false;
            case 28:
                whiteRightOpen = false;
                break;
            case 91:
                blackLeftOpen = false;
                break;
            case 95:
                blackLeftOpen = false;
            case 98:
                blackRightOpen = false;
                break;
        }
    }

    /**
     * Gets the number of possible moves in the discrete matrix, as a number
     * between 0 and 15.
     */
    private static int getNibble(byte[] matrix, int c) {
        // Two entries share a byte: even c uses the low four bits, odd c the high four. The shift
        // is arithmetic, so for byte -13 (0xF3) and odd c it gives -1, and & 15 turns that into
        // 15.
        byte i = matrix[c >> 1];
        if (c % 2 == 1)
            i >>= 4;
        return i & 15;
    }

    /**
     * Sets the number of possible moves in the discrete matrix.
     *
     * @param val  The number of possible moves, as a number between 0 and
     *             15.
     */
    private static void setNibble(byte[] matrix, int c, int val) {
        // The neighbouring nibble is kept by masking with 15 or 240; val must stay within 0 to 15.
        if (c % 2 == 1)
            matrix[c >> 1] = (byte) (val << 4 | matrix[c >> 1] & 15);
        else
            matrix[c >> 1] = (byte) (val | matrix[c >> 1] & 240);
    }

    /**
     * Copies the other position into this one and executes on it the move
     * of the selected piece in the selected direction. A move is valid only
     * when the selected piece can move in that direction for the given
     * amount of squares and the legality checks accept it.
     *
     * @param other The position the move is made from.
     * @param pos   The square index shifted left by four, plus the direction
     *              slot.
     * @param step  The number of squares to move.
     * @param capturesOnly If true, castling is skipped and plain moves must land on
     *              an occupied square.
     * @return A boolean indicating if the move was executed.
     */
    private boolean applyMove(ChessPosition other, int pos, int step,
                              boolean capturesOnly) {
        // The step may not exceed the length computeAttacks stored for this square and slot in
        // other.
        if (getNibble(other.attackCounts, pos) < step)
            return false;
        // This position is overwritten from other and becomes its child.
        System.arraycopy(other.board, 21, board, 21, 78);
        whiteLeftOpen = other.whiteLeftOpen;
        whiteRightOpen = other.whiteRightOpen;
        blackLeftOpen = other.blackLeftOpen;
        blackRightOpen = other.blackRightOpen;
        movesSinceCapture = other.movesSinceCapture;
        lastMovedTo = other.lastMovedTo;
        whiteToMove = other.whiteToMove;
        // kingSquare and inCheck still describe the mover here, because whiteToMove flips only at
        // the end; exposesKing relies on this.
        kingSquare = other.kingSquare;
        inCheck = other.inCheck;
        // New lastMovedTo value, left at -1 unless a pawn pushes two squares.
        int slot = -1;
        // pos packs the square index above the low four bits and the slot in them; for example pos
        // 42 is index 2 in slot 10, a knight jump of +19.
        int row = pos >> 4;
        int dir = pos & 15;
        byte move = DIRECTIONS[dir];
        byte from = Squares.mailbox[row];
        int to = from + move * step;
        byte movingPiece = board[from];
        // A king step of 2 is castling, since computeAttacks stores 2 for a king only in slots 0
        // and 4 with the flag set and the squares between empty. The king walks one square at a
        // time and is tested on each, and scratch restores the board if either test fails.
        if (step == 2 && !capturesOnly && (movingPiece == 6 || movingPiece == -6)) {
            if (inCheck)
                return false;
            System.arraycopy(board, 21, scratch, 21, 78);
            board[from + move] = board[from];
            board[from] = 0;
            if (isInCheck()) {
                System.arraycopy(scratch, 21, board, 21, 78);
                return false;
            }
            board[from + (move << 1)] = board[from + move];
            board[from + move] = 0;
            if (isInCheck()) {
                System.arraycopy(scratch, 21, board, 21, 78);
                return false;
            }
            // Slot 0 points to lower files, so the rook from 21 or 91 lands on 24 or 94; slot 4
            // brings the rook from 28 or 98 to 26 or 96.
            if (from == 25 && dir == 0) {
                board[24] = board[21];
                board[21] = 0;
            } else if (from == 25 && dir == 4) {
                board[26] = board[28];
                board[28] = 0;
            } else if (from == 95 && dir == 0) {
                board[94] = board[91];
                board[91] = 0;
            } else if (from == 95 && dir == 4) {
                board[96] = board[98];
                board[98] = 0;
            }
            movesSinceCapture = 0;
        } else if ((movingPiece == 1 && from >= 81 && from <= 88) || (movingPiece == -1
                && from >= 31 && from <= 38)) {
            // A white pawn on 81 to 88 or a black one on 31 to 38 is one step from the last rank,
            // so any move it makes turns it into a queen. This branch does not read capturesOnly,
            // so promoting pushes pass in capture-only enumeration.
            byte captured = board[to];
            board[to] = movingPiece == 1 ? (byte) 5 : (byte) -5;
            board[from] = 0;
            if (exposesKing(from)) {
                board[from] = board[to];
                board[to] = captured;
                return false;
            }
            movesSinceCapture = 0;
        } else if ((movingPiece == 1 || movingPiece == -1) && (isDiagonal(dir) &&
                board[to] == 0)) {
            // A pawn moving diagonally onto an empty square is en passant, as computeAttacks opens
            // that slot only beside lastMovedTo, so the pawn there is removed too. Two squares
            // empty at once, so the full isInCheck test is used, and on failure the opposing pawn
            // is put back as -movingPiece.
            board[to] = board[from];
            board[lastMovedTo] = 0;
            board[from] = 0;
            if (isInCheck()) {
                board[from] = board[to];
                board[to] = 0;
                board[lastMovedTo] = (byte) -movingPiece;
                return false;
            }
            movesSinceCapture = 0;
        } else {
            // In capture-only mode a plain move to an empty square stops here, which also rejects
            // pawn double pushes and two-square king steps.
            byte captured = board[to];
            if (capturesOnly && captured == 0)
                return false;
            board[to] = board[from];
            board[from] = 0;
            // exposesKing gets the vacated square, so it can skip the full attack test when that
            // square is out of line with the king.
            if (exposesKing(from)) {
                board[from] = board[to];
                board[to] = captured;
                return false;
            }
            // With the increment below, the counter ends at 1 after a capture or pawn move.
            if (captured != 0 || movingPiece == 1 || movingPiece == -1)
                movesSinceCapture = 0;
            if (step == 2 && (movingPiece == 1 || movingPiece == -1))
                slot = to;
        }
        lastMovedTo = slot;
        whiteToMove = !whiteToMove;
        // Passing both squares covers a moving king or rook and a rook captured on its corner.
        clearCastlingRights(from);
        clearCastlingRights(to);
        movesSinceCapture++;
        return true;
    }

    public final boolean isInCheck() {
        // Tests the king of the side whose turn whiteToMove names; inside applyMove that is still
        // the mover.
        return BoardUtil.isKingAttacked(whiteToMove, board);
    }

    public final boolean exposesKing(int c) {
        boolean locked = false;
        // When the king itself moved, only a full attack test on the new board will do.
        if (c == kingSquare)
            return BoardUtil.isKingAttacked(whiteToMove, board);
        if (!inCheck) {
            // dc and dr are the file and rank distances from the king; c lies on a king line when
            // either is zero or both are equal in size. King 25 and c 47 give dc 2, dr 2 and
            // stepVal 11.
            int dc = c % 10 - kingSquare % 10;
            int dr = c / 10 - kingSquare / 10;
            if (dc == 0 || dr == 0 || dc == dr || dc == -dr) {
                int stepVal = 0;
                if (dc != 0)
                    stepVal += dc > 0 ? 1 : -1;
                if (dr != 0)
                    stepVal += dr > 0 ? 10 : -10;
                int j = kingSquare + stepVal;
                byte direction;
                // j starts one step from the king and is advanced before each read, so the first
                // square read is two steps away; the border of 10s ends the loop.
                while ((direction = board[j += stepVal]) == 0)
                    ;
                // A ray ending on the edge or on the mover's own piece cannot reveal an enemy
                // slider, so the move is accepted without the full test.
                if (direction == 10 || (whiteToMove && direction > 0) || (!whiteToMove && direction < 0))
                    locked = true;
            } else
                locked = true;
        }
        if (locked)
            return false;
        // Reached when the ray ends on an enemy piece or when the mover started in check.
        return BoardUtil.isSquareAttacked(kingSquare, board);
    }

    /**
     * Simulates the game board for the current position and fills the
     * possible move amounts of the side to move into the discrete matrix,
     * sixteen direction slots per square.
     */
    public final void computeAttacks() {
        // Stays -1 if the side to move has no king on the board.
        kingSquare = -1;
        inCheck = isInCheck();
        // Every entry starts at 0, so slots that no branch writes, such as other-side pieces, stay
        // empty.
        System.arraycopy(baseMarks, 0, attackCounts, 0, 512);
        for (int i = 0; i < 64; i++) {
            int d = i << 4;
            byte direction = Squares.mailbox[i];
            byte value = board[direction];
            if ((!whiteToMove || value > 0) && (whiteToMove || value < 0))
                switch (value) {
                    case -6:
                    case 6:
                        kingSquare = direction;
                        int j = 0;
                        // A king gets 1 per slot whose target is empty or holds an enemy; 10 is
                        // excluded because it counts as a white value and is tested explicitly for
                        // black.
                        for (; j < 8; j++) {
                            byte val = board[direction + DIRECTIONS[j]];
                            if (val == 0
                                    || (value > 0 && val <= 0)
                                    || (value < 0 && val >= 0 && val != 10))
                                setNibble(attackCounts, d + j, 1);
                            else
                                setNibble(attackCounts, d + j, 0);
                        }
                        // A stored 2 covers both the one-square king move and castling; attacked
                        // transit squares are left to applyMove.
                        if (direction == 25 && whiteLeftOpen && board[24] == 0
                                && board[23] == 0 && board[22] == 0)
                            setNibble(attackCounts, d + 0, 2);
                        if (direction == 25 && whiteRightOpen && board[26]
                                == 0 && board[27] == 0)
                            setNibble(attackCounts, d + 4, 2);
                        if (direction == 95 && blackLeftOpen && board[94] == 0
                                && board[93] == 0 && board[92] == 0)
                            setNibble(attackCounts, d + 0, 2);
                        if (direction == 95 && blackRightOpen && board[96]
                                == 0 && board[97] == 0)
                            setNibble(attackCounts, d + 4, 2);
                        break;
                    case -5:
                    case -4:
                    case -3:
                    case 3:
                    case 4:
                    case 5:
                        // Rooks skip odd (diagonal) slots and bishops even ones, while queens use
                        // all eight. The count is the empty squares along the ray plus one for an
                        // enemy piece at its end: a rook on 21 with 22 and 23 empty and a black
                        // piece on 24 gets 3.
                        j = 0;
                        for (; j < 8; j++) {
                            if ((value != 4 && value != -4 || (j & 1) != 1)
                                    && (value != 3 && value != -3 || (j & 1) != 0)) {
                                byte delta = DIRECTIONS[j];
                                int c = 1;
                                setNibble(attackCounts, d + j, 0);
                                while (board[direction + delta * c] == 0) {
                                    c++;
                                    setNibble(attackCounts, d + j, getNibble(attackCounts, d + j) + 1);
                                }
                                byte dir = board[direction + delta * c];
                                if ((value > 0 && dir <= 0)
                                        || (value < 0 && dir >= 0 && dir != 10))
                                    setNibble(attackCounts, d + j,
                                            getNibble(attackCounts, d + j) + 1);
                            }
                        }
                        break;
                    case -2:
                    case 2:
                        // Knights use slots 8 to 15 and get 1 per empty or enemy target.
                        j = 8;
                        for (; j < 16; j++) {
                            byte move = DIRECTIONS[j];
                            int target = direction + move;
                            byte dir = board[target];
                            if ((value > 0 && dir <= 0)
                                    || (value < 0 && dir >= 0 && dir != 10))
                                setNibble(attackCounts, d + j, 1);
                            else
                                setNibble(attackCounts, d + j, 0);
                        }
                        break;
                    case -1:
                        // Black pawns push through slot 6 (-10), two squares from 81 to 88 when
                        // both are empty, and capture white pieces through slots 5 (-9) and 7
                        // (-11).
                        if (board[direction - 10] == 0) {
                            if (direction >= 81 && direction <= 88
                                    && board[direction - 20] == 0)
                                setNibble(attackCounts, d + 6, 2);
                            else
                                setNibble(attackCounts, d + 6, 1);
                        }
                        if (board[direction - 9] > 0
                                && board[direction - 9] != 10)
                            setNibble(attackCounts, d + 5, 1);
                        if (board[direction - 11] > 0
                                && board[direction - 11] != 10)
                            setNibble(attackCounts, d + 7, 1);
                        // A pawn beside lastMovedTo gets the diagonal landing behind that pawn: a
                        // black pawn on 54 with lastMovedTo 55 gets slot 5, landing on 45.
                        if (direction + 1 == lastMovedTo)
                            setNibble(attackCounts, d + 5, 1);
                        else if (direction - 1 == lastMovedTo)
                            setNibble(attackCounts, d + 7, 1);
                        break;
                    case 1:
                        // White pawns push through slot 2 (+10), double from 31 to 38, and capture
                        // through slots 3 (+11) and 1 (+9); the border value 10 is positive, so
                        // the < 0 tests exclude it.
                        if (board[direction + 10] == 0) {
                            if (direction >= 31 && direction <= 38
                                    && board[direction + 20] == 0)
                                setNibble(attackCounts, d + 2, 2);
                            else
                                setNibble(attackCounts, d + 2, 1);
                        }
                        if (board[direction + 11] < 0)
                            setNibble(attackCounts, d + 3, 1);
                        if (board[direction + 9] < 0)
                            setNibble(attackCounts, d + 1, 1);
                        if (direction + 1 == lastMovedTo)
                            setNibble(attackCounts, d + 3, 1);
                        else if (direction - 1 == lastMovedTo)
                            setNibble(attackCounts, d + 1, 1);
                }
        }
    }

    /**
     * Resets the move enumeration. When ordered is true, moves are
     * enumerated square by square; otherwise they are picked by history
     * score.
     */
    public final void beginSearch(boolean ordered) {
        // Must follow computeAttacks for the same position, since nextMove reads its table.
        this.ordered = ordered;
        scanRow = 0;
        scanCol = 0;
        System.arraycopy(baseMarks, 0, triedMoves, 0, 1024);
    }

    /**
     * Generates the next move available from the current position and
     * executes it on the other position. Depending on the boolean given to
     * #beginSearch(boolean), the next move is taken in board order or by
     * the highest history score. The boolean returned by this method
     * indicates whether or not a next move exists.
     */
    public final boolean nextMove(ChessPosition other) {
        if (!ordered) {
            // Each pass rescans every untried step of every slot and takes the highest unsigned
            // history score; bestScore starts at -1 so a zero-score move still counts, and ties go
            // to the first one found.
            while (true) {
                int bestScore = -1;
                int bestPos = -1;
                int bestStep = -1;
                int index = 0;
                // square walks 21 to 28, 31 to 38 and so on, skipping the two border columns per
                // row through the += 2 below, while index counts 0 to 63.
                int square = 21;
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        byte piece;
                        if ((piece = board[square]) != 0
                                && (!whiteToMove || piece >= 0)
                                && (whiteToMove || piece <= 0)) {
                            int base = index << 4;
                            // Knight entries live in slots 8 to 15, so their base is offset by 8.
                            if (piece == 2 || piece == -2)
                                base += 8;
                            for (int slot = 0; slot < 8; slot++) {
                                selectedSquare = base + slot;
                                for (int step = 1; step <= getNibble(attackCounts, selectedSquare); step++) {
                                    if ((triedMoves[selectedSquare] & 1 << step) == 0) {
                                        selectedSlot = step;
                                        int score;
                                        if ((score = historyScores[(selectedSquare << 3) + selectedSlot] & 65535) > bestScore) {
                                            bestScore = score;
                                            bestPos = selectedSquare;
                                            bestStep = selectedSlot;
                                        }
                                    }
                                }
                            }
                        }
                        square++;
                        index++;
                    }
                    square += 2;
                }
                if (bestPos == -1)
                    return false;
                selectedSlot = bestStep;
                selectedSquare = bestPos;
                // The move is marked before it is applied, so a move applyMove rejects is never
                // picked again and the next pass takes the next best.
                triedMoves[bestPos] |= 1 << bestStep;
                if (other.applyMove(this, bestPos, bestStep, false))
                    break;
            }
            return true;
        }
        // Resumes at scanRow and scanCol. Only the largest stored step of each slot is tried, in
        // capture-only mode, so a slider is offered just a capture at the end of its ray.
        do {
            if (scanRow >= 64)
                return false;
            byte square = Squares.mailbox[scanRow];
            byte piece = board[square];
            if (piece != 0 && (!whiteToMove || piece >= 0)
                    && (whiteToMove || piece <= 0)) {
                int base = scanRow << 4;
                if (piece == 2 || piece == -2)
                    base += 8;
                // scanCol is 8 once a square's slots are exhausted, and & 7 makes it 0 for the
                // next square while keeping the resume slot when re-entering the same square.
                scanCol &= 7;
                while (scanCol < 8) {
                    selectedSquare = base + scanCol;
                    int h;
                    if ((h = getNibble(attackCounts, selectedSquare)) > 0
                            && (triedMoves[selectedSquare] & 1 << h) == 0) {
                        selectedSlot = h;
                        if (other.applyMove(this, selectedSquare, selectedSlot,
                                true)) {
                            // scanCol stays on this slot, so the next call re-enters it, finds the
                            // tried bit set and moves on.
                            triedMoves[selectedSquare] |= 1 << selectedSlot;
                            return true;
                        }
                    }
                    scanCol++;
                }
            }
            scanRow++;
        } while (true);
    }

    /**
     * Increments the history score of the selected move, halving the whole
     * table when the score would overflow.
     */
    public final void updateHistory() {
        int idx = (selectedSquare << 3) + selectedSlot;
        int val = historyScores[idx] & 65535;
        val++;
        // Counts are unsigned 16-bit: 65534 plus one reaches 65535, the whole table is halved, and
        // this entry is stored as 32767, roughly keeping the order of all scores.
        if (val >= 65535) {
            for (int i = 0; i < historyScores.length; i++)
                historyScores[i] = (short) ((historyScores[i] & 65535) >> 1);
            val >>= 1;
        }
        historyScores[idx] = (short) val;
    }

    /**
     * Calculates an evaluation score for the current position, positive in
     * favour of white. Returns 0 once the move counter reaches 100.
     */
    public final int evaluate() {
        // Once the counter reaches 100, the position scores as level.
        if (movesSinceCapture >= 100)
            return 0;
        int eval = 0;
        // Each piece adds a fixed material value plus a bonus read as the character at its board
        // square in a 120-character table, and black values are subtracted. Kings and empty or
        // border squares fall to the default and add nothing.
        for (int i = 0; i < 64; i++) {
            byte square = Squares.mailbox[i];
            switch (board[square]) {
                // Black pieces other than pawns read their own strings directly at the board
                // square.
                case -5:
                    eval -= 800;
                    eval -= "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\5\7\11\13\13\11\7\5\0\0\7\11\13\15\15\13\11\7\0\0\11\13\15\17\17\15\13\11\0\0\13\15\17\21\21\17\15\13\0\0\13\15\17\21\21\17\15\13\0\0\11\13\15\17\17\15\13\11\0\0\7\11\13\15\15\13\11\7\0\0\5\7\11\13\13\11\7\5\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case -4:
                    eval -= 500;
                    eval -= "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\12\14\16\20\20\16\14\12\0\0\24\26\30\32\32\30\26\24\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case -3:
                    eval -= 300;
                    eval -= "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\12\15\20\23\23\20\15\12\0\0\15\20\23\26\26\23\20\15\0\0\20\23\26\31\31\26\23\20\0\0\23\26\31\34\34\31\26\23\0\0\23\26\31\34\34\31\26\23\0\0\20\23\26\31\31\26\23\20\0\0\15\20\23\26\26\23\20\15\0\0\12\15\20\23\23\20\15\12\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case -2:
                    eval -= 300;
                    eval -= "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\5\12\17\24\24\17\12\5\0\0\12\17\24\31\31\24\17\12\0\0\17\24\31\36\36\31\24\17\0\0\24\31\36\43\43\36\31\24\0\0\24\31\36\43\43\36\31\24\0\0\17\24\31\36\36\31\24\17\0\0\12\17\24\31\31\24\17\12\0\0\5\12\17\24\24\17\12\5\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case -1:
                    eval -= 100;
                    // Black pawns read the white pawn table at the mirrored index 119 - square, so
                    // a black pawn on 81 reads the entry for square 38.
                    eval -= "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\1\1\1\1\1\1\1\0\0\2\2\2\2\2\2\2\2\0\0\6\6\6\12\12\6\6\6\0\0\12\12\16\24\24\16\12\12\0\0\20\20\24\32\32\24\20\20\0\0\30\30\30\30\30\30\30\30\0\0\44\44\44\44\44\44\44\44\0\0\1\1\1\1\1\1\1\1\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt("\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\1\1\1\1\1\1\1\0\0\2\2\2\2\2\2\2\2\0\0\6\6\6\12\12\6\6\6\0\0\12\12\16\24\24\16\12\12\0\0\20\20\24\32\32\24\20\20\0\0\30\30\30\30\30\30\30\30\0\0\44\44\44\44\44\44\44\44\0\0\1\1\1\1\1\1\1\1\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .length() - 1 - square);
                    break;
                case 1:
                    eval += 100;
                    eval += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\1\1\1\1\1\1\1\0\0\2\2\2\2\2\2\2\2\0\0\6\6\6\12\12\6\6\6\0\0\12\12\16\24\24\16\12\12\0\0\20\20\24\32\32\24\20\20\0\0\30\30\30\30\30\30\30\30\0\0\44\44\44\44\44\44\44\44\0\0\1\1\1\1\1\1\1\1\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case 2:
                    eval += 300;
                    eval += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\5\12\17\24\24\17\12\5\0\0\12\17\24\31\31\24\17\12\0\0\17\24\31\36\36\31\24\17\0\0\24\31\36\43\43\36\31\24\0\0\24\31\36\43\43\36\31\24\0\0\17\24\31\36\36\31\24\17\0\0\12\17\24\31\31\24\17\12\0\0\5\12\17\24\24\17\12\5\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case 3:
                    eval += 300;
                    eval += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\12\15\20\23\23\20\15\12\0\0\15\20\23\26\26\23\20\15\0\0\20\23\26\31\31\26\23\20\0\0\23\26\31\34\34\31\26\23\0\0\23\26\31\34\34\31\26\23\0\0\20\23\26\31\31\26\23\20\0\0\15\20\23\26\26\23\20\15\0\0\12\15\20\23\23\20\15\12\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case 4:
                    eval += 500;
                    eval += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\12\14\16\20\20\16\14\12\0\0\24\26\30\32\32\30\26\24\0\0\12\14\16\20\20\16\14\12\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                case 5:
                    eval += 800;
                    eval += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\5\7\11\13\13\11\7\5\0\0\7\11\13\15\15\13\11\7\0\0\11\13\15\17\17\15\13\11\0\0\13\15\17\21\21\17\15\13\0\0\13\15\17\21\21\17\15\13\0\0\11\13\15\17\17\15\13\11\0\0\7\11\13\15\15\13\11\7\0\0\5\7\11\13\13\11\7\5\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
                            .charAt(square);
                    break;
                default:
                    break;
            }
        }
        return eval;
    }
}
