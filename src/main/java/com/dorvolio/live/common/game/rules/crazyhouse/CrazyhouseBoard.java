/*
 * Keeps a 12x12 byte grid that mirrors where pieces stand, with a two-cell border around the 8x8
 * playing area. Tracking squares write piece codes into this grid, and toFen reads it to build
 * FEN-style text. toFen also takes the side to move from the "sm" property, the castling rights
 * from "cs" (with their case swapped) and, optionally, the "ep" property. Rules code updates the
 * half-move counter and calls recordPosition after each move, which counts how many times each
 * en-passant-free position key has occurred.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import com.dorvolio.live.common.game.rules.Board;
import java.util.HashMap;
import java.util.Map;

public final class CrazyhouseBoard extends Board {

    /**
     * This is a template copied into every new board. Border cells hold 0x60 and playing cells
     * start at 0.
     */
    private static final byte[][] initialBoard = new byte[12][12];

    /**
     * Maps grid codes to FEN letters. A white code is 0x40 plus the type value and a black code is
     * 0x20 plus the value, so a white queen is 0x40 + 5 = 0x45, giving "Q".
     */
    private static final Map<Byte, String> pieceLetters = new HashMap<Byte, String>();

    /**
     * Maps the names of queen, rook, bishop, knight and pawn to 0 through 4. The king has no
     * entry.
     */
    static final Map<String, Integer> pieceIndexes = new HashMap<String, Integer>();

    static {
        // border cells are marked with 0x60, playing cells start empty
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < 12; ++j) {
                initialBoard[i][j] = (byte) ((i < 2 || i >= 10 || j < 2 || j >= 10) ? 0x60 : 0x00);
            }
        }

        pieceLetters.put(new Byte((byte) 0x41), "P");
        pieceLetters.put(new Byte((byte) 0x43), "N");
        pieceLetters.put(new Byte((byte) 0x44), "B");
        pieceLetters.put(new Byte((byte) 0x42), "R");
        pieceLetters.put(new Byte((byte) 0x45), "Q");
        pieceLetters.put(new Byte((byte) 0x46), "K");
        pieceLetters.put(new Byte((byte) 0x21), "p");
        pieceLetters.put(new Byte((byte) 0x23), "n");
        pieceLetters.put(new Byte((byte) 0x24), "b");
        pieceLetters.put(new Byte((byte) 0x22), "r");
        pieceLetters.put(new Byte((byte) 0x25), "q");
        pieceLetters.put(new Byte((byte) 0x26), "k");

        pieceIndexes.put(PieceTypes.QUEEN.getName(), 0);
        pieceIndexes.put(PieceTypes.ROOK.getName(), 1);
        pieceIndexes.put(PieceTypes.BISHOP.getName(), 2);
        pieceIndexes.put(PieceTypes.KNIGHT.getName(), 3);
        pieceIndexes.put(PieceTypes.PAWN.getName(), 4);
    }

    /**
     * Counts moves since the last capture or pawn move, as driven by CrazyhouseRules.makeMove.
     */
    private int halfMoveClock = 0;

    /**
     * Keyed by toFen(false). The value is the number of times that key has been recorded.
     */
    private Map<String, Integer> positionCounts = new HashMap<String, Integer>();

    /**
     * The grid is indexed [file][rank] as computed by TrackedSquare, so a1 is [2][9] and h8 is
     * [9][2].
     */
    final byte[][] codes = new byte[12][12];

    final byte[][] savedPieces = new byte[12][12];

    boolean[] castled = new boolean[2];

    boolean[] castleRights = new boolean[2];

    byte activeSide;

    /**
     * Each row is copied so that boards never share the template's arrays.
     */
    public CrazyhouseBoard() {
        for (int i = 0; i < 12; ++i) {
            System.arraycopy(initialBoard[i], 0, codes[i], 0, 12);
        }
    }

    public String toFen(boolean withEnPassant) {
        StringBuilder sb = new StringBuilder();
        // The outer index is the grid rank, so i = 2 (rank 8) comes first, as FEN requires. Runs
        // of empty cells become digits. For example, a rank holding only a white pawn on e gives
        // "4P3".
        for (int i = 2; i < 10; ++i) {
            int emptyCount = 0;
            for (int j = 2; j < 10; ++j) {
                byte code = codes[j][i];
                if (code != 0) {
                    if (emptyCount > 0) {
                        sb.append(emptyCount);
                    }
                    sb.append(pieceLetters.get(new Byte(code)));
                    emptyCount = 0;
                } else {
                    ++emptyCount;
                }
            }
            if (emptyCount > 0) {
                sb.append(emptyCount);
            }
            if (i < 9) {
                sb.append("/");
            }
        }
        // "cs" keeps white rights in lowercase and black rights in uppercase, so the letters are
        // swapped into FEN case. For example, "kqKQ" becomes "KQkq", and "----" becomes "-".
        StringBuilder castleRights = new StringBuilder();
        final String cs = getProperty("cs");
        if (cs.indexOf("k") != -1) {
            castleRights.append("K");
        }
        if (cs.indexOf("q") != -1) {
            castleRights.append("Q");
        }
        if (cs.indexOf("K") != -1) {
            castleRights.append("k");
        }
        if (cs.indexOf("Q") != -1) {
            castleRights.append("q");
        }
        if (castleRights.length() == 0) {
            castleRights.append("-");
        }
        // An "sm" value of "1" means white to move. Any other value prints "b".
        sb.append(" ").append(getProperty("sm").equals("1") ? "w" : "b").append(" ").append(castleRights);
        if (withEnPassant) {
            sb.append(" ").append(getProperty("ep"));
        }
        return sb.toString();
    }

    public void incrementHalfMoveClock() {
        ++halfMoveClock;
    }

    public void resetHalfMoveClock() {
        halfMoveClock = 0;
    }

    public void recordPosition() {
        // Hand squares do not write to the grid, so pieces in hand do not change this key, and en
        // passant is left out of it.
        String position = toFen(false);
        Integer count = positionCounts.get(position);
        // The first sighting of a position stores 1, and each later sighting adds one.
        if (count == null) {
            positionCounts.put(position, 1);
        } else {
            positionCounts.put(position, count + 1);
        }
    }

}
