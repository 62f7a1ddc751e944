/*
 * Converts text board and move notation into the 8x8 grid of BoardRules.CheckersPiece values, and
 * converts that grid into a galtetix Position and coordinates into PathGenerator squares.
 * parseMove flips ranks so that rank '1' lands on grid row 7, while parseBoard keeps the text's
 * row order, and toPosition numbers squares starting from grid row 7.
 */
package com.mimetec;

import java.lang.reflect.Array;

import com.selmetec.java.autoreset.PathGenerator;

public class BoardConverter {

    static char[] FILE_CHARS = new char[]{'-', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h'};
    static char[] RANK_CHARS = new char[]{'-', '1', '2', '3', '4', '5', '6', '7', '8'};
    private static int BOARD_SIZE = 8;

    /**
     * Returns the text before the first space; the input must contain a space, because indexOf
     * then returns -1 and substring throws.
     */
    public static String cutBeforeSpace(String input) {
        return input.substring(0, input.indexOf(" "));
    }

    /**
     * Indices run from row 7 up to row 0, left to right, so with 8-wide rows board[7][0] is index
     * 0 and board[6][0] is index 8; kings get the same +5 or -5 as plain pieces.
     */
    public static galtetix.position.Position toPosition(BoardRules.CheckersPiece[][] board) {
        galtetix.position.Position position = new galtetix.position.Position(false);
        int pieceIndex = 0;

        for (int row = 7; row >= 0; row--) {
            for (int column = 0; column < board[row].length; column++) {
                // If there is an white piece on this square
                if (board[row][column] == BoardRules.CheckersPiece.WHITE
                        || board[row][column] == BoardRules.CheckersPiece.WHITE_KING) {
                    position.setStone(pieceIndex, +5);
                }else if(board[row][column] == BoardRules.CheckersPiece.BLACK
                        || board[row][column] == BoardRules.CheckersPiece.BLACK_KING){
                    position.setStone(pieceIndex, -5);
                }
                else {
                    position.setStone(pieceIndex, 0);
                }
                pieceIndex++;
            }
        }
        return position;
    }

    /**
     * Example "c3d4": fileIndex gives 2 and 3, rankIndex gives 2 and 3, flipped to 5 and 4, so the
     * result is Move(5, 2, 4, 3) with row before column; an unknown rank character gives -1, which
     * becomes 8.
     */
    public static Move parseMove(String moveinput) {
        char[] moveString = moveinput.toCharArray();

        System.out.println(moveString);

        int startX = fileIndex(moveString[0]);
        int startY = rankIndex(moveString[1]);
        int endX = fileIndex(moveString[2]);
        int endY = rankIndex(moveString[3]);

        //Flip for the board definitions
        startY = 7 - startY;
        endY = 7 - endY;

        System.out.println(startX + " " +startY+" to "+endX +" "+endY);

        return new Move(startY, startX, endY, endX);
    }

    /**
     * Slot 0 of FILE_CHARS is a '-' pad, so subtracting one maps 'a' to 0 and 'h' to 7, while '-'
     * and unknown characters both give -1.
     */
    static int fileIndex(char letter) {

        for (int i = 0; i < FILE_CHARS.length; i++) {

            if (letter == FILE_CHARS[i]) {
                i -= 1; //we are dealing with zero based positions not ones
                return i;
            }
        }
        return -1;
    }

    static int rankIndex(char letter) {

        for (int i = 0; i < RANK_CHARS.length; i++) {

            if (letter == RANK_CHARS[i]) {
                i -= 1; //we are dealing with zero based positions not ones
                return i;
            }
        }
        return -1;
    }

    /**
     * Row i of the slash-separated text becomes grid row i, so at least eight rows are required;
     * "1p1p" yields EMPTY, WHITE, EMPTY, WHITE, and any letter other than 'p' or 'P' advances the
     * column but leaves that square null.
     */
    public static BoardRules.CheckersPiece[][] parseBoard(String boardinput) {

        String[] rows = cutBeforeSpace(boardinput).split("/");

        BoardRules.CheckersPiece[][] board = (BoardRules.CheckersPiece[][]) Array.newInstance(BoardRules.CheckersPiece.class, BOARD_SIZE, BOARD_SIZE);

        for (int i = 0; i < board.length; i++) {
            char[] rowChars = rows[i].toCharArray();
            int column = 0;

            for (int j = 0; j < rowChars.length; j++) {
                if (Character.isDigit(rowChars[j])) {
                    int digit = Integer.parseInt(String.valueOf(rowChars[j]));

                    for (int k = 0; k < digit; k++) {
                        board[i][column] = BoardRules.CheckersPiece.EMPTY;
                        column++;
                    }
                } else {

                    if (rowChars[j] == 'p') {
                        board[i][column] = BoardRules.CheckersPiece.WHITE;
                    } else if (rowChars[j] == 'P') {
                        board[i][column] = BoardRules.CheckersPiece.BLACK;
                    }
                    column++;
                }
            }
        }
        return board;
    }

    /**
     * Swaps the axes and mirrors the column: column 1, row 5 becomes BoardSquare(6, 5).
     */
    public static PathGenerator.BoardSquare toSelmeTecMove(Move.Coordinate from) {
        return new PathGenerator.BoardSquare(7 - from.column, from.row);
    }
}
