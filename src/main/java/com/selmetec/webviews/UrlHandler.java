package com.selmetec.webviews;

import android.app.Activity;

/**
 * <p>
 * Interface for handling web urls.
 * </p>
 *
 */

public interface UrlHandler {

    /**
     * Attempt to handle the passed in url.
     *
     * @param url - the url to handle
     * @return - the result of the attempt to handle the url (true = consumed  / false passthrough)
     */
    public boolean handleUrl(String url);

    /**
     * Gives the handler an activity; BackUrlHandler ignores it.
     */
    public void attachActivity(Activity activity);
}
