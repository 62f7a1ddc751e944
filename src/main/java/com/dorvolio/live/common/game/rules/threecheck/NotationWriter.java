/*
 * Builds algebraic move text: O-O or O-O-O for castling, otherwise an optional piece letter,
 * disambiguation, capture mark, target square and promotion suffix. Disambiguation asks the
 * GameRules checker whether another piece of the same colour and type could legally reach the same
 * target on the stored board, so that board must show the position before the move.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Prints moves in PGN format.
 *
 */
public final class NotationWriter implements MoveFormatter {
    private final Board board;
    private final GameRules checker;

    public NotationWriter(Board board, GameRules checker) {
        this.board = board;
        this.checker = checker;
    }

    @Override
    public String format(Move move) {
        StringBuilder notation = new StringBuilder();
        Piece piece = move.getPiece();
        Piece.PieceType type = piece.getType();
        int color = piece.getColour();
        String from = move.getFrom().getName();
        String to = move.getTo().getName();
        // Capture is taken from whether the target holds a piece; pawn moves ignore this and use
        // the file change below.
        boolean capture = move.getTo().getPieces().size() > 0;
        String promotion = "";
        if (move.getPromotion() != null && move.getPromotion().length() > 0) {
            promotion = move.getPromotion();
        }
        // logic for figuring out ambiguities
        Collection<Piece> others = new LinkedList<Piece>();
        // Same colour and type, not the mover, and still on a square.
        for (Piece piece1 : board.getPieces()) {
            if (piece1.getColour() == color
                    && piece1.getType().equals(type)
                    && !piece1.equals(piece)
                    && piece1.getSquare() != null) {
                others.add(piece1);
            }
        }
        String fromTo = null;
        if (others.size() > 0) {
            Collection<Square> also = new LinkedList<Square>();
            for (Piece p : others) {
                Move additionalMove = new Move(p, p.getSquare(),
                        move.getTo(), null);
                if (checker.isLegal(additionalMove, this.board)) {
                    also.add(p.getSquare());
                }
            }
            // Prefers the file when no rival shares it, then the rank, then the full square:
            // knights on b1 and f1 both reaching d2 give "Nbd2", knights on b1 and b3 give "N1d2".
            if (also.size() > 0) {
                boolean uniqueX = true;
                for (Square s : also) {
                    if ((s.getName().charAt(0) == from.charAt(0))) {
                        uniqueX = false;
                        break;
                    }
                }
                if (uniqueX) {
                    fromTo = "" + from.charAt(0);
                }
                if (fromTo == null) {
                    boolean uniqueY = true;
                    for (Square s : also) {
                        if ((s.getName().charAt(1) == from.charAt(1))) {
                            uniqueY = false;
                            break;
                        }
                    }
                    if (uniqueY) {
                        fromTo = "" + from.charAt(1);
                    }
                }

                if (fromTo == null) {
                    fromTo = from;
                }
            }
        }

        boolean kingSideCastle = false;
        boolean queenSideCastle = false;

        // Castling is recognised only from a king leaving e1 or e8 for the g or c file.
        if (type.equals(PieceTypes.KING)
                && (from.equals("e1") || (from.equals("e8")))) {
            kingSideCastle = to.equals("g1") || to.equals("g8");
            queenSideCastle = to.equals("c1") || to.equals("c8");
        }

        if (kingSideCastle)
            notation.append("O-O");
        else if (queenSideCastle)
            notation.append("O-O-O");
        else {
            // piece
            if (!(type.equals(PieceTypes.PAWN)) && promotion.length() <= 0) {
                // Non-pawn moves without promotion start with the upper-cased type name, followed
                // by disambiguation and x.
                notation.append((type.getName()).toUpperCase());
                // ambiguities
                if (fromTo != null) {
                    notation.append(fromTo);
                }
                // capture
                if (capture) {
                    notation.append("x");
                }
            } else {
                // Any move carrying a promotion lands in this branch; a pawn reaching rank 1 or 8
                // without one is written as a queen promotion.
                if (promotion.length() == 0
                        && ((to.charAt(1) == '1') || (to.charAt(1) == '8'))) {
                    promotion = "q";
                }

                // A pawn that changes file has captured and is written with its origin file, as in
                // exd5.
                if (from.charAt(0) != to.charAt(0)) {
                    notation.append(from.charAt(0));
                    notation.append("x");
                }
            }

            // to
            notation.append(to);
            // promote
            if (promotion.length() > 0) {
                // The promotion letter is upper-cased: "q" gives "=Q".
                notation.append("=");
                notation.append(promotion.toUpperCase());
            }
        }
        return notation.toString();
    }

}
