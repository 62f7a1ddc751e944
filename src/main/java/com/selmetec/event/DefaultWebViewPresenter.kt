/*
 * UrlHandler that logs each URL and returns false so nothing is intercepted; attachActivity does
 * nothing.
 */
package com.selmetec.event

import android.app.Activity
import android.util.Log
import com.selmetec.webviews.UrlHandler

class DefaultWebViewPresenter : UrlHandler {
    companion object {

    }

    override fun handleUrl(url: String?): Boolean {
        Log.d("IChessWebViewPresenter","handleUrl: $url")
        return false
    }
    override fun attachActivity(activity: Activity?) {

    }
}
