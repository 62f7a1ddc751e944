/*
 * Runs a native UCI chess engine as a child process and caps its strength at a randomized Elo.
 * start2 launches the binary, starts a thread that reads engine output line by line, opens a
 * writer on the process input and sends uci. Replies flow through onEngineLine to the listener:
 * uciok triggers an initial Elo option and onReady, and each bestmove is passed on after a short
 * pause. quit clears the listener, shuts the engine down and marks it stopped, so the next
 * startSearch relaunches the process before sending the position and go command.
 */
package com.dorvinex.chessapp.engine;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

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
import java.util.Random;

public class EloLimitedEngine implements ChessEngine {

    public static final String TAG = "e";

    protected OutputStream outputStream;
    protected InputStream inputStream;
    protected InputStream errorStream;
    protected BufferedWriter writer;
    /**
     * Active listener. quit sets it to null so later engine output is ignored, and start2 restores
     * it from engineListener.
     */
    private SkillLevelEngine.EngineListener listener;
    private final SkillLevelEngine.EngineListener engineListener;
    private File engineFile;
    private Process process;
    /**
     * Candidate offsets added to the requested rating. setEloLimit picks one at random on each
     * call.
     */
    private int[] eloOffsets = {25,50,100,200, -200,-100,-50,-25};
    /**
     * Set to true by quit, which makes startSearch relaunch the process. It starts false, so
     * start2 must be called before the first search.
     */
    private boolean stopped;

    private String moveTimeCommand = "movetime 1000";


    public EloLimitedEngine(Context context, SkillLevelEngine.EngineListener listener) {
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
     * Destroys the process first, then closes and nulls each stream so sendCommand's writer check
     * treats the engine as gone. It is synchronized because sendCommand can also reach it from the
     * output reader thread.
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
     * Runs on the output reader thread, so listener callbacks arrive there and the 500 ms sleep
     * delays reading further lines. A bestmove that is missing or the literal text null is
     * dropped.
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
                // Sends an initial rating of 600 once the engine confirms UCI mode, before the
                // listener is told it is ready.
                setOption("UCI_Elo ", "600");
                // Copied to a local so that quit nulling the field on another thread cannot clear
                // it between the check and the call.
                final SkillLevelEngine.EngineListener readyListener = listener;
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        }
    }

    /**
     * Prefixes the event with UCIENG and records it in both ErrorLog2 and the app error log.
     */
    private static void logEvent(final String companyName, final String packageName,
                                 final String eventName) {
        final String event = "UCIENG " +  eventName;
        ErrorLog2.getInstance().logEntry(companyName, packageName, event);
        ChessAppUtils.logError(event);
    }

    /**
     * Strength here comes only from setEloLimit, so skill levels have no effect.
     */
    @Override
    public void setSkillLevel(int level) {

    }

    @Override
    public void setEloLimit(int elo) {
        // randomize the strength around the requested rating
        int offsetIndex=new Random().nextInt(eloOffsets.length);
        setOption("UCI_LimitStrength ",Boolean.TRUE);
        setOption("UCI_Elo ",elo+eloOffsets[offsetIndex]);
    }

    @Override
    public void startSearch(final String setPosCommand, final int depth, final int timeLeft) {
        // Relaunches after quit. start2 already sends uci, it is sent once more here, and the 200
        // ms sleep gives the engine time to answer before the position arrives. If the relaunch
        // throws, the exception is only printed, and with no writer the commands below return
        // false.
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
            // Otherwise any search still running is stopped before the new position is set.
            sendStop();
        }
        sendCommand(setPosCommand);
        sendGo(depth,timeLeft);
    }

    public void quit() {
        // Cleared first so a bestmove produced by the stop below is not delivered.
        listener = null;
        sendStop();
        sendCommand("quit");
        closeStreams();
        stopped=true;
    }

    public void start2() throws IOException {
        // Merges stderr into stdout, so all engine text reaches the output reader and
        // getErrorStream yields an empty stream.
        process = new ProcessBuilder(engineFile.getAbsolutePath()).redirectErrorStream(true).start();

        if (process != null) {
            stopped=false;
            // Restores the listener that quit cleared.
            listener = engineListener;
            // The readers start before the writer exists. The uciok reply can only come after uci
            // is sent below.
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
                        // With the streams merged, this stream ends at once and the thread exits.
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
     * Returns true only when the line was written and flushed. Returns false when no writer
     * exists, which is before start2 or after closeStreams. A write failure logs the error and
     * tears down the process and streams.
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
            Log.e(TAG, engineFile.getName() + ": Some error occurred while sending message to engine: "+e.getMessage());
            closeStreams();
        }
        return b;
    }

    public void setOption(final String key, final Object value) {
        // Builds a UCI setoption line. The value is formatted with toString, so Boolean.TRUE
        // becomes true.
        sendCommand(String.format("setoption name %s value %s", key, value));
    }

    protected void sendGo(final int depth, final int timeLeft) {
        final String goCommand;
        // With no clock, the engine searches a fixed 300 ms and depth is ignored. Otherwise both
        // sides get timeLeft ms plus 200 ms increments, so 60000 gives go wtime 60000 btime 60000
        // winc 200 binc 200.
        if (timeLeft == 0) {
            goCommand = "go movetime 300";
        } else {
            goCommand =  "go wtime" + " " + timeLeft + " btime "+ timeLeft + " winc 200"+" binc 200";

        }
        sendCommand(goCommand);
    }

    public void sendStop() {
        sendCommand("stop");

    }
}
