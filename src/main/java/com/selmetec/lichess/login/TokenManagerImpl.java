/*
 * Passes token creation and refresh requests to the lichess client on a single background worker,
 * so the calling thread does not wait for the request. The constructor registers the given
 * listener on the client, and both tasks later fetch it back from the client to report an
 * IOException as onTokenCreationFailed. Because the executor has one thread, requests run one at a
 * time in the order they were submitted.
 */
package com.selmetec.lichess.login;

import com.selmetec.lichess.LichessClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

public class TokenManagerImpl implements TokenManager {
    /**
     * Daemon threads let the JVM exit while a token request is still pending.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    });
    private final LichessClient mLcc;
    private static final Logger logger = Logger.getLogger(TokenManagerImpl.class
            .getSimpleName());

    public TokenManagerImpl(LichessClient lcc, ITokenListener tokenListener) {
        mLcc = lcc;
        mLcc.setTokenListener(tokenListener);
    }

    @Override
    public void createAccessToken(String clientId, String clientSecret, String code, String redirectUri) {
        // OAuth authorization-code grant.
        String grantType = "authorization_code";
        // This five-argument form carries the authorization code and the redirect URI, while the
        // refresh path uses a four-argument form.
        TokenRequest request = new TokenRequest(code, clientId, clientSecret, redirectUri, grantType);
        System.out.println("TokenManagerImpl = create token = " + request);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mLcc.createLoginToken(request);
                } catch (IOException e) {

                    logger.info("IOException creating token: " + e.getMessage()
                    );
                    mLcc.getTokenListener().onTokenCreationFailed();
                }
            }
        });
    }

    @Override
    public void refreshAccessToken(String clientId, String clientSecret, String refreshToken) {
        TokenRequest request = new TokenRequest(clientId, clientSecret, refreshToken, "refresh_token");
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mLcc.refreshAccessToken(request);
                } catch (IOException e) {

                    // A failed refresh is reported through the same onTokenCreationFailed callback
                    // used for a failed creation.
                    mLcc.getTokenListener().onTokenCreationFailed();
                }
            }
        });
    }

}
