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
        return new PGNReader(new ByteArrayInputStream(pgn.getBytes(StandardCharsets.UTF_8)), null).readNextGame();
    }

    @Test
    public void plyNumbersFollowTheCursorFromTheEndOfTheMainLine() throws Exception {
        Game game = read("[Result \"0-1\"]\n\n1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 0-1\n\n");
        game.j0();
        assertEquals(4, game.T());
        assertEquals(game.H(), game.r());
        assertEquals("Nc6", game.w().toString());
        assertTrue(game.X());
        assertTrue(game.X());
        assertEquals(game.H() - 2, game.r());
        assertEquals("e5", game.w().toString());
        game.n0();
        assertNull(game.w());
        assertFalse(game.X());
        // the variation's moves are not counted in the main line
        game.e0(0);
        game.e0(1);
        game.j0();
        assertEquals(3, game.r());
        assertEquals(4, game.T());
    }

    @Test
    public void resultCodesAndTheirText() throws Exception {
        Game game = read("[Result \"0-1\"]\n\n1. e4 e5 0-1\n\n");
        assertEquals(2, game.M());
        game.D0(1);
        assertEquals("1/2-1/2", game.N());
        assertEquals(1, game.M());
        game.D0(-1);
        assertEquals("*", game.N());
        assertEquals(3, game.M());
    }
}
