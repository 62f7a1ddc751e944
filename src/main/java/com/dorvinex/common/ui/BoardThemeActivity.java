/*
 * Shows SqHighlightFragment on the starting position, using the board colour and highlight stored
 * in preferences and falling back to the values passed by start. Static helpers launch the
 * activity with its extras and show, at most once, a notice snackbar on API 24+ devices that pass
 * a check in AppHelpers; its dismissal is recorded under the "pkhs" preference. The exit
 * transition runs only when the package name equals AppConstants.PACKAGE_NAME.
 */
package com.dorvinex.common.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.CommonAttrIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.controller.FileOpenListener;
import com.dorvinex.common.util.AnimationUtils2;

public class BoardThemeActivity extends CommonActivity implements SqHighlightFragment.OnBoardThemeFragInteractionListener, FileOpenListener {
	public static final char[] archiveLink = new char[] { 'h', 't', 't', 'p', 's', ':', '/', '/', 'f', 'i', 'l', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l',
			'e', '/', 'b', 'o', 'a', 'r', 'd', 's', '.', 'z', 'i', 'p' };
	private ProgressDialog progressDialog;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getPackageName().equals(new String(AppConstants.PACKAGE_NAME))) {
			BoardThemeActivity.applyTransition(this);
		}
	}

	public static void applyTransition(Activity activity) {
		activity.overridePendingTransition(CommonAttrIds.attrPrimary, CommonAttrIds.attrBorder);
	}

	@Override
	public void onFileSelected(String archive) {
		// Closes the progress dialog if one exists; the archive path is not used here.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * The extras "key_color", "isp" and "key_sq_highlight" are the ones onCreate reads back.
	 */
	public static void start(Activity activity, int defaultBoard, boolean isPreview, int defaultBoardHighlight) {
		Intent i = new Intent(activity, BoardThemeActivity.class);
		i.putExtra("key_color", defaultBoard);
		i.putExtra("isp", isPreview);
		i.putExtra("key_sq_highlight", defaultBoardHighlight);
		activity.startActivity(i);
		AnimationUtils2.overrideTransition(activity);
	}

	public static boolean needsHuaweiNotice(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// True only on API 24 and above, when the device check passes and "pkhs" is not yet true,
		// so after the first dismissal the notice is not shown again.
		return Build.VERSION.SDK_INT >= 24 && AppHelpers.isHuawei() && !prefs.getBoolean("pkhs", false);
	}

	@TargetApi(24)
	public static void showHuaweiSnackbar(View contentView, Activity activity, int defaultBoard, boolean isPreview, int defaultBoardHighlight) {
		// LENGTH_INDEFINITE keeps the snackbar up until the user dismisses it or taps the action,
		// and either way onDismissed stores "pkhs" as true.
		Snackbar s = Snackbar.make(contentView, StringIds.huaweiNotice, Snackbar.LENGTH_INDEFINITE);
		s.setAction(StringIds.huaweiNoticeAction, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BoardThemeActivity.start(activity, defaultBoard, isPreview, defaultBoardHighlight);
				AppHelpers.logFirebaseEvent("huawei", "settings", null, activity);
			}
		});
		// 0xff00ff00 is an opaque green in ARGB.
		s.setActionTextColor(ColorStateList.valueOf(0xff00ff00));
		s.addCallback(new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				AppHelpers.putPreference(activity.getApplicationContext(), "pkhs", Boolean.TRUE);
			}
		});
		s.show();
		AppHelpers.logFirebaseEvent("huawei", "shown", null, activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startIntent = getIntent();
		boolean isChessHumanPreview = startIntent.getBooleanExtra("isp", false);
		// Only on a fresh start; after recreation the fragment manager restores the fragment, and
		// adding it again would stack a second one.
		if (savedInstanceState == null) {
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
			// The preferences hold these values as strings, so they are parsed; the intent extra
			// is used only when the preference is absent, so no stored value and an extra of 3
			// gives "3" and then 3. A non-numeric stored string throws NumberFormatException.
			int defaultBoard = Integer.parseInt(prefs.getString("key_color", String.valueOf(startIntent.getIntExtra("key_color", 0))));
			int defaultBoardHighlight = Integer.parseInt(prefs.getString("key_sq_highlight", String.valueOf(startIntent.getIntExtra("key_sq_highlight", 0))));
			Fragment f = SqHighlightFragment.newInstance(fen, defaultBoard, isChessHumanPreview, defaultBoardHighlight);
			tx.add(android.R.id.content, f);
			tx.commit();
		}
	}
}
