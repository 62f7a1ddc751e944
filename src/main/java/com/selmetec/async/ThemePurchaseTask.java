package com.selmetec.async;

import android.os.AsyncTask;

import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;

/**
 * Sends the request selected by the action in the background and notifies the listener of the
 * result.
 */
public class ThemePurchaseTask extends AsyncTask<Void, Void, ErrorResponse> {

    private final String email, password;
    private final AuthRequest request;
    private final ThemePurchaseListener listener;

    /**
     * 2 calls changePassword and 1 calls updateProfile. Any other value makes no request.
     */
    int action;

    /** The callback invoked with the server's response. */
    public interface ThemePurchaseListener {
        /** Called with the server's response.
         *
         * @param errorResponse The response of the request.
         */
        void onThemePurchaseResponse(ErrorResponse errorResponse);
    }

    /**
     * @param listener The listener to receive a callback when this task is finished or null if
     *     the caller is not interested.
     * @param action 2 for {@link GameServerApi#changePassword}, 1 for {@link GameServerApi#updateProfile}.
     */

    public ThemePurchaseTask(String email, String password, AuthRequest request,
                             ThemePurchaseListener listener, int action) {
        this.email = email;
        this.password = password;
        this.request = request;
        this.listener = listener;
        this.action = action;
    }

    @Override
    protected ErrorResponse doInBackground(Void... params) {
        // This starts as an empty ErrorResponse. An unknown action or an IOException therefore
        // delivers this default object, not null.
        ErrorResponse error = new ErrorResponse();
        try {
            if (action == 2) {
                error = GameServerApi.changePassword(email, password, request);
            } else if (action == 1) {
                error = GameServerApi.updateProfile(email, password, request);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }

    @Override
    protected void onPostExecute(ErrorResponse errorResponse) {
        super.onPostExecute(errorResponse);
        // onPostExecute runs on the main thread. The listener may be null, in which case the
        // result is dropped.
        if (listener != null) {
            listener.onThemePurchaseResponse(errorResponse);
        }
    }
}
