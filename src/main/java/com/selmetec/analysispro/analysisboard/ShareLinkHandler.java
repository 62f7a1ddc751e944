/*
 * Connects the analysis board to game-link uploads and small edits of the current game. createLink
 * starts a GameUploadTask with this object as its result listener, and onResult reports the
 * outcome back through the BoardCallback given at construction. Every other method works on a game
 * through GameHelper or the game itself.
 */
package com.selmetec.analysispro.analysisboard;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import galtetix.position.Position;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.analysispro.share.GameUploadTask;
import com.selmetec.chess.R;

public class ShareLinkHandler implements GameUploadTask.ResultListener {

    private static final String TAG = "b";
    private final BoardCallback listener;

    public ShareLinkHandler(BoardCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs when the upload task delivers its result. Loading is turned off before the result is
     * checked, so the spinner stops on failure too. A null id means the upload failed and shows an
     * error message. Otherwise the id is stored on the current game under the tag "ATGameId"
     * before the callback is told about the link.
     */
    @Override
    public void onResult(String gameId) {
        Log.d(TAG, "game link created: " + gameId);
        if(listener != null) {
                listener.setLoading(false);
                if(gameId != null) {
                    GameHelper.currentGame.setTag("ATGameId", gameId);
                    listener.onGameLinkCreated(gameId);
                }
                else {
                    listener.showError(R.string.game_link_creation_error);
                }
        }
    }

    public void saveGame(galtetix.game.Game currentGame) {
        GameHelper.deleteLastMove(currentGame);
    }

    public void copyGame(galtetix.game.Game currentGame) {
        GameHelper.stepBack(currentGame);
    }

    public void clearGame(galtetix.game.Game currentGame) {
        currentGame.clearMoves();
    }

    public void createLink(String gameId) {
        // A null or empty id returns at once, with no loading shown and no upload started.
        if(!TextUtils.isEmpty(gameId)) {
            listener.setLoading(true);
            //Create a game link, with the user id if logged in
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Stays null when nobody is signed in, so the upload then carries no user id.
            String firebaseId = null;
            if(user != null) {
                firebaseId = user.getUid();
            }
            GameUploadTask uploadTask = new GameUploadTask(this);
            // SERIAL_EXECUTOR runs uploads one at a time, in the order they were submitted.
            uploadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,gameId,firebaseId);
        }
    }

    /**
     * isMate() is checked before isStalemate(), so at most one result message is shown.
     */
    public void checkGameResult() {
        Position position = GameHelper.currentGame.getCurrentPosition();
        if(position.isMate()) {
            listener.showError(R.string.result_checkmate);
        }
        else if(position.isStalemate()) {
            listener.showError(R.string.result_stalemate);
        }
    }
}
