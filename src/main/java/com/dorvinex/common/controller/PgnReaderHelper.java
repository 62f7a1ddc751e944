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
    protected String encoding;

    public static void skipToGame(long gameMark, int startLine, galtetix.pgn.b pgnReader) throws
            IOException {

        LineNumberReader reader = pgnReader.p();

        System.out.println("goto game start, line " + startLine + " mark " + gameMark + " currline " + pgnReader.n());
        long skip = gameMark;
        if (skip > 0) {
            skip -= 1;
        }
        reader.skip(skip);

        System.out.println("line number after skipping " + pgnReader.n());

        //continue until the game
        while ((startLine) > pgnReader.n()) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            System.out.println("skipping line " + line);
        }

    }


    public int findGameLine(int gameNo, String filePath, int currentLineNo, long currentMark) {
        int startLine = -1;
        galtetix.pgn.b tempReader = null;
        try {
            tempReader = createReader(filePath);
            if (tempReader == null) {
                return startLine;
            }
            skipToGame(currentMark, currentLineNo, tempReader);
            System.out.println("line number after gotostart of current game " + tempReader.n());
            galtetix.game.Game game = tempReader.y();
            if (game != null) {
                System.out.println("game " + game.U() + " - " + game.l() + " startline -1 nextgamelinenum " + tempReader.n() + " lm " + game.w());
                startLine = tempReader.n();
                System.out.println("line num " + startLine);

                game = tempReader.y();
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
                tempReader.c();
            }
        }
        return startLine;
    }

    public galtetix.pgn.b createReader(String filePath) {
        galtetix.pgn.b newReader = null;
        try {
            System.out.println("create new pgnreader object, file " + filePath + " mencoding " + encoding);
            if (encoding == null) {
                encoding = FileUtils.detectEncoding(filePath);
            }
            if (encoding != null) {
                Charset charset = Charset.forName(encoding);
                newReader = new galtetix.pgn.b(new FileInputStream(filePath), filePath, charset);
            } else {
                newReader = new galtetix.pgn.b(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newReader;
    }
}
