package galtetix.move;

import galtetix.Chess;

/**
 * A move. Its short code (a char) holds the to square in bits 0-5, the from square in bits 6-11
 * and the kind of move in bits 12-15; a Move object adds what the position knew when the move was
 * played (moving piece, capture, check, mate, disambiguation) and gives its SAN text.
 */
public class Move {

    public static final char ILLEGAL_MOVE = 0;
    public static final char NULL_MOVE = (char) (8 << 12);

    private static final int NORMAL = 0, SHORT_CASTLE = 1, LONG_CASTLE = 2, EN_PASSANT = 3, PROMOTION = 3;

    private final char code;
    private final int piece;
    private final boolean capture, check, mate, whiteMove;
    private final String disambiguation;

    public Move(char code, int piece, boolean capture, boolean check, boolean mate, boolean whiteMove,
                String disambiguation) {
        this.code = code;
        this.piece = piece;
        this.capture = capture;
        this.check = check;
        this.mate = mate;
        this.whiteMove = whiteMove;
        this.disambiguation = disambiguation == null ? "" : disambiguation;
    }

    // ---- short move codes ----

    public static char create(int from, int to, int kind) {
        return (char) ((kind << 12) | (from << 6) | to);
    }

    /** Code of a promotion to a piece (KNIGHT to QUEEN). */
    public static char createPromotion(int from, int to, int promoPiece) {
        return create(from, to, PROMOTION + promoPiece);
    }

    public static char createShortCastle(int from, int to) {
        return create(from, to, SHORT_CASTLE);
    }

    public static char createLongCastle(int from, int to) {
        return create(from, to, LONG_CASTLE);
    }

    public static char createEnPassant(int from, int to) {
        return create(from, to, EN_PASSANT);
    }

    private static int kind(char code) {
        return code >> 12;
    }

    /** From square of a code. */
    public static int e(char code) {
        return (code >> 6) & 63;
    }

    /** To square of a code. */
    public static int t(char code) {
        return code & 63;
    }

    /** Whether a code is a promotion. */
    public static boolean F(char code) {
        int kind = kind(code);
        return kind > PROMOTION && kind <= PROMOTION + Chess.QUEEN;
    }

    /** Promotion piece of a code, NO_PIECE when it is no promotion. */
    public static int promotionPiece(char code) {
        return F(code) ? kind(code) - PROMOTION : Chess.NO_PIECE;
    }

    /** Whether a code is an en passant capture. */
    public static boolean y(char code) {
        return kind(code) == EN_PASSANT;
    }

    /** Whether a code is a castle. */
    public static boolean v(char code) {
        return kind(code) == SHORT_CASTLE || kind(code) == LONG_CASTLE;
    }

    public static boolean isShortCastle(char code) {
        return kind(code) == SHORT_CASTLE;
    }

    public static boolean isLongCastle(char code) {
        return kind(code) == LONG_CASTLE;
    }

    /** Whether a code stands for a move at all (not ILLEGAL_MOVE). */
    public static boolean K(char code) {
        return code != ILLEGAL_MOVE;
    }

    /** UCI text of a code, e.g. "e2e4" or "e7e8q". */
    public static String r(char code) {
        if (code == NULL_MOVE) {
            return "0000";
        }
        if (!K(code)) {
            return "illegal";
        }
        String uci = Chess.p(e(code)) + Chess.p(t(code));
        if (F(code)) {
            uci += Chess.j(promotionPiece(code), Chess.BLACK);
        }
        return uci;
    }

    /** UCI text of a move. */
    public static String p(Move move) {
        return move == null ? null : r(move.code);
    }

    // ---- the move object ----

    public char o() {
        return code;
    }

    public int d() {
        return e(code);
    }

    public int s() {
        return t(code);
    }

    /** Moving piece. */
    public int g() {
        return piece;
    }

    public boolean u() {
        return capture;
    }

    public boolean x() {
        return check;
    }

    public boolean isMate() {
        return mate;
    }

    /** Column written in the SAN to tell the moving piece apart (pawn captures too), or -1. */
    public int b() {
        for (int i = 0; i < disambiguation.length(); i++) {
            int col = Chess.a(disambiguation.charAt(i));
            if (col >= 0) {
                return col;
            }
        }
        return -1;
    }

    public boolean E() {
        return F(code);
    }

    public int i() {
        return promotionPiece(code);
    }

    public boolean G() {
        return isShortCastle(code);
    }

    public boolean z() {
        return isLongCastle(code);
    }

    public boolean C() {
        return code == NULL_MOVE;
    }

    /** Whether white made the move. */
    public boolean L() {
        return whiteMove;
    }

    /** Text of the move: 0 gives SAN ("Nf3"), any other type long algebraic ("Ng1-f3"). */
    public String M(int notationType) {
        if (notationType == 0 || C() || G() || z()) {
            return toString();
        }
        StringBuilder sb = new StringBuilder();
        if (piece != Chess.PAWN) {
            sb.append(Chess.i(piece));
        }
        sb.append(Chess.p(d())).append(capture ? 'x' : '-').append(Chess.p(s()));
        appendSuffix(sb);
        return sb.toString();
    }

    private void appendSuffix(StringBuilder sb) {
        if (E()) {
            sb.append('=').append(Chess.i(i()));
        }
        if (mate) {
            sb.append('#');
        } else if (check) {
            sb.append('+');
        }
    }

    @Override
    public String toString() {
        if (C()) {
            return "--";
        }
        StringBuilder sb = new StringBuilder();
        if (G()) {
            sb.append("O-O");
        } else if (z()) {
            sb.append("O-O-O");
        } else {
            if (piece == Chess.PAWN) {
                if (capture) {
                    sb.append(Chess.d(Chess.n(d())));
                }
            } else {
                sb.append(Chess.i(piece)).append(disambiguation);
            }
            if (capture) {
                sb.append('x');
            }
            sb.append(Chess.p(s()));
        }
        appendSuffix(sb);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Move && ((Move) obj).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
