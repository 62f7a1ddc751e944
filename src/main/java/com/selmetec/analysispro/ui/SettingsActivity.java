/*
 * Shows the preference screen and keeps the engine hash passed in the launching intent, storing it
 * only the first time a usable value arrives.
 */
package com.selmetec.analysispro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.chess.R;

public class SettingsActivity extends PreferenceActivity  {

	/**
	 * Empty values and "-1" are never stored. Once a value is saved, later calls leave it
	 * unchanged, even if the new hash differs.
	 */
	private void saveEngineHash(String engineHash) {
		if (!TextUtils.isEmpty(engineHash)
				&& !"-1".equals(engineHash)) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String key = "key_engine_hash";
			String oldValue = prefs.getString(key, null);
			if (oldValue == null) {
				// save for future
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(key, engineHash);
				PrefsCompat.apply(edit);
			}
		}
	}

	/**
	 * Runs after super.onBackPressed has finished the activity, so this animation replaces the
	 * default exit animation.
	 */
	public void applyExitTransition() {
		overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			data.getStringExtra("KEY_FILE_PATH");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		applyExitTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("key_dark_theme", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		String engineHash = getIntent()
				.getStringExtra("key_engine_hash");
		saveEngineHash(engineHash);
	}
}
