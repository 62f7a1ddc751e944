package com.selmetec.analysispro.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import galtetix.position.Position;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.AnalysisCallback;
import com.dorvinex.analysis.EngineOptions;
import com.dorvinex.analysis.EngineProcess;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.PgnUtils;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.chess.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Hold sequence of operations necessary to use the engine for analysis
 * and deliver score and pv to the provided GUI handler.
 *
 */
public class EngineController implements AnalysisCallback {

    public boolean stopped;

    /** Engine options parsed from the engine's id/option lines. */
    public  String engineName;
    public  String hashOption;
    protected boolean multiPvSupported;

    /** Handler that passes engine output lines to processUciLine. */
    private final EngineHandler handler;

    public String depth = "";
    public String scoreText = "";

    /** Current analysis position metadata. */
    private int ply;
    protected Position position;
    protected boolean mateFound;

    /** Scratch buffers reused while parsing to avoid re-allocation. */
    StringBuilder scoreBuilder;
    StringBuilder csvBuilder;
    StringBuilder pvBuffer = new StringBuilder();

    public  List<String> csvLines;
    private final Context context;
    public String mateScore = "";
    volatile int currentPvIndex = 0;

    /** Low-level engine process wrapper. */
    private final EngineProcess engine;

    /** State snapshots and outgoing PV lines. */
    public  volatile String cpScore = "";
    String pvLine = "";
    public long nodesPerSecond = 0L;

    /** Display / analysis options for formatting. */
    public int multiPv = 1;
    public List<String> pvScores = new ArrayList<>(1);
    public List<String> pvMoves = new ArrayList<>(1);

    /** Currently active engine file/id. */
    private int engineId;
    public File engineFile;

    /** Handler used to send info/bestmove/score messages to the game UI. */
    protected final Handler uiHandler;

    /**
     * Builds the controller and launches the engine at once. If the launch throws IOException it
     * is only logged, so the object still exists without a running engine.
     */
    public EngineController(Context context, String engine, Handler uiHandler) {
        AppUtils.logIfEnabled("EC " + engine + " cpu " + AppUtils.getAbi());
        this.context = context;
        scoreBuilder = new StringBuilder(10);
        csvBuilder = new StringBuilder(10);
        handler     = new EngineHandler(this);
        this.engine = new EngineProcess(this);

        // One empty slot per list matches the initial multiPv of 1.
        pvScores.add("");
        pvMoves.add("");

        this.uiHandler = uiHandler;

        // Resolve the engine binary. Stockfish library names are handled by
        // EngineUtil; others are looked up inside our internal files dir.
        File engineFile;
        // A name like "libstockXYZ.so" is resolved by EngineUtil. A name containing a separator is
        // used as a path. Any other name is relative to the app's files dir.
        if (isStockfishLib(engine)) {
            engineFile = EngineUtil.getEngineLibFile(context);
        } else {
            if (engine.contains(File.separator)) {
                engineFile = new File(engine);
            } else {
                engineFile = new File(context.getFilesDir(), engine);
            }
        }

        this.engineFile = engineFile;

        try {
            this.engine.launch(engineFile);
        } catch (IOException e) {
            AppUtils.logIfEnabled("EC ex: " + e.getMessage());
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppUtils.logIfEnabled("stacktrace:" + errors.toString());
        }
    }

    // =========================================================================
    // Formatting helpers
    // =========================================================================

    /**
     * Colour values compared against the position's {@code getToPlay()} in
     * {@link #formatScore(float, int)}, {@link #normalizeScore(float, int)},
     * {@link #evaluateScore(String, Position)} and {@link #formatMate(String, Position)}.
     */
    private static final int WHITE          = 0;
    private static final int BLACK          = 1;
    private static final String KEY_PV = "pv";
    private static final String KEY_PV_SPACED = " " + KEY_PV + " ";

    /**
     * Boxes the score as a Double in msg.obj under what = 20. Nothing is sent when there is no UI
     * handler or BoardController.enabled is false.
     */
    private void sendScore(double score) {
        if (uiHandler != null && BoardController.enabled) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = score;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Tags the status message with engineId in arg2 so the UI can tell engines apart.
     */
    private void sendEngineStatus() {
        if (uiHandler != null && BoardController.enabled) {
            Message engineCheck = Message.obtain();
            engineCheck.what = 3;
            engineCheck.arg2 = engineId;
            uiHandler.sendMessage(engineCheck);
        }
    }

    /**
     * Convert a score to a value for the score display: a mated position
     * gives -100 or 100 depending on the side, otherwise the score is
     * multiplied by 100.
     */
    private double evaluateScore(String out, Position position) {
        // The text is parsed before the isMate() check, so non-numeric input throws even when the
        // fixed ±100 would be used. Example: "3" gives 300.0 and "-2" gives -200.0.
        double evaluatedScore = 0.0;
        double score = Double.parseDouble(out);
        if (position.isMate()) {
            if (position.getToPlay() == WHITE) {
                evaluatedScore = -1 * 100;
            } else {
                evaluatedScore = 1 * 100;
            }
        } else {
            evaluatedScore = 100 * score;
        }
        return evaluatedScore;
    }

    /**
     * Format a pawn-unit score as a display string, flipping its sign
     * when {@code orientation} is {@link #BLACK}.
     */
    private String formatScore(float score, int orientation) {
        // Example: 0.35 with BLACK gives "-0.35", and -1.2 gives "1.2". An input of 0.0 with BLACK
        // gives "-0.0".
        String formattedScore = String.valueOf(score);
        if (orientation == BLACK) {
            if (score < 0) {
                formattedScore = String.valueOf(Math.abs(score));
            } else {
                formattedScore = "-" + Math.abs(score);
            }
        }
        return formattedScore;
    }

    /** @see #formatScore(float, int) */
    private double normalizeScore(float score, int orientation) {
        // Same sign flip as formatScore, but returned as a number for the score bar. Example: 0.35
        // with BLACK gives -0.35.
        double returnScore = score;
        if (orientation == BLACK) {
            if (score < 0) {
                returnScore = Math.abs(score);
            } else {
                returnScore = -1 * Math.abs(score);
            }
        }
        return returnScore;
    }

    /**
     * Whether the given name refers to a bundled Stockfish library
     * rather than an engine file.
     */
    public static boolean isStockfishLib(String fileName) {
        // Example: "libstockfish.so" matches. fileName must be non-null.
        return fileName.startsWith("libstock")  &&   fileName.endsWith(".so");
    }

    /**
     * Return at most the first two whitespace-separated tokens that follow
     * {@code key}, or those of the whole line if {@code key} is absent.
     */
    public static String tokensAfter(String line, String key) {
        // The key is matched as a plain substring. Example: "id name Foo Bar Baz" with " name "
        // gives "Foo Bar", with the trailing space trimmed.
        int start = line.indexOf(key);
        String rest = start != -1 ? line.substring(start + key.length()) : line;
        StringTokenizer tokenizer = new StringTokenizer(rest);
        StringBuilder result = new StringBuilder();
        int count = 0;
        while (tokenizer.hasMoreElements()) {
            result.append((String) tokenizer.nextElement());
            result.append(' ');
            if (++count == 2) {
                break;
            }
        }
        return result.toString().trim();
    }

    private void onUciOk() { }

    // =========================================================================
    // Engine stdout parsing
    // =========================================================================

    /**
     * Parse one line emitted by the engine, extracting
     * score/mate/pv/depth/nps/multipv/cp from "info" lines, and
     * reacting to id/option/uciok lines.
     *
     * @param line one line of UCI output.
     */
    private void processUciLine(String line) {

        // Skipped lines still go through resetOneLine, so no per-line value from an earlier line
        // survives.
        if (TextUtils.isEmpty(line) || GameHelper.currentGame == null || GameHelper.currentGame.getCurrentPosition().isMateOrStalemate()) {
            resetOneLine();
            return;
        }

        String fen = null;

        if (position != null) {
             fen = position.toFen();
        }

        // -----------------------------------------------------------------
        // INFO lines -- scores, moves, depth, nps, multipv rollups.
        // -----------------------------------------------------------------
        if (line.startsWith("info")) {
            if (line.contains(KEY_PV_SPACED)) {
                // latest pv line index - based on multipv display order

                String mpvStr = extractValue(line, " multipv ");
                if (!TextUtils.isEmpty(mpvStr)) {
                    // UCI multipv is 1-based and the lists are 0-based, so "multipv 3" goes to
                    // slot 2. A missing multipv means slot 0.
                    currentPvIndex = Integer.parseInt(mpvStr) - 1;
                } else {
                    currentPvIndex = 0;
                }

                // Adding 4, the length of " pv ", keeps only the moves. Example: "info depth 10 pv
                // e2e4 e7e5" gives "e2e4 e7e5".
                pvLine = line.substring(line.indexOf(KEY_PV_SPACED) + 4);
                if (!TextUtils.isEmpty(pvLine) && !"NULL".equals(pvLine.toUpperCase())) {

                    // pvBuffer holds the move text built from the current FEN and ply. It is
                    // cleared again in resetOneLine.
                    pvBuffer = GameHelper.appendMovesText(pvLine, pvBuffer, fen, ply);

                    // Only with several lines is each stored entry prefixed by its own score. With
                    // a single line the slot holds just the moves.
                    if (multiPv > 1) {
                        if (line.contains(" mate ")) {
                            mateScore = formatMate(extractValue(line, " mate "), position);
                            scoreBuilder.append(
                                    context.getString(R.string.mate_in, mateScore))
                                    .append(":  ");
                            mateFound = true;
                        } else {
                            if (line.contains(" cp ")) {
                                mateFound = false;
                                cpScore = extractValue(line, " cp ");
                            } else {
                                cpScore = "";
                            }
                            // formatScoreLine appends into scoreBuilder and returns that same
                            // builder for a non-empty score.
                            if (formatScoreLine(cpScore) != null) {
                                scoreBuilder.append(":  ");
                            }
                        }
                    }

                    if (GameHelper.currentGame != null) {
                            scoreBuilder.append(pvBuffer);
                    }

                    trimPvLists();

                    // Drops lines whose multipv is beyond the current number of slots, for example
                    // after removeLastPv shrank the lists.
                    if (currentPvIndex < pvScores.size()&&currentPvIndex != -1&& pvScores.size() > 0 ) {
                        pvScores.set(currentPvIndex, scoreBuilder.toString());
                        pvMoves.set(currentPvIndex, pvLine);
                    }

                    sendEngineStatus();

                    // Only the first line proposes a best move, and only while the board is
                    // enabled and not ready.
                    if (currentPvIndex == 0) {
                        if ((pvBuffer != null) && (pvBuffer.length() > 0)) {
                            if (uiHandler != null) {
                                if (BoardController.enabled) {
                                    if (!BoardController.ready) {
                                        sendBestMove(pvLine);
                                    }
                                }
                            }
                        }
                    }
                    // scoreBuilder is shared between lines, so it must be emptied before the next
                    // one.
                    scoreBuilder.delete(0, scoreBuilder.length());
                }
            }

            // resetOneLine sets the index to -1 after every line. So unless reset() ran in
            // between, only info lines carrying a pv for the first line reach this block.
            if (currentPvIndex == 0) {
                if (line.contains(" mate ")) {
                    mateScore = formatMate(extractValue(line, " mate "), position);
                    // -0 happens when the game is over
                    if (!"-0".equals(mateScore)) {
                        sendInfo(context.getString(R.string.mate_in, mateScore), 1);
                        mateFound = true;
                        sendInfo("", 2);
                        // Sends the board-oriented mate count as the score bar value.
                        sendScore(evaluateScore(mateScore, position));
                    }
                } else {
                    if (mateFound && !line.contains(" cp ")) {
                        // Mate already found and no cp -- don't overwrite with
                        // less informative (pv/nps) info.
                    } else {
                        if (line.contains(" depth ")) {
                            this.depth = extractValue(line, " depth ");
                            sendInfo(BoardController.depthLabel + "=" + depth, 2);
                        }
                        if (line.contains(" nps ")) {
                            String nps = extractValue(line, " nps ");
                            // A reported "0" keeps the last non-zero rate. An unparsable value is
                            // ignored the same way.
                            if (!"0".equals(nps)) {
                                try { nodesPerSecond = Long.parseLong(nps); } catch (NumberFormatException ignore) { }
                            }
                            // Integer division, for example 1523000 nps shows as "1523" with the
                            // knps label.
                            if (nodesPerSecond < 1000) {
                                sendInfo(nodesPerSecond + " " + BoardController.npsLabel, 3);
                            } else {
                                sendInfo(nodesPerSecond / 1000 + " " + BoardController.knpsLabel, 3);
                            }
                        }
                        if (line.contains(" cp ")) {
                            mateFound = false;
                            cpScore = extractValue(line, " cp ");
                            scoreBuilder = formatScoreLine(cpScore);
                            sendInfo(scoreBuilder.toString(), 1);
                            scoreBuilder.delete(0, scoreBuilder.length());
                            // Centipawns become pawns, and the sign is flipped when position.getToPlay()
                            // is BLACK. Example: cp 35 with BLACK sends -0.35.
                            if (cpScore != null)
                                sendScore(normalizeScore(Float.valueOf(cpScore) / 100, position.getToPlay()));
                        }
                    }
                }
            }

            // Store score, mate and PV text for the current PV index.
            if (csvLines != null) {
                // csvLines is assigned from outside. While it is null no CSV rows are kept.
                if (currentPvIndex < csvLines.size()&&currentPvIndex != -1) {
                    // Row layout is score, mate, moves. The moves have check/mate signs and move
                    // numbers stripped. Either score field may be empty.
                    csvBuilder.append(scoreText).append(',').append(mateScore).append(',').append(toDisplayText(pvBuffer));
                    csvLines.set(currentPvIndex, csvBuilder.toString());
                    csvBuilder.delete(0, csvBuilder.length());
                }
            }
        } else if (line.startsWith("id")) {
            if (line.contains(" name ")) {
                // Only the first two name tokens are kept.
                engineName = tokensAfter(line, " name ");
                sendInfo(engineName, 0);
            }
        } else if (line.startsWith("option ")) {
            if (line.contains(" MultiPV ")) {
                multiPvSupported = true;
            }
            if (line.contains(" name Hash ")) {
                hashOption = parseDefaultHash(line);
            }
        } else if (line.startsWith("uciok")) {
            onUciOk();
        }

        // Clears per-line state so each line is parsed on its own.
        resetOneLine();

    }


    /**
     * Send the first move of the given PV line to the GUI.
     *
     * @param move PV line from the engine; only the text before the first
     *             space is sent.
     */
    private void sendBestMove(String move) {
        if (!TextUtils.isEmpty(move)) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg2 = engineId;
            int pos = move.indexOf(' ');
            // Example: "e2e4 e7e5" sends "e2e4". Callers check uiHandler for null before calling.
            msg.obj = (pos > 0) ? move.substring(0, pos) : move;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Send a line of info text to be displayed in the info/stats area.
     *
     * @param txt       text to display (may be null)
     * @param infoType  kind of info, sent as arg1
     */
    public void sendInfo(String txt, int infoType) {
        // Call sites use infoType 0 for engine name, 1 for score or mate, 2 for depth and 3 for
        // nps.
        if (uiHandler == null || !BoardController.enabled) return;
        if (txt == null) return;

        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = infoType;
        msg.arg2 = engineId;
        msg.obj = txt;
        uiHandler.sendMessage(msg);
    }

    public void setEngineId(int engineId) {
        this.engineId = engineId;
    }

    // =========================================================================
    // Engine control -- start / stop / configure
    // =========================================================================
    /**
     * Start a new analysis session using the supplied engine options.
     *
     * @param numCores     number of threads
     * @param hashSize     hash table size
     * @param multiPv      number of PV lines to calculate
     * @param activity     unused
     */
    public void startAnalysis(int numCores, int hashSize, int multiPv, Context activity) {
        boolean frc = GameHelper.hasCurrentLine();
        // A multiPv of 0 or less keeps the current count and slots. The raw value is still passed
        // to EngineOptions.
        if (multiPv > 0) {
            this.multiPv = multiPv;
            resetPvLists();
        }
        EngineOptions opt = new EngineOptions(numCores, hashSize, multiPv, false, null, null, frc);
        engine.applyOptions(opt);
    }

    public void setPly(int ply) {
        this.ply = ply;
    }

    // =========================================================================
    // Misc hooks and queries
    // =========================================================================

    @Override
    public void onEngineReady(int cores) {
    }

    public void stopEngine() {
        engine.stopSearch();
    }

    public void analyze(String currentPositionMsg, Position position) {
        // Cleared so a mate from the previous position doesn't hold back cp updates for the new
        // one.
        mateFound = false;
        // isRunning() returns engine.finished. Here the process is relaunched, then the code waits
        // 200 ms before sending the position. Otherwise the current search is stopped first.
        if (isRunning()) {
            try {
                engine.launch(engineFile);
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            stopEngine();
        }
        engine.sendCommand(currentPositionMsg);

        engine.startEngine("go " + BoardController.infiniteMode);
        this.position = position;
    }

    @Override
    public void onEngineLine(String line) {
        // Posting to the handler moves parsing onto the handler's thread. That is the thread whose
        // Looper was current when the controller was built.
        Message msg = Message.obtain(handler, 1);
        msg.obj = line;
        handler.sendMessage(msg);
    }

    public void removeLastPv() {
        // At least one line always remains. The search is stopped before MultiPV is changed.
        if (multiPvSupported && multiPv > 1) {
            if (pvScores.size() > 1) {
                pvScores.remove(pvScores.size() - 1);
                pvMoves.remove(pvMoves.size() - 1);
                multiPv--;
                mateFound = false;
                stopEngine();
                engine.setOption("MultiPV", multiPv);
            }
        }
    }

    public void terminate() {
        engine.destroy();
    }

    public StringBuilder formatScoreLine(String line) {
        if (!TextUtils.isEmpty(line)) {

            // Appends to the shared scoreBuilder, so callers clear it after use. Example: "35"
            // with White to move sets scoreText to "0.35". An empty input clears scoreText and
            // returns null.
            float cp = Float.valueOf(line) / 100;
            int orientation = this.position.getToPlay();
            scoreText = formatScore(cp, orientation);
            String evaluation = BoardUtil.evalSymbol(cp, orientation);
            return scoreBuilder.append(evaluation).append(" ").append('(').append(scoreText).append(')');

        }
        scoreText = "";
        return null;
    }

    protected String formatMate(String mate, Position position) {
        // Flips the sign when Black is to move. Example: "3" gives "-3" and "-2" gives "2". "0"
        // gives "-0", which processUciLine treats as game over.
        int mateInt = Integer.parseInt(mate);
        if (position.getToPlay() == BLACK) {
            if (mateInt < 0) {
                mate = String.valueOf(Math.abs(mateInt));
            } else {
                mate = "-" + String.valueOf(Math.abs(mateInt));
            }
        }
        return mate;
    }

    /**
     * Return the value immediately following {@code key} up to the next
     * space, or {@code null} if {@code key} isn't present.
     */
    public String extractValue(String line, String key) {
        String value = null;
        // Keys carry surrounding spaces so " depth " doesn't match inside "seldepth". Example:
        // "info depth 12 seldepth 18" gives "12".
        int start = line.indexOf(key);
        if (start != -1) {
            int end = line.indexOf(' ', start + key.length());
            if (end != -1) {
                value = line.substring(start + key.length(), end);
            } else {
                value = line.substring(start + key.length());
            }
        }
        return value;
    }

    public void addPv() {
        if (multiPvSupported) {
            // 99 is the upper bound on lines. Each new line gets an empty slot before the engine
            // is told.
            if (multiPv < 99) {
                pvScores.add("");
                pvMoves.add("");
                multiPv++;
                mateFound = false;
                stopEngine();
                engine.setOption("MultiPV", multiPv);
            }
        }
    }

    public void resetPvLists() {
        pvScores.clear();
        pvMoves.clear();
        // Gives one empty slot per requested line in both lists.
        for (int i = 0; i < multiPv; i++) {
            pvScores.add("");
            pvMoves.add("");
        }
    }

    public boolean isReady() {
        return engine.running;
    }

    public boolean isRunning() {
        return engine.finished;
    }


    public void restart() throws IOException {
        engine.launch(engineFile);
    }

    /**
     * Convert a raw StringBuilder of PV text into display text without
     * check and mate signs.
     */
    String toDisplayText(StringBuilder result) {
        if (result != null) {
            // Example: "1. Nf3+ Nxe5#" loses its check and mate signs before the move numbers are
            // stripped. Null gives "".
            String r = result.toString().replace("#", "");
            r = r.replace("+", "");

            r = PgnUtils.stripMoveNumbers(r.toString());

            return r.toString();
        }

        return "";
    }

    @Override
    public String toString() {
        return "EngineController{" +
                "mEngineId=" + engineId +
                ", mEngineFile=" + engineFile +
                '}';
    }


    /**
     * The weak reference keeps queued messages from holding the controller alive. After
     * collection, messages are dropped. Only what = 1 is handled.
     */
    static class EngineHandler extends Handler {
        private final WeakReference<EngineController> engine;

        EngineHandler(EngineController engine) {
            this.engine = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message message) {
            EngineController engine = this.engine.get();
            if (message.what == 1 && engine != null) {
                engine.processUciLine((String) message.obj);
            }
        }
    }


    public void quit() {
        engine.sendCommand("quit");

    }

    /** Extract the "default N" hash-size value from a UCI {@code option} line. */
    String parseDefaultHash(String line) {
        final String DEFAULT = "default ";

        // Example: "option name Hash type spin default 16 min 1 max 1024" gives "16".
        int idxDef = line.indexOf(DEFAULT);
        int idxStart = idxDef + DEFAULT.length();
        int idxEnd = line.indexOf(' ', idxStart);

        if (idxDef > -1 &&
                idxEnd > -1 &&
                idxDef < idxEnd) {
            return line.substring(idxStart, idxEnd);
        } else {
            return null;
        }
    }


    private void resetOneLine() {
        cpScore = "";
        mateScore = "";
        depth = "";
        scoreText = "";
        // -1 makes later info lines without a pv skip the first-line and CSV updates.
        currentPvIndex = -1;
        pvBuffer.delete(0, pvBuffer.length());
    }

    /**
     * Brings back a single slot without changing multiPv. With several lines, resetPvLists is
     * needed to restore the full set.
     */
    public void reset() {
        pvBuffer.delete(0, pvBuffer.length());


        mateScore = "";
        currentPvIndex = 0;
        cpScore = "";
        pvLine = "";
        depth = "";
        scoreText = "";
        pvScores.clear();
        pvMoves.clear();
        pvScores.add("");
        pvMoves.add("");

    }

    /**
     * Empty the PV score slots whose index is not below the length of the
     * current game position's move array.
     */
    public void trimPvLists() {
        if (GameHelper.currentGame != null) {
            try {
                // Example: a move array of length 2 with 3 slots clears slot 2 only. An
                // ArrayIndexOutOfBoundsException leaves the lists unchanged.
                int currentMove = GameHelper.currentGame.getCurrentPosition().getLegalMoves().length;
                int pvslines = pvScores.size();

                if (currentMove < pvslines){
                    for (int index = pvslines - 1;
                         index >= currentMove;
                         index--) {
                        pvScores.set(index, "");

                    }
                }

            } catch (ArrayIndexOutOfBoundsException e) {
            }

        }
    }


}
