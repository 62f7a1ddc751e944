/*
 * Uploads stored game-analysis records to the server from a background job. onHandleWork reads the
 * named table as a map of row id to bytes and parses each value into a SampleBatch. It adds them
 * all to one SampleReport and posts it. After a non-null response it deletes those rows and
 * reloads the table, then repeats with whatever remains. The number of passes is capped at the
 * starting row count, and the first failed upload ends the loop, leaving the rows in the table.
 */
package com.dorvinex.chessapp.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorvinex.chessapp.database.GameStatsDatabase;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.selmetec.stats.SampleBatch;
import com.selmetec.stats.SampleReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class UploadAnalysisJobIntent extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        String tableName = intent.getStringExtra("tableName");
        String playerId = intent.getStringExtra("player_id");
        GameStatsDatabase db = new GameStatsDatabase(getApplicationContext());
        Map<Long, byte[]> records = db.loadGameAnalyses(tableName);
        if (records != null) {
            // Caps the passes at the starting row count. With 3 rows, at most 3 uploads happen,
            // even if new rows keep arriving between passes.
            int batchIndex = records.size();
            // Upload stored records, delete the sent ones and reload what is left
            while (batchIndex > 0 && !records.isEmpty()) {
                ArrayList<Long> loaded = new ArrayList<>();
                SampleReport.SampleReportBuilder reportBuilder = SampleReport.newBuilder();
                for (Map.Entry<Long, byte[]> record : records.entrySet()) {
                    byte[] sampleBatchData = record.getValue();
                    Long id = record.getKey();
                    try {
                        // A row that fails to parse is left out of the report, but its id still
                        // goes into loaded. It is therefore deleted along with the rest after a
                        // successful upload.
                        reportBuilder.addBatches(SampleBatch.parseFrom(sampleBatchData));
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                    loaded.add(id);
                }
                try {
                    // uploadAnalysis returns null instead of throwing on IOException. A null result,
                    // like any other exception, stops the loop and keeps the rows.
                    if (uploadAnalysis(reportBuilder.build(), playerId) == null) {
                        break;
                    }
                    if (loaded.size() > 0) {
                        db.deleteGames(loaded, tableName);
                        // Reloading picks up any rows added during the upload. When none remain,
                        // the loop ends through the isEmpty check.
                        records = db.loadGameAnalyses(tableName);
                    }
                    batchIndex = batchIndex - 1;
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * Posts the serialized report as application/octet-stream to the legacy server's gameanalysis
     * endpoint. The URL carries only type=1.
     */
    String uploadAnalysis(SampleReport samples, String playerId) {
        String url = NetworkHelper.getLegacyServerUrl() + "/api/gameanalysis";
        url += "?type=1";
        String response = null;
        try {
            // Only IOException is caught here, and it becomes a null return. Any other exception
            // reaches the caller's catch.
            response = NetworkHelper.postToUrl(url, samples, null, "application/octet-stream", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
