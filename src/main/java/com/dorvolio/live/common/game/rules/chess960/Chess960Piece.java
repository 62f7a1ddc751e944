package com.dorvolio.live.common.game.rules.chess960;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;

/**
 * Piece implementation for Fischer Random Rules (Chess 960).
 */
class Chess960Piece extends Piece {

  /**
   * An additional piece type class, with extra field.
   */
  public static class PieceKind extends PieceType {

    private final byte value;

    public PieceKind(String name, byte value) {
      super(name);
      this.value = value;
    }

    public byte getValue() {
      return value;
    }
  }

  /**
   * Data representing colour and piece kind.
   */
  private byte value;

  /**
   * Whether this piece is a pawn.
   */
  private boolean pawn;

  public Chess960Piece(Board board, String name, PieceKind type, int colour) {
    super(board, name, type, colour);
    // Must follow super, since updateValue reads the colour and type set there.
    updateValue();
    pawn = type == PieceTypes.PAWN;
  }

  private void updateValue() {
    // Colour 1 uses base 64 and any other colour 32; the kind value is added, e.g. a colour 1
    // queen is 64 + 5 = 69.
    value = (byte) (getColour() == 1 ? 64 : 32);
    value += ((PieceKind) getType()).getValue();
  }

  @Override
  public void setColour(int colour) {
    super.setColour(colour);
    updateValue();

    // Update the board
    BoardSquare square = (BoardSquare) getSquare();
    // Rewriting a syncing square's cell keeps the board array in step with colour changes.
    if (square != null && square.isSyncing()) {
      square.setBoardCode(value);
    }
  }

  @Override
  public void setType(PieceType type) {
    super.setType(type);
    updateValue();

    // Update the board
    BoardSquare square = (BoardSquare) getSquare();
    // Type changes are mirrored the same way, e.g. a pawn turned queen takes value 64 + 5 or 32 +
    // 5.
    if (square != null && square.isSyncing()) {
      square.setBoardCode(value);
    }
  }

  public byte getValue() {
    return value;
  }

}
