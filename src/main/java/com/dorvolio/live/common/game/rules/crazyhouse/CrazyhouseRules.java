/*
 * Crazyhouse rules, shared through a lazily created single instance. getBoard builds the standard
 * opening position on tracking squares, sets its string properties and adds one hand square per
 * side. makeMove first checks legality through CrazyhouseMoves, then moves the piece and follows
 * with castling rook moves, king-square properties, en passant, double steps, promotion and
 * castling-right updates. It then sends any captured piece to the capturer's hand, toggles the
 * side to move, updates the half-move clock and records the position. The captured piece is read
 * from the target before the move, and the side flip happens before recordPosition.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;

public class CrazyhouseRules implements GameRules {

    /**
     * Created on the first call to getInstance.
     */
    private static CrazyhouseRules instance;

    private static final Object lock = new Object();

    public static CrazyhouseRules getInstance() {
        // The null check is repeated inside the lock, so only the first caller builds the instance
        // and later calls skip the lock.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CrazyhouseRules();
                }
            }
        }
        return instance;
    }

    /**
     * The destination is cleared before the add. On a tracking square its grid cell ends with the
     * mover's code, and any occupant is removed.
     */
    private void movePiece(Piece piece, Square to, Board board) {
        piece.getSquare().removePiece(piece);
        to.clear();
        to.addPiece(piece);
    }

    @Override
    public Board getBoard() {
        Board board = new CrazyhouseBoard();

        // Colour 1 is white and colour 2 is black, matching CrazyhousePiece's code bases.
        CrazyhousePiece wc = new CrazyhousePiece(board, "WC", PieceTypes.ROOK, 1);
        CrazyhousePiece wg = new CrazyhousePiece(board, "WG", PieceTypes.KNIGHT, 1);
        CrazyhousePiece we = new CrazyhousePiece(board, "WE", PieceTypes.BISHOP, 1);
        CrazyhousePiece wb = new CrazyhousePiece(board, "WB", PieceTypes.QUEEN, 1);
        CrazyhousePiece wa = new CrazyhousePiece(board, "WA", PieceTypes.KING, 1);
        CrazyhousePiece wf = new CrazyhousePiece(board, "WF", PieceTypes.BISHOP, 1);
        CrazyhousePiece wh = new CrazyhousePiece(board, "WH", PieceTypes.KNIGHT, 1);
        CrazyhousePiece wd = new CrazyhousePiece(board, "WD", PieceTypes.ROOK, 1);
        CrazyhousePiece wi = new CrazyhousePiece(board, "WI", PieceTypes.PAWN, 1);
        CrazyhousePiece wj = new CrazyhousePiece(board, "WJ", PieceTypes.PAWN, 1);
        CrazyhousePiece wk = new CrazyhousePiece(board, "WK", PieceTypes.PAWN, 1);
        CrazyhousePiece wl = new CrazyhousePiece(board, "WL", PieceTypes.PAWN, 1);
        CrazyhousePiece wm = new CrazyhousePiece(board, "WM", PieceTypes.PAWN, 1);
        CrazyhousePiece wn = new CrazyhousePiece(board, "WN", PieceTypes.PAWN, 1);
        CrazyhousePiece wo = new CrazyhousePiece(board, "WO", PieceTypes.PAWN, 1);
        CrazyhousePiece wp = new CrazyhousePiece(board, "WP", PieceTypes.PAWN, 1);
        CrazyhousePiece bc = new CrazyhousePiece(board, "BC", PieceTypes.ROOK, 2);
        CrazyhousePiece bg = new CrazyhousePiece(board, "BG", PieceTypes.KNIGHT, 2);
        CrazyhousePiece be = new CrazyhousePiece(board, "BE", PieceTypes.BISHOP, 2);
        CrazyhousePiece bb = new CrazyhousePiece(board, "BB", PieceTypes.QUEEN, 2);
        CrazyhousePiece ba = new CrazyhousePiece(board, "BA", PieceTypes.KING, 2);
        CrazyhousePiece bf = new CrazyhousePiece(board, "BF", PieceTypes.BISHOP, 2);
        CrazyhousePiece bh = new CrazyhousePiece(board, "BH", PieceTypes.KNIGHT, 2);
        CrazyhousePiece bd = new CrazyhousePiece(board, "BD", PieceTypes.ROOK, 2);
        CrazyhousePiece bi = new CrazyhousePiece(board, "BI", PieceTypes.PAWN, 2);
        CrazyhousePiece bj = new CrazyhousePiece(board, "BJ", PieceTypes.PAWN, 2);
        CrazyhousePiece bk = new CrazyhousePiece(board, "BK", PieceTypes.PAWN, 2);
        CrazyhousePiece bl = new CrazyhousePiece(board, "BL", PieceTypes.PAWN, 2);
        CrazyhousePiece bm = new CrazyhousePiece(board, "BM", PieceTypes.PAWN, 2);
        CrazyhousePiece bn = new CrazyhousePiece(board, "BN", PieceTypes.PAWN, 2);
        CrazyhousePiece bo = new CrazyhousePiece(board, "BO", PieceTypes.PAWN, 2);
        CrazyhousePiece bp = new CrazyhousePiece(board, "BP", PieceTypes.PAWN, 2);

        // The third argument is the square's colour, alternating 2 and 1 from a1. Adding a piece
        // writes its code into the grid.
        new TrackedSquare(board, "a1", 2).addPiece(wc);
        new TrackedSquare(board, "b1", 1).addPiece(wg);
        new TrackedSquare(board, "c1", 2).addPiece(we);
        new TrackedSquare(board, "d1", 1).addPiece(wb);
        new TrackedSquare(board, "e1", 2).addPiece(wa);
        new TrackedSquare(board, "f1", 1).addPiece(wf);
        new TrackedSquare(board, "g1", 2).addPiece(wh);
        new TrackedSquare(board, "h1", 1).addPiece(wd);
        new TrackedSquare(board, "a2", 1).addPiece(wi);
        new TrackedSquare(board, "b2", 2).addPiece(wj);
        new TrackedSquare(board, "c2", 1).addPiece(wk);
        new TrackedSquare(board, "d2", 2).addPiece(wl);
        new TrackedSquare(board, "e2", 1).addPiece(wm);
        new TrackedSquare(board, "f2", 2).addPiece(wn);
        new TrackedSquare(board, "g2", 1).addPiece(wo);
        new TrackedSquare(board, "h2", 2).addPiece(wp);
        // Ranks 3 to 6 get squares with no pieces, so their grid cells stay 0.
        new TrackedSquare(board, "a3", 2);
        new TrackedSquare(board, "b3", 1);
        new TrackedSquare(board, "c3", 2);
        new TrackedSquare(board, "d3", 1);
        new TrackedSquare(board, "e3", 2);
        new TrackedSquare(board, "f3", 1);
        new TrackedSquare(board, "g3", 2);
        new TrackedSquare(board, "h3", 1);
        new TrackedSquare(board, "a4", 1);
        new TrackedSquare(board, "b4", 2);
        new TrackedSquare(board, "c4", 1);
        new TrackedSquare(board, "d4", 2);
        new TrackedSquare(board, "e4", 1);
        new TrackedSquare(board, "f4", 2);
        new TrackedSquare(board, "g4", 1);
        new TrackedSquare(board, "h4", 2);
        new TrackedSquare(board, "a5", 2);
        new TrackedSquare(board, "b5", 1);
        new TrackedSquare(board, "c5", 2);
        new TrackedSquare(board, "d5", 1);
        new TrackedSquare(board, "e5", 2);
        new TrackedSquare(board, "f5", 1);
        new TrackedSquare(board, "g5", 2);
        new TrackedSquare(board, "h5", 1);
        new TrackedSquare(board, "a6", 1);
        new TrackedSquare(board, "b6", 2);
        new TrackedSquare(board, "c6", 1);
        new TrackedSquare(board, "d6", 2);
        new TrackedSquare(board, "e6", 1);
        new TrackedSquare(board, "f6", 2);
        new TrackedSquare(board, "g6", 1);
        new TrackedSquare(board, "h6", 2);
        new TrackedSquare(board, "a7", 2).addPiece(bi);
        new TrackedSquare(board, "b7", 1).addPiece(bj);
        new TrackedSquare(board, "c7", 2).addPiece(bk);
        new TrackedSquare(board, "d7", 1).addPiece(bl);
        new TrackedSquare(board, "e7", 2).addPiece(bm);
        new TrackedSquare(board, "f7", 1).addPiece(bn);
        new TrackedSquare(board, "g7", 2).addPiece(bo);
        new TrackedSquare(board, "h7", 1).addPiece(bp);
        new TrackedSquare(board, "a8", 1).addPiece(bc);
        new TrackedSquare(board, "b8", 2).addPiece(bg);
        new TrackedSquare(board, "c8", 1).addPiece(be);
        new TrackedSquare(board, "d8", 2).addPiece(bb);
        new TrackedSquare(board, "e8", 1).addPiece(ba);
        new TrackedSquare(board, "f8", 2).addPiece(bf);
        new TrackedSquare(board, "g8", 1).addPiece(bh);
        new TrackedSquare(board, "h8", 2).addPiece(bd);

        // "sm" 1 means white to move. In "cs", lowercase letters are white's rights and uppercase
        // are black's. "ep" "-" means no en passant square, and "wk" and "bk" hold the kings'
        // squares.
        board.setProperty("sm", "1");
        board.setProperty("cs", "kqKQ");
        board.setProperty("ep", "-");
        board.setProperty("wk", "e1");
        board.setProperty("bk", "e8");

        // The hand squares do not track, so their names never index the grid and held pieces do
        // not appear in toFen.
        new TrackedSquare(board, "whitehand", 1, false);
        new TrackedSquare(board, "blackhand", 2, false);

        return board;
    }

    @Override
    public Board getBoardByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLegal(Move move, Board board) {
        // A board that is not a CrazyhouseBoard makes this cast throw ClassCastException.
        return CrazyhouseMoves.isLegal(move, (CrazyhouseBoard) board);
    }

    @Override
    public void makeMove(Move move, Board board) {
        CrazyhouseBoard chboard = (CrazyhouseBoard) board;

        // Nothing on the board changes before an illegal move is rejected.
        if (!isLegal(move, chboard)) {
            throw new RuntimeException("Illegal move: " + move);
        }

        final Piece piece = move.getPiece();
        Piece.PieceType type = piece.getType();
        final Square from = move.getFrom();
        final Square to = move.getTo();
        final String promotionType = move.getPromotion();
        // For example "e1g1", matched below to detect castling.
        final String fromTo = from.getName() + to.getName();

        // The occupant is read now because movePiece clears the target. "unstable" marks a
        // capture, which resets the half-move clock.
        boolean unstable = false;
        Piece bitten = null;
        if (!to.getPieces().isEmpty()) {
            unstable = true;
            bitten = to.getPieces().iterator().next();
        }

        Assert.assertTrue(piece.getSquare().equals(from));
        movePiece(piece, to, chboard);

        // The previous en passant square is kept for this move's capture check, then cleared so it
        // lasts only one move.
        String oldEnPassant = chboard.getProperty("ep");
        chboard.setProperty("ep", "-");

        final Piece.PieceType pieceType = piece.getType();
        if (pieceType == PieceTypes.KING) {
            // Castling is recognised only from the standard king squares, and the rook is moved
            // after the king. For example, e1g1 moves the rook from h1 to f1.
            if (fromTo.equals("e1g1")) {
                final Piece rook = chboard.getSquare("h1").getPieces().iterator().next();
                movePiece(rook, chboard.getSquare("f1"), board);
            } else if (fromTo.equals("e1c1")) {
                final Piece rook = chboard.getSquare("a1").getPieces().iterator().next();
                movePiece(rook, chboard.getSquare("d1"), board);
            } else if (fromTo.equals("e8g8")) {
                final Piece rook = chboard.getSquare("h8").getPieces().iterator().next();
                movePiece(rook, chboard.getSquare("f8"), board);
            } else if (fromTo.equals("e8c8")) {
                final Piece rook = chboard.getSquare("a8").getPieces().iterator().next();
                movePiece(rook, chboard.getSquare("d8"), board);
            }

            // Keeps "wk" and "bk" pointing at the kings' current squares.
            if (piece.getColour() == 1) {
                chboard.setProperty("wk", to.getName());
            } else if (piece.getColour() == 2) {
                chboard.setProperty("bk", to.getName());
            }
        } else if (piece.getType() == PieceTypes.PAWN && ((TrackedSquare) from).isTracking()) {
            if (!oldEnPassant.equals("-")) {
                final Square epSquare = chboard.getSquare(oldEnPassant);
                if (epSquare == null) {
                    throw new RuntimeException("Błąd flagi ep.");
                }
                // The captured pawn stands one rank behind the en passant square from the mover's
                // side. A white capture onto d6 removes the pawn on d5, and a black capture onto
                // e3 removes the pawn on e4.
                if (to.equals(epSquare)) {
                    int rank = Integer.parseInt(oldEnPassant.substring(1));
                    if (piece.getColour() == 1) {
                        --rank;
                    } else {
                        ++rank;
                    }
                    final Square bitenSquare = chboard.getSquare(oldEnPassant.substring(0, 1) + rank);

                    unstable = true;
                    bitten = bitenSquare.getPieces().iterator().next();
                    // Clearing zeroes that grid cell.
                    bitenSquare.clear();
                }
            }

            int fromRank = Integer.parseInt(from.getName().substring(1));
            int toRank = Integer.parseInt(to.getName().substring(1));
            // A two-rank step sets the skipped square as the en passant square. For example, white
            // e2e4 sets "e3".
            if (Math.abs(fromRank - toRank) == 2) {
                int epRank = piece.getColour() == 1 ? toRank - 1 : toRank + 1;
                chboard.setProperty("ep", to.getName().substring(0, 1) + epRank);
            }

            // The first character of the promotion is used, defaulting to 'q', and looked up by
            // lowercase letter. setType also rewrites the grid code.
            if (toRank == 1 || toRank == 8) {
                piece.setType(PieceTypes.fromLetter("" + (promotionType != null ? promotionType.charAt(0) : 'q')));
            }
        }

        // "----" means every right is already gone, so the update is skipped.
        String masks = chboard.getProperty("cs");
        if (!masks.equals("----")) {
            // The flags cover the corners h1, a1, h8 and a8, in that order, and clear the letters
            // k, q, K and Q respectively.
            boolean[] m = new boolean[4];
            if (piece.getType() == PieceTypes.KING) {
                if (piece.getColour() == 1) {
                    m[0] = true;
                    m[1] = true;
                } else {
                    m[2] = true;
                    m[3] = true;
                }
            } else if (piece.getType() == PieceTypes.ROOK) {
                if (from.getName().equals("h1")) {
                    m[0] = true;
                } else if (from.getName().equals("a1")) {
                    m[1] = true;
                } else if (from.getName().equals("h8")) {
                    m[2] = true;
                } else if (from.getName().equals("a8")) {
                    m[3] = true;
                }
            }
            // Any move onto a corner square, such as capturing a rook there, clears that corner's
            // right.
            if (to.getName().equals("h1")) {
                m[0] = true;
            } else if (to.getName().equals("a1")) {
                m[1] = true;
            } else if (to.getName().equals("h8")) {
                m[2] = true;
            } else if (to.getName().equals("a8")) {
                m[3] = true;
            }
            // For example, a white king move turns "kqKQ" into "--KQ".
            if (m[0]) {
                masks = masks.replace('k', '-');
            }
            if (m[1]) {
                masks = masks.replace('q', '-');
            }
            if (m[2]) {
                masks = masks.replace('K', '-');
            }
            if (m[3]) {
                masks = masks.replace('Q', '-');
            }
            chboard.setProperty("cs", masks);
        }

        // captured pieces change sides and go to the capturer's hand
        if (bitten != null) {
            // The captured piece takes the capturer's colour, which recomputes its code.
            bitten.setColour(piece.getColour());
            // A promoted pawn goes to the hand as a pawn again. For example, a captured promoted
            // queen becomes a pawn.
            if (((CrazyhousePiece) bitten).isPawn()) {
                bitten.setType(PieceTypes.PAWN);
            }

            // The hand is chosen by the capturer's colour.
            Square hand = chboard.getSquare(piece.getColour() == 1 ? "whitehand" : "blackhand");
            hand.addPiece(bitten);
        }

        // Toggles between 1 and 2, since 3 − 1 = 2 and 3 − 2 = 1.
        chboard.setProperty("sm", Integer.toString(3 - Integer.parseInt(chboard.getProperty("sm"))));

        // The type was read before promotion, so a promoting pawn move also resets the clock. Pawn
        // drops reset it too.
        if (unstable || type == PieceTypes.PAWN) {
            chboard.resetHalfMoveClock();
        } else {
            chboard.incrementHalfMoveClock();
        }
        // Recorded after the side flip, so the key shows the side now to move.
        chboard.recordPosition();
    }

}
