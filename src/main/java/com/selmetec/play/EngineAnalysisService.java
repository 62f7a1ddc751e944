/*
 * Bound Android service that owns one analysis engine and relays its results to a single listener.
 * Clients get the instance through EngineBinder and must call initEngine before analyzePosition.
 * They receive streaming info and the final best move through EngineAnalysisListener. When the
 * engine reports UCI readiness, the service turns NNUE off and asks for two principal variations;
 * unbinding destroys the engine.
 */
package com.selmetec.play;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.AnalysisEngine;
import com.dorvinex.analysis.EngineListener;
import com.dorvinex.analysis.EngineMove;

public class EngineAnalysisService extends Service implements EngineListener {

    private static final String TAG = EngineAnalysisService.class.getSimpleName();
    private final IBinder binder = new EngineBinder();
    AnalysisEngine engine;
    /**
     * Reused for every request and emptied after each send, so no command text carries over to the
     * next position.
     */
    StringBuilder fenBuilder = new StringBuilder();
    private EngineAnalysisListener listener;

    private void sendPosition(String fen, int moveTime) {
        fenBuilder.append("position fen ");
        fenBuilder.append(fen);
        // The built UCI command and the raw FEN both go to the engine, together with the caller's
        // move time.
        engine.startMoveTime(fenBuilder.toString(), 1000, fen, moveTime);
        fenBuilder.delete(0, fenBuilder.length());
    }

    @Override
    public void onUciOk() {
        Log.d(TAG, "onUciOk: ");
        engine.setOption("Use NNUE", "false");
        engine.setMultiPv(2);
    }


    @Override
    public void onBestMove(EngineMove engineMove) {
        if (listener != null) {
            listener.onBestMove(engineMove);
        }
    }

    @Override
    public void onInfo(EngineMove engineMove) {
        Log.d(TAG, "onEngineStreamResponse: " + engineMove);
        if (listener != null) {
            listener.onStreamResponse(engineMove);
        }
    }

    public interface EngineAnalysisListener {
        void onStreamResponse(EngineMove engineMove);

        void onBestMove(EngineMove engineMove);
    }

    public void analyzePosition(String fen, int moveTime) {
        sendPosition(fen, moveTime);
    }

    public void initEngine(String engineName) {
        engine = new AnalysisEngine(EngineUtil.getEngineLibFile(getApplicationContext()), this);

    }
    public void setListener(EngineAnalysisListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills a started instance, it is not recreated automatically.
        return START_NOT_STICKY;
    }

    public class EngineBinder extends Binder {
        public EngineAnalysisService getService() {
            // Return this service instance so clients can call its public methods
            return EngineAnalysisService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Requires initEngine to have run, since engine stays null until then.
        engine.destroyEngine();
        return super.onUnbind(intent);
    }
}
