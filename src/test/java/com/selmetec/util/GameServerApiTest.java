/*
 * Runs GameServerApi against local servers started before each test. One test checks that a
 * checkStatus call from one player leads to exactly one notification for the other. The other
 * points NetworkHelper's base URL override at an unreachable address and expects the read to throw
 * IOException.
 */
package com.selmetec.util;

import static org.junit.Assert.assertEquals;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.RevisedNotificationOrAd;

import java.io.IOException;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameServerApiTest {

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    @Test
    public void friendRequestBecomesTheFriendsNotification() throws IOException {
        GameServerApi.checkStatus("asker", "asked");
        List<RevisedNotificationOrAd> list = GameServerApi.fetchNotifications("asked", new AuthRequest()).getNotificationList();
        assertEquals(1, list.size());
        // The description names the asking player, so the notification comes from the checkStatus
        // call above.
        assertEquals("asker sent you a friend request", list.get(0).getDescription());
    }

    @Test(expected = IOException.class)
    public void serverDownFailsTheRead() throws IOException {
        // Port 1 on the loopback address is used as an address the request cannot reach, so the
        // read must fail.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            GameServerApi.fetchNotifications("asked", new AuthRequest());
        } finally {
            // Sits in finally so the servers are started again even though the read is expected to
            // throw.
            LocalServers.start();
        }
    }
}
