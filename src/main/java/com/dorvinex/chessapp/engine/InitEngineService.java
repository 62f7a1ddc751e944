/*
 * Bound Android service that hands clients a LocalBinder. The binder exposes no methods, and the
 * service does no work of its own.
 */
package com.dorvinex.chessapp.engine;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class InitEngineService extends Service {

    private final IBinder binder = new LocalBinder();

    public InitEngineService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }
}
