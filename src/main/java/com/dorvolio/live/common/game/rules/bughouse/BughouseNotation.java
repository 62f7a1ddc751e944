/*
 * Turns a Move into algebraic notation for bughouse. Besides the usual piece letter,
 * disambiguation, capture mark, castling and promotion, it writes drops as "N@f3" or "P@e4". It
 * reads the current Board to find rival pieces of the same kind and asks the GameRules whether
 * each of them could reach the same square. The capture mark also depends on the destination's
 * current contents, so the result reflects the board as it stands when format is called.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import java.util.Collection;
import java.util.LinkedList;

public final class BughouseNotation implements MoveFormatter {
    private final Board board;
    private final GameRules legality;

    public BughouseNotation(final Board board, final GameRules legality) {
        this.board = board;
        this.legality = legality;
    }

    @Override
    public String format(final Move move) {
        final StringBuilder builder = new StringBuilder();
        final Piece piece = move.getPiece();
        final Piece.PieceType pieceType = piece.getType();
        final int colour = piece.getColour();
        final String fromName = move.getFrom().getName();
        final String toName = move.getTo().getName();
        // A piece dropped from a hand comes from a square such as "whitehand", not a board square.
        final boolean drop = fromName.endsWith("hand");
        // A capture is inferred from the destination already holding a piece. Pawns do not use
        // this flag; a change of file marks their capture instead.
        boolean capture = move.getTo().getPieces().size() > 0;
        // Null and empty promotions both become "", so the later length checks need no null test.
        String promotion = move.getPromotion() == null || move.getPromotion().length() <= 0 ? "" : move.getPromotion();
        String disambiguation = null;

        // Rivals are other on-board pieces of the mover's colour and type. Pieces with no square
        // are left out.
        final Collection<Piece> pieces = new LinkedList<Piece>();
        for (final Piece p : board.getPieces()) {
            if (p.getColour() == colour && p.getType().equals(pieceType) && !p.equals(piece) && p.getSquare() != null) {
                pieces.add(p);
            }
        }
        // Drops never get disambiguation.
        if (pieces.size() > 0 && !drop) {
            final Collection<Square> squares = new LinkedList<Square>();
            for (final Piece p : pieces) {
                // Each rival is tested as if it moved to the same destination without promotion.
                // Only rivals that could legally go there make the move ambiguous.
                final Move testMove = new Move(p, p.getSquare(), move.getTo(), null);
                if (legality.isLegal(testMove, board)) {
                    squares.add(p.getSquare());
                }
            }
            if (squares.size() > 0) {
                // Stays true when no legal rival shares the mover's file, and then the file letter
                // alone is written. With knights on b1 and f3 that can both reach d2, moving from
                // b1 gives "Nbd2".
                boolean fileAmbiguous = true;
                for (final Square s : squares) {
                    if (s.getName().charAt(0) == fromName.charAt(0)) {
                        fileAmbiguous = false;
                        break;
                    }
                }
                if (fileAmbiguous) {
                    disambiguation = "" + fromName.charAt(0);
                }

                if (disambiguation == null) {
                    // Likewise stays true when no rival shares the mover's rank. With rooks on a1
                    // and a5 that can both reach a3, moving from a1 gives "R1a3".
                    boolean rankAmbiguous = true;
                    for (final Square s : squares) {
                        if (s.getName().charAt(1) == fromName.charAt(1)) {
                            rankAmbiguous = false;
                            break;
                        }
                    }
                    if (rankAmbiguous) {
                        disambiguation = "" + fromName.charAt(1);
                    }
                }

                // When rivals share both the mover's file and its rank, the full origin square is
                // written.
                if (disambiguation == null) {
                    disambiguation = fromName;
                }
            }
        }


        boolean shortCastling = false;
        boolean longCastling = false;
        // Castling is recognised only by a king leaving e1 or e8 for g1, g8, c1 or c8. Nothing
        // else on the board is checked.
        if (pieceType.equals(PieceTypes.king) && (fromName.equals("e1") || fromName.equals("e8"))) {
            shortCastling = toName.equals("g1") || toName.equals("g8");
            longCastling = toName.equals("c1") || toName.equals("c8");
        }
        if (shortCastling) {
            builder.append("O-O");
        } else if (longCastling) {
            builder.append("O-O-O");
        } else {
            // A piece letter is written only for non-pawns with no promotion text. Any move that
            // carries a promotion goes through the pawn branch instead.
            if (!pieceType.equals(PieceTypes.pawn) && promotion.length() <= 0) {
                builder.append(pieceType.getName().toUpperCase());
                if (disambiguation != null) {
                    builder.append(disambiguation);
                }
                if (drop) {
                    builder.append("@");
                }
                if (capture) {
                    builder.append("x");
                }
            } else {
                // A pawn reaching rank 1 or 8 with no promotion given is shown as promoting to a
                // queen, so e7 to e8 becomes "e8=Q".
                if (promotion.length() == 0 && (toName.charAt(1) == '1' || toName.charAt(1) == '8')) {
                    promotion = "q";
                }
                if (drop) {
                    builder.append("P@");
                } else if (fromName.charAt(0) != toName.charAt(0)) {
                    builder.append(fromName.charAt(0));
                    builder.append("x");
                }
            }

            builder.append(toName);

            if (promotion.length() > 0) {
                builder.append("=");
                builder.append(promotion.toUpperCase());
            }

        }

        return builder.toString();
    }
}
