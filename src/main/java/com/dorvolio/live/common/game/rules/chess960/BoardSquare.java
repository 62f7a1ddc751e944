/*
 * A square that, when syncing, writes the value of each added piece into the owning Chess960Board
 * byte array at its own file and rank index, and writes 0 there when a piece is removed.
 * Non-syncing squares keep only their piece collection.
 */
package com.dorvolio.live.common.game.rules.chess960;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;
import java.util.Collection;

class BoardSquare extends Square {

  private final int file, rank;
  private final Chess960Board board;

  private final boolean syncsBoard;

  public BoardSquare(Board board,
      String name, int colour) {
    this(board, name, colour, true);
  }

  @Override
  public void addPiece(Piece piece) {
    super.addPiece(piece);
    if (syncsBoard) setBoardCode(((Chess960Piece) piece).getValue());
  }

  @Override
  public void clear() {
    Collection<Piece> pieces = getPieces();
    for (Piece piece : pieces) {
      removePiece(piece);
      piece.remove();
    }
    Assert.assertTrue(pieces.isEmpty());
  }

  @Override
  public void removePiece(Piece piece) {
    super.removePiece(piece);
    if (syncsBoard)
      setBoardCode((byte) 0);
  }

  public boolean isSyncing() {
    return syncsBoard;
  }

  public void setBoardCode(byte code) {
    board.board[file][rank] = code;
  }

  public BoardSquare(Board board,
      String name, int colour, boolean syncsBoard) {
    super(board, name, colour);
    this.board = (Chess960Board) board;

    // +2 offset because of the +2 border
    this.file = name.charAt(0) + 2 - 'a';
    // Both indices include the two-cell border: "a1" gives file 2 and rank 9, and "h8" gives file
    // 9 and rank 2, so the eighth rank sits at the lowest playable index.
    this.rank = 9 - (name.charAt(1) - '1');
    this.syncsBoard = syncsBoard;
  }
}
