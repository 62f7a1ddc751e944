/*
 * Wraps an OkHttp web socket for one challenge and passes its events to a ChallengeSocketListener.
 * connect stores the challenge and builds the URL by formatting the web socket URL with the first
 * player's id. It then opens a new client and socket, with this object as the socket's listener.
 * Each text message is forwarded along with the mode and time settings fixed at construction, and
 * the open event carries the challenge that connect stored.
 */
package com.dorvinex.chessapp.helper;

import com.dorvinex.chessmoves.model.Challenge;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class ChallengeSocket extends WebSocketListener
{
    private final ChallengeSocketListener listener;

    private final int timeControl;

    private final int increment;

    private final Integer blackTime;

    private final Integer whiteTime;

    private Challenge challenge;

    private WebSocket webSocket;

    private OkHttpClient client;

    private final int mode;

    /**
     * The constructor takes whiteTime before blackTime, and onMessage passes them to the listener
     * in that same order.
     */
    public ChallengeSocket(int mode, int timeControl, int increment, Integer whiteTime, Integer blackTime, ChallengeSocketListener listener) {
        this.listener = listener;
        this.mode = mode;
        this.increment = increment;
        this.timeControl = timeControl;
        this.whiteTime = whiteTime;
        this.blackTime = blackTime;
    }


    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        listener.onClosed(code, reason);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        listener.onClosing(code, reason);
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        listener.onFailed(t, response);
    }


    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Every text frame carries the same construction-time values, so the listener can act on a
        // message without querying this object.
        listener.onMessageReceived(text, mode, timeControl, increment, whiteTime, blackTime);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames go only to the base class and never reach the listener.
        super.onMessage(webSocket, bytes);
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // challenge is set in connect before newWebSocket is called, so it is already present when
        // the socket opens.
        listener.onOpened(webSocket, response, challenge);
    }


    public interface ChallengeSocketListener {
        void onMessageReceived(String message, int mode, int timeControl, int increment, Integer whiteTime, Integer blackTime);
        void onOpened(WebSocket webSocket, Response response, Challenge challenge);
        void onClosed(int code, String reason);
        void onClosing(int code, String reason);
        void onFailed(Throwable t, Response response);
    }

    public void cancel() {
        // Before connect runs, webSocket is null and cancel does nothing.
        if(webSocket != null) {
            webSocket.cancel();
        }
    }

    public void connect(Challenge challenge) {
        this.challenge = challenge;
        Request request = new Request.Builder().url(String.format(NetworkHelper.getWebSocketUrl(),
                challenge.getP1().getPlayerId())).build();
        // Each call to connect creates a new client and replaces the stored socket.
        this.client = new OkHttpClient();
        webSocket = client.newWebSocket(request, this);
        System.out.println("web socket = " + webSocket.toString());
    }
}
