/*
 * Maps URL fragments to WebViewView calls. "/back" calls goBack and is consumed by returning true.
 * "/activationdone" calls hideLoading and "/activation" calls showLoading, and both still return
 * false so the page loads.
 */
package com.selmetec.event

import android.app.Activity
import com.selmetec.webviews.UrlHandler
import com.selmetec.webviews.WebViewView

class WebViewUrlPresenter(private val view: WebViewView) : UrlHandler {

    override fun attachActivity(activity: Activity?) {

    }
    override fun handleUrl(url: String?): Boolean {
        System.out.println("url action = $url")
        if (url?.contains("/back") == true) {
            view.goBack()
            return true
        }
        // "/activationdone" also contains "/activation", so it is checked first
        else if (url?.contains("/activationdone") == true) {
            view.hideLoading()
        }
        else if (url?.contains("/activation") == true) {
            view.showLoading()
        }
        return false
    }
}
