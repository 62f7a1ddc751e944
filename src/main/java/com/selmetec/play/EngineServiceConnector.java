/*
 * Binds to EngineAnalysisService as soon as it is constructed and, once connected, installs the
 * caller's listener and starts the engine. analyzePosition forwards a Position to the service and
 * is ignored until the asynchronous connection has delivered the service.
 */
package com.selmetec.play;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import galtetix.position.Position;

public class EngineServiceConnector {

    private final EngineAnalysisService.EngineAnalysisListener listener;
    public EngineAnalysisService engineService;
    private final String engineName;
    private boolean bound;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to EngineAnalysisService, cast the IBinder and get the service instance
            EngineAnalysisService.EngineBinder binder = (EngineAnalysisService.EngineBinder) service;
            engineService = binder.getService();
            // The listener is set before the engine is created, so it is in place before any
            // engine callback can arrive.
            engineService.setListener(listener);
            engineService.initEngine(engineName);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    public EngineServiceConnector(Context context, EngineAnalysisService.EngineAnalysisListener listener, String engineName) {
        this.listener = listener;
        this.engineName = engineName;
        bindEngineService(context);

    }

    private void bindEngineService(Context context) {
        Intent intent = new Intent(context, EngineAnalysisService.class);
        intent.putExtra("enfina", engineName);
        // BIND_AUTO_CREATE creates the service if it is not running, and the connection callback
        // fires later on the main thread, not within this call.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void analyzePosition(Position position) {
        // position.toFen() and position.getToPlay() (the side to move) are forwarded as the FEN and the move time.
        String fen = position.toFen();
        int sideToMove = position.getToPlay();

        // engineService stays null until onServiceConnected runs, so a position sent before then
        // is dropped.
        if (engineService != null) {
            engineService.analyzePosition(fen, sideToMove);
        }

    }

    public interface EngineServiceCallback {

    }
}
