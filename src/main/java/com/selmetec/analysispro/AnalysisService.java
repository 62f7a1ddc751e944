/*
 * Android service that starts engines held in BoardController.engineControllers and sends them UCI
 * position commands for bound clients in the same process. A client takes the instance from
 * LocalBinder and calls runEngine with an engine index and a mode. startEngine restarts the engine
 * and begins analysis with BoardController's count, depth and multi-PV settings, and sendPosition
 * builds the position command. Unbinding stops the engines through BoardController.
 */
package com.selmetec.analysispro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import galtetix.position.Position;

import com.dorvinex.analysis.EngineListener;
import com.dorvinex.analysis.EngineMove;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.analysispro.engine.EngineController;

import java.io.IOException;

public class AnalysisService extends Service implements EngineListener {

    private static final String TAG = AnalysisService.class.getSimpleName();
    private final IBinder binder = new LocalBinder();
    /**
     * Set in onCreate, so runEngine and startEngine rely on the service having been created.
     */
    private BoardController engineManager;

    private void startEngine(int engid) {
        EngineController engine = BoardController.engineControllers[engid];
        try {
            EngineController uciEngine = engine;
            // The engine is restarted before analysis begins. An IOException is only logged, and
            // in mode 0 the position is still sent afterwards.
            uciEngine.restart();
            Context ctx = getApplicationContext();
            // The multi-PV count is looked up per engine index.
            int multiPV = engineManager.getMultiPv(engid, ctx);
            uciEngine.startAnalysis(engineManager.defaultCount, engineManager.depthLimit, multiPV, ctx);
            Log.d(TAG, "launched service engineid " + engid + " uciengine class "+ uciEngine + " fen " + GameHelper.currentGame.getCurrentPosition().toFen() + " multipv "+ multiPV);
        } catch (IOException e) {
            Log.e(TAG, engine.engineFile.getName() + " Some error occurred while starting engine process");
        }
    }

    private void sendPosition(String startFen, String movestr, int engid, Position curr) {
        StringBuilder builder = new StringBuilder();
        builder.append("position fen ");
        Log.d(TAG, "update movestr "+movestr + " fen "+ startFen);
        // && binds tighter than ||, so the move list is dropped and curr's FEN is used when the
        // moves contain "0000" or whenever GameHelper.hasCurrentLine() is true. For example,
        // movestr "e2e4 0000" gives "position fen " followed by curr's FEN alone.
        if(movestr != null && movestr.contains("0000")  || GameHelper.hasCurrentLine()){
            movestr = "";
            startFen = curr.toFen();
        }

        // An empty or null FEN falls back to the standard start position.
        builder.append(TextUtils.isEmpty(startFen) ? "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1" : startFen);
        if (!TextUtils.isEmpty(movestr)) {
            builder.append(" moves ");
            builder.append(movestr);
        }
        EngineController engine = BoardController.engineControllers[engid];
        engine.analyze(builder.toString(), curr);
    }

    @Override
    public void onUciOk() {
    }

    @Override
    public void onBestMove(EngineMove move) {
    }

    @Override
    public void onInfo(EngineMove move) {
    }

    // mode 0: start and send position, 2: send position, 3: start, 4: new game
    public void runEngine(int engid, int whichfunc, String movestr, String startFen, Position curr) {
        // curr must be non-null, since its FEN is logged first. Mode 1 and any other unlisted
        // value match no case and do nothing.
        Log.d(TAG, "runEngine id "+ engid + " mode "+ whichfunc + " moves "+ movestr +" startFen "+ startFen + " curr fen "+ curr.toFen());
        EngineController uciEngine = BoardController.engineControllers[engid];
        switch (whichfunc){
            case 0:
                startEngine(engid);
                sendPosition(startFen, movestr, engid, curr);
                break;

            case 2:
                Log.d(TAG, "is terminated "+ uciEngine.isRunning());
                sendPosition(startFen, movestr, engid, curr);
                break;

            case 3:
                startEngine(engid);
                break;

            case 4:
                // A new game sends ucinewgame and then isready through the same analyze call used
                // for positions.
                uciEngine.analyze("ucinewgame", curr);
                uciEngine.analyze("isready", curr);
                break;
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        engineManager = BoardController.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "on start command");
        return Service.START_NOT_STICKY;
    }

    /**
     * Binder that gives clients direct access to this service.
     */
    public class LocalBinder extends Binder {
        public AnalysisService getService() {
            return AnalysisService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onbind intent "+ intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "unbind, lets stop and clean engines");
        // Stops the activity engines as soon as a client unbinds.
        engineManager.stopEnginesForActivity(null);
        return super.onUnbind(intent);
    }
}
