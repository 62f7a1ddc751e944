/*
 * Tests the FenCommandEncoder singleton in three areas: board square events parsed into UCI moves,
 * the rook half of a castle kept as a pending move, and the undo command lists built from a game.
 * Because the encoder is a shared instance that holds a half-done lift between calls, setUp resets
 * it before every test. The callback does nothing except record, in order, each square passed to
 * sendHighlight.
 */
package com.selmetec.squareoffpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import galtetix.Chess;
import galtetix.game.Game;
import galtetix.move.Move;
import galtetix.position.Position;

@RunWith(RobolectricTestRunner.class)
public class FenCommandEncoderTest {

    private FenCommandEncoder encoder;
    private final List<String> lifted = new ArrayList<>();
    /**
     * Only sendHighlight records anything; the lift and status callbacks are left empty.
     */
    private final FenCommandEncoder.Callback callback = new FenCommandEncoder.Callback() {
        @Override
        public void sendHighlight(String square) {
            lifted.add(square);
        }

        @Override
        public void onPieceLifted(String square) {
        }

        @Override
        public void requestFasterStatus(String square) {
        }
    };

    @Before
    public void setUp() {
        encoder = FenCommandEncoder.getInstance();
        // Without a reset, a lift left pending by an earlier test would pair with this test's
        // first put-down.
        encoder.reset();
    }

    @Test
    public void squareEventsMakeMoves() {
        // A lift alone gives null; the encoder keeps it until the put-down in the next call
        // completes the move e2e4.
        assertNull(encoder.parseStatus("e2u", callback));
        assertArrayEquals(new String[]{"e2e4"}, encoder.parseStatus("e4d", callback));
        // a piece put back where it was lifted is no move
        assertNull(encoder.parseStatus("g1ug1d", callback));
        // a capture: the taken piece lifted first, then the mover put down on its square
        assertArrayEquals(new String[]{"e4d5"}, encoder.parseStatus("d5ue4ud5d", callback));
        // One highlight is sent per lift, in lift order: four in all, counting the g1 piece that
        // was put back.
        assertEquals(List.of("e2", "g1", "d5", "e4"), lifted);
    }

    @Test
    public void castleRookIsThePartLeftToDo() throws Exception {
        Position position = new Position("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        // Plays the white king's castle from e1 to g1. The returned move is handed to the encoder
        // with the side now to play.
        Move castle = position.play(position.getMove(Chess.strToSqi("e1"), Chess.strToSqi("g1"), 0));
        encoder.setLastMove(castle, position.getToPlay());
        assertTrue(encoder.hasPendingMove());
        // The rook's h1f1 is accepted as the placement still owed for the castle.
        assertTrue(encoder.isPlacementMove("h1f1", false, null));
        assertFalse(encoder.isPlacementComplete("e1g1"));
        // The king's e1g1 does not finish the pending move; only h1f1 does, and it then clears the
        // pending state.
        assertTrue(encoder.isPlacementComplete("h1f1"));
        assertFalse(encoder.hasPendingMove());
    }

    @Test
    public void undoGoesBackToTheUsersTurn() throws Exception {
        Game game = new Game();
        // After 1.e4 e5 the game holds two plies.
        game.getCurrentPosition().doMove(game.getCurrentPosition().getMove(Chess.strToSqi("e2"), Chess.strToSqi("e4"), 0));
        game.getCurrentPosition().doMove(game.getCurrentPosition().getMove(Chess.strToSqi("e7"), Chess.strToSqi("e5"), 0));
        // With true, two commands come back, newest ply first: e5e7 undoes the black pawn, then
        // e4e2 the white one. With false, only one command comes back.
        List<FenCommandEncoder.Command> white = encoder.getUndoCommands(true, game);
        assertEquals(2, white.size());
        assertEquals("e5e7", white.get(0).command);
        assertEquals("e4e2", white.get(1).command);
        assertEquals(1, encoder.getUndoCommands(false, game).size());
        // the game itself is not stepped
        assertEquals(2, game.getMainLinePlyCount());
        assertEquals("e7e5", Move.toUci(game.getLastMove()));
    }
}
