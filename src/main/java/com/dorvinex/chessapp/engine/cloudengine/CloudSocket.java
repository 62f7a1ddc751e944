package com.dorvinex.chessapp.engine.cloudengine;

import com.dorvinex.chessapp.helper.NetworkHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * CloudSocket is a WebSocket client that connects to a cloud-hosted chess engine server.
 * <p>
 * It helps send UCI commands and receive responses (like best moves) from the server.
 */
public class CloudSocket extends WebSocketListener {

        private OkHttpClient client;           // OkHttp WebSocket client
        private WebSocket webSocket;

        // Used to notify the app when certain WebSocket events happen
        private CloudSocketListener listener;

        // Used to reconnect if the connection fails or closes unexpectedly
        private String pid;

        // Called when the WebSocket connection opens
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
                listener.onConnected();
        }

        // Called when a message (UCI command) is received from the server
        @Override
        public void onMessage(WebSocket webSocket, String text) {
                listener.onLine(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {

        }

        // Called when the WebSocket is in the process of closing
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
        }


        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
                if (code != 1000) {
                        connect(pid); // reconnect on abnormal close
                }
        }

        // Called when the WebSocket encounters an error
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connect(pid); // reconnect
        }

        // cleanly disconnect the WebSocket
        public void disconnect() {
                webSocket.close(1000, "game over manual disconnect");
        }

        // Connects to the WebSocket server using the provided pid
        public void connect(String pid) {
                this.pid = pid;
                client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(NetworkHelper.resolveUrl(String.format("ws://203.0.113.10:8080/cloudengines/cews?pid=%s", pid)))
                        .build();
                webSocket = client.newWebSocket(request, this);
        }

        // Sends a message (UCI command) to the server
        void send(String uciCommand) {
                if (webSocket != null) {
                        webSocket.send(uciCommand);
                }
        }

        // Sets a listener to receive WebSocket events
        void setListener(CloudSocketListener listener) {
                this.listener = listener;
        }

        public interface CloudSocketListener {
                void onLine(String text); // Called when a message is received

                void onConnected(); // Called when the connection is established
        }
}
