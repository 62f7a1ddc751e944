/*
 * Reads one game from PGN text and checks how Game moves its cursor and maps results. The main
 * line is e4 e5 Nf3 Nc6, with the variation 1... c5 2. Nf3 on black's first move. The ply numbers
 * and last moves are traced as the cursor steps back and forth and enters the variation. Result
 * codes are checked both ways between codes and result text.
 */
package galtetix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import galtetix.pgn.PGNReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GameTest {

    private static Game read(String pgn) throws Exception {
        // readNextGame returns the first game in the stream.
        return new PGNReader(new ByteArrayInputStream(pgn.getBytes(StandardCharsets.UTF_8)), null).readNextGame();
    }

    @Test
    public void plyNumbersFollowTheCursorFromTheEndOfTheMainLine() throws Exception {
        Game game = read("[Result \"0-1\"]\n\n1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 0-1\n\n");
        game.goToEndOfLine();
        assertEquals(4, game.getMainLinePlyCount());
        assertEquals(game.getMainLineEndPly(), game.getCurrentPly());
        assertEquals("Nc6", game.getLastMove().toString());
        assertTrue(game.goBack());
        assertTrue(game.goBack());
        // Two steps back from the main line's end go from Nc6 to e5.
        assertEquals(game.getMainLineEndPly() - 2, game.getCurrentPly());
        assertEquals("e5", game.getLastMove().toString());
        game.goToStart();
        assertNull(game.getLastMove());
        // At the start no earlier ply exists, so goBack reports false.
        assertFalse(game.goBack());
        // the variation's moves are not counted in the main line
        game.goForward(0);
        // Index 1 picks the second continuation after e4, the variation move c5.
        game.goForward(1);
        game.goToEndOfLine();
        // e4, c5 and Nf3 make three plies, and the main line still counts four.
        assertEquals(3, game.getCurrentPly());
        assertEquals(4, game.getMainLinePlyCount());
    }

    @Test
    public void resultCodesAndTheirText() throws Exception {
        Game game = read("[Result \"0-1\"]\n\n1. e4 e5 0-1\n\n");
        // The "0-1" tag reads as code 2.
        assertEquals(2, game.getResultCode());
        game.setResultCode(1);
        assertEquals("1/2-1/2", game.getResult());
        assertEquals(1, game.getResultCode());
        game.setResultCode(-1);
        assertEquals("*", game.getResult());
        // Setting -1 gives "*", which reads back as code 3, not -1.
        assertEquals(3, game.getResultCode());
    }
}
