/*
 * Declares the game events a board screen reacts to. These cover moves being submitted, made or
 * played, the game loading, starting and ending, connection changes, errors, chat, ratings, turn
 * changes, engine evaluation and a rejected draw. It also includes one query asking whether a move
 * may be played at a given move number. The nested interface carries clock and inactivity timer
 * events, with times given in milliseconds or as preformatted strings.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import com.dorvinex.chessapp.pojo.MoveVO;

import java.util.List;

public interface GameEventListener {

    void onMoveSubmitted(MoveVO moveVO, boolean save, boolean send);

    void onMoveMade(MoveVO moveVO, boolean fromServer);

    void onGameOver(int result, int terminationCode);

    void onGameLoaded(String pgn, boolean movesReplayed);

    void onConnected();

    void onGameStarted();

    /**
     * The only member here that returns a value.
     */
    boolean isMoveAllowed(galtetix.move.Move move, int moveNo);

    void onMovePlayed(galtetix.move.Move move, int key);

    void onErrorReceived(String error);

    void onOpponentBoardStatusChanged(Integer boardStatus);

    void addRatings(List<Integer> ratings, List<Integer> ratingChanges);

    void setBoardPlayerType(int playerType);

    void onTurnChanged(boolean isWhiteTurn, boolean emit);

    void onGameFinished();

    void onConnectionLost();

    void onChatReceived(String message);

    void onEvaluationUpdated(Double evaluation);

    void onDrawRejected();

    interface GameEventCallbacks {
        void onDelayTimerFinished();

        void onBlackTimeChanged(long blackMillis);

        void onInactivityWarning(int playerIndex, String remainingTime);

        void onInactivityTick(String sideName, long millisLeft);

        void onWhiteTimeChanged(long whiteMillis);

        void onInactivityTimeout(boolean isWhite);

        void onTimeOver(boolean isWhite, int terminationCode);

        void onMoveTimerStopped();
    }
}
