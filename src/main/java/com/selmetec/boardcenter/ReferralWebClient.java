/*
 * Decides which page links are handled natively: copy and share links pass their code to the
 * WebViewView, back links call goBack, and anything else returns false.
 */
package com.selmetec.boardcenter;

import android.app.Activity;

import com.selmetec.webviews.UrlHandler;
import com.selmetec.webviews.WebViewView;

public class ReferralWebClient implements UrlHandler {

    private Activity activity;
    private final WebViewView actions;

    public ReferralWebClient(WebViewView actions) {
        this.actions = actions;
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleUrl(String url) {
        if (url != null && url.contains("referral?")) {
            // The code is the text between the first and second '='; for example,
            // .../referral?copy=AB12 gives AB12. copy= is checked before share=.
            String[] tokens = url.split("=");
            String token = tokens.length > 1 ? tokens[1] : "";
            if (url.contains("copy=")) {
                actions.showMessage(token);
                return true;
            } else if (url.contains("share=")) {
                actions.showTitle(token);
                return true;
            }
        } else if (url != null && url.contains("/back")) {
            actions.goBack();
            return true;
        }

        return false;
    }
}
