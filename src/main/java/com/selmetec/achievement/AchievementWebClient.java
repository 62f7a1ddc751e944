/*
 * A BackUrlHandler subclass that adds nothing and is built with the WebViewView it serves.
 */
package com.selmetec.achievement;

import com.selmetec.webviews.BackUrlHandler;
import com.selmetec.webviews.WebViewView;

public class AchievementWebClient extends BackUrlHandler {
	public AchievementWebClient(WebViewView webViewView) {
		super(webViewView);
	}
}
