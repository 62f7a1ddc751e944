/*
 * Converts chess positions between FEN text and a 64-byte board, and also reads board values,
 * piece codes and evaluation symbols. A board cell sits at rank*8+file. Each piece code uses its
 * tens digit for colour (1 for uppercase FEN letters, 2 for lowercase) and its units digit for
 * type. parseBoard and formatPosition both rotate the board with rotateBoard when Black is to move
 * or on the bottom, so callers see the board from the side to move.
 */
package com.dorvinex.common.util;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;

public class BoardUtil {

    /**
     * Holds twelve file letters, "a" to "l", indexed from zero.
     */
    public final static String FILE_LETTERS[] = new String[]{
            "a","b","c","d","e","f","g","h","i","j","k","l"
    };

    /**
     * Strips all newlines first, so a value wrapped over several lines is joined before its quoted
     * part is taken.
     */
    public static String cleanValue(String input) {
        input = input.replace("\n", "");
        return extractQuoted(input);
    }

    /**
     * Turns the board 180 degrees, which is the same as reversing the array, so output[k] is
     * input[63-k]; for example, cell 0 goes to 63 and cell 9 goes to 54.
     */
    public static byte[] rotateBoard(byte[] input) {
        byte[] output = new byte[64];
        for (int inRank = 7, outRank = 0;
                inRank >= 0;
                inRank--, outRank++) {
            for (int inFile = 7, outFile = 0;
                    inFile >= 0;
                    inFile--, outFile++) {
                output[outRank * 8 + outFile] = input[inRank * 8 + inFile];
            }
        }
        return output;
    }

    /**
     * The rotation works on a copy, so the caller's rawPosition is left unchanged.
     */
    public static String formatPosition(String side, byte[] rawPosition , int moveNumber, byte enPassant, boolean blackOnBottom) {
        // check orientation and rotate if necessary
        byte[] board = rawPosition;
        if (blackOnBottom) {
            byte[] copy = new byte[64];
            System.arraycopy(board, 0, copy, 0, 64);
            board = rotateBoard(copy);
        }
        return AppHelpers.boardToFen(board, side, enPassant, "-", moveNumber);
    }

    /**
     * Returns a fresh copy each time, so callers can change it without altering
     * AppConstants.INITIAL_BOARD.
     */
    public static byte[] getInitialBoard() {
        byte[] board = new byte[64];
        System.arraycopy(AppConstants.INITIAL_BOARD, 0, board, 0, 64);
        return board;
    }

    /**
     * Maps a score to one of seven symbols, with bands split at ±0.25, ±1.0 and ±2.0; for example,
     * 0.5 gives "+/=" for side 0 and "=/+" for side 1. A score that falls between two bands, such
     * as 0.245 or -1.995, matches no branch and returns "".
     */
    public static String evalSymbol(float score, int side) {
        String symbol = "";
        // for side 1 the symbols are mirrored
        if (side == 0) {
            if (score <= -2.0f) {
                symbol = "-+";
            } else if (score >= -1.99f && score <= -1.0f) {
                symbol = "-/+";
            } else if (score >= -0.99f && score <= -0.25f) {
                symbol = "=/+";
            } else if (score >= -0.24f && score <= 0.24f) {
                symbol = "=";
            } else if (score >= 0.25f && score <= 0.99f) {
                symbol = "+/=";
            } else if (score >= 1.0f && score <= 1.99f) {
                symbol = "+/-";
            } else if (score >= 2.0f) {
                symbol = "+-";
            }
        } else {
            if (score <= -2.0f) {
                symbol = "+-";
            } else if (score >= -1.99f && score <= -1.0f) {
                symbol = "+/-";
            } else if (score >= -0.99f && score <= -0.25f) {
                symbol = "+/=";
            } else if (score >= -0.24f && score <= 0.24f) {
                symbol = "=";
            } else if (score >= 0.25f && score <= 0.99f) {
                symbol = "=/+";
            } else if (score >= 1.0f && score <= 1.99f) {
                symbol = "-/+";
            } else if (score >= 2.0f) {
                symbol = "-+";
            }
        }


        return symbol;
    }

    /**
     * Any code outside 1 to 6, including a colour-prefixed code such as 11, returns 0.
     */
    public static int pieceValue(short piece) {
        switch (piece) {
            case 1:
                return 3;
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 9;
            case 5:
                return 1;
            case 6:
                return 99;
            default:
                return 0;
        }
    }

    /**
     * Reads the character after the first space, so "... b ..." gives "Black" and any other letter
     * gives "White". It returns "" when there is no space or the string starts with one, and it
     * throws if the space is the last character.
     */
    public static String sideToMove(String fen) {
        String retval = "";

        int index = fen.indexOf((int) ' ');
        if (index > 0) {
            char side = fen.charAt(index + 1);
            retval = (side == 'b' ? "Black" : "White");
        }
        return retval;
    }

    /**
     * Reverses the rank order but keeps the file order, so out[r*8+f] = in[(7-r)*8+f]; for
     * example, cell 0 goes to 56, unlike rotateBoard, which sends it to 63.
     */
    public static byte[] flipRanks(byte[] in) {
        byte[] out = new byte[64];
        // e.g. a1 <-->a8
        for (int ir = 7, i = 0, or = 0, o = 0; ir >= 0;
                ir--, or++, i = 0, o = 0) {
            for (; i <= 7; i++, o++) {
                out[or * 8 + o] = in[ir * 8 + i];
            }
        }
        return out;
    }

    /**
     * Turn 0 matches tens digit 1 and turn 1 matches tens digit 2; an empty cell (0) matches
     * neither.
     */
    public static boolean isOwnPiece(byte piece, int turn) {
        return ((0 == turn) && piece / 10 == 1) ||
                (1 == turn) && (piece / 10) == 2;
    }


    public static boolean isColorPiece(byte piece, String side) {
        return (("White".equals(side)) && piece / 10 == 1) ||
                (("Black".equals(side)) && piece / 10 == 2);
    }


    /**
     * Takes a bare type code: it returns true only for 5 or 6, so a colour-prefixed code such as
     * 15 returns false.
     */
    public static boolean isRookOrKing(int piece) {
        return (piece == 5 || piece == 6);
    }

    /**
     * Here side is the rank index, used as board[side*8+origin]. The required step dir is +1 for a
     * white piece when Black is to move and for a black piece when White is to move, and -1
     * otherwise; for example, with White to move, a black type-1 piece going from rank 6 to dest 7
     * returns true.
     */
    public static boolean isRookOnEdgeFile(int origin, int side, int dest, byte[] board, boolean blackToMove) {
        byte piece = board[side * 8 + origin];
        boolean white = isWhitePiece(piece);
        int dir = (blackToMove ? white : !white) ? 1 : -1;
        // piece type 1 moving exactly one rank onto the first or last rank
        return piece % 10 == 1 && (dest == 0 || dest == 7) && dest - side == dir;
    }

    /**
     * Compares only the tens digits, so an empty cell (0) matches any other value below 10.
     */
    public static boolean isSameColor(byte piece1, int piece2) {
        return piece1 / 10 == piece2 / 10;
    }

    public static boolean isWhitePiece(int piece) {
        return (piece / 10) == 1;
    }

    /**
     * Reads only the placement field: '/' starts the next rank, a digit skips that many files, and
     * a letter is stored as its AppHelpers value plus 10 (uppercase) or plus 20 (lowercase). For
     * example, "8/8/..." skips all eight files of rank 0.
     */
    public static byte[] parseBoard(String fen) {
        char[] input = fen.toCharArray();
        byte[] output = new byte[64];
        // starting index on fen.
        for (int i = 0, rank = 0, file = 0; i < input.length; i++) {
            char nxt = input[i];
            // Parsing stops at the first space, which must be followed by at least one more
            // character.
            if (nxt == ' ') {
                i++;
                char side = input[i];
                break;
            } else if (nxt == '/') {
                rank++;
                file = 0;
            } else if (AppHelpers.isDigitChar(nxt)) {
                file += Character.digit(nxt, 10);
            } else {
                int value = AppHelpers.pieceValue(nxt);
                // Characters AppHelpers does not recognise (value -1) are skipped without moving
                // to the next file.
                if (-1 != value) {
                    int index = (rank * 8) + file;
                    // Guards against too many ranks or files overflowing the 64-cell array; extra
                    // pieces are dropped but file still advances.
                    if (index < 64) {
                        if (Character.isLowerCase(nxt)) {
                            output[index] = (byte) (value + 20);
                        } else {
                            output[index] = (byte) (value + 10);
                        }
                    }
                    file++;
                }
            }
        }
        // flip 180
        if ("Black".equals(BoardUtil.sideToMove(fen))) {
            return BoardUtil.rotateBoard(output);
        } else {
            return output;
        }
    }

    /**
     * With two or more quotes it returns the trimmed text between the first and the last. With
     * none, first is -1 and last is the length, so the whole trimmed input is returned. Null input
     * throws.
     */
    public static String extractQuoted(String input) {
        String output = null;
        int first = input.indexOf("\"");
        int last = input.lastIndexOf('"');
        if (-1 == last) {
            last = input.length();
        }
        // A single quote: if a '/' comes before it (or there is none), the text before the quote
        // is kept, so abc" gives "abc"; otherwise the text after it is kept, so "x/y gives "x/y".
        if (first == last) {
            if (input.indexOf('/') < first) {
                first = -1;
            } else {
                last = input.length();
            }
        }
        output = (input.substring(first + 1, last)).trim();
        return output;
    }

}
