/*
 * Builds position text for the board, split into 16-character chunks, and emits it line by line
 * through a callback. getFenChunks takes a Position's FEN and substitutes piece letters.
 * getStartFenLines counts each piece code per color, clears the shared 8x4 boardGrid and fills it
 * with pieces taken from the startSquares layout. It then renders the grid row by row and swaps
 * the knight letters. sendFen wraps chunks in "FEN" and "FENDONE" markers, while sendParkFen sends
 * chunks, then "PARKDONE", then a move.
 */
package com.dorvinex.chessapp.helper;

import com.dorvinex.chessapp.service.ResumeJobIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galtetix.position.Position;

public class FenHelper {
    /**
     * Despite its name, this array holds the codes that countPieces queries for both colors, in
     * the order the place methods expect.
     */
    public static final short[] whiteCounts  = {0x5, 0x3, 0x2, 0x1, 0x4};
    /**
     * These are the negated codes. With color 0, placePieces looks for them in startSquares.
     */
    public static final short[] blackCounts = {-5, -3, -2, -1, -4};
    public static final short[] pieceCodes = {0x5, 0x3, 0x2, 0x1, 0x4};
    /**
     * Static and shared by all instances. placePieces writes into it and getStartFenLines clears
     * it before placing pieces.
     */
    public static short[][] boardGrid = { {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0}, {0,0,0,0} };
    /**
     * Has the same 8x4 shape as boardGrid. Negative codes appear only in columns 0-1 and positive
     * codes only in columns 2-3, so black and white placement fill disjoint cells and their order
     * does not change the result.
     */
    public static final short[][] startSquares = { { -5,-5, 0, 4 }, { -5,-5, 3, 3 }, { -5,-5, 2, 2 }, { -5,-5, 1, 1 },
            {-1,-1, 5, 5}, {-2,-2,5,5}, {-3,-3,5,5}, {-4,0,5,5} };

    public interface LineConsumer {
        void accept(String line);
    }

    /**
     * Reads row 0 first, one fenCharOf result per cell, and adds '/' after each row. The trailing
     * slash is then removed.
     */
    private String boardToString() {

        StringBuilder fen = new StringBuilder();
        for (int rank = 1; rank <= boardGrid.length; rank++) {

            for (int file = 0; file < 4; file++) {
                fen.append(galtetix.position.FenUtils.fenCharOf(boardGrid[rank - 1][file]));
            }
            fen.append('/');
        }
        // Removes the last "/"
        fen.deleteCharAt(fen.length()-1);
        return fen.toString();
    }

    /**
     * Only maps knight letters; convertFenChars also remaps king letters first.
     */
    private String toStandardFen(String fen) {
        String res = fen.replaceAll("n", "k");
        res = res.replaceAll("N", "K");
        return res;
    }

    /**
     * Returns one count per code in whiteCounts, in that order. getStartFenLines calls it with
     * color 0 for black and 1 for white.
     */
    private int[] countPieces(Position pos, int color) {
        int counts[] = new int[whiteCounts.length];
        for (int i = 0; i < whiteCounts.length; i++) {
            counts[i] = pos.countPieces(whiteCounts[i], color);
        }
        return counts;
    }


    /**
     * Places the missing pieces: 8 minus the first count, 2 minus each of the next three, 1 minus
     * the last. For example, a count of 6 places 2. A negative result places nothing.
     */
    private void placeWhitePieces(int counts[]){

        // The target counts are 8, 2, 2, 2 and 1, in the code order of pieceCodes.
        placePieces(8-counts[0], pieceCodes[0], 1);

        for (int i = 1; i <= 3; i++) {
            placePieces(2-counts[i], pieceCodes[i], 1);
        }

        placePieces(1-counts[4], pieceCodes[4], 1);

    }

    /**
     * Scans column by column, top-down for color 0 and bottom-up for color 1, until numpieces
     * reaches 0. For color 1, code 4 is written in its matched cell, and other codes are moved
     * across. For example, placePieces(2, 3, 1) finds row 1 column 2 and writes boardGrid[1][3],
     * then finds row 1 column 3 and writes boardGrid[1][2].
     */
    private void placePieces(int numpieces, int pieceType, int color)
    {
        // A count at or above the target gives zero or less, so nothing is placed for that code.
        if (numpieces <= 0) return;

        for (int col = 0; col < 4; col++) {
            // Black pieces
            if (0 == color) {
                for (int row = 0; row < 8; row++) {
                    // This break exits only the row loop. Every later column breaks at once as
                    // well, because numpieces stays at 0.
                    if (0 == numpieces) {
                        break;
                    }
                    if (color == 0 && pieceType == startSquares[row][col]) {
                        boardGrid[row][col] = (short) pieceType;
                        numpieces--;
                    }
                }
            } // White pieces
            else {
                for (int row = 7; row >= 0; row--) {

                    if (0 == numpieces) {
                        break;
                    }
                    if (1 == color && pieceType == startSquares[row][col]) {
                        if(pieceType != 4) // if not queen
                        {
                            if(col == 2) // a match in column 2 is placed on column 3
                            {
                                boardGrid[row][col+1] = (short) pieceType;
                            }
                            else if(col == 3)
                            {
                                // same as above but place on -1 index
                                boardGrid[row][col-1] = (short) pieceType;
                            }

                        }
                        else
                            boardGrid[row][col] = (short) pieceType;

                        numpieces--;
                    }
                }
            }
        }

    }

    private void placeBlackPieces(int counts[]){
        placePieces(8-counts[0], blackCounts[0], 0);
        for (int i = 1; i <= 3; i++) {
            placePieces(2-counts[i], blackCounts[i], 0);
        }
        placePieces(1-counts[4], blackCounts[4], 0);
    }

    /**
     * Cuts the text into 16-character pieces with a shorter last piece. For example, 39 characters
     * give 16, 16 and 7, and an empty string gives an empty list.
     */
    private List<String> splitIntoChunks(String text) {
        int chunkSize = 16;
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i < text.length(); i += chunkSize) {
            String chunk = text.substring(i, Math.min(i + chunkSize, text.length()));
            chunks.add(chunk);
        }
        return chunks;
    }

    public String convertFenChars(String fen) {
        String res = fen;
        // Change symbols for King
        res = res.replaceAll("k", "e");
        res = res.replaceAll("K", "E");
        // Change symbols for Knight
        res = res.replaceAll("n", "k");
        res = res.replaceAll("N", "K");
        return res;
    }

    public List<String> getStartFenLines(Position pos) {
        // These locals shadow the static arrays of the same names.
        int[] blackCounts = countPieces(pos, 0);
        int[] whiteCounts = countPieces(pos, 1);
        // boardGrid is static and keeps cells from the previous call, so it must be cleared before
        // placing.
        for (int r = 0; r < startSquares.length; r++) {
            Arrays.fill(boardGrid[r], (short) 0);
        }
        placeBlackPieces(blackCounts);
        placeWhitePieces(whiteCounts);
        String fen = toStandardFen(boardToString());
        return splitIntoChunks(fen);
    }

    public List<String> getFenChunks(Position pos) {
        String fen = convertFenChars(pos.toFen());
        return splitIntoChunks(fen);
    }

    public void sendFen(List<String> fenLines, LineConsumer lineConsumer) {
        // A null list sends nothing at all, not even the markers.
        if(fenLines != null) {
            lineConsumer.accept("FEN");
            for (int k = 0; k < fenLines.size(); k++) {
                lineConsumer.accept(fenLines.get(k));
            }
            lineConsumer.accept("FENDONE");
        }
    }

    public void sendParkFen(List<String> fenLines, ResumeJobIntent jobIntent, String move) {
        if(fenLines != null) {
            // No opening marker is sent here. The move follows after "PARKDONE".
            for (int k = 0; k < fenLines.size(); k++) {
                jobIntent.accept(fenLines.get(k));
            }
            jobIntent.accept("PARKDONE");
            jobIntent.accept(move);
        }
    }
}
