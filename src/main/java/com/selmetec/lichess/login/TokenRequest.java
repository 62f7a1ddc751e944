/*
 * Each constructor fills the fields for one grant, and Jackson writes the snake_case keys.
 * NON_NULL drops every field left null, so a code grant carries no refresh_token and a refresh
 * grant no code or redirect_uri.
 */
package com.selmetec.lichess.login;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Form body of a token request: an authorization-code grant or a refresh_token grant.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenRequest {
    @JsonProperty("client_id")
    private String clientId;
    @JsonProperty("client_secret")
    private String clientSecret;
    @JsonProperty("code")
    private String code;
    @JsonProperty("grant_type")
    private String grantType;
    @JsonProperty("redirect_uri")
    private String redirectUri;
    @JsonProperty("refresh_token")
    private String refreshToken;

    /**
     * Code-grant form, with refreshToken left null.
     */
    public TokenRequest(String code, String clientId, String clientSecret, String redirectUri, String grantType) {
        this.code = code;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.grantType = grantType;
    }

    /**
     * Refresh form, with code and redirectUri left null. With four Strings against five, the arity
     * picks the overload, and clientId comes first here but second above.
     */
    public TokenRequest(String clientId, String clientSecret, String refreshToken, String grantType) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.refreshToken = refreshToken;
        this.grantType = grantType;
    }

    /**
     * Leaves out the secret, code and refresh token.
     */
    @Override
    public String toString() {
        return "TokenRequest [grantType=" + grantType + ", clientId=" + clientId + ", redirectUri=" + redirectUri + "]";
    }
}
