/*
 * Generates legal chess moves on a 12x12 byte board whose indices 2 to 9 are the playing squares.
 * Each piece byte is a colour bit (64 for the side the code calls white, 32 for the other) plus a
 * type in the low three bits, and 0 is empty. getMoves loads side to move, en passant file and
 * castling rights from the position's string properties into its flags and castling arrays, then
 * candidates walks the requested squares and proposes moves per piece through addCandidate.
 * addCandidate replays each proposal on the position's attackMap with applyMove and keeps it only
 * if the mover's king is then not attacked according to isAttacked. getMoves turns the kept 0..63
 * indices back into square names and Move objects.
 */
package com.dorvolio.live.common.game.rules.threecheck;

import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

class MoveGenerator {

    /**
     * Intermediate move record. from and to are square indices 0..63, counted file-first from the
     * rank-8 row, so 0 is a8 and 63 is h1.
     */
    public static final class CandidateMove {
        int from;
        int to;
        /**
         * Move kind: 0 plain, 1 en passant, 2 promotion, 3 double pawn step, 4 king step, 5 or 6
         * rook leaving a corner, 7 king-side castle, 8 queen-side castle; only 1, 2, 7 and 8
         * change what applyMove does.
         */
        byte type;
        /**
         * True when the move leaves the opposing king attacked.
         */
        boolean check;
        /**
         * Piece type code 2 to 5 for type 2 moves, 0 otherwise.
         */
        int promotion;
    }

    /**
     * Tries the piece on (fx,fy) to (tx,ty) in padded coordinates and appends one CandidateMove
     * per legal outcome, four for a promotion. The return value does not depend on legality: it is
     * true only when the target holds neither colour bit, so sliding loops pass over empty squares
     * and stop right after a capture or at an own piece.
     */
    static boolean addCandidate(ThreeCheckPosition position, Collection<CandidateMove> candidates, int fx, int fy, int tx, int ty, byte side, byte type) {
        byte[][] b = position.board;
        // attackMap is overwritten on every trial, so it is scratch space shared by all calls on
        // this position and holds the last tried position afterwards.
        byte[][] scratch = position.attackMap;

        // Square occupied by our pieces.
        if ((b[tx][ty] & side) != 0) {
            // false also ends a slider's ray here without recording a move.
            return false;
        }

        if (type == 2) { // promotion
            int kx = 0, ky = 0;
            // Each promotion piece gets its own trial and candidate, because the check flag
            // depends on which piece lands on the target.
            for (int p = 0; p < 4; p++) {
                // side + 6 is the king of the moving side, which the legality test below locates.
                byte oppositeKing = (byte) (side + 6);
                for (int i = 0; i < 12; i++) {
                    // A fresh copy of all 12 rows per trial, so no earlier trial leaks into this
                    // one.
                    System.arraycopy(b[i], 0, scratch[i], 0, 12);
                }
                // Type codes 3 knight, 4 bishop, 2 rook, 5 queen; applyMove puts side + promotion
                // on the target, e.g. 64 + 5 = 69 for a queen of side 64.
                int promotion = 0;
                switch (p) {
                    case 3: promotion = 5; break; // queen promotion
                    case 0: promotion = 3; break; // knight promotion
                    case 1: promotion = 4; break; // bishop promotion
                    case 2: promotion = 2; break; // rook promotion
                }
                applyMove(scratch, fx, fy, tx, ty, side, type, promotion);
                boolean found = false;
                // Scans only the playing area, rows and columns 2 to 9.
                for (int i = 2; i < 10 && !found; i++) {
                    for (int j = 2; j < 10; j++) {
                        if (scratch[i][j] == oppositeKing) {
                            kx = i;
                            ky = j;
                            found = true;
                            break;
                        }
                    }
                }
                // Legal only if the mover's king is not attacked afterwards; isAttacked takes the
                // defending colour and derives the attacker itself.
                if (!isAttacked(scratch, kx, ky, side)) {
                    // 96 - side flips the colour: 96 - 64 = 32 and 96 - 32 = 64; the opponent's
                    // king is then located for the check flag.
                    int uncolored = 96 - side;
                    oppositeKing = (byte) (uncolored + 6);
                    found = false;
                    for (int i = 2; i < 10 && !found; i++) {
                        for (int j = 2; j < 10; j++) {
                            if (scratch[i][j] == oppositeKing) {
                                ky = j;
                                kx = i;
                                found = true;
                                break;
                            }
                        }
                    }
                    CandidateMove move = new CandidateMove();
                    // Padded coordinates to 0..63: (6,9) gives 4 + 7*8 = 60, which getMoves turns
                    // into e1.
                    move.from = (fx - 2) + (fy - 2) * 8;
                    move.to = (tx - 2) + (ty - 2) * 8;
                    move.type = type;
                    // getMoves does not copy this flag into the Move it builds.
                    move.check = isAttacked(scratch, kx, ky, uncolored);
                    move.promotion = promotion;
                    candidates.add(move);
                }
            }
        } else {
            // Same trial as one promotion pass, without a promotion piece.
            byte oppositeKing = (byte) (side + 6);
            for (int i = 0; i < 12; i++) {
                System.arraycopy(b[i], 0, scratch[i], 0, 12);
            }
            applyMove(scratch, fx, fy, tx, ty, side, type, 0);
            boolean found = false;
            int kx = 0, ky = 0;
            for (int i = 2; i < 10 && !found; i++) {
                for (int j = 2; j < 10; j++) {
                    if (scratch[i][j] == oppositeKing) {
                        kx = i;
                        ky = j;
                        found = true;
                        break;
                    }
                }
            }
            // Same legality rule as above; promotion stays 0 for these candidates.
            if (!isAttacked(scratch, kx, ky, side)) {
                int uncolored = 96 - side;
                oppositeKing = (byte) (uncolored + 6);
                found = false;
                for (int i = 2; i < 10 && !found; i++) {
                    for (int j = 2; j < 10; j++) {
                        if (scratch[i][j] == oppositeKing) {
                            ky = j;
                            kx = i;
                            found = true;
                            break;
                        }
                    }
                }
                CandidateMove move = new CandidateMove();
                move.from = (fx - 2) + (fy - 2) * 8;
                move.to = (tx - 2) + (ty - 2) * 8;
                move.type = type;
                move.check = isAttacked(scratch, kx, ky, uncolored);
                candidates.add(move);
            }
        }
        // Read from the real board, not the scratch copy: true only if the target held no piece,
        // so a ray continues.
        return (b[tx][ty] & 96) == 0;
    }

    /**
     * Proposes moves for every piece of side on padded squares startx+1..endx+1 by
     * starty+1..endy+1, so callers pass 1-based coordinates and 1..8 both ways covers the board.
     * With one set, it returns as soon as a scanned square has produced at least one candidate.
     */
    private static Collection<CandidateMove> candidates(ThreeCheckPosition position, byte side, boolean one, int startx, int endx, int starty, int endy) {
        byte[][] b = position.board;
        Collection<CandidateMove> candidates = new LinkedList<CandidateMove>();
        for (int x = startx + 1; x <= endx + 1; x++) {
            for (int y = starty + 1; y <= endy + 1; y++) {
                byte piece = b[x][y];
                // & 96 keeps the colour bits, so empty squares and the other colour are skipped.
                if ((piece & 96) != side)
                    continue;
                // & 7 keeps the piece type.
                switch (piece & 7) {
                    case 1: { // pawn
                        // Side 64 advances toward lower y, side 32 toward higher y.
                        boolean dir = (side == 64);
                        if (dir) { // white
                            byte type = 0;
                            // A pawn on y 3 (rank 7) reaches the last row next, so all its forward
                            // and capture moves become promotions.
                            if (y == 3) type = 2;
                            if ((b[x][y - 1] & 96) == 0) {
                                addCandidate(position, candidates, x, y, x, y - 1, side, type);
                                // Double step only from start row y 8 (rank 2) and only when the
                                // second square is also empty; the outer test already covered the
                                // first.
                                if (y == 8 && (b[x][y - 2] & 96) == 0)
                                    addCandidate(position, candidates, x, y, x, y - 2, side, (byte) 3 /*double*/);
                            }
                            // Diagonal captures need the enemy colour bit 32 on the target; a
                            // promoting capture keeps type 2.
                            if ((b[x - 1][y - 1] & 96) == 32) addCandidate(position, candidates, x, y, x - 1, y - 1, side, type);
                            if ((b[x + 1][y - 1] & 96) == 32) addCandidate(position, candidates, x, y, x + 1, y - 1, side, type);
                            // flags holds the en passant file 0..7, 127 for none. The left
                            // target's file index is x - 1 - 2, hence flags == x - 3; the right
                            // one gives flags == x - 1. y 5 is rank 5.
                            if (position.flags == x - 3 && y == 5) addCandidate(position, candidates, x, y, x - 1, y - 1, side, (byte) 1 /*ep*/);
                            if (position.flags == x - 1 && y == 5) addCandidate(position, candidates, x, y, x + 1, y - 1, side, (byte) 1 /*ep*/);
                        } else {
                            byte type = 0;
                            // Mirror of the branch above: promotion from y 8, double step from y
                            // 3, en passant from y 6 (rank 4).
                            if (y == 8) type = 2;
                            if ((b[x][y + 1] & 96) == 0) {
                                addCandidate(position, candidates, x, y, x, y + 1, side, type);
                                if (y == 3 && (b[x][y + 2] & 96) == 0)
                                    addCandidate(position, candidates, x, y, x, y + 2, side, (byte) 3 /*double*/);
                            }
                            if ((b[x - 1][y + 1] & 96) == 64) addCandidate(position, candidates, x, y, x - 1, y + 1, side, type);
                            if ((b[x + 1][y + 1] & 96) == 64) addCandidate(position, candidates, x, y, x + 1, y + 1, side, type);
                            if (position.flags == x - 3 && y == 6) addCandidate(position, candidates, x, y, x - 1, y + 1, side, (byte) 1 /*ep*/);
                            if (position.flags == x - 1 && y == 6) addCandidate(position, candidates, x, y, x + 1, y + 1, side, (byte) 1 /*ep*/);
                        }

                        break;
                    }

                    case 2: {  // rook
                        // A rook on its home corner is tagged 6 (x 2, a-file) or 5 (x 9, h-file);
                        // applyMove handles both like a plain move.
                        byte type = 0;
                        if (side == 64) {
                            if (x == 2 && y == 9) type = 6;
                            if (x == 9 && y == 9) type = 5;
                        } else {
                            if (x == 2 && y == 2) type = 6;
                            if (x == 9 && y == 2) type = 5;
                        }
                        for (int dir = 0; dir < 4; dir++) {
                            int dx;
                            int dy;
                            switch (dir) {
                                case 0: {
                                    dx = 1;
                                    dy = 0;
                                    break;
                                }
                                case 1: {
                                    dx = -1;
                                    dy = 0;
                                    break;
                                }
                                case 2: {
                                    dx = 0;
                                    dy = 1;
                                    break;
                                }
                                default: {
                                    dx = 0;
                                    dy = -1;
                                    break;
                                }
                            }

                            int tx = x;
                            int ty = y;
                            // Steps along the ray until addCandidate reports a non-empty target.
                            do {
                                tx += dx;
                                ty += dy;
                            } while (addCandidate(position, candidates, x, y, tx, ty, side, type));
                        }

                        break;
                    }

                    case 5: {  // queen
                        byte type = 0;
                        for (int dir = 0; dir < 8; dir++) {
                            int dx;
                            int dy;
                            switch (dir) {
                                case 0: {
                                    dx = 1;
                                    dy = 1;
                                    break;
                                }
                                case 1: {
                                    dx = 1;
                                    dy = -1;
                                    break;
                                }
                                case 2: {
                                    dx = -1;
                                    dy = 1;
                                    break;
                                }
                                case 3: {
                                    dx = -1;
                                    dy = -1;
                                    break;
                                }
                                case 4: {
                                    dx = 1;
                                    dy = 0;
                                    break;
                                }
                                case 5: {
                                    dx = -1;
                                    dy = 0;
                                    break;
                                }
                                case 6: {
                                    dx = 0;
                                    dy = 1;
                                    break;
                                }
                                default: {
                                    dx = 0;
                                    dy = -1;
                                    break;
                                }
                            }

                            int tx = x;
                            int ty = y;
                            do {
                                tx += dx;
                                ty += dy;
                            } while (addCandidate(position, candidates, x, y, tx, ty, side, type));
                        }

                        break;
                    }

                    case 4: { // bishop
                        byte type = 0;
                        for (int dir = 0; dir < 4; dir++) {
                            int dx;
                            int dy;
                            switch (dir) {
                                case 0: {
                                    dx = 1;
                                    dy = 1;
                                    break;
                                }
                                case 1: {
                                    dx = 1;
                                    dy = -1;
                                    break;
                                }
                                case 2: {
                                    dx = -1;
                                    dy = 1;
                                    break;
                                }
                                default: {
                                    dx = -1;
                                    dy = -1;
                                    break;
                                }
                            }

                            int tx = x;
                            int ty = y;
                            do {
                                tx += dx;
                                ty += dy;
                            } while (addCandidate(position, candidates, x, y, tx, ty, side, type));
                        }

                        break;
                    }

                    case 3: { // knight
                        byte type = 0;
                        // Knight targets are tried independently and each result is ignored, since
                        // knights do not slide.
                        addCandidate(position, candidates, x, y, x + 1, y + 2, side, type);
                        addCandidate(position, candidates, x, y, x - 1, y + 2, side, type);
                        addCandidate(position, candidates, x, y, x + 1, y - 2, side, type);
                        addCandidate(position, candidates, x, y, x - 1, y - 2, side, type);

                        addCandidate(position, candidates, x, y, x + 2, y + 1, side, type);
                        addCandidate(position, candidates, x, y, x - 2, y + 1, side, type);
                        addCandidate(position, candidates, x, y, x + 2, y - 1, side, type);
                        addCandidate(position, candidates, x, y, x - 2, y - 1, side, type);
                        break;
                    }

                    case 6: //king
                    {
                        // Type 4 marks a king step; applyMove handles it as a plain move.
                        byte type = 4; /*king*/

                        addCandidate(position, candidates, x, y, x, y + 1, side, type);
                        addCandidate(position, candidates, x, y, x + 1, y + 1, side, type);
                        addCandidate(position, candidates, x, y, x + 1, y, side, type);
                        addCandidate(position, candidates, x, y, x + 1, y - 1, side, type);
                        addCandidate(position, candidates, x, y, x, y - 1, side, type);
                        addCandidate(position, candidates, x, y, x - 1, y - 1, side, type);
                        addCandidate(position, candidates, x, y, x - 1, y, side, type);
                        addCandidate(position, candidates, x, y, x - 1, y + 1, side, type);

                        // castling
                        if (side == 64) {
                            // Side 64 reads rights index 0, filled from "k" in getMoves. The king
                            // lands on x + 2 (g1) and addCandidate still tests the result for
                            // legality.
                            if (position.canCastleKingSide[0] &&  // black can castle king side
                                    (b[7][9] == 0) && (b[8][9] == 0) &&  // no pieces...
                                    // no attacks
                                    !isAttacked(b, 6, 9, side) && !isAttacked(b, 7, 9, side) && !isAttacked(b, 8, 9, side)) {
                                // Type 7 also moves the rook from x + 3 to x + 1, h1 to f1.
                                byte type2 = 7;
                                addCandidate(position, candidates, x, y, x + 2, y, side, type2);
                            }

                            // b1, c1 and d1 must be empty, but only c1, d1 and e1 are tested for
                            // attacks, so an attacked b1 is allowed.
                            if (position.canCastleQueenSide[0] &&  // black can castle queen side
                                    (b[3][9] == 0) && (b[4][9] == 0) && (b[5][9] == 0) &&  // no pieces...
                                    // no attacks
                                    !isAttacked(b, 4, 9, side) && !isAttacked(b, 5, 9, side) && !isAttacked(b, 6, 9, side)) {
                                // Type 8 moves the rook from x - 4 to x - 1, a1 to d1.
                                byte type2 = 8;
                                addCandidate(position, candidates, x, y, x - 2, y, side, type2);
                            }
                        } else {
                            // Same tests on row y 2 (rank 8) using rights index 1.
                            if (position.canCastleKingSide[1] &&  // white can castle king side
                                    (b[7][2] == 0) && (b[8][2] == 0) &&  // no pieces...
                                    // no attacks
                                    !isAttacked(b, 6, 2, side) && !isAttacked(b, 7, 2, side) && !isAttacked(b, 8, 2, side)) {
                                byte type2 = 7;
                                addCandidate(position, candidates, x, y, x + 2, y, side, type2);
                            }

                            if (position.canCastleQueenSide[1] &&  // white can castle queen side
                                    (b[3][2] == 0) && (b[4][2] == 0) && (b[5][2] == 0) &&  // no pieces...
                                    // no attacks
                                    !isAttacked(b, 4, 2, side) && !isAttacked(b, 5, 2, side) && !isAttacked(b, 6, 2, side)) {
                                byte type2 = 8;
                                addCandidate(position, candidates, x, y, x - 2, y, side, type2);
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                // Checked after each square, so in one mode the list can still hold several moves
                // of that one piece.
                if (one && !candidates.isEmpty())
                    return candidates;
            }
        }

        return candidates;
    }

    /**
     * Returns legal moves of the side to move for pieces in the 1-based range. It first writes
     * flags and the castling arrays into position, which candidates and addCandidate then read;
     * the HashSet drops moves equal under Move.equals.
     */
    public static Set<Move> getMoves(ThreeCheckPosition position, int startx, int endx, int starty, int endy) {
        Set<Move> moves = new HashSet<Move>();

        // 127 matches no file, meaning no en passant.
        position.flags = 127;
        // sm "1" selects colour 64, any other value 32.
        byte side = ((position.getProperty("sm").equals("1")) ? (byte) 64 : (byte) 32);

        final String enPassant = position.getProperty("ep");
        if (!enPassant.equals("-")) {
            // Only the file letter is kept: 'e' gives 4.
            position.flags = (byte) ((enPassant.charAt(0) - 'a'));
        }

        final String castlings = position.getProperty("cs");
        // Index 0 holds the lowercase rights, index 1 the uppercase ones.
        position.canCastleKingSide[0] = (castlings.indexOf("k") != -1);
        position.canCastleKingSide[1] = (castlings.indexOf("K") != -1);
        position.canCastleQueenSide[0] = (castlings.indexOf("q") != -1);
        position.canCastleQueenSide[1] = (castlings.indexOf("Q") != -1);

        Collection<CandidateMove> candidates = candidates(position, side, false, startx, endx, starty, endy);
        for (CandidateMove candidate : candidates) {
            // Inverse of the 0..63 packing: 60 gives file 60 % 8 = 4 ('e') and rank 7 - 7 = 0
            // ('1'), so "e1".
            String from = "" + (char) (candidate.from % 8 + 'a') + (char) (7 - candidate.from / 8 + '1');
            String to = "" + (char) (candidate.to % 8 + 'a') + (char) (7 - candidate.to / 8 + '1');

            Square fs = position.getSquare(from);
            Square ts = position.getSquare(to);
            // Assumes the square object lists the piece the byte board shows there.
            Piece piece = fs.getPieces().iterator().next();
            String promotion = null;
            // Promotion codes map back to letters; other moves keep null.
            if (candidate.type == 2) {
                switch (candidate.promotion) {
                    case 2: {
                        promotion = "r";
                        break;
                    }
                    case 3: {
                        promotion = "n";
                        break;
                    }
                    case 4: {
                        promotion = "b";
                        break;
                    }
                    case 5: {
                        promotion = "q";
                        break;
                    }
                    default: {
                        throw new RuntimeException("?");
                    }
                }
            }
            moves.add(new Move(piece, fs, ts, promotion));
        }

        return moves;
    }

    /**
     * Tells whether (x,y) is attacked by the colour opposite to side, testing pawns, knights,
     * diagonal rays, straight rays and the adjacent king in turn. Bytes are matched exactly as
     * attacker colour plus type: oq knight (+3), rq rook (+2), bq bishop (+4), kq queen (+5). It
     * reads up to two squares past (x,y), so (x,y) must lie on the playing area.
     */
    static boolean isAttacked(byte[][] board, int x, int y, int side) {
        int attacker = 96 - side;
        int oq = attacker + 3;
        int rq = attacker + 2;
        int bq = attacker + 4;
        int kq = attacker + 5;

        // pawn attacks
        if (side == 64) {
            // Side 64 is attacked by colour-32 pawns (32 + 1 = 33) one row lower in y, since those
            // advance toward higher y.
            if ((board[x - 1][y - 1] == 33) || (board[x + 1][y - 1] == 33))
                return true;
        } else {
            if ((board[x - 1][y + 1] == 65) || (board[x + 1][y + 1] == 65))
                return true;
        }

        // The eight knight offsets, split over two tests.
        if ((board[x + 1][y + 2] == oq) || (board[x - 1][y + 2] == oq) || (board[x + 1][y - 2] == oq) || (board[x - 1][y - 2] == oq))
            return true;

        if ((board[x + 2][y + 1] == oq) || (board[x - 2][y + 1] == oq) || (board[x + 2][y - 1] == oq) || (board[x - 2][y - 1] == oq))
            return true;

        // Diagonal rays: the first non-empty square decides; a bishop or queen of the attacker
        // means attack, any other piece blocks.
        for (int dir = 0; dir < 4; dir++) {
            int dx;
            int dy;
            switch (dir) {
                case 0: {
                    dx = 1;
                    dy = 1;
                    break;
                }
                case 1: {
                    dx = 1;
                    dy = -1;
                    break;
                }
                case 2: {
                    dx = -1;
                    dy = 1;
                    break;
                }
                default: {
                    dx = -1;
                    dy = -1;
                    break;
                }
            }
            int bi = x;
            int bj = y;
            while (true) {
                bi += dx;
                bj += dy;
                byte boardPiece = board[bi][bj];
                // Empty squares are passed over; the ray ends only at a non-zero byte.
                if (boardPiece == 0)
                    continue;
                if ((boardPiece == bq) || (boardPiece == kq))
                    return true;
                break;
            }
        }
        // Straight rays, same scan with rook or queen.
        for (int dir = 0; dir < 4; dir++) {
            int dx;
            int dy;
            switch (dir) {
                case 0: {
                    dx = 1;
                    dy = 0;
                    break;
                }
                case 1: {
                    dx = -1;
                    dy = 0;
                    break;
                }
                case 2: {
                    dx = 0;
                    dy = 1;
                    break;
                }
                default: {
                    dx = 0;
                    dy = -1;
                    break;
                }
            }
            int bi = x;
            int bj = y;
            while (true) {
                bi += dx;
                bj += dy;
                byte boardPiece = board[bi][bj];
                if (boardPiece == 0)
                    continue;
                if ((boardPiece == rq) || (boardPiece == kq))
                    return true;
                break;
            }
        }

        // King contact: any of the eight neighbours holding the attacker's king.
        int kingq = attacker + 6;
        if ((board[x + 1][y + 1] == kingq) || (board[x + 1][y] == kingq) || (board[x + 1][y - 1] == kingq) ||
                (board[x][y - 1] == kingq) || (board[x - 1][y - 1] == kingq) || (board[x - 1][y] == kingq) ||
                (board[x - 1][y + 1] == kingq) || (board[x][y + 1] == kingq))
            return true;

        return false;
    }

    /**
     * Reports whether the king of side is attacked, taking its square from the wk or bk property
     * instead of scanning the board; side 1 means colour 32, any other value colour 64.
     */
    public static boolean isKingAttacked(int side, ThreeCheckPosition position) {
        int color = side == 1 ? 32 : 64;
        String kingSquareName = position.getSquare((color == 64) ?
                position.getProperty("wk") :
                position.getProperty("bk")).getName();
        // File to 0..7, rank to a row counted from rank 8, then +2 for the padding: e1 becomes (4,
        // 7) and then (6, 9).
        int x = kingSquareName.charAt(0) - 'a';
        int y = 7 - (kingSquareName.charAt(1) - '1');

        return isAttacked(position.board, x + 2, y + 2, color);
    }

    /**
     * Generates moves only for the piece on the move's origin and tests membership, so Move
     * equality decides the result.
     */
    public static boolean containsMove(Move move, ThreeCheckPosition position) {
        String fromSquareName = move.getFrom().getName();
        // 1-based coordinates as candidates expects: e2 gives x = 5 and y = 8 - 1 = 7, which
        // candidates shifts to padded (6, 8).
        int x = fromSquareName.charAt(0) - 'a' + 1;
        int y = 8 - (fromSquareName.charAt(1) - '1');
        // Goes through getMoves, so flags and castling rights are reloaded from the properties.
        Set<Move> moves = getMoves(position, x, x, y, y);
        return moves.contains(move);
    }

    /**
     * Plays a move in place by copying the piece byte to the target and clearing the origin, then
     * applies the extra effect of types 1, 2, 7 and 8. Always returns true.
     */
    static boolean applyMove(byte[][] board, int fx, int fy, int tx, int ty, int side, byte type, int promotion) {
        board[tx][ty] = board[fx][fy];
        board[fx][fy] = 0;
        if (type == 1) {
            // En passant: the captured pawn stands on the target file in the origin row.
            board[tx][fy] = 0;
        }
        if (type == 2) {
            // The pawn is replaced by colour plus promotion type.
            board[tx][ty] = (byte) (side + promotion);
        }
        if (type == 7) {
            // King-side: the king went two files right, so the rook three files right of the
            // origin moves to the square it crossed.
            board[fx + 1][fy] = board[fx + 3][fy];
            board[fx + 3][fy] = 0;
        }
        if (type == 8) {
            // Queen-side: the rook four files left of the origin goes to the square just left of
            // it.
            board[fx - 1][fy] = board[fx - 4][fy];
            board[fx - 4][fy] = 0;
        }
        return true;
    }
}
