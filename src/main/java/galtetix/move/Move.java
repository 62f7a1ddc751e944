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
    public static int fromSqi(char code) {
        return (code >> 6) & 63;
    }

    /** To square of a code. */
    public static int toSqi(char code) {
        return code & 63;
    }

    /** Whether a code is a promotion. */
    public static boolean isPromotion(char code) {
        int kind = kind(code);
        return kind > PROMOTION && kind <= PROMOTION + Chess.QUEEN;
    }

    /** Promotion piece of a code, NO_PIECE when it is no promotion. */
    public static int promotionPiece(char code) {
        return isPromotion(code) ? kind(code) - PROMOTION : Chess.NO_PIECE;
    }

    /** Whether a code is an en passant capture. */
    public static boolean isEnPassant(char code) {
        return kind(code) == EN_PASSANT;
    }

    /** Whether a code is a castle. */
    public static boolean isCastle(char code) {
        return kind(code) == SHORT_CASTLE || kind(code) == LONG_CASTLE;
    }

    public static boolean isShortCastle(char code) {
        return kind(code) == SHORT_CASTLE;
    }

    public static boolean isLongCastle(char code) {
        return kind(code) == LONG_CASTLE;
    }

    /** Whether a code stands for a move at all (not ILLEGAL_MOVE). */
    public static boolean isValid(char code) {
        return code != ILLEGAL_MOVE;
    }

    /** UCI text of a code, e.g. "e2e4" or "e7e8q". */
    public static String toUci(char code) {
        if (code == NULL_MOVE) {
            return "0000";
        }
        if (!isValid(code)) {
            return "illegal";
        }
        String uci = Chess.sqiToStr(fromSqi(code)) + Chess.sqiToStr(toSqi(code));
        if (isPromotion(code)) {
            uci += Chess.pieceToChar(promotionPiece(code), Chess.BLACK);
        }
        return uci;
    }

    /** UCI text of a move. */
    public static String toUci(Move move) {
        return move == null ? null : toUci(move.code);
    }

    // ---- the move object ----

    public char getCode() {
        return code;
    }

    public int getFromSqi() {
        return fromSqi(code);
    }

    public int getToSqi() {
        return toSqi(code);
    }

    /** Moving piece. */
    public int getMovingPiece() {
        return piece;
    }

    public boolean isCapture() {
        return capture;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isMate() {
        return mate;
    }

    /** Column written in the SAN to tell the moving piece apart (pawn captures too), or -1. */
    public int getDisambiguationCol() {
        for (int i = 0; i < disambiguation.length(); i++) {
            int col = Chess.charToCol(disambiguation.charAt(i));
            if (col >= 0) {
                return col;
            }
        }
        return -1;
    }

    public boolean isPromotion() {
        return isPromotion(code);
    }

    public int getPromotionPiece() {
        return promotionPiece(code);
    }

    public boolean isShortCastle() {
        return isShortCastle(code);
    }

    public boolean isLongCastle() {
        return isLongCastle(code);
    }

    public boolean isNullMove() {
        return code == NULL_MOVE;
    }

    /** Whether white made the move. */
    public boolean isWhiteMove() {
        return whiteMove;
    }

    /** Text of the move: 0 gives SAN ("Nf3"), any other type long algebraic ("Ng1-f3"). */
    public String toNotation(int notationType) {
        if (notationType == 0 || isNullMove() || isShortCastle() || isLongCastle()) {
            return toString();
        }
        StringBuilder sb = new StringBuilder();
        if (piece != Chess.PAWN) {
            sb.append(Chess.pieceToStr(piece));
        }
        sb.append(Chess.sqiToStr(getFromSqi())).append(capture ? 'x' : '-').append(Chess.sqiToStr(getToSqi()));
        appendSuffix(sb);
        return sb.toString();
    }

    private void appendSuffix(StringBuilder sb) {
        if (isPromotion()) {
            sb.append('=').append(Chess.pieceToStr(getPromotionPiece()));
        }
        if (mate) {
            sb.append('#');
        } else if (check) {
            sb.append('+');
        }
    }

    @Override
    public String toString() {
        if (isNullMove()) {
            return "--";
        }
        StringBuilder sb = new StringBuilder();
        if (isShortCastle()) {
            sb.append("O-O");
        } else if (isLongCastle()) {
            sb.append("O-O-O");
        } else {
            if (piece == Chess.PAWN) {
                if (capture) {
                    sb.append(Chess.colToChar(Chess.sqiToCol(getFromSqi())));
                }
            } else {
                sb.append(Chess.pieceToStr(piece)).append(disambiguation);
            }
            if (capture) {
                sb.append('x');
            }
            sb.append(Chess.sqiToStr(getToSqi()));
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
