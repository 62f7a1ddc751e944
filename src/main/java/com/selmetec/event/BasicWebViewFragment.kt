/*
 * Shows a web page through the WebViewFragment base with no custom URL handling. The URL goes in
 * through newInstance arguments, is read back in onCreate, and is loaded once onCreateView has
 * built the base view. DefaultWebViewPresenter is installed as the URL handler, and both loading
 * hooks do nothing.
 */
package com.selmetec.event

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selmetec.webviews.WebViewFragment

class BasicWebViewFragment : WebViewFragment() {
    companion object {
        private val argumentKey: String? = null
        /**
         * newInstance and onCreate both take the key from here, so the URL is stored and read back
         * under the same key.
         */
        fun getArgumentKey(): String? {
            return argumentKey
        }

        fun newInstance(url: String): BasicWebViewFragment {
            val args = Bundle()
            args.putString(getArgumentKey(), url)

            val fragment = BasicWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var url: String? = null


    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // DefaultWebViewPresenter returns false for every URL, so no navigation is intercepted.
        this.urlHandler = DefaultWebViewPresenter()
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString(getArgumentKey())
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super.onCreateView returns, so loadUrl is called once the base class has made
        // its view.
        loadUrl(url)
        return view
    }

    override fun loadUrl(url: String?) {
        super.loadUrl(url)
    }
}
