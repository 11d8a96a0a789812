package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The chess game: the position and the moves made, the game view with its cursor, the phone's
 * move, the end of the game and the saved games. gameMode 1: the phone plays White; 2: the phone
 * plays Black; 3: two players on one phone.
 */
public final class Game implements Runnable {
    public static int gameMode;
    /** The game is over and only being reviewed. */
    public static boolean reviewing;
    public static boolean loaded;
    /** The number of moves made; PackUtil.moveList holds them as from << 8 | to. */
    public static int ply;
    public static SavedState board = new SavedState();
    /** The status line's text id. */
    public static int statusId = 22;
    public static int boardX;
    public static int boardY = 2;

    private static final int MATE = 100000;
    private static int depth;
    private static boolean showMoves;
    private static boolean hintsOn;
    private static boolean started;
    /** The position's hash after each move, for the repetition rule. */
    private static long[] hashes;
    private static int cursorX;
    private static int cursorY;
    private static int picked = -1;
    private static boolean[] targets = new boolean[64];
    private static int hint = -1;
    private static short[] moves = new short[256];
    private static ChessPosition probe;
    private static ChessPosition probeChild;
    private static ChessPosition[] stack;
    /** Counts the games set up; a search for an earlier one is dropped. */
    private static volatile int generation;
    private static int searched;
    private static boolean forHint;
    private static int best;
    /**
     * Written by the search thread, and read and cleared in tick.
     */
    private static volatile int found = -1;

    /** Once at the title: the book, the engine's tables and the levels. */
    public static final void load() {
        OpeningBook.loadBook();
        ChessPosition.scratch = new byte[120];
        ChessPosition.historyScores = new short[8192];
        probe = new ChessPosition();
        probeChild = new ChessPosition();
        stack = new ChessPosition[64];
        for (int i = 0; i < stack.length; i++)
            stack[i] = new ChessPosition();
        // the level names are the string ids 72 to 76; a level's strength is its search depth
        ScreenManager.levelNameIds = "\110\111\112\113\114";
        for (int i = 0; i < ScreenManager.levelDepths.length; i++)
            ScreenManager.levelDepths[i] = i + 1;
        // Centres the board: with a 176-pixel screen and 20-pixel tiles, boardX is 8.
        boardX = (GameScreen.screenWidth - 8 * ResourceLoader.tileWidth) >> 1;
    }

    /** A new game against the phone, which searches to the given depth. */
    public static final void setDifficulty(int _strength) {
        depth = _strength;
        newGame();
    }

    /** A new two-player game; hints search three moves deep. */
    public static final void startGame() {
        depth = 3;
        newGame();
    }

    /** The saved game against the phone. */
    public static final void continueGame() {
        restore(RecordStorage.read(GameController.SAVES, 1), true);
    }

    /** The saved two-player game. */
    public static final void continueTwoPlayerGame() {
        restore(RecordStorage.read(GameController.SAVES, 2), true);
    }

    private static void newGame() {
        if (AppManager.demoMode) {
            if (AppManager.deadlineMs == -1L)
                AppManager.deadlineMs = System.currentTimeMillis() + AppManager.demoDuration * 1000;
            // No game starts once the stored count has reached the limit.
            if (AppManager.demoMaxActivations > 0 && RecordStorage.getRecordSize("CHESS_DEMO", 1) > 0
                    && RecordStorage.read("CHESS_DEMO", 1)[0] >= AppManager.demoMaxActivations) {
                AppManager.noHideNotify = true;
                return;
            }
            AppManager.incrementDemoCount();
        }
        SavedState state = new SavedState();
        // keys[0] is the start position and keys[i] the position after i moves.
        long[] keys = new long[256];
        keys[0] = Hasher.hashState(state);
        begin(state, 0, new short[256], keys, Options.showMoves, Options.hintsOn);
    }

    private static void begin(SavedState _state, int _ply, short[] _moves, long[] _hashes, boolean _showMoves, boolean _hintsOn) {
        // Raising generation stops a running search and drops its result.
        generation++;
        found = -1;
        board = _state;
        ply = _ply;
        PackUtil.moveList = _moves;
        hashes = _hashes;
        showMoves = _showMoves;
        hintsOn = _hintsOn;
        started = true;
        reviewing = false;
        picked = -1;
        hint = -1;
        cursorX = 4;
        cursorY = 6;
        updateStatus();
    }

    /** The saved game's record: mode, depth, show moves, hints, the number of moves, the moves. */
    static final byte[] save() {
        // Layout: byte mode, byte depth, two booleans, short move count, then one short per move.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeByte(gameMode);
            data.writeByte(depth);
            data.writeBoolean(showMoves);
            data.writeBoolean(hintsOn);
            data.writeShort(ply);
            for (int i = 0; i < ply; i++)
                data.writeShort(PackUtil.moveList[i]);
        } catch (Exception ex) {
        }
        return out.toByteArray();
    }

    /**
     * Replays a saved game's moves from the start; with apply it becomes the game in play. False
     * for an empty or damaged record.
     */
    static final boolean restore(byte[] _data, boolean _apply) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(_data));
            int mode = in.readByte();
            int strength = in.readByte();
            boolean savedShowMoves = in.readBoolean();
            boolean savedHintsOn = in.readBoolean();
            int count = in.readShort();
            SavedState state = new SavedState();
            // 256 spare entries before play has to grow the arrays.
            short[] list = new short[count + 256];
            long[] keys = new long[count + 256];
            keys[0] = Hasher.hashState(state);
            for (int i = 0; i < count; i++) {
                list[i] = in.readShort();
                // Each stored move must be legal where it stands, so a damaged record stops here.
                // A negative count throws and also gives false.
                if (!isLegal(state, list[i], probe, probeChild))
                    return false;
                makeMove(state, list[i] >> 8, list[i] & 255);
                keys[i + 1] = Hasher.hashState(state);
            }
            // Extra bytes after the moves also make the record invalid.
            if (mode < 1 || mode > 3 || in.read() != -1)
                return false;
            if (_apply) {
                gameMode = mode;
                depth = strength;
                begin(state, count, list, keys, savedShowMoves, savedHintsOn);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** The legal moves of the position, from << 8 | to, listed through the engine. */
    private static int listMoves(SavedState _state, short[] _out, ChessPosition _position, ChessPosition _child) {
        _position.loadState(_state);
        _position.computeAttacks();
        _position.beginSearch(false);
        int n = 0;
        while (_position.nextMove(_child))
            _out[n++] = toMove(_position);
        return n;
    }

    private static short toMove(ChessPosition _position) {
        int from = _position.selectedSquare >> 4;
        // selectedSquare holds from << 4 | slot and selectedSlot the step. The mailbox target
        // becomes 0..63; e.g. 45 gives (4 - 2) * 8 + 5 - 1 = 20.
        int to = Squares.mailbox[from] + ChessPosition.DIRECTIONS[_position.selectedSquare & 15] * _position.selectedSlot;
        return PackUtil.pack(from, (to / 10 - 2) * 8 + to % 10 - 1);
    }

    private static boolean isLegal(SavedState _state, int _move, ChessPosition _position, ChessPosition _child) {
        short[] list = new short[256];
        for (int i = listMoves(_state, list, _position, _child) - 1; i >= 0; i--)
            if (list[i] == _move)
                return true;
        return false;
    }

    /** Makes a legal move: castling moves the rook, en passant takes the pawn, a pawn on the last rank becomes a queen. */
    static final void makeMove(SavedState _state, int _from, int _to) {
        byte[] b = _state.squares;
        byte piece = b[_from];
        boolean pawn = piece == 1 || piece == -1;
        boolean capture = b[_to] != 0;
        if ((piece == 6 || piece == -6) && (_to - _from == 2 || _from - _to == 2)) {
            // Squares run 0..63 with 0 at A1. A king step of two to the right takes the rook from
            // _from + 3, to the left from _from - 4, and puts it on the square passed; e.g. 4 to 6
            // moves the rook from 7 to 5.
            int rook = _to > _from ? _from + 3 : _from - 4;
            b[(_from + _to) >> 1] = b[rook];
            b[rook] = 0;
        }
        // A pawn changing file onto an empty square is en passant; the pawn taken stands on
        // lastMovedTo.
        if (pawn && !capture && _from % 8 != _to % 8) {
            b[_state.lastMovedTo] = 0;
            capture = true;
        }
        // piece * 5 makes a queen of either colour.
        b[_to] = (pawn && (_to < 8 || _to >= 56)) ? (byte) (piece * 5) : piece;
        b[_from] = 0;
        _state.lastMovedTo = pawn && (_to - _from == 16 || _from - _to == 16) ? _to : -1;
        _state.movesSinceCapture = capture || pawn ? 0 : _state.movesSinceCapture + 1;
        // A king or rook leaving home, or a rook taken on its corner, ends that castling right.
        if (_from == 4 || _from == 0 || _to == 0)
            _state.whiteLeftOpen = false;
        if (_from == 4 || _from == 7 || _to == 7)
            _state.whiteRightOpen = false;
        if (_from == 60 || _from == 56 || _to == 56)
            _state.blackLeftOpen = false;
        if (_from == 60 || _from == 63 || _to == 63)
            _state.blackRightOpen = false;
        _state.whiteToMove = !_state.whiteToMove;
    }

    /** The game's frame in the game view: the keys, the phone's move, the demo's time. */
    public static final void tick(int _dt) {
        int keys = GameScreen.keyHits;
        if (AppManager.deadlineMs != -1L && System.currentTimeMillis() > AppManager.deadlineMs)
            AppManager.noHideNotify = true;
        if ((keys & 0x80000) != 0) {
            GameController.pauseGame();
            return;
        }
        if (AppManager.cheatsEnabled && (keys & 0x10000) != 0) {
            exitTo(151);
            return;
        }
        int move = found;
        if (move != -1) {
            found = -1;
            if (forHint)
                hint = move;
            else
                play(move);
            GameStatus.dirty = true;
        }
        int dx = ((keys & 8) != 0 ? 1 : 0) - ((keys & 4) != 0 ? 1 : 0);
        int dy = ((keys & 2) != 0 ? 1 : 0) - ((keys & 1) != 0 ? 1 : 0);
        if (dx != 0 || dy != 0) {
            // & 7 wraps the cursor around the board edge.
            cursorX = (cursorX + dx) & 7;
            cursorY = (cursorY + dy) & 7;
            GameStatus.dirty = true;
        }
        // found may have been set since it was read above; then no search starts and fire is
        // ignored.
        if (!isInProgress() || GameController.thinking || found != -1)
            return;
        // The phone moves on its side's turn; otherwise fire acts on the square under the cursor.
        if (gameMode == 1 && board.whiteToMove || gameMode == 2 && !board.whiteToMove)
            think(false);
        else if ((keys & 0x10) != 0)
            pick(square(cursorX, cursorY));
    }

    /** The board square under the view's column and row; the board is turned when the player is Black. */
    private static int square(int _x, int _y) {
        // E.g. column 0, row 0 is square 7 (H1) when the phone plays White, and 56 (A8) otherwise.
        return gameMode == 1 ? _y * 8 + 7 - _x : (7 - _y) * 8 + _x;
    }

    /** Fire on a square: pick a piece of the side to move, or move the picked piece there if that is legal. */
    private static void pick(int _square) {
        byte piece = board.squares[_square];
        if (picked != -1 && targets[_square]) {
            play(PackUtil.pack(picked, _square));
        } else if (_square == picked) {
            picked = -1;
        } else if (piece != 0 && piece > 0 == board.whiteToMove) {
            picked = _square;
            int n = listMoves(board, moves, probe, probeChild);
            for (int i = 0; i < 64; i++)
                targets[i] = false;
            for (int i = 0; i < n; i++)
                if (moves[i] >> 8 == _square)
                    targets[moves[i] & 255] = true;
        } else if (picked != -1) {
            AppManager.queueSound(131079); // not a legal move: the piece stays
        }
        GameStatus.dirty = true;
    }

    private static void play(int _move) {
        int from = _move >> 8;
        int to = _move & 255;
        // Worked out before makeMove changes the board. A pawn changing file always captures, en
        // passant included.
        boolean capture = board.squares[to] != 0 || (board.squares[from] == 1 || board.squares[from] == -1) && from % 8 != to % 8;
        makeMove(board, from, to);
        // Both arrays double when the next hash would not fit, e.g. at ply 255 with length 256.
        if (ply + 1 == hashes.length) {
            short[] list = new short[hashes.length * 2];
            System.arraycopy(PackUtil.moveList, 0, list, 0, ply);
            PackUtil.moveList = list;
            long[] keys = new long[hashes.length * 2];
            System.arraycopy(hashes, 0, keys, 0, ply + 1);
            hashes = keys;
        }
        PackUtil.moveList[ply++] = (short) _move;
        hashes[ply] = Hasher.hashState(board);
        picked = -1;
        hint = -1;
        // checkEnd runs before the sound, so statusId already shows check.
        checkEnd();
        AppManager.queueSound(statusId == 25 ? 131078 : capture ? 131077 : 131076);
        if (Options.autoSave)
            GameSaver.saveInProgress();
    }

    /** After a move: mate, stalemate, fifty moves or a third repetition end the game. */
    private static void checkEnd() {
        int n = listMoves(board, moves, probe, probeChild);
        int repeats = 0;
        // Counts the current position too, so 3 means it has stood three times.
        for (int i = ply; i >= 0; i--)
            if (hashes[i] == hashes[ply])
                repeats++;
        int result = 0;
        // listMoves left probe loaded with the board, so this tests the side to move.
        if (n == 0 && probe.isInCheck())
            result = board.whiteToMove ? (gameMode == 2 ? 6 : 5) : (gameMode == 1 ? 2 : 1);
        else if (n == 0)
            result = 3;
        else if (board.movesSinceCapture >= 100)
            result = 4;
        else if (repeats >= 3)
            result = 9;
        if (result != 0) {
            endGame(result);
            exitTo(34);
        }
        updateStatus();
    }

    private static void updateStatus() {
        probe.loadState(board);
        statusId = reviewing ? 14 : probe.isInCheck() ? 25 : board.whiteToMove ? 22 : 23;
        GameStatus.dirty = true;
    }

    /** The game is over with the result (GameStatus.resultType); its saved game is dropped. */
    public static final void endGame(int _result) {
        GameStatus.resultType = _result;
        reviewing = true;
        if (gameMode == 3)
            GameController.saveTwoPlayerGame(false);
        else
            GameController.saveGame(false);
        updateStatus();
    }

    /** Leaves the game view for the screen. */
    public static final void exitTo(int _mode) {
        GameController.leaveGameView();
        ScreenManager.navigateTo(_mode);
    }

    /** Marks the best move for the side to move, when hints are on. */
    public static final void hint() {
        if (hintsOn && isInProgress() && !GameController.thinking)
            think(true);
    }

    /** The options may have changed during the game. */
    public static final void applyOptions() {
        showMoves = Options.showMoves;
        hintsOn = Options.hintsOn;
        if (!hintsOn)
            hint = -1;
        GameStatus.dirty = true;
    }

    public static final boolean isInProgress() {
        return started && !reviewing;
    }

    /** The move list's rows, one a full move. */
    public static final int moveRowCount() {
        // E.g. 3 moves fill 2 rows, the second with White's move only.
        return (ply + 1) / 2;
    }

    public static final String getMoveRow(int _row, boolean _white) {
        int i = _row * 2 + (_white ? 0 : 1);
        // A row whose Black move is not yet played gets an empty string.
        if (i >= ply)
            return "";
        int move = PackUtil.moveList[i];
        return squareName(PackUtil.getHigh(move)) + "-" + squareName(PackUtil.getLow(move));
    }

    private static String squareName(int _square) {
        return "" + (char) ('A' + _square % 8) + (char) ('1' + _square / 8);
    }

    private static void think(boolean _forHint) {
        forHint = _forHint;
        // The search compares searched with generation, so a game set up meanwhile stops it.
        searched = generation;
        GameController.thinking = true;
        GameStatus.dirty = true;
        new Thread(new Game()).start();
    }

    /** The phone's move, or a hint: the book while it answers, else the search. */
    public final void run() {
        // Hints never come from the book.
        int move = forHint ? -1 : OpeningBook.findBookMove();
        if (move == -1 || !isLegal(board, move, stack[0], stack[1])) { // a book move only if it is legal here
            // The search thread works only on stack; probe and probeChild serve the key handling.
            stack[0].loadState(board);
            // The window lies outside ±MATE, so any root score fits in it.
            search(0, depth, -MATE - 1, MATE + 1);
            move = best;
        }
        // A result for an earlier game is dropped.
        if (searched == generation)
            found = move;
        GameController.thinking = false;
    }

    /** Alpha-beta over the stack of positions; past the depth, captures only. */
    private static int search(int _level, int _left, int _alpha, int _beta) {
        ChessPosition position = stack[_level];
        ChessPosition child = stack[_level + 1];
        // A search for an earlier game unwinds with 0.
        if (searched != generation)
            return 0;
        position.computeAttacks();
        int score = -MATE;
        // Past the depth the static score is a floor: the side may stand pat instead of capturing.
        if (_left <= 0) {
            score = position.whiteToMove ? position.evaluate() : -position.evaluate();
            if (score >= _beta)
                return score;
            if (score > _alpha)
                _alpha = score;
        }
        // Full-depth nodes order moves by history; past the depth, captures come in board order.
        position.beginSearch(_left <= 0);
        boolean moved = false;
        while (position.nextMove(child)) {
            moved = true;
            int value = -search(_level + 1, _left - 1, -_beta, -_alpha);
            if (value > score) {
                score = value;
                if (_level == 0)
                    best = toMove(position);
            }
            if (score > _alpha)
                _alpha = score;
            if (_alpha >= _beta) {
                // Records the move that caused the cutoff.
                position.updateHistory();
                break;
            }
        }
        // A side without moves is mated or stalemated. level - MATE makes nearer mates count more;
        // e.g. being mated at level 3 scores -99997. Past the depth, having no capture keeps the
        // static score.
        if (!moved && _left > 0)
            return position.isInCheck() ? _level - MATE : 0;
        return score;
    }

    /** The board alone, under the in-game menus. */
    public static final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.playHeight);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++) {
                int square = square(x, y);
                int px = boardX + x * ResourceLoader.tileWidth;
                int py = boardY + y * ResourceLoader.tileHeight;
                g.drawImage(ResourceLoader.getFrame(ResourceLoader.getSelection(), (square / 8 + square % 8) % 2 == 0 ? 9 : 8), px, py, Graphics.LEFT | Graphics.TOP);
                byte piece = board.squares[square];
                if (piece != 0)
                    g.drawImage(ResourceLoader.getSideImage(piece > 0, Math.abs(piece)), px + ResourceLoader.tileWidth / 2, py + ResourceLoader.tileHeight, Graphics.HCENTER | Graphics.BOTTOM);
            }
    }

    /** The game view: the board with the cursor, the picked piece, its moves and the hint, the status and the soft keys. */
    public static final void drawGame(Graphics g) {
        if (Timeouts.refresh) {
            Timeouts.refresh = false;
            GameStatus.dirty = true;
        }
        // The board is repainted only when something changed; the status line is drawn every
        // frame.
        if (GameStatus.dirty) {
            paint(g);
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    int square = square(x, y);
                    if (showMoves && picked != -1 && targets[square]) {
                        g.setColor(0x40c040);
                        g.fillRect(boardX + x * ResourceLoader.tileWidth + ResourceLoader.tileWidth / 2 - 2, boardY + y * ResourceLoader.tileHeight + ResourceLoader.tileHeight / 2 - 2, 5, 5);
                    }
                    if (square == picked)
                        mark(g, x, y, 0x40c040);
                    if (hint != -1 && (square == hint >> 8 || square == (hint & 255)))
                        mark(g, x, y, 0x4080ff);
                }
            mark(g, cursorX, cursorY, 0xf2b700);
            g.setColor(0);
            g.fillRect(0, GameScreen.playHeight, GameScreen.screenWidth, GameScreen.textY);
            BitmapFont.drawText(g, ResourceLoader.getFontImage(), AppManager.leftLabel, 1, GameScreen.playHeight + 1, Graphics.LEFT | Graphics.TOP);
            BitmapFont.drawText(g, ResourceLoader.getFontImage(), AppManager.rightLabel, GameScreen.screenWidth - 1, GameScreen.playHeight + 1, Graphics.RIGHT | Graphics.TOP);
        }
        GameStatus.drawStatusLine(g, true);
    }

    private static void mark(Graphics g, int _x, int _y, int _color) {
        g.setColor(_color);
        int x = boardX + _x * ResourceLoader.tileWidth;
        int y = boardY + _y * ResourceLoader.tileHeight;
        g.drawRect(x, y, ResourceLoader.tileWidth - 1, ResourceLoader.tileHeight - 1);
        g.drawRect(x + 1, y + 1, ResourceLoader.tileWidth - 3, ResourceLoader.tileHeight - 3);
    }
}
