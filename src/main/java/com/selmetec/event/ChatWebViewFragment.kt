/*
 * Shows a web page through WebViewFragment and hands URL decisions to a WebViewUrlPresenter, which
 * calls back into showLoading, hideLoading and goBack. Those hooks are used for navigation here.
 * showLoading pushes a membership activation screen. hideLoading either goes back or opens signup
 * for the saved player, depending on shouldTakeBack. onStart and onStop keep pageVisible up to
 * date, so goBack only acts while the fragment is started.
 */
package com.selmetec.event

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvinex.chessapp.signup.SignupActivity
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.plusfeature.MembershipKeyActivationScreen
import com.selmetec.webviews.WebViewFragment

class ChatWebViewFragment : WebViewFragment() {

    private var url: String? = null

    /**
     * Read from arguments in onCreate. When true, hideLoading pops back instead of launching
     * signup.
     */
    private var shouldTakeBack : Boolean = false

    /**
     * Null until the first onStart, then true while started and false after onStop.
     */
    private var pageVisible : Boolean? = null

    companion object {
        fun newInstance(url : String, shouldTakeBack : Boolean): ChatWebViewFragment {
            val args = Bundle()
            args.putString("url", url)
            args.putBoolean("shouldtakeback",shouldTakeBack)

            val fragment = ChatWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun showLoading() {
        // Replaces content_main and adds the change to the back stack, so Back returns to this
        // page.
        val fragment = MembershipKeyActivationScreen()
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, fragment).addToBackStack(null).commit()
    }

    override fun hideLoading() {
        val player: Player = ChessAppUtils.loadPlayer(requireContext())
        if (shouldTakeBack) {
            requireActivity().onBackPressed()
        } else SignupActivity.launch(activity, player, null)
    }

    override fun goBack() {
        // Comparing with true means both null (never started) and false (stopped) are ignored.
        if (pageVisible == true)
            requireActivity().onBackPressed()
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter gets this fragment as its WebViewView, which is how its URL checks reach
        // showLoading, hideLoading and goBack.
        this.urlHandler = WebViewUrlPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("url")
        // Falls back to false when there are no arguments.
        shouldTakeBack = arguments?.getBoolean("shouldtakeback") ?: false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        loadUrl(url)
        return view
    }

    override fun onStart() {
        super.onStart()
        pageVisible = true;
    }

    override fun onStop() {
        super.onStop()
        pageVisible = false;
    }

    override fun loadUrl(url: String?) {
        super.loadUrl(url)
    }

}
