/*
 * Exercises ChessRules on FEN positions built by getBoardByName. It checks legal move generation
 * on the start position and a mated one, isLegal on single queen moves, and makeMove's update of
 * castling rights when a corner rook is taken.
 */
package com.dorvolio.live.common.game.rules.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.GameRules;

import java.util.Set;

import org.junit.Test;

public class ChessRulesTest {

    /**
     * Collects the legal moves of the side to move through MoveGenerator, casting the board to
     * ChessPosition.
     */
    private static Set<Move> legal(Board board) {
        return MoveGenerator.getLegalMoves((ChessPosition) board, 1, 8, 1, 8);
    }

    @Test
    public void legalMovesAndMate() {
        GameRules rules = ChessRules.getInstance();
        Board start = rules.getBoardByName("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        // 20 = 16 pawn moves (8 pawns, one or two squares each) plus 4 knight moves.
        assertEquals(20, legal(start).size());

        // fool's mate: white to move has no legal move and is in check
        Board mated = rules.getBoardByName("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
        assertTrue(legal(mated).isEmpty());

        // one move earlier: black's Qh4 is legal and white's Ke1-e2 is not
        Board before = rules.getBoardByName("rnbqkbnr/pppp1ppp/8/4p3/6P1/5P2/PPPPP2P/RNBQKBNR b KQkq g3 0 2");
        // The only piece on d8 here is the black queen.
        Piece queen = before.getSquare("d8").getPieces().iterator().next();
        assertTrue(rules.isLegal(new Move(queen, before.getSquare("d8"), before.getSquare("h4"), null), before));
        // d8-d5 is refused because the d7 pawn blocks the file.
        assertFalse(rules.isLegal(new Move(queen, before.getSquare("d8"), before.getSquare("d5"), null), before));
    }

    @Test
    public void aRookTakenOnItsCornerTakesItsCastlingRightAlong() {
        GameRules rules = ChessRules.getInstance();
        // black's g2 bishop takes the h1 rook: white keeps only the long castle
        Board board = rules.getBoardByName("4k3/8/8/8/8/8/6b1/R3K2R b KQ - 0 1");
        Piece bishop = board.getSquare("g2").getPieces().iterator().next();
        rules.makeMove(new Move(bishop, board.getSquare("g2"), board.getSquare("h1"), null), board);
        // After the capture the FEN without move counters shows the bishop on h1 and White to
        // move. Only Q is left, because taking the h1 rook removes K while the a1 rook keeps the
        // long castle.
        assertEquals("4k3/8/8/8/8/8/8/R3K2b w Q", ((ChessPosition) board).toFen(false));
    }
}
