/*
 * Turns connection life-cycle events from the live client into session updates on the
 * LiveSessionManager, reached here as liveClient, and into calls on its optional
 * ConnectionCallback. Errors and login failures pass false as the connected flag. Connect, restore
 * and disconnect events pass true. After a connect or a restore, seeks are subscribed when the
 * manager's auto-accept flag is on. The manager builds one instance as its connection listener,
 * and createClient passes that instance to each client it creates.
 */
package com.selmetec.chesscom.live;

public class ConnectionEventHandler extends LiveBaseController implements com.dorvolio.live.client.connection.ConnectionListener {


    public ConnectionEventHandler(LiveSessionManager client) {
        super(client);
    }

    @Override
    public void onError(com.dorvolio.live.client.user.User2 authUser, String error, Throwable throwable) {
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onConnectionLost();
        }
        // The null profile and stats keep the stored values, because updateSession overwrites them
        // only when they are non-null. Only the user and the connected flag change.
        liveClient.updateSession(authUser, null, null, false, false);
    }

    @Override
    public void onLoginFailed(com.dorvolio.live.client.user.User2 authUser, String description, com.dorvolio.live.client.connection.LoginFailure reason, Throwable throwable) {
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onConnectionError();
        }
        // A failed login clears the connected flag in the same way as an error, but it reports
        // onConnectionError instead of onConnectionLost.
        liveClient.updateSession(authUser, null, null, false, false);
    }
    @Override
    public void onKicked(com.dorvolio.live.client.user.User2 authUser, com.dorvolio.live.client.admin.AdminEvent adminEvent) {

    }

    @Override
    public void onOtherClientEntered(com.dorvolio.live.client.user.User2 authUser) {
        // The true flag makes updateSession call setAutoReconnect(true) on the connection manager, which only
        // happens while a client exists. That is why clearSession must come after this call: it
        // sets the client to null.
        liveClient.updateSession(authUser, null, null, false, true);
        liveClient.clearSession();
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onLoggedOut();
        }
    }

    @Override
    public void onSessionRestored(com.dorvolio.live.client.user.User2 authUser, com.dorvolio.live.client.user.UserProfile userProfile, com.dorvolio.live.client.server.ServerStats serverInfo) {
        // A restore carries a profile and stats, but null is passed for both, so the values stored
        // at the first connect stay.
        liveClient.updateSession(authUser, null, null, true, false);
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onReconnected();
        }
        if (liveClient.isAutoAccept()) {
            liveClient.subscribeSeeks();
        }
    }

    @Override
    public void onConnected2(com.dorvolio.live.client.user.User2 authUser, com.dorvolio.live.client.user.UserProfile userProfile, com.dorvolio.live.client.server.ServerStats serverInfo) {
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onConnected();
        }
        // The callback fires before the session is updated. A callback that reads isConnected or
        // getCurrentUser therefore still sees the previous state.
        liveClient.updateSession(authUser, userProfile, serverInfo, true, false);
        if (liveClient.isAutoAccept()) {
            liveClient.subscribeSeeks();
        }
    }

    @Override
    public void onDisconnected(com.dorvolio.live.client.user.User2 user) {
        liveClient.updateSession(user, null, null, true, false);
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onDisconnected();
        }
    }
}
