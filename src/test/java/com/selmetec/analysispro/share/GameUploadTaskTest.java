/*
 * Checks GameUploadTask.uploadGame against the local test servers. A successful upload returns an
 * id under which ReportServer holds the PGN, and an unreachable server gives null. setUp starts
 * the local servers before each test.
 */
package com.selmetec.analysispro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvinex.chessapp.helper.NetworkHelper;

import java.io.IOException;

import localservers.LocalServers;
import localservers.ReportServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameUploadTaskTest {

    private final GameUploadTask task = new GameUploadTask(null);

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    @Test
    public void sharedGameIsStoredUnderTheIdReturned() {
        String gameId = task.uploadGame("1. e4 e5 *", "sharer");
        // trim makes the check ignore whitespace around the stored PGN.
        assertEquals("1. e4 e5 *", ReportServer.sharedGames.get(gameId).trim());
    }

    @Test
    public void serverDownGivesNoId() throws IOException {
        // Port 1 on localhost has no listener, so the connection fails and uploadGame returns
        // null. The finally block runs LocalServers.start again whether or not the assertion
        // passes.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            assertNull(task.uploadGame("1. d4 *", "sharer"));
        } finally {
            LocalServers.start();
        }
    }
}
