/*
 * A bound service that runs one engine search at a time and hands the best move to a single
 * AnalysisListener. initEngine must run before analyze or stopEngine. When the engine reports UCI
 * ready, onUciOk turns off NNUE and asks for two lines. analyze marks the service as searching,
 * stores the listener and sends the position, and onBestMove clears the flag and passes the result
 * on. Intermediate info is ignored. Unbinding destroys the engine.
 */
package com.selmetec.analysis;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.AnalysisEngine;
import com.dorvinex.analysis.EngineListener;
import com.dorvinex.analysis.EngineMove;

public class ThreatAndHintService extends Service implements EngineListener {
    AnalysisEngine engine;
    public interface AnalysisListener{
        void onResult(EngineMove bestMove);
    }
    /**
     * Reused for each command and emptied after every send, so commands never build up.
     */
    StringBuilder commandBuilder=new StringBuilder();
    public class LocalBinder extends Binder {
        public ThreatAndHintService getService() {
            return ThreatAndHintService.this;
        }
    }
    public boolean searching;
    private AnalysisListener listener;
    private final IBinder binder = new ThreatAndHintService.LocalBinder();
    private void sendPosition(String fenPosition, int mscommand) {

        commandBuilder.append("position fen ");
        commandBuilder.append(fenPosition);
        // The value given to analyze as depth is passed as the last argument, together with the
        // fixed 1000.
        engine.startMoveTime(commandBuilder.toString(), 1000,fenPosition, mscommand);
        commandBuilder.delete(0, commandBuilder.length());
    }

    @Override
    public void onUciOk() {
        engine.setOption("Use NNUE", "false");
        engine.setMultiPv(2);
    }

    @Override
    public void onBestMove(EngineMove move) {
        // The flag is cleared before the listener runs, so the listener can start another search.
        searching=false;
        if(null != listener){
            listener.onResult(move);
        }
    }

    @Override
    public void onInfo(EngineMove engineMove) {
    }

    public void analyze(String fen, int depth, AnalysisListener listener) {
        searching =true;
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
        // The null check lets the service be unbound even if initEngine never ran.
        if (engine != null) {
            engine.destroyEngine();
        }
        return super.onUnbind(intent);
    }
}
