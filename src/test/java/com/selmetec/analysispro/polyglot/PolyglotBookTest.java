package com.selmetec.analysispro.polyglot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The auto-analysis asks the opening book whether a position is a book position: the book holds
 * Polyglot keys, here the format's keys of the start position and of 1.e4 d5 2.e5 f5 (with its
 * en passant file).
 */
public class PolyglotBookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsBookPositionsByTheirPolyglotKey() throws Exception {
        File file = tmp.newFile("book.bin");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (long key : new long[]{0x463b96181691fc9cL, 0x22a48b5a8e47ff78L}) {
                out.writeLong(key);
                out.writeShort(0x031c);
                out.writeShort(1);
                out.writeInt(0);
            }
        }
        PolyglotBook book = new PolyglotBook(file);
        assertTrue(book.contains("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"));
        assertTrue(book.contains("rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3"));
        // the same pawns without the en passant capture: another key
        assertFalse(book.contains("rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq - 0 3"));
        assertFalse(new PolyglotBook(new File(tmp.getRoot(), "missing.bin"))
                .contains("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"));
    }
}
