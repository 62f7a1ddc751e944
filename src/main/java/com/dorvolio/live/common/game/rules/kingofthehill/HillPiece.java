/*
 * Piece that carries a byte value, 0x40 plus its kind's value for colour 1 and 0x20 plus it
 * otherwise. It pushes that value to its square whenever its colour or type changes. The type must
 * be a PieceKind, since updateValue casts it to read the kind value.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;

class HillPiece extends Piece
{
	private byte value;

	private boolean isPawn;

	public HillPiece(Board board, String name, PieceKind type, int colour)
	{
		super(board, name, type, colour);
		updateValue();
		isPawn = type == PieceKinds.PAWN;
	}

	private void updateValue()
	{
		int basicValue = (getColour() == 1 ? 0x40 : 0x20);
		value = (byte) basicValue;
		value += ((PieceKind) getType()).getValue();
	}

	@Override
	public void setColour(int colour)
	{
		super.setColour(colour);
		updateValue();

		// Only updating squares are written, so the array stays as it is for pieces on other
		// squares.
		BoardSquare bs = (BoardSquare) getSquare();
		if (bs != null && bs.isUpdatingBoard())
			bs.setBoardValue(value);
	}

	@Override
	public void setType(PieceType type)
	{
		super.setType(type);
		updateValue();

		BoardSquare bs = (BoardSquare) getSquare();
		if (bs != null && bs.isUpdatingBoard())
			bs.setBoardValue(value);
	}

	public byte getValue()
	{
		return value;
	}

	public static class PieceKind extends PieceType
	{
		private final byte value;

		public PieceKind(String name, byte value)
		{
			super(name);
			this.value = value;
		}

		public byte getValue()
		{
			return value;
		}
	}
}
