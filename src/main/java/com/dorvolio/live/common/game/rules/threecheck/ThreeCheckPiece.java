/*
 * A piece that keeps a byte power combining its colour and kind; SquareRule writes this value into
 * the position grid. Power is recomputed whenever the colour or type changes and is pushed
 * straight to the current square, so the grid stays in step after a promotion or recolouring.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;

class ThreeCheckPiece extends Piece {

	private byte power;
	private boolean pawn;

	public ThreeCheckPiece(final Board board, final String name, final PieceKind type, final int colour) {
		super(board, name, type, colour);
		updatePower();

		pawn = (type == PieceTypes.PAWN);
	}

	private void updatePower() {
		// Colour 1 sets bit 64 and any other colour sets 32, then the kind's weight is added. A
		// white queen is 64+5=69 and a black pawn is 32+1=33.
		int n = (getColour() == 1) ? (1 << 6) : (1 << 5);
		power = (byte) n;
		power += ((PieceKind) getType()).getWeight();
	}

	@Override
	public void setColour(int colour) {
		super.setColour(colour);

		updatePower();

		// A piece that is on no square, or on a disabled one, only updates its own power.
		SquareRule sq = (SquareRule) this.getSquare();
		if (sq != null && sq.isEnabled()) {
			sq.setCell(power);
		}
	}

	@Override
	public void setType(Piece.PieceType type) {
		super.setType(type);

		updatePower();

		SquareRule sq = (SquareRule) this.getSquare();
		if (sq != null && sq.isEnabled()) {
			sq.setCell(power);
		}
	}

	public byte getPower() {
		return power;
	}

	public static class PieceKind extends PieceType {

		private final byte weight;

		public PieceKind(final String code, final byte weight) {
			super(code);
			this.weight = weight;
		}

		public byte getWeight() {
			return weight;
		}
	}

}
