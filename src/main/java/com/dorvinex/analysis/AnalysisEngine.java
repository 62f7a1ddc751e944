/*
 * Drives one UCI chess engine process and turns its output into analysis results. The constructor
 * creates an EngineProcess with this object as its callback and launches the binary. That
 * process's reader thread hands every output line through onEngineLine to parseLine, which updates
 * the public result fields and reports to the EngineListener through onInfo, onBestMove and
 * onUciOk. startMoveTime relaunches a finished engine or stops the running search, then sends the
 * position and a go command.
 */
package com.dorvinex.analysis;

import android.text.TextUtils;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AnalysisEngine implements AnalysisCallback {
    // result fields
    public String  engineName;
    public String  depth;
    public long    nodesPerSecond;
    public String  hashOption;
    public List<String> pvLines;
    /**
     * Raw UCI move text per PV slot, kept in step with pvLines, which holds the text formatted by
     * GameHelper.appendMovesText; both start with one empty entry and resetLines resizes them to
     * multiPvCount.
     */
    public List<String> pvMoves = new ArrayList<>(1);
    /**
     * Written only when a caller has assigned it; parseLine then stores infoBuffer in the slot of
     * the current PV index.
     */
    public List<String> infoLines;
    public int     multiPvCount;
    public String  mateIn;
    public String  lastBestLine;

    // engine fields
    protected boolean  isMate;
    protected      String   searchMode;
    protected      boolean  multiPvSupported;
    private EngineProcess engineProcess;
    private EngineListener listener;

    public File engineFile;
    StringBuilder lineBuilder;
    /**
     * Side given to startSearch; the value 1 makes negateScore and formatCentipawns flip the sign
     * of the scores reported to the listener.
     */
    private int blackToMove;
    private StringBuilder infoBuffer; // annotation builder
    private int            pvSide;

    /**
     * Raw cp text from the latest scored info line, written on the reader thread and cleared when
     * a mate score is taken.
     */
    public volatile String  centiPawns;

    /**
     * Zero-based PV slot of the line being parsed. parseLine sets it to -1 on exit, so a following
     * info line without a pv keeps -1 and skips both the index-0 score block and the infoLines
     * copy.
     */
    volatile int multiPvIndex;

    StringBuilder pvBuilder = new StringBuilder();

    String currentPv;

    /**
     * Both lists get one empty entry so slot 0 can be written before setMultiPv is called; an
     * IOException from launch is ignored, so construction completes even when the binary cannot
     * start.
     */
    public AnalysisEngine(File engineBinFile, EngineListener engineStatusUpdater) {
        multiPvIndex = 0;
        currentPv = "";
        mateIn = "";
        multiPvCount = 1;
        centiPawns = "";
        depth = "";
        lastBestLine = "";
        lineBuilder = new StringBuilder(10);

        // annotation text/data
        infoBuffer = new StringBuilder(10);
        pvLines = new ArrayList<>(1);


        this.listener = engineStatusUpdater;
        engineProcess = new EngineProcess(this);
        pvLines.add("");
        pvMoves.add("");

        // launch engine
        this.engineFile = engineBinFile;
        try {
            engineProcess.launch(engineBinFile);
        } catch (IOException ignored) {
        }
    }

    /**
     * Blanks PV entries at or past the length of getLegalMoves() on the current game. With 3 lines and a
     * length of 2, only entry 2 is blanked. Does nothing without a current game.
     */
    private void trimLinesToGame() {
        galtetix.game.Game game = GameHelper.currentGame;
        if (game != null) {
            try {
                int mainMovesLength = game.getCurrentPosition().getLegalMoves().length;
                int sizeLines = pvLines.size();
                // blank lines beyond the end of the game line
                if (mainMovesLength < sizeLines) {
                    for (int x = sizeLines - 1; x >= mainMovesLength; x--) {
                        pvLines.set(x, "");
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }
    }

    /**
     * When the process has been cleaned up it is relaunched, uci is sent again and the thread
     * waits 200 ms before the position; otherwise the running search is stopped first so the new
     * go does not overlap it. The go line is workerId prefixed, e.g. "go movetime 500".
     */
    private void startSearch(String position, String workerId, String search, int side) {
        isMate = false;
        if (isEngineDone()) {
            try {
                engineProcess.launch(engineFile);
                engineProcess.sendCommand("uci");
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // NOTE sanity check
            stopSearch();
        }
        engineProcess.sendCommand(position);
        engineProcess.startEngine("go " + workerId);
        searchMode = search;
        blackToMove = side;
    }

    @Override
    public void onEngineLine(String line) {
        parseLine(line);
    }

    @Override
    public void onEngineReady(int success) {
    }

    public void destroyEngine() {
        engineProcess.destroy();
    }

    /**
     * Sets N# move mates to negative moves for black
     *
     * @param score  string score to negate
     * @param toMove player to move
     * @return negated score if black to move
     */
    protected String negateScore(String score, int toMove) {
        int mateScore = Integer.parseInt(score);
        if (1 == toMove) {
            if (mateScore < 0) {
                score = String.valueOf(Math.abs(mateScore));
            } else {
                score = "-" + String.valueOf(Math.abs(mateScore));
            }
        }
        return score;
    }

    /**
     * Takes the text after the first occurrence of field, or the whole line when field is absent,
     * and joins its first two whitespace tokens, each followed by a space: "id name Alpha Beta
     * Gamma" with " name " gives "Alpha Beta ".
     */
    public String firstTwoTokensAfter(String line, String field) {
        int startIndex = line.indexOf(field);
        String value = line;
        if (startIndex != -1) {
            value = line.substring(startIndex + field.length());
        }

        String split2 = " ";
        StringTokenizer st = new StringTokenizer(value);
        int count = 0;
        StringBuilder mode = new StringBuilder();
        while (st.hasMoreElements() && count++ < 2) {
            mode.append((String) st.nextElement());
            mode.append(split2.charAt(0));
        }
        value = mode.toString();
        return value;
    }

    /**
     * Takes pawns, not centipawns. With toMove 1 the sign flips: 0.35 gives "-0.35", -1.2 gives
     * "1.2" and zero gives "-0.0". Other toMove values return String.valueOf unchanged.
     */
    String formatCentipawns(float centiPawnsValue, int toMove) {
        String cps = String.valueOf(centiPawnsValue);
        if (1 == toMove) {
            if (centiPawnsValue < 0) {
                return String.valueOf(Math.abs(centiPawnsValue));
            } else {
                cps = "-" + String.valueOf(Math.abs(centiPawnsValue));
            }
        }
        return cps;
    }


    /**
     * @param line  uci info line(s)
     * @param field search field
     * @return text after field to next space or end of line
     */
    public String valueAfter(String line, String field) {
        int startIndex = line.indexOf(field);
        String result = null;
        if (startIndex != -1) {
            int endIndex = line.indexOf(' ', startIndex + field.length());
            if (endIndex != -1) {
                result = line.substring(startIndex + field.length(), endIndex);
            } else {
                result = line.substring(startIndex + field.length());
            }
        }

        return result;
    }

    /**
     * starts line engine analysis
     *
     * @param position fen position command
     */
    public void startMoveTime(String position, int moveMillis, String searchMode, int turn) {
        String workerId = "movetime " + moveMillis;
        startSearch(position, workerId, searchMode, turn);
    }


    /**
     * Rebuilds both lists with multiPvCount empty entries; a count of zero or less leaves them
     * empty, and parseLine's bounds check then skips every slot write.
     */
    public void resetLines() {
        pvLines.clear();
        pvMoves.clear();
        for (int x = 0; x < multiPvCount; x++) {
            pvLines.add("");
            pvMoves.add("");
        }
    }

    public boolean isEngineDone() {
        return engineProcess.finished;
    }

    // engine output parser
    void parseLine(String line) {
        if (!AppHelpers.isNullOrEmpty(line)) {
            if (line.startsWith("info")) {
                if (line.contains(" pv ")) {
                    String multiPvIndexText = valueAfter(line, " multipv ");
                    if (!AppHelpers.isNullOrEmpty(multiPvIndexText)) {
                        // UCI multipv is 1-based, so "multipv 2" stores 1; a line without multipv
                        // counts as the first PV.
                        multiPvIndex = Integer.parseInt(multiPvIndexText) - 1;
                    } else {
                        multiPvIndex = 0;
                    }
                    // Everything after " pv " to the end of the line, e.g. "a3b5 e6b5 c5b5".
                    currentPv = line.substring(line.indexOf(" pv ") + 4);
                    // need to set it regardless
                    if (!AppHelpers.isNullOrEmpty(currentPv) && !"NULL".equals(currentPv.toUpperCase())) {
                        // append moves to current line
                        pvBuilder = GameHelper.appendMovesText(currentPv, pvBuilder, searchMode, pvSide);
                        // In multi-PV mode each PV line's score is taken here whatever its index,
                        // which the index-0 block below does not do.
                        if (multiPvCount > 1) {
                            if (line.contains(" mate ")) {
                                mateIn = valueAfter(line, " mate ");
                                isMate = true;
                                centiPawns = "";
                            } else if (line.contains(" cp ")) {
                                isMate = false;
                                mateIn = "";
                                centiPawns = valueAfter(line, " cp ");
                            }
                        }
                        trimLinesToGame();
                        // Skips the write when the engine reports more PVs than there are slots,
                        // e.g. multipv 3 with two slots.
                        if (multiPvIndex < pvLines.size() && multiPvIndex != -1) {
                            if (pvLines.size() > 0) {
                                pvLines.set(multiPvIndex, pvBuilder.toString());
                                pvMoves.set(multiPvIndex, currentPv);
                            }
                        }
                        if (multiPvIndex == 0) {
                            if (pvBuilder != null && pvBuilder.length() > 0) {
                            }
                        }
                    }
                }

                // set score info for first pv
                try {
                    // Score, depth and nps are taken only from the first PV's line.
                    if (multiPvIndex == 0) {
                        if (line.contains(" mate ")) {
                            // if no moves then mate is 0
                            mateIn = valueAfter(line, " mate ");
                            // "-0" leaves isMate and centiPawns as they were, while mateIn still
                            // keeps the text.
                            if (!"-0".equals(mateIn)) {
                                isMate = true;
                                centiPawns = "";
                            }
                        } else if (!isMate || line.contains(" cp ")) {
                            if (line.contains(" depth ")) {
                                depth = valueAfter(line, " depth ");
                            }

                            if (line.contains(" nps ")) {
                                String nodesPerSecondValue = valueAfter(line, " nps ");
                                // An nps of "0" or unparsable text keeps the previous rate.
                                if (!"0".equals(nodesPerSecondValue)) {
                                    try {
                                        nodesPerSecond = Long.parseLong(nodesPerSecondValue);
                                    } catch (NumberFormatException ignored) {
                                    }
                                }
                            }

                            if (line.contains(" cp ")) {
                                isMate = false;
                                centiPawns = valueAfter(line, " cp ");
                            }
                        }
                    }
                } finally {
                    // copy line data
                    if (infoLines != null) {
                        if (multiPvIndex < infoLines.size() && multiPvIndex != -1) {
                            infoLines.set(multiPvIndex, infoBuffer.toString());
                            infoBuffer.delete(0, infoBuffer.length());
                        }
                    }
                }
            } else if (line.startsWith("id")) {
                if (line.contains(" name ")) {
                    engineName = firstTwoTokensAfter(line, " name ");
                }
            } else if (line.startsWith("option ")) {
                if (line.contains(" MultiPV ")) {
                    multiPvSupported = true;
                }
                if (line.contains(" name Hash ")) {
                    hashOption = parseDefaultOption(line);
                }
            } else if (line.startsWith("bestmove ")) {
                if (listener != null) {
                    // "bestmove a3b5 ponder e6b5" gives "a3b5". Centipawns win over mate: cp text
                    // "12" becomes 0.12 pawns, reported as "-0.12" when blackToMove is 1;
                    // otherwise the mate count goes through negateScore.
                    String bestMoveValue = valueAfter(line, "bestmove ");
                    EngineMove move = new EngineMove();
                    if (bestMoveValue != null && !"null".equals(bestMoveValue)) {
                        move.bestMove = bestMoveValue;
                        if (!AppHelpers.isNullOrEmpty(centiPawns)) {
                            move.centiPawnText = formatCentipawns(Float.parseFloat(centiPawns) / 100, blackToMove);
                        } else if (!TextUtils.isEmpty(mateIn)) {
                            move.mateInText = negateScore(mateIn, blackToMove);
                        }
                        listener.onBestMove(move);
                    }
                }
            } else if (line.startsWith("uciok")) {
                if (listener != null) {
                    listener.onUciOk();
                }
            }
        }

        // if search was stopped early or a uci info requested
        if (pvBuilder != null && pvBuilder.length() > 0) {
            EngineMove move = new EngineMove();
            if (!AppHelpers.isNullOrEmpty(centiPawns)) {
                move.centiPawnText = formatCentipawns(Float.parseFloat(centiPawns) / 100, blackToMove);
            }
            move.mateInText = mateIn;
            move.notation = pvBuilder.toString();
            listener.onInfo(move);
        }
        // reset move builders
        multiPvIndex = -1;
        pvBuilder.delete(0, pvBuilder.length());
    }

    /**
     * Reads the token after "default " up to the next space: "option name Hash type spin default
     * 16 min 1 max 64" gives "16". Returns null when "default " is absent or its value ends the
     * line.
     */
    String parseDefaultOption(String option) {
        int startIndex = option.indexOf("default ");
        int valueIndex = option.indexOf(' ', startIndex + 8);
        String defaultValue = null;
        if (startIndex > -1 && (valueIndex > -1) && (startIndex < valueIndex)) {
            defaultValue = option.substring(startIndex + 8, valueIndex);
        }
        return defaultValue;
    }


    /**
     * Sends current command string to engine wrapper to finish and return
     * a bestmove
     */
    public void stopSearch() {
        engineProcess.stopSearch();
    }

    /**
     * The lists are rebuilt before the option is sent, so the slots already match the new count
     * when the next info lines arrive.
     */
    public void setMultiPv(int multiPvCount) {
        this.multiPvCount = multiPvCount;
        resetLines();
        engineProcess.sendCommand("setoption name MultiPV value " + this.multiPvCount);
    }

    public void sendCommand(String option) {
        engineProcess.sendCommand(option);
    }

    public void setOption(String name, String value) {
        String option = String.format("setoption name %s value %s", name, value);
        sendCommand(option);
    }


}
