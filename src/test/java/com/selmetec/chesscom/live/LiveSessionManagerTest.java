package com.selmetec.chesscom.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmetec.chesscom.ChessComClient;
import com.selmetec.chesscom.live.util.LoginHelper;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveSessionManagerTest {

    @Before
    public void startServers() throws Exception {
        LocalServers.start();
    }

    private static LiveSessionManager login(String name) throws Exception {
        String sessionId = ChessComClient.getInstance().login(name, "pw", "device", "").getData().getSessionId();
        ConnectionSettings settings = LoginHelper.createConfig();
        return LoginHelper.loginAndGet(settings, LoginHelper.newLoginUser(settings, name, "pw", sessionId), 10000L);
    }

    @Test
    public void liveLoginCompletesWithUserReply() throws Exception {
        LiveSessionManager session = login("live_alice");
        assertTrue(session.isConnected());
        assertEquals("live_alice", session.getCurrentUser().getUsername());
    }
}
