/*
 * Callbacks reporting that a token was created, has expired, or could not be created.
 */
package com.selmetec.lichess.login;

public interface ITokenListener {
    public void onTokenCreated(Token token);

    public void onTokenExpired();

    public void onTokenCreationFailed();
}
