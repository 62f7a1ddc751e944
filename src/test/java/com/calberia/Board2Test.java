/*
 * Tests a grid board: four red discs in a line are found from either end in all four directions
 * while three are not, and discs dropped into one column stack upwards until the column refuses
 * another.
 */
package com.calberia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Board2Test {

    /** Puts four red discs from (row, column) in steps of (dRow, dColumn) and checks each end. */
    private static void assertFour(int row, int column, int dRow, int dColumn) {
        Board2 board = new Board2();
        for (int i = 0; i < 4; i++) {
            board.getGrid()[row + i * dRow][column + i * dColumn] = Board2.RED;
            // With three discs placed the line is not yet four, so it must not count.
            if (i == 2) {
                assertFalse(board.isFourInRow(row + i * dRow, column + i * dColumn));
            }
        }
        assertTrue(board.isFourInRow(row, column));
        assertTrue(board.isFourInRow(row + 3 * dRow, column + 3 * dColumn));
    }

    @Test
    public void fourInARowInEveryDirection() {
        // Along a row, down a column, and along both diagonals.
        assertFour(7, 2, 0, 1);
        assertFour(4, 0, 1, 0);
        assertFour(2, 1, 1, 1);
        assertFour(3, 6, 1, -1);
    }

    @Test
    public void discsStackAndAFullColumnIsRefused() {
        Board2 board = new Board2();
        // Each drop returns the row the disc lands in, from 7 up to 0.
        for (int row = 7; row >= 0; row--) {
            assertTrue(board.drop(5) == row);
        }
        assertTrue(board.drop(5) == -1);
    }
}
