/*
 * Chooses a move for one side of a two-colour board game by depth-limited minimax search with
 * alpha-beta cutoffs. chooseMove times one call to pickBestMove, which clones the board for each
 * candidate root move, applies it and scores the position with search. search recurses over cloned
 * boards, switching colour and flipping between maximising and minimising at each level, and stops
 * at evaluate. evaluate always scores from the engine's own colour, whatever side is to move. The
 * chosen move reaches the caller only through the registered MoveListener.
 */
package com.mimetec;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class Engine extends Player2{
    /**
     * Total plies searched; the root move counts as one, so search is entered with depth-1.
     */
    private int depth;
    /**
     * When non-null, the next root search considers only moves of the piece on this square;
     * pickBestMove clears it after one use.
     */
    private Point pendingFrom;
    private MoveListener listener;
    /**
     * Summed over every chooseMove call, together with searchCount, the number of such calls.
     */
    private long totalTimeNanos;
    private double searchCount;
    private int counter=0;
    public Engine(Color2 color, int difficultyDepth) {
        super("MinimaxAI",color);
        this.depth = difficultyDepth;
        totalTimeNanos = 0;
    }
    private Color2 opponent(Color2 color) {
        return (color == Color2.BLACK) ? Color2.WHITE : Color2.BLACK;
    }
    /**
     * Kings weigh 1.2 and plain pieces 1.0, seen from the engine's colour; e.g. as white with 2
     * kings and 8 pieces against 1 king and 7 pieces: 2.4 + 8 - 1.2 - 7 = 2.2.
     */
    private double evaluate(BoardRules bd) {
        double ourscore,ouropponent;
        if (getColor() == Color2.WHITE) {
            ourscore = (bd.getWhiteKingCount() * 1.2 + bd.getWhitePieceCount()) - bd.getBlackKingCount() * 1.2;
            ouropponent = bd.getBlackPieceCount();
        } else {
            ourscore = (bd.getBlackKingCount() * 1.2 + bd.getBlackPieceCount()) - bd.getWhiteKingCount() * 1.2;
            ouropponent = bd.getWhitePieceCount();
        }
        return ourscore - ouropponent;
    }
    /**
     * If the side to move has no legal moves, the loop never runs, so a maximising node returns
     * negative infinity and a minimising node returns positive infinity.
     */
    private double search(BoardRules bd, int depth, Color2 color, boolean max, double alpha, double beta) {
        if(depth ==0) {
            return evaluate(bd);
        }
        List<Move> nextMoves = bd.getLegalMoves(color);
        if(max) {
            double bestValue = Double.NEGATIVE_INFINITY;
            for(int x=0; x< nextMoves.size(); x++) {
                // Each move is applied to a fresh clone so every sibling move starts from the same
                // position and bd itself is never changed.
                BoardRules boardCopy = bd.clone();
                boardCopy.applyMove(nextMoves.get(x),color);
                double value = search(boardCopy, depth-1, opponent(color), !max, alpha, beta);
                bestValue = Math.max(value,bestValue);
                alpha = Math.max(alpha, bestValue);
                // Once the best value here reaches beta, the minimising parent will not choose
                // this branch, so the remaining moves are skipped.
                if (beta <= alpha) {
                    return bestValue;
                }
            }
            return bestValue;
        }
        else {
            double bestValue = Double.POSITIVE_INFINITY;
            for(int x=0; x< nextMoves.size(); x++) {
                BoardRules boardCopy = bd.clone();
                boardCopy.applyMove(nextMoves.get(x),color);
                double value = search(boardCopy, depth-1, opponent(color), !max, alpha, beta);
                bestValue = Math.min(value,bestValue);
                alpha = Math.min(alpha, bestValue);
                if (beta <= alpha) {
                    break;
                }
            }
            return bestValue;
        }
    }
    /**
     * Scores every root move with a full alpha-beta window, then returns one of the top-scoring
     * moves at random, or null when there are no legal moves.
     */
    private Move pickBestMove(BoardRules bd, int depth, Color2 color, boolean max) {
        List<Move> moves;
        if (pendingFrom == null) {
            moves = bd.getLegalMoves(color);
        }
        else {
            moves = bd.getLegalMoves(pendingFrom.x, pendingFrom.y, color);
            pendingFrom = null;
        }
        List<Double> scores = new ArrayList<>();
        if(!moves.isEmpty()) {
            for(int x=0; x< moves.size(); x++) {
                BoardRules board = bd.clone();
                board.applyMove(moves.get(x),color);
                double score = search(board,depth-1,opponent(color),!max,Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY);
                scores.add(score);
            }
            Random random =new Random();
            double bestScore=Double.NEGATIVE_INFINITY;
            // Finds the highest score; ties do not matter because only the value is kept.
            for(int z=scores.size()-1; z>=0; z--) {
                if(scores.get(z) >= bestScore) {
                    bestScore = scores.get(z);
                }
            }
            // keep only the moves with the best score and pick one of them at random
            for(int z=0; z<scores.size(); z++) {
                if(scores.get(z) < bestScore) {
                    // The matching index is removed from both lists so they stay aligned, and z is
                    // stepped back so the element that shifted into slot z is checked too; e.g.
                    // scores [1.0, 2.2, 2.2] shrink to [2.2, 2.2].
                    scores.remove(z);
                    moves.remove(z);
                    z--;
                }
            }
            // With several moves tied at the best score, the choice varies between calls.
            return moves.get(random.nextInt(moves.size()));
        }
        return null;
    }
    /**
     * Always returns null; the chosen move, which is null when there are no legal moves, goes to
     * the listener if one is set.
     */
    public BoardRules.MoveResult chooseMove(BoardRules board) {
        searchCount++;
        long start =System.nanoTime();
        Move best = pickBestMove(board,depth,getColor(),true);
        totalTimeNanos +=System.nanoTime() -start;
        if(listener !=null) {
            listener.onMoveChosen(best);
        }
        return null;
    }
    public void setListener(MoveListener listener) {
        this.listener = listener;
    }
    public interface MoveListener {
        void onMoveChosen(Move move);
    }
}
