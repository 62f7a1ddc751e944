// Stand-in for OpenTok (not served here): sessions of one id meet in-process; connect/publish report through the listeners on the main thread (no media, no network).
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();

    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener listener;
    private boolean connected;
    private PublisherKit publisher;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    public void connect(String token) {
        handler.post(() -> {
            if (token == null || token.isEmpty()) {
                if (listener != null) listener.onError(this, new OpentokError("Invalid token"));
                return;
            }
            List<Session> others;
            synchronized (CONNECTED) {
                List<Session> list = CONNECTED.computeIfAbsent(sessionId, k -> new ArrayList<>());
                others = new ArrayList<>(list);
                list.add(this);
            }
            connected = true;
            if (listener != null) listener.onConnected(this);
            for (Session other : others) {
                if (other.publisher != null && listener != null) listener.onStreamReceived(this, other.publisher.stream);
            }
        });
    }

    public void disconnect() {
        handler.post(() -> {
            if (!connected) return;
            if (publisher != null && publisher.listener != null) publisher.listener.onStreamDestroyed(publisher, publisher.stream);
            for (Session other : leave()) {
                if (publisher != null && other.listener != null) other.listener.onStreamDropped(other, publisher.stream);
            }
            publisher = null;
            connected = false;
            if (listener != null) listener.onDisconnected(this);
        });
    }

    private List<Session> leave() {
        synchronized (CONNECTED) {
            List<Session> list = CONNECTED.get(sessionId);
            list.remove(this);
            return new ArrayList<>(list);
        }
    }

    public void publish(PublisherKit publisher) {
        handler.post(() -> {
            if (!connected) {
                if (publisher.listener != null) publisher.listener.onError(publisher, new OpentokError("Session is not connected"));
                return;
            }
            this.publisher = publisher;
            publisher.stream = new Stream(this);
            if (publisher.listener != null) publisher.listener.onStreamCreated(publisher, publisher.stream);
            List<Session> others;
            synchronized (CONNECTED) {
                others = new ArrayList<>(CONNECTED.get(sessionId));
            }
            for (Session other : others) {
                if (other != this && other.listener != null) other.listener.onStreamReceived(other, publisher.stream);
            }
        });
    }

    /**
     * When connected this does nothing: no subscriber stream is started or reported, unlike
     * OpenTok, which subscribes to the stream.
     */
    public void subscribe(SubscriberKit subscriber) {
        if (!connected && listener != null) handler.post(() -> listener.onError(this, new OpentokError("Session is not connected")));
    }

    /**
     * Empty here, as is onResume; in OpenTok these pause and resume video for the session's
     * publishers and subscribers.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and API key are ignored; only the session id is kept.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
