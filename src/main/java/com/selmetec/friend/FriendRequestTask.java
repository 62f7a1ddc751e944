/*
 * Runs one friend API call, chosen by an int action code, on a background thread and reports the
 * result to a FriendCallback on the main thread. Only action 1 can return a server ErrorResponse,
 * and an IOException from any call sets a failure flag instead. onPostExecute turns these into
 * onError or onRequestAccepted, rewriting the message for two known error codes.
 */
package com.selmetec.friend;

import android.content.Context;
import android.os.AsyncTask;

import com.selmetec.chess.R;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;

public class FriendRequestTask extends AsyncTask<Void, Void, ErrorResponse> {
    private final String playerId;
    private final String targetId;
    private final String targetName;
    private final FriendCallback callback;
    private final Context context;
    private final int action;
    /**
     * Set on the background thread and read in onPostExecute. AsyncTask makes doInBackground's
     * writes visible there.
     */
    private boolean failed;

    FriendApi service = new FriendApiImpl();

    public FriendRequestTask(final int action, final String playerId, final String targetId,
                             final String targetName, FriendCallback callback, Context context) {
        this.action = action;
        this.playerId = playerId;
        this.targetId = targetId;
        this.targetName = targetName;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected ErrorResponse doInBackground(Void... params) {
        ErrorResponse error = null;
        // Codes: 1 check status, 2 block, 3 cancel request, 4 remove friend, 5 send request, 6
        // unblock, 7 reject. Any other value calls nothing and later reports success.
        try {
            // only the first action reports its error response
            if (1 == action) {
                error = service.checkStatus(playerId, targetId);
            } else if (2 == action) {
                service.blockUser(playerId, targetId);
            } else if (3 == action) {
                service.cancelRequest(playerId, targetId);
            } else if (4 == action) {
                service.removeFriend(playerId, targetId);
            } else if (6 == action) {
                service.unblockUser(playerId, targetId);
            } else if (5 == action) {
                service.sendRequest(playerId, targetId);
            } else if (7 == action) {
                service.rejectRequest(playerId, targetId);
            }
        } catch (IOException e) {
            // error stays null here, so onPostExecute reaches the generic error branch.
            failed = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(ErrorResponse error) {
        super.onPostExecute(error);

        // Without a callback the result is dropped.
        if (callback != null) {
            if (error != null) {
                // Code 600 gets a message naming the target and 602 a blocked-opponent message.
                // Any other code keeps the server's message.
                if (error.getCode() == 600) {
                    error.setMessage(context.getString(R.string.already_friend_request_sent, targetName));
                } else if (error.getCode() == 602) {
                    error.setMessage(context.getString(R.string.add_friend_err_opp_blocked));

                }
                callback.onError(error);
            } else if (!failed) {
                // A null error counts as success unless the request threw.
                callback.onRequestAccepted();
            } else {
                // An IOException is reported with the generic error string.
                callback.onError(new ErrorResponse().setMessage(context.getString(R.string.error)));
            }
        }
    }
}
