/*
 * Consumes any url containing "/back" by calling the view's goBack and returning true; every other
 * url returns false and loads normally.
 */
package com.selmetec.webviews;

import android.app.Activity;
import android.util.Log;

public class BackUrlHandler implements UrlHandler {

    private static final String TAG = "d";
    protected final WebViewView view;


    public BackUrlHandler(WebViewView view) {
        this.view = view;
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    /** {@inheritDoc} */
    @Override
    public boolean handleUrl(String url) {
        Log.d(TAG, "handleUrl: "+url);
        // Plain substring test, so a path such as /backgammon matches too.
        if(url.contains("/back")) {
            view.goBack();
            return true;
        } else {
            return false;
        }
    }
}
