/*
 * Carries what a provider returned: the User, the token and an optional secret for building a
 * Firebase credential, the provider type string that selects the credential kind, and the email
 * and display name. Instances can only be made through Builder. Each call to build copies the
 * collected values into a new instance.
 */
package com.elnolin.sociallogin.auth;

public class IdpResponse {
    // 登录用户
    private final User user;

    private String mToken;
    /**
     * AuthUtils reads the secret only for twitter.com responses.
     */
    private String mSecret;
    /**
     * Must be "twitter.com", "google.com" or "facebook.com" for AuthUtils.getCredential to return
     * a credential, and must not be null there.
     */
    private String mProviderType;

    private String mEmail;
    private String mDisplayName;

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public String getEmail() {
        return this.mEmail;
    }

    public String getSecret() {
        return this.mSecret;
    }

    public String getToken() {
        return this.mToken;
    }

    public String getProviderType() {
        return this.mProviderType;
    }

    public String toString() {
        // The display name is left out of this text.
        return "IdpResponse{mUser=" + this.user + ", mToken='" + this.mToken + '\'' + ", mSecret='" + this.mSecret + '\'' + ", mProviderType='" + this.mProviderType + '\'' + ", mEmail='" + this.mEmail + '\'' + '}';
    }

    private IdpResponse(User user, String token, String secret, String providerType) {
        this.user = user;
        this.mToken = token;
        this.mSecret = secret;
        this.mProviderType = providerType;
    }

    public static class Builder {
        private final User user;

        private String token;
        private String secret;
        private String providerType;

        private String email;
        private String displayName;

        public Builder(User user) {
            this.user = user;
        }

        public IdpResponse build() {
            IdpResponse idpResponse = new IdpResponse(this.user, this.token, this.secret, this.providerType);
            // Email and display name are set after construction because the constructor takes only
            // the other four values.
            idpResponse.mEmail = this.email;
            idpResponse.mDisplayName = this.displayName;
            return idpResponse;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setProviderType(String providerType) {
            this.providerType = providerType;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}
