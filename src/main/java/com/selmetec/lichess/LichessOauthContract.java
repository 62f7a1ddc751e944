/*
 * Declares the contract between the Lichess OAuth login view, which shows progress and receives
 * the access token, failure or authorization code, and a presenter that exchanges that code for an
 * access token.
 */
package com.selmetec.lichess;

import java.io.IOException;

public interface LichessOauthContract {

    interface View {

        void setProgressIndicator(boolean active);

        void onGotAccessToken(String token);

        void onLichessLoginFailed();

        void onLichessAuthCodeReceived(String authCode);
    }

    interface Presenter {
        void createAccessToken(String clientId,
                                      String secret,
                                      String code,
                                      String redirectUrl) throws IOException;

    }

}
