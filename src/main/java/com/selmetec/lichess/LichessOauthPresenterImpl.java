/*
 * Exchanges an OAuth authorization code for tokens through a TokenManagerImpl, with itself
 * registered as the callback. On success it saves the token through LichessUtil and hands the
 * access token to the view. On failure it tells the view the login failed. On expiry it refreshes
 * using the stored refresh token plus the client id and secret kept from createAccessToken, so
 * that call must come first.
 */
package com.selmetec.lichess;

import android.content.Context;
import android.util.Log;

import com.selmetec.lichess.login.ITokenListener;
import com.selmetec.lichess.login.Token;
import com.selmetec.lichess.login.TokenManager;
import com.selmetec.lichess.login.TokenManagerImpl;
import com.selmetec.lichess.login.TokenRequest;

import java.io.IOException;

public class LichessOauthPresenterImpl implements LichessOauthContract.Presenter, ITokenListener {

    private static final String TAG = "LichessOauthPresenterImpl";
    private final LichessOauthContract.View mView;
    private final Context mContext;
    private String clientId,secret,redirectUri;
    /**
     * Built with a null token for the token manager to use during the exchange.
     */
    LichessClient lichessClient = new LichessClient(null);
    TokenManager mTokenManager = new TokenManagerImpl(lichessClient, this);
    public LichessOauthPresenterImpl(LichessOauthContract.View view, Context context) {
        mView = view;
        mContext = context;
    }



    @Override
    public void createAccessToken(String clientId,
                                  String secret,
                                  String code,
                                  String redirectUri) throws IOException {
        // Kept so onTokenExpired can refresh later; they stay null until this method runs.
        this.clientId = clientId;
        this.secret = secret;
        this.redirectUri = redirectUri;
        mTokenManager.createAccessToken(clientId, secret, code, redirectUri);

    }



    @Override
    public void onTokenCreated(Token token) {
        Log.i(TAG, "token created");
        // A null token is ignored, and the view is not told anything.
        if (token != null) {
            LichessUtil.saveTokens(mContext, token);
            mView.onGotAccessToken(token.getAccessToken());
        }
    }

    /**
     * A token request that threw (network down, or a non-2xx answer) ends here.
     */
    @Override
    public void onTokenCreationFailed() {
        mView.onLichessLoginFailed();
    }

    @Override
    public void onTokenExpired() {
        // Reads the refresh token from stored preferences rather than from a field.
        String refreshToken = LichessUtil.getRefreshTokenFromPreference(mContext);
        mTokenManager.refreshAccessToken(clientId, secret, refreshToken);
    }

    /**
     * Overload that also reports the failure to the view.
     */
    public void onTokenCreationFailed(TokenRequest refreshTokenRequest) {
        Log.i(TAG, "token creation failed, show consent screen again");
        mView.onLichessLoginFailed();
    }
}
