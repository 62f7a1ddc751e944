/*
 * Turns a compact two-character move code into a Move on the given board. The first character is
 * looked up in a fixed table of one-character square codes to get the from-square. The second
 * character is either another square code or one of twelve symbols that choose a promotion piece
 * and a target file one left of, equal to, or one right of the from-file. The board then supplies
 * the Square objects and the single piece on the from-square.
 */
package com.dorvolio.live.common.game.rules.chess;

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

public final class CodeMoveParser implements MoveParser {

  /**
   * Each of the 64 keys is one character and each value is a distinct square name; for example "m"
   * is e2 and "C" is e4, so the text "mC" parses as e2 to e4.
   */
  private static final Map<String, String> squareCodes =
    new HashMap<String, String>();

  static {

    squareCodes.put("a", "a1");
    squareCodes.put("i", "a2");
    squareCodes.put("q", "a3");
    squareCodes.put("y", "a4");
    squareCodes.put("G", "a5");
    squareCodes.put("O", "a6");
    squareCodes.put("W", "a7");
    squareCodes.put("4", "a8");
    squareCodes.put("b", "b1");
    squareCodes.put("j", "b2");
    squareCodes.put("r", "b3");
    squareCodes.put("z", "b4");
    squareCodes.put("H", "b5");
    squareCodes.put("P", "b6");
    squareCodes.put("X", "b7");
    squareCodes.put("5", "b8");
    squareCodes.put("c", "c1");
    squareCodes.put("k", "c2");
    squareCodes.put("s", "c3");
    squareCodes.put("A", "c4");
    squareCodes.put("I", "c5");
    squareCodes.put("Q", "c6");
    squareCodes.put("Y", "c7");
    squareCodes.put("6", "c8");
    squareCodes.put("d", "d1");
    squareCodes.put("l", "d2");
    squareCodes.put("t", "d3");
    squareCodes.put("B", "d4");
    squareCodes.put("J", "d5");
    squareCodes.put("R", "d6");
    squareCodes.put("Z", "d7");
    squareCodes.put("7", "d8");
    squareCodes.put("e", "e1");
    squareCodes.put("m", "e2");
    squareCodes.put("u", "e3");
    squareCodes.put("C", "e4");
    squareCodes.put("K", "e5");
    squareCodes.put("S", "e6");
    squareCodes.put("0", "e7");
    squareCodes.put("8", "e8");
    squareCodes.put("f", "f1");
    squareCodes.put("n", "f2");
    squareCodes.put("v", "f3");
    squareCodes.put("D", "f4");
    squareCodes.put("L", "f5");
    squareCodes.put("T", "f6");
    squareCodes.put("1", "f7");
    squareCodes.put("9", "f8");
    squareCodes.put("g", "g1");
    squareCodes.put("o", "g2");
    squareCodes.put("w", "g3");
    squareCodes.put("E", "g4");
    squareCodes.put("M", "g5");
    squareCodes.put("U", "g6");
    squareCodes.put("2", "g7");
    squareCodes.put("!", "g8");
    squareCodes.put("h", "h1");
    squareCodes.put("p", "h2");
    squareCodes.put("x", "h3");
    squareCodes.put("F", "h4");
    squareCodes.put("N", "h5");
    squareCodes.put("V", "h6");
    squareCodes.put("3", "h7");
    squareCodes.put("?", "h8");
  }

  /**
   * Inverse of squareCodes keyed by square name; because every square name appears once as a
   * value, no entry is overwritten while it is filled.
   */
  private static final Map<String, String> reverseSquareCodes =
    new HashMap<String, String>();
  static {
    for (Map.Entry<String, String> entry : squareCodes.entrySet()) {
      reverseSquareCodes.put(entry.getValue(), entry.getKey());
    }
  }

  /**
   * None of these twelve symbols is also a key of squareCodes, so a second character is never both
   * a square and a promotion.
   */
  private static final Set<String> rankOffsetSymbols =
    new HashSet<String>();

  static {
    rankOffsetSymbols.add("{");
    rankOffsetSymbols.add("~");
    rankOffsetSymbols.add("}");
    rankOffsetSymbols.add("(");
    rankOffsetSymbols.add("^");
    rankOffsetSymbols.add(")");
    rankOffsetSymbols.add("[");
    rankOffsetSymbols.add("_");
    rankOffsetSymbols.add("]");
    rankOffsetSymbols.add("@");
    rankOffsetSymbols.add("#");
    rankOffsetSymbols.add("$");
  }

  @Override
  public Move parse(String moveText, Board board) {
    String from, to;
    Character fileOffset = null;
    String promotion = null;

    // Only the first two characters are read and the rest is ignored; text shorter than two
    // characters makes substring throw StringIndexOutOfBoundsException.
    from = moveText.substring(0, 1);
    to = moveText.substring(1, 2);

    // Translate from- and to- code to squares
    String fromSquareName = squareCodes.get(from);

    // A promotion symbol encodes the promoted piece and the target file relative to the from-file
    if (rankOffsetSymbols.contains(to)) {
      // The branches shift the from-file letter by -1, 0 or +1, in groups of three for queen,
      // knight, rook and bishop; for example from "1" (f7) with "{" gives file 'e' and promotion
      // "q".
      char fileOffsetTemp = fromSquareName.charAt(0);
      if (to.equals("{")) {
        fileOffset = (char) (fileOffsetTemp - 1);
        promotion = "q";
      } else if (to.equals("~")) {
        fileOffset = (char) fileOffsetTemp;
        promotion = "q";
      } else if (to.equals("}")) {
        fileOffset = (char) (fileOffsetTemp + 1);
        promotion = "q";
      } else if (to.equals("(")) {
        fileOffset = (char) (fileOffsetTemp - 1);
        promotion = "n";
      } else if (to.equals("^")) {
        fileOffset = (char) fileOffsetTemp;
        promotion = "n";
      } else if (to.equals(")")) {
        fileOffset = (char) (fileOffsetTemp + 1);
        promotion = "n";
      } else if (to.equals("[")) {
        fileOffset = (char) (fileOffsetTemp - 1);
        promotion = "r";
      } else if (to.equals("_")) {
        fileOffset = (char) fileOffsetTemp;
        promotion = "r";
      } else if (to.equals("]")) {
        fileOffset = (char) (fileOffsetTemp + 1);
        promotion = "r";
      } else if (to.equals("@")) {
        fileOffset = (char) (fileOffsetTemp - 1);
        promotion = "b";
      } else if (to.equals("#")) {
        fileOffset = (char) fileOffsetTemp;
        promotion = "b";
      } else if (to.equals("$")) {
        fileOffset = (char) (fileOffsetTemp + 1);
        promotion = "b";
      }
      // Every member of rankOffsetSymbols matches a branch above, so promotion is always set when
      // this block runs.
      Assert.assertNotNull(promotion);
    }

    String toSquareName = null;
    if (fileOffset != null) {
      // The target rank follows from the from-rank: rank 7 leads to rank 8 and rank 2 to rank 1,
      // so the example f7 with "{" yields "e8"; any other from-rank reaches Assert.fail.
      char derivedRank = fromSquareName.charAt(1);
      if (derivedRank == '7') {
        toSquareName = fileOffset + "8";
      } else if (derivedRank == '2') {
        toSquareName = fileOffset + "1";
      } else {
        Assert.fail();
      }
    } else {
      toSquareName = squareCodes.get(to);
      Assert.assertNotNull(toSquareName);
    }

    Square fromSquare = board.getSquare(fromSquareName);
    Assert.assertNotNull(fromSquare);
    Square toSquare = board.getSquare(toSquareName);
    Assert.assertNotNull(toSquare);

    Collection<Piece> pieces = fromSquare.getPieces();
    // The from-square must hold exactly one piece, which becomes the moving piece.
    Assert.assertTrue(pieces.size() == 1);
    Piece movePiece = pieces.iterator().next();
    Assert.assertNotNull(movePiece);

    // Promotion is null for an ordinary square-to-square move and a lower-case piece letter
    // otherwise.
    return new Move(movePiece, fromSquare, toSquare, promotion);
  }
}
