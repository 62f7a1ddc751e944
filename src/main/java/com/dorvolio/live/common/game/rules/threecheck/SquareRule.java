/*
 * A square that mirrors its contents into the owning ThreeCheckPosition's byte grid. Adding a
 * piece writes that piece's power into the square's cell, and removing one writes zero, unless the
 * square was built disabled. The constructor turns an algebraic name into grid indices inside the
 * 2..9 playing area.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;

import java.util.Collection;

class SquareRule extends Square {

    private final int rankIndex;
    private final int fileIndex;
    private final boolean enabled;

    private final ThreeCheckPosition board7;

    public SquareRule(final Board board, final String name, final int colour) {
	this(board, name, colour, true);
    }

    @Override
    public void addPiece(Piece piece) {
	super.addPiece(piece);
	if (this.enabled) {
	    byte power = ((ThreeCheckPiece) piece).getPower();

	    setCell(power);
	}
    }

    @Override
    public void clear() {
	Collection<Piece> pieces = getPieces();
	for (Piece p : pieces) {
	    removePiece(p);
	    p.remove();
	}
	// The assertion checks the same collection object that was iterated, so removals are expected
	// to show up in it.
	Assert.assertTrue(pieces.isEmpty());
    }

    @Override
    public void removePiece(Piece piece) {
	super.removePiece(piece);

	if (this.enabled) {
	    // Zero is written even if other pieces remain on the square, because the cell holds only
	    // one value.
	    setCell((byte) 0);
	}
    }

    public boolean isEnabled() {
	return this.enabled;
    }

    public void setCell(byte value) {
	this.board7.board[fileIndex][rankIndex] = value;
    }

    public SquareRule(final Board board, final String name, final int colour, boolean enabled) {
	super(board, name, colour);

	board7 = (ThreeCheckPosition)board;
	// File 'a' gives index 2 and 'h' gives 9. Rank '1' gives 9 and '8' gives 2, so e1 maps to
	// board[6][9].
	fileIndex = (name.charAt(0))+2 - 'a';
	rankIndex = 9 - ((name.charAt(1) - '1'));

	this.enabled = enabled;
    }
}
