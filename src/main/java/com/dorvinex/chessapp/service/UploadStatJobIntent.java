/*
 * Uploads stored game statistics from a background job and broadcasts the server's reply. Each
 * pass parses every row of the named table into a StatsRecord, adds them all to one
 * MeasurementList, and posts it with the player id in the query string. A non-null response is
 * broadcast locally as "achievementdata", then the sent rows are deleted and the table reloaded. A
 * null response leaves the rows in place but still uses up one pass, and the number of passes is
 * capped at the starting row count. Any exception ends the loop.
 */
package com.dorvinex.chessapp.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorvinex.chessapp.database.GameStatsDatabase;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.selmetec.stats.MeasurementList;
import com.selmetec.stats.StatsRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class UploadStatJobIntent extends JobIntentService {

    public static void enqueueStats(Context context, Intent intent) {
        // Job id 1000, separate from the resume job's 1001. Every enqueue of this class must use
        // the same id.
        JobIntentService.enqueueWork(context, UploadStatJobIntent.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String tableName = intent.getStringExtra("tableName");
        String playerId = intent.getStringExtra("player_id");
        GameStatsDatabase db = new GameStatsDatabase(getApplicationContext());
        Map<Long, byte[]> records = db.loadGameStats(tableName);
        int batchIndex = records.size();
        // Upload stored records, delete them once the server answered and reload what is left
        while (batchIndex > 0 && !records.isEmpty()) {
            ArrayList<Long> loaded = new ArrayList<>();
            MeasurementList.MeasurementListBuilder reportBuilder = MeasurementList.newBuilder();
            for (Map.Entry<Long, byte[]> record : records.entrySet()) {
                byte[] data = record.getValue();
                Long id = record.getKey();
                try {
                    // A row that fails to parse is skipped in the report, but its id is kept in
                    // loaded, so it is still deleted after a successful upload.
                    reportBuilder.addItems(StatsRecord.parseFrom(data));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                loaded.add(id);
            }

            try {
                String data = uploadStats(reportBuilder.build(), playerId);
                // On a null response, records is not reloaded, so the next pass rebuilds and
                // resends the same rows. With 4 rows and a server that returns null each time, the
                // same 4 rows are posted 4 times before batchIndex reaches 0.
                if (data != null) {
                    // Listeners receive the raw response text under an extra key with the same
                    // name as the action.
                    Intent uartActionIntent = new Intent("achievementdata");
                    uartActionIntent.putExtra("achievementdata", data);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uartActionIntent);
                    if (loaded.size() > 0) {
                        db.deleteGames(loaded, tableName);
                        records = db.loadGameStats(tableName);
                    }
                }
                batchIndex = batchIndex - 1;
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * The player id is appended to the query as is, without URL encoding. The measurements are
     * posted as application/octet-stream.
     */
    String uploadStats(MeasurementList measurements, String playerId) {
        String url = NetworkHelper.getServerBaseUrl() + "/api/gamestats";
        url += "?player_id=" + playerId;
        String response = null;
        try {
            response = NetworkHelper.postToUrl(url, measurements, null, "application/octet-stream", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
