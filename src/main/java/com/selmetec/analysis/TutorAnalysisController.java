/*
 * Analyzes a game move by move through a bound TutorHelperService, collecting one AnalysisObj and
 * one stats sample per move. queueGameMoves walks the caller's game forward and queues the
 * coordinate text of each move. startEngine then applies each move to this controller's own game
 * and sends the position from before that move to the service. Each onResult records the engine
 * reply and grades the played move against the previous evaluation. It then starts the next queued
 * move or, if none is left, stops and unbinds the service, so moves are analyzed one at a time.
 * The EngineListener must be set before onServiceConnected runs, because that callback calls it
 * without a null check.
 */
package com.selmetec.analysis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import galtetix.position.Position;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameLoader;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.MoveTextConverter;
import com.selmetec.stats.Sample;
import com.selmetec.stats.SampleBatch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class TutorAnalysisController implements TutorHelperService.TutorListener {

    private final boolean multiMode;
    private final Context context;
    /**
     * Filled in move order, one entry per result, and handed to the listener as this same object.
     */
    public ArrayList<AnalysisObj> analysisList = new ArrayList<>();
    public SampleBatch.SampleBatchBuilder statsSession = SampleBatch.newBuilder();
    private EngineListener listener;
    private String startFen;
    private galtetix.game.Game game;
    /**
     * Copy of the game position taken before the queued move is applied. The engine analyzes this
     * position, and the best move is converted to SAN on this board.
     */
    private Position currentPosition;
    /**
     * Coordinate moves waiting for analysis; each started move is taken from the head.
     */
    Queue<String> moveQueue = new LinkedList<>();
    /**
     * Runs parallel to moveQueue, with one entry per queued move. queueGameMoves always adds 0,
     * and each result pops one entry into timeTaken.
     */
    Queue<Integer> moveIds = new LinkedList<>();
    private int resultCount = 0;
    private Position position;
    private AnalysisObj currentAnalysis;
    private long startTime = System.currentTimeMillis();
    private boolean bound;
    public TutorHelperService helperService;
    /**
     * Evaluation from the previous result, used as the baseline for the next classifyMove call; it
     * starts at 0.
     */
    private float lastEvaluation;
    private int skipCounter = 0;
    private boolean pendingRemoval;
    private String engineKey;
    private Handler handler;
    private boolean analyzing;
    /**
     * Number of results handled so far, compared with the game's ply count in notifyListener.
     */
    private int moveCount = 0;

    /**
     * Binding starts at once and completes asynchronously. The no-argument Handler needs the
     * constructing thread to have a Looper, or it throws.
     */
    public TutorAnalysisController(Context context, boolean multiGame) {
        this.context = context;
        multiMode = multiGame;
        engineKey = EngineUtil.getEngineLibName();
        handler = new Handler();
        bindHelperService(context);
    }

    private void bindHelperService(Context context) {
        Intent intent = new Intent(context, TutorHelperService.class);
        // The engine library name comes from EngineUtil in the constructor.
        intent.putExtra("enfina", engineKey);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder s) {
            TutorHelperService.LocalBinder binder = (TutorHelperService.LocalBinder) s;
            helperService = binder.getService();
            // The engine is initialized before the flag is set and the listener is told, so
            // onEngineReady finds the engine ready.
            helperService.initEngine();
            bound = true;
            listener.onEngineReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; helperService keeps its old reference.
            bound = false;
        }
    };

    /**
     * Turns a mate report into a fixed score of plus or minus 5, and returns 0 when there is no
     * mate text and a real best move. When bestMove is "(none)" the sign flips: mate text "2"
     * gives -5 there, but +5 with bestMove "e2e4". In the "(none)" case mateText must be a number,
     * since it is parsed without a null check. A mate value of 0 gives 5 in that branch and -5 in
     * the other.
     */
    private float evaluateScore(String mateText, String bestMove) {
        if (bestMove.equals("(none)")) {
            int mateVal = Integer.parseInt(mateText);
            if (mateVal > 0) {
                return -5;
            } else {
                return 5;
            }
        } else if (mateText != null) {
            int i = Integer.parseInt(mateText);
            if (i > 0) {
                return 5;
            } else {
                return -5;
            }
        }
        return 0;
    }

    /**
     * Grades the played move from -3 to 2 by the change in evaluation, and gives 2 whenever it
     * equals the engine's best move. side is the side to play after the move; for side 1 a falling
     * evaluation is penalized, and for any other side a rising one. Example: side 1, previous 2.0,
     * new 0.3, diff -1.7, grade -2. For another side the same diff falls in the band -1.99 to -1
     * and gives 1.
     */
    private int classifyMove(float engineEval, float previousEval, String bestMove, String moveStr1, int side) {
        float diff = (engineEval - previousEval);
        if (bestMove.equals(moveStr1))
            return 2;

        if (side == 1) {
            if (diff <= -2.5f) {
                return -3;
            } else if (diff >= -2.49f && diff <= -1.5f) {
                return -2;
            } else if (diff > -1.5f && diff <= -0.25f) {
                return -1;
            } else if (diff >= -0.24f && diff <= 0) {
                return 0;
            } else if (diff >= 0.0f && diff <= 0.24f) {
                return 0;
            } else if (diff >= 0.25f && diff <= 0.99f) {
                return 1;
            } else if (diff >= 1f && diff <= 1.99f) {
                return 1;
            } else if (diff >= 2f) {
                return 2;
            }
        } else {
            if (diff <= -2) {
                return 2;
            } else if (diff >= -1.99f && diff <= -1) {
                return 1;
            } else if (diff >= -0.99f && diff <= -0.25f) {
                return 1;
            } else if (diff >= -0.24f && diff <= 0) {
                return 0;
            } else if (diff >= 0.0f && diff <= 0.24f) {
                return 0;
            } else if (diff >= 0.25f && diff < 1.5f) {
                return -1;
            } else if (diff >= 1.5f && diff <= 2.49f) {
                return -2;
            } else if (diff >= 2.5f) {
                return -3;
            }
        }
        return 0;
    }

    /**
     * Drops the two entries at game.getMainLinePlyCount()-1 and game.getMainLinePlyCount()-2, read before the two game.deleteCurrentMove() calls. The
     * list must hold at least game.getMainLinePlyCount() entries or remove throws IndexOutOfBoundsException.
     */
    private void undoLastMove() {
        int moveIndex = game.getMainLinePlyCount();
        game.deleteCurrentMove();
        game.deleteCurrentMove();
        analysisList.remove(moveIndex - 1);
        if (analysisList.size() > 0) {
            analysisList.remove(moveIndex - 2);
        }
        pendingRemoval = false;
    }

    /**
     * Calls where moveCount equals game.getMainLinePlyCount() always notify and leave skipCounter untouched; other
     * calls notify only on every second one.
     */
    private void notifyListener() {
        if (listener != null) {
            // display every other position
            boolean currentPosition = moveCount == game.getMainLinePlyCount();
            if (currentPosition)
                listener.onAnalysisUpdate(analysisList, currentPosition);
            else if (++skipCounter == 2) {
                listener.onAnalysisUpdate(analysisList, currentPosition);
                skipCounter = 0;
            }
        }
    }

    @Override
    public void onResult(EngineMove result) {
        analyzing = false;
        currentAnalysis = new AnalysisObj();
        ChessAppUtils.logError("TURH best move = " + result.bestMove + " fen = " + position.toFen());
        // Falls back to the standard start position so the SAN conversion below has a board.
        if (currentPosition == null)
            currentPosition = new Position("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        currentAnalysis.bestMoveNotation = MoveTextConverter.moveToSan(currentAnalysis.bestMove = result.bestMove, currentPosition.toFen());
        resultCount++;
        if (currentAnalysis != null) {
            // A centipawn value, when present, is used as is; otherwise the mate mapping sets the
            // score.
            if (result.centiPawnText != null)
                currentAnalysis.engineEval = Float.parseFloat(result.centiPawnText);
            else
                currentAnalysis.engineEval = evaluateScore(result.mateInText, result.bestMove);
            // The last move of this controller's game is the one just applied in startEngine.
            galtetix.move.Move lastMove = game.getLastMove();
            currentAnalysis.action = lastMove.isCapture() ? 1 : 0;
            currentAnalysis.move = galtetix.Chess.sqiToStr(lastMove.getToSqi());
            currentAnalysis.movingPiece = lastMove.getMovingPiece();
            // Needs one moveIds entry per started move, or remove throws NoSuchElementException.
            currentAnalysis.timeTaken = moveIds.remove();
            currentAnalysis.statistic = classifyMove(currentAnalysis.engineEval, lastEvaluation, currentAnalysis.bestMove, moveToString(game), game.getCurrentPosition().getToPlay());
            // Updated after grading, so the next move is compared with this one. Evaluations 0.2
            // then -1.5 give the second move a diff of -1.7.
            lastEvaluation = currentAnalysis.engineEval;

            Sample.SampleBuilder sampleBuilder = Sample.newBuilder();
            sampleBuilder.setLabel(currentAnalysis.bestMove);
            sampleBuilder.setValue(currentAnalysis.engineEval);
            sampleBuilder.setCount(currentAnalysis.mateIn);

            statsSession.addSamples(sampleBuilder);
            analysisList.add(currentAnalysis);

            // Runs after this result is added, so the removal counts the new entry.
            if (pendingRemoval)
                undoLastMove();

            if (!moveQueue.isEmpty()) {
                // Starting the next move from inside the callback keeps exactly one request
                // outstanding.
                startEngine(moveQueue.remove());
            } else {
                disconnectHelper();
                // A second call, so that the skip counter lets the last result through.
                notifyListener();
            }
        }
        notifyListener();
        // Incremented after notifying, so notifyListener compares the count from before this
        // result.
        moveCount++;
    }

    /**
     * Leaves the caller's game at the end of its main line and starts only the first move here. If
     * the game is already at its end, nothing is queued, nothing starts and the service stays
     * bound. Call this after onEngineReady, since startEngine needs helperService.
     */
    public void queueGameMoves(final galtetix.game.Game game, String setupFen) {
        startFen = setupFen;
        while (game.goForward()) {
            String moveText = moveToString(game);
            moveQueue.add(moveText);
            moveIds.add(0);
        }

        if (!moveQueue.isEmpty()) {
            startEngine(moveQueue.remove());
        }
    }

    public void startEngine(String moveStr) {
        try {
            // The game is created only once: from startFen when it is set, otherwise from the
            // standard start. Later calls reuse it and apply moves on top.
            if (game == null && startFen == null) {
                game = new galtetix.game.Game();
            } else if (startFen != null && game == null) {
                game = GameLoader.loadGame(startFen);
            }
            currentPosition = new Position(game.getCurrentPosition());
            analyzing = true;
            // The move is lowercased before it is applied to the controller's game.
            GameHelper.engineMove(moveStr.toLowerCase(), game);
            position = game.getCurrentPosition();
            helperService.analyze(currentPosition.toFen(), currentPosition.getToPlay(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInfo(EngineMove line) {
    }

    /**
     * Queues, counters, lastEvaluation and the game are left as they are.
     */
    public void clearAnalysis() {
        analysisList.clear();
        statsSession.clear();
    }

    /**
     * Builds coordinate text from the from-square, the to-square and, for a promotion, the piece
     * letter in its black form. Returns null when the game has no last move.
     */
    public String moveToString(galtetix.game.Game game) {
        String moveStr = null;
        galtetix.move.Move lastMove = game.getLastMove();
        if (lastMove != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(galtetix.Chess.sqiToStr(lastMove.getFromSqi()));
            sb.append(galtetix.Chess.sqiToStr(lastMove.getToSqi()));
            int promoPiece = lastMove.getPromotionPiece();
            if (promoPiece != 0) {
                // convert promotion piece from int to String
                sb.append(galtetix.Chess.pieceToChar(promoPiece, galtetix.Chess.BLACK));
            }
            moveStr = sb.toString();
            sb.delete(0, sb.length());
        }
        return moveStr;
    }

    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * Exceptions are ignored; if stopEngine throws, the unbind and the flag reset are skipped.
     */
    public void disconnectHelper() {
        try {
            if (helperService != null)
                helperService.stopEngine();
            // Unbinds only while bound, so a second call does not unbind again.
            if (bound && serviceConnection != null && context != null) {
                context.unbindService(serviceConnection);
            }
            bound = false;
        } catch (Exception e) {
        }
    }

    public interface EngineListener {

        void onEngineReady();

        /**
         * Receives the controller's own analysisList. currentPosition is true when moveCount
         * equals game.getMainLinePlyCount() at the time of the call.
         */
        void onAnalysisUpdate(final ArrayList<AnalysisObj> analysisList, boolean currentPosition);
    }
}
