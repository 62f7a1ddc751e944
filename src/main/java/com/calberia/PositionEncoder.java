package com.calberia;

import galtetix.position.Position;

public class PositionEncoder {
    /**
     * counts, weightsA and weightsB are read with the same column index, so all three must stay
     * the same length.
     */
    private static final short[] counts = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    private static final short[] fillValues = {-5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
	    						   	 			-5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
										-5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
										-5, -5};
    private static final short[] weightsA = {8, 2, 2, 2, 1, 8, 2, 2, 2, 1};
    private static final short[] weightsB = {4, 1, 1, 1, 1, 4, 1, 1, 1, 1};
    // next slot to write in the encoded array
    int position = 0;

	/**
     * Writes the encoded value of one column for a given player into the array.
	 * 
	 * @param engine
	 * @param array
	 * @param columnIndex
	 * @param player
	 */
	private void fillColumn(Position engine, short[] array, int columnIndex, int player) {
	    short currentCount = counts[columnIndex];
	    short countWeight = weightsB[columnIndex]; 	// number of slots for this column
	    short maxWeight = weightsA[columnIndex];
		
	    // Number of slots that get the encoded value
	    int weight = maxWeight - engine.countPieces(currentCount, player);

	    // Adjustment for the second half of the columns
	    if(columnIndex >= counts.length/2) {
		if(currentCount != 6) {
		    weight -= countWeight;
		}
	    }
		
	    short value = (short) (galtetix.Chess.pieceToStone(currentCount, player));
		
	    // Slots at index >= weight are left at 0, and a weight of zero or less leaves the whole
	    // span at 0.
	    for(int index = 0; index < countWeight; index++) {
		// Only set values within the column's allocated weight
		if(index < weight) {
		    array[position] = value;
		}
		// The cursor advances for skipped slots as well, so each column always takes exactly
		// countWeight slots.
		position++;
	    }

	}
	
	/**
	 * Encodes the given position as an array of 32 short values: all columns
	 * for player 0 first, then all columns for player 1.
	 *
	 * @param engine position to encode
	 * @return short array representing the encoded position
	 */
	public short[] encode(Position engine) {	
		
	    // Size is 2 players × 16 slots, where 16 is the sum of weightsB (4+1+1+1+1+4+1+1+1+1);
	    // changing weightsB needs this changed too.
	    short[] array = new short[32];
	    position = 0;
		
	    // Fill columns for player 0
	    for (int columnIndex = 0; columnIndex < counts.length; columnIndex++) {
			// Player 0 fills slots 0–15 and player 1 fills slots 16–31, so this order fixes the
			// layout.
			fillColumn(engine, array, columnIndex, 0);
	    }

	    // Fill columns for player 1
	    for (int columnIndex = 0; columnIndex < counts.length; columnIndex++) {
	        fillColumn(engine, array, columnIndex, 1);
	    }
		
	    return array;
	}
	
}
