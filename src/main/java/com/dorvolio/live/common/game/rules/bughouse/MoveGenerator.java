/*
 * Generates legal bughouse moves on a raw byte grid held by BughouseBoard. getLegalMoves reads the
 * side to move, the en passant file and the castling rights from board properties, and
 * collectMoves walks the chosen cells and calls addMove for each pseudo-move or drop. addMove
 * plays each candidate with applyMove on the board's scratch grid cellsCopy and keeps it only if
 * isAttacked finds the mover's king unattacked. Each cell byte packs a color bit (64 for the side
 * paired with "whitehand" and sm "1", 32 for the other) with a piece code: 1 pawn, 2 rook, 3
 * knight, 4 bishop, 5 queen, 6 king. The first index runs over files a..h as 2..9 and the second
 * over ranks 8..1 as 2..9. Kept candidates become MoveCandidate records that getLegalMoves turns
 * back into Move objects, and isMoveLegal reuses that path for a single square.
 */
package com.dorvolio.live.common.game.rules.bughouse;

import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Stuff for generating legal moves.
 */
class MoveGenerator {
    /**
     * Add a move to current list of moves
     *
     * @param board  current board
     * @param moves  current list of moves
     * @param fr     from row
     * @param fc     from column
     * @param tr     to row
     * @param tc     to column
     * @param side   the side we try to make the move
     * @param f      flags about the move
     * @return whether we can move further in this direction
     */
    static boolean addMove(BughouseBoard board, Collection<MoveCandidate> moves, int fr, int fc, int tr, int tc, byte side, byte f) {
        // b is the live position and c is the board's shared scratch grid; every trial below first
        // overwrites all of c from b, so no trial leaks into the next, and c holds only the last
        // trial afterwards.
        byte[][] b = board.cells;
        byte[][] c = board.cellsCopy;

        // can't take own piece
        if ((b[tr][tc] & side) != 0)
            return false;

        // try dropping
        if (f == 9) {
            // Drop branch (flag 9), where fr and fc are unused. available is indexed by piece code
            // minus one, so several hand pieces of one type still give a single candidate for that
            // type.
            BughouseSquare hand = (BughouseSquare) board.getSquare(side == 64 ? "whitehand" : "blackhand");
            boolean[] available = new boolean[7];
            for (Piece piece : hand.getPieces()) {
                available[((BughousePiece.BughousePieceType) ((BughousePiece) piece).getType()).getCode() - 1] = true;
            }
            int kr = 0, kc = 0;
            // Each piece type in hand is tried on the target in turn, and a drop is kept only if
            // the mover's king is not attacked afterwards, which lets a drop block a check.
            for (int i = 0; i < 7; i++) {
                if (!available[i])
                    continue;
                // pawns can't be dropped on the first or last rank
                if (i == 0 && (tc == 2 || tc == 9))
                    continue;
                byte king = (byte) (side + 6);
                for (int j = 0; j < 12; j++) {
                    // Copying all twelve rows, border included, resets the scratch grid left by
                    // the previous trial.
                    System.arraycopy(b[j], 0, c[j], 0, 12);
                }

                // fr and fc are -1 here, but applyMove skips the source copy for flag 9, so those
                // indices are never read; it writes side + (i + 1), e.g. side 64 dropping a knight
                // (i = 2) writes 67.
                applyMove(c, -1, -1, tr, tc, side, f, i + 1);
                boolean done2 = false;
                // Scans only the playable cells 2..9 for the mover's king (side + 6); done2 breaks
                // the outer loop once it is found.
                for (int j = 2; j < 10 && !done2; j++) {
                    for (int k = 2; k < 10; k++) {
                        if (c[j][k] == king) {
                            kr = j;
                            kc = k;
                            done2 = true;
                            break;
                        }
                    }
                }

                if (!isAttacked(c, kr, kc, side)) {
                    // 96 - side swaps the color: 96 - 64 = 32 and 96 - 32 = 64.
                    int enemySide = 96 - side;
                    byte king2 = (byte) (enemySide + 6);
                    done2 = false;
                    for (int j = 2; j < 10 && !done2; j++) {
                        for (int k = 2; k < 10; k++) {
                            if (c[j][k] == king2) {
                                kr = j;
                                kc = k;
                                done2 = true;
                                break;
                            }
                        }
                    }
                    MoveCandidate mc = new MoveCandidate();
                    mc.from = -1;
                    // Square index is the file offset (tr - 2) plus 8 times the rank offset (tc -
                    // 2); e.g. e4 is tr 6, tc 6, giving 4 + 4 * 8 = 36. A from of -1 marks a drop.
                    mc.to = tr - 2 + (tc - 2) * 8;
                    mc.type = f;
                    mc.givesCheck = isAttacked(c, kr, kc, enemySide);
                    // For drops promotion holds the dropped piece code, which getLegalMoves
                    // matches against the hand.
                    mc.promotion = i + 1;
                    moves.add(mc);
                }
            }
            // collectMoves calls the drop branch only on empty cells and ignores this result.
            return (b[tr][tc] & 0x60) == 0;
        }

        // Promotion branch (flag 2): the same pawn move is tried once per promotion piece, and
        // each trial that leaves the mover's king safe becomes its own candidate.
        if (f == 2) {
            int kr = 0, kc = 0;
            for (int q = 0; q < 4; q++) {
                int ptn = -1;

                int enemySide = 96 - side;
                byte king = (byte) (side + 6);
                for (int j = 0; j < 12; j++) {
                    System.arraycopy(b[j], 0, c[j], 0, 12);
                }

                // promotion piece: knight, bishop, rook, queen
                switch (q) {
                    // Trial order is knight (3), bishop (4), rook (2), queen (5); these codes must
                    // match the ones getLegalMoves maps to letters.
                    case 0:
                        ptn = 3;
                        break;
                    case 1:
                        ptn = 4;
                        break;
                    case 2:
                        ptn = 2;
                        break;
                    case 3:
                        ptn = 5;
                        break;
                }

                // applyMove moves the pawn, then overwrites the target with side + ptn, e.g. 64 +
                // 5 = 69 for a queen.
                applyMove(c, fr, fc, tr, tc, side, f, ptn);
                boolean done2 = false;
                for (int j = 2; j < 10 && !done2; j++) {
                    for (int k = 2; k < 10; k++) {
                        if (c[j][k] == king) {
                            kr = j;
                            kc = k;
                            done2 = true;
                            break;
                        }
                    }
                }

                // The trial is kept only when the mover's king is safe; the enemy king is then
                // found so that givesCheck can be set.
                if (!isAttacked(c, kr, kc, side)) {
                    done2 = false;
                    for (int j = 2; j < 10 && !done2; j++) {
                        for (int k = 2; k < 10; k++) {
                            // The comparison also reassigns king to the enemy king code, so from
                            // here king no longer names the mover's king.
                            if (c[j][k] == (king = (byte) (enemySide + 6))) {
                                kr = j;
                                kc = k;
                                done2 = true;
                                break;
                            }
                        }
                    }
                    MoveCandidate mc = new MoveCandidate();
                    mc.from = fr - 2 + (fc - 2) * 8;
                    mc.to = tr - 2 + (tc - 2) * 8;
                    mc.type = f;
                    mc.givesCheck = isAttacked(c, kr, kc, enemySide);
                    mc.promotion = ptn;
                    moves.add(mc);
                }
            }
            // keep going only while the target square is empty
            return (b[tr][tc] & 0x60) == 0;
        }

        // plain move or capture
        byte king = (byte) (side + 6);

        // Plain branch handles every other flag (0, 1 and 3 to 8); the flag only changes what
        // applyMove does, such as removing an en passant pawn or moving the castling rook.
        for (int i = 0; i < 12; i++)
            System.arraycopy(b[i], 0, c[i], 0, 12);

        applyMove(c, fr, fc, tr, tc, side, f, 0);
        boolean done = false;
        int kr = 0, kc = 0;
        for (int i = 2; i < 10 && !done; i++) {
            for (int j = 2; j < 10; j++) {
                if (c[i][j] == king) {
                    kr = i;
                    kc = j;
                    done = true;
                    break;
                }
            }
        }

        // The move stands only if the mover's king is unattacked afterwards, which also rejects a
        // king stepping into check.
        if (!isAttacked(c, kr, kc, side)) {
            int enemySide = 96 - side;
            done = false;
            for (int i = 2; i < 10 && !done; i++) {
                for (int j = 2; j < 10; j++) {
                    // As in the promotion branch, king becomes the enemy king code inside this
                    // comparison.
                    if (c[i][j] == (king = (byte) (enemySide + 6))) {
                        kr = i;
                        kc = j;
                        done = true;
                        break;
                    }
                }
            }
            MoveCandidate mc = new MoveCandidate();
            // from uses the same file + 8 * rank layout as to.
            mc.from = fr - 2 + (fc - 2) * 8;
            mc.to = tr - 2 + (tc - 2) * 8;
            mc.type = f;
            mc.givesCheck = isAttacked(c, kr, kc, enemySide);
            moves.add(mc);
        }

        // keep going only while the target square is empty
        return (b[tr][tc] & 0x60) == 0;
    }

    /**
     * Collects legal moves for side
     *
     * @param it             current board
     * @param side           correct side moving
     * @param returnOnAnyHit stop on first counted hit
     * @param top            inclusive topmost row
     * @param bottom         inclusive bottom-most row
     * @param left           inclusive leftmost column
     * @param right          inclusive right-most column
     * @return the candidate moves found
     */
    private static Collection<MoveCandidate> collectMoves(BughouseBoard it, byte side, boolean returnOnAnyHit, int top, int bottom, int left, int right) {
        // Bounds are shifted by one on use, so passing 1..8 scans cells 2..9. Empty cells try
        // every drop, cells of the side to move generate that piece's moves, and cells of the
        // other side are skipped.
        byte[][] b = it.cells;

        // A LinkedList keeps candidates in generation order, and duplicates are not filtered here.
        Collection<MoveCandidate> moves = new LinkedList<MoveCandidate>();

        for (int i = top + 1; i <= bottom + 1; i++) {
            for (int j = left + 1; j <= right + 1; j++) {
                byte s = b[i][j];
                if (s == 0) {
                    // try dropping
                    addMove(it, moves, -1, -1, i, j, side, (byte) 9);
                    // This continue also skips the returnOnAnyHit check at the end of the loop
                    // body, so drops alone do not end the scan early.
                    continue;
                }
                // only pieces of the side to move
                else if ((s & 0x60) != side)
                    continue;

                // The low three bits give the piece code, and codes outside 1..6 produce no moves.
                switch (s & 7) {
                    case 1: { // pawn

                        // zTake is the flag for single pushes and diagonal captures: 2 (promotion)
                        // when the pawn stands one step from the last rank, otherwise 0.
                        byte zTake = 0;
                        // Side 64 pawns advance toward lower j; they double-push from j 8 and
                        // promote from j 3.
                        if (side == 64) {
                            if (j == 3)
                                zTake = 2;

                            if ((b[i][j - 1] & 0x60) == 0) {
                                addMove(it, moves, i, j, i, j - 1, side, zTake);

                                // second push
                                if ((j == 8) && (b[i][j - 2] & 0x60) == 0) {
                                    addMove(it, moves, i, j, i, j - 2, side, (byte) 3);
                                }
                            }

                            // A capture needs the target's color bits to equal exactly 32, so an
                            // empty cell is never a diagonal target.
                            if ((b[i - 1][j - 1] & 0x60) == 32)
                                addMove(it, moves, i, j, i - 1, j - 1, side, zTake);
                            if ((b[i + 1][j - 1] & 0x60) == 32)
                                addMove(it, moves, i, j, i + 1, j - 1, side, zTake);

                            // check en passant
                            if (it.flags == i - 3 && j == 5) {
                                // it.flags holds the en passant file as 0..7, so its cell index is
                                // flags + 2. A pawn on j 5 standing one file to the right (i =
                                // flags + 3) captures toward i - 1; e.g. file e (4) and a pawn on
                                // i 7 give target i 6 with flag 1.
                                addMove(it, moves, i, j, i - 1, j - 1, side, (byte) 1);
                            }
                            // A pawn one file to the left (i = flags + 1) captures toward i + 1.
                            // With no en passant file set flags is 127, which no i can match.
                            if (it.flags == i - 1 && j == 5) {
                                addMove(it, moves, i, j, i + 1, j - 1, side, (byte) 1);
                            }
                        } else {
                            // Side 32 pawns mirror this: they advance toward higher j, double-push
                            // from j 3, promote from j 8 and capture cells whose color bits equal
                            // 64.
                            if (j == 8)
                                zTake = 2;

                            if ((b[i][j + 1] & 0x60) == 0) {
                                addMove(it, moves, i, j, i, j + 1, side, zTake);

                                // second push
                                if ((j == 3) && (b[i][j + 2] & 0x60) == 0) {
                                    addMove(it, moves, i, j, i, j + 2, side, (byte) 3);
                                }
                            }

                            if ((b[i - 1][j + 1] & 0x60) == 64)
                                addMove(it, moves, i, j, i - 1, j + 1, side, zTake);
                            if ((b[i + 1][j + 1] & 0x60) == 64)
                                addMove(it, moves, i, j, i + 1, j + 1, side, zTake);

                            // En passant for side 32 is taken from j 6, with the same file
                            // arithmetic as above.
                            if (it.flags == i - 3 && j == 6) {
                                addMove(it, moves, i, j, i - 1, j + 1, side, (byte) 1);
                            }
                            if (it.flags == i - 1 && j == 6) {
                                addMove(it, moves, i, j, i + 1, j + 1, side, (byte) 1);
                            }
                        }

                        break;
                    }
                    case 4: { // bishop
                        // Bishop walks four diagonals; addMove still records a capture before its
                        // false return ends the walk.
                        for (int q = 0; q < 4; q++) {
                            int dx = 0, dy = 0;
                            switch (q) {
                                case 0:
                                    dy = 1;
                                    dx = 1;
                                    break;
                                case 1:
                                    dy = 1;
                                    dx = -1;
                                    break;
                                case 2:
                                    dy = -1;
                                    dx = 1;
                                    break;
                                case 3:
                                    dy = -1;
                                    dx = -1;
                                    break;
                            }
                            int ydx = i;
                            int xdx = j;
                            // The do-while steps before calling, so the origin is never passed to
                            // addMove, and the walk ends on the first false return.
                            do {
                                ydx += dy;
                                xdx += dx;
                            } while (addMove(it, moves, i, j, ydx, xdx, side, (byte) 0));
                        }
                        break;
                    }
                    case 3: { // knight
                        // Knight jumps reach at most two cells out, which stays inside the 12-wide
                        // grid for any cell in 2..9.
                        addMove(it, moves, i, j, i + 1, j + 2, side, (byte) 0);
                        addMove(it, moves, i, j, i + 1, j - 2, side, (byte) 0);
                        addMove(it, moves, i, j, i - 1, j + 2, side, (byte) 0);
                        addMove(it, moves, i, j, i - 1, j - 2, side, (byte) 0);

                        addMove(it, moves, i, j, i + 2, j + 1, side, (byte) 0);
                        addMove(it, moves, i, j, i + 2, j - 1, side, (byte) 0);
                        addMove(it, moves, i, j, i - 2, j + 1, side, (byte) 0);
                        addMove(it, moves, i, j, i - 2, j - 1, side, (byte) 0);
                        break;
                    }
                    case 2: { // rook
                        // moves from a corner square are flagged (they affect castling)
                        byte zCorner;
                        // Rook flags are 6 for a rook leaving i 2 (file a) on its home rank, 5 for
                        // i 9 (file h), and 0 otherwise. The flag is only stored as the candidate
                        // type; applyMove treats it as a plain move.
                        if (side == 64) {
                            zCorner = (byte) (i == 2 && j == 9 ? 6 : 0);
                            if (i == 9 && j == 9)
                                zCorner = 5;
                        } else {
                            zCorner = (byte) (i == 2 && j == 2 ? 6 : 0);
                            if (i == 9 && j == 2)
                                zCorner = 5;
                        }
                        for (int q = 0; q < 4; q++) {
                            int dx = 0, dy = 0;
                            switch (q) {
                                case 0:
                                    dy = 1;
                                    break;
                                case 1:
                                    dy = -1;
                                    break;
                                case 2:
                                    dx = 1;
                                    break;
                                case 3:
                                    dx = -1;
                                    break;
                            }
                            int ydx = i;
                            int xdx = j;
                            // Each rook direction is walked like the bishop's, and every step
                            // carries the corner flag.
                            do {
                                ydx += dy;
                                xdx += dx;
                            } while (addMove(it, moves, i, j, ydx, xdx, side, zCorner));
                        }

                        break;
                    }
                    case 5: { // queen
                        // Directions 0..3 are diagonals and 4..7 are file and rank lines; both
                        // branches below walk the same way.
                        for (int q = 0; q < 8; q++) {
                            int dx = 0, dy = 0;
                            switch (q) {
                                case 0:
                                    dy = 1;
                                    dx = 1;
                                    break;
                                case 1:
                                    dy = 1;
                                    dx = -1;
                                    break;
                                case 2:
                                    dy = -1;
                                    dx = 1;
                                    break;
                                case 3:
                                    dy = -1;
                                    dx = -1;
                                    break;
                                case 4:
                                    dy = 1;
                                    break;
                                case 5:
                                    dy = -1;
                                    break;
                                case 6:
                                    dx = 1;
                                    break;
                                case 7:
                                    dx = -1;
                                    break;
                            }
                            int ydx = i;
                            int xdx = j;
                            if (q < 4)
                                do {
                                    ydx += dy;
                                    xdx += dx;
                                } while (addMove(it, moves, i, j, ydx, xdx, side, (byte) 0));
                            else
                                do {
                                    ydx += dy;
                                    xdx += dx;
                                } while (addMove(it, moves, i, j, ydx, xdx, side, (byte) 0));
                        }
                        break;
                    }
                    case 6: { // king
                        // King steps carry flag 4, which applyMove treats as plain; steps into
                        // attack are rejected by the safety test inside addMove.
                        addMove(it, moves, i, j, i + 1, j, side, (byte) 4);
                        addMove(it, moves, i, j, i + 1, j + 1, side, (byte) 4);
                        addMove(it, moves, i, j, i, j + 1, side, (byte) 4);
                        addMove(it, moves, i, j, i - 1, j + 1, side, (byte) 4);
                        addMove(it, moves, i, j, i - 1, j, side, (byte) 4);
                        addMove(it, moves, i, j, i - 1, j - 1, side, (byte) 4);
                        addMove(it, moves, i, j, i, j - 1, side, (byte) 4);
                        addMove(it, moves, i, j, i + 1, j - 1, side, (byte) 4);

                        // check castle
                        if (side == 64) {
                            // Castling toward i + 2 needs this side's castled right, empty cells i
                            // 7 and 8, and i 6, 7 and 8 unattacked in b. These cells are fixed on
                            // j 9 for side 64 and on j 2 for side 32.
                            if (it.castled[0] && b[7][9] == 0 && b[8][9] == 0 &&
                                    !isAttacked(b, 6, 9, side) &&
                                    !isAttacked(b, 7, 9, side) && !isAttacked(b, 8, 9, side)) {
                                // Flag 7 makes applyMove move the rook from fr + 3 to fr + 1.
                                addMove(it, moves, i, j, i + 2, j, side, (byte) 7);
                            }
                            // Castling toward i - 2 uses rookMoved as its right, needs i 3, 4 and
                            // 5 empty and i 4, 5 and 6 unattacked; flag 8 moves the rook from fr -
                            // 4 to fr - 1.
                            if (it.rookMoved[0] && b[3][9] == 0 && b[4][9] == 0 && b[5][9] == 0 &&
                                    !isAttacked(b, 4, 9, side) && !isAttacked(b, 5, 9, side) &&
                                    !isAttacked(b, 6, 9, side)) {
                                addMove(it, moves, i, j, i - 2, j, side, (byte) 8);
                            }
                        } else {
                            if (it.castled[1] && b[7][2] == 0 && b[8][2] == 0 &&
                                    !isAttacked(b, 6, 2, side) && !isAttacked(b, 7, 2, side) &&
                                    !isAttacked(b, 8, 2, side)) {
                                addMove(it, moves, i, j, i + 2, j, side, (byte) 7);
                            }
                            if (it.rookMoved[1] && b[3][2] == 0 && b[4][2] == 0 && b[5][2] == 0 &&
                                    !isAttacked(b, 4, 2, side) && !isAttacked(b, 5, 2, side) &&
                                    !isAttacked(b, 6, 2, side)) {
                                addMove(it, moves, i, j, i - 2, j, side, (byte) 8);
                            }
                        }
                        break;
                    }
                }

                // With returnOnAnyHit the scan ends after the first occupied cell that leaves the
                // list non-empty.
                if (returnOnAnyHit && !moves.isEmpty())
                    return moves;
            }
        }

        return moves;
    }

    /**
     * Returns a set of all legal moves for side to move
     *
     * @param board  the board querying
     * @param top    inclusive top row
     * @param bottom inclusive bottom-most row
     * @param left   inclusive leftmost column
     * @param right  inclusive right-most column
     * @return the legal moves found
     */
    public static Set<Move> getLegalMoves(BughouseBoard board, int top, int bottom, int left, int right) {
        // A HashSet keeps Moves that compare equal only once.
        Set<Move> moves = new HashSet<Move>();

        // 127 means no en passant file; it never equals i - 3 or i - 1 for any i in 2..9.
        board.flags = 127;

        // side to move
        int side = board.getProperty("sm").equals("1") ? 64 : 32;
        // ep is either "-" or a name whose first letter gives the file, e.g. "e3" gives 4.
        String ep = board.getProperty("ep");
        if (!ep.equals("-"))
            board.flags = (byte) (ep.charAt(0) - 'a');

        // Letters in cs set the rights: k and K fill castled for sides 64 and 32, and q and Q fill
        // rookMoved. collectMoves reads castled as the i + 2 right and rookMoved as the i - 2
        // right.
        String flags = board.getProperty("cs");
        board.castled[0] = flags.indexOf("k") != -1;
        board.castled[1] = flags.indexOf("K") != -1;

        board.rookMoved[0] = flags.indexOf("q") != -1;
        board.rookMoved[1] = flags.indexOf("Q") != -1;

        // Bounds pass straight through, so 1..8 in every bound scans the whole board.
        Collection<MoveCandidate> candidates = collectMoves(board, (byte) side, false, top, bottom, left, right);

        for (MoveCandidate mc : candidates) {
            // A drop's to index converts back to a name using file to % 8 and rank digit 7 - to /
            // 8 counted from '1'; e.g. 36 gives e4.
            if (mc.type == 9) {
                String tt = "" + (char) (mc.to % 8 + 'a') + (char) (7 - mc.to / 8 + '1');
                Square hand = board.getSquare(board.getProperty("sm").equals("1") ? "whitehand" : "blackhand");
                Square toSq = board.getSquare(tt);

                boolean ok = false;
                // The first hand piece whose code equals the candidate's promotion becomes the
                // moving piece, and the assertion requires that a match is found.
                for (Piece piece1 : hand.getPieces()) {
                    BughousePiece piece = (BughousePiece) piece1;
                    if ((((BughousePiece.BughousePieceType) piece.getType()).getCode() == mc.promotion)) {
                        moves.add(new Move(piece, hand, toSq, null));
                        ok = true;
                        break;
                    }
                }

                com.dorvolio.live.tools.Assert.assertTrue(ok);
                continue;
            }
            String promotion = null;
            // Board moves decode from and to the same way; from is never -1 here because drops
            // were handled above.
            String ff = "" + (char) (mc.from % 8 + 'a') + (char) (7 - mc.from / 8 + '1');
            String tt = "" + (char) (mc.to % 8 + 'a') + (char) (7 - mc.to / 8 + '1');

            Square fromSq = board.getSquare(ff);
            Square toSq = board.getSquare(tt);

            // The moving piece is the first piece on the source square.
            Piece piece = fromSq.getPieces().iterator().next();

            if (mc.type == 2) {
                // Maps promotion codes back to letters: 4 bishop, 3 knight, 5 queen, 2 rook; any
                // other code throws.
                switch (mc.promotion) {
                    case 4:
                        promotion = "b";
                        break;
                    case 3:
                        promotion = "n";
                        break;
                    case 5:
                        promotion = "q";
                        break;
                    case 2:
                        promotion = "r";
                        break;
                    default:
                        throw new RuntimeException("?");
                }
            }

            moves.add(new Move(piece, fromSq, toSq, promotion));
        }

        return moves;
    }

    /**
     * Is the king of side2 at king_row,king_col attacked by the opposing side?
     *
     * @param b        board cells
     * @param king_row row of the king
     * @param king_col column of the king
     * @param side2    side the king belongs to
     * @return whether the square is attacked
     */
    static boolean isAttacked(byte[][] b, int king_row, int king_col, int side2) {
        // pawns
        if (side2 == 64) {
            // Works for any square, not only a king's, since collectMoves uses it on castling
            // cells; every lookup reaches two cells out, so both indices must lie in 2..9. A side
            // 64 king is hit by a code-33 pawn one file to either side at king_col - 1, where such
            // pawns move toward higher j; side 32 kings are hit by code-65 pawns at king_col + 1.
            if (b[king_row - 1][king_col - 1] == 33 || b[king_row + 1][king_col - 1] == 33)
                return true;
        } else {
            if (b[king_row - 1][king_col + 1] == 65 || b[king_row + 1][king_col + 1] == 65)
                return true;
        }

        // side1 is the attacking color, and the constants below are its full cell codes.
        int side1 = 96 - side2;

        int KN = side1 + 3;
        int BI = side1 + 4;
        int RC = side1 + 2;
        int QE = side1 + 5;
        int KI = side1 + 6;

        // knight
        if (b[king_row + 1][king_col + 2] == KN || b[king_row + 1][king_col - 2] == KN ||
                b[king_row - 1][king_col + 2] == KN || b[king_row - 1][king_col - 2] == KN)
            return true;
        if (b[king_row + 2][king_col + 1] == KN || b[king_row + 2][king_col - 1] == KN ||
                b[king_row - 2][king_col + 1] == KN || b[king_row - 2][king_col - 1] == KN)
            return true;

        // diagonals
        for (int q = 0; q < 4; q++) {
            int dx = 0, dy = 0;
            switch (q) {
                case 0:
                    dy = 1;
                    dx = 1;
                    break;
                case 1:
                    dy = 1;
                    dx = -1;
                    break;
                case 2:
                    dy = -1;
                    dx = 1;
                    break;
                case 3:
                    dy = -1;
                    dx = -1;
                    break;
            }
            // Each ray steps until the first nonzero cell, so a nonzero cell must stop every ray
            // before the grid ends; only a bishop or queen of side1 there counts.
            int ydx = king_row;
            int xdx = king_col;
            byte p = 0;
            do {
                ydx += dy;
                xdx += dx;
            } while ((p = b[ydx][xdx]) == 0);
            if (p == BI || p == QE)
                return true;
        }

        // file/rank sliders
        for (int q = 0; q < 4; q++) {
            int dx = 0, dy = 0;
            switch (q) {
                case 0:
                    dy = 1;
                    break;
                case 1:
                    dy = -1;
                    break;
                case 2:
                    dx = 1;
                    break;
                case 3:
                    dx = -1;
                    break;
            }
            // This ray walk runs along files and ranks and matches a rook or queen. The
            // adjacent-king test after it keeps a king from moving next to the other king.
            int ydx = king_row;
            int xdx = king_col;
            byte p = 0;
            do {
                ydx += dy;
                xdx += dx;
            } while ((p = b[ydx][xdx]) == 0);
            if (p == RC || p == QE)
                return true;
        }

        // check king
        if (b[king_row + 1][king_col] == KI ||
                b[king_row + 1][king_col + 1] == KI || b[king_row][king_col + 1] == KI ||
                b[king_row - 1][king_col + 1] == KI || b[king_row - 1][king_col] == KI ||
                b[king_row - 1][king_col - 1] == KI || b[king_row][king_col - 1] == KI ||
                b[king_row + 1][king_col - 1] == KI)
            return true;

        return false;
    }

    /**
     * Checks whether specified move is currently legal
     *
     * @param m     the move
     * @param board the board
     * @return whether the move is legal
     */
    public static boolean isMoveLegal(final Move m, BughouseBoard board) {
        // When the source square does not update the board, the target's name is used instead, so
        // a drop is checked by scanning its destination cell.
        BughouseSquare from = (BughouseSquare) m.getFrom();
        BughouseSquare to = (BughouseSquare) m.getTo();

        String ff;
        if (from.getUpdatesBoard())
            ff = from.getName();
        else
            ff = to.getName();

        // col is the file 1..8 and row is 9 minus the rank digit (rank 4 gives 5); after
        // collectMoves adds one, e4 becomes cell [6][6]. col goes in as top and bottom because the
        // first grid index runs over files.
        final int row = 8 - (ff.charAt(1) - '1');
        final int col = ff.charAt(0) - 'a' + 1;

        Set<Move> moves = getLegalMoves(board, col, col, row, row);
        // m is legal when the generated set holds an equal Move, so the answer depends on Move
        // equality.
        return moves.contains(m);
    }

    /**
     * Aux-method for getLegalMoves
     * Once we have found a move hit
     *
     * @param c
     * @param fr  from-row
     * @param fc  from-column
     * @param tr  to-row
     * @param tc  to-column
     * @param s   the side whose move is applied
     * @param ff  flags of the move
     * @param ptn promotion to
     */
    static boolean applyMove(byte[][] c, int fr, int fc, int tr, int tc, int s, byte ff, int ptn) {
        // Applies the move in place to c. A drop has no source cell (fr and fc are -1), so the
        // copy is skipped for flag 9.
        if (ff != 9) {
            c[tr][tc] = c[fr][fc];
            c[fr][fc] = 0;
        }

        // The pawn taken en passant sits on the target file and the source rank, cell [tr][fc].
        if (ff == 1) {
            // en passant: remove the captured pawn
            c[tr][fc] = 0;
        }
        // Promotion and drop replace the target with a new piece of side s and code ptn.
        if (ff == 2 || ff == 9)
            c[tr][tc] = (byte) (s + ptn);

        // The rook moves along the king's rank after the king was moved above: from fr + 3 to fr +
        // 1 for flag 7, and from fr - 4 to fr - 1 for flag 8.
        if (ff == 7) { // king side castling: move the rook
            c[fr + 1][fc] = c[fr + 3][fc];
            c[fr + 3][fc] = 0;
        } else if (ff == 8) { // queen side castling: move the rook
            c[fr - 1][fc] = c[fr - 4][fc];
            c[fr - 4][fc] = 0;
        }

        // The result is always true, and callers in this class ignore it.
        return true;
    }

    /**
     * Aux-class for holding gen moves
     */
    public static final class MoveCandidate {
        /**
         * Square indices 0..63, laid out as file + 8 * rank offset, where offset 0 is the eighth
         * rank; from is -1 for drops.
         */
        int from, to;
        /**
         * The flag given to addMove: 0 plain, 1 en passant, 2 promotion, 3 double push, 4 king
         * step, 5 and 6 corner rook, 7 and 8 castling, 9 drop.
         */
        byte type;
        /**
         * Whether the enemy king is attacked after the move.
         */
        boolean givesCheck;
        /**
         * Piece code for promotions and drops
         */
        int promotion;
    }
}
