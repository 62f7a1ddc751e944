/*
 * Parses a two-character move string into a Move, resolving squares and pieces against the board.
 * The first character is a square code or a hand symbol. The second is a target square code or a
 * promotion symbol, which also gives the pawn's file step. Pieces dropped from hand are taken from
 * the hand square of the side to move, which the board's sm property decides.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveParser;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class BughouseMoveParser implements MoveParser {

    /**
     * One character per square, running up the ranks within each file: "a" is a1, "i" is a2 and
     * "4" is a8, then "b" starts file b.
     */
    private static final Map<String, String> encodings = new HashMap<String, String>();
    /**
     * Reverse of encodings, from square name to code, filled once after encodings.
     */
    private static final Map<String, String> decodings;
    /**
     * Promotion symbols in groups of three per piece type: one file lower, the same file, one file
     * higher.
     */
    private static final Set<String> specialSymbols = new HashSet<String>();
    /**
     * Maps hand symbols to piece type names; in a move they appear as the first character.
     */
    private static final Map<String, String> handSymbols = new HashMap<String, String>();

    static {
        encodings.put("a", "a1");
        encodings.put("i", "a2");
        encodings.put("q", "a3");
        encodings.put("y", "a4");
        encodings.put("G", "a5");
        encodings.put("O", "a6");
        encodings.put("W", "a7");
        encodings.put("4", "a8");
        encodings.put("b", "b1");
        encodings.put("j", "b2");
        encodings.put("r", "b3");
        encodings.put("z", "b4");
        encodings.put("H", "b5");
        encodings.put("P", "b6");
        encodings.put("X", "b7");
        encodings.put("5", "b8");
        encodings.put("c", "c1");
        encodings.put("k", "c2");
        encodings.put("s", "c3");
        encodings.put("A", "c4");
        encodings.put("I", "c5");
        encodings.put("Q", "c6");
        encodings.put("Y", "c7");
        encodings.put("6", "c8");
        encodings.put("d", "d1");
        encodings.put("l", "d2");
        encodings.put("t", "d3");
        encodings.put("B", "d4");
        encodings.put("J", "d5");
        encodings.put("R", "d6");
        encodings.put("Z", "d7");
        encodings.put("7", "d8");
        encodings.put("e", "e1");
        encodings.put("m", "e2");
        encodings.put("u", "e3");
        encodings.put("C", "e4");
        encodings.put("K", "e5");
        encodings.put("S", "e6");
        encodings.put("0", "e7");
        encodings.put("8", "e8");
        encodings.put("f", "f1");
        encodings.put("n", "f2");
        encodings.put("v", "f3");
        encodings.put("D", "f4");
        encodings.put("L", "f5");
        encodings.put("T", "f6");
        encodings.put("1", "f7");
        encodings.put("9", "f8");
        encodings.put("g", "g1");
        encodings.put("o", "g2");
        encodings.put("w", "g3");
        encodings.put("E", "g4");
        encodings.put("M", "g5");
        encodings.put("U", "g6");
        encodings.put("2", "g7");
        encodings.put("!", "g8");
        encodings.put("h", "h1");
        encodings.put("p", "h2");
        encodings.put("x", "h3");
        encodings.put("F", "h4");
        encodings.put("N", "h5");
        encodings.put("V", "h6");
        encodings.put("3", "h7");
        encodings.put("?", "h8");


        decodings = new HashMap<String, String>();
        for (Map.Entry<String, String> encoding : encodings.entrySet()) {
            decodings.put(encoding.getValue(), encoding.getKey());
        }

        specialSymbols.add("{");
        specialSymbols.add("~");
        specialSymbols.add("}");
        specialSymbols.add("(");
        specialSymbols.add("^");
        specialSymbols.add(")");
        specialSymbols.add("[");
        specialSymbols.add("_");
        specialSymbols.add("]");
        specialSymbols.add("@");
        specialSymbols.add("#");
        specialSymbols.add("$");

        handSymbols.put("%", "k");
        handSymbols.put("&", "q");
        handSymbols.put("*", "r");
        handSymbols.put("+", "b");
        handSymbols.put("-", "n");
        handSymbols.put("=", "p");
    }

    public Move parse(String movePosition, Board board) {
        // Both characters are read by position, so a string shorter than two characters makes
        // substring throw StringIndexOutOfBoundsException.
        String fromKey = movePosition.substring(0, 1);
        String toKey = movePosition.substring(1, 2);

        String promotionCode = null;
        String fromCode = encodings.get(fromKey);
        // File character of the target square of a promotion
        Integer toFile = null;
        String toCode;
        String handPiece = null;

        Piece.PieceType promote = null;

        if (specialSymbols.contains(toKey)) {
            // Starts from the file letter of the source square; a source of "b7" gives 'b'.
            toFile = (int) fromCode.charAt(0);
            // The first case of each group decrements and then falls through to the second. So "{"
            // goes one file lower with a queen, "~" keeps the file and "}" goes one file higher.
            // Example: "W}" means a7 to b8, promoting to a queen.
            switch (movePosition.charAt(1)) {
                case '{':
                    toFile--;
                case '~':
                    promote = PieceTypes.queen;
                    break;
                case '}':
                    toFile++;
                    promote = PieceTypes.queen;
                    break;
                case '(':
                    toFile--;
                case '^':
                    promote = PieceTypes.knight;
                    break;
                case ')':
                    toFile++;
                    promote = PieceTypes.knight;
                    break;
                case '[':
                    toFile--;
                case '_':
                    promote = PieceTypes.rook;
                    break;
                case ']':
                    toFile++;
                    promote = PieceTypes.rook;
                    break;
                case '@':
                    toFile--;
                case '#':
                    promote = PieceTypes.bishop;
                    break;
                case '$':
                    toFile++;
                    promote = PieceTypes.bishop;
                    break;
                default:
                    toFile = null;
            }

            Assert.assertNotNull(promote);

            // Stores the type name, for example "q", which Move.equals treats as no promotion.
            promotionCode = promote.getName();
        } else {
            // A hand symbol marks a drop. The source becomes "whitehand" when sm is "1" and
            // "blackhand" otherwise, and the second character stays an ordinary target code.
            handPiece = handSymbols.get(fromKey);
            if (handPiece != null) {
                fromCode = board.getProperty("sm").equals("1") ? "whitehand" : "blackhand";
            }
        }


        if (toFile != null) {
            // The target rank follows from the source rank: rank 7 goes to rank 8 and rank 2 goes
            // to rank 1, and any other rank fails. Example: "k(" is c2, '(' moves to file b with a
            // knight, and the target is "b1".
            if (fromCode.charAt(1) == '7') {
                toCode = (char) toFile.intValue() + "8";
            } else if (fromCode.charAt(1) == '2') {
                toCode = (char) toFile.intValue() + "1";
            } else {
                Assert.fail();
                toCode = null;
            }
        } else {
            // An ordinary target must be one of the square codes.
            toCode = encodings.get(toKey);
            Assert.assertNotNull(toCode);
        }

        // Both names must be registered squares on the board; for drops this includes the hand
        // squares.
        Square from = board.getSquare(fromCode);
        Assert.assertNotNull(from);

        Square to = board.getSquare(toCode);
        Assert.assertNotNull(to);

        Piece movedPiece = null;
        if (handPiece != null) {
            // A hand square must not write to the grid and must hold at least one piece. The first
            // piece whose type name matches the hand symbol is taken, and the square's set
            // iteration order decides which one when several match.
            Assert.assertFalse(
                    ((BughouseSquare) from).getUpdatesBoard()
            );
            Collection<Piece> pieces = from.getPieces();
            Assert.assertTrue(
                    pieces.size() > 0
            );

            for (Piece piece : pieces) {
                if (piece.getType().getName().equals(handPiece)) {
                    movedPiece = piece;
                    break;
                }
            }
        } else {
            // A board square must write to the grid and hold exactly one piece, which becomes the
            // moved piece.
            Assert.assertTrue(
                    ((BughouseSquare) from).getUpdatesBoard()
            );

            Collection<Piece> pieces = from.getPieces();
            Assert.assertTrue(
                    pieces.size() == 1
            );

            movedPiece = pieces.iterator().next();
        }
        // Fails when a drop names a type that is not in the hand.
        Assert.assertNotNull(movedPiece);

        return new Move(movedPiece, from, to, promotionCode);
    }
}
