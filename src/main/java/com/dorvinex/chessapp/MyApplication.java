/*
 * Sets up the process at launch: it creates notification channels, forces the permanent-menu-key
 * flag off through reflection, reads the logging flag, seeds the engine-thread preference, posts
 * lazyInit for after onCreate, then loads the stored player and fetches its membership. It also
 * offers static access to a named FirebaseApp and its database, and a static idle timer that keeps
 * marking the session online. Screens can share one lazily built analysis engine, and can watch a
 * conversation's video-call node, whose changes are forwarded to a single registered
 * VideoCallListener. State shared across these paths lives in the static idleHandler and in the
 * instance fields for the engine, the conversation ref and the player.
 */
package com.dorvinex.chessapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewConfiguration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.fcm.NotificationHelper;
import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.pojo.GameCount;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.util.ErrorLogger;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.analysis.TutorAnalysisController;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.plusfeature.PlusFeatureManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    /**
     * Built on first getAnalysisEngine call and set back to null by releaseAnalysisEngine.
     */
    private TutorAnalysisController analysisEngine;
    public static final String channelId;

	public boolean analysisActive;

	private static final String LOG_TAG = "MyApplication";
	public boolean analysisEnabled = true;
	private static final String analysisPackage;
	/**
	 * Shared by every startIdleTimer caller, so only one session id is kept at a time.
	 */
	static IdleTimerHandler idleHandler;
	public static boolean logsEnabled;

	public static boolean debugEnabled;
	/**
	 * Null until listenToVideoCalls first runs; after that it holds the ref that is being listened
	 * to.
	 */
	private DatabaseReference conversationRef;

	/**
	 * When exists() is true, the snapshot is read as a VideoCallObj and reported. Otherwise onCallEnded
	 * fires only if inVideoCall was set, so repeated false snapshots end a call once.
	 * attachConversationListener assigns conversationListener before this listener is registered.
	 */
	ValueEventListener videoCallListener = new ValueEventListener() {
		@Override
		public void onCancelled(DatabaseError error) {

		}

		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {

			if(dataSnapshot.exists()) {
				VideoCallObj vc = dataSnapshot.getValue(VideoCallObj.class);

				inVideoCall = true;

				conversationListener.onVideoCall(vc);
			}else{

				if(inVideoCall)
				{
					inVideoCall = false;

					conversationListener.onCallEnded();
				}

			}
		}
	};
	private ConversationManager.VideoCallListener conversationListener;
	private Player currentPlayer;
	private boolean inVideoCall;

	/**
	 * channelId is built from analysisPackage, so analysisPackage must be assigned first. The
	 * result is "com.dorvinex.analysisgenbro".
	 */
	static
	{
		analysisPackage = new String("com.dorvinex.analysis");
		channelId = analysisPackage + "genbro";
	}

	public static FirebaseApp getDefaultApp(Context context) {
		// The app_name string serves as the FirebaseApp name, so every caller of getDefaultApp
		// shares one instance.
		return MyApplication.getOrInitApp(context.getString(R.string.app_name), context);
	}

	/**
	 * Returns the app whose getName() equals appName, and creates one from the ChessAppUtils options
	 * only when none matches. A null list falls through to creation. Later calls with the same
	 * name reuse the first instance.
	 */
	public static FirebaseApp getOrInitApp(String appName, Context context) {

		List<FirebaseApp> firebaseAppList = FirebaseApp.getApps(context);
		if(firebaseAppList != null) {
			for (int i = 0; i < firebaseAppList.size(); i++) {
				FirebaseApp app = firebaseAppList.get(i);

				if (appName.equals(app.getName()))
					return app;

			}
		}

		// Initialize the named FirebaseApp.
		FirebaseOptions.Builder builder =
				new FirebaseOptions.Builder()
						.setApplicationId(new String(ChessAppUtils.FIREBASE_APP_ID))
						.setApiKey(new String(ChessAppUtils.GOOGLE_API_KEY))
						.setDatabaseUrl(new String(ChessAppUtils.FIREBASE_DATABASE_URL));

		FirebaseOptions options = builder.build();
		FirebaseApp.initializeApp(context,options, appName);
		return FirebaseApp.getInstance(appName);
	}

	public static FirebaseDatabase getDatabase(Context context)
    {
        // Returns the database of the named app from getDefaultApp, not of Firebase's default app.
        return FirebaseDatabase.getInstance(getDefaultApp(context));
    }

	/**
	 * Removes pending messages with what 0 and keeps the handler, so startIdleTimer can resume
	 * it.
	 */
	public static void cancelIdleTimer() {
		if(idleHandler != null)
		{
			idleHandler.removeMessages(0);
		}
	}

	private void initThreadSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String threadSetting = sp.getString("key_engine_threads_2", null);

		Log.d(LOG_TAG, "current thread setting " + threadSetting);

		// The thread count is written only when the key is absent, so a value the user chose is
		// never overwritten. Example: if getEngineThreads returns 4, "4" is stored.
		if(threadSetting == null)
		{
			int threads = BoardController.getEngineThreads();

			threadSetting = String.valueOf(threads);

			SharedPreferences.Editor editor = sp.edit();

			editor.putString("key_engine_threads_2", threadSetting);

			Log.d(LOG_TAG, "setting ideal thread setting to " + threadSetting);

			PrefsCompat.apply(editor);
		}
	}

	private void createNotificationChannels2() {

		// Create the NotificationChannel, but only on API 26+
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			NotificationChannel notificationChannel = AppHelpers.buildNotificationChannel(getApplicationContext(), 0, R.string.generic_message, R.string.generic_message, channelId);

			List channelList = new ArrayList();
			channelList.add(notificationChannel);

			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannels(channelList);

			Log.d(LOG_TAG, "created notification channels");
		}
	}

	/**
	 * Schedules a tick after 2*60*1000 = 120000 ms, which is two minutes. The handler is created
	 * once, and later calls update its sessionId.
	 */
	public static void startIdleTimer(String sessionId) {

		if(idleHandler == null)
            idleHandler = new IdleTimerHandler(sessionId);
		else
			idleHandler.sessionId = sessionId;

		idleHandler.sendEmptyMessageDelayed(0, 2* 60 * 1000);
	}


	public TutorAnalysisController getAnalysisEngine(boolean autoAnalysisEnabled)
	{
		// autoAnalysisEnabled matters only on the call that creates the engine; later calls return
		// the existing engine whatever flag they pass.
		if(analysisEngine == null)
		{

          analysisEngine = new TutorAnalysisController(getApplicationContext(), autoAnalysisEnabled);
		}

		return analysisEngine;
	}

	/**
	 * Created with Handler's no-argument constructor, so it runs on the looper of the thread that
	 * first calls startIdleTimer.
	 */
	public static class IdleTimerHandler extends Handler
    {
        private String sessionId;

        public IdleTimerHandler(String sId)
        {
            this.sessionId = sId;
        }
		@Override
		public void handleMessage(Message msg) {
            // Marks the session online, then schedules the next tick, so ticks repeat until
            // cancelIdleTimer removes the pending message.
            FirebaseDbHelper.setUserOnline(sessionId);
			startIdleTimer(sessionId);
		}
	}

	public void fetchMembership(Player player)
	{
		// A null player does nothing. Of the listener's callbacks, only member activation acts.
		if (player != null) {

			UserConfigTask.UserConfigListener lst = new UserConfigTask.UserConfigListener() {
				@Override
				public void onConfigSuccess(FirmwareInfo fw) {

				}

				@Override
				public void showFwUpdateDialog(String title, String msg) {

				}

				@Override
				public void goForRegistration() {

				}

				@Override
				public void onMemberActivationDone(JSONObject jsonOject, JSONObject profile, String tier) {

					// Stores the membership and stats data before broadcasting "plus_membership",
					// so receivers of the broadcast read the updated state.
					PlusFeatureManager.getInstance().loadMembershipData(jsonOject, player.getPlayerId(), getApplicationContext());

					PlusFeatureManager.getInstance().saveStatTextData(profile, getApplicationContext());

					// Broadcast membership activation
					Intent intent = new Intent("plus_membership");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

					// Send analytics
					sendMembershipAnalytics();
				}
			};


			UserConfigTask configTask = new UserConfigTask(getApplicationContext(), null, player, null, null, null, lst);

			configTask.execute();

		}
	}

	public void attachConversationListener(ConversationManager.VideoCallListener l, String chatId) {

		conversationListener = l;

		listenToVideoCalls(chatId);
	}

	/**
	 * Detaches from the earlier ref, then replaces conversationRef with
	 * conversation/chatId/videocall.
	 */
	public void listenToVideoCalls(String chatId) {

		stopListeningVideoCalls();

		// Uses FirebaseDatabase.getInstance(), Firebase's default app, rather than the named app
		// returned by getDatabase.
		conversationRef = FirebaseDatabase.getInstance().getReference().child("conversation").child(chatId).child("videocall");

		conversationRef.addValueEventListener(videoCallListener);
	}

	void lazyInit() {

	    Log.d(LOG_TAG, "lazy init");
		// Runs from the handler post in onCreate, so the channel is created only after onCreate
		// has returned.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        int pStyle = Integer.parseInt(sp.getString("key_piece", "0"));

        createNotificationChannels2();
	}

	public void stopListeningVideoCalls() {

		// Does nothing before the first listenToVideoCalls call. The ref is kept, not cleared.
		if(conversationRef != null) {
			conversationRef.removeEventListener(videoCallListener);
		}
	}

	public  void releaseAnalysisEngine() {
		// Clears the analysis and disconnects the helper before dropping the reference, so the
		// next getAnalysisEngine builds a new controller.
		if(analysisEngine != null)
		{
			analysisEngine.clearAnalysis();

			analysisEngine.disconnectHelper();

			analysisEngine = null;
		}
	}

	void sendMembershipAnalytics() {

		if (currentPlayer != null) {

			GameCount gc = ChessAppUtils.loadPlayerStats(this);

			String tier = PlusFeatureManager.getInstance().getMembershipTier();

			AnalyticsEvents.helper.logUserProperties(tier, currentPlayer.getPlayerId(), gc, "no", getApplicationContext());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		NotificationHelper.createChannels((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), getBaseContext());

		try {
			ViewConfiguration config = ViewConfiguration.get(this);

			// Forces the private sHasPermanentMenuKey flag to false through reflection. Any
			// failure, such as the field being absent, is swallowed, so startup goes on.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) {
			// Ignore
		}

		logsEnabled = ErrorLogger.isErrorLoggingEnabled(getApplicationContext());

		Log.d(LOG_TAG, "logs enabled? " +logsEnabled);

		// Runs synchronously, so the thread preference exists before any later startup work reads
		// it.
		initThreadSettings();

		Handler handler = new Handler();

		// Posted to the main looper, so lazyInit runs after onCreate returns instead of during it.
		handler.post(new Runnable() {
			@Override
			public void run() {
					lazyInit();
			}
		});

		// The loaded player is kept in currentPlayer for sendMembershipAnalytics and also passed
		// to fetchMembership.
		currentPlayer = ChessAppUtils.loadPlayer(getApplicationContext());

		fetchMembership(currentPlayer);

	}
}
