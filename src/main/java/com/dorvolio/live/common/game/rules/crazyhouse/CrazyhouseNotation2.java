/*
 * Turns a Move into short algebraic text for a crazyhouse game, reading the board and rules it was
 * built with. format gathers other pieces of the mover's colour and type, asks the rules which of
 * them could also legally reach the target, and from that picks a file, rank or full-square
 * prefix. It then writes castling, pawn, drop or piece notation. Capture and disambiguation are
 * both read from the position as it stands, so a move must be formatted before it is applied.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public final class CrazyhouseNotation2 implements MoveFormatter
{
	private final Board position;
	private final GameRules rules;

	public CrazyhouseNotation2(Board position, GameRules rules)
	{
		this.position = position;
		this.rules = rules;
	}

	@Override
	public String format(Move move)
	{
		StringBuilder out = new StringBuilder();

		Piece piece = move.getPiece();
		Piece.PieceType pieceType = piece.getType();
		int colour = piece.getColour();
		String from = move.getFrom().getName();
		// A piece dropped from a hand comes from "whitehand" or "blackhand", not a board square.
		boolean drop = from.endsWith("hand");
		String to = move.getTo().getName();
		// A capture is any move whose target square currently holds a piece, so a drop onto an
		// empty square never shows an x.
		boolean capture = move.getTo().getPieces().size() > 0;
		String promotion = move.getPromotion() != null && move.getPromotion().length() > 0 ? move.getPromotion() : "";

		Collection<Piece> similarPieces = new LinkedList<Piece>();
		for (Piece pc : position.getPieces())
		{
			if (pc.getColour() == colour && pc.getType().equals(pieceType) && !pc.equals(piece) && pc.getSquare() != null)
				similarPieces.add(pc);
		}
		String disambiguation = null;
		// Drops skip disambiguation because a dropped piece has no origin square to name; pieces
		// with no square were already left out above.
		if (similarPieces.size() > 0 && !drop)
		{
			Collection<Square> similarSquares = new LinkedList<Square>();
			for (Piece pc : similarPieces)
			{
				if (rules.isLegal(new Move(pc, pc.getSquare(), move.getTo(), null), position))
					similarSquares.add(pc.getSquare());
			}
			if (similarSquares.size() > 0)
			{
				// The file is preferred, then the rank, then the whole square. Example: knights on
				// b1 and f3 both reach d2 and the b1 knight moves; f3's file differs from b, so
				// the prefix is b, written between the upper-cased type name and d2.
				boolean sameFile = false;
				for (Square sq : similarSquares)
					if (sq.getName().charAt(0) == from.charAt(0))
					{
						sameFile = true;
						break;
					}
				if (!sameFile)
					disambiguation = "" + from.charAt(0);
				if (disambiguation == null)
				{
					boolean sameRank = false;
					for (Square sq : similarSquares)
						if (sq.getName().charAt(1) == from.charAt(1))
						{
							sameRank = true;
							break;
						}
					if (!sameRank)
						disambiguation = "" + from.charAt(1);
				}
				if (disambiguation == null)
				{
					disambiguation = from;
				}
			}
		}

		boolean kBoardCastle = false;
		boolean qBoardCastle = false;
		if (pieceType.equals(PieceTypes.KING) && (from.equals("e1") || from.equals("e8")))
		{
			kBoardCastle = to.equals("g1") || to.equals("g8");
			qBoardCastle = to.equals("c1") || to.equals("c8");
		}

		if (kBoardCastle)
			out.append("O-O");
		else if (qBoardCastle)
			out.append("O-O-O");
		else
		{
			// A non-pawn with a promotion string also takes this branch. A pawn reaching rank 1 or
			// 8 with no promotion given is written as promoting to a queen. A pawn that changes
			// file is written as a capture from its file: e4 to d5 gives exd5.
			if (pieceType.equals(PieceTypes.PAWN) || promotion.length() > 0)
			{
				if (promotion.length() == 0 && (to.charAt(1) == '1' || to.charAt(1) == '8'))
					promotion = "q";
				if (drop)
					out.append("P@");
				else if (from.charAt(0) != to.charAt(0))
				{
					out.append(from.charAt(0));
					out.append("x");
				}
			}
			else
			{
				out.append(pieceType.getName().toUpperCase());
				if (disambiguation != null)
					out.append(disambiguation);
				if (drop)
					out.append("@");
				if (capture)
					out.append("x");
			}

			out.append(to);

			if (promotion.length() > 0)
			{
				out.append("=");
				out.append(promotion.toUpperCase());
			}
		}

		return out.toString();
	}
}
