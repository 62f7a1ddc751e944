/*
 * Reads EPD text into records holding a FEN, an optional best move, a comment and an id. parseFile
 * reads a UTF-8 file line by line, skips blank lines and hands each line to parseLine. parseLine
 * splits the line on semicolons and picks the fields out of the first three pieces by prefix.
 */
package com.dorvinex.common.epd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class EpdParser {

    private static final Charset charset = Charset.forName("utf-8");

    public static class EpdRecord {
        private String fen, bestMove, comment, id;

        public EpdRecord(String fen, String bestMove, String comment, String id) {
            super();
            this.fen = fen;
            this.bestMove = bestMove;
            this.comment = comment;
            this.id = id;
        }

        public String getBestMove() {
            return bestMove;
        }

        public String getComment() {
            return comment;
        }

        public String getFen() {
            return fen;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "EPD [fen=" + fen + ", bestMove=" + bestMove + ", comment=" + comment + ", id=" + id + "]";
        }
    }

    public EpdRecord parseLine(String line) {
        System.out.println(line);
        String fen, bestMove, comment, id;
        // Only the first three semicolon-separated pieces are examined; any later ones are
        // ignored.
        String[] parts = line.split(";");
        String part1 = parts[0];
        // bestMove and comment stay null when absent, while id defaults to an empty string.
        bestMove = comment = null;
        id = "";

        // The first piece holds the position and, after "bm", the best move; for "P bm M; ..." the
        // fen is "P" and bestMove is "M". Without "bm", everything from " c" on is cut off the
        // first piece.
        if (line.contains("bm")) {
            String[] moveParts = part1.split("bm");
            fen = moveParts[0].trim();
            if (moveParts.length > 1) {
                bestMove = moveParts[1].trim();
            }
        } else {
            fen = part1.split(" c")[0].trim();
        }
        // The second and third pieces are kept whole, prefix and quotes included, as the comment
        // when they start with "c" or as the id when they start with "id"; if both pieces match
        // the same kind, the third one wins.
        if (parts.length > 1) {
            String part2 = parts[1].trim();
            if (part2.startsWith("c")) {
                comment = part2;
            } else if (part2.startsWith("id")) {
                id = part2;
            }
            if (parts.length > 2) {
                String part3 = parts[2].trim();
                if (part3.startsWith("c")) {
                    comment = part3;
                } else if (part3.startsWith("id")) {
                    id = part3;
                }
            }
        }

        return new EpdRecord(fen, bestMove, comment, id);
    }

    public List<EpdRecord> parseFile(String filePath) throws IOException {
        final FileInputStream fstream = new FileInputStream(filePath);

        final List<EpdRecord> list = new ArrayList<EpdRecord>();
        BufferedReader br = new BufferedReader(new InputStreamReader(fstream, charset));
        String line;

        try {
            while ((line = br.readLine()) != null) {
                if (line.trim().length() > 0) {
                    list.add(parseLine(line));
                }

            }
        } finally {
            // A failure while closing is printed and swallowed, so the records already read are
            // still returned; read errors propagate after the reader is closed.
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
