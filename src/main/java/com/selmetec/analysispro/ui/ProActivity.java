/*
 * Shows the pro upgrade screen; cancel and goPro take a View so they can work as click handlers,
 * closing the screen or opening the paid version through BoardActivity.
 */
package com.selmetec.analysispro.ui;

import android.os.Bundle;
import android.view.View;

import com.dorvinex.common.ui.CommonActivity;
import com.selmetec.chess.R;

public class ProActivity extends CommonActivity {

	public static final char [] purchasedProEvent = {'P','u','r','c','h','a','s','e','d','P','r','o'};

	private static final char[] viewProEvent = {'v','i','e','w','p','r','o'};


	public void cancel(View v) {
		finish();
	}

	public void goPro(View v) {
		BoardActivity.openPaidVersion(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gopro);
	}
}
