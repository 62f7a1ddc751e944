/*
 * Checks in the background whether game stats or analyses are still stored for a known player. For
 * each kind that has rows, it enqueues the matching upload job with an intent naming the table and
 * the player's id.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import com.dorvinex.chessapp.database.GameStatsDatabase;
import com.dorvinex.chessapp.service.UploadAnalysisJobIntent;
import com.dorvinex.chessapp.service.UploadStatJobIntent;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;

/**
 * An asynchronous task which hands the game stats and analyses still stored on the device to
 * their upload jobs
 */
public class SyncTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public SyncTask(Context context) {
        // Only the application context is kept, so the task holds no reference to the caller's
        // activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Player player = ChessAppUtils.loadPlayer(context);
        // With no saved player or no player id there is nothing to tag the uploads with, so no job
        // is queued.
        if (player == null || player.getPlayerId() == null) return null;
        GameStatsDatabase db = new GameStatsDatabase(context);
        if (!db.loadGameStats("gamestatproto").isEmpty()) {
            UploadStatJobIntent.enqueueStats(context, uploadIntent(UploadStatJobIntent.class, "gamestatproto", player));
        }
        if (!db.loadGameAnalyses("gameanalysisproto").isEmpty()) {
            JobIntentService.enqueueWork(context, UploadAnalysisJobIntent.class, 1002,
                    uploadIntent(UploadAnalysisJobIntent.class, "gameanalysisproto", player));
        }
        return null;
    }

    private Intent uploadIntent(Class<?> service, String tableName, Player player) {
        Intent intent = new Intent(context, service);
        intent.putExtra("tableName", tableName);
        intent.putExtra("player_id", player.getPlayerId());
        return intent;
    }
}
