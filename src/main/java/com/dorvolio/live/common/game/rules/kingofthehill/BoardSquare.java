/*
 * Board square for the king-of-the-hill game that mirrors its contents into its HillBoard's byte
 * array. Adding a piece writes the piece's value into this square's cell, and removing one writes
 * zero. Squares built with updateBoard false keep only the inherited piece list and leave the
 * array alone.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;

import java.util.Collection;

class BoardSquare extends Square
{
	private final HillBoard board6;

	private final int file;
	private final int rank;

	private final boolean updatingBoard;

	public BoardSquare(Board board, String name, int order)
	{
		this(board, name, order, true);
	}

	public BoardSquare(Board board, String name, int order, boolean updateBoard)
	{
		super(board, name, order);
		this.board6 = (HillBoard) board;
		// indices into the 12x12 board array, which has a two-square border
		this.file = (name.charAt(0)) + 2 - 97;
		// Example: a1 maps to file 2, rank 9, and h8 to file 9, rank 2, so rank 8 sits at the
		// lowest inner index.
		this.rank = 10 - 1 - (name.charAt(1) - '1');
		this.updatingBoard = updateBoard;
	}

	@Override
	public void addPiece(Piece piece)
	{
		super.addPiece(piece);
		if (updatingBoard)
			setBoardValue(((HillPiece) piece).getValue());
	}

	@Override
	public void clear()
	{
		Collection<Piece> pcs = getPieces();
		for (Piece piece : pcs)
		{
			removePiece(piece);
			piece.remove();
		}
		Assert.assertTrue(pcs.isEmpty());
	}

	@Override
	public void removePiece(Piece piece)
	{
		super.removePiece(piece);
		if (updatingBoard)
			setBoardValue((byte) 0);
	}

	public boolean isUpdatingBoard()
	{
		return updatingBoard;
	}

	public void setBoardValue(byte pieceValue)
	{
		board6.board[file][rank] = pieceValue;
	}
}
