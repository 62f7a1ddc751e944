/*
 * Owns the external engine process. launch starts the binary with its error output merged into
 * standard output, starts one thread that reads output lines and passes each to the
 * AnalysisCallback and another that drains the error stream, then opens a buffered writer and
 * sends uci. sendCommand writes one flushed line; a write failure runs cleanUp, which destroys the
 * process, closes the streams and sets finished, the flag AnalysisEngine checks before
 * relaunching. Each reader thread holds its stream's lock for its whole read loop, and the close
 * methods take the same locks.
 */
package com.dorvinex.analysis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class EngineProcess {

    protected InputStream inputStream;
    protected InputStream errorStream;
    /**
     * False from launch until cleanUp sets it.
     */
    public boolean finished;
    public boolean running;
    protected OutputStream outputStream;
    protected BufferedWriter writer;
    protected Process engineProcess;
    private final Object errorLock = new Object();
    private final Object inputLock = new Object();
    /**
     * Set by cleanUp so a later write failure does not run it again.
     */
    private boolean cleanedUp;
    private final AnalysisCallback listener;

    private File engineFile;

    public EngineProcess(AnalysisCallback listener) {
        this.listener = listener;
    }

    private void destroyProcess() {
        if (engineProcess != null) {
            log(engineFile.getName() + ": Destroying engine process ");
            engineProcess.destroy();
            engineProcess = null;
        } else {
            log(engineFile.getName() + ": engineProcess is already null");
        }
    }

    /**
     * The process is destroyed before the streams are closed: its exit ends the reader loop, which
     * releases the inputLock that closeInputStream waits for. An IOException while closing skips
     * the remaining closes but still marks the process finished.
     */
    private void cleanUp() {
        log(engineFile.getName() + ": Cleaning engine ");
        destroyProcess();
        try {
            closeInputStream();
            closeErrorStream();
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

        log(engineFile.getName() + ": Done cleaning");
        finished = true;
        cleanedUp = true;
    }

    private void closeErrorStream() throws IOException {
        synchronized (errorLock) {
            if (errorStream != null) {
                errorStream.close();
                errorStream = null;
            }
        }
    }

    private void closeInputStream() throws IOException {
        synchronized (inputLock) {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        }
    }

    /**
     * Because launch merges error output into standard output, this stream carries nothing
     * separate and the loop reaches end of stream at once.
     */
    private void readErrorStream() {
        log(engineFile.getName() + ":processerrorStream, engineProcess " + engineProcess);
        if (engineProcess != null) {
            errorStream = engineProcess.getErrorStream();
            if (errorStream != null) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream),
                            8192);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log("engine: " + line);
                    }
                } catch (IOException e) {
                    log(engineFile.getName()
                            + ": Some error occurred while processing error stream");
                }
                log(engineFile.getName() + ": Done reading error stream " + engineFile.getName());
            } else {
                log(engineFile.getName()
                        + ": Errorstream is null, could not read from engine process");
            }
        } else {
            log(engineFile.getName() + ": Engine process is null");
        }
    }

    /**
     * Runs on the reader thread, so the callback, and with it AnalysisEngine.parseLine, runs there
     * too. The loop ends when the process closes its output; an IOException is logged and also
     * ends it.
     */
    private void readEngineOutput() {
        if (engineProcess != null) {
            inputStream = engineProcess.getInputStream();
        }
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);// 8k
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    log(engineFile.getName() + ":" + line);
                    listener.onEngineLine(line);
                }
            } catch (IOException e) {
                log(engineFile.getName()
                        + ": Some error occurred while processing message from engine");
                e.printStackTrace();
            }
        } else {
            log(engineFile.getName()
                    + ": Inputstream is null, could not read from engine process");
        }
    }

    private static void log(String text) {
        System.out.println(text);
    }

    public void destroy() {
        log("destroy engine");
        cleanUp();
    }

    /**
     * engineFile is set first because every log line uses it. An earlier process is destroyed
     * before the new one starts; an IOException from start reaches the caller before any thread or
     * writer exists.
     */
    public void launch(File file) throws IOException {
        engineFile = file;
        log("launch engineFile.getAbsolutePath() " + file.getAbsolutePath());

        if (engineProcess != null) {
            engineProcess.destroy();
        }
        engineProcess = new ProcessBuilder(file.getAbsolutePath()).redirectErrorStream(true)
                .start();

        log("engine Process " + engineProcess.toString());
        if (engineProcess != null) {
            finished = false;
            cleanedUp = false;
            log(engineFile.getName() + ": started engine process, process info "
                    + engineProcess.toString());
            // engine reader thread
            log(engineFile.getName() + ": started reader");
            new Thread() {
                @Override
                public void run() {
                    synchronized (inputLock) {
                        readEngineOutput();
                    }
                }
            }.start();

            // error reader so error stream does not hang
            new Thread() {
                @Override
                public void run() {
                    synchronized (errorLock) {
                        readErrorStream();
                    }
                }
            }.start();

            // On a first launch sendCommand finds no writer until this point and returns false.
            outputStream = engineProcess.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            log(file.getName() + ": process init done outwriter " + writer);
            listener.onEngineReady(1);
            // The engine answers with uciok, which arrives on the reader thread and which
            // AnalysisEngine forwards as onUciOk.
            sendCommand("uci");
        } else {
            log(file.getName() + ": Engine process is null");
            listener.onEngineReady(0);
        }
    }

    /**
     * Returns true only when the line was written and flushed; false when there is no writer, as
     * after cleanUp, or when writing fails, in which case running is cleared and cleanUp runs
     * once.
     */
    public boolean sendCommand(String string) {
        log(engineFile.getName() + ": UCI to engine command: " + string);
        boolean success = false;
        try {
            if (writer != null) {
                writer.write(string);
                writer.newLine();
                writer.flush();
                success = true;
            } else {
                log(engineFile.getName() + ": null out outwriter " + writer);
            }
        } catch (IOException e) {
            log(engineFile.getName()
                    + ": Some error occurred while sending message to engine: " + e.getMessage());
            running = false;
            if (!cleanedUp) {
                cleanUp();
            }
        }
        return success;
    }

    /**
     * Options go out in a fixed order. Threads, Hash and MultiPV are sent only when above zero,
     * Contempt 0 and Use NNUE are always sent, EvalFile only with NNUE on, SyzygyPath when
     * non-null, and UCI_Chess960 only when isFrc is true, so turning it off needs a separate
     * setChess960(false).
     */
    public void applyOptions(EngineOptions options) {
        if (options == null) {
            return;
        }
        if (options.numOfThreads > 0) {
            setOption("Threads", options.numOfThreads);
        }
        if (options.hash > 0) {
            setOption("Hash", options.hash);
        }
        if (options.multiPv > 0) {
            setOption("MultiPV", options.multiPv);
        }
        setOption("Contempt", 0);
        if (options.useNnue) {
            setOption("Use NNUE", true);
            setOption("EvalFile", options.evalFile);
        } else {
            setOption("Use NNUE", false);
        }
        if (options.syzygyPath != null) {
            setOption("SyzygyPath", options.syzygyPath);
        }
        if (options.isFrc) {
            setChess960(true);
        }
    }


    public void setChess960(boolean isFrc) {
        setOption("UCI_Chess960", isFrc);
    }

    /**
     * %s uses String.valueOf, so ("Hash", 64) gives "setoption name Hash value 64" and a boolean
     * gives true or false.
     */
    public void setOption(String configOption, Object value) {
        String option = String.format("setoption name %s value %s", configOption, value);
        log("setOption: command=" + option);
        sendCommand(option);
    }

    /**
     * running reports whether the go line was written, not whether the engine is searching.
     */
    public void startEngine(String workerId) {
        if (sendCommand(workerId)) {
            running = true;
        } else {
            running = false;
        }
        log("startEngine : " + engineFile.getName() + " isRunning " + running + " command "
                + workerId);
    }

    public void stopSearch() {
        // send command and check for false on null
        if (sendCommand("stop")) {
            running = false;
        }
    }
}
