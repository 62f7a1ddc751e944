/*
 * Shows the activity_test layout, with no listeners or fragments of its own.
 */
package com.dorvinex.chessapp.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selmetec.chess.R;

public class UITestActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_test);
	}
}
