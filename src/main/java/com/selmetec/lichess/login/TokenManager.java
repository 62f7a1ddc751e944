/*
 * Contract for getting an access token from an authorization code and for refreshing one with a
 * refresh token.
 */
package com.selmetec.lichess.login;

import java.io.IOException;

public interface TokenManager {
    public void createAccessToken(String clientId, String clientSecret, String code, String redirectUri) throws IOException;

    public void refreshAccessToken(String clientId, String clientSecret, String refreshToken);
}
