/*
 * Runs a whole-game engine analysis as a foreground service, holding a partial wake lock from
 * onCreate until onDestroy. onStartCommand either starts an AutoAnalyzer, with this service as its
 * AutoAnalysisListener, or stops the one that is running. The analyzer calls back into the
 * service: startAnalysis reads the settings from the start intent's extras, onProgress updates
 * notification 12 and a local broadcast, onGameUpdate posts board updates to AnalysisFragment, and
 * onAnalysisFinished stops the service and broadcasts the annotated moves. The static running flag
 * is shared with other code and also sent out as a local broadcast each time it changes.
 */
package com.selmetec.analysispro.autoanalysis;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import galtetix.position.Position;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.EngineOptions;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.MoveObj;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.EngineInfo;
import com.selmetec.analysispro.engine.EngineController;
import com.selmetec.analysispro.ui.AnalysisFragment;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.chess.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class AutoAnalysisService extends Service implements AutoAnalysisListener {
    /**
     * True from a successful start until onUnbind or onDestroy. onStartCommand checks it so a
     * second start request does not create a second analyzer.
     */
    public static boolean running;
    private BatteryReceiver batteryReceiver;
    private static final String TAG = "AutoAnalysisService";
    private PowerManager.WakeLock wakeLock;
    private AutoAnalyzer analysisTask;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private int notationLanguage;
    private Bundle extras;

    public AutoAnalysisService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Only ACTION_BATTERY_LOW is registered, so BatteryReceiver only ever sees low-battery
        // broadcasts. The receiver is unregistered in onDestroy.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, ifilter);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
        // Acquired without a timeout, so the CPU stays awake for the whole analysis until
        // onDestroy releases the lock.
        wakeLock.acquire();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // -1 is passed as the sound when the "key_sound" preference is off.
        int sound = isSoundEnabled() ? R.raw.dingling_mod : -1;

        // The preference is stored as a string, default "0". parseInt throws if it holds anything
        // that is not a number.
        notationLanguage = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("key_notation_language", String.valueOf(0)));

        // Two channels are registered. The first uses the sound chosen above, and the second
        // passes 0 as its sound. The running notification is built on the second channel.
        AppHelpers.registerNotificationChannel(getApplicationContext(), sound, R.string.auto_analysis,
                R.string.channel_description_auto_analysis, "com.dorvinex.analysis.auto_analysis");

        AppHelpers.registerNotificationChannel(getApplicationContext(), 0, R.string.auto_analysis,
                R.string.channel_description_auto_analysis, "com.dorvinex.analysis.auto_analysis_start");

    }

    @Override
    public void onDestroy() {
        running = false;
        broadcastRunningState(running);
        // reportResult reads analysisTask, so it is skipped when no analysis was ever created.
        if (analysisTask != null)
            reportResult();
        if (wakeLock != null)
            wakeLock.release();
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A request counts as a stop when it has "user_stopped" or carries no extras at all. In
        // that case any running analyzer is stopped and the service stops itself.
        boolean userStopped = intent.hasExtra("user_stopped");
        extras = intent.getExtras();

        AppUtils.logIfEnabled("AAS oSC userstopped " + userStopped + " extras " + extras);

        if (userStopped || extras == null || extras.size() == 0) {
            if (analysisTask != null) {
                // The state is set before stopAnalysis so the analyzer's stop path can see why it
                // was stopped.
                analysisTask.state = 1;
                analysisTask.stopAnalysis();
            }
            stopSelf();
        } else if (!running) {
            // "eidx" picks the entry in BoardController.engineInfo and defaults to 1.
            int group = extras.getInt("eidx", 1);

            // These resources are read on the main thread and handed to the analyzer. The comments
            // properties may be null if the resource could not be loaded.
            Properties properties = loadCommentsProperties();
            String averageDepth = getString(R.string.auto_analysis_average_depth);
            String mateIn = getString(R.string.mate_in);
            String[] symbols = getResources().getStringArray(R.array.annotation_symbols);
            File engineFile = getEngineFile(group);
            String nnue= EngineUtil.getNnueFile(getApplicationContext()).getAbsolutePath();

            AutoAnalysisListener listener = this;

            analysisTask = new AutoAnalyzer(engineFile, listener, properties,
                    averageDepth, mateIn, symbols, notationLanguage,nnue);
            running = true;

            notificationBuilder = buildNotification(R.string.auto_analysis_background_msg_running,
                    R.string.auto_analysis_touch_to_open, R.drawable.ic_notif, false,
                    "com.dorvinex.analysis.auto_analysis_start");

            // The notification id 12 is also used by updateProgress, so progress updates replace
            // this foreground notification rather than adding a second one.
            startForeground(12, notificationBuilder.build());
            Toast.makeText(this, R.string.auto_analysis_running_in_background, Toast.LENGTH_LONG).show();
            broadcastRunningState(running);
        }

        // START_NOT_STICKY: if the process is killed, the service is not restarted, so a killed
        // analysis is not resumed.
        return START_NOT_STICKY;
    }

    private NotificationCompat.Builder buildNotification(int msgId, int textMsgId, int icon, boolean isSilent, String channelId) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        // The PendingIntent flags come from MyFCMService.getPendingIntentFlags(), so both places
        // build intents the same way. Tapping the notification opens MainActivity.
        int flags = MyFCMService.getPendingIntentFlags();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, flags);


        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, channelId)
                .setSilent(isSilent)
                .setSmallIcon(icon)
                .setContentTitle(getString(msgId))
                .setContentText(getString(textMsgId))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // The custom sound is added only while the "key_sound" preference (default true) is on.
        if(isSoundEnabled())
            compatBuilder.setSound(getNotificationSoundUri());

        return compatBuilder;
    }

    private Uri getNotificationSoundUri() {
        String uriPath = "android.resource://" +
                getPackageName() + "/2131820548";
        return Uri.parse(uriPath);
    }

    private boolean isSoundEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean("key_sound", true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the analyzer but leaves the service alive. The service only ends through stopSelf
        // or the system.
        running = false;
        if (analysisTask != null)
            analysisTask.stopAnalysis();
        return super.onUnbind(intent);
    }

    /**
     * Returns null if the raw resource is missing. If load fails partway, the Properties object
     * created before it is returned holding whatever had been read.
     */
    private Properties loadCommentsProperties() {
        Properties properties = null;
        try {
            Resources resources = getResources();
            try (InputStream inputStream = resources.openRawResource(R.raw.comments)) {
                properties = new Properties();
                properties.load(inputStream);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return properties;
    }

    /**
     * A file name containing a path separator is used as a full path. Any other name falls back to
     * the engine library file that EngineUtil provides.
     */
    private File getEngineFile(int group) {
        String fileName = BoardController.engineInfo.get(group).fileName;
        File engineFile;
        if (fileName.contains(File.separator))
            engineFile = new File(fileName);
        else {
            engineFile = EngineUtil.getEngineLibFile(getApplicationContext());
        }

        return engineFile;
    }

    /**
     * The outcomes are checked in a fixed order: aborted first, then failed, then state 3 (the
     * low-battery message), otherwise completed. The first case that matches sets both the toast
     * and the event label, so an aborted run is reported as "user_stopped" even if it also failed.
     * The game name is "White-Black" from the current game's players.
     */
    private void reportResult() {
        MyApplication application = (MyApplication)getApplication();
        EngineController[] engineControllers = BoardController.engineControllers;
        String gameName = GameHelper.currentGame.getWhite() + "-" + GameHelper.currentGame.getBlack();

        if (analysisTask.isAborted()) {
            Toast.makeText(getApplicationContext(), R.string.auto_analysis_background_msg_stopped,
                    Toast.LENGTH_SHORT).show();
            AppUtils.reportEvent("AutoAnalysis", "FullAnalysis",
                    "user_stopped",application, gameName);
        } else if (analysisTask.hasFailed()) {
            Toast.makeText(getApplicationContext(), R.string.auto_analysis_background_msg_error, Toast.LENGTH_SHORT).show();
            AppUtils.reportEvent("AutoAnalysis", "FullAnalysis",
                    "excp_stopped",application, gameName);
        } else if (analysisTask.state == 3) {
            Toast.makeText(getApplicationContext(), R.string.auto_analysis_background_msg_stopped_low_battery, Toast.LENGTH_LONG).show();
            AppUtils.reportEvent("AutoAnalysis", "FullAnalysis",
                    "lowbatt_stopped",application, gameName);
        } else {
            Toast.makeText(getApplicationContext(), R.string.auto_analysis_background_msg_completed, Toast.LENGTH_SHORT).show();
            AppUtils.reportEvent("AutoAnalysis", "FullAnalysis",
                    "complete",application, gameName);
        }
    }


    @Override
    public void startAnalysis() {
        // "sec" is in seconds and defaults to 0. For example, sec 5 gives 5000 ms, and the engine
        // search becomes "movetime 5000".
        int millis = extras.getInt("sec") * 1000;
        boolean addComment = extras.getBoolean("withcomm", false);

        BoardController.infiniteMode = "movetime " + millis;

        // One thread is the default. A missing "hash" extra is passed as -1.
        int threads = extras.getInt("threads", 1);
        int hash = extras.getInt("hash", -1);
        getApplicationContext();
        boolean idx = GameHelper.hasCurrentLine();
        EngineOptions options = new EngineOptions(threads, hash, 2,false,null,null,idx);
        analysisTask.setCallback(options);
        // The same "eidx" default of 1 as onStartCommand, so the display name matches the engine
        // file that was chosen there.
        int engineGroup = extras.getInt("eidx", 1);
        EngineInfo engineInfo = BoardController.engineInfo.get(engineGroup);
        File outBookFile = new File(getFilesDir(), "komodo.bin");
        File in = outBookFile;
        analysisTask.startAnalysis(millis, addComment, engineInfo.displayName, in);
    }

    /**
     * The state argument is not read here; reportResult later reads the outcome from the analyzer
     * itself. stopSelf leads on to onDestroy, which reports the result and releases the wake lock.
     */
    private void finishAnalysis(int state) {
        analysisTask.stopAnalysis();
        // Save game
        if (!BoardController.analyzing)
            GameHelper.saveGame(this);
        stopSelf();
    }


    @Override
    public void onGameUpdate(galtetix.game.Game game) {
        sendMoveUpdate(game);
    }

    private void sendMoveUpdate(galtetix.game.Game game) {
        // Updates are dropped unless the fragment and its handler exist and the board is
        // analyzing, so a run without the screen open posts nothing.
        if (canSendUpdates()) {
            Position position = game.getCurrentPosition();
            String fen = position.toFen();
            // Message 18 carries the FEN. arg1 and arg2 hold the coordinates of getLastMove()'s square getToSqi(),
            // or -1 when that move is null or isNullMove() holds.
            Message message = Message.obtain(AnalysisFragment.handler, 18, fen);

            int x = -1, y = -1;

            galtetix.move.Move move = position.getLastMove();

            if (move != null && !move.isNullMove()) {
                int[] coords = GameHelper.squareToCoords(move.getToSqi(), BoardController.flipped);
                x = coords[0];
                y = coords[1];
            }
            message.arg1 = x;
            message.arg2 = y;

            AnalysisFragment.handler.sendMessage(message);
        }
    }

    private void broadcastAnalysisData() {
        // The annotated move list goes out in a local broadcast so any open screen can show the
        // results without binding to the service.
        ArrayList<MoveObj> moves = analysisTask.annotatedMoves;
        Intent intent = new Intent("com.dorvinex.analysis.auto_analysis.data");
        intent.putParcelableArrayListExtra("analysis_data", moves);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Sent on every start and on destroy, so listeners can follow the static running flag.
     */
    private void broadcastRunningState(boolean isRunning) {
        Intent intent = new Intent("com.dorvinex.analysis.auto_analysis");
        intent.putExtra("is_running", isRunning);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean canSendUpdates() {
        return AnalysisFragment.instance != null && AnalysisFragment.handler != null && BoardController.analyzing;
    }

    @Override
    public void onAnalysisFinished(int state) {
        AppUtils.logIfEnabled("AAS oAC " + state);

        // setProgress(0, 0, false) removes the progress bar from the notification before the
        // service stops.
        notificationBuilder.setProgress(0,0,false);
        finishAnalysis(state);

        if (AnalysisFragment.instance != null && AnalysisFragment.handler != null) {
            // Message 5 to the fragment's handler, sent only while both the fragment instance and
            // its handler exist.
            AnalysisFragment.handler.sendEmptyMessage(5);
        }
        broadcastAnalysisData();
    }

    @Override
    public void onProgress(int total, int current) {
        updateProgress(total, current);
    }

    @Override
    public void onAnalysisStopped() {

    }

    /**
     * Logs a warning only for the low-battery action, but asks the analyzer to stop on any
     * broadcast it receives. Since only ACTION_BATTERY_LOW is registered, in practice that means
     * low battery. It uses requestStop rather than stopAnalysis.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_LOW.equalsIgnoreCase(intent.getAction())) {
                Log.w(TAG, "Battery is low, stopping analysis");
            }
            AppUtils.logIfEnabled("AAS, batt low");
            analysisTask.requestStop();
        }
    }

    private void updateProgress(int total, int current) {
        int percent;

        //Calc progress percentage
        if(total != 0 ) {
            percent = ((total - current)*100) / total;
        } else {
            percent = 100;
        }

        //Update activity
        Intent intent = new Intent("auto.analysis.percent");
        // The percentage is sent as a string under "percentdata".
        intent.putExtra("percentdata", String.valueOf(percent));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        //Update notification
        notificationBuilder.setProgress(total, total - current, false);
        notificationBuilder.setContentText(percent + "% - " + getString(R.string.auto_analysis_touch_to_open));
        // Only the first notify alerts the user. Later progress updates change the notification
        // silently.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationManager.notify(12, notificationBuilder.build());
    }
}
