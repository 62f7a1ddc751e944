package com.selmetec.analysispro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvinex.common.ui.CommonActivity;
import com.selmetec.chess.R;

/**
 * Shows the Wikipedia mobile page for the "player" extra, and finishes when the extra is missing
 * or empty.
 */
public class PlayerInfoActivity extends CommonActivity {

	@Override
			public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_info_popup);
		Intent intent = getIntent();
		if (intent != null) {
			String playerName = intent.getStringExtra(
					"player");
			if (!TextUtils.isEmpty(playerName)) {
				// "Last, First" becomes "First Last"; spaces around the part after the comma are trimmed.
				// With nothing after the comma only the part before the comma is kept. A comma at index
				// 0 leaves the name unchanged.
				int lastCommaIdx = playerName.indexOf(',');
				// switch first name and last name for wikipedia
				if (lastCommaIdx > 0 && (playerName.substring(lastCommaIdx + 1).trim().length
						() > 0)) {
					playerName = playerName.substring(lastCommaIdx + 1).trim() + " " +
							playerName.substring(0, lastCommaIdx);
				} else if (lastCommaIdx > 0){
					playerName = playerName.substring(0, lastCommaIdx);
				}
				playerName = toWikiTitle(playerName).replace(' ', '_');
				System.out.println("player name " + playerName);
				WebView webView = (WebView) findViewById(R.id.playerInfoPopup);
				webView.loadUrl("https://en.m.wikipedia.org/wiki/" + playerName);
				webView.setWebViewClient(new WebViewClient());
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Capitalizes each word and lowercases the rest: "jOHN doE" gives "John Doe". Runs of spaces
	 * are skipped, but a leading space makes the first part empty and the result "".
	 */
	String toWikiTitle(String name) {
		String[] namePts = name.split(" ");
		StringBuilder builder = new StringBuilder();
		char firstC;
		if (namePts[0].length() > 0) {
			firstC = Character.toUpperCase( namePts[0].charAt(0) );
			builder.append(firstC + namePts[0].subSequence(1, namePts[0]
					.length()).toString().toLowerCase());
			for (int i = 1; (i < namePts.length); i++) {
				if (!TextUtils.isEmpty(namePts[i])) {
					builder.append(" ");
					firstC = Character.toUpperCase(namePts[i].charAt(0));
					builder.append(firstC + namePts[i].subSequence(1, namePts[i].length()).toString()
							.toLowerCase());
				}
			}
		}
		return builder.toString();
	}
}
