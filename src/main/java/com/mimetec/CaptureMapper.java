/*
 * Builds a 32-entry capture array from a galtetix Position by treating each side's pieces missing
 * from twelve as captured pawns. buildCaptureArray calls fillCaptures once per side, and each call
 * writes through the shared captureIndex cursor.
 */
package com.mimetec;

public class CaptureMapper {

    private static final short[] ROW_START = {5};
    private static final short[] PIECE_VALUES = {-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    private static final short[] ROW_SIZE = {8};
    private static final short[] COLUMN_SIZE = {8};
    /**
     * Write cursor that starts at 0 and is never reset, so it advances by 8 per fillCaptures call
     * and carries over between calls on the same instance.
     */
    int captureIndex;

    private void fillCaptures(galtetix.position.Position position, short[] captureGaltetix, int row, int side) {
        // Pieces of this side missing from the starting twelve count as captured
        int valueSet = position.countPieces(5, side);

        int setValuesTo0 = 12 - valueSet;

        System.out.println("capture count 12 - "+valueSet+" = "+setValuesTo0);

        int value0 = galtetix.Chess.pieceToStone(galtetix.Chess.PAWN, side);
        // With 9 pieces counted, 3 are missing, so the first 3 of these 8 slots get the pawn stone
        // and the other 5 stay 0; a count above 12 fills none.
        for (int col = 0; col < 8; col++) {

            if (col < setValuesTo0) {
                captureGaltetix[captureIndex] = (short) value0;
            }
            captureIndex++;
        }
    }

    public short[] buildCaptureArray(galtetix.position.Position position) {
        // Captured pieces of both sides, eight slots per side
        short[] captureGaltetix = new short[32];

        for (int row = 0; row < ROW_START.length; row++) {
            fillCaptures(position, captureGaltetix, row, 0);
        }
        for (int row = 0; row < ROW_START.length; row++) {
            fillCaptures(position, captureGaltetix, row, 1);
        }

        return captureGaltetix;
    }
}
