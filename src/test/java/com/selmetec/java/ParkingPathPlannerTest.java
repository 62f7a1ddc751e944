/*
 * Tests ParkingPathPlanner's move paths for a capture: from the position after 1.e4 d5, exd5 is
 * played, and each planner mode must move the captured pawn off the board before the capturing
 * pawn moves. assertAt checks that a path point lies exactly on a square's coordinates as Chess
 * computes them, using a delta of 0.
 */
package com.selmetec.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selmetec.java.autoreset.PathGenerator;

import galtetix.Chess;
import galtetix.move.Move;
import galtetix.position.Position;

import org.junit.Test;

import java.util.List;

public class ParkingPathPlannerTest {

    private static void assertAt(PathGenerator.Point2 point, String square) {
        assertEquals(Chess.sqiToRow(Chess.strToSqi(square)), point.file, 0f);
        assertEquals(Chess.sqiToCol(Chess.strToSqi(square)), point.rank, 0f);
    }

    @Test
    public void capturedPieceIsParkedOffTheBoardBeforeTheCapture() throws Exception {
        Position before = new Position("rnbqkbnr/ppp1pppp/8/3p4/4P3/8/PPPP1PPP/RNBQKBNR w KQkq - 0 2");
        Position after = new Position(before);
        after.doMove(after.getMove(Chess.strToSqi("e4"), Chess.strToSqi("d5"), 0));
        Move move = after.getLastMove();
        // Both modes are checked against the same expected paths.
        for (int mode : new int[]{ParkingPathPlanner.MODE_SINGLE, ParkingPathPlanner.MODE_DEFAULT}) {
            List<List<PathGenerator.Point2>> paths =
                    new ParkingPathPlanner().getMovePaths(new Position(before), new Position(after), move, mode);
            assertEquals(2, paths.size());
            // first the captured pawn leaves d5 for a parking point off the board, then exd5
            List<PathGenerator.Point2> parking = paths.get(0);
            assertAt(parking.get(0), "d5");
            PathGenerator.Point2 slot = parking.get(parking.size() - 1);
            // The last point of the parking path must lie off the board.
            assertFalse(PathGenerator.BoardSquare.isOnBoard(slot.file, slot.rank));
            // The second path starts at e4, the capturing pawn's square.
            assertAt(paths.get(1).get(0), "e4");
        }
    }
}
