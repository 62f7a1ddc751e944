package galtetix.position;

import galtetix.Chess;

/** The start position's FEN and the FEN characters of stones. */
public final class FenUtils {

    public static final String START_POSITION = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    private FenUtils() {
    }

    /** FEN character of a stone: upper case for white, lower case for black, '1' for an empty square. */
    public static char fenCharOf(int stone) {
        return stone == 0 ? '1' : Chess.pieceToChar(Chess.stoneToPiece(stone), Chess.stoneToColor(stone));
    }

    /** Stone of a FEN character, 0 when it names no piece. */
    static int stoneOf(char ch) {
        int piece = Chess.charToPiece(Character.toUpperCase(ch));
        if (piece == Chess.NO_PIECE) {
            return 0;
        }
        return Chess.pieceToStone(piece, Character.isUpperCase(ch) ? Chess.WHITE : Chess.BLACK);
    }
}
