/*
 * Tests checkers rules on hand-built positions: emptyBoard fills every cell with EMPTY, and each
 * test then writes pieces into, and reads results from, the array getGrid returns. The first test
 * lets the Engine choose a move and checks that capture is forced for both sides. The second
 * checks crowning through Player2.applyMove and the backward move it allows.
 */
package com.mimetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BoardRulesTest {

    private static BoardRules emptyBoard() {
        BoardRules rules = new BoardRules();
        for (BoardRules.CheckersPiece[] column : rules.getGrid()) {
            Arrays.fill(column, BoardRules.CheckersPiece.EMPTY);
        }
        return rules;
    }

    @Test
    public void captureIsForcedOnEngineAndUser() {
        BoardRules rules = emptyBoard();
        BoardRules.CheckersPiece[][] grid = rules.getGrid();
        grid[2][1] = BoardRules.CheckersPiece.WHITE;
        grid[1][6] = BoardRules.CheckersPiece.WHITE;
        grid[3][2] = BoardRules.CheckersPiece.BLACK;
        grid[5][4] = BoardRules.CheckersPiece.BLACK;
        grid[6][5] = BoardRules.CheckersPiece.BLACK;
        grid[6][7] = BoardRules.CheckersPiece.BLACK;

        final Move[] chosen = new Move[1];
        Engine engine = new Engine(Player2.Color2.WHITE, 3);
        // The chosen move is kept in a one-element array because a lambda can only capture
        // effectively final variables.
        engine.setListener(move -> chosen[0] = move);
        engine.chooseMove(rules);
        // From (2,1) the white piece jumps the black one on (3,2) and lands on the empty (4,3).
        assertEquals(new Move(2, 1, 4, 3), chosen[0]);

        BoardRules.MoveEvent event = rules.applyMove(chosen[0], Player2.Color2.WHITE);
        assertEquals(BoardRules.MoveResult.COMPLETED_CAPTURE, event.result);
        assertEquals(3, (int) event.capturedPosition.column);
        // The jumped square (3,2) is reported as column 3, row 2.
        assertEquals(2, (int) event.capturedPosition.row);
        // Black drops from 4 pieces to 3.
        assertEquals(3, rules.getBlackPieceCount());

        // black now has a capture, so its plain step is refused
        assertEquals(BoardRules.MoveResult.FAILED_INVALID_DESTINATION,
                rules.applyMove(new Move(6, 7, 5, 6), Player2.Color2.BLACK).result);
        assertEquals(BoardRules.MoveResult.COMPLETED_CAPTURE,
                rules.applyMove(new Move(5, 4, 3, 2), Player2.Color2.BLACK).result);
        // White keeps only its piece on (1,6).
        assertEquals(1, rules.getWhitePieceCount());
    }

    @Test
    public void manReachingTheLastRowIsCrownedAndMovesBack() {
        BoardRules rules = emptyBoard();
        BoardRules.CheckersPiece[][] grid = rules.getGrid();
        grid[6][1] = BoardRules.CheckersPiece.WHITE;
        grid[0][7] = BoardRules.CheckersPiece.BLACK;

        // The move to (7,2) reaches index 7, the last row, so the man is crowned.
        assertEquals(BoardRules.MoveResult.PROMOTION_COMPLETED,
                new Player2("Engine", Player2.Color2.WHITE).applyMove(new Move(6, 1, 7, 2), rules));
        assertEquals(BoardRules.CheckersPiece.WHITE_KING, grid[7][2]);
        assertEquals(1, rules.getWhiteKingCount());
        // The crowned piece may step back to (6,1), a direction its plain move from (6,1) to (7,2)
        // did not take.
        assertTrue(rules.getLegalMoves(7, 2, Player2.Color2.WHITE).contains(new Move(7, 2, 6, 1)));
    }
}
