package galtetix;

/**
 * Constants and conversions of the chess model: squares, colours, pieces and stones.
 * A square index (sqi) is row * 8 + col, so a1 is 0, h1 is 7 and h8 is 63.
 * A stone is a piece with a colour: white stones are negative, black stones positive.
 */
public final class Chess {

    public static final int WHITE = 0, BLACK = 1, NOBODY = -1;

    public static final int NO_PIECE = 0, KNIGHT = 1, BISHOP = 2, ROOK = 3, QUEEN = 4, PAWN = 5, KING = 6;

    public static final int NO_SQUARE = -1;

    private static final String PIECE_CHARS = " NBRQPK";

    private Chess() {
    }

    /** Column of a file character ('a' to 'h'), -1 for any other. */
    public static int charToCol(char ch) {
        return ch >= 'a' && ch <= 'h' ? ch - 'a' : -1;
    }

    /** Piece of an upper case piece character, NO_PIECE for any other. */
    public static int charToPiece(char ch) {
        int index = PIECE_CHARS.indexOf(ch);
        return index > 0 ? index : NO_PIECE;
    }

    /** Row of a rank character ('1' to '8'), -1 for any other. */
    public static int charToRow(char ch) {
        return ch >= '1' && ch <= '8' ? ch - '1' : -1;
    }

    /** File character of a column. */
    public static char colToChar(int col) {
        return (char) ('a' + col);
    }

    /** Square index of a column and a row. */
    public static int colRowToSqi(int col, int row) {
        return row * 8 + col;
    }

    /** Colour of a square: 0 for the light squares, 1 for the dark ones (a1 is dark). */
    public static int squareColor(int sqi) {
        return (sqiToCol(sqi) + sqiToRow(sqi)) % 2 == 0 ? 1 : 0;
    }

    /** Upper case character of a piece as a string. */
    public static String pieceToStr(int piece) {
        return String.valueOf(PIECE_CHARS.charAt(piece));
    }

    /** Character of a piece for a colour: upper case for white, lower case for black. */
    public static char pieceToChar(int piece, int color) {
        char ch = PIECE_CHARS.charAt(piece);
        return color == BLACK ? Character.toLowerCase(ch) : ch;
    }

    /** Stone of a piece and a colour. */
    public static int pieceToStone(int piece, int color) {
        return color == WHITE ? -piece : piece;
    }

    /** Move number of a ply (ply 0 and 1 are move 1). */
    public static int plyToMoveNumber(int ply) {
        return ply / 2 + 1;
    }

    /** Rank character of a row. */
    public static char rowToChar(int row) {
        return (char) ('1' + row);
    }

    /** Column of a square index. */
    public static int sqiToCol(int sqi) {
        return sqi % 8;
    }

    /** Row of a square index. */
    public static int sqiToRow(int sqi) {
        return sqi / 8;
    }

    /** Name of a square, e.g. "e4"; "-" for no square. */
    public static String sqiToStr(int sqi) {
        if (sqi < 0 || sqi > 63) {
            return "-";
        }
        return String.valueOf(colToChar(sqiToCol(sqi))) + rowToChar(sqiToRow(sqi));
    }

    /** Colour of a stone, NOBODY for an empty square. */
    public static int stoneToColor(int stone) {
        return stone < 0 ? WHITE : stone > 0 ? BLACK : NOBODY;
    }

    /** Piece of a stone. */
    public static int stoneToPiece(int stone) {
        return Math.abs(stone);
    }

    /** Square index of a name like "e4", NO_SQUARE when it is not one. */
    public static int strToSqi(String str) {
        if (str == null || str.length() != 2) {
            return NO_SQUARE;
        }
        int col = charToCol(str.charAt(0));
        int row = charToRow(str.charAt(1));
        return col < 0 || row < 0 ? NO_SQUARE : colRowToSqi(col, row);
    }
}
