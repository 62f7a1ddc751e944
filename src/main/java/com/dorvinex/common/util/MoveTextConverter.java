package com.dorvinex.common.util;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

public class MoveTextConverter {

    public static String moveToSan(String moveStr, String fen) {


        Position position = new Position(fen);

        char chessMove = encodeMove(moveStr, position);

        if (Move.isValid(chessMove)) {
            String algebraicMoveString = null;
            try {
                position.doMove(chessMove);

                if (position.getLastMove() != null)
                    algebraicMoveString = position.getLastMove().toString();

            } catch (IllegalMoveException e) {
                algebraicMoveString = null;
            }


            if (algebraicMoveString != null) {

                return algebraicMoveString;
            }
        }
        return null;

    }

    public static final int toSquare(int col, int row) {

        return row * 8 + col;
    }

    public static final int parseSquare(String square) {

        int col = square.charAt(0) - 'a';
        int row = square.charAt(1) - '1';

        return (col < 0 || col > 7 || row < 0 || row > 7) ? -1 : toSquare(col, row);
    }

    // Returns '\u0001' when the move text cannot be parsed
    public static char encodeMove(String move, Position position) {

        int fromSqr, toSqr, promo;

        if (move.length() < 4 || move.length() > 5) return '\u0001';

        fromSqr = parseSquare(move.substring(0, 2));
        toSqr = parseSquare(move.substring(2, 4));

        if (fromSqr < 0 || toSqr < 0) return '\u0001';

        char promotion = move.length() == 5 ? move.charAt(4) : ' ';

        switch (promotion) {
            case ' ':
                promo = 0;
                break;
            case 'q':
                promo = 4;
                break;
            case 'r':
                promo = 3;
                break;
            case 'n':
                promo = 1;
                break;
            case 'b':
                promo = 2;
                break;
            default:
                return '\u0001';
        }

        char chessMove = position.getMove(fromSqr, toSqr, promo);

        return chessMove;
    }

}
