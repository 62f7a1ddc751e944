/*
 * Runs one game server call off the main thread and reports the outcome back on the main thread.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.os.AsyncTask;

import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.VideoSession;

import java.io.IOException;

public class VideoSessionTask extends AsyncTask<Void, Void, VideoSession> {

    private final String playerId;
    private final String requestId;
    private final VideoSessionCallback callback;
    private final int requestType;

    /**
     * requestId holds the opponent's id for type 1 and the call request id for the other types.
     */
    public VideoSessionTask(VideoSessionCallback callback, String playerId, String requestId,int type) {
        this.playerId = playerId;
        this.requestId = requestId;
        this.callback = callback;
        this.requestType = type;
    }

    /**
     * Type 1 returns the server's session directly, which may be null. Types 2, 3 and 4 call
     * clearNotifications, removeFriend and cancelInvite respectively, then return a new empty
     * VideoSession, as an unknown type also does. An IOException in any type returns null.
     */
    @Override
    protected VideoSession doInBackground(Void... params) {
        VideoSession session = null;

        try {
            if(1 == requestType){
                return GameServerApi.fetchVideoSession(playerId, requestId);
            } else if(2 == requestType){
                GameServerApi.clearNotifications(playerId, requestId);
            }
            else if(3 == requestType){
                GameServerApi.removeFriend(playerId, requestId);
            }
            else if(4 == requestType){
                GameServerApi.cancelInvite(playerId, requestId);
            }
            session = new VideoSession();

        } catch (IOException e) {
        }
        return session;
    }

    /**
     * Runs on the main thread. Only a result that carries a session id is reported as ready; a
     * null result, such as after an IOException, goes to onSessionFailed.
     */
    @Override
    protected void onPostExecute(VideoSession session) {
        if (session != null && session.getSession() != null) {
            callback.onSessionReady(session);
        } else {
            callback.onSessionFailed();
        }
    }

    public interface VideoSessionCallback {
        void onSessionReady(VideoSession session);

        void onSessionFailed();
    }
}
