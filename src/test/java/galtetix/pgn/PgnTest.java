/*
 * Reads a PGN game with a leading comment, nested variations, comments and NAGs. It walks the game
 * to check each part, then writes it back with PGNWriter. The written text must equal the input
 * apart from one moved line break, and writing a reread copy must give the same text again. It
 * also checks that the reader returns null after the last game and rejects an illegal move.
 */
package galtetix.pgn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import galtetix.game.Game;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PgnTest {

    /**
     * The inner variation (2. c3 $1) is nested inside (1... c5 ...), and $5 is attached to the
     * main line's 2. Nf3.
     */
    private static final String PGN = "[Event \"Test\"]\n[Site \"?\"]\n[Date \"2024.01.02\"]\n[Round \"1\"]\n"
            + "[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n\n"
            + "{Intro} 1. e4 e5 (1... c5 {Sicilian} 2. Nf3 (2. c3 $1) 2... d6) 2. Nf3 $5 Nc6\n"
            + "3. Bb5 a6 {Morphy} 4. Ba4 Nf6 5. O-O 1-0\n\n";

    private static Game read(String pgn) throws Exception {
        return new PGNReader(new ByteArrayInputStream(pgn.getBytes(StandardCharsets.UTF_8)), null).readNextGame();
    }

    private static String write(Game game) {
        StringWriter writer = new StringWriter();
        new PGNWriter(writer).writeGame(game.getModel());
        return writer.toString();
    }

    @Test
    public void gameWithVariationsCommentsAndNagsIsReadAndWrittenBack() throws Exception {
        Game game = read(PGN);
        assertEquals("A", game.getWhite());
        assertEquals(0, game.getResultCode());
        // A comment before the first move is read as the start position's post comment.
        assertEquals("Intro", game.getPostComment());
        // Nine plies: e4 e5 Nf3 Nc6 Bb5 a6 Ba4 Nf6 O-O.
        assertEquals(9, game.getMainLinePlyCount());

        game.goForward();
        // After e4 there are two continuations: e5 at index 0 and c5 at index 1.
        assertEquals(2, game.getNextMoveCount());
        game.goForward(1);
        assertEquals("c5", game.getLastMove().toString());
        assertEquals("Sicilian", game.getPostComment());
        game.goForward();
        game.goBack();
        // Forward to 2. Nf3 in the variation and back, so index 1 now picks the inner variation's
        // 2. c3.
        game.goForward(1);
        assertEquals("c3", game.getLastMove().toString());
        assertArrayEquals(new char[]{1}, game.getNags());

        game.goToStart();
        game.goForward();
        game.goForward();
        game.goForward();
        assertEquals("Nf3", game.getLastMove().toString());
        assertArrayEquals(new char[]{5}, game.getNags());

        // The writer breaks the line after "3." rather than before it; the text is otherwise
        // unchanged.
        assertEquals(PGN.replace("\n3. Bb5", " 3.\nBb5"), write(game));
        // Writing, rereading and writing again gives the same text, so the written form is stable.
        assertEquals(write(game), write(read(write(game))));
    }

    @Test
    public void nextGameIsNullAtTheEnd() throws Exception {
        PGNReader reader = new PGNReader(new ByteArrayInputStream(PGN.getBytes(StandardCharsets.UTF_8)), null);
        reader.readNextGame();
        // The text holds one game, so the second read returns null.
        assertNull(reader.readNextGame());
    }

    @Test(expected = PGNSyntaxError.class)
    public void illegalMoveInPgnIsASyntaxError() throws Exception {
        // Black cannot play e4, a square white's pawn already holds, so reading fails with
        // PGNSyntaxError.
        read("[Event \"x\"]\n\n1. e4 e4 *\n");
    }
}
