/*
 * Decodes a two-character move string into a Move on a crazyhouse board. The first character names
 * the source square through squareByCode, or names a piece type through dropPieces, which is then
 * taken from a hand square. The second character is either a destination square code or one of the
 * promotion symbols in dropSymbols. parse resolves both squares with board.getSquare, picks the
 * moving Piece from the source square and checks each step with Assert, while the static tables
 * are filled once when the class loads.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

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

public final class CrazyhouseNotation implements MoveParser {
    /**
     * Maps each one-character code to an algebraic square name, for example "C" to "e4"; all 64
     * keys and all 64 values are distinct.
     */
    private static final Map<String, String> squareByCode = new HashMap<String, String>();
    /**
     * Square name back to its code, filled by swapping every squareByCode entry, which loses
     * nothing because the values are distinct.
     */
    private static final Map<String, String> codeBySquare;
    private static final Set<String> dropSymbols;
    /**
     * Keys are matched against the move's first character; values are compared with piece type
     * names when picking the piece to drop.
     */
    private static final Map<String, String> dropPieces;

    static {
        squareByCode.put("a", "a1");
        squareByCode.put("i", "a2");
        squareByCode.put("q", "a3");
        squareByCode.put("y", "a4");
        squareByCode.put("G", "a5");
        squareByCode.put("O", "a6");
        squareByCode.put("W", "a7");
        squareByCode.put("4", "a8");
        squareByCode.put("b", "b1");
        squareByCode.put("j", "b2");
        squareByCode.put("r", "b3");
        squareByCode.put("z", "b4");
        squareByCode.put("H", "b5");
        squareByCode.put("P", "b6");
        squareByCode.put("X", "b7");
        squareByCode.put("5", "b8");
        squareByCode.put("c", "c1");
        squareByCode.put("k", "c2");
        squareByCode.put("s", "c3");
        squareByCode.put("A", "c4");
        squareByCode.put("I", "c5");
        squareByCode.put("Q", "c6");
        squareByCode.put("Y", "c7");
        squareByCode.put("6", "c8");
        squareByCode.put("d", "d1");
        squareByCode.put("l", "d2");
        squareByCode.put("t", "d3");
        squareByCode.put("B", "d4");
        squareByCode.put("J", "d5");
        squareByCode.put("R", "d6");
        squareByCode.put("Z", "d7");
        squareByCode.put("7", "d8");
        squareByCode.put("e", "e1");
        squareByCode.put("m", "e2");
        squareByCode.put("u", "e3");
        squareByCode.put("C", "e4");
        squareByCode.put("K", "e5");
        squareByCode.put("S", "e6");
        squareByCode.put("0", "e7");
        squareByCode.put("8", "e8");
        squareByCode.put("f", "f1");
        squareByCode.put("n", "f2");
        squareByCode.put("v", "f3");
        squareByCode.put("D", "f4");
        squareByCode.put("L", "f5");
        squareByCode.put("T", "f6");
        squareByCode.put("1", "f7");
        squareByCode.put("9", "f8");
        squareByCode.put("g", "g1");
        squareByCode.put("o", "g2");
        squareByCode.put("w", "g3");
        squareByCode.put("E", "g4");
        squareByCode.put("M", "g5");
        squareByCode.put("U", "g6");
        squareByCode.put("2", "g7");
        squareByCode.put("!", "g8");
        squareByCode.put("h", "h1");
        squareByCode.put("p", "h2");
        squareByCode.put("x", "h3");
        squareByCode.put("F", "h4");
        squareByCode.put("N", "h5");
        squareByCode.put("V", "h6");
        squareByCode.put("3", "h7");
        squareByCode.put("?", "h8");

        codeBySquare = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : squareByCode.entrySet()) {
            codeBySquare.put(entry.getValue(), entry.getKey());
        }

        // Promotion symbols: promoted piece and file offset (left, same file, right)
        dropSymbols = new HashSet<String>();
        dropSymbols.add("{");
        dropSymbols.add("~");
        dropSymbols.add("}");

        dropSymbols.add("(");
        dropSymbols.add("^");
        dropSymbols.add(")");

        dropSymbols.add("[");
        dropSymbols.add("_");
        dropSymbols.add("]");

        dropSymbols.add("@");
        dropSymbols.add("#");
        dropSymbols.add("$");

        // Pieces placed from the hand
        dropPieces = new HashMap<String, String>();
        dropPieces.put("%", "k");
        dropPieces.put("&", "q");
        dropPieces.put("*", "r");
        dropPieces.put("+", "b");
        dropPieces.put("-", "n");
        dropPieces.put("=", "p");
    }

    @Override
    public Move parse(String move, Board board) {
        // First character: a source square code for board moves and promotions, or a dropPieces
        // key for drops.
        String color = move.substring(0, 1);

        String fromBoard = move.substring(1, 2);
        // Null when the first character is a drop key such as "%"; the drop branch below replaces
        // it with a hand square name.
        String fromCode = squareByCode.get(color);

        String promotionCode = null;

        String fromHand = null;

        Integer differential = null;

        // Promotion branch. Example "W}": W maps to a7, so col is 'a', and } gives differential
        // 'a'+1 ('b') with promotion to q; the destination later becomes "b8".
        if (dropSymbols.contains(fromBoard)) {
            char col = fromCode.charAt(0);

            if (fromBoard.equals("{")) {
                // differential holds the destination file as a character code: one file left of
                // the source, the same file, or one file right.
                differential = col - 1;
                promotionCode = "q";
            }
            else if (fromBoard.equals("~")) {
                differential = (int) col;
                promotionCode = "q";
            }
            else if (fromBoard.equals("}")) {
                differential = col + 1;
                promotionCode = "q";
            }
            else if (fromBoard.equals("(")) {
                differential = col - 1;
                promotionCode = "n";
            }
            else if (fromBoard.equals("^")) {
                differential = (int) col;
                promotionCode = "n";
            }
            else if (fromBoard.equals(")")) {
                differential = col + 1;
                promotionCode = "n";
            }
            else if (fromBoard.equals("[")) {
                differential = col - 1;
                promotionCode = "r";
            }
            else if (fromBoard.equals("_")) {
                differential = (int) col;
                promotionCode = "r";
            }
            else if (fromBoard.equals("]")) {
                differential = col + 1;
                promotionCode = "r";
            }
            else if (fromBoard.equals("@")) {
                differential = col - 1;
                promotionCode = "b";
            }
            else if (fromBoard.equals("#")) {
                differential = (int) col;
                promotionCode = "b";
            }
            else if (fromBoard.equals("$")) {
                differential = col + 1;
                promotionCode = "b";
            }

            // Every symbol in dropSymbols has a branch above, so this holds whenever the outer
            // check passed.
            Assert.assertNotNull(promotionCode);
        }
        else {
            // A null result means the first character is not a drop key, so this is a plain board
            // move and fromCode keeps its square.
            fromHand = dropPieces.get(color);

            if (fromHand != null) {
                // The board property "sm" selects the hand: "1" gives whitehand, and any other
                // value gives blackhand.
                if (board.getProperty("sm").equals("1")) {
                    fromCode = "whitehand";
                }
                else {
                    fromCode = "blackhand";
                }
            }
        }
        String toCode;
        String toBoard;

        // For promotions the destination rank follows from the source rank: rank 7 goes to 8 and
        // rank 2 goes to 1, while any other source rank fails the assertion.
        if (differential != null) {
            char row = fromCode.charAt(1);

            if (row == '7') {
                toBoard = "8";
                // Casting back to char turns the code into a file letter, so 'a'+1 becomes 'b' and
                // toCode becomes "b8".
                toCode = (char) (int) differential + toBoard;
            }
            else if (row == '2') {
                toBoard = "1";
                toCode = (char) (int) differential + toBoard;
            }
            else {
                Assert.fail();
                toCode = null;
            }
        }
        else {
            // Ordinary moves and drops read the second character as a square code; for the drop
            // "%C", fromCode is a hand and toCode is "e4".
            toCode = fromBoard;
            toCode = squareByCode.get(toCode);

            Assert.assertNotNull(toCode);
        }

        // Both lookups must find a square; a null here means a code produced a name the board does
        // not have.
        Square from = board.getSquare(fromCode);
        Assert.assertNotNull(from);

        Square to = board.getSquare(toCode);
        Assert.assertNotNull(to);

        Piece piece = null;

        if (fromHand != null) {
            // Hand squares must not be tracking squares and may hold several pieces, so the first
            // piece whose type name equals the dropped letter is taken. If no piece of that type
            // is present, piece stays null and the assertion below fails.
            Assert.assertFalse(((TrackedSquare) from).isTracking());

            Collection<Piece> fromPieces = from.getPieces();
            Assert.assertTrue(fromPieces.size() > 0);

            for (Piece p : fromPieces) {
                if (p.getType().getName().equals(fromHand)) {
                    piece = p;
                    break;
                }
            }
        }
        else {
            // A board source must be a tracking square that holds exactly one piece, and that
            // piece is the one that moves.
            Assert.assertTrue(((TrackedSquare) from).isTracking());
            Collection<Piece> fromPieces = from.getPieces();
            Assert.assertTrue(fromPieces.size() == 1);

            piece = fromPieces.iterator().next();
        }

        Assert.assertNotNull(piece);

        // promotionCode stays null for ordinary moves and drops, and is a piece letter only for
        // the promotion symbols.
        return new Move(piece, from, to, promotionCode);
    }
}
