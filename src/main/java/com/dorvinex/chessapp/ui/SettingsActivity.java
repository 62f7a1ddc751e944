/*
 * Shows the settings screen loaded from the settings XML and attaches click listeners to five
 * preferences by key. Four of them end in checkPreference, which returns false, so the framework's
 * own click handling continues. The engine preference first opens the analysis app store when the
 * engine is enabled and no Plus app is installed. The color chooser starts BoardThemeActivity with
 * fixed extras.
 */
package com.dorvinex.chessapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ui.BoardThemeActivity;
import com.selmetec.chess.R;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * These character arrays are turned into the activityName and settingsName strings once, when
	 * the class is initialized.
	 */
	public static final char[] activityNameChars = new char[] {'S', 'e', 't', 't', 'i', 'n', 'g', 's', 
		'A', 'c', 't', 'i', 'v', 'i', 't', 'y'};
	public static final char[] settingsNameChars = new char[] {'S', 'e', 't', 't', 'i', 'n', 'g', 's'};
	public static final String activityName = new String(activityNameChars);
	public static final String settingsName = new String(settingsNameChars);
	public static final String className = SettingsActivity.class.getSimpleName();

	/**
	 * Looks up the stored value of the given preference; the value is not used.
	 * @param key preference key
	 * @return always false
	 */
	private boolean checkPreference(String key) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		TextUtils.isEmpty(String.valueOf(sharedPrefs.getAll().get(key)));
		return false;
	}

	boolean hasPlusAccess() {
		// The app IDs are built from character arrays; the alternate ID is checked only when the
		// first one is not installed.
		boolean isPlusAppInstalled = AppHelpers.isAppInstalled(this, new String(AppConstants.PLUS_APP_ID));
		if (!isPlusAppInstalled) {
			isPlusAppInstalled = AppHelpers.isAppInstalled(this, new String(AppConstants.ALT_PLUS_APP_ID));
		}
		return isPlusAppInstalled;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Each key must exist in the settings XML, because findPreference returns null for a
		// missing key and setting the listener would then throw.
		Preference coordinatesPref = findPreference("key_coordinates");
		coordinatesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A false return means the click is not marked handled, so the framework's default
				// handling for the preference still runs.
				return checkPreference("key_coordinates");
			}
		});

		Preference enginePref = findPreference("key_engine");
		enginePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				// Defaults to true when the key has never been stored.
				boolean isEngineEnabled = sharedPrefs.getBoolean("key_engine", true);
				// The store opens only when the engine is enabled and neither Plus app ID is
				// installed.
				if (isEngineEnabled && !SettingsActivity.this.hasPlusAccess()) {
					AppHelpers.openAnalysisAppStore(SettingsActivity.this);
				}
				return checkPreference("key_engine");
			}
		});

		Preference autoResizePref = findPreference("key_auto_resize_board");
		autoResizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				return checkPreference("key_auto_resize_board");
			}
		});

		Preference boardSoundsPref = findPreference("key_board_sounds");
		boardSoundsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				return checkPreference("key_board_sounds");
			}
		});

		Preference colorChooserPref = findPreference("key_color_chooser");
		colorChooserPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent startBoardThemeChooser = new Intent(SettingsActivity.this, BoardThemeActivity.class);
				startBoardThemeChooser.putExtra("key_color", 2);
				startBoardThemeChooser.putExtra("key_sq_highlight", 0);
				startBoardThemeChooser.putExtra("isp", true);
				startActivity(startBoardThemeChooser);
				// The theme screen is started with key_color 2, key_sq_highlight 0 and isp true,
				// and the click is still reported as not handled.
				return false;
			}
		});
	}
}
