/*
 * Runs a native UCI chess engine as a child process whose strength is set through the engine's
 * Skill Level option. start2 launches the binary, starts reader threads and sends uci.
 * onEngineLine answers uciok by turning off NNUE and calling onReady, and it forwards each
 * bestmove after a pause. quit clears the listener, stops and closes the process and sets stopped,
 * which startSearch checks to relaunch before sending the position and go command. The file also
 * declares the EngineListener callback interface that both process-based engines report to.
 */
package com.dorvinex.chessapp.engine;

import android.content.Context;
import android.os.SystemClock;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.message.ErrorLog2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SkillLevelEngine implements ChessEngine {
    protected OutputStream outputStream;
    protected InputStream inputStream;
    protected InputStream errorStream;
    protected BufferedWriter writer;
    /**
     * quit sets this to null so output after shutdown is ignored. start2 restores it from
     * engineListener.
     */
    private EngineListener listener;
    private final EngineListener engineListener;
    private File engineFile;
    private Process process;

    private String moveTimeCommand = "movetime 1000";
    /**
     * Set by quit. It starts false, so start2 must run before the first search.
     */
    private boolean stopped;

    public SkillLevelEngine(Context context, EngineListener listener) {
        engineFile = EngineUtil.getEngineLibFile(context);
        this.listener = listener;
        this.engineListener = listener;
    }

    private void stopProcess() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /**
     * Destroys the process, then closes and nulls each stream so sendCommand treats the engine as
     * gone. It is synchronized because sendCommand may also call it from the output reader thread.
     */
    private synchronized void closeStreams() {
        // stop process
        stopProcess();
        // close streams
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (errorStream != null) {
                errorStream.close();
                errorStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Called on the output reader thread, so callbacks arrive there and the 500 ms sleep holds up
     * further reading. A missing bestmove or the text null is not forwarded.
     */
    private void onEngineLine(final String line) {
        if (listener != null) {
            // bestmove h7h8q ponder g8g7
            if (line.startsWith("bestmove ")) {
                final String bestMove = EngineUtils.extractValue(line, "bestmove ");

                if (bestMove != null && !"null".equals(bestMove)) {
                    SystemClock.sleep(500);
                    if (listener != null) {
                        listener.onBestMove(bestMove);
                    }
                }
            } else if (line.startsWith("uciok")) {
                // Turns off NNUE evaluation as soon as UCI mode is confirmed, before reporting
                // ready.
                setOption("Use NNUE", "false");
                final EngineListener readyListener = listener;
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        }
    }

    private static void logEvent(final String companyName, final String packageName,
                                 final String eventName) {
        final String event = "UCIENG " +  eventName;
        ErrorLog2.getInstance().logEntry(companyName, packageName, event);
        ChessAppUtils.logError(event);
    }

    @Override
    public void setSkillLevel(int level) {
        // Level 5, for example, sends setoption name Skill Level value 5.
        setOption("Skill Level", level);

    }

    /**
     * This engine applies no rating limit.
     */
    @Override
    public void setEloLimit(int elo) {
    }

    @Override
    public void startSearch(final String setPosCommand, final int depth, final int timeLeft) {
        // Relaunches after quit. uci goes out a second time, and the 200 ms sleep gives the engine
        // time to reply. An IOException is only printed.
        if(stopped){
            try {
                start2();
                sendCommand("uci");
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            // Stops any running search before the new position is set.
            sendStop();
        }
        sendCommand(setPosCommand);
        sendGo(depth,timeLeft);
    }

    public void quit() {
        // Cleared first so the bestmove that stop may produce is dropped.
        listener = null;
        sendStop();
        sendCommand("quit");
        closeStreams();
        stopped=true;
    }

    public void start2() throws IOException {
        // stderr is merged into stdout, so the error reader sees an empty stream and ends.
        process = new ProcessBuilder(engineFile.getAbsolutePath()).redirectErrorStream(true).start();

        if (process != null) {
            stopped=false;
            listener = engineListener;
            startOutputReader();
            startErrorReader();
            outputStream = process.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            sendCommand("uci");
        } else {
            logEvent("A", "EN", "engineprocess null");
        }

    }

    public void startErrorReader() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                if (process != null) {
                    if (process != null) {
                        errorStream = process.getErrorStream();
                    }
                    if (errorStream != null) {
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream), 8192);
                        try {
                            // drain the error stream
                            while (reader.readLine() != null) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    protected void startOutputReader() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                if (process != null) {
                    inputStream = process.getInputStream();
                    if (inputStream != null) {
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                onEngineLine(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Returns true only after a successful write and flush, and false when there is no writer. An
     * IOException closes the process and streams without logging.
     */
    public boolean sendCommand(final String command) {
        boolean b = false;
        try {
            if (writer != null) {
                writer.write(command);
                writer.newLine();
                writer.flush();
                b = true;
            }
        } catch (IOException e) {
            closeStreams();
        }
        return b;
    }

    public void setOption(final String key, final Object value) {
        sendCommand(String.format("setoption name %s value %s", key, value));
    }

    protected void sendGo(final int depth, final int timeLeft) {
        final String goCommand;
        // With no clock, the search is bounded by depth, so depth 4 sends go depth 4. Otherwise
        // both clocks are set to timeLeft ms with 200 ms increments.
        if (timeLeft == 0) {
            goCommand = "go depth " + depth ;
        } else {
            goCommand =  "go wtime" + " " + timeLeft+ " btime "+ timeLeft + " winc 200"+" binc 200";

        }
        sendCommand(goCommand);
    }

    public void sendStop() {
        sendCommand("stop");

    }

    /**
     * Callbacks run on the engine's output reader thread. onReady follows uciok, and onBestMove
     * receives the move text, such as e2e4.
     */
    public interface EngineListener {
        void onReady();

        void onBestMove(String bestMove);

    }

}
