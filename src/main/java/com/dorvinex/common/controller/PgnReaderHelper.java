/*
 * Opens PGN readers with a cached or detected charset and moves them to a stored game location.
 * skipToGame positions a reader first by character offset and then by line number. findGameLine
 * uses it on a throwaway reader to learn where the game after the current one begins. The encoding
 * field applies to every reader this helper creates while it is set.
 */
package com.dorvinex.common.controller;

import com.dorvinex.common.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

/**
 * Helper class dealing with opening PGN files and reading games
 */
public class PgnReaderHelper {
    /**
     * Null means the encoding is detected on the next createReader; CommonPgnController sets it
     * per file and clears it on reset.
     */
    protected String encoding;

    /**
     * gameMark is skipped as a character count from the reader's current position, one less than
     * the mark when the mark is positive: mark 500 skips 499 characters and mark 0 skips none.
     * Lines are then read until the reader's line number reaches startLine or the file ends.
     */
    public static void skipToGame(long gameMark, int startLine, galtetix.pgn.PGNReader pgnReader) throws
            IOException {

        LineNumberReader reader = pgnReader.getReader();

        System.out.println("goto game start, line " + startLine + " mark " + gameMark + " currline " + pgnReader.getLineNumber());
        long skip = gameMark;
        if (skip > 0) {
            skip -= 1;
        }
        reader.skip(skip);

        System.out.println("line number after skipping " + pgnReader.getLineNumber());

        //continue until the game
        while ((startLine) > pgnReader.getLineNumber()) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            System.out.println("skipping line " + line);
        }

    }


    /**
     * Returns the line number reached after reading the current game, which is where the next game
     * starts. It returns -1 when no further game can be read, or when an error occurs before the
     * current game is read. An error after that line is recorded still returns the line.
     */
    public int findGameLine(int gameNo, String filePath, int currentLineNo, long currentMark) {
        int startLine = -1;
        galtetix.pgn.PGNReader tempReader = null;
        try {
            tempReader = createReader(filePath);
            if (tempReader == null) {
                return startLine;
            }
            skipToGame(currentMark, currentLineNo, tempReader);
            System.out.println("line number after gotostart of current game " + tempReader.getLineNumber());
            galtetix.game.Game game = tempReader.readNextGame();
            if (game != null) {
                System.out.println("game " + game.getWhite() + " - " + game.getBlack() + " startline -1 nextgamelinenum " + tempReader.getLineNumber() + " lm " + game.getLastMove());
                startLine = tempReader.getLineNumber();
                System.out.println("line num " + startLine);

                game = tempReader.readNextGame();
                if (game == null) {
                    System.out.println("next game " + game + " returning -1");
                    startLine = -1;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (galtetix.pgn.PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tempReader != null) {
                tempReader.close();
            }
        }
        return startLine;
    }

    /**
     * Returns null if the file cannot be opened. A detected encoding is cached in encoding; when
     * detection yields null, the reader is built from the path alone. An encoding name the
     * platform does not support throws an unchecked exception out of this method.
     */
    public galtetix.pgn.PGNReader createReader(String filePath) {
        galtetix.pgn.PGNReader newReader = null;
        try {
            System.out.println("create new pgnreader object, file " + filePath + " mencoding " + encoding);
            if (encoding == null) {
                encoding = FileUtils.detectEncoding(filePath);
            }
            if (encoding != null) {
                Charset charset = Charset.forName(encoding);
                newReader = new galtetix.pgn.PGNReader(new FileInputStream(filePath), filePath, charset);
            } else {
                newReader = new galtetix.pgn.PGNReader(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newReader;
    }
}
