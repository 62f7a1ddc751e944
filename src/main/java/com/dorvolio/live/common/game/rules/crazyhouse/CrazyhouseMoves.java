/*
 * Generates crazyhouse moves for the side to move, including drops from a hand, for a rectangle of
 * squares on a 12x12 byte board. getMoves copies the en passant file and castling letters from
 * board properties into fields on the board. It then calls generateCandidates, which walks the
 * squares and asks addCandidate about each move. addCandidate plays each move on the board's
 * savedPieces scratch array through applyMove and keeps it only if isAttacked finds the mover's
 * king unattacked. getMoves turns the surviving candidates into Move objects between named
 * squares, and isLegal checks one move by generating moves for a single square. Each call rewrites
 * savedPieces and those board fields, so calls on one board must not overlap.
 */
package com.dorvolio.live.common.game.rules.crazyhouse;

import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import com.dorvolio.live.tools.Assert;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Move generation on a 12x12 byte board with a two-square border.
 * A piece byte is its color (64 white, 32 black) plus its type
 * (1 pawn, 2 rook, 3 knight, 4 bishop, 5 queen, 6 king).
 */
class CrazyhouseMoves {
    /**
     * The bounds are the 1-based file and rank counts that getMoves receives, shifted by one into
     * array indices. Rank 1 here is index 2, the eighth rank. Empty squares offer drops, squares
     * holding the mover's pieces offer their moves, and opponent pieces are skipped. With debug
     * set, it returns after the first own-piece square once the list holds anything.
     */
    private static Collection<Candidate> generateCandidates(CrazyhouseBoard board, byte state, boolean debug, int fileStart, int fileEnd, int rankStart, int rankEnd) {
        int x, y, dx, dy, idx;
        // Only read here; every trial position is built in the board's separate savedPieces array.
        byte[][] board2 = board.codes;
        Collection<Candidate> result = new LinkedList<Candidate>();

        // Visit all squares in the range and generate all moves
        for (x = fileStart + 1; x <= fileEnd + 1; x++) {
            // Both loops include their end values, so equal start and end visit exactly one file
            // or rank: fileStart = fileEnd = 5 and rankStart = rankEnd = 7 visit only x = 6, y =
            // 8, named e2.
            for (y = rankStart + 1; y <= rankEnd + 1; y++) {
                // Bits 0x60 hold the color and the low three bits the type, so a white queen is 64
                // + 5 = 69.
                byte square = board2[x][y];
                if (square == 0) {
                    // Empty square: try dropping a piece from the hand
                    addCandidate(board, result, -1, -1, x, y, state, (byte) 9);
                } else if ((square & 0x60) == state) {
                    // The kind byte passed to addCandidate tells applyMove how to play the move: 0
                    // plain, 1 en passant, 2 promotion, 3 double pawn step, 4 king step, 5 and 6
                    // rook leaving a corner, 7 and 8 castling, 9 drop.
                    switch (square & 7) {
                        case 1:
                            // Pawn
                            idx = 0;
                            // White pawns move toward smaller y, because index 9 is the first rank
                            // and index 2 the eighth; black pawns, after the break below, move
                            // toward larger y.
                            if (state == 64) {
                                // y == 3 is the seventh rank, so any push or capture from it
                                // carries kind 2 and becomes four promotion candidates.
                                if (y == 3) { // Promotes?
                                    idx = 2;
                                }
                                // A push needs a target with no color bits; the double step is
                                // nested so that it is tried only when the first square is also
                                // free.
                                if ((board2[x][y - 1] & 0x60) == 0)    // Can move one?
                                {
                                    addCandidate(board, result, x, y, x, y - 1, state, (byte) idx);
                                    // y == 8 is the second rank, where white pawns start; the
                                    // double step carries kind 3.
                                    if (y == 8) // Can move two?
                                    {
                                        if ((board2[x][y - 2] & 0x60) == 0) {
                                            addCandidate(board, result, x, y, x, y - 2, state, (byte) 3);
                                        }
                                    }
                                }
                                // Diagonal steps are offered only onto a black piece (color 32),
                                // never onto an empty square except through the en passant checks
                                // below.
                                if ((board2[x - 1][y - 1] & 0x60) == 32)// Can eat left?
                                {
                                    addCandidate(board, result, x, y, x - 1, y - 1, state, (byte) idx);
                                }
                                if ((board2[x + 1][y - 1] & 0x60) == 32)// Can eat right?
                                {
                                    addCandidate(board, result, x, y, x + 1, y - 1, state, (byte) idx);
                                }
                                // En passant
                                if (board.activeSide == x - 3 && y == 5) {
                                    // activeSide holds the en passant file as 0..7, and file index
                                    // is x - 2, so x - 3 is the file to the left. Example: a white
                                    // pawn on e5 (x = 6, y = 5) with ep file d (3) captures to x =
                                    // 5, y = 4, which is d6.
                                    addCandidate(board, result, x, y, x - 1, y - 1, state, (byte) 1);
                                }
                                // x - 1 is the file to the right; the default activeSide of 0x7f
                                // matches no file, so nothing is offered when ep is "-".
                                if (board.activeSide == x - 1 && y == 5) {
                                    addCandidate(board, result, x, y, x + 1, y - 1, state, (byte) 1);
                                }
                                // Ends white's pawn moves; black's code below mirrors it with y +
                                // 1, starting from y == 3 and promoting from y == 8.
                                break;
                            }
                            if (y == 8) { // Promotes?
                                idx = 2;
                            }
                            if ((board2[x][y + 1] & 0x60) == 0)    // Can move one?
                            {
                                addCandidate(board, result, x, y, x, y + 1, state, (byte) idx);
                                if (y == 3) // Can move two?
                                {
                                    if ((board2[x][y + 2] & 0x60) == 0) {
                                        addCandidate(board, result, x, y, x, y + 2, state, (byte) 3);
                                    }
                                }
                            }
                            // Black pawns capture only white pieces (color 64).
                            if ((board2[x - 1][y + 1] & 0x60) == 64)    // Can eat left?
                            {
                                addCandidate(board, result, x, y, x - 1, y + 1, state, (byte) idx);
                            }
                            if ((board2[x + 1][y + 1] & 0x60) == 64)    // Can eat right?
                            {
                                addCandidate(board, result, x, y, x + 1, y + 1, state, (byte) idx);
                            }
                            // En passant
                            if (board.activeSide == x - 3 && y == 6) {
                                // y == 6 is the fourth rank, where a black pawn can take en
                                // passant.
                                addCandidate(board, result, x, y, x - 1, y + 1, state, (byte) 1);
                            }
                            if (board.activeSide == x - 1 && y == 6) {
                                addCandidate(board, result, x, y, x + 1, y + 1, state, (byte) 1);
                            }
                            break;
                        case 2:
                            // Rook; kinds 6 and 5 mark a rook leaving its queen-side or king-side corner
                        {
                            if (state == 64) {
                                // White's back rank is y == 9, where x == 2 is a1 and x == 9 is
                                // h1; black's is y == 2, with a8 and h8. applyMove plays kinds 5
                                // and 6 as plain moves, so the kind is kept only on the candidate.
                                idx = (x == 2 && y == 9) ? 6 : 0;
                                if (x == 9 && y == 9) {
                                    idx = 5;
                                }
                            } else {
                                idx = (x == 2 && y == 2) ? 6 : 0;
                                if (x == 9 && y == 2) {
                                    idx = 5;
                                }
                            }
                            // The ray steps one square at a time. addCandidate returns true only
                            // while the landing square is empty, so the ray ends after a capture,
                            // on an own piece, or on a border cell.
                            for (int side = 0; side < 4; side++) {
                                switch (side) {
                                    case 0:
                                        dx = 1;
                                        dy = 0;
                                        break;
                                    case 1:
                                        dx = -1;
                                        dy = 0;
                                        break;
                                    case 2:
                                        dx = 0;
                                        dy = 1;
                                        break;
                                    default:
                                        dx = 0;
                                        dy = -1;
                                        break;
                                }

                                int nx = x;
                                int ny = y;
                                // The ray keeps going even past a move that addCandidate dropped
                                // for exposing the king, because the return value depends only on
                                // the target being empty.
                                do {
                                    nx += dx;
                                    ny += dy;
                                } while (addCandidate(board, result, x, y, nx, ny, state, (byte) idx));
                            }
                        }
                        break;
                        case 3:
                            // Knight
                        {
                            // Knight jumps reach up to two cells past a square, which the two-cell
                            // border absorbs inside the array; their return values are ignored.
                            int dx1 = x + 1, dy1 = y + 2;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);
                            dx1 = x + 1;
                            dy1 = y - 2;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);

                            dx1 = x - 1;
                            dy1 = y + 2;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);
                            dy1 = y - 2;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);

                            dx1 = x + 2;
                            dy1 = y + 1;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);
                            dx1 = x + 2;
                            dy1 = y - 1;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);

                            dx1 = x - 2;
                            dy1 = y + 1;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);
                            dy1 = y - 1;
                            addCandidate(board, result, x, y, dx1, dy1, state, (byte) 0);
                        }
                        break;
                        case 4:
                            // Bishop
                        {
                            // Same ray walk as the rook, over the four diagonals and always with
                            // kind 0.
                            for (int side = 0; side < 4; side++) {
                                switch (side) {
                                    case 0:
                                        dx = 1;
                                        dy = 1;
                                        break;
                                    case 1:
                                        dx = 1;
                                        dy = -1;
                                        break;
                                    case 2:
                                        dx = -1;
                                        dy = 1;
                                        break;
                                    default:
                                        dx = -1;
                                        dy = -1;
                                        break;
                                }

                                int nx = x;
                                int ny = y;
                                do {
                                    nx += dx;
                                    ny += dy;
                                } while (addCandidate(board, result, x, y, nx, ny, state, (byte) 0));
                            }
                        }
                        break;
                        case 5:
                            // Queen
                        {
                            // Sides 0 to 3 are the diagonals and sides 4 to 7 the straight lines,
                            // so the queen covers both ray sets.
                            for (int side = 0; side < 8; side++) {
                                switch (side) {
                                    case 0:
                                        dx = 1;
                                        dy = 1;
                                        break;
                                    case 1:
                                        dx = 1;
                                        dy = -1;
                                        break;
                                    case 2:
                                        dx = -1;
                                        dy = 1;
                                        break;
                                    case 3:
                                        dx = -1;
                                        dy = -1;
                                        break;
                                    case 4:
                                        dx = 1;
                                        dy = 0;
                                        break;
                                    case 5:
                                        dx = -1;
                                        dy = 0;
                                        break;
                                    case 6:
                                        dx = 0;
                                        dy = 1;
                                        break;
                                    default:
                                        dx = 0;
                                        dy = -1;
                                        break;
                                }

                                int nx = x;
                                int ny = y;
                                do {
                                    nx += dx;
                                    ny += dy;
                                } while (addCandidate(board, result, x, y, nx, ny, state, (byte) 0));
                            }
                        }
                        break;
                        case 6:
                            // King
                        {
                            // Eight neighbouring squares
                            for (int side = 0; side < 8; side++) {
                                // These start at the king's square, but every side 0..7 overwrites
                                // both, so all eight neighbours are tried.
                                int nx = x;
                                int ny = y;

                                switch (side) {
                                    case 0:
                                        nx = x + 1;
                                        ny = y;
                                        break;
                                    case 1:
                                        nx = x + 1;
                                        ny = y + 1;
                                        break;
                                    case 2:
                                        nx = x;
                                        ny = y + 1;
                                        break;
                                    case 3:
                                        nx = x - 1;
                                        ny = y + 1;
                                        break;
                                    case 4:
                                        nx = x - 1;
                                        ny = y;
                                        break;
                                    case 5:
                                        nx = x - 1;
                                        ny = y - 1;
                                        break;
                                    case 6:
                                        nx = x;
                                        ny = y - 1;
                                        break;
                                    case 7:
                                        nx = x + 1;
                                        ny = y - 1;
                                        break;
                                }

                                // A step into check is rejected inside addCandidate, which looks
                                // for the king at its new square on the scratch board.
                                addCandidate(board, result, x, y, nx, ny, state, (byte) 4);
                            }

                            // Castling tests fixed squares. For white king-side, f1 and g1 (x 7
                            // and 8 on y 9) must be empty and e1, f1 and g1 unattacked; the king
                            // lands on x + 2 with kind 7. The flags are the ones getMoves set from
                            // the cs property.
                            if (state == 64) {
                                // King-side Castle?
                                if (board.castled[0] && board2[7][9] == 0 && board2[8][9] == 0 && !isAttacked(board2, 6, 9, state) && !isAttacked(board2, 7, 9, state) && !isAttacked(board2, 8, 9, state)) {
                                    addCandidate(board, result, x, y, x + 2, y, state, (byte) 7);
                                }

                                // Queen-side Castle?
                                if (board.castleRights[0] && board2[3][9] == 0 && board2[4][9] == 0 && board2[5][9] == 0 && !isAttacked(board2, 4, 9, state) && !isAttacked(board2, 5, 9, state) && !isAttacked(board2, 6, 9, state)) {
                                    // Queen-side castling needs b1, c1 and d1 empty and c1, d1 and
                                    // e1 unattacked; kind 8 lets applyMove move the rook from x -
                                    // 4 to x - 1.
                                    addCandidate(board, result, x, y, x - 2, y, state, (byte) 8);
                                }
                                // Leaves the king case so that black's castling checks, which test
                                // the same files on y == 2, are skipped.
                                break;
                            }
                            // King-side Castle?
                            if (board.castled[1] && board2[7][2] == 0 && board2[8][2] == 0 && !isAttacked(board2, 6, 2, state) && !isAttacked(board2, 7, 2, state) && !isAttacked(board2, 8, 2, state)) {
                                addCandidate(board, result, x, y, x + 2, y, state, (byte) 7);
                            }

                            // Queen-side Castle?
                            if (board.castleRights[1] && board2[3][2] == 0 && board2[4][2] == 0 && board2[5][2] == 0 && !isAttacked(board2, 4, 2, state) && !isAttacked(board2, 5, 2, state) && !isAttacked(board2, 6, 2, state)) {
                                addCandidate(board, result, x, y, x - 2, y, state, (byte) 8);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    // Only the debug path stops early; getMoves passes false and gets every
                    // candidate in the range.
                    if (debug && !result.isEmpty()) {
                        return result;
                    }
                }
            }
        }

        // The list keeps generation order and is empty when no move passes the check test.
        return result;
    }

    /**
     * (tx, ty) is the moving piece's square, or -1, -1 for a drop, and (x, y) is the target. A
     * target that shares a bit with state, such as an own piece, is refused and false is returned.
     * Otherwise each resulting position is built in savedPieces and kept as a Candidate only if
     * the mover's king is not attacked. The return value, which sliders use to continue, is true
     * only for an empty target, whether or not a candidate was added. Rays therefore stop at the
     * border only if its cells share a bit with either side's state.
     */
    static boolean addCandidate(CrazyhouseBoard board, Collection<Candidate> result, int tx, int ty, int x, int y, byte state, byte idx) {
        int i, j;
        int nkx = 0, nky = 0;

        byte[][] board2 = board.codes;
        // Scratch array, overwritten for every trial position; after the call it holds only the
        // last position tried.
        byte[][] rboard2 = board.savedPieces;

        // Target must not hold one of our own pieces
        if ((board2[x][y] & state) == 0) {
            // Kind 9 ignores tx and ty and tries each piece type held in the mover's hand.
            if (idx == 9) {
                // Hand squares are looked up by name on the board, one per color.
                String alg = (state == 64 ? "whitehand" : "blackhand");
                TrackedSquare hand = (TrackedSquare) board.getSquare(alg);
                // piece[t - 1] marks that at least one piece of type t (1 pawn to 6 king) is in
                // hand, so several pieces of one type still give one drop per square.
                boolean[] piece = new boolean[6];

                for (Piece p : hand.getPieces()) {
                    piece[((CrazyhousePiece.PieceType) ((CrazyhousePiece) p).getType()).getValue() - 1] = true;
                }

                // Try dropping each piece type held in hand.
                for (i = 0; i < 6; i++) {
                    if (!piece[i]) {
                        continue;
                    }
                    // No pawn drops on the first or last rank
                    if (i == 0) {
                        // y == 2 and y == 9 are the eighth and first ranks.
                        if (y == 2 || y == 9) {
                            continue;
                        }
                    }

                    // The exact king byte, for example 64 + 6 = 70 for white, so the scan matches
                    // only the mover's king.
                    byte kingState = (byte) (state + 6);
                    for (j = 0; j < 12; j++) {
                        // Copies all 12 rows, border included, so each trial starts from the
                        // unchanged live board.
                        System.arraycopy(board2[j], 0, rboard2[j], 0, 12);
                    }

                    int piecetype = i + 1;
                    // With kind 9, applyMove moves nothing and writes state + piecetype onto the
                    // empty target.
                    applyMove(rboard2, -1, -1, x, y, state, idx, piecetype);

                    // Find own king to decide if the move leaves it in check
                    boolean done = false;
                    // The scan covers the playable cells 2..9; done stops the outer loop once the
                    // inner loop has found the king.
                    for (int kx = 2; kx < 10 && !done; kx++) {
                        for (int ky = 2; ky < 10; ky++) {
                            if (rboard2[kx][ky] == kingState) {
                                nkx = kx;
                                nky = ky;
                                done = true;
                                break;
                            }
                        }
                    }

                    // A drop that leaves the own king attacked is skipped, and the remaining piece
                    // types are still tried.
                    if (isAttacked(rboard2, nkx, nky, state)) {
                        continue;
                    }

                    // 96 - state swaps the colors: 96 - 64 = 32 and 96 - 32 = 64.
                    int oppState = 96 - state;

                    // Find the opponent's king to decide if the move gives check
                    kingState = (byte) (oppState + 6);
                    done = false;
                    for (int kx = 2; kx < 10 && !done; kx++) {
                        for (int ky = 2; ky < 10; ky++) {
                            if (rboard2[kx][ky] == kingState) {
                                nkx = kx;
                                nky = ky;
                                done = true;
                                break;
                            }
                        }
                    }
                    Candidate c = new Candidate();
                    c.from = -1;
                    // The square index is the file offset plus eight per row counted from the
                    // eighth rank: x = 6, y = 9 (e1) gives 4 + 7 * 8 = 60.
                    c.to = x - 2 + (y - 2) * 8;
                    c.kind = idx;
                    c.check = isAttacked(rboard2, nkx, nky, oppState);

                    // For drops, piece is the dropped type 1..6, which getMoves matches against
                    // the hand.
                    c.piece = piecetype;
                    result.add(c);
                }
            } else {
                // Kind 2 expands into one candidate per promotion piece, each tested on its own
                // fresh copy.
                if (idx == 2) {
                    // Promotion: try knight, bishop, rook and queen
                    for (i = 0; i < 4; i++) {
                        byte kingState = (byte) (state + 6);
                        for (j = 0; j < 12; j++) {
                            System.arraycopy(board2[j], 0, rboard2[j], 0, 12);
                        }

                        // i = 0..3 maps to knight 3, bishop 4, rook 2 and queen 5, the codes
                        // getMoves turns into n, b, r and q.
                        int piecetype = 0;
                        switch (i) {
                            case 0:
                                piecetype = 3;
                                break;
                            case 1:
                                piecetype = 4;
                                break;
                            case 2:
                                piecetype = 2;
                                break;
                            case 3:
                                piecetype = 5;
                                break;
                        }
                        // applyMove first moves the pawn, then overwrites the target with state +
                        // piecetype, for example 64 + 5 = 69 for a white queen.
                        applyMove(rboard2, tx, ty, x, y, state, idx, piecetype);

                        // Find own king to decide if the move leaves it in check
                        boolean done = false;
                        for (int kx = 2; kx < 10 && !done; kx++) {
                            for (int ky = 2; ky < 10; ky++) {
                                if (rboard2[kx][ky] == kingState) {
                                    nkx = kx;
                                    nky = ky;
                                    done = true;
                                    break;
                                }
                            }
                        }

                        // If the pawn move exposes the king, this piece type is skipped and the
                        // next one is tried on a new copy.
                        if (isAttacked(rboard2, nkx, nky, state)) {
                            continue;
                        }

                        int oppState = 96 - state;

                        // Find the opponent's king to decide if the move gives check
                        kingState = (byte) (oppState + 6);
                        done = false;
                        for (int kx = 2; kx < 10 && !done; kx++) {
                            for (int ky = 2; ky < 10; ky++) {
                                if (rboard2[kx][ky] == kingState) {
                                    nkx = kx;
                                    nky = ky;
                                    done = true;
                                    break;
                                }
                            }
                        }
                        Candidate c = new Candidate();
                        // from uses the same formula as to: a pawn on e7 (x = 6, y = 3) gives 4 +
                        // 1 * 8 = 12.
                        c.from = tx - 2 + (ty - 2) * 8;
                        c.to = x - 2 + (y - 2) * 8;
                        c.kind = idx;
                        c.check = isAttacked(rboard2, nkx, nky, oppState);

                        c.piece = piecetype;
                        result.add(c);
                    }
                } else {

                    // Every other kind gives at most one candidate; piece stays 0 because getMoves
                    // reads it only for drops and promotions.
                    byte kingState = (byte) (state + 6);
                    for (i = 0; i < 12; i++) {
                        System.arraycopy(board2[i], 0, rboard2[i], 0, 12);
                    }

                    // The kind also makes applyMove clear an en passant pawn or move a castling
                    // rook, so the king test sees the whole result.
                    applyMove(rboard2, tx, ty, x, y, state, idx, 0);

                    // Find own king to decide if the move leaves it in check
                    boolean done = false;
                    for (int kx = 2; kx < 10 && !done; kx++) {
                        for (int ky = 2; ky < 10; ky++) {
                            if (rboard2[kx][ky] == kingState) {
                                nkx = kx;
                                nky = ky;
                                done = true;
                                break;
                            }
                        }
                    }

                    // Only a position in which the mover's king is not attacked produces a
                    // candidate.
                    if (!isAttacked(rboard2, nkx, nky, state)) {
                        int oppState = 96 - state;

                        // Find the opponent's king to decide if the move gives check
                        kingState = (byte) (oppState + 6);
                        done = false;
                        for (int kx = 2; kx < 10 && !done; kx++) {
                            for (int ky = 2; ky < 10; ky++) {
                                if (rboard2[kx][ky] == kingState) {
                                    nkx = kx;
                                    nky = ky;
                                    done = true;
                                    break;
                                }
                            }
                        }

                        Candidate c = new Candidate();
                        c.from = tx - 2 + (ty - 2) * 8;
                        c.to = x - 2 + (y - 2) * 8;
                        c.kind = idx;
                        c.check = isAttacked(rboard2, nkx, nky, oppState);
                        result.add(c);
                    }
                }
            }
        } else {
            // Own piece, or any cell sharing a bit with state: no candidate, and the ray stops.
            return false;
        }
        // Sliding pieces may continue only past empty squares
        return ((board2[x][y] & 0x60) == 0);
    }

    /**
     * Edits the given array in place and always returns true. tx and ty are read for every kind
     * except 9, so a drop may pass -1 for both. Kinds 0, 3, 4, 5 and 6 are only the plain move.
     */
    static boolean applyMove(byte[][] board, int tx, int ty, int x, int y, int state, byte idx, int piecetype) {
        // Move the piece
        if (idx != 9) {
            board[x][y] = board[tx][ty];
            board[tx][ty] = 0;
        }

        // En passant: remove the captured pawn
        if (idx == 1) {
            // The captured pawn sits on the target file x and the origin row ty: white e5 to d6
            // clears board[5][5], which is d5.
            board[x][ty] = 0;
        }

        // Promotion or drop: place the new piece
        if (idx == 2 || idx == 9) {
            // This runs after the move above, so for a promotion the pawn byte just copied to the
            // target is replaced by the new piece.
            board[x][y] = (byte) (state + piecetype);
        }

        // King-side castling: move the rook
        if (idx == 7) {
            // The rook three files right of the king's origin goes to the file just right of it:
            // with the king on e1 (tx = 6), the rook goes from h1 (9) to f1 (7).
            board[tx + 1][ty] = board[tx + 3][ty];
            board[tx + 3][ty] = 0;
        }

        // Queen-side castling: move the rook
        if (idx == 8) {
            // The rook four files left, a1 (tx - 4 = 2), goes to tx - 1 = 5, which is d1.
            board[tx - 1][ty] = board[tx - 4][ty];
            board[tx - 4][ty] = 0;
        }
        return true;
    }

    /**
     * Reports whether (x, y) is attacked by the color opposite to state. It looks outward from the
     * square for each kind of attacker in turn: pawns, knights, bishops or queens on diagonals,
     * rooks or queens on lines, and finally the king. Exact piece bytes are compared, so only
     * pieces of the opposing color count. It works on any board array, the live one for castling
     * and the scratch copy for check tests.
     */
    static boolean isAttacked(byte[][] board, int x, int y, int state) {
        // Compute opposite state
        int oppstate = 96 - state;
        byte qopp = (byte) (oppstate + 5);
        byte kopp = (byte) (oppstate + 6);

        byte b = 0;

        // Check pawns first
        if (state == 64) {
            // 33 is a black pawn; black pawns move toward larger y, so one attacking (x, y) stands
            // on row y - 1.
            byte popp = (byte) 33;
            if (board[x - 1][y - 1] == popp || board[x + 1][y - 1] == popp) {
                return true;
            }
        } else {
            // 65 is a white pawn, which attacks from row y + 1.
            byte popp = (byte) 65;
            if (board[x - 1][y + 1] == popp || board[x + 1][y + 1] == popp) {
                return true;
            }
        }

        // The knight byte, oppstate + 3; the eight offsets match the knight jumps in
        // generateCandidates.
        byte koppo = (byte) (oppstate + 3);
        if (board[x + 1][y + 2] == koppo || board[x + 1][y - 2] == koppo) {
            return true;
        }
        if (board[x - 1][y + 2] == koppo || board[x - 1][y - 2] == koppo) {
            return true;
        }
        if (board[x + 2][y + 1] == koppo || board[x + 2][y - 1] == koppo) {
            return true;
        }
        if (board[x - 2][y + 1] == koppo || board[x - 2][y - 1] == koppo) {
            return true;
        }
        // koppo is reused for the bishop byte; each diagonal counts only its first non-zero cell,
        // and only if that cell holds the bishop or the queen.
        koppo = (byte) (oppstate + 4);
        for (int side = 0; side < 4; side++) {
            int dx, dy;

            switch (side) {
                case 0:
                    dx = 1;
                    dy = 1;
                    break;
                case 1:
                    dx = 1;
                    dy = -1;
                    break;
                case 2:
                    dx = -1;
                    dy = 1;
                    break;
                default:
                    dx = -1;
                    dy = -1;
                    break;
            }

            int nx = x, ny = y;
            do {
                nx += dx;
                ny += dy;
                b = board[nx][ny];
                // continue in a do-while jumps to the while (true) test, so empty cells just
                // extend the ray. The ray ends only at a non-zero cell, so it relies on the border
                // cells being non-zero.
                if (b == 0) {
                    continue;
                }

                if (b == koppo || b == qopp) {
                    return true;
                } else {
                    break;
                }
            } while (true);
        }

        // The rook byte for the straight rays, checked together with the queen in the same way.
        koppo = (byte) (oppstate + 2);
        for (int side = 0; side < 4; side++) {
            int dx, dy;

            switch (side) {
                case 0:
                    dx = 1;
                    dy = 0;
                    break;
                case 1:
                    dx = -1;
                    dy = 0;
                    break;
                case 2:
                    dx = 0;
                    dy = 1;
                    break;
                default:
                    dx = 0;
                    dy = -1;
                    break;
            }

            int nx = x, ny = y;
            do {
                nx += dx;
                ny += dy;
                b = board[nx][ny];
                if (b == 0) {
                    continue;
                }

                if (b == koppo || b == qopp) {
                    return true;
                } else {
                    break;
                }
            } while (true);
        }

        // The opposing king attacks all eight neighbouring cells.
        if (board[x + 1][y] == kopp || board[x + 1][y + 1] == kopp || board[x][y + 1] == kopp || board[x - 1][y + 1] == kopp || board[x - 1][y] == kopp || board[x - 1][y - 1] == kopp || board[x][y - 1] == kopp || board[x + 1][y - 1] == kopp) {
            return true;
        }

        return false;
    }

    /**
     * Intermediate result built by addCandidate and read only by getMoves.
     */
    public static final class Candidate {

        // Square indices 0..63, from is -1 for a drop
        int from, to;
        /**
         * The same kind code that applyMove reads; getMoves looks only at 9 (drop) and 2
         * (promotion).
         */
        byte kind;
        /**
         * Whether the opponent's king is attacked after the move; getMoves does not copy it into
         * the Move.
         */
        boolean check;
        // Promoted or dropped piece type
        int piece;
    }

    /**
     * Sets the board's en passant and castling fields from its properties and generates candidates
     * for the side named by sm. The given 1-based file and rank ranges have rank 1 as the eighth
     * rank. Each candidate becomes a Move between named squares. The sm, ep and cs properties must
     * be present, since methods are called on their values. Duplicates collapse in the HashSet as
     * far as Move's equality allows.
     */
    public static Set<Move> getMoves(CrazyhouseBoard board, int fileStart, int fileEnd, int rankStart, int rankEnd) {
        Set<Move> result = new HashSet<Move>();
        // 0x7f never equals x - 3 or x - 1 for x in 2..9, so it stands for no en passant file.
        board.activeSide = (byte) 0x7f;
        // An sm of "1" selects white (64); any other value selects black (32).
        int state = (board.getProperty("sm").equals("1") ? 64 : 32);
        String eval = board.getProperty("ep");
        if (!eval.equals("-")) {
            // Only the first character of ep is used: "e3" gives file 4.
            board.activeSide = (byte) (eval.charAt(0) - 'a');
        }

        String csval = board.getProperty("cs");
        // Each flag is true when its letter appears anywhere in cs; index 0 is read for white and
        // index 1 for black.
        board.castled[0] = csval.indexOf("k") != -1;
        board.castled[1] = csval.indexOf("K") != -1;
        board.castleRights[0] = csval.indexOf("q") != -1;
        board.castleRights[1] = csval.indexOf("Q") != -1;

        // The fields must be set before this call, because generateCandidates reads them from the
        // board.
        Collection<Candidate> moves = generateCandidates(board, (byte) state, false, fileStart, fileEnd, rankStart, rankEnd);
        for (Candidate move : moves) {
            if (move.kind == 9) {
                // Index to name: to = 60 gives file 60 % 8 = 4, which is e, and rank 7 - 60 / 8 =
                // 0, which is 1, so e1.
                String to = "" + (char) ((move.to % 8) + (byte) 'a') + (char) ((7 - (move.to / 8)) + (byte) '1');
                String alg = (board.getProperty("sm").equals("1") ? "whitehand" : "blackhand");
                Square hand = board.getSquare(alg);
                Square toSquare = board.getSquare(to);

                boolean found = false;
                // Any hand piece of the dropped type serves, and the first match is taken.
                for (Piece handPiece : hand.getPieces()) {
                    Piece piece = (CrazyhousePiece) handPiece;
                    if (((CrazyhousePiece.PieceType) piece.getType()).getValue() != move.piece) {
                        continue;
                    }
                    result.add(new Move(piece, hand, toSquare, null));
                    found = true;
                    break;
                }
                // addCandidate only offered types seen in this same hand, so a match is asserted.
                Assert.assertTrue(found);
            } else {
                // Build the move
                String from = "" + (char) ((move.from % 8) + (byte) 'a') + (char) ((7 - (move.from / 8)) + (byte) '1');
                String to = "" + (char) ((move.to % 8) + (byte) 'a') + (char) ((7 - (move.to / 8)) + (byte) '1');

                Square fromSquare = board.getSquare(from);
                Square toSquare = board.getSquare(to);
                // The moving piece is the first piece listed on the origin square.
                Piece piece = (Piece) fromSquare.getPieces().iterator().next();
                String type = null;

                // Only promotions get a type letter; all other moves pass null.
                if (move.kind == 2) {
                    switch (move.piece) {
                        case 2:
                            type = "r";
                            break;
                        case 3:
                            type = "n";
                            break;
                        case 4:
                            type = "b";
                            break;
                        case 5:
                            type = "q";
                            break;
                        default:
                            // Any other code ends in an exception; addCandidate only produces 2 to
                            // 5 for promotions.
                            throw new RuntimeException("?");
                    }
                }

                result.add(new Move(piece, fromSquare, toSquare, type));
            }
        }
        return result;
    }

    /**
     * Regenerates moves for the single square the move is anchored on and tests whether the
     * resulting set contains the move. The from square's name is used when that square reports
     * tracking, otherwise the to square's name. The generated set covers the moves of a piece on
     * that square, or drops onto it when the square is empty.
     */
    public static boolean isLegal(Move move, CrazyhouseBoard board) {
        TrackedSquare df = (TrackedSquare) move.getFrom();
        TrackedSquare dt = (TrackedSquare) move.getTo();

        String where;
        if (df.isTracking()) {
            where = df.getName();
        } else {
            where = dt.getName();
        }
        // Converts the name to the 1-based counts getMoves expects: "e2" gives file 4 + 1 = 5 and
        // rank 8 - 1 = 7, which generateCandidates visits as x = 6, y = 8.
        int file = (where.charAt(0) - (byte) 'a') + 1;
        int rank = 8 - (where.charAt(1) - (byte) '1');

        Set<Move> moves = getMoves(board, file, file, rank, rank);
        // The result rests on Move equality, since contains matches the given move against the
        // ones getMoves built.
        return moves.contains(move);
    }
}
