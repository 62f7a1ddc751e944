/*
 * Defines six shared piece kinds, each with a one-letter lower-case name and a byte that
 * Chess960Piece adds to its colour base of 32 or 64. A lookup maps the name back to the kind.
 */
package com.dorvolio.live.common.game.rules.chess960;

import java.util.HashMap;
import java.util.Map;

public final class PieceTypes {

  /**
   * A colour-1 king therefore gets the piece value 64 + 6 = 70.
   */
  public static final Chess960Piece.PieceKind KING = new Chess960Piece.PieceKind("k", (byte) 6);
  public static final Chess960Piece.PieceKind QUEEN = new Chess960Piece.PieceKind("q", (byte) 5);
  public static final Chess960Piece.PieceKind ROOK = new Chess960Piece.PieceKind("r", (byte) 2);
  public static final Chess960Piece.PieceKind BISHOP = new Chess960Piece.PieceKind("b", (byte) 4);
  public static final Chess960Piece.PieceKind KNIGHT = new Chess960Piece.PieceKind("n", (byte) 3);
  public static final Chess960Piece.PieceKind PAWN = new Chess960Piece.PieceKind("p", (byte) 1);

  private static final Map<String, Chess960Piece.PieceKind> pieceTypesBySymbol = new HashMap<String, Chess960Piece.PieceKind>();

  static {
    pieceTypesBySymbol.put(KING.getName(), KING);
    pieceTypesBySymbol.put(QUEEN.getName(), QUEEN);
    pieceTypesBySymbol.put(ROOK.getName(), ROOK);
    pieceTypesBySymbol.put(BISHOP.getName(), BISHOP);
    pieceTypesBySymbol.put(KNIGHT.getName(), KNIGHT);
    pieceTypesBySymbol.put(PAWN.getName(), PAWN);
  }

  /**
   * Keys are lower-case names only, so an upper-case letter such as "K" or any unknown text
   * returns null.
   */
  public static Chess960Piece.PieceKind fromSymbol(String symbol) {
    return pieceTypesBySymbol.get(symbol);
  }
}
