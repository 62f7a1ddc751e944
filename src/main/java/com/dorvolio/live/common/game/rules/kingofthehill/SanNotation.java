/*
 * Turns a move into standard algebraic text against the current Board, asking the GameRules
 * checker which other pieces of the same type and colour could legally reach the same square so
 * that a file, rank or full-square disambiguator can be added. Castling is recognised from the
 * king's start and target squares, pawn moves get a file-and-x prefix when they change file, and
 * promotions get =X.
 */
package com.dorvolio.live.common.game.rules.kingofthehill;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Formats moves in standard algebraic notation.
 */
public final class SanNotation implements MoveFormatter {

    private final Board position;
    /**
     * Used only to test whether a rival piece could also legally reach the target square.
     */
    private final GameRules checker; 

    public SanNotation(Board position, GameRules checker) {
        this.position = position; 
        this.checker = checker; 
    }

    /**
     * A piece capture is read from the target being occupied, so the position must still be the
     * one the move is played from.
     */
    @Override
    public String format(Move move) {
        StringBuilder sanMove = new StringBuilder();

        Piece piece = move.getPiece();

        Piece.PieceType type = piece.getType();
        int side = piece.getColour();

        String from = move.getFrom().getName();
        String to = move.getTo().getName();
        boolean capture = move.getTo().getPieces().size() > 0;
        String promotion = "";
        if (move.getPromotion() != null && move.getPromotion().length() > 0)
            promotion = move.getPromotion();

        // find similar pieces
        Collection<Piece> allPieces = new LinkedList<Piece>();
        // Pieces with no square are skipped and never count as rivals.
        for (Piece piece1 : position.getPieces()) {
            if (piece1.getColour() == side && piece1.getType().equals(type))
                if (!piece1.equals(piece)) {
                    if (piece1.getSquare() == null)
                        continue;
                    allPieces.add(piece1);
                }
        }

        String fromModifier = null;

        // find pieces which can also move to 'to' square and will be in
        // conflict
        if (allPieces.size() > 0) {
            Collection<Square> conflictWith = new LinkedList<Square>();
            for (Piece thisPiece : allPieces) {
                // The rival move carries no promotion; pawns never use the disambiguator, so this
                // matters only for pieces.
                Move m = new Move(thisPiece, thisPiece.getSquare(), move.getTo(), null);
                if (checker.isLegal(m, position)) {
                    conflictWith.add(thisPiece.getSquare());
                }
            }
            if (conflictWith.size() > 0) {
                // File is preferred: knights on b1 and f1 both reaching d2 give conflict f1, a
                // different file, so Nbd2. The rank is tried only if a rival shares the file, and
                // the whole square only if one shares the rank too.
                boolean unambiguousFile = true;

                for (Square conflictAddr : conflictWith) {
                    String conflictAddrStr = conflictAddr.getName();
                    if (conflictAddrStr.charAt(0) == from.charAt(0)) {
                        unambiguousFile = false;
                        break;
                    }
                }

                if (unambiguousFile) {
                    fromModifier = "" + from.charAt(0);
                }

                if (fromModifier == null) {
                    boolean unambiguousRank = true;

                    for (Square conflictAddr : conflictWith) {
                        String conflictAddrStr = conflictAddr.getName();
                        if (conflictAddrStr.charAt(1) == from.charAt(1)) {
                            unambiguousRank = false;
                            break;
                        }
                    }

                    if (unambiguousRank) {
                        fromModifier = "" + from.charAt(1);
                    }
                }

                if (fromModifier == null) {
                    fromModifier = from;
                }
            }
        }

        // check for castling moves
        boolean kingSideCastling = false;
        boolean queenSideCastling = false;

        // Any king going from e1 or e8 to a g or c square is treated as castling.
        if (type.equals(PieceKinds.KING) && (from.equals("e1") || from.equals("e8"))) {
            if (to.equals("g1") || to.equals("g8")) {
                kingSideCastling = true;
            }
            if (to.equals("c1") || to.equals("c8")) {
                queenSideCastling = true;
            }
        }

        // deal with special moves first
        if (kingSideCastling) {
            sanMove.append("O-O");
        } else if (queenSideCastling) {
            sanMove.append("O-O-O");
        } else {
            // pawn moves and promotions
            if (type.equals(PieceKinds.PAWN) || promotion.length() > 0) {
                // A pawn reaching rank 1 or 8 without a promotion letter is written as promoting
                // to a queen.
                if (promotion.length() == 0) {
                    if (to.charAt(1) == '1' || to.charAt(1) == '8') {
                        promotion = "q";
                    }
                }

                // Pawn captures are seen by the change of file rather than an occupied target,
                // which also covers en passant; e.g. e5 to d6 gives exd6.
                if (from.charAt(0) != to.charAt(0)) {
                    sanMove.append(from.charAt(0));
                    sanMove.append("x");
                }
            } else {
                // The piece letter is the type name uppercased, followed by any disambiguator.
                sanMove.append(type.getName().toUpperCase());

                // add modifier if required
                if (fromModifier != null) {
                    sanMove.append(fromModifier);
                }

                if (capture)
                    sanMove.append("x");
            }

            sanMove.append(to);
            // e.g. promotion "q" on e8 yields e8=Q.
            if (promotion.length() > 0) {
                sanMove.append("=");
                promotion = promotion.toUpperCase();
                sanMove.append(promotion);
            }
        }

        return sanMove.toString();
    }
}
