/*
 * Lets other apps run background analysis on engine slot 0 of BoardController through a
 * RemoteAnalysis stub. Binding this service binds AnalysisService in turn. When that connection
 * arrives, the background engine is created, an install broadcast is awaited if the engines are
 * not ready, and a latch is released. startAnalysis blocks on that latch, then sets the position,
 * prepares one empty PV line per requested line, starts the engine, and getPvLines returns that
 * list. Nothing starts while AutoAnalysisService.running is true, and engines are stopped only
 * while BoardController.analyzing is false.
 */
package com.selmetec.analysispro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.RemoteAnalysis;
import com.selmetec.analysispro.autoanalysis.AutoAnalysisService;
import com.selmetec.analysispro.engine.EngineController;
import com.selmetec.analysispro.engine.EngineInstallService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RemoteAnalysisService extends Service {

    private static final String TAG = RemoteAnalysisService.class.getSimpleName();
    private final RemoteAnalysis.RemoteAnalysisStub binder = new RemoteAnalysis.RemoteAnalysisStub() {

        @Override
        public void startAnalysis(String fen, int numLines, String mode) throws RemoteException {
            try {
                // If the wait is interrupted, the call goes on regardless.
                engineReadyLatch.await();
            } catch (InterruptedException e) {
            }
            if (!isAutoAnalysisRunning()) { // skipped while auto analysis is running
                String startFen = BoardController.startFen;
                try {
                    if (!TextUtils.isEmpty(fen) && BoardController.engineControllers[0] != null) {
                        boolean ready = BoardController.engineControllers[0].isReady();
                        // A request for the FEN already held in BoardController.startFen, with a
                        // ready engine, leaves the running analysis alone.
                        if (!fen.equals(startFen) || !ready) {
                            engineManager.setBackgroundPosition(fen);
                            EngineController cntrler = BoardController.engineControllers[0];
                            // numLines goes in the argument position that AnalysisService uses for
                            // the multi-PV count.
                            cntrler.startAnalysis(1, -1, numLines, getApplicationContext());
                            // Replaced after the start with one empty string per line, so numLines
                            // 3 gives three empty entries. A negative numLines would make this
                            // constructor throw, and the outer handler catches it.
                            cntrler.csvLines = new ArrayList<>(numLines);
                            for (int i = 0; i < numLines; i++) {
                                cntrler.csvLines.add("");
                            }

                            BoardController.infiniteMode = mode;
                            try {
                                // An IllegalArgumentException from this call is printed here and
                                // does not reach the outer handler.
                                engineManager.startEngineForGame("", 2, 0, null, analysisService, null);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.e(TAG, "Fen or engine is empty, cannot start engine");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Some exception occurred while Analyzing in background with Analyze This");
                }
            }
        }

        @Override
        public void stopAnalysis() throws RemoteException {
            try {
                // While BoardController.analyzing is set, the request is ignored.
                if (BoardController.engineControllers[0] != null && !BoardController.analyzing) {
                    BoardController.engineControllers[0].stopEngine();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Some error occurred while stopping Analyze This engines");
            }
        }

        @Override
        public void destroyRemoteEngine() throws RemoteException {
            try {
                // Failures are printed and logged but not passed back to the remote caller.
                stopEngines();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Some error occurred while cleaning Analyze This engines");
            }
        }

        @Override
        public List<String> getPvLines() throws RemoteException {
            // Returns the controller's own list rather than a copy, or null when slot 0 is empty.
            EngineController[] boardControl = BoardController.engineControllers;
            if (boardControl != null && boardControl[0] != null)
                return boardControl[0].csvLines;
            return null;
        }
    };

    private boolean isAutoAnalysisRunning() {
        return AutoAnalysisService.running;
    }

    private AnalysisService analysisService;
    private boolean bound;
    private BoardController engineManager;
    private InstallReceiver installReceiver;
    /**
     * Created in onBind with a count of one. It is released at the end of onServiceConnected even
     * when the engine start failed or was skipped.
     */
    private CountDownLatch engineReadyLatch;

    /**
     * Stops slot 0, destroys all engines and clears the BoardController instance. This runs only
     * when a manager exists and no analysis is marked running, and slot 0 must be non-null then.
     */
    public void stopEngines() {
        if (engineManager != null && !BoardController.analyzing) {
            BoardController.engineControllers[0].stopEngine();
            engineManager.destroyEngines();
            BoardController.clearInstance();
        }
    }

    public void startEngineService() {
        Context context = getApplicationContext();
        String fileName = EngineUtil.getEngineLibName();
        engineManager.createBackgroundEngine(context, "", fileName);
        BoardController.enabled = false;
        // A false result means the engines are not installed yet, so the start is deferred to the
        // install broadcast.
        if (!engineManager.ensureEngines(context, false, 0, null, false, analysisService, null)) {
            // engines not ready yet: wait for the install broadcast and start then
            IntentFilter filter = new IntentFilter(new String(EngineInstallService.INSTALL_ACTION));
            installReceiver = new InstallReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, filter);
        }
        try {
            // Pauses the calling thread for one second. The latch is released only after this
            // returns, so startAnalysis callers also wait at least that long.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void unregisterInstallReceiver() {
        // Later calls do nothing until a new receiver is registered.
        if (installReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.d(TAG, "on receive, engine installed");
            // A missing intent reads as status 0, and any status other than 3 leaves the receiver
            // registered.
            int status = (intent != null) ? intent.getIntExtra("status", 0) : 0;
            if (status == 3) { // installation finished
                startEngineService();
                unregisterInstallReceiver();
            }
        }
    }
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder s) {
            // The cast needs AnalysisService to run in this process, since its LocalBinder is a
            // plain Binder.
            AnalysisService.LocalBinder binder = (AnalysisService.LocalBinder) s;
            analysisService = binder.getService();
            bound = true;
            try {
                // Skipped while auto analysis runs, though the latch below is still released.
                if (!isAutoAnalysisRunning())
                    startEngineService();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred starting Analyze This app in background");
            }
            engineReadyLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            analysisService = null;
            bound = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The manager is fetched before binding so the connection callback can use it, and each
        // bind creates a fresh latch.
        engineManager = BoardController.getInstance(getApplicationContext());
        Intent intentsService = new Intent(this, AnalysisService.class);
        bindService(intentsService, connection, Context.BIND_AUTO_CREATE);
        engineReadyLatch = new CountDownLatch(1);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinds only after the connection has arrived; any exception from unbindService is
        // ignored.
        if (connection != null && bound) {
            try {
                unbindService(connection);
            } catch (Exception e) {
            }
        }
        unregisterInstallReceiver();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service after killing it.
        return Service.START_NOT_STICKY;
    }
}
