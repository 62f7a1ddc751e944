/*
 * Runs a browser-based OAuth authorization-code login inside an embedded WebView and reports the
 * outcome to the host activity. onCreateView inflates the layout, creates the presenter with this
 * fragment as its view, and loads the authorize page. The WebViewClient watches for navigations to
 * the redirect URI, pulls out the code, hides the web UI and asks the presenter to exchange the
 * code for a token. onGotAccessToken and onLichessLoginFailed update the views on the UI thread
 * and forward the result through ILichessLoginListener, which the host activity must implement.
 */
package com.selmetec.lichess;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selmetec.chess.R;
import com.selmetec.lichess.util.LichessConstants;

import java.io.IOException;

public class LichessLoginView extends Fragment implements LichessOauthContract.View {
    private static final String TAG = "LichessLoginView";
    /**
     * The redirect URI is used three ways: in the authorize request, as the prefix the
     * WebViewClient matches, and in the token exchange, so all three must agree.
     */
    private static final String REDIRECT_URI = "squareoffapp://lichesscallback";
    /**
     * The three %s placeholders are filled in order with the client id, the redirect URI and the
     * scopes in showUserLogin.
     */
    private static final String LICHESS_AUTH_URL = "https://oauth.lichess.org/oauth/authorize?response_type=code&client_id=%s&redirect_uri=%s&scope=%s";
    private static final String LICHESS_BASE_URL = "https://lichess.org/";
    private static final String SCOPES = "challenge:read challenge:write board:play";

    private ProgressBar mProgress;
    private WebView webview;
    private RelativeLayout titleBar;


    private LichessOauthContract.Presenter mPresenter;

    private ILichessLoginListener mLichessOauthListener;

    // Needed by the system when re-creating fragments
    public LichessLoginView() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ILichessLoginListener, or this cast throws
        // ClassCastException on attach.
        mLichessOauthListener = (ILichessLoginListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_lichess_login, container, false);

        Log.d(TAG, "oncreateview");
        mProgress = root.findViewById(R.id.progress_circular);
        webview = root.findViewById(R.id.webview);


        titleBar = root.findViewById(R.id.topbar);

        // A new presenter is created on each onCreateView and holds this fragment as its view.
        mPresenter = new LichessOauthPresenterImpl(this, getContext());
        // Loading starts before the root view is returned, so the login page begins fetching as
        // soon as the fragment is shown.
        showUserLogin(webview, LichessUtil.getClientId(), REDIRECT_URI, SCOPES);

        ImageView backButton = root.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return root;
    }


    @Override
    public void onGotAccessToken(final String accessToken) {

        // getActivity returns null once the fragment is detached, and this callback may arrive
        // after that, so it returns without touching any views.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("got access token");
                setProgressIndicator(false);
                webview.setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
                // The listener receives the access token, not the authorization code, even though
                // the interface parameter is named code.
                mLichessOauthListener.onLichessLoginSuccess(accessToken);
            }
        });
    }

    @Override
    public void onLichessAuthCodeReceived(final String authCode) {
        System.out.println("auth code received = " + authCode);
        // Progress is shown and the web UI hidden before the exchange starts, so the user does not
        // see the redirect page while the token is requested.
        setProgressOnUiThread(true);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
            }
        });

        try {
            // The token exchange sends the same REDIRECT_URI that was used in the authorize
            // request.
            mPresenter.createAccessToken(LichessUtil.getClientId(), LichessUtil.getClientSecret(), authCode, REDIRECT_URI);
        } catch (IOException e) {
        }
    }

    @Override
    public void onLichessLoginFailed() {
        // May arrive from the token request's thread after the screen has gone.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        setProgressOnUiThread(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restoring the web view and title bar puts the login page back on screen so the
                // user can try again.
                webview.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                if (mLichessOauthListener != null) {
                    mLichessOauthListener.onLichessLoginFailed();
                }
            }
        });
    }

    @Override
    public void setProgressIndicator(final boolean active) {
        System.out.println("Show progress to user");
        setProgressOnUiThread(active);
    }

    private void setProgressOnUiThread(final boolean show) {
        // runOnUiThread runs the task at once when called on the UI thread and otherwise queues
        // it, so this works from any thread while an activity is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("on lichess code received");
                if (show) {
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    mProgress.setVisibility(View.GONE);
                }
            }
        });
    }


    public void showUserLogin(final WebView view, final String clientId, final String redirectUri, final String scopes) {
        // JavaScript is enabled for the remote login page before it is loaded.
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "url " + url);
                // Only a navigation to the redirect URI with a code query counts as success; any
                // other navigation to the redirect URI is reported to the host as a failed login,
                // while ordinary pages load normally.
                if (url.startsWith(redirectUri + "?code=")) {

                    String code = Uri.parse(url).getQueryParameter("code");
                    Log.i(TAG, "CODE : " + code);
                    if (mLichessOauthListener != null) {
                        onLichessAuthCodeReceived(code);
                    }
                } else if (url.startsWith(redirectUri)) {
                    if (mLichessOauthListener != null) {
                        mLichessOauthListener.onLichessLoginFailed();
                    }
                }
                // Returning false in every branch leaves the WebView to load the URL itself.
                return false;
            }
        });
        final String url = LichessConstants.resolveUrl(String.format(LICHESS_AUTH_URL, clientId, redirectUri, scopes));
        view.loadUrl(url);
    }

    /**
     * These are the callbacks the host activity gets; onLichessLoginFailed can come either from
     * the page navigation or from the presenter path.
     */
    public interface ILichessLoginListener {

        void onLichessLoginFailed();

        void onLichessLoginSuccess(String code);
    }

}
