/*
 * Bound Android service that hands clients a local binder and, when they unbind, destroys the
 * analysis engine if one was assigned; its engine listener callbacks do nothing.
 */
package com.dorvinex.common.play;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvinex.analysis.AnalysisEngine;
import com.dorvinex.analysis.EngineListener;
import com.dorvinex.analysis.EngineMove;

public class EngineAnalysisService extends Service implements EngineListener {

  private final IBinder binder = new LocalBinder();

  StringBuilder buffer = new StringBuilder();
  AnalysisEngine analysis;

  @Override
  public void onUciOk() {
  }

  @Override
  public void onBestMove(EngineMove move) {
  }

  @Override
  public void onInfo(EngineMove engineMove) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_NOT_STICKY tells the system not to recreate the service after it is killed while no
    // start request is pending.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    if (analysis != null) {
      analysis.destroyEngine();
    }
    return super.onUnbind(intent);
  }

  public class LocalBinder extends Binder {
  }
}
