/*
 * Answers whether an opening book file holds an entry for a position: the FEN is hashed, then the
 * file is scanned from start to end in 16-byte records, comparing each record's leading 8-byte key
 * with the hash.
 */
package com.selmetec.analysispro.polyglot;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PolyglotBook {
    private final File file;

    public PolyglotBook(File file) {
        this.file = file;
    }

    /**
     * Returns false when the file cannot be opened; any read failure, including end of file, ends
     * the scan and returns the result found so far.
     */
    public boolean contains(String fen) {
        DataInputStream dataInput = null;
        try {
            long hash = PolyglotHasher.hashPosition(fen);
            boolean found = false;
            try {
                dataInput = new DataInputStream(new BufferedInputStream(new FileInputStream(this.file)));
            } catch (Exception e) {
                return found;
            }
            while (true) {
                try {
                    // A match does not stop the scan; the loop still runs on to end of file.
                    if (dataInput.readLong() == hash) {
                        dataInput.readShort();
                        dataInput.readShort();
                        dataInput.readInt();
                        found = true;
                    } else {
                        dataInput.skipBytes(8);
                    }
                } catch (Exception e) {
                    // reading ends when the end of the file is reached
                    return found;
                }
            }
        } finally {
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
