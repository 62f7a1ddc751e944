/*
 * Keeps 32 parking slots off the board as an array of stone codes, where 0 means empty.
 * buildParkedArray fills the array from a position through fillSlots, and the two share the
 * nextSlot cursor. nextParkedSquare claims a free slot for a piece code. parkedRow, parkedCol and
 * isBlocked convert between slot indices and coordinates: slots 0 to 15 sit on rows -2 and -1, and
 * slots 16 to 31 on rows 8 and 9.
 */
package com.selmetec.java.autoreset;

import galtetix.position.Position;

import java.util.Arrays;

public class ParkedPieces {
    private static final short[] PIECE_CODES =
            {5, 1, 2, 3, 4, 5, 1, 2, 3, 6};
    /**
     * Signed code expected in each of the 32 slots, which nextParkedSquare matches a piece
     * against; the first 16 entries are negative and the last 16 positive.
     */
    private static final short[] PARK_OFFSETS =
            {
                    -5, -5, -5, -5, -1, -2, -3, -4, -5, -5,
                    -5, -5, -1, -2, -3, -6,
                    5, 5, 5, 5, 1, 2, 3, 4, 5, 5, 5, 5,
                    1, 2, 3, 6
            };
    private static final short[] PARK_LIMITS = {8, 2, 2, 2, 1, 8, 2, 2, 2, 1};
    /**
     * Number of slots each entry takes per side; the ten sizes sum to 16, so one side fills half
     * the array.
     */
    private static final short[] PARK_SIZES = {4, 1, 1, 1, 1, 4, 1, 1, 1, 1};

    public static ParkedPieces instance = null;

    public static final char toFileLetter(int pos) {
        final char[] file = {'-', 'p', 'q', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'y', 'z'};

        // Shifting by 3 maps pos -3 to 9 onto the array: -2 gives 'p', 0 gives 'a' and 9 gives
        // 'z'.
        final int index = pos + 2 + 1;
        return file[index];
    }


    private void fillSlots(Position pos, short[] parBytes, int j, final int side) {
        final short pc = PIECE_CODES[j];
        final short pp = PARK_SIZES[j];
        int e = PARK_LIMITS[j];
        // subtract the piece
        int active = pos.countPieces(pc, side);
        // Counts slots not taken by pieces still on the board. Entries after the first five,
        // except code 6, also deduct their own size. Example: j 0 with limit 8, size 4 and six
        // pieces on the board leaves 2, so two of its four slots get the code.
        int freeSlots = e - active;
        if (j >= PIECE_CODES.length / 2 && pc != 6) {
            freeSlots -= pp;
        }
        final short parkCode = (short) galtetix.Chess.pieceToStone(pc, side);;
        // The cursor advances by the full size even when fewer slots are filled, so each entry
        // keeps fixed indices.
        for (int y = 0; y < pp; y++) {
            if (y < freeSlots) {
                parBytes[nextSlot] = parkCode;
            }
            nextSlot++;
        }
    }

    int nextSlot = 0;
    private short[] parkedSlots = null;

    public static ParkedPieces getInstance() {
        if (instance == null) {
             instance = new ParkedPieces();
        }
        return instance;
    }

    /**
     * Maps coordinates back to the slot index used by parkedRow and parkedCol. Row 8 uses block 3,
     * row 9 block 2, and white row r uses block 2 + r with a mirrored column. Example: row -1, col
     * 2 gives 1*8 + 5 = 13. An index outside 0 to 31 counts as blocked.
     */
    public static boolean isBlocked(short[] parked, float col, float row) {
        ParkedPieces.debugLog("is blocked: row " + col + " col " + row);
        float i = 2f;
        if (row > 7) {
            // black
            if (row - 8 + 2 == 2) {
                i = 3f;
            }
        } else {
            // white
            i = 2 + row;
            // flip the column low/high
            col = 7 - col;
        }
        // 8 slots per parking row
        int index = (int) (i * 8 + col);
        boolean blocked = true;
        if (index >= 0 && index < 32) {
            ParkedPieces.debugLog("parked piece at i " + index + " is " + (int) parked[index]);
            if (parked[index] == 0) {
                blocked = false;
            }
        }
        return blocked;
    }

    public static boolean isOnBoard(float x, float y) {
        // the parking rows extend the board by two rows on each side
        if (x < 0 || x > 8) {
            return false;
        }
        if (y < -2 || y > 9) {
            return false;
        }
        return true;
    }

    static boolean isWhite(int pos) {
        return pos < 16;
    }

    public static void debugLog(String message) {
    }

    /**
     * Example: slot 10 is on row -1 and slot 20 on row 9; the first eight slots of each half sit
     * on the outer row.
     */
    public static final int parkedRow(int pos) {
        int c = pos;

        boolean isWhite = isWhite(pos);
        if (!isWhite) {
            c -= 16;
        }

        if (isWhite) {
            // occupying rows -2 thru -1 for white
            if (c > 7) {
                return -1;
            } else {
                return -2;
            }
        } else {
            // occupying the rows 8 thru 9 for black
            if (c > 7) {
                return 8;
            } else {
                return 9;
            }
        }
    }

    /**
     * White slots are mirrored, so slot 3 gives column 4, while black slot 19 gives column 3.
     */
    public static final int parkedCol(int pos) {
        int c = pos;

        boolean isWhite = isWhite(c);
        if (!isWhite) {
            c = pos % 8;
        } else {
            c = 7 - pos % 8;
        }
        return c;
    }

    /**
     * Only drops the shared instance; this object's slots and cursor are left as they are.
     */
    public void reset() {
        instance = null;
    }


    /**
     * The slots are built from pos on the first call only. An exact code match is tried first,
     * then a pawn code of the same sign. The chosen slot is marked with its code so it isn't
     * handed out twice, and null means no slot fits.
     */
    public ParkedSquare nextParkedSquare(int piece, Position pos) {
        if (parkedSlots == null) {
            parkedSlots = buildParkedArray(pos);
        }
        int size = PARK_OFFSETS.length;
        for (int i = 0; i < size; i++) {
            short parkCode = PARK_OFFSETS[i];
            if (parkCode == piece
                    && parkedSlots[i] == 0) {
                int row = parkedRow(i);
                int col = parkedCol(i);
                parkedSlots[i] = parkCode;
                return new ParkedSquare(col, row);
            }
        }

        int pawnCode = piece > 0 ? 5 : -5;

        for (int i = 0; i < size; i++) {
            short parkCode = PARK_OFFSETS[i];
            if (parkCode == pawnCode
                    && parkedSlots[i] == 0) {
                int row = parkedRow(i);
                int col = parkedCol(i);
                parkedSlots[i] = parkCode;
                return new ParkedSquare(col, row);
            }
        }
        return null;
    }

    public int indexOfPiece(int piece, short[] parBytes) {
        int i = parBytes.length - 1;
        // When stoneToColor(piece) is 0 the scan starts at slot 16 instead of 31. The highest matching index
        // is returned, or -1.
        if (galtetix.Chess.stoneToColor(piece) == 0) {
            i = parBytes.length / 2;
        }
        while (i >= 0) {
            final int current = parBytes[i];
            if (piece == current) {
                return i;
            }
            i--;
        }
        return -1;
    }


    /**
     * With nextSlot at 0, side 0 fills indices 0 to 15 and side 1 fills 16 to 31.
     */
    public short[] buildParkedArray(Position pos) {
        short[] parBytes = new short[32];

        for (int j = 0; j < PIECE_CODES.length; j++) {
            fillSlots(pos, parBytes, j, 0);
        }

        // again for the other side
        for (int j = 0; j < PIECE_CODES.length; j++) {
            fillSlots(pos, parBytes, j, 1);
        }

        System.out.println("parked piece array " + Arrays.toString(parBytes));
        return parBytes;
    }

    public static class ParkedSquare extends PathGenerator.BoardSquare {
        public ParkedSquare(float x, float y) {
            super(x, y);
        }

        @Override
        public String toString() {
            // combine rank and file into a square name
            StringBuilder str = new StringBuilder();

            char row;

            if (this.rank < 0) {
                // Negative ranks drop by half before truncating, so -1.5 becomes -2 ('p'); a
                // fractional coordinate gets a trailing '.'.
                row = ParkedPieces.toFileLetter((int) (this.rank - 0.5));
            } else {
                row = ParkedPieces.toFileLetter(((int) this.rank));
            }

            if (this.rank % 1 == 0) {
                str.append(row);
            } else {
                str.append(row).append('.');
            }

            char col = galtetix.Chess.rowToChar((int) this.file);
            if (this.file % 1 == 0) {
                str.append(col);
            } else {
                str.append(col).append('.');
            }

            return str.toString();
        }
    }


}
