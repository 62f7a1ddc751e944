/*
 * Bughouse board that mirrors its pieces in a 12 by 12 byte grid. The inner 8 by 8 cells are the
 * playing area and the two-cell border holds 0x60. BughouseSquare writes piece codes into cells as
 * pieces are added or removed. toFen reads the grid with the cs, sm and ep properties to build a
 * FEN-style string, and recordPosition counts how often each such string has occurred.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Board;
import java.util.HashMap;
import java.util.Map;

public final class BughouseBoard extends Board {

    /**
     * Template that every constructor copies into cells; it is built once in the static block.
     */
    private static final byte[][] initial = new byte[12][12];
    /**
     * Maps piece codes to FEN letters: codes built on 0x40 map to upper case and codes built on
     * 0x20 to lower case, matching the colour bases in BughousePiece.
     */
    private static final Map<Byte, String> symbols = new HashMap<Byte, String>();

    static final Map<String, Integer> pieceIndices = new HashMap<String, Integer>();

    byte flags;
    private int moveCounter = 0;
    /**
     * Stores the positions and the numbers of their occurrences on the board
     */
    private Map<String, Integer> positionCounts = new HashMap<String, Integer>();

    /**
     * Indexed as [file][rank], both from 2 to 9: file a is 2, rank 8 is 2 and rank 1 is 9, as
     * BughouseSquare computes them.
     */
    final byte[][] cells = new byte[12][12];
    final byte[][] cellsCopy = new byte[12][12];

    boolean[] castled = new boolean[2];
    boolean[] rookMoved = new boolean[2];

    static {
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                // A cell belongs to the border when its row or column is below 2 or at least 10.
                initial[row][col] = (byte) ((row < 2 || row >= 10) || (col < 2 || col >= 10) ? 0x60 : 0);
            }
        }

        symbols.put((byte) 0x41, "P");
        symbols.put((byte) 0x43, "N");
        symbols.put((byte) 0x44, "B");
        symbols.put((byte) 0x42, "R");
        symbols.put((byte) 0x45, "Q");
        symbols.put((byte) 0x46, "K");

        symbols.put((byte) 0x21, "p");
        symbols.put((byte) 0x23, "n");
        symbols.put((byte) 0x24, "b");
        symbols.put((byte) 0x22, "r");
        symbols.put((byte) 0x25, "q");
        symbols.put((byte) 0x26, "k");

        pieceIndices.put(PieceTypes.queen.getName(), 0);
        pieceIndices.put(PieceTypes.rook.getName(), 1);
        pieceIndices.put(PieceTypes.bishop.getName(), 2);
        pieceIndices.put(PieceTypes.knight.getName(), 3);
        pieceIndices.put(PieceTypes.pawn.getName(), 4);
    }

    public BughouseBoard() {
        for (int row = 0; row < 12; row++) {
            System.arraycopy(initial[row], 0, cells[row], 0, 12);
        }
    }

    public String toFen(boolean enabledEnPassant) {
        StringBuilder fen = new StringBuilder();

        for (int row = 2; row < 10; row++) {
            int emptyCount = 0;
            for (int col = 2; col < 10; col++) {
                // The outer loop walks ranks 8 down to 1 and the inner loop files a to h, so the
                // column is the first index.
                byte piece = cells[col][row];
                if (piece != 0) {
                    // Runs of empty cells collapse into a count. Example: a rank with only a
                    // colour-1 pawn (code 0x41) on the fifth file gives "4P3".
                    if (emptyCount > 0) fen.append(emptyCount);
                    fen.append(symbols.get(new Byte(piece)));
                    emptyCount = 0;
                } else {
                    emptyCount++;
                }
            }
            if (emptyCount > 0) fen.append(emptyCount);
            // Row 9 is the last rank, so no slash follows it.
            if (row < 9) fen.append("/");
        }

        StringBuilder castlings = new StringBuilder();
        String castles = getProperty("cs");
        // Each letter found in cs is written with the opposite case; if none is found the field
        // becomes "-".
        if (castles.indexOf("k") != -1) {
            castlings.append("K");
        }
        if (castles.indexOf("q") != -1) {
            castlings.append("Q");
        }
        if (castles.indexOf("K") != -1) {
            castlings.append("k");
        }
        if (castles.indexOf("Q") != -1) {
            castlings.append("q");
        }
        if (castlings.length() == 0) {
            castlings.append("-");
        }

        // An sm value of "1" gives "w"; any other value gives "b".
        fen.append(" ").append(getProperty("sm").equals("1") ? "w" : "b").append(" ");
        fen.append(castlings);
        if (enabledEnPassant) {
            fen.append(" ").append(getProperty("ep"));
        }

        return fen.toString();
    }

    public void incrementMoveCounter() {
        moveCounter++;
    }

    public void resetMoveCounter() {
        moveCounter = 0;
    }

    public void recordPosition() {
        // Keyed by the FEN without en passant: the first occurrence stores 1 and each repeat adds
        // one.
        String fen = toFen(false);
        Integer count = positionCounts.get(fen);
        if (count == null)
            positionCounts.put(fen, 1);
        else
            positionCounts.put(fen, count + 1);
    }
}
