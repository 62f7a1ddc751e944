package com.calberia.fragments;

import java.util.Random;

/**
 * Plays the computer's side on a background thread; the human's moves come in through makeMove.
 */
class AiPlayer
        implements
        GameCallback,
        Difficulty
{
    public int board[][]; // board: 0 is an empty square, 1 the human player, -1 the computer
    /**
     * Next free row of each column, 0 to 8; board is indexed [column][row] and row 0 fills first.
     */
    public int columnHeights[];
    private MoveSearch worker;


    public AiPlayer(GameCallback listener, int turn, int level) {
        // Starts the search thread at once; with turn 1 it waits for the human's first move.
        worker = new MoveSearch(listener, turn, levelThresholds[level], levelWeights[level]);
    }

    @Override
    public void onMove(int move) throws InterruptedException {};
    @Override
    public void waitForTurn() throws InterruptedException {};
    public int makeMove(int move) {
        // The board only changes on the human's turn; on the computer's turn nothing is dropped
        // and 1 is still returned.
        if(worker.turn == 1) {
            if(worker.drop(move, 1) != 1) { // returns 0 if that move wasn't legal
                return 0; // the human player has to choose another column
            } else { // if it was a legal move
                // Set before turn flips, because run() checks this column for a human win once
                // turn leaves 1.
                worker.lastColumn = move; // record it
                worker.turn = -1; // switch turns
            }
        }
        return 1;
    }
    @Override
    public void onGameEnd(int enchilada) throws InterruptedException {};

    private class MoveSearch extends Thread {
        // Background thread that plays the computer's side (-1) by searching the game tree.

        public int lastColumn;
        public Random random = new Random();
        public volatile int turn;
        public int depth;
        public double noise;
        public GameCallback listener;

        public class Evaluation { // holds the values returned by the 'evaluate()' method.
            public double value = 0d;
            public int owner = 0;
            Evaluation() {}
            Evaluation(double newVal, int newOwn) {
                value = newVal;
                owner = newOwn;
            }
        }

        /**
         * Returns 0 if the column already holds 8 pieces; col must be 0 to 7 or the array index
         * throws.
         */
        private int drop(int col, int side) {
            if(columnHeights[col] >= 8) {
                return 0;
            } else {
                board[col][columnHeights[col]] = side;
                columnHeights[col] ++;
                return 1;
            }
        }

        private int chooseMove(int turn, int depth, double noise) {
            // No score is larger than 8 in size, so the first legal column always replaces this
            // starting value.
            Evaluation toBeat = new Evaluation(-8*turn, -turn); // start with the worst possible result: a win for the opponent
            Evaluation toCompare = new Evaluation();
            int toPlay = -1; // stays -1 only if no column is playable

            // try every column, score the opponent's replies and keep the best-scoring move.
            for(int col = 0; col < 8; col++) {
                if(drop(col, turn) == 0) {
                    continue; // impossible move, don't evaluate it.
                }
                if(isWinningMove(col, turn) == 1) { // an immediate win is always played
                    // Every drop is undone before returning because the search works on the shared
                    // board; run() makes the real move.
                    undo(col);
                    return col;
                }
                toCompare = this.evaluate(-turn, depth - 1);
                undo(col);
                toCompare.value += (random.nextDouble() * this.noise) * turn; // random noise weakens play at easier levels
                // Owner is compared first, so noise only reorders moves with the same outcome; on
                // equal scores the later column wins.
                if(toCompare.owner * turn > toBeat.owner * turn
                        || (toCompare.value * turn >= toBeat.value * turn && toCompare.owner == toBeat.owner)){
                    toPlay = col;
                    toBeat = toCompare;
                }
            }
            return toPlay;
        }

        private int isBoardFull() {
            for(int col = 0; col < 8; col++) {
                if(columnHeights[col] != 8) {
                    return 0;
                }
            }
            return 1;
        }

        // scores the board for the side 'turn' about to move, searching 'depth' plies ahead.
        private Evaluation evaluate(int turn, int depth) {
            // Result owner is turn for a forced win, -turn if every legal move loses, and 0 if
            // undecided.
            Evaluation toReturn = new Evaluation();
            Evaluation preCheck = new Evaluation();
            for(int col = 0; col < 8; col++) {
                if(drop(col, turn) == 1) { // if this is a legal move that wins instantly for 'turn', the branch is decided.
                    if(isWinningMove(col, turn)	==1) {
                        undo(col);
                        toReturn.owner = turn;
                        toReturn.value = 8.0d * turn;
                        return toReturn;
                    } else {
                        undo(col);
                    }
                }
            }
            // no instant win, so look at every reply again.
            toReturn.owner = -turn; // assume, for now, that the opponent wins...
            preCheck.value = 0d;
            // With no legal move at all, owner stays -turn, so a full board scores as a loss for
            // turn.
            for(int col = 0; col < 8; col++) {
                if(drop(col, turn) == 0) {
                    toReturn.value -= (1.0d) * turn; // an impossible move counts against 'turn'
                } else {
                    if (depth > 1) {
                        preCheck = evaluate(-turn, depth - 1);
                        if(preCheck.owner == turn) {
                            undo(col);
                            // Dividing by 8 on each return makes a forced win found deeper score
                            // lower than a nearer one.
                            preCheck.value = preCheck.value / 8.0d;
                            return preCheck; // 'turn' has a forced win on this branch
                        } else {
                            toReturn.value += preCheck.value;
                            // Owner stays -turn only while every reply so far has been lost for
                            // turn.
                            if(preCheck.owner != toReturn.owner) {
                                toReturn.owner = 0; // may change but could still go either way
                            }
                        }
                    } else { // bottom of the search
                        toReturn.owner = 0; // may change but could still go either way
                    }
                    undo(col);
                }
            }
            // The sum is at most 64 in size, so the result stays within 1; children summing to 2.0
            // give about 0.031.
            toReturn.value = toReturn.value / 64d; // favor shallower wins.
            return toReturn;
        }

        /**
         * Removes the top piece of col; returns 0 if the column is empty.
         */
        private int undo(int col) {
            if(columnHeights[col] <= 0) {
                return 0;
            } else {
                columnHeights[col]--;
                board[col][columnHeights[col]] = 0;
                return 1;
            }
        }

        // returns 1 if the piece on top of this column makes four in a row for 'turn'
        private int isWinningMove(int col, int turn){
            // Must run while the just-dropped piece is still on the board; the cells above it are
            // empty, so only the cells below are checked vertically.
            int row = columnHeights[col] - 1;
            int hits = 0;
            // vertical
            if((row >= 3 && board[col][row - 1] == turn && board[col][row - 2] == turn && board[col][row - 3] == turn) ){
                return 1;
            }

            // horizontal
            if(col >= 1 && board[col - 1][row] == turn ) {
                hits++;
                if(col >= 2 && board[col - 2][row] == turn) {
                    hits++;
                    if(col >= 3 && board[col - 3][row] == turn) {
                        return 1; // three matching on one side
                    }
                }
            }

            // hits is not reset here, so the right-hand run adds to the left one; for example, 2
            // left plus 1 right makes four.
            if(col < 7 && board[col + 1][row] == turn ) {
                hits++;
                if(col < 6 && board[col + 2][row] == turn) {
                    hits++;
                    if(col < 5 && board[col + 3][row] == turn) {
                        return 1;
                    }
                }
            }
            if(hits >= 3) { // three matching pieces adjacent on both sides together make four in a row.
                return 1;
            } else {
                // Reset before each diagonal so that runs on different lines never add together.
                hits = 0;
            }

            // \
            if(col >= 1 && row >= 1 && board[col-1][row-1] == turn){
                hits++;
                if(col >= 2 && row >= 2 && board[col-2][row-2] == turn){
                    hits++;
                    if(col >= 3 && row >= 3 && board[col-3][row-3] == turn){
                        return 1; // three matching on one side
                    }
                }
            }

            if(col < 7 && row < 7 && board[col+1][row+1] == turn) {
                hits++;
                if(col < 6 && row < 6 && board[col+2][row+2] == turn) {
                    hits++;
                    if(col < 5 && row < 5 && board[col+3][row+3] == turn) {
                        return 1;
                    }
                }
            }
            if(hits >= 3) { // three matching pieces adjacent on both sides together make four in a row.
                return 1;
            } else {
                hits = 0;
            }

            // like an upside-down \
            if(col >= 1 && row < 7 && board[col-1][row+1] == turn){
                hits++;
                if(col >= 2 && row < 6 && board[col-2][row+2] == turn){
                    hits++;
                    if(col >= 3 && row < 5 && board[col-3][row+3] == turn){
                        return 1; // three matching on one side
                    }
                }
            }

            if(col < 7 && row >= 1 && board[col+1][row-1] == turn){
                hits++;
                if(col < 6 && row >= 2 && board[col+2][row-2] == turn){
                    hits++;
                    if(col < 5 && row >= 3 && board[col+3][row-3] == turn){
                        return 1; // three matching on one side
                    }
                }
            }

            if(hits >= 3) { // three matching pieces adjacent on both sides together make four in a row.
                return 1;
            }

            return 0;
        }

        MoveSearch(GameCallback callback, int turn, int depth, double noise) {
            this.turn = turn;
            this.depth = depth;
            this.noise = noise;
            this.listener = callback;
            // Creates the outer object's board and heights.
            board = new int[8][8];
            columnHeights = new int[8];
            for(int i = 0; i < 8; i++) {
                for(int j = 0; j < 8; j++) {
                    board[i][j] = 0;
                }
                columnHeights[i] = 0;
            }
            setPriority(MAX_PRIORITY);
            // Started last, after every field is set, since the thread reads them at once.
            start();
        }

        @Override
        public void run() {
            // An interrupt from any callback ends the thread without calling onGameEnd.
            try {
                // A turn of 1 means the human moves first.
                if (turn == 1) {
                    while (turn == 1) {
                        listener.waitForTurn();
                    }
                }

                while (true) {
                    lastColumn = chooseMove(-1, depth, noise);
                    drop(lastColumn, -1);
                    // Reported before the win check, so the listener gets the winning piece before
                    // onGameEnd.
                    listener.onMove(lastColumn);
                    if (isWinningMove(lastColumn, -1) == 1) { // if we win on this turn, tell the user and finish.
                        listener.onGameEnd(1);
                        break;
                    } else if (isBoardFull() == 1) {
                        listener.onGameEnd(2);
                        break;
                    }

                    // makeMove only accepts a move while turn is 1, and it flips turn to -1 when
                    // it does.
                    turn = 1;
                    while (turn == 1) {
                        listener.waitForTurn();
                    }

                    // lastColumn now holds the human's column, set by makeMove.
                    if (isWinningMove(lastColumn, 1) == 1) {
                        listener.onGameEnd(0);
                        break;
                    }
                    if (isBoardFull() == 1) {
                        listener.onGameEnd(2);
                        break;
                    }

                }
            }
            catch(InterruptedException ie) {

            }
        }

    }
}
