package com.dorvinex.chessapp.helper;

import com.dorvinex.chessmoves.model.Challenge;

import okhttp3.b0;
import okhttp3.f0;
import okhttp3.g0;
import okhttp3.z;

/**
 * Passes socket events to the listener. Each text message carries the stored time settings, and
 * the open event carries the challenge.
 */
public class ChallengeSocket extends g0
{
    private final ChallengeSocketListener listener;

    private final int timeControl;

    private final int increment;

    private final Integer blackTime;

    private final Integer whiteTime;

    private Challenge challenge;

    private f0 webSocket;

    private okhttp3.w client;

    private final int mode;

    public ChallengeSocket(int mode, int timeControl, int increment, Integer whiteTime, Integer blackTime, ChallengeSocketListener listener) {
        this.listener = listener;
        this.mode = mode;
        this.increment = increment;
        this.timeControl = timeControl;
        this.whiteTime = whiteTime;
        this.blackTime = blackTime;
    }


    @Override
    public void a(f0 webSocket, int code, String reason) {
        listener.onClosed(code, reason);
    }

    @Override
    public void b(f0 webSocket, int code, String reason) {
        listener.onClosing(code, reason);
    }


    @Override
    public void c(f0 webSocket, Throwable t, b0 response) {
        listener.onFailed(t, response);
    }


    @Override
    public void d(f0 webSocket, String text) {
        listener.onMessageReceived(text, mode, timeControl, increment, whiteTime, blackTime);
    }

    /**
     * Binary frames go to the superclass, not to the listener.
     */
    @Override
    public void e(f0 webSocket, okio.f bytes) {
        super.e(webSocket, bytes);
    }


    /**
     * connect sets challenge before creating the socket, so it is set when a socket opened through
     * connect fires this.
     */
    @Override
    public void f(f0 webSocket, b0 response) {
        listener.onOpened(webSocket, response, challenge);
    }


    public interface ChallengeSocketListener {
        void onMessageReceived(String message, int mode, int timeControl, int increment, Integer whiteTime, Integer blackTime);
        void onOpened(f0 webSocket, b0 response, Challenge challenge);
        void onClosed(int code, String reason);
        void onClosing(int code, String reason);
        void onFailed(Throwable t, b0 response);
    }

    /**
     * Does nothing before connect.
     */
    public void cancel() {
        if(webSocket != null) {
            webSocket.cancel();
        }
    }

    /**
     * Formats the socket URL with the first player's id. Each call creates a new client and
     * replaces webSocket without cancelling the earlier one.
     */
    public void connect(Challenge challenge) {
        this.challenge = challenge;
        z request = new z.a().j(String.format(NetworkHelper.getWebSocketUrl(),
                challenge.getP1().getPlayerId())).b();
        this.client = new okhttp3.w();
        webSocket = client.x(request, this);
        System.out.println("web socket = " + webSocket.toString());
    }
}
