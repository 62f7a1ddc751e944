package com.dorvinex.chessapp.engine.cloudengine;

import android.content.Context;
import android.os.Handler;

import com.dorvinex.chessapp.engine.ChessEngine;
import com.dorvinex.chessapp.engine.EngineUtils;
import com.dorvinex.chessapp.engine.SkillLevelEngine;

import java.io.IOException;

public class CloudEngine implements CloudSocket.CloudSocketListener, ChessEngine {
        // Handler bound to the main thread
        private final Handler handler;

        // WebSocket used to communicate with the cloud-hosted engine
        private CloudSocket socket;

        // Listener to receive engine events (like when engine is ready or returns a move)
        private SkillLevelEngine.EngineListener callback;

        // Stores the current skill level
        private int skillLevel;

        public CloudEngine(SkillLevelEngine.EngineListener callback, Context context) {
                this.callback = callback;
                this.handler = new Handler(context.getMainLooper());
        }

        @Override
        public void onLine(String line) {
                if (line.startsWith("bestmove ")) {
                        String bestMove = EngineUtils.extractValue(line, "bestmove ");
                        System.out.println("best move " + bestMove);
                        callback.onBestMove(bestMove);
                } else if (line.startsWith("uciok")) {
                        callback.onReady();
                }
        }

        @Override
        public void onConnected() {
                if (callback != null) {
                        callback.onReady();
                }
        }

        // Starts the connection to the cloud engine
        // "12345678" is the hardcoded pid sent to the server
        public void connect() {
                socket = new CloudSocket();
                socket.setListener(this);
                socket.connect("12345678");
        }

        @Override
        public void setSkillLevel(int level) {
                skillLevel = level; // Store the skill level, to be used when starting search
        }

        @Override
        public void setEloLimit(int rating) {
        }

        @Override
        public void startSearch(String fen, int depth, int moveTimeMillis) {
                if (socket != null) {
                        String goCmd = "go depth " + depth;
                        String skillCmd = "setoption name Skill Level value " + skillLevel;

                        // Build message to send all UCI commands over WebSocket
                        // Format: "skill|fen-position|go-command"
                        String message = skillCmd + "|" + fen + "|" + goCmd;

                        socket.send(message);
                }
        }


        @Override
        public void quit() {
                socket.disconnect();
        }

        @Override
        public void start2() throws IOException {
                connect();
        }
}
