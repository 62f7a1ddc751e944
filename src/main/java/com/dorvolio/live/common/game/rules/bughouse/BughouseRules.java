/*
 * Builds the opening position of a bughouse board and applies moves to it, through one lazily
 * created GameRules instance. getBoard creates every piece and square, puts the pieces on their
 * starting squares, and stores side to move, castling rights, en passant square and king squares
 * as string properties. makeMove checks legality through MoveGenerator and moves the piece with
 * applyMove. It then updates those properties in a fixed order: en passant, king square or pawn
 * effects, castling rights, captured piece into a linked hand, side to move, move counter, and
 * finally recordPosition. Every Board passed in must be a BughouseBoard, since both isLegal and
 * makeMove cast to it.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.tools.Assert;

public class BughouseRules implements GameRules {

    /**
     * Created on the first getInstance call and returned by every later call. The class holds no
     * other state, so all game state lives on the Board objects.
     */
    private static BughouseRules instance;
    private static final Object lock = new Object();

    /**
     * Checks for null once before taking the lock and again inside it, so a thread that waited on
     * the lock returns the object another thread just created instead of making a second one.
     */
    public static BughouseRules getInstance() {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new BughouseRules();
                }
            }
        }
        return instance;
    }

    /**
     * Detaches the piece from its current square, empties the target square and places the piece
     * there. Clearing the target is what takes a captured piece off the board. The board argument
     * is not read.
     */
    private void applyMove(Piece piece, Square square, Board board) {
        piece.getSquare().removePiece(piece);
        square.clear();
        square.addPiece(piece);
    }

    @Override
    public Board getBoard() {
        // Sixteen pieces per side are created, colour 1 for white and 2 for black, plus one
        // wildcard each that goes into its own hand rather than onto a board square. Each piece
        // and square receives the board in its constructor.
        Board board = new BughouseBoard();
        // white
        Piece wc = new BughousePiece(board, "WC", PieceTypes.rook, 1);
        Piece wg = new BughousePiece(board, "WG", PieceTypes.knight, 1);
        Piece we = new BughousePiece(board, "WE", PieceTypes.bishop, 1);
        Piece wb = new BughousePiece(board, "WB", PieceTypes.queen, 1);
        Piece wa = new BughousePiece(board, "WA", PieceTypes.king, 1);
        Piece wf = new BughousePiece(board, "WF", PieceTypes.bishop, 1);
        Piece wh = new BughousePiece(board, "WH", PieceTypes.knight, 1);
        Piece wd = new BughousePiece(board, "WD", PieceTypes.rook, 1);
        Piece wi = new BughousePiece(board, "WI", PieceTypes.pawn, 1);
        Piece wj = new BughousePiece(board, "WJ", PieceTypes.pawn, 1);
        Piece wk = new BughousePiece(board, "WK", PieceTypes.pawn, 1);
        Piece wl = new BughousePiece(board, "WL", PieceTypes.pawn, 1);
        Piece wm = new BughousePiece(board, "WM", PieceTypes.pawn, 1);
        Piece wn = new BughousePiece(board, "WN", PieceTypes.pawn, 1);
        Piece wo = new BughousePiece(board, "WO", PieceTypes.pawn, 1);
        Piece wp = new BughousePiece(board, "WP", PieceTypes.pawn, 1);
        // black
        Piece bc = new BughousePiece(board, "BC", PieceTypes.rook, 2);
        Piece bg = new BughousePiece(board, "BG", PieceTypes.knight, 2);
        Piece be = new BughousePiece(board, "BE", PieceTypes.bishop, 2);
        Piece bb = new BughousePiece(board, "BB", PieceTypes.queen, 2);
        Piece ba = new BughousePiece(board, "BA", PieceTypes.king, 2);
        Piece bf = new BughousePiece(board, "BF", PieceTypes.bishop, 2);
        Piece bh = new BughousePiece(board, "BH", PieceTypes.knight, 2);
        Piece bd = new BughousePiece(board, "BD", PieceTypes.rook, 2);
        Piece bi = new BughousePiece(board, "BI", PieceTypes.pawn, 2);
        Piece bj = new BughousePiece(board, "BJ", PieceTypes.pawn, 2);
        Piece bk = new BughousePiece(board, "BK", PieceTypes.pawn, 2);
        Piece bl = new BughousePiece(board, "BL", PieceTypes.pawn, 2);
        Piece bm = new BughousePiece(board, "BM", PieceTypes.pawn, 2);
        Piece bn = new BughousePiece(board, "BN", PieceTypes.pawn, 2);
        Piece bo = new BughousePiece(board, "BO", PieceTypes.pawn, 2);
        Piece bp = new BughousePiece(board, "BP", PieceTypes.pawn, 2);

        Piece wx = new BughousePiece(board, "WX", PieceTypes.wildcard, 1);
        Piece bx = new BughousePiece(board, "BX", PieceTypes.wildcard, 2);

        // rank 1
        new BughouseSquare(board, "a1", 2).addPiece(wc);
        // The third argument alternates between 1 and 2 along each rank and starts on the other
        // value on the next rank, so a1 gets 2, b1 gets 1 and a2 gets 1.
        new BughouseSquare(board, "b1", 1).addPiece(wg);
        new BughouseSquare(board, "c1", 2).addPiece(we);
        new BughouseSquare(board, "d1", 1).addPiece(wb);
        new BughouseSquare(board, "e1", 2).addPiece(wa);
        new BughouseSquare(board, "f1", 1).addPiece(wf);
        new BughouseSquare(board, "g1", 2).addPiece(wh);
        new BughouseSquare(board, "h1", 1).addPiece(wd);
        // rank 2
        new BughouseSquare(board, "a2", 1).addPiece(wi);
        new BughouseSquare(board, "b2", 2).addPiece(wj);
        new BughouseSquare(board, "c2", 1).addPiece(wk);
        new BughouseSquare(board, "d2", 2).addPiece(wl);
        new BughouseSquare(board, "e2", 1).addPiece(wm);
        new BughouseSquare(board, "f2", 2).addPiece(wn);
        new BughouseSquare(board, "g2", 1).addPiece(wo);
        new BughouseSquare(board, "h2", 2).addPiece(wp);
        // rank 3
        new BughouseSquare(board, "a3", 2);
        new BughouseSquare(board, "b3", 1);
        new BughouseSquare(board, "c3", 2);
        new BughouseSquare(board, "d3", 1);
        new BughouseSquare(board, "e3", 2);
        new BughouseSquare(board, "f3", 1);
        new BughouseSquare(board, "g3", 2);
        new BughouseSquare(board, "h3", 1);
        // rank 4
        new BughouseSquare(board, "a4", 1);
        new BughouseSquare(board, "b4", 2);
        new BughouseSquare(board, "c4", 1);
        new BughouseSquare(board, "d4", 2);
        new BughouseSquare(board, "e4", 1);
        new BughouseSquare(board, "f4", 2);
        new BughouseSquare(board, "g4", 1);
        new BughouseSquare(board, "h4", 2);
        // rank 5
        new BughouseSquare(board, "a5", 2);
        new BughouseSquare(board, "b5", 1);
        new BughouseSquare(board, "c5", 2);
        new BughouseSquare(board, "d5", 1);
        new BughouseSquare(board, "e5", 2);
        new BughouseSquare(board, "f5", 1);
        new BughouseSquare(board, "g5", 2);
        new BughouseSquare(board, "h5", 1);
        // rank 6
        new BughouseSquare(board, "a6", 1);
        new BughouseSquare(board, "b6", 2);
        new BughouseSquare(board, "c6", 1);
        new BughouseSquare(board, "d6", 2);
        new BughouseSquare(board, "e6", 1);
        new BughouseSquare(board, "f6", 2);
        new BughouseSquare(board, "g6", 1);
        new BughouseSquare(board, "h6", 2);
        // rank 7
        new BughouseSquare(board, "a7", 2).addPiece(bi);
        new BughouseSquare(board, "b7", 1).addPiece(bj);
        new BughouseSquare(board, "c7", 2).addPiece(bk);
        new BughouseSquare(board, "d7", 1).addPiece(bl);
        new BughouseSquare(board, "e7", 2).addPiece(bm);
        new BughouseSquare(board, "f7", 1).addPiece(bn);
        new BughouseSquare(board, "g7", 2).addPiece(bo);
        new BughouseSquare(board, "h7", 1).addPiece(bp);
        // rank 8
        new BughouseSquare(board, "a8", 1).addPiece(bc);
        new BughouseSquare(board, "b8", 2).addPiece(bg);
        new BughouseSquare(board, "c8", 1).addPiece(be);
        new BughouseSquare(board, "d8", 2).addPiece(bb);
        new BughouseSquare(board, "e8", 1).addPiece(ba);
        new BughouseSquare(board, "f8", 2).addPiece(bf);
        new BughouseSquare(board, "g8", 1).addPiece(bh);
        new BughouseSquare(board, "h8", 2).addPiece(bd);
        // side to move
        board.setProperty("sm", "1");
        // castling
        board.setProperty("cs", "kqKQ");
        // en passant
        board.setProperty("ep", "-");
        // white king position
        board.setProperty("wk", "e1");
        // black king position
        board.setProperty("bk", "e8");
        // white and black hand
        new BughouseSquare(board, "whitehand", 1, false).addPiece(wx);
        // Hand squares take a fourth argument of false, unlike board squares. makeMove looks the
        // linked hands up by name, so these names must match the strings it uses.
        new BughouseSquare(board, "blackhand", 2, false).addPiece(bx);
        // the partner board's hands, where captured pieces go
        new BughouseSquare(board, "linkedwhitehand", 1, false);
        new BughouseSquare(board, "linkedblackhand", 2, false);
        return board;
    }

    /**
     * No named positions are supported, so callers must use getBoard.
     */
    @Override
    public Board getBoardByName(String name) {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates entirely to MoveGenerator. Any Board that is not a BughouseBoard fails here with
     * ClassCastException.
     */
    @Override
    public boolean isLegal(Move move, Board board) {
        return MoveGenerator.isMoveLegal(move, (BughouseBoard)board);
    }

    /**
     * Validation runs before anything changes, so a rejected move leaves the board untouched. A
     * failure after applyMove, such as a bad ep flag, leaves the board partly updated.
     */
    @Override
    public void makeMove(Move move, Board board) {
        BughouseBoard bugBoard = (BughouseBoard)board;

        if (!isLegal(move, bugBoard))
            throw new RuntimeException("Illegal move: " + move);

        Piece piece = move.getPiece();
        // The type is read before any promotion changes the piece, so the move counter at the end
        // still treats a promoting pawn move as a pawn move.
        Piece.PieceType pieceType = piece.getType();
        // A wildcard move is rejected here even when MoveGenerator accepts it.
        if (pieceType == PieceTypes.wildcard) {
            throw new RuntimeException("Illegal move: " + move);
        }
        Square sqFrom = move.getFrom(), sqTo = move.getTo();

        String promote = move.getPromotion();
        // Concatenated square names, such as "e1g1", are compared against the four castling king
        // moves below.
        String moveAsString = sqFrom.getName() + sqTo.getName();
        // A normal capture is detected by the target square holding a piece before the move, and
        // enemyPiece is the first piece found there. En passant sets both later, because its
        // target square is empty.
        boolean capture = !sqTo.getPieces().isEmpty();
        Piece enemyPiece = capture ? (Piece)sqTo.getPieces().iterator().next() : null;

        // raczej niemożliwe
        Assert.assertTrue(piece.getSquare().equals(sqFrom));
        // After this call sqTo holds only the moving piece, and any former occupant is reachable
        // only through enemyPiece.
        applyMove(piece, sqTo, bugBoard);

        // ep
        String epSquareName = bugBoard.getProperty("ep");
        bugBoard.setProperty("ep", "-");
        if (piece.getType() == PieceTypes.king) {
            // The king move also moves the matching rook, for example e1g1 moves the piece on h1
            // to f1. The rook square is assumed occupied, since iterator().next() on an empty
            // square throws NoSuchElementException.
            if (moveAsString.equals("e1g1")) {
                Piece rook = (Piece)bugBoard.getSquare("h1").getPieces().iterator().next();
                applyMove(rook, bugBoard.getSquare("f1"), bugBoard);
            } else if (moveAsString.equals("e1c1")) {
                Piece rook = (Piece)bugBoard.getSquare("a1").getPieces().iterator().next();
                applyMove(rook, bugBoard.getSquare("d1"), bugBoard);
            } else if (moveAsString.equals("e8g8")) {
                Piece rook = (Piece)bugBoard.getSquare("h8").getPieces().iterator().next();
                applyMove(rook, bugBoard.getSquare("f8"), bugBoard);
            } else if (moveAsString.equals("e8c8")) {
                Piece rook = (Piece)bugBoard.getSquare("a8").getPieces().iterator().next();
                applyMove(rook, bugBoard.getSquare("d8"), bugBoard);
            }
            // The stored king square follows the king on every king move, castling included, so
            // "wk" becomes "g1" after e1g1.
            if (piece.getColour() == 1)
                bugBoard.setProperty("wk", sqTo.getName());
            else if (piece.getColour() == 2)
                bugBoard.setProperty("bk", sqTo.getName());
        } else if (piece.getType() == PieceTypes.pawn && ((BughouseSquare)sqFrom).getUpdatesBoard()) {
            // This branch runs only for a pawn whose source square reports getUpdatesBoard. An en
            // passant capture is recognised by the pawn landing on the stored square, and the
            // captured pawn sits one rank behind it from the mover's side.
            if (!epSquareName.equals("-")) {
                // w zaleznosci od squareto zbij zamiennika
                Square epSquare = bugBoard.getSquare(epSquareName);
                if (epSquare == null)
                    throw new RuntimeException("Błąd flagi ep.");
                if (sqTo.equals(epSquare)) {
                    // For example, white reaching ep square d6 turns row 6 into 5 and takes the
                    // pawn on d5. Black reaching e3 turns row 3 into 4, giving e4.
                    int row = Integer.parseInt(epSquareName.substring(1));
                    if (piece.getColour() == 1)
                        row--;
                    else
                        row++;
                    Square captSquare = bugBoard.getSquare(epSquareName.substring(0, 1) + row);
                    enemyPiece = (Piece)captSquare.getPieces().iterator().next();
                    // Clearing the square removes the captured pawn. Setting capture makes the
                    // move counter reset even though the target square was empty.
                    captSquare.clear();
                    capture = true;
                }
            }

            int fromRow = Integer.parseInt(sqFrom.getName().substring(1));
            int toRow = Integer.parseInt(sqTo.getName().substring(1));
            // A two-rank step records the square passed over. White e2 to e4 gives toRow 4, row 3
            // and ep "e3"; black d7 to d5 gives "d6".
            if (Math.abs(fromRow - toRow) == 2) {
                int row;
                if (piece.getColour() == 1)
                    row = toRow - 1;
                else
                    row = toRow + 1;
                bugBoard.setProperty("ep", sqTo.getName().substring(0, 1) + row);
            }

            // Reaching rank 1 or 8 sets the type whose code is the first character of
            // getPromotion, or 'q' when none was given. The piece object is kept and only its type
            // changes.
            if (toRow == 1 || toRow == 8) {
                piece.setType(PieceTypes.forCode(""+(promote != null ? promote.charAt(0) : 'q')));
            }
        }

        // castling
        String castlings = bugBoard.getProperty("cs");
        // Rights start as "kqKQ", and each lost right is replaced by '-'; at "----" there is
        // nothing left to clear. Here 'k' and 'q' belong to the h1 and a1 sides and colour 1, 'K'
        // and 'Q' to h8 and a8 and colour 2. For example, a colour 1 king move turns "kqKQ" into
        // "--KQ".
        if (!castlings.equals("----")) {
            boolean wksd = false, wqsd = false, bksd = false, bqsd = false;
            if (piece.getType() == PieceTypes.king) {
                if (piece.getColour() == 1)
                    wksd = wqsd = true;
                else
                    bksd = bqsd = true;
            } else if (piece.getType() == PieceTypes.rook) {
                if (sqFrom.getName().equals("h1"))
                    wksd = true;
                else if (sqFrom.getName().equals("a1"))
                    wqsd = true;
                else if (sqFrom.getName().equals("h8"))
                    bksd = true;
                else if (sqFrom.getName().equals("a8"))
                    bqsd = true;
            }
            // A piece landing on a corner captures the rook there, so that side's right goes too.
            if (sqTo.getName().equals("h1"))
                wksd = true;
            else if (sqTo.getName().equals("a1"))
                wqsd = true;
            else if (sqTo.getName().equals("h8"))
                bksd = true;
            else if (sqTo.getName().equals("a8"))
                bqsd = true;
            if (wksd)
                castlings = castlings.replace('k', '-');
            if (wqsd)
                castlings = castlings.replace('q', '-');
            if (bksd)
                castlings = castlings.replace('K', '-');
            if (bqsd)
                castlings = castlings.replace('Q', '-');
            bugBoard.setProperty("cs", castlings);
        }

        // enemyPiece is set for a normal capture and for en passant alike.
        if (enemyPiece != null) {
            // A piece that reports getPawn is turned back into a pawn before it enters a hand.
            if (((BughousePiece)enemyPiece).getPawn())
                enemyPiece.setType(PieceTypes.pawn);
            // The target hand is keyed on the capturing piece's colour: colour 1 sends the piece
            // to "linkedblackhand", and colour 2 sends it to "linkedwhitehand".
            Square captHandSquare = bugBoard.getSquare(piece.getColour() == 1 ? "linkedblackhand" : "linkedwhitehand");
            captHandSquare.addPiece(enemyPiece);
        }

        // Colours are 1 and 2, so subtracting from 3 toggles them: "1" becomes "2" and "2" becomes
        // "1".
        bugBoard.setProperty("sm", Integer.toString(3 - Integer.parseInt(bugBoard.getProperty("sm"))));
        // Captures and pawn moves reset the counter, and every other move increments it.
        if ((capture || pieceType == PieceTypes.pawn)) {
            bugBoard.resetMoveCounter();
        } else {
            bugBoard.incrementMoveCounter();
        }

        // Runs last, after side to move, castling rights, en passant and the counter have all been
        // updated for the new position.
        bugBoard.recordPosition();
    }
}
