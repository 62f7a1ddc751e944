/*
 * Runs a checkers game between the user and an Engine. initGame builds the BoardRules, a BLACK
 * Player2 and a WHITE Engine that reports through the given MoveListener. makeUserMove applies
 * user moves while userTurn is true and clears userTurn once a move completes. makeEngineMove
 * applies moves as WHITE, sends a pre-move Position to CheckersMoveSender, and returns the result.
 * After each move, calculateResult reports wins through the CheckersMoveListener when a side has
 * no pieces, and checkDraw reports a win when the opponent has no legal moves.
 */
package com.mimetec;

import android.content.Context;
import android.util.Log;

import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;

import java.util.List;

public class CheckersGameController {

    private static final String TAG = "d";
    private BoardRules board;
    public final CheckersGamePlay gamePlay;
    public Player2 player;
    private Engine engine;
    public boolean userTurn;

    private final CheckersMoveListener callback;

    private final Engine.MoveListener listener;


    public CheckersGameController(CheckersGamePlay gamePlay, Engine.MoveListener listener,
                                  CheckersMoveListener callback) {
        this.gamePlay = gamePlay;
        this.listener = listener;
        this.callback = callback;
        initGame();
    }

    /**
     * Checks the legal moves of the side opposite the user's colour. When that list is empty, it
     * reports code 2 with the black count if player is WHITE, and otherwise code 1 with the white
     * count. Because initGame creates player as BLACK, this yields 1 and the white piece count,
     * matching the codes calculateResult uses.
     */
    private void checkDraw(BoardRules rules) {
        Log.d(TAG, "checkGameStatus: check for draw");
        List<Move> allPossibleMoves = null;
        if (gamePlay.isUserWhite) {

            allPossibleMoves = rules.getLegalMoves(Player2.Color2.BLACK);

        } else {

            allPossibleMoves = rules.getLegalMoves(Player2.Color2.WHITE);
        }

        if (allPossibleMoves != null && allPossibleMoves.size() == 0) {
            Log.d(TAG, "checkGameStatus: = draw");
            int playerWon = (player.getColor() == Player2.Color2.WHITE)
                    ? 2
                    : 1;

            int pieceLeft = (player.getColor() == Player2.Color2.WHITE)
                    ? getBoard().getBlackPieceCount()
                    : getBoard().getWhitePieceCount();

            callback.onPieceMoved(playerWon, pieceLeft);
        }
    }

    /**
     * The engine's colour and listener are set here, so the listener passed to the constructor
     * must be ready before construction.
     */
    private void initGame() {
        board = new BoardRules();

        // Player order changes depending on color
        if (gamePlay.isUserWhite)
            userTurn = true;
        else
            userTurn = false;

        player = new Player2("Player 1", Player2.Color2.BLACK);

        engine = new Engine(Player2.Color2.WHITE, gamePlay.depth);

        // Initialise listener callback
        engine.setListener(listener);
    }

    /**
     * Checks only that each coordinate is below 8.
     */
    private boolean isMoveInBounds(Move move) {
        return move.getStart().column < 8 &&
                move.getStart().row < 8 &&
                move.getEnd().column < 8 &&
                move.getEnd().row < 8;
    }


    private void printMessage(String message) {
        System.out.println(message);
    }

    /**
     * Returns null without touching the board when it is the user's turn or the move is out of
     * range. Before the move is applied, it turns the LEDs off through the current deep link.
     */
    public BoardRules.MoveResult makeEngineMove(Context context, Move move, CheckersBoardView oboard) {
        if (!isUserTurn() && isMoveInBounds(move)) {

            CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.playledoff);

            System.out.println("Engine move = " + move.toString());
            System.out.println("Board = " + this.board.toString());

            // Built before applyMove, so sendMove receives the board as it stood before this move,
            // alongside the move event.
            galtetix.position.Position position = BoardConverter.toPosition(this.board.getGrid());

            BoardRules.MoveEvent moveEvent = getBoard().applyMove(move, Player2.Color2.WHITE);

            calculateResult(moveEvent.result);

            CheckersMoveSender.getInstance().sendMove(moveEvent, position);

            return moveEvent.result;
        }
        return null;

    }

    /**
     * A side reaching zero pieces is tested separately for black and for white, and each reports
     * its win code, 1 for white or 2 for black, with the winner's remaining count.
     */
    void calculateResult(BoardRules.MoveResult decision) {

        Log.d(TAG, "calculateResult: decision = " + decision);

        BoardRules rules = getBoard();

        if (decision == BoardRules.MoveResult.FAILED_INVALID_DESTINATION || decision == BoardRules.MoveResult.FAILED_MOVING_INVALID_PIECE) {

            printMessage("Move Failed");
        } else if (decision == BoardRules.MoveResult.COMPLETED
                || decision == BoardRules.MoveResult.COMPLETED_CAPTURE
                || decision == BoardRules.MoveResult.PROMOTION_COMPLETED
                || decision == BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE) {

            if (rules.getBlackPieceCount() == 0) {
                printMessage("White wins with " + rules.getWhitePieceCount() + " pieces left");
                callback.onPieceMoved(1, rules.getWhitePieceCount());

            }
            if (rules.getWhitePieceCount() == 0) {
                printMessage("Black wins with " + rules.getBlackPieceCount() + " pieces left");
                callback.onPieceMoved(2, rules.getBlackPieceCount());
            }
        } else if (decision == BoardRules.MoveResult.ADDITIONAL_MOVE) {

            printMessage("Additional Move");

        } else if (decision == BoardRules.MoveResult.GAME_ENDED) {
            // GAME_ENDED only prints a message and does not notify the callback.
            if (player.getColor() == Player2.Color2.BLACK) {

                printMessage("White wins");

            } else {
                printMessage("Black wins");
            }
        }

        // Runs after every result, including failed moves, unless a side has no pieces left.
        if (rules.getBlackPieceCount() != 0 && rules.getWhitePieceCount() != 0)
            checkDraw(rules);

    }

    public BoardRules getBoard() {
        return this.board;
    }

    public boolean isUserTurn() {
        return userTurn;
    }

    public void triggerEngineTurn() {
        this.engine.chooseMove(getBoard());
    }


    /**
     * Failed and ADDITIONAL_MOVE results leave userTurn true, so the next call is still accepted;
     * returns null when it is not the user's turn.
     */
    public BoardRules.MoveResult makeUserMove(Move move) {
        if (userTurn) {

            BoardRules.MoveResult result = this.player.applyMove(move, getBoard());

            System.out.println("user move = " + result + " move = " + move.toString());

            calculateResult(result);

            if (result == BoardRules.MoveResult.COMPLETED ||
                    result == BoardRules.MoveResult.COMPLETED_CAPTURE ||
                    result == BoardRules.MoveResult.PROMOTION_COMPLETED ||
                    result == BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE) {
                userTurn = false;
                Log.d(TAG, "makeUserMove: is userutrn = " + userTurn);
            } else if (result == BoardRules.MoveResult.ADDITIONAL_MOVE) {
                System.out.println("make more move");
            }

            return result;
        } else {
            return null;
        }
    }

    public void startGame() {
        // The side is set on the sender before the engine's first move can be sent, and the engine
        // moves first only when the user is not white.
        CheckersMoveSender.getInstance().setBlackSide(gamePlay.isUserWhite);
        Log.d(TAG, "startChessGame: is user turn = " + userTurn);
        if (!userTurn)
            triggerEngineTurn();
    }

}
