package com.dorvinex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import galtetix.game.Game;
import galtetix.pgn.PGNReader;

/**
 * Saving a game fills in its opening code: EcoFinder reads the opening table (the raw resource
 * under ColorIds.colorDark) and walks back from the last position to the deepest one it knows.
 */
@RunWith(RobolectricTestRunner.class)
public class EcoFinderTest {

    private static Game game(String moves) throws Exception {
        String pgn = "[Event \"t\"]\n[Result \"*\"]\n\n" + moves + " *\n";
        return new PGNReader(new ByteArrayInputStream(pgn.getBytes(StandardCharsets.UTF_8)), "t").readNextGame();
    }

    @Test
    public void namesTheOpeningOfTheDeepestKnownPosition() throws Exception {
        EcoFinder finder = EcoFinder.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("C60", finder.findEco(game("1. e4 e5 2. Nf3 Nc6 3. Bb5 d6 4. c3")).eco);
        assertEquals("B90", finder.findEco(game("1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6")).eco);
        assertNull(finder.findEco(game("1. a3 h6 2. h3 a6")));
    }
}
