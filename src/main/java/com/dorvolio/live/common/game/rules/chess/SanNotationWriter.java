/*
 * Builds algebraic notation for a move from the board as it stands before the move is made. The
 * target square's occupants decide whether "x" is written. The board's other pieces of the same
 * kind are tested with the legality checker to choose file, rank or full-square disambiguation.
 * Castling, pawn moves with promotions and piece moves each get their own form, and no check or
 * mate suffix is appended.
 */
package com.dorvolio.live.common.game.rules.chess;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import java.util.Collection;
import java.util.LinkedList;

public final class SanNotationWriter implements MoveFormatter {

    // Instance fields --------------------------------------------------------

    private final Board board;
    private final GameRules legalityChecker;

    // Constructors -----------------------------------------------------------

    public SanNotationWriter(Board board, GameRules legalityChecker) {
        this.board = board;
        this.legalityChecker = legalityChecker;
    }

    // Interface implementation -----------------------------------------------

    @Override
    public String format(Move move) {
        StringBuilder algChess = new StringBuilder();
        Piece piece = move.getPiece();
        Piece.PieceType pieceType = piece.getType();
        int pieceColour = piece.getColour();
        String from = move.getFrom().getName();
        String to = move.getTo().getName();
        // Reads the occupancy of the target square, so format must run before the move is applied
        // to the board.
        boolean capture = move.getTo().getPieces().size() > 0;
        String promotion = (move.getPromotion() != null) && (move.getPromotion().length() > 0) ?
                move.getPromotion() : "";

        /* Examine all other pieces of the same type and colour that could also move to 'to'.
         This is required if we need to refer to files or ranks in the SAN. */
        Collection<Piece> matchingPieces = new LinkedList<Piece>();
        for (Piece p : board.getPieces()) {
            if ((p.getColour() == pieceColour) && p.getType().equals(pieceType) && (!p.equals(piece))
                    && (p.getSquare() != null)) {
                matchingPieces.add(p);
            }
        }
        String disambiguation = null;
        if (matchingPieces.size() > 0) {
            Collection<Square> matchingFroms = new LinkedList<Square>();
            for (Piece p : matchingPieces) {
                Move m = new Move(p, p.getSquare(), move.getTo(), null);
                // Each rival is tested as a plain move from its own square to the same target,
                // with no promotion.
                if (this.legalityChecker.isLegal(m, board)) matchingFroms.add(p.getSquare());
            }
            if (matchingFroms.size() > 0) {
                boolean unique = true;
                // Can we disambiguate with file only?
                for (Square s : matchingFroms) {
                    // The file is tried first; for knights on b1 and f3 both reaching d2, the
                    // files differ, giving "Nbd2".
                    if (s.getName().charAt(0) == from.charAt(0)) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    disambiguation = "" + from.charAt(0);
                }
                // Can we disambiguate with rank only?
                if (disambiguation == null) {
                    // The rank is tried only when a rival shares the file: rooks on a1 and a5 both
                    // reaching a3 give "R1a3"; if both file and rank are shared, the full
                    // from-square is used.
                    unique = true;
                    for (Square s : matchingFroms) {
                        if (s.getName().charAt(1) == from.charAt(1)) {
                            unique = false;
                            break;
                        }
                    }
                    if (unique) {
                        disambiguation = "" + from.charAt(1);
                    }
                }
                // Otherwise, we are forced to disambiguate with both
                if (disambiguation == null) {
                    disambiguation = from;
                }
            }
        }

        boolean kingSideCastle, queenSideCastle;
        // Castling is recognised only by a king leaving e1 or e8 for the g- or c-file square, and
        // is written without the destination square.
        if (pieceType.equals(PieceTypes.king) && (from.equals("e1") || from.equals("e8"))) {
            kingSideCastle = to.equals("g1") || to.equals("g8");
            queenSideCastle = to.equals("c1") || to.equals("c8");
        } else {
            kingSideCastle = queenSideCastle = false;
        }

        // Must have castle in the SAN
        if (kingSideCastle) {
            algChess.append("O-O");
        } else if (queenSideCastle) {
            algChess.append("O-O-O");
        } else {
            // Pawn moves and promotions get no piece letter
            if (pieceType.equals(PieceTypes.pawn) || (promotion.length() > 0)) {
                // A pawn reaching the first or eighth rank with no promotion given is written as
                // promoting to a queen.
                if (promotion.length() == 0) {
                    if ((to.charAt(1) == '1') || (to.charAt(1) == '8')) {
                        promotion = "q";
                    }
                }
                // A pawn changing file is written as a capture whatever the capture flag says; for
                // example e7 to d8 becomes "exd8=Q".
                if (from.charAt(0) != to.charAt(0)) {
                    // Not moving on same file, must need file disambiguation
                    algChess.append(from.charAt(0));
                    algChess.append("x");
                }
            } else {
                algChess.append(pieceType.getName().toUpperCase());
                if (disambiguation != null) {
                    algChess.append(disambiguation);
                }
                if (capture) {
                    algChess.append("x");
                }
            }
            algChess.append(to);
            if (promotion.length() > 0) {
                algChess.append("=");
                algChess.append(promotion.toUpperCase());
            }
        }
        return algChess.toString();
    }
}
