/*
 * Holds a chess position as a 12 by 12 byte array, indexed by file and then rank. Its two-cell
 * border is filled with 0x60, and the inner 8 by 8 cells hold piece codes or zero. ChessSquare
 * writes into this array as pieces move. toFen reads the array back together with the
 * side-to-move, castling and en passant properties, and recordPosition counts how often each
 * resulting description has occurred.
 */
package com.dorvolio.live.common.game.rules.chess;

import com.dorvolio.live.common.game.rules.Board;
import java.util.HashMap;
import java.util.Map;

public final class ChessPosition extends Board {
    /**
     * Built once in the static block and copied row by row into every new position, so positions
     * never share the array.
     */
    private static final byte[][] initialTemplate = new byte[12][12];
    /**
     * Maps each ChessPiece code to its FEN letter, upper case for colour 1 and lower case for
     * colour 2.
     */
    private static final Map<Byte, String> pieceCodes;
    private int halfmoveCount = 0;
    /**
     * Keys are toFen(false) strings, so positions that differ only in their en passant square are
     * counted together.
     */
    private Map<String, Integer> positionCounts = new HashMap<String, Integer>();

    static {
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 12; j++) {
                final int code = i < 2 || i >= 10 || j < 2 || j >= 10 ? 0x60 : 0x00;
                initialTemplate[i][j] = (byte) code;
            }
        }


        pieceCodes = new HashMap<Byte, String>();

        pieceCodes.put(new Byte((byte) 0x41), "P");
        pieceCodes.put(new Byte((byte) 0x43), "N");
        pieceCodes.put(new Byte((byte) 0x44), "B");
        pieceCodes.put(new Byte((byte) 0x42), "R");
        pieceCodes.put(new Byte((byte) 0x45), "Q");
        pieceCodes.put(new Byte((byte) 0x46), "K");
        pieceCodes.put(new Byte((byte) 0x21), "p");
        pieceCodes.put(new Byte((byte) 0x23), "n");
        pieceCodes.put(new Byte((byte) 0x24), "b");
        pieceCodes.put(new Byte((byte) 0x22), "r");
        pieceCodes.put(new Byte((byte) 0x25), "q");
        pieceCodes.put(new Byte((byte) 0x26), "k");
    }

    final byte[][] board = new byte[12][12];
    final byte[][] snapshot = new byte[12][12];
    boolean [] kingFlags = new boolean[2];
    boolean [] rookFlags = new boolean[2];
    byte marker;

    public ChessPosition() {
        for (int i = 0; i < 12; i++) {
            System.arraycopy(initialTemplate[i], 0, board[i], 0, 12);
        }
    }

    public String toFen(boolean drop50) {
        StringBuilder sb = new StringBuilder();
        // p walks the rank index from 2 (rank 8) to 9 (rank 1), and l walks the file index from 2
        // (file a) to 9, which matches FEN order. Runs of empty cells are written as a count, so
        // an empty rank gives "8".
        for (int p = 2; p < 10; p++) {
            int r = 0;
            for (int l = 2; l < 10; l++) {
                byte b = board[l][p];
                if (b != 0) {
                    if (r > 0) {
                        sb.append(r);
                        r = 0;
                    }
                    sb.append(pieceCodes.get(new Byte(b)));
                } else {
                    r++;
                }
            }
            if (r > 0) {
                sb.append(r);
            }
            if (p < 9) {
                sb.append("/");
            }
        }


        // Castling flags are stored with the opposite case to FEN.
        StringBuilder castlingInfo = new StringBuilder();
        String flags = this.getProperty("cs");
        if (flags.indexOf("k") != -1) {
            castlingInfo.append("K");
        }
        if (flags.indexOf("q") != -1) {
            castlingInfo.append("Q");
        }
        if (flags.indexOf("K") != -1) {
            castlingInfo.append("k");
        }
        if (flags.indexOf("Q") != -1) {
            castlingInfo.append("q");
        }
        if (castlingInfo.length() == 0) {
            castlingInfo.append("-");
        }
        sb.append(" ");
        // Only "1" means colour 1 to move; any other value is written as "b".
        sb.append(this.getProperty("sm").equals("1") ? "w" : "b");
        sb.append(" ");
        sb.append(castlingInfo);

        // The en passant field is appended only when the argument is true. No halfmove or move
        // counters are ever written.
        if (drop50) {
            sb.append(" ");
            sb.append(this.getProperty("ep"));
        }

        return sb.toString();
    }

    public void incrementHalfmove() {
        halfmoveCount++;
    }

    /**
     * makeMove calls this on captures and pawn moves and increments the count on every other move.
     */
    public void resetHalfmove() {
        halfmoveCount = 0;
    }

    public void recordPosition() {
        String fen = toFen(false);
        Integer count = positionCounts.get(fen);
        if (count == null) {
            positionCounts.put(fen, 1);
        } else {
            positionCounts.put(fen, count + 1);
        }
    }
}
