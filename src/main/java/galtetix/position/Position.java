/*
 * Keeps a chess position in a 64-entry array of stones plus the side to move, castling bits, en
 * passant square and counters, and computes everything else from these fields on demand. Move
 * generation builds pseudo-legal moves per piece, then legalMoves keeps only those that leave the
 * mover's king unattacked, testing each by playing it on a copy. makeMove and takeBack bracket
 * every change with a snapshot on an undo stack, which play, undoMove and the legality probe
 * share. play adds notation data (piece, capture, check, mate, disambiguation) to form a Move, and
 * doMove then hands that Move to the listener.
 */
package galtetix.position;

import galtetix.Chess;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * A chess position: stones on the 64 squares, side to move, castling rights, en passant square
 * and move counters. It generates the legal moves, plays and takes back moves, and reads and
 * writes FEN. A game listens to it, so a move played on a game's position enters the game.
 */
public class Position implements ReadablePosition {

    /** Castling right bits. */
    public static final int WHITE_LONG_CASTLE = 1, WHITE_SHORT_CASTLE = 2, BLACK_LONG_CASTLE = 4,
            BLACK_SHORT_CASTLE = 8;

    /** Told of each move played through doMove(). */
    public interface Listener {
        /**
         * Called after the position has already changed, so the listener reads the position after
         * the move.
         */
        void moveDone(Position position, Move move);
    }

    /**
     * Random keys per stone and square; getHashKey indexes rows by stone + 6, so the 13 rows cover
     * stones from -6 to 6.
     */
    private static final long[][] ZOBRIST = new long[13][64];
    /**
     * One key for each value of the four castling bits (0 to 15), so each combination of rights
     * hashes differently.
     */
    private static final long[] ZOBRIST_CASTLES = new long[16];
    /**
     * Indexed by the en passant square's column alone.
     */
    private static final long[] ZOBRIST_EP = new long[8];
    private static final long ZOBRIST_BLACK;

    static {
        // A fixed seed makes java.util.Random give the same sequence on every run, so a position's
        // hash key is the same from run to run.
        Random random = new Random(20160318L);
        for (long[] row : ZOBRIST) {
            for (int i = 0; i < 64; i++) {
                row[i] = random.nextLong();
            }
        }
        for (int i = 0; i < 16; i++) {
            ZOBRIST_CASTLES[i] = random.nextLong();
        }
        for (int i = 0; i < 8; i++) {
            ZOBRIST_EP[i] = random.nextLong();
        }
        ZOBRIST_BLACK = random.nextLong();
    }

    /**
     * Column and row offsets fed to step(); each set holds the reverse of every step, which lets
     * isAttacked search outward from the target square with the same tables.
     */
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK_DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private static final int[][] BISHOP_DIRS = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    /**
     * Indexed by square number; 0 is an empty square, any other value a stone whose piece and
     * colour Chess decodes.
     */
    private int[] board = new int[64];
    private int toPlay = Chess.WHITE;
    private int castles;
    /**
     * Square a pawn passed over on a two-square step in the last move, else NO_SQUARE.
     */
    private int epSqi = Chess.NO_SQUARE;
    private int halfMoveClock;
    /**
     * Half moves since move 1 with white to move; the FEN move number is plyNumber / 2 + 1.
     */
    private int plyNumber;
    private Move lastMove;
    /**
     * Snapshots taken before each played move, newest on top; setFen clears it, and a copied
     * position starts with an empty one.
     */
    private final Deque<State> undoStack = new ArrayDeque<>();
    private Listener listener;

    /**
     * Snapshot of every field a move changes; the board is cloned so later moves on the live array
     * leave it intact.
     */
    private static final class State {
        final int[] board;
        final int toPlay, castles, epSqi, halfMoveClock, plyNumber;
        final Move lastMove;

        State(Position p) {
            board = p.board.clone();
            toPlay = p.toPlay;
            castles = p.castles;
            epSqi = p.epSqi;
            halfMoveClock = p.halfMoveClock;
            plyNumber = p.plyNumber;
            lastMove = p.lastMove;
        }
    }

    /** An empty board with white to move; strict positions are checked with validate() when set from FEN. */
    public Position(boolean strict) {
    }

    /** The position of a FEN; throws IllegalArgumentException when the FEN can't be read. */
    public Position(String fen) {
        this(fen, false);
    }

    /** The position of a FEN; when strict, a position that breaks the rules is refused too. */
    public Position(String fen, boolean strict) {
        setFen(fen);
        if (strict) {
            try {
                validate();
            } catch (IllegalPositionException ex) {
                // Turns the checked exception into the unchecked one, so bad text and an illegal
                // position both surface as IllegalArgumentException.
                throw new IllegalArgumentException(ex.getMessage());
            }
        }
    }

    /** A copy of a position (without its history). */
    public Position(Position other) {
        // Locking the source keeps its synchronized methods (setFen, play, undoMove, legalMoves)
        // from changing it halfway through the snapshot.
        synchronized (other) {
            restore(new State(other));
        }
    }

    /** The starting position. */
    public static Position startPosition() {
        return new Position(FenUtils.START_POSITION);
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null stops doMove from
     * telling anyone.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // ---- FEN ----

    /** Sets the position from a FEN; throws IllegalArgumentException when the FEN can't be read. */
    public synchronized void setFen(String fen) {
        if (fen == null) {
            throw new IllegalArgumentException("FEN is null");
        }
        // Fields are split on runs of whitespace; those after the placement are optional and
        // default to white, no castling, no en passant square, half-move clock 0 and move 1.
        String[] parts = fen.trim().split("\\s+");
        // Blank text leaves a single empty row here and is refused by the row count check.
        String[] rows = parts[0].split("/");
        if (rows.length != 8) {
            throw new IllegalArgumentException("FEN needs 8 rows: " + fen);
        }
        // Parsed into locals and copied into the fields only at the end, so an exception leaves
        // the position as it was.
        int[] newBoard = new int[64];
        for (int r = 0; r < 8; r++) {
            // FEN lists the top row first, so FEN row r is board row 7 - r.
            int row = 7 - r;
            int col = 0;
            for (char ch : rows[r].toCharArray()) {
                // A digit skips that many empty squares; a row that ends beyond 8 is caught by the
                // col != 8 check, e.g. "54" reaches 9.
                if (ch >= '1' && ch <= '8') {
                    col += ch - '0';
                } else {
                    int stone = FenUtils.stoneOf(ch);
                    // Refuses a character that names no piece, and a piece after the row is
                    // already full, e.g. "8p".
                    if (stone == 0 || col > 7) {
                        throw new IllegalArgumentException("Bad FEN row '" + rows[r] + "'");
                    }
                    newBoard[Chess.colRowToSqi(col, row)] = stone;
                    col++;
                }
            }
            if (col != 8) {
                throw new IllegalArgumentException("Bad FEN row '" + rows[r] + "'");
            }
        }
        int side = Chess.WHITE;
        if (parts.length > 1) {
            if ("b".equals(parts[1])) {
                side = Chess.BLACK;
            } else if (!"w".equals(parts[1])) {
                throw new IllegalArgumentException("Bad side to move '" + parts[1] + "'");
            }
        }
        int newCastles = 0;
        // A lone '-' means no rights; letters may come in any order, and any letter other than K,
        // Q, k and q is refused.
        if (parts.length > 2 && !"-".equals(parts[2])) {
            for (char ch : parts[2].toCharArray()) {
                switch (ch) {
                    case 'K': newCastles |= WHITE_SHORT_CASTLE; break;
                    case 'Q': newCastles |= WHITE_LONG_CASTLE; break;
                    case 'k': newCastles |= BLACK_SHORT_CASTLE; break;
                    case 'q': newCastles |= BLACK_LONG_CASTLE; break;
                    default: throw new IllegalArgumentException("Bad castles '" + parts[2] + "'");
                }
            }
        }
        int ep = Chess.NO_SQUARE;
        if (parts.length > 3 && !"-".equals(parts[3])) {
            // Only that the text names a square is checked, not which row it is on.
            ep = Chess.strToSqi(parts[3]);
            if (ep == Chess.NO_SQUARE) {
                throw new IllegalArgumentException("Bad en passant square '" + parts[3] + "'");
            }
        }
        int halfMoves = 0, moveNumber = 1;
        try {
            if (parts.length > 4) {
                halfMoves = Integer.parseInt(parts[4]);
            }
            if (parts.length > 5) {
                // A move number below 1 is raised to 1, which keeps the derived ply number from
                // going negative.
                moveNumber = Math.max(1, Integer.parseInt(parts[5]));
            }
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Bad move counters in " + fen);
        }
        board = newBoard;
        toPlay = side;
        castles = newCastles;
        epSqi = ep;
        halfMoveClock = halfMoves;
        // With black stored as 1, move 10 with black to move gives 18 + 1 = 19 plies, and toFen
        // prints 19 / 2 + 1 = 10.
        plyNumber = (moveNumber - 1) * 2 + side;
        // Moves played before a new FEN can no longer be taken back.
        lastMove = null;
        undoStack.clear();
    }

    /** FEN of the position. */
    @Override
    public synchronized String toFen() {
        StringBuilder sb = new StringBuilder();
        // Rows run from 7 down to 0 to match FEN order; runs of empty squares are written as one
        // digit before the next stone or at the row end, e.g. three empties, a black pawn, four
        // empties give "3p4".
        for (int row = 7; row >= 0; row--) {
            int empty = 0;
            for (int col = 0; col < 8; col++) {
                int stone = board[Chess.colRowToSqi(col, row)];
                if (stone == 0) {
                    empty++;
                } else {
                    if (empty > 0) {
                        sb.append(empty);
                        empty = 0;
                    }
                    sb.append(FenUtils.fenCharOf(stone));
                }
            }
            if (empty > 0) {
                sb.append(empty);
            }
            if (row > 0) {
                sb.append('/');
            }
        }
        // Castling letters come out in the fixed order KQkq, whatever order setFen read them in.
        sb.append(toPlay == Chess.WHITE ? " w " : " b ");
        if (castles == 0) {
            sb.append('-');
        } else {
            if ((castles & WHITE_SHORT_CASTLE) != 0) sb.append('K');
            if ((castles & WHITE_LONG_CASTLE) != 0) sb.append('Q');
            if ((castles & BLACK_SHORT_CASTLE) != 0) sb.append('k');
            if ((castles & BLACK_LONG_CASTLE) != 0) sb.append('q');
        }
        sb.append(' ').append(epSqi == Chess.NO_SQUARE ? "-" : Chess.sqiToStr(epSqi));
        // The move number is derived from the ply number; the half-move clock is written as
        // stored.
        sb.append(' ').append(halfMoveClock).append(' ').append(plyNumber / 2 + 1);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toFen();
    }

    /** Whether this is the starting position. */
    public boolean isStartPosition() {
        // The whole FEN is compared, counters included, so the start placement with another move
        // number or half-move clock does not count.
        return toFen().equals(FenUtils.START_POSITION);
    }

    // ---- squares and stones ----

    /** Stone on a square. */
    public int getStone(int sqi) {
        // No range check: sqi must be 0 to 63.
        return board[sqi];
    }

    /** Piece on a square. */
    public int getPiece(int sqi) {
        return Chess.stoneToPiece(board[sqi]);
    }

    /** Puts a stone (0 empties the square). */
    public void setStone(int sqi, int stone) {
        // Writes straight to the board; castling rights, en passant square and undo stack stay as
        // they are, and validate() is not run.
        board[sqi] = stone;
    }

    /** Whether a square holds a stone. */
    public boolean isOccupied(int sqi) {
        return board[sqi] != 0;
    }

    /** Squares holding a stone, as bits. */
    public long getStoneBits(int stone) {
        // Bit n is set when square n holds exactly this stone.
        long bits = 0L;
        for (int sqi = 0; sqi < 64; sqi++) {
            if (board[sqi] == stone) {
                bits |= 1L << sqi;
            }
        }
        return bits;
    }

    /** Lowest square of a bit set. */
    public static int lowestSquare(long bits) {
        // Returns 64 for an empty set, since Long.numberOfTrailingZeros(0) is 64.
        return Long.numberOfTrailingZeros(bits);
    }

    /** Number of pieces of a kind and colour on the board. */
    public int countPieces(int piece, int color) {
        return Long.bitCount(getStoneBits(Chess.pieceToStone(piece, color)));
    }

    /** Side to move. */
    public int getToPlay() {
        return toPlay;
    }

    /** Sets the side to move. */
    public void setToPlay(int color) {
        toPlay = color;
        // Cleared because the en passant square only belongs to the side to move right after the
        // double step.
        epSqi = Chess.NO_SQUARE;
    }

    /** Gives the move to the other side. */
    public void toggleToPlay() {
        setToPlay(1 - toPlay);
    }

    /** Castling rights (see the *_CASTLE bits). */
    public int getCastles() {
        return castles;
    }

    public int getEpSquare() {
        return epSqi;
    }

    /** Plies played since move 1 with white to move. */
    public int getPlyNumber() {
        return plyNumber;
    }

    /** Move that led here, or null. */
    public Move getLastMove() {
        return lastMove;
    }

    /** 64-bit hash of the stones, side to move, castles and en passant square. */
    public long getHashKey() {
        // Half-move clock and ply number don't enter the key, so the same placement reached at
        // different moves hashes alike.
        long hash = 0L;
        for (int sqi = 0; sqi < 64; sqi++) {
            if (board[sqi] != 0) {
                hash ^= ZOBRIST[board[sqi] + 6][sqi];
            }
        }
        // castles is used as an index, so it must stay within the four bits (0 to 15).
        hash ^= ZOBRIST_CASTLES[castles];
        if (epSqi != Chess.NO_SQUARE) {
            hash ^= ZOBRIST_EP[Chess.sqiToCol(epSqi)];
        }
        if (toPlay == Chess.BLACK) {
            hash ^= ZOBRIST_BLACK;
        }
        return hash;
    }

    @Override
    public int hashCode() {
        long hash = getHashKey();
        // Folds the 64-bit key into 32 bits by XORing its halves.
        return (int) (hash ^ (hash >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by hash key, so it covers the same fields as getHashKey and ignores the
        // counters and last move.
        return obj instanceof Position && ((Position) obj).getHashKey() == getHashKey();
    }

    /** Checks the position against the rules; throws when it breaks one. */
    public void validate() throws IllegalPositionException {
        // Counts by stone, so a colour with no king or with two kings both fail.
        if (countPieces(Chess.KING, Chess.WHITE) != 1 || countPieces(Chess.KING, Chess.BLACK) != 1) {
            throw new IllegalPositionException("Each side needs one king");
        }
        for (int col = 0; col < 8; col++) {
            // board[col] is row 0 and board[56 + col] is row 7, squares being numbered row * 8 +
            // col.
            if (Chess.stoneToPiece(board[col]) == Chess.PAWN || Chess.stoneToPiece(board[56 + col]) == Chess.PAWN) {
                throw new IllegalPositionException("Pawn on the first or last row");
            }
        }
        // If the side to move could capture the other king, the position cannot arise in play.
        if (isAttacked(kingSquare(1 - toPlay), toPlay)) {
            throw new IllegalPositionException("The side not to move is in check");
        }
    }

    // ---- attacks ----

    private int kingSquare(int color) {
        // Returns the first king found scanning from square 0, or NO_SQUARE when the colour has
        // none.
        int king = Chess.pieceToStone(Chess.KING, color);
        for (int sqi = 0; sqi < 64; sqi++) {
            if (board[sqi] == king) {
                return sqi;
            }
        }
        return Chess.NO_SQUARE;
    }

    /**
     * Returns NO_SQUARE when the column or row leaves 0 to 7, so steps never wrap from one board
     * edge to the other.
     */
    private static int step(int sqi, int dc, int dr) {
        int col = Chess.sqiToCol(sqi) + dc, row = Chess.sqiToRow(sqi) + dr;
        return col < 0 || col > 7 || row < 0 || row > 7 ? Chess.NO_SQUARE : Chess.colRowToSqi(col, row);
    }

    /** Whether a square is attacked by a side. */
    private boolean isAttacked(int sqi, int byColor) {
        // A missing king (NO_SQUARE from kingSquare) counts as not attacked, so isCheck is false
        // then.
        if (sqi == Chess.NO_SQUARE) {
            return false;
        }
        // Looks backwards along the attacker's pawn direction: a white pawn attacking a square
        // stands one row below it, hence -1 for white.
        int dir = byColor == Chess.WHITE ? -1 : 1;
        for (int dc = -1; dc <= 1; dc += 2) {
            int from = step(sqi, dc, dir);
            if (from != Chess.NO_SQUARE && board[from] == Chess.pieceToStone(Chess.PAWN, byColor)) {
                return true;
            }
        }
        for (int[] s : KNIGHT_STEPS) {
            int from = step(sqi, s[0], s[1]);
            if (from != Chess.NO_SQUARE && board[from] == Chess.pieceToStone(Chess.KNIGHT, byColor)) {
                return true;
            }
        }
        for (int[] s : KING_STEPS) {
            int from = step(sqi, s[0], s[1]);
            if (from != Chess.NO_SQUARE && board[from] == Chess.pieceToStone(Chess.KING, byColor)) {
                return true;
            }
        }
        // Queens are found by both calls, since slides accepts a queen as well as the given piece.
        return slides(sqi, ROOK_DIRS, Chess.ROOK, byColor) || slides(sqi, BISHOP_DIRS, Chess.BISHOP, byColor);
    }

    private boolean slides(int sqi, int[][] dirs, int piece, int byColor) {
        for (int[] dir : dirs) {
            int to = step(sqi, dir[0], dir[1]);
            while (to != Chess.NO_SQUARE) {
                int stone = board[to];
                // The first stone on a ray ends it: it attacks if it is of byColor and a matching
                // slider, otherwise it blocks.
                if (stone != 0) {
                    if (Chess.stoneToColor(stone) == byColor && (Chess.stoneToPiece(stone) == piece || Chess.stoneToPiece(stone) == Chess.QUEEN)) {
                        return true;
                    }
                    break;
                }
                to = step(to, dir[0], dir[1]);
            }
        }
        return false;
    }

    /** Whether the side to move is in check. */
    public boolean isCheck() {
        return isAttacked(kingSquare(toPlay), 1 - toPlay);
    }

    /** Whether the side to move is mated. */
    public boolean isMate() {
        // isMate, isStalemate and isMateOrStalemate each generate the full legal move list.
        return isCheck() && getLegalMoves().length == 0;
    }

    /** Whether the side to move is stalemated. */
    public boolean isStalemate() {
        return !isCheck() && getLegalMoves().length == 0;
    }

    /** Whether the game is over on the board (mate or stalemate). */
    public boolean isMateOrStalemate() {
        return getLegalMoves().length == 0;
    }

    // ---- move generation ----

    private void addPawnMoves(List<Character> moves, int from) {
        // dir is the forward row step, lastRow the promotion row, startRow the row from which a
        // double step is allowed.
        int dir = toPlay == Chess.WHITE ? 1 : -1;
        int lastRow = toPlay == Chess.WHITE ? 7 : 0;
        int startRow = toPlay == Chess.WHITE ? 1 : 6;
        int to = step(from, 0, dir);
        if (to != Chess.NO_SQUARE && board[to] == 0) {
            addPawnMove(moves, from, to, lastRow);
            int to2 = step(to, 0, dir);
            // Nested inside the single-step branch, so the double step also needs the first square
            // empty; to2 is on the board because from is on the start row.
            if (Chess.sqiToRow(from) == startRow && board[to2] == 0) {
                moves.add(Move.create(from, to2, 0));
            }
        }
        for (int dc = -1; dc <= 1; dc += 2) {
            to = step(from, dc, dir);
            if (to == Chess.NO_SQUARE) {
                continue;
            }
            // A diagonal step onto an opposing stone is a capture; onto an empty square it is only
            // played as en passant, on the en passant square.
            if (board[to] != 0 && Chess.stoneToColor(board[to]) != toPlay) {
                addPawnMove(moves, from, to, lastRow);
            } else if (to == epSqi && board[to] == 0) {
                moves.add(Move.createEnPassant(from, to));
            }
        }
    }

    private static void addPawnMove(List<Character> moves, int from, int to, int lastRow) {
        if (Chess.sqiToRow(to) == lastRow) {
            // One promotion for each piece code from QUEEN down to KNIGHT.
            for (int piece = Chess.QUEEN; piece >= Chess.KNIGHT; piece--) {
                moves.add(Move.createPromotion(from, to, piece));
            }
        } else {
            moves.add(Move.create(from, to, 0));
        }
    }

    /**
     * Without slide each direction gives at most one square; with slide it walks to the edge or a
     * stone, adding an opposing stone as a capture and stopping before an own one.
     */
    private void addSteps(List<Character> moves, int from, int[][] steps, boolean slide) {
        for (int[] s : steps) {
            int to = step(from, s[0], s[1]);
            while (to != Chess.NO_SQUARE) {
                if (board[to] != 0) {
                    if (Chess.stoneToColor(board[to]) != toPlay) {
                        moves.add(Move.create(from, to, 0));
                    }
                    break;
                }
                moves.add(Move.create(from, to, 0));
                if (!slide) {
                    break;
                }
                to = step(to, s[0], s[1]);
            }
        }
    }

    private void addCastles(List<Character> moves, int from) {
        int row = toPlay == Chess.WHITE ? 0 : 7;
        // Castling is only tried for a king on its home square (column 4) and never while in
        // check.
        if (from != Chess.colRowToSqi(4, row) || isCheck()) {
            return;
        }
        int shortRight = toPlay == Chess.WHITE ? WHITE_SHORT_CASTLE : BLACK_SHORT_CASTLE;
        int longRight = toPlay == Chess.WHITE ? WHITE_LONG_CASTLE : BLACK_LONG_CASTLE;
        int rook = Chess.pieceToStone(Chess.ROOK, toPlay);
        // Needs the right, the own rook still in the corner, empty squares between and an
        // unattacked square for the king to cross; the king's landing square is tested later by
        // the legality filter in legalMoves.
        if ((castles & shortRight) != 0 && board[Chess.colRowToSqi(7, row)] == rook
                && board[Chess.colRowToSqi(5, row)] == 0 && board[Chess.colRowToSqi(6, row)] == 0
                && !isAttacked(Chess.colRowToSqi(5, row), 1 - toPlay)) {
            moves.add(Move.createShortCastle(from, Chess.colRowToSqi(6, row)));
        }
        // Column 1 must be empty but may be attacked: the king crosses only column 3 and lands on
        // column 2.
        if ((castles & longRight) != 0 && board[Chess.colRowToSqi(0, row)] == rook
                && board[Chess.colRowToSqi(1, row)] == 0 && board[Chess.colRowToSqi(2, row)] == 0 && board[Chess.colRowToSqi(3, row)] == 0
                && !isAttacked(Chess.colRowToSqi(3, row), 1 - toPlay)) {
            moves.add(Move.createLongCastle(from, Chess.colRowToSqi(2, row)));
        }
    }

    /**
     * Holds the position's lock while generating and filtering, the same lock setFen, toFen, play
     * and undoMove take.
     */
    private synchronized List<Character> legalMoves() {
        List<Character> pseudo = new ArrayList<>();
        for (int from = 0; from < 64; from++) {
            int stone = board[from];
            if (stone == 0 || Chess.stoneToColor(stone) != toPlay) {
                continue;
            }
            switch (Chess.stoneToPiece(stone)) {
                case Chess.PAWN: addPawnMoves(pseudo, from); break;
                case Chess.KNIGHT: addSteps(pseudo, from, KNIGHT_STEPS, false); break;
                case Chess.BISHOP: addSteps(pseudo, from, BISHOP_DIRS, true); break;
                case Chess.ROOK: addSteps(pseudo, from, ROOK_DIRS, true); break;
                case Chess.QUEEN: addSteps(pseudo, from, BISHOP_DIRS, true); addSteps(pseudo, from, ROOK_DIRS, true); break;
                case Chess.KING: addSteps(pseudo, from, KING_STEPS, false); addCastles(pseudo, from); break;
                default: break;
            }
        }
        List<Character> legal = new ArrayList<>();
        // Saved before the loop because makeMove flips the probe's side to move.
        int mover = toPlay;
        // Each move is tried on a copy, so that asking for the legal moves leaves this position and
        // its take-back stack untouched: the analysis screen's opening lookup walks the game on its
        // own thread while the engine's lines ask for the legal moves on the main thread. The lock
        // keeps the copy from reading a move or FEN half set.
        Position probe = new Position(this);
        for (char move : pseudo) {
            probe.makeMove(move);
            // The king square is looked up after each move, so king moves are judged on the king's
            // new square.
            if (!probe.isAttacked(probe.kingSquare(mover), 1 - mover)) {
                legal.add(move);
            }
            // Restores the probe before the next move is tried.
            probe.takeBack();
        }
        return legal;
    }

    private static char[] toArray(List<Character> moves) {
        char[] array = new char[moves.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = moves.get(i);
        }
        return array;
    }

    /** All legal moves. */
    public char[] getLegalMoves() {
        return toArray(legalMoves());
    }

    /** Legal moves that capture. */
    public char[] getCaptureMoves() {
        List<Character> captures = new ArrayList<>();
        for (char move : legalMoves()) {
            // Reads the target on this position, which legalMoves leaves unchanged; en passant is
            // added because its target square is empty.
            if (board[Move.toSqi(move)] != 0 || Move.isEnPassant(move)) {
                captures.add(move);
            }
        }
        return toArray(captures);
    }

    /** Legal moves from a square. */
    public List<Character> getMovesFrom(int sqi) {
        List<Character> moves = new ArrayList<>();
        for (char move : legalMoves()) {
            if (Move.fromSqi(move) == sqi) {
                moves.add(move);
            }
        }
        return moves;
    }

    /** Legal moves onto the square a move went to (the recaptures after it). */
    public char[] getRecaptures(char move) {
        List<Character> moves = new ArrayList<>();
        for (char m : legalMoves()) {
            // Only the target square is compared; the given move need not be legal here.
            if (Move.toSqi(m) == Move.toSqi(move)) {
                moves.add(m);
            }
        }
        return toArray(moves);
    }

    /** Legal move from a square to a square (with a promotion piece, or 0), ILLEGAL_MOVE if none. */
    public char getMove(int from, int to, int promoPiece) {
        for (char move : legalMoves()) {
            // promoPiece is ignored for non-promotions; for a promotion it must match, so from and
            // to alone never select one.
            if (Move.fromSqi(move) == from && Move.toSqi(move) == to
                    && (!Move.isPromotion(move) || Move.promotionPiece(move) == promoPiece)) {
                return move;
            }
        }
        return Move.ILLEGAL_MOVE;
    }

    // ---- playing moves ----

    private void makeMove(char move) {
        // Snapshot first, so takeBack restores every field exactly.
        undoStack.push(new State(this));
        int from = Move.fromSqi(move), to = Move.toSqi(move);
        int stone = board[from];
        // Worked out before the board changes, while the target still holds the captured stone.
        boolean capture = board[to] != 0 || Move.isEnPassant(move);
        // The promoted piece takes the mover's colour, read before toPlay flips at the end.
        board[to] = Move.isPromotion(move) ? Chess.pieceToStone(Move.promotionPiece(move), toPlay) : stone;
        board[from] = 0;
        if (Move.isEnPassant(move)) {
            // The captured pawn stands on the target's column and the mover's starting row, not on
            // the target square.
            board[Chess.colRowToSqi(Chess.sqiToCol(to), Chess.sqiToRow(from))] = 0;
        } else if (Move.isShortCastle(move)) {
            // Short castle: the king lands on column 6 and the rook goes from column 7 (to + 1) to
            // column 5 (to - 1).
            board[to - 1] = board[to + 1];
            board[to + 1] = 0;
        } else if (Move.isLongCastle(move)) {
            // Long castle: the king lands on column 2 and the rook goes from column 0 (to - 2) to
            // column 3 (to + 1).
            board[to + 1] = board[to - 2];
            board[to - 2] = 0;
        }
        // Leaving or landing on a king or rook home square drops the rights tied to it, e.g. a
        // capture landing on square 63 clears black's short castle.
        castles &= ~(rightsLost(from) | rightsLost(to));
        // A pawn moving 16 squares moved two rows, and the passed square is the average, e.g. 12
        // to 28 gives 20.
        epSqi = Chess.stoneToPiece(stone) == Chess.PAWN && Math.abs(to - from) == 16 ? (from + to) / 2 : Chess.NO_SQUARE;
        // Reset on a capture or any pawn move, else counted up.
        halfMoveClock = capture || Chess.stoneToPiece(stone) == Chess.PAWN ? 0 : halfMoveClock + 1;
        plyNumber++;
        toPlay = 1 - toPlay;
    }

    /**
     * Maps the corner and king home squares (0, 4, 7, 56, 60, 63) to the rights that depend on the
     * piece standing there.
     */
    private static int rightsLost(int sqi) {
        switch (sqi) {
            case 0: return WHITE_LONG_CASTLE;
            case 4: return WHITE_LONG_CASTLE | WHITE_SHORT_CASTLE;
            case 7: return WHITE_SHORT_CASTLE;
            case 56: return BLACK_LONG_CASTLE;
            case 60: return BLACK_LONG_CASTLE | BLACK_SHORT_CASTLE;
            case 63: return BLACK_SHORT_CASTLE;
            default: return 0;
        }
    }

    private void takeBack() {
        restore(undoStack.pop());
    }

    private void restore(State state) {
        // Takes over the snapshot's board array itself rather than a copy.
        board = state.board;
        toPlay = state.toPlay;
        castles = state.castles;
        epSqi = state.epSqi;
        halfMoveClock = state.halfMoveClock;
        plyNumber = state.plyNumber;
        lastMove = state.lastMove;
    }

    /** Plays a legal move without telling the listener and returns it as a Move. */
    public synchronized Move play(char move) throws IllegalMoveException {
        // Generated first, both to check the move and to find rival pieces for disambiguation.
        List<Character> legal = legalMoves();
        // A null move skips the legality check: it passes the turn and clears the en passant
        // square, keeping the board and half-move clock.
        if (move == Move.NULL_MOVE) {
            undoStack.push(new State(this));
            epSqi = Chess.NO_SQUARE;
            plyNumber++;
            toPlay = 1 - toPlay;
            // Built after the flip, so isCheck tests the side now to move and toPlay == BLACK
            // marks white as the side that passed.
            lastMove = new Move(move, Chess.NO_PIECE, false, isCheck(), false, toPlay == Chess.BLACK, null);
            return lastMove;
        }
        if (!legal.contains(move)) {
            throw new IllegalMoveException(move);
        }
        int from = Move.fromSqi(move), to = Move.toSqi(move);
        int piece = Chess.stoneToPiece(board[from]);
        boolean capture = board[to] != 0 || Move.isEnPassant(move);
        boolean white = toPlay == Chess.WHITE;
        String disambiguation = "";
        if (piece == Chess.PAWN) {
            // Pawn captures carry the letter of the column they left.
            disambiguation = capture ? String.valueOf(Chess.colToChar(Chess.sqiToCol(from))) : "";
        } else if (piece != Chess.KING) {
            boolean other = false, sameCol = false, sameRow = false;
            for (char m : legal) {
                int f = Move.fromSqi(m);
                // Finds another piece of the same kind that can also reach the target.
                if (m != move && Move.toSqi(m) == to && f != from && Chess.stoneToPiece(board[f]) == piece) {
                    other = true;
                    sameCol |= Chess.sqiToCol(f) == Chess.sqiToCol(from);
                    sameRow |= Chess.sqiToRow(f) == Chess.sqiToRow(from);
                }
            }
            // Column letter if it tells them apart, else row digit, else the whole square; e.g.
            // rooks on a1 and h1 both reaching d1 differ in column, so the a1 rook gets "a".
            if (other) {
                if (!sameCol) {
                    disambiguation = String.valueOf(Chess.colToChar(Chess.sqiToCol(from)));
                } else if (!sameRow) {
                    disambiguation = String.valueOf(Chess.rowToChar(Chess.sqiToRow(from)));
                } else {
                    disambiguation = Chess.sqiToStr(from);
                }
            }
        }
        makeMove(move);
        boolean check = isCheck();
        // legalMoves now runs for the opponent, so check with no legal reply means mate.
        boolean mate = check && legalMoves().isEmpty();
        lastMove = new Move(move, piece, capture, check, mate, white, disambiguation);
        return lastMove;
    }

    /** Plays a move; throws when it is not legal here. */
    public void doMove(char move) throws IllegalMoveException {
        Move played = play(move);
        // Told after the move is on the board, with the Move that play built.
        if (listener != null) {
            listener.moveDone(this, played);
        }
    }

    /** Plays a move given as a Move (its code decides). */
    public void doMove(Move move) throws IllegalMoveException {
        doMove(move.getCode());
    }

    /** Takes back the last move played on this position. */
    public synchronized void undoMove() {
        // Does nothing when no move can be taken back, as right after setFen or on a fresh copy.
        if (!undoStack.isEmpty()) {
            takeBack();
        }
    }
}
