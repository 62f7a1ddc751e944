package com.selmetec.chesscom.live;

/**
 * Every connection event ends in updateSession, so the manager's connected flag follows the latest
 * event.
 */
public class ConnectionEventHandler extends LiveBaseController implements com.dorvolio.live.client.connection.d {


    public ConnectionEventHandler(LiveSessionManager client) {
        super(client);
    }

    @Override
    public void C(com.dorvolio.live.client.user.d authUser, String error, Throwable throwable) {
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onConnectionLost();
        }
        // Passing null for profile and server info keeps the stored values. Only the user and the
        // connected flag change.
        liveClient.updateSession(authUser, null, null, false, false);
    }

    @Override
    public void E0(com.dorvolio.live.client.user.d authUser, String description, com.dorvolio.live.client.connection.e reason, Throwable throwable) {
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onConnectionError();
        }
        liveClient.updateSession(authUser, null, null, false, false);
    }
    @Override
    public void P0(com.dorvolio.live.client.user.d authUser, com.dorvolio.live.client.admin.d adminEvent) {

    }

    @Override
    public void L0(com.dorvolio.live.client.user.d authUser) {
        // The true flag makes updateSession call q(true) on the connection manager, which only
        // happens while a client exists. That is why clearSession must come after this call: it
        // sets the client to null.
        liveClient.updateSession(authUser, null, null, false, true);
        liveClient.clearSession();
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onLoggedOut();
        }
    }

    @Override
    public void m(com.dorvolio.live.client.user.d authUser, com.dorvolio.live.client.user.g userProfile, com.dorvolio.live.client.server.c serverInfo) {
        // After a reconnect the profile and server info from the first connect are kept.
        liveClient.updateSession(authUser, null, null, true, false);
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onReconnected();
        }
        if (liveClient.isAutoAccept()) {
            // subscribeSeeks dereferences the client, so a client must still be present here.
            liveClient.subscribeSeeks();
        }
    }

    @Override
    public void N0(com.dorvolio.live.client.user.d authUser, com.dorvolio.live.client.user.g userProfile, com.dorvolio.live.client.server.c serverInfo) {
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onConnected();
        }
        liveClient.updateSession(authUser, userProfile, serverInfo, true, false);
        if (liveClient.isAutoAccept()) {
            liveClient.subscribeSeeks();
        }
    }

    @Override
    public void s0(com.dorvolio.live.client.user.d user) {
        liveClient.updateSession(user, null, null, true, false);
        if(liveClient.getConnectionCallback()!=null) {
            liveClient.getConnectionCallback().onDisconnected();
        }
    }
}
