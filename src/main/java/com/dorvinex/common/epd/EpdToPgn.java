/*
 * Converts EPD records into PGN text. exportToFile parses an EPD file and convertAll turns each
 * record into a PGN game via convert. The games are joined with a newline after each and written
 * over the output file.
 */
package com.dorvinex.common.epd;

import galtetix.game.Game;
import galtetix.pgn.PGNSyntaxError;
import galtetix.position.Position;

import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EpdToPgn {

    /**
     * Records that fail to convert are dropped. movesBuf is reused and is cleared before each
     * record, so a failed record leaves nothing for the next one.
     */
    private String convertAll(List<EpdParser.EpdRecord> records) throws IOException, PGNSyntaxError {
        StringBuilder buf = new StringBuilder();
        StringBuilder movesBuf = new StringBuilder();
        for (EpdParser.EpdRecord record : records) {
            try {
                movesBuf.delete(0, movesBuf.length());
                String content = convert(movesBuf, record);
                movesBuf.delete(0, movesBuf.length());
                buf.append(content);
                buf.append('\n');
            } catch (IllegalArgumentException e) {
                // nothing to do here
            } catch (PGNSyntaxError e) {
                // nothing to do here
            } catch (IOException e) {
                // nothing to do here
            }

        }
        return buf.toString();
    }

    /**
     * Returns the text between the first and last double quote, or null for null or empty input or
     * fewer than two quotes; e.g. id "abc" gives abc.
     */
    private String stripQuotes(String field) {
        String out = null;
        if (field != null && field.length() > 0) {
            int i = field.indexOf('\"');
            int lastIx = field.lastIndexOf('\"');
            if (lastIx > i) {
                out = field.substring(i + 1, lastIx);
            }
        }
        return out;
    }

    public void exportToFile(String epdInputPath, File outputFile) throws IOException, PGNSyntaxError {
        EpdParser parser = new EpdParser();
        List<EpdParser.EpdRecord> records = parser.parseFile(epdInputPath);
        String content = convertAll(records);
        FileUtils.overwriteText(outputFile.getPath(), content);
    }

    /**
     * Builds a minimal PGN with placeholder headers, the record's FEN and at most one move, and
     * parses it through GameHelper. It then sets the event from the id and the game comment from
     * the comment before writing the game back out. The caller's builder receives the move text
     * and is not cleared here.
     */
    public String convert(StringBuilder sb, EpdParser.EpdRecord record) throws PGNSyntaxError, IOException {
        String movePrefix;
        Position board = new Position(record.getFen(), false);

        String bestMove = record.getBestMove();
        if (bestMove == null || bestMove.length() <= 0) {
            // With no best move, the move text is just the unfinished-game marker "*".
            sb.append("*");
        } else {
            // 0 means white to move
            movePrefix = (board.getToPlay() == 0) ? ". " : "... ";
            // For white to move the text becomes "1. M", for black "1... M", following PGN move
            // numbering.
            sb.append(1);
            sb.append(movePrefix);
            sb.append(record.getBestMove());
        }

        // The Result header names the side to move as the winner: 1-0 when white moves, 0-1
        // otherwise.
        String result = (board.getToPlay() == 0) ? "1-0" : "0-1";
        String pgnStr = String
                .format(
                        "[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[FEN \"%s\"]\n[Result \"%s\"]\n\n%s\n",
                        record.getFen(), result, sb.toString());

        Game game = GameHelper.loadGameFromPgn(pgnStr);
        game.setEvent(stripQuotes(record.getId()));
        game.setGameComment(stripQuotes(record.getComment()));
        return GameHelper.gameToPgn(game);
    }

}
