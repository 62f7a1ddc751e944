/*
 * Holds a checkers position in an 8x8 grid and applies moves to it. getLegalMoves builds moves
 * through addMovesFrom, first as captures and then, only if none exist, as plain steps. applyMove
 * checks a move against that list, changes the grid, removes any jumped piece and crowns men. It
 * also sets the jumping state, so the next getLegalMoves call for that colour is limited to the
 * same piece. The piece counts and toString read the grid as it stands.
 */
package com.mimetec;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkers rules: an 8x8 grid indexed [column][row] as in Move.Coordinate. WHITE starts on
 * columns 0-2 and moves towards 7, BLACK starts on 5-7 and moves towards 0. Men move and capture
 * forward, kings both ways; a capture must be taken, a jump that can go on gives ADDITIONAL_MOVE
 * and the same piece has to go on, and reaching the far side crowns a man and ends the turn.
 */
public class BoardRules {

    /**
     * EMPTY marks an unoccupied square; once a constructor has run, every cell of the grid holds a
     * value and none is null.
     */
    public enum CheckersPiece {
        WHITE, BLACK, WHITE_KING, BLACK_KING, EMPTY
    }

    /**
     * Only applyMove produces these; the FAILED_ results and GAME_ENDED leave the board and the
     * jumping state untouched.
     */
    public enum MoveResult {
        FAILED_INVALID_DESTINATION, FAILED_MOVING_INVALID_PIECE, COMPLETED, COMPLETED_CAPTURE,
        ADDITIONAL_MOVE, PROMOTION_COMPLETED, PROMOTION_COMPLETED_CAPTURE, PROMOTION_ADDITIONAL_MOVE,
        GAME_ENDED
    }

    /**
     * What applyMove reports: the move as passed in, its result, and the square of the removed
     * piece, which is null unless the move was a capture.
     */
    public static class MoveEvent {
        public final Move move;
        public final MoveResult result;
        public final Move.Coordinate capturedPosition;

        MoveEvent(Move move, MoveResult result, Move.Coordinate capturedPosition) {
            this.move = move;
            this.result = result;
            this.capturedPosition = capturedPosition;
        }
    }

    /**
     * Indexed [column][row]; getGrid hands out this array itself, so writes through it change the
     * board.
     */
    private final CheckersPiece[][] grid = new CheckersPiece[8][8];
    // the piece that has jumped and must jump again, and its colour
    private Move.Coordinate jumping;
    private Player2.Color2 jumpingColor;

    /**
     * Dark squares are those where column + row is odd, and each column holds four. The three
     * columns per side therefore give 12 men each, with columns 3 and 4 left empty.
     */
    public BoardRules() {
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                CheckersPiece piece = CheckersPiece.EMPTY;
                if ((c + r) % 2 == 1) {
                    if (c <= 2) {
                        piece = CheckersPiece.WHITE;
                    } else if (c >= 5) {
                        piece = CheckersPiece.BLACK;
                    }
                }
                grid[c][r] = piece;
            }
        }
    }

    /**
     * Copies each column array so the copy's grid is separate from state; the jumping fields are
     * left for clone to set.
     */
    private BoardRules(CheckersPiece[][] state) {
        for (int c = 0; c < 8; c++) {
            grid[c] = state[c].clone();
        }
    }

    public CheckersPiece[][] getGrid() {
        return grid;
    }

    @Override
    public BoardRules clone() {
        BoardRules copy = new BoardRules(grid);
        // The Move.Coordinate in jumping is shared between the two boards, not copied.
        copy.jumping = jumping;
        copy.jumpingColor = jumpingColor;
        return copy;
    }

    /**
     * EMPTY is neither colour, so it gives false for both.
     */
    private static boolean isColor(CheckersPiece piece, Player2.Color2 color) {
        if (color == Player2.Color2.WHITE) {
            return piece == CheckersPiece.WHITE || piece == CheckersPiece.WHITE_KING;
        }
        return piece == CheckersPiece.BLACK || piece == CheckersPiece.BLACK_KING;
    }

    private static boolean onBoard(int c, int r) {
        return c >= 0 && c < 8 && r >= 0 && r < 8;
    }

    /**
     * Adds to out the moves of the piece on (c, r) if it is of colour. With captures set, only
     * two-square jumps over an opposite-colour piece onto an empty square are added; otherwise
     * only one-square diagonal steps onto empty squares.
     */
    private void addMovesFrom(int c, int r, Player2.Color2 color, boolean captures, List<Move> out) {
        CheckersPiece piece = grid[c][r];
        if (!isColor(piece, color)) {
            return;
        }
        boolean king = piece == CheckersPiece.WHITE_KING || piece == CheckersPiece.BLACK_KING;
        // dc is the column step. A man keeps only dc == forward, so white men go to higher columns
        // and black men to lower ones, while kings try both. Rows may go either way.
        int forward = color == Player2.Color2.WHITE ? 1 : -1;
        for (int dc = -1; dc <= 1; dc += 2) {
            if (!king && dc != forward) {
                continue;
            }
            for (int dr = -1; dr <= 1; dr += 2) {
                if (captures) {
                    int c2 = c + 2 * dc, r2 = r + 2 * dr;
                    // Checking that the landing square is on the board also keeps the jumped
                    // square, halfway between, on the board. Example: white on (2,1), black on
                    // (3,2) and (4,3) empty gives the move (2,1) to (4,3).
                    if (onBoard(c2, r2) && grid[c2][r2] == CheckersPiece.EMPTY
                            && isColor(grid[c + dc][r + dr], color == Player2.Color2.WHITE ? Player2.Color2.BLACK : Player2.Color2.WHITE)) {
                        out.add(new Move(c, r, c2, r2));
                    }
                } else if (onBoard(c + dc, r + dr) && grid[c + dc][r + dr] == CheckersPiece.EMPTY) {
                    out.add(new Move(c, r, c + dc, r + dr));
                }
            }
        }
    }

    /**
     * All legal moves of a colour: only captures when one exists, only the jumping piece's
     * captures while a jump goes on.
     */
    public List<Move> getLegalMoves(Player2.Color2 color) {
        List<Move> moves = new ArrayList<>();
        // During a multi-jump the other pieces are not considered, even if they could capture.
        if (jumping != null && jumpingColor == color) {
            addMovesFrom(jumping.column, jumping.row, color, true, moves);
            return moves;
        }
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                addMovesFrom(c, r, color, true, moves);
            }
        }
        // Plain steps are only generated when no piece of this colour can capture, which is how
        // captures are made compulsory.
        if (moves.isEmpty()) {
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < 8; r++) {
                    addMovesFrom(c, r, color, false, moves);
                }
            }
        }
        return moves;
    }

    /**
     * The legal moves of the piece on (column, row).
     */
    public List<Move> getLegalMoves(int column, int row, Player2.Color2 color) {
        // Filters the whole-board list, so the capture and multi-jump rules apply here too; a
        // piece with no legal move gives an empty list.
        List<Move> moves = new ArrayList<>();
        for (Move move : getLegalMoves(color)) {
            if (move.getStart().column == column && move.getStart().row == row) {
                moves.add(move);
            }
        }
        return moves;
    }

    public MoveEvent applyMove(Move move, Player2.Color2 color) {
        List<Move> legal = getLegalMoves(color);
        // An empty legal list ends the game before the move itself is looked at.
        if (legal.isEmpty()) {
            return new MoveEvent(move, MoveResult.GAME_ENDED, null);
        }
        int c = move.getStart().column, r = move.getStart().row;
        if (!onBoard(c, r) || !isColor(grid[c][r], color)) {
            return new MoveEvent(move, MoveResult.FAILED_MOVING_INVALID_PIECE, null);
        }
        // Matching goes through contains and so through Move's equals.
        if (!legal.contains(move)) {
            return new MoveEvent(move, MoveResult.FAILED_INVALID_DESTINATION, null);
        }
        int c2 = move.getEnd().column, r2 = move.getEnd().row;
        CheckersPiece piece = grid[c][r];
        grid[c2][r2] = piece;
        grid[c][r] = CheckersPiece.EMPTY;
        // The jumping state is cleared on every accepted move and set again below only if this
        // capture can go on.
        jumping = null;
        jumpingColor = null;

        Move.Coordinate captured = null;
        // A jump moves two columns and a step one. The captured square is the midpoint: (2,1) to
        // (4,3) removes (3,2).
        if (Math.abs(c2 - c) == 2) {
            captured = new Move.Coordinate((c + c2) / 2, (r + r2) / 2);
            grid[captured.column][captured.row] = CheckersPiece.EMPTY;
        }
        boolean promoted = false;
        // Only men are crowned; a king reaching the far column stays as it is.
        if (piece == CheckersPiece.WHITE && c2 == 7) {
            grid[c2][r2] = CheckersPiece.WHITE_KING;
            promoted = true;
        } else if (piece == CheckersPiece.BLACK && c2 == 0) {
            grid[c2][r2] = CheckersPiece.BLACK_KING;
            promoted = true;
        }

        MoveResult result;
        if (captured == null) {
            result = promoted ? MoveResult.PROMOTION_COMPLETED : MoveResult.COMPLETED;
        } else {
            List<Move> more = new ArrayList<>();
            // a man that is crowned ends the turn
            if (!promoted) {
                // Further captures are sought only for this piece, from its landing square.
                addMovesFrom(c2, r2, color, true, more);
            }
            if (!more.isEmpty()) {
                // jumping holds the landing square, so the next getLegalMoves(color) call gives
                // only this piece's captures.
                jumping = move.getEnd();
                jumpingColor = color;
                result = MoveResult.ADDITIONAL_MOVE;
            } else {
                result = promoted ? MoveResult.PROMOTION_COMPLETED_CAPTURE : MoveResult.COMPLETED_CAPTURE;
            }
        }
        return new MoveEvent(move, result, captured);
    }

    /**
     * Scans all 64 cells.
     */
    private int count(CheckersPiece piece) {
        int n = 0;
        for (CheckersPiece[] column : grid) {
            for (CheckersPiece p : column) {
                if (p == piece) {
                    n++;
                }
            }
        }
        return n;
    }

    public int getWhiteKingCount() {
        return count(CheckersPiece.WHITE_KING);
    }

    public int getBlackKingCount() {
        return count(CheckersPiece.BLACK_KING);
    }

    /**
     * Men and kings of white.
     */
    public int getWhitePieceCount() {
        return count(CheckersPiece.WHITE) + getWhiteKingCount();
    }

    public int getBlackPieceCount() {
        return count(CheckersPiece.BLACK) + getBlackKingCount();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes column 0 first, each column's rows 0 to 7 followed by '/'. White men are 'p',
        // black men 'P', kings 'k' and 'K', and empty squares '.'.
        for (CheckersPiece[] column : grid) {
            for (CheckersPiece p : column) {
                sb.append(p == CheckersPiece.WHITE ? 'p' : p == CheckersPiece.BLACK ? 'P'
                        : p == CheckersPiece.WHITE_KING ? 'k' : p == CheckersPiece.BLACK_KING ? 'K' : '.');
            }
            sb.append('/');
        }
        return sb.toString();
    }
}
