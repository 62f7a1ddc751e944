/*
 * Turns a Move into algebraic notation text, and must be called while the board still shows the
 * position before the move. A king landing on a square held only by its own rook is written as
 * castling: "O-O" when the target file is to the right of the start file, otherwise "O-O-O". Pawn
 * moves, and any move that carries a promotion, get a file-and-"x" prefix when the file changes;
 * other pieces get their uppercase type letter, a disambiguator, and "x" on capture. The
 * disambiguator comes from scanning the board for same-colour, same-type pieces and asking the
 * rules whether each could also legally reach the target. The text then ends with the target
 * square and an optional "=" promotion letter.
 */
package com.dorvolio.live.common.game.rules.chess960;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import java.util.Collection;
import java.util.LinkedList;

public final class Chess960NotationFormatter implements MoveFormatter {

    /**
     * The board supplies rival pieces for disambiguation, and the rules decide which of those
     * rivals could also reach the target.
     */
    final private Board board;
    final private GameRules rules;

    public Chess960NotationFormatter(Board board, GameRules rules) {
        this.board = board;
        this.rules = rules;
    }

    @Override
    public String format(Move move) {
        StringBuilder sb = new StringBuilder();
        Piece piece = move.getPiece();
        Piece.PieceType type = piece.getType();
        int colour = piece.getColour();
        String from = move.getFrom().getName();
        String to = move.getTo().getName();
        // This reads the target square's current occupants, so a pawn's en passant capture is not
        // seen as a capture here.
        boolean capture = move.getTo().getPieces().size() > 0;
        String promotion = "";
        // A null or empty promotion both leave the string empty.
        if (move.getPromotion() != null && move.getPromotion().length() > 0) {
            promotion = move.getPromotion();
        }

        // Null means no disambiguator is needed.
        String disambiguation = null;
        Collection<Piece> samePieces = new LinkedList<Piece>();
        for (Piece p : board.getPieces()) {
            // The moving piece itself and pieces with no square are skipped.
            if (p.getColour() == colour && p.getType().equals(type) && !p.equals(piece) && p.getSquare() != null) {
                samePieces.add(p);
            }
        }

        if (samePieces.size() > 0) {
            Collection<Square> allowedSquares = new LinkedList<Square>();
            for (Piece p : samePieces) {
                // This is a hypothetical move from the rival's own square to the same target, with
                // no promotion.
                Move m = new Move(p, p.getSquare(), move.getTo(), null);
                if (rules.isLegal(m, board)) {
                    allowedSquares.add(p.getSquare());
                }
            }
            if (allowedSquares.size() > 0) {
                // The file alone is enough when no legal rival shares the mover's file. For
                // example, knights on b1 and f1 both reaching d2 give "Nbd2".
                boolean onlyOneFile = true;
                for (Square s : allowedSquares) {
                    if (s.getName().charAt(0) == from.charAt(0)) {
                        onlyOneFile = false;
                        break;
                    }
                }
                if (onlyOneFile) {
                    disambiguation = "" + from.charAt(0);
                }
                // The flag is reused here for the rank test. For example, rooks on a1 and a5 both
                // reaching a3 share the file, so the rank "1" gives "R1a3".
                if (disambiguation == null) {
                    onlyOneFile = true;
                    for (Square s : allowedSquares) {
                        if (s.getName().charAt(1) == from.charAt(1)) {
                            onlyOneFile = false;
                            break;
                        }
                    }
                    if (onlyOneFile) {
                        disambiguation = "" + from.charAt(1);
                    }
                }
                // When some rival shares the file and some rival shares the rank, the full start
                // square is used.
                if (disambiguation == null) {
                    disambiguation = from;
                }
            }
        }

        // Chess960 castling is encoded as the king moving onto its own rook
        boolean O_O;
        boolean O_O_O;
        // Castling is recognised only when the target holds exactly one piece and it is a rook of
        // the mover's colour. For example, king b1 onto rook g1 gives 'b' < 'g', so "O-O".
        if (type.equals(PieceTypes.KING)) {
            Collection<Piece> pieces = move.getTo().getPieces();
            if (pieces.size() == 1) {
                Piece p = pieces.iterator().next();
                if (p.getColour() == colour && p.getType().equals(PieceTypes.ROOK)) {
                    O_O = from.charAt(0) < to.charAt(0);
                    O_O_O = !O_O;
                } else {
                    O_O = false;
                    O_O_O = false;
                }
            } else {
                O_O = false;
                O_O_O = false;
            }
        } else {
            O_O = false;
            O_O_O = false;
        }

        if (O_O) {
            sb.append("O-O");
        } else if (O_O_O) {
            sb.append("O-O-O");
        } else {
            // This branch never writes a piece letter, so a non-pawn move carrying a promotion is
            // written like a pawn move.
            if (type.equals(PieceTypes.PAWN) || promotion.length() > 0) {
                // A move to rank 1 or 8 with no explicit promotion is shown as a queen promotion.
                // For example, e7 to e8 gives "e8=Q".
                if (promotion.length() == 0 && (to.charAt(1) == '1' || to.charAt(1) == '8')) {
                    promotion = "q";
                }
                // A pawn capture is inferred from the change of file, not from occupancy, so e5 to
                // d6 is written "exd6" even when d6 was empty.
                if (from.charAt(0) != to.charAt(0)) {
                    sb.append(from.charAt(0));
                    sb.append("x");
                }
            } else {
                // The type's name is uppercased. For example, a type named "n" becomes "N".
                sb.append(type.getName().toUpperCase());
                if (disambiguation != null) {
                    sb.append(disambiguation);
                }
                if (capture) {
                    sb.append("x");
                }
            }
            sb.append(to);
            // The promotion letter is uppercased after "=". For example, "n" gives "=N".
            if (promotion.length() > 0) {
                sb.append("=");
                sb.append(promotion.toUpperCase());
            }
        }
        return sb.toString();
    }

}
