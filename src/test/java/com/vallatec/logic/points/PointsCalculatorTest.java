/*
 * Pins fixed results of PointsCalculator.calculatePoints for chosen argument lists. With equal
 * 1500 ratings, only the boolean decides between 16 and -16. The AI cases give -1 and 0.
 */
package com.vallatec.logic.points;

import static org.junit.Assert.assertEquals;

import com.vallatec.appconstant.GameType;

import org.junit.Test;

public class PointsCalculatorTest {

    @Test
    public void winGainsAndLossLosesByRatings() {
        // equal ratings: half the factor either way
        assertEquals(16, PointsCalculator.calculatePoints(GameType.CHESS_COM, 0, 1500, 1500, 0, 0, true, 40));
        assertEquals(-16, PointsCalculator.calculatePoints(GameType.CHESS_COM, 0, 1500, 1500, 0, 0, false, 40));
        // a loss to a much stronger engine costs little
        assertEquals(-1, PointsCalculator.calculatePoints(GameType.AI, 0, 1200, 1700, 2, 0, true, 40));
    }

    @Test
    public void unfinishedOrUnplayedGamesGiveNoPoints() {
        // These two differ from the first case in the fifth argument (3) or the last (40 to 1),
        // and either change alone yields zero.
        assertEquals(0, PointsCalculator.calculatePoints(GameType.AI, 3, 1500, 1500, 3, 0, true, 40));
        assertEquals(0, PointsCalculator.calculatePoints(GameType.AI, 3, 1500, 1500, 0, 0, true, 1));
    }
}
