/*
 * Robolectric tests of UploadStatJobIntent. setUp starts the local servers, creates the service
 * and saves one StatsRecord with quality 7 and album engine into the gamestatproto table. upload
 * calls onHandleWork directly with that table name and a player id. One test checks that the
 * record reaches BackendServer under that id and that the table is emptied; the other points
 * NetworkHelper at an unreachable address and checks that the row is kept.
 */
package com.dorvinex.chessapp.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dorvinex.chessapp.database.GameStatsDatabase;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.selmetec.stats.StatsRecord;

import java.io.IOException;
import java.util.List;

import localservers.BackendServer;
import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadStatJobIntentTest {

    private UploadStatJobIntent service;
    private GameStatsDatabase db;

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        service = Robolectric.buildService(UploadStatJobIntent.class).create().get();
        // The database is opened on the service's own context.
        db = new GameStatsDatabase(service);
        db.saveGameStat(StatsRecord.newBuilder().setQuality(7).setAlbum("engine").build().toByteArray(), "gamestatproto");
    }

    private void upload(String playerId) {
        // onHandleWork runs on the test thread without the job queue, so assertions can follow the
        // call directly.
        service.onHandleWork(new Intent().putExtra("tableName", "gamestatproto").putExtra("player_id", playerId));
    }

    @Test
    public void uploadReachesServerAndEmptiesTable() throws Exception {
        upload("p-stats");
        List<StatsRecord> stored = BackendServer.gameStats.get("p-stats");
        assertEquals(1, stored.size());
        assertEquals(7, stored.get(0).getQuality());
        assertEquals("engine", stored.get(0).getAlbum());
        assertEquals(0, db.loadGameStats("gamestatproto").size());
    }

    @Test
    public void serverDownKeepsRows() throws IOException {
        // Port 1 on loopback is the unreachable address that the upload fails against.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            upload("p-down");
        } finally {
            // LocalServers.start runs again in finally, whether or not the upload threw.
            LocalServers.start();
        }
        assertEquals(1, db.loadGameStats("gamestatproto").size());
    }
}
