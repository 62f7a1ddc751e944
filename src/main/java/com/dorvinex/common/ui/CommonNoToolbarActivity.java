/*
 * Base activity that reads "key_dark_theme" in onCreate and, when true, switches to the dark
 * style, keeping the flag in darkThemeEnabled for subclasses.
 */
package com.dorvinex.common.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.common.R;

public class CommonNoToolbarActivity extends AppCompatActivity {
	protected boolean darkThemeEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		darkThemeEnabled = prefs.getBoolean("key_dark_theme", false);
		if (darkThemeEnabled) {
			// setTheme comes before any subclass calls setContentView, so the views it inflates
			// use the dark style.
			setTheme(R.style.darkTheme);
		}
	}

}
