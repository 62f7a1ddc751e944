/*
 * Hosts its own WebView with JavaScript and DOM storage turned on, and loads the argument URL
 * after resolving it through NetworkHelper. Its WebViewClient sends every navigation to handleUrl.
 * A URL containing "/back" runs the back logic. A URL containing "/done" clears the back stack and
 * shows HomeFragment. Any other URL loads normally. Each finished page load replays a one-shot
 * confetti animation on the Lottie view, which is shown in place of the progress bar.
 */
package com.selmetec.event

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.dorvinex.chessapp.signup.SignupActivity
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.home.HomeFragment

class EventWebViewFragment : Fragment() {

    /**
     * Matched with contains, so "/done" anywhere in the URL, not only at the end, triggers
     * resetToHome.
     */
    private val doneUrlSuffix = "/done"

    private var progressBar: ProgressBar? = null

    private var webView: WebView? = null

    private var url: String? = null

    private var shouldTakeBack : Boolean = false

    private var animationView : LottieAnimationView? = null

    companion object {
        fun newInstance(url: String, shouldTakeBack : Boolean): EventWebViewFragment {

            val args = Bundle()
            args.putString("url", url)
            args.putBoolean("shouldtakeback",shouldTakeBack)

            val fragment = EventWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Returning true tells the WebView not to load the URL. "/back" is tested first, so a URL
     * holding both "/back" and "/done" goes back rather than home.
     */
    private fun handleUrl(action: String?): Boolean {
        System.out.println("url action = $action")
        if(action?.contains("/back") == true) {
            goBack()
            return true
        }
        else if(action?.contains(doneUrlSuffix) == true) {
            resetToHome()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("url")
        // If arguments is null the elvis operator returns early and shouldTakeBack stays false.
        shouldTakeBack = arguments?.getBoolean("shouldtakeback") ?: return
    }

    /**
     * Calls popBackStack once for each entry counted beforehand, for example 3 entries give 3
     * pops. Then it puts a fresh HomeFragment into content_main without adding that change to the
     * back stack.
     */
    private fun resetToHome() {
        val supportFragmentManager = requireActivity().supportFragmentManager
        val count = supportFragmentManager.backStackEntryCount
        for (i in 0 until count) {
            supportFragmentManager.popBackStack()
        }
        val fragment = HomeFragment.newInstance(false,null)
        supportFragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.layout_webview, container, false)

        webView = view.findViewById(R.id.webView)
        progressBar = view.findViewById(R.id.progressbar)
        animationView = view.findViewById(R.id.anim)
        // The animation view is shown and the progress bar hidden from the start; loading progress
        // is never displayed.
        animationView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        val webSettings = webView?.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webView?.webViewClient = object : WebViewClient() {

            // Runs on every finished page, including later navigations, so the confetti plays
            // again each time.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                playConfettiAnimation()
            }
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return handleUrl(url)
            }
        }

        // Nothing is loaded when the argument URL is null.
        url?.let { webView?.loadUrl(com.dorvinex.chessapp.helper.NetworkHelper.resolveUrl(it)) }

        return view
    }

    /**
     * When shouldTakeBack is true it behaves like a normal back press. Otherwise it opens
     * SignupActivity with the player loaded from ChessAppUtils.
     */
    fun handleBack() {
        val player: Player = ChessAppUtils.loadPlayer(requireContext())
        if (shouldTakeBack) {
            requireActivity().onBackPressed()
        } else SignupActivity.launch(activity, player, null)
    }

    fun goBack() {
        handleBack()
    }



    /**
     * Loads the confetti JSON asset, starts it, and turns looping off so it plays a single time.
     */
    fun playConfettiAnimation() {
        animationView?.setAnimation("activation_confetti.json")
        animationView?.playAnimation()
        animationView?.loop(false)
    }


}
