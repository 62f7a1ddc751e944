/*
 * Imports a chess game into the board screen, either from a link or from game text passed in the
 * launching intent. Official builds allow a small number of link imports per day; past that, a
 * dialog offers the pro screen or the browser. Link imports run in ImportGameTask, which fetches
 * the game text from the import service and calls back into the activity. The activity then sends
 * the text to the board activity or falls back to a toast and the browser. The stopped,
 * pendingTask and pendingResult fields let a result that arrives while the activity is stopped be
 * delivered from onStart.
 */
package com.selmetec.analysispro.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.HttpUtils;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.CommonActivity;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.util.GameConstants;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.chess.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineGameActivity extends CommonActivity
		implements DialogClickListener {

	/**
	 * Keeps a strong reference to the activity, and the activity's onPostExecute handling depends
	 * on its stopped and isFinishing state.
	 */
	static class ImportGameTask extends AsyncTask<String, String, String> {

		/**
		 * Name of the JSON field that holds the game text in the service response.
		 */
		private static final String pgnKey = new String(pgnExtension);

		private ProgressDialog progressDialog;
		private OnlineGameActivity activity;
		private String gameUrl;

		public ImportGameTask(OnlineGameActivity activity) {
			this.activity = activity;
		}

		/**
		 * Appends to url after an '&', so url must already hold a query string. cu_pid, token and
		 * the signed-in user's id are added only when present.
		 */
		private String buildRequestUrl(String url) {
			HashMap<String, String> extraParams = new HashMap<>();
			extraParams.put("os", "0");
			extraParams.put("pkg", activity.getPackageName());
			extraParams.put("appver", AppHelpers.getVersionName(activity));
			String cuPid = AppHelpers.getCuPid(activity);
			if (!TextUtils.isEmpty(cuPid)) {
				extraParams.put("cu_pid", cuPid);
			}
			String token = AppUtils.getRegistrationToken(activity);
			if (!TextUtils.isEmpty(token)) {
				extraParams.put("token", token);
			}
			if (FirebaseAuth.getInstance().getCurrentUser() != null) {
				extraParams.put((String) GameConstants.PID_KEY, FirebaseAuth.getInstance().getCurrentUser().getUid());
			}
			StringBuilder requestUrl = new StringBuilder();
			requestUrl.append(url);
			requestUrl.append('&');
			requestUrl.append(HttpUtils.buildQuery(extraParams));
			return requestUrl.toString();
		}

		/**
		 * Builds the request from importUrlPrefix plus the encoded link and stores the link in
		 * gameUrl for onPostExecute. Returns null when the request fails, the body is empty, the
		 * JSON is malformed or the field is missing or the literal "null"; onPostExecute treats
		 * that as a failed import.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			AppUtils.logIfEnabled("OGA dIB");
			String url = buildRequestUrl(new String(importUrlPrefix) + Uri.encode(gameUrl = arg0[0]));
			String pgn = null;
			try {
				String response = HttpUtils.fetchText(url, AppUtils.getUserAgent());
				if (!TextUtils.isEmpty(response)) {
					JSONObject resObj = new JSONObject(response);
					if (resObj.has(pgnKey)
							&& resObj.get(pgnKey) != null
							&& !"null".equals(resObj.getString(pgnKey))) {
						pgn = resObj.getString(pgnKey);
						AppUtils.reportEvent(new String(gameActivityName),
								new String(importEvent), new String(successEvent),
								(MyApplication) activity.getApplication(), gameUrl);
					}
				}
			} catch (IOException ignored) {
			} catch (JSONException ignored) {
			}
			return pgn;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.logIfEnabled("OGA oPE");
			// The activity may be finishing or stopped by the time the download ends; when finishing,
			// nothing is dismissed or started, and when stopped, the result waits for onStart.
			if (activity == null || activity.isFinishing()) {
				;//do nothing
			} else if (activity.stopped) {
				// The progress dialog stays up; onStart later calls onPostExecute again with this
				// same result.
				activity.pendingTask = this;
				activity.pendingResult = result;
			} else {
				// dismiss progress
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty or null result means the import failed, so the user gets a toast and
				// the link opens in the browser.
				if (TextUtils.isEmpty(result)) {
					activity.openLinkOrFinish(gameUrl);
				} else {
					activity.sendGameAndFinish(result);
				}
			}
		}

		/**
		 * The dialog can be dismissed with back, but that does not cancel the download.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// show progress
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.importing_game));
			progressDialog.setMessage(activity.getString(
					R.string.please_wait_while_i_prepare_the_game));
			progressDialog.setCancelable(true);
			progressDialog.show();

		}
	}
	private static final char[] limitEvent = {'l','i','m','i','t'};
	private static final char[] proButtonEvent = {'p','r','o','b','t','n'};
	private static final char[] importGameEvent = {'i','m','p','o','r','t','g','a','m','e',};
	public static final char[] gameActivityName = {'O','n','l','i','n','e','G','a','m','e','A','c','t','i','v','i','t','y',};
	private static final String TAG = OnlineGameActivity.class.getSimpleName();
	public static final char [] importUrlPrefix = {
			'h','t','t','p','s',':','/','/','i','m','p','o','r','t','.','e','x','a','m','p','l','e','/','a','p','i','/','i','m','p','o','r','t','g','a','m','e','?','u','r','l','='
	};
    private static final char [] importEvent = {
            'i','m','p','o','r','t','_','o','n','l','i','n','e'
    };
    private static final char [] errorEvent = {
		'e','r','r','o','r'
	};
	private static final char [] successEvent = {
		's','u','c','c','e','s','s'
	};
	public static final char [] boardActivityClassName = {
			'c', 'o', 'm', '.', 'p', 'e', 'r', 'e', 'i', 'r', 'a', '.', 'a', 'n', 'a', 'l', 'y', 's', 'i', 's', '.', 'u', 'i', '.', 'B', 'o', 'a', 'r', 'd', 'A', 'c', 't', 'i', 'v', 'i', 't', 'y' 
														};


	public static final char [] pgnExtension = {
			'p','g','n'
	};

	public static final char [] pgnMimeType = {
			'a', 'p', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n', '/',
			'x', '-', 'c', 'h', 'e', 's', 's', '-', 'p', 'g', 'n'
	};
	/**
	 * Set in onStart and onStop; ImportGameTask reads it to decide whether to deliver a result now
	 * or park it.
	 */
	private boolean stopped;
	private ImportGameTask pendingTask;
	private String pendingResult;
	private static final char[] dateFormatPattern = {
			'd','d','M','M','y','y','y','y'
	};

    /**
     * Counts imports per day in a preference stored as a date stamp, a dash and a count. With the
     * stamp for today and a count of 1, the count becomes 2; that is not above the limit, so the
     * import is allowed and 2 is saved. A third import that day reaches 3 and is refused without
     * writing. A stored value from another day starts again from 0. Builds that are not official
     * always allow.
     */
    private boolean checkImportAllowance() {
        boolean allow = true;
        if (AppUtils.isOfficialBuild(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int limit = 2;
            String key = "iog_ct";
            @SuppressLint("SimpleDateFormat") String dateNow = new SimpleDateFormat((new String(dateFormatPattern))).format(Calendar.getInstance().getTime());
            String val = prefs.getString(key, null);
            int count = 0;
            int idx = val == null ? 0 : val.indexOf('-');
            // idx > 0 also skips a value that has no dash or starts with one, leaving count at 0.
            if (idx > 0 && val.startsWith(dateNow)) {
                count = Integer.parseInt(val.substring(idx + 1));
            }
            if (++count > limit) allow = false;
            else {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(key, dateNow + "-" + count);
                PrefsCompat.apply(edit);
            }
        }
        return allow;
    }

	private void applyTransition() {
		overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
	}

    /**
     * Sends the text with ACTION_SEND to the board activity named in boardActivityClassName, using
     * the PGN MIME type. CLEAR_TOP closes any activities above an existing board instance in its
     * task.
     */
    private void sendGameAndFinish(String gameContent) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setComponent(new ComponentName(this, new String(boardActivityClassName)));
		shareIntent.setType(new String(pgnMimeType));
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shareIntent.putExtra(Intent.EXTRA_TEXT, gameContent);
		startActivity(shareIntent);
		// overridePendingTransition takes effect only when called right after startActivity or
		// finish.
		applyTransition();
		finish();
	}

    /**
     * Calling finish does not stop this method, so the event report and the browser launch still
     * run. A null link only shows the toast and reports the event.
     */
    void openLinkOrFinish(String gameUrl) {
		Toast.makeText(this, R.string.sorry_this_link_is_not_supported,
				Toast.LENGTH_LONG).show();
		finish();
		AppUtils.reportEvent(new String(gameActivityName), new String(importEvent), new String(errorEvent),
				(MyApplication) getApplication(), gameUrl);
		if (gameUrl != null) {
			Uri browserUri = Uri.parse(gameUrl);
			AppUtils.openInBrowser(this, browserUri);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logIfEnabled("OGA oC");
		AppUtils.trackScreen(this, "OnlineGameActivity", this.getClass());
		// A link in filename is imported in the background. Game text in pgnOrFen is sent
		// directly. If neither is present, or there is no intent or parse result, the import
		// fails.
		if (checkImportAllowance()) {
			Intent intent = getIntent();
			if (intent != null) {
				GameHelper.IncomingExtras incomingExtras = GameHelper.parseIncomingIntent(
						this, intent);
				if (incomingExtras != null) {
					AppUtils.logIfEnabled("OGA oC " + incomingExtras);
					// resolve to either file name or url
					String filename = incomingExtras.filename;
					String gameContent = incomingExtras.pgnOrFen;
					if (!TextUtils.isEmpty(filename)) {
						new ImportGameTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filename);
					} else if (gameContent != null) {
						sendGameAndFinish(gameContent);
					} else {
						openLinkOrFinish(filename);
					}
				} else {
					openLinkOrFinish(null);
				}
			} else {
				openLinkOrFinish(null);
			}
		} else {
			// Request code 1 is passed to onPositiveClick and onNegativeClick, which ignore it.
			ConfirmDialogFragment
					.newInstance(
							this,
							R.string.go_pro,
							getString(R.string.import_online_limit_reached),
							R.string.freevspro, R.string.open_in_browser, 1)
					.show(getSupportFragmentManager(), "iogdl");
			AppUtils.reportEvent(new String(gameActivityName), new String(importEvent),new String(limitEvent),
					(MyApplication)
					getApplication(), null);
			AppUtils.reportEvent(new String(gameActivityName), "ProOnly",
					new String(importGameEvent), (MyApplication)
							getApplication(), null);
		}
	}

	/**
	 * Parses the launching intent again to get the link, opens it in the browser if there is one,
	 * then finishes one second later through a Handler on the main thread.
	 */
	@Override
	public void onNegativeClick(int requestCode) {
		GameHelper.IncomingExtras extras = GameHelper.parseIncomingIntent(this, getIntent
				());
		if (extras != null) {
			String filename = extras.filename;
			if (!TextUtils.isEmpty(filename)) {
				AppUtils.openInBrowser(this, Uri.parse(filename));
			}
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	/**
	 * The pro-button event is passed in the position where other reports pass the game link.
	 */
	@Override
	public void onPositiveClick(int requestCode) {
		startActivity(new Intent(this, ProActivity.class));
		AppUtils.reportEvent(new String(gameActivityName), new String(importEvent),
				new String(limitEvent), (MyApplication) getApplication(),
								  new String(proButtonEvent));
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.logIfEnabled("OGA oS");
		this.stopped = false;
		// pendingTask is cleared before the replay, so a later onStart does not deliver the same
		// result a second time.
		if (pendingTask != null) {
			ImportGameTask task = pendingTask;
			pendingTask = null;
			task.onPostExecute(pendingResult);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.logIfEnabled("OGA oSp");
		// From here on, finished imports are parked instead of touching the UI.
		this.stopped = true;
	}

}
