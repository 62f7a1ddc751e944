/*
 * Callbacks fired by AbstractConnectionManager. onConnected2 comes on the first entry into
 * Connected and onSessionRestored on a user update while already Connected. onLoginFailed follows
 * every connection close, and its failure argument may be null.
 */
package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.admin.AdminEvent;
import com.dorvolio.live.client.server.ServerStats;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.UserProfile;

public interface ConnectionListener extends ClientListener {
    void onConnected2(User2 user, UserProfile profile, ServerStats serverStats);

    void onError(User2 user, String info, Throwable e);

    void onDisconnected(User2 user);

    void onKicked(User2 user, AdminEvent adminEvent);

    void onLoginFailed(User2 user, String loginInfo, LoginFailure failureType, Throwable error);

    void onSessionRestored(User2 user, UserProfile profile, ServerStats serverStats);

    void onOtherClientEntered(User2 user);
}
