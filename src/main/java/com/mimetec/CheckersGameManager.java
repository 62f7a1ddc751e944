/*
 * Links checkers play to the board LED controller, the analytics record and the wallet.
 * submitGameResult compares a position with an encoded state string. It then either lights the
 * differing squares or turns the lights off and starts a new game through the listener.
 * resolveWinner and the two MoveResult checks sort outcomes into codes and booleans. fetchWallet
 * stores the Context that startNewGame later passes to endSession, so fetchWallet must run first
 * or endSession receives null. startNewGame fills the shared GameAnalytics record, saves player
 * JSON through saveGameState, and then ends the session.
 */
package com.mimetec;

import android.content.Context;

import galtetix.position.Position;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvinex.chessapp.ui.boardscreen.BoardViewCallbacks;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.squareoffpro.BoardLedController;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.squareoffpro.StringDiffer;
import com.selmetec.stats.GameAnalytics;
import com.selmetec.util.MoveTracker;
import com.selmetec.wallet.WalletManager;
import com.quatelio.wallet.model.Balance;

import java.util.List;

public class CheckersGameManager {

    private final CheckersGamePlay gamePlay;
    private final BoardViewCallbacks listener;
    private GameAnalytics stats;
    private Context context;

    public CheckersGameManager(BoardViewCallbacks listener, CheckersGamePlay gamePlay) {
        this.listener = listener;
        this.gamePlay = gamePlay;

        stats = GameAnalytics.getInstance();
    }

    public void submitGameResult(Position pos,String state){
        BoardLedController selmeTecBoardLedController = BoardLedController.getInstance();

        // The position's FEN and the state string go through the same encoder, so the diff
        // compares like with like. A non-empty diff result is shown on the board; an empty one
        // turns the lights off and signals a new game.
        String fen = FenCommandEncoder.getInstance().encodeFen(pos.toFen());
        String encodedState = FenCommandEncoder.getInstance().encodeState(state);
        List<Integer> fromMatrix = new StringDiffer().diffPositions(encodedState, fen);

        String squareString = MoveTracker.getInstance().toSquareString(fromMatrix);
        if(fromMatrix.size() > 0) {
            // setPosition receives the unencoded FEN alongside the square string built from the
            // diff.
            selmeTecBoardLedController.setPosition(squareString, pos.toFen(), null, null);
        } else {
            selmeTecBoardLedController.turnOffLedOnce();
            listener.onNewGame();
        }
    }

    // 1 = user won, -1 = user lost, 99 passes through, 1 maps to 0, anything else to 3
    public int resolveWinner(int position,CheckersGamePlay gamePlay){
        // The colour checks run first and read 0 and 2 from the user's side. A black user with
        // position 2 gets 1, and a white user with position 2 gets -1. Positions 99 and 1 match
        // none of those checks, so they fall through to their own branches, and a value such as 5
        // ends at 3.
        int winner;
        if((gamePlay.isUserWhite && position == 0) ||
                ( !gamePlay.isUserWhite && position == 2)){
            winner =  1;
        }
        else if((gamePlay.isUserWhite && position == 2) ||
                (!gamePlay.isUserWhite && position == 0)){
            winner = -1;
        }else if (position == 99){
            winner = 99;
        }
        else if (position == 1){
            winner = 0;
        }else{
            winner = 3;
        }
        return winner;
    }

    /**
     * True only for the two results that finish a capture. Capture results that grant an
     * additional move are excluded.
     */
    public boolean isCompletedCapture(BoardRules.MoveResult res) {
        return (res == BoardRules.MoveResult.COMPLETED_CAPTURE || res == BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE);
    }
    /**
     * ADDITIONAL_MOVE and PROMOTION_ADDITIONAL_MOVE also count as completed here. Any MoveResult
     * not listed, including null, returns false.
     */
    public boolean isCompletedMove(BoardRules.MoveResult res) {
        return (res == BoardRules.MoveResult.ADDITIONAL_MOVE ||
                res == BoardRules.MoveResult.COMPLETED ||
                res == BoardRules.MoveResult.COMPLETED_CAPTURE ||
                res == BoardRules.MoveResult.PROMOTION_ADDITIONAL_MOVE ||
                res == BoardRules.MoveResult.PROMOTION_COMPLETED ||
                res == BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE
        );
    }

    public void fetchWallet(Player user, Context context) {
        // Kept for startNewGame, which passes it to endSession. The wallet refresh also receives
        // it.
        this.context = context;
        WalletManager wm = WalletManager.getInstance();
        wm.refreshBalance(user, new WalletManager.WalletListener() {
            @Override
            public void onWallet(Balance balance) {
                // Coins and diamonds from the refreshed balance go to updateClocks on the
                // listener.
                listener.updateClocks(balance.getCoins(), balance.getDiamonds());
            }
        },context);
    }

    protected void saveGameState() {
        ChessAppUtils.logError("BF setgmStat");

        // The undo, hint and threat counts are reset to 0 on every save, whatever was recorded
        // before.
        stats.analytics.setChallengeId(gamePlay.challengeId);
        stats.analytics.setUndoCount(0);
        stats.analytics.setHintCount(0);
        stats.analytics.setThreatCount(0);
        ObjectMapper Obj = new ObjectMapper();
        String white = null;
        try {
            // Both players are serialized before either setter runs. If either one fails, both
            // JSON fields keep their previous values and only the stack trace is printed.
            white = Obj.writeValueAsString(gamePlay.white);
            String black = Obj.writeValueAsString(gamePlay.black);
            stats.analytics.setWhitePlayerJson(white);
            stats.analytics.setBlackPlayerJson(black);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    void startNewGame(int gameMode, int gameLevel) {

        // The flag follows the opponent's side: black's isWithSqf when the user plays white,
        // white's otherwise. Only a value of exactly 1 sets the flag to 1.
        if(gamePlay.isUserWhite){
            if(gamePlay.black.isWithSqf == 1){
                stats.analytics.setWithSelmeTec(1);
            }else{
                stats.analytics.setWithSelmeTec(0);
            }
        }else{
            if(gamePlay.white.isWithSqf == 1){
                stats.analytics.setWithSelmeTec(1);
            }else{
                stats.analytics.setWithSelmeTec(0);
            }
        }
        stats.analytics.setGameMode(gameMode);
        stats.analytics.setGameLevel(gameLevel);
        // The result text is cleared here. saveGameState then adds the challenge id, the reset
        // counters and the player JSON before the session ends.
        stats.analytics.setResultText("");
        saveGameState();
        stats.endSession(context, 13);
    }
}
