/*
 * A bound service that runs engine searches for tutoring and passes both the running info lines
 * and the final best move to a single TutorListener. initEngine creates the engine and must run
 * before analyze, stopEngine or unbinding. analyze sets searching, stores the listener and sends
 * "position fen" with the position. onUciOk turns off NNUE and asks for two lines, and onBestMove
 * clears searching before calling back.
 */
package com.selmetec.analysis;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.AnalysisEngine;
import com.dorvinex.analysis.EngineListener;
import com.dorvinex.analysis.EngineMove;

public class TutorHelperService extends Service implements EngineListener {
    AnalysisEngine engine;
    public interface TutorListener{
        void onResult(EngineMove bestMove);
        void onInfo(EngineMove bestMove);
    }
    /**
     * Shared command buffer, emptied after each send.
     */
    StringBuilder commandBuilder=new StringBuilder();
    public class LocalBinder extends Binder {
        public TutorHelperService getService() {
            return TutorHelperService.this;
        }
    }
    public boolean searching;
    private TutorListener listener;
    private final IBinder binder = new TutorHelperService.LocalBinder();
    private void sendPosition(String fenPosition, int mscommand) {

        commandBuilder.append("position fen ");
        commandBuilder.append(fenPosition);
        // The depth given to analyze goes in the last argument, alongside the fixed 1000.
        engine.startMoveTime(commandBuilder.toString(), 1000, fenPosition ,mscommand);
        commandBuilder.delete(0, commandBuilder.length());
    }
    private static final String TAG = TutorHelperService.class.getSimpleName();
    @Override
    public void onUciOk() {
        Log.d(TAG, "onUciOk: ");
        engine.setOption("Use NNUE", "false");
        engine.setMultiPv(2);
    }

    @Override
    public void onBestMove(EngineMove move) {
        // Cleared before the callback, so the listener can start a new search from onResult.
        searching=false;
        if(null != listener){
            listener.onResult(move);
        }
    }

    @Override
    public void onInfo(EngineMove engineMove) {
        // Each intermediate engine line goes to the current listener as it arrives.
        if(null != listener){
            listener.onInfo(engineMove);
        }
    }

    public void analyze(String fen, int depth, TutorListener listener) {
        searching =true;
        // A later call replaces the listener, so results from an earlier search go to the newest
        // listener.
        this.listener=listener;
        sendPosition(fen,depth);
    }

    public void initEngine(){
        engine =new AnalysisEngine(EngineUtil.getEngineLibFile(getApplicationContext()),this);
    }
    public void stopEngine(){
        engine.stopSearch();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // engine is used here without a null check, so initEngine must have run before the service
        // is unbound.
        engine.destroyEngine();
        return super.onUnbind(intent);
    }
}
