/*
 * Hosts a WebView with JavaScript and DOM storage on, and sends every link the page tries to open
 * through the protected urlHandler. A true result from the handler stops that load, and false lets
 * it go ahead. A finished page hides the progress bar, and setProgressIndicator shows or hides it
 * by hand. Subclasses load pages with loadUrl, which resolves the address through NetworkHelper,
 * and can append buildPlayerQuery's player id and email. goBack becomes an activity back press.
 */
package com.selmetec.webviews;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

public class WebViewFragment extends Fragment implements WebViewView {

    private static final String TAG = "c";

    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Never assigned here; it must be set before the page navigates, because
     * shouldOverrideUrlLoading calls it with no null check.
     */
    protected UrlHandler urlHandler;


    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void goBack() {
        Log.d(TAG, "goBack: ");
        // Does nothing when the fragment is detached and has no activity.
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @Override
    public void showPlayerInfo(Player player) {

    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        WebSettings webSettings = webView.getSettings();
        //Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlHandler.handleUrl(url);
            }
        });
        return view;
    }

    /**
     * Example: player id 42 and email "a b" give "?player_id=42&email=a%20b&"; an empty or null
     * email is sent as "dummy". The string ends in & so more parameters can be appended directly.
     */
    protected String buildPlayerQuery() {
        Player playerInfo = ChessAppUtils.loadPlayer(getContext());
        String email;
        if (TextUtils.isEmpty(playerInfo.getEmail()))
            email = "dummy";
        else
            email = playerInfo.getEmail();
        return String.format("?player_id=%s&email=%s&", playerInfo.getPlayerId(), Uri.encode(email));
    }

    @Override
    public void setProgressIndicator(boolean active) {
        // Requires onCreateView to have run, since progressBar is assigned there.
        if (active)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    protected void loadUrl(String url) {
        webView.loadUrl(com.dorvinex.chessapp.helper.NetworkHelper.resolveUrl(url));
    }

    @Override
    public void showToast(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void reload() {
        webView.reload();
    }
}
