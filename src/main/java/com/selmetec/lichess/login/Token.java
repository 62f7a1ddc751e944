/*
 * Jackson writes the two private fields straight from the snake_case keys named in @JsonProperty,
 * since there are no setters, and ignores token_type, expires_in and any other key.
 */
package com.selmetec.lichess.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The OAuth token reply: {access_token, refresh_token, token_type, expires_in}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {
    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Prints only whether each token is present, so the token values do not appear.
     */
    @Override
    public String toString() {
        return "Token [accessToken=" + (accessToken != null) + ", refreshToken=" + (refreshToken != null) + "]";
    }
}
