/*
 * Starts the game server requests for a video call, each as a VideoSessionTask on the thread pool
 * with a type code: 1 to start, 2 to decline, 3 to accept and 4 to end. Results go to the callback
 * passed in.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.os.AsyncTask;

public class VideoSessionService {

    private static VideoSessionService instance;

    public static VideoSessionService getInstance() {
        if (instance == null) {
            instance = new VideoSessionService();
        }

        return instance;
    }

    /**
     * If either id is null, no task runs and the callback is never called; the same holds for
     * endCall and declineCall.
     */
    public void acceptCall(String playerId,String videoRequestId, VideoSessionTask.VideoSessionCallback callback) {
        if (playerId != null && videoRequestId != null) {

            new VideoSessionTask(callback, playerId, videoRequestId, 3).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    public void endCall(String playerId,String videoRequestId, VideoSessionTask.VideoSessionCallback callback) {
        if (playerId != null && videoRequestId != null) {

            new VideoSessionTask(callback, playerId, videoRequestId, 4).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Unlike the other methods, this has no null check, and its second id is the opponent's player
     * id rather than a request id.
     */
    public void startSession(String localPlayerId, String opponentPlayerId, VideoSessionTask.VideoSessionCallback callback) {
        new VideoSessionTask(callback, localPlayerId, opponentPlayerId, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void declineCall(String playerId,String videoRequestId, VideoSessionTask.VideoSessionCallback callback) {
        if (playerId != null && videoRequestId != null) {

            new VideoSessionTask(callback, playerId, videoRequestId, 2).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }
}
