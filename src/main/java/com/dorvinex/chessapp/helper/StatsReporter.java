/*
 * Gathers player, device and preference values into the shared GameAnalytics builder, builds a
 * StatsRecord, stores its bytes in the local GameStatsDatabase under the "gamestatproto" table
 * name, and then enqueues an UploadStatJobIntent carrying that table name and the player id.
 * collectStats is the entry point and calls saveStats, which calls enqueueStatUpload. The
 * uploadEnabled flag gates saveStats and enqueueStatUpload, so when it is false nothing is stored
 * or queued. gameType, fixed at construction, decides whether the player id goes into the record.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dorvinex.chessapp.database.GameStatsDatabase;
import com.dorvinex.chessapp.service.UploadStatJobIntent;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.selmetec.stats.GameAnalytics;
import com.selmetec.stats.StatsRecord;

public class StatsReporter {

    int gameType;
    /**
     * When false, saveStats returns before anything is written to the local database or queued.
     */
    boolean uploadEnabled = true;

    public StatsReporter(int gameType) {
        this.gameType = gameType;
    }

   private boolean isUploadEnabled() {
        return uploadEnabled;
    }

    private void enqueueStatUpload(Context context, String tableName) {
        if(!isUploadEnabled()) return;
        // A null context skips only the upload job.
        if (context == null) return;
        Player player = com.dorvinex.chessapp.util.ChessAppUtils.loadPlayer(context);
        Intent intent = new Intent(context, UploadStatJobIntent.class);
        intent.putExtra("tableName", tableName);
        intent.putExtra("player_id", player.getPlayerId());
        UploadStatJobIntent.enqueueStats(context, intent);
    }

    public void saveStats(StatsRecord analytics, Context context) {
        if (!isUploadEnabled()) return;
        new GameStatsDatabase(context).saveGameStat(analytics.toByteArray(), "gamestatproto");
        enqueueStatUpload(context, "gamestatproto");
    }

    public void collectStats(Context context) {
        // The builder is the single shared instance from GameAnalytics, so every setter here
        // changes it in place, and a field skipped below because its preference is null keeps
        // whatever value it held before.
        StatsRecord.Builder builder = GameAnalytics.getInstance().analytics;
        Player player = com.dorvinex.chessapp.util.ChessAppUtils.loadPlayer(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = player.getPlayerId();
        String boardtype = sharedPreferences.getString("boardtype", null);
        String versionName = sharedPreferences.getString("version", null);
        String hwValue = sharedPreferences.getString("hwversion", null);
        String deviceModel = Build.DEVICE + "-" + Build.MODEL;
        String sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
        String appVersion = AppHelpers.getVersionName(context);
        int engineElo = EngineGameController.getEngineElo(context);
        if (player.getAge() != null)
            builder.setDepth(player.getAge());
        builder.setFlags(0);
        // revision holds 1 when the sound preference is on, which is the default, and 0 otherwise.
        builder.setRevision(com.dorvinex.chessapp.util.ChessAppUtils.getBooleanPreferenceOrDefault(context, "issoundenable", true) ? 1 : 0);

        if (hwValue != null)
            builder.setMimeType(hwValue);

        if (versionName != null)
            builder.setImageUrl(versionName);

        if (boardtype != null)
            builder.setDescription(boardtype);

        builder.setEndTime(System.currentTimeMillis());
        builder.setSourceName(appVersion);
        builder.setThumbnailUrl(deviceModel);
        builder.setAuthor(sdkLevel);
        builder.setRank(engineElo);
        builder.setAlbum(com.dorvinex.chessapp.util.ChessAppUtils.getCountryCode(context));
        int gameType = this.gameType;
        // The player id is attached only for game types 1, 6, 7, 8, 9 and 11; for other types the
        // icon URL field is not set here.
        if (gameType == 7 || gameType == 6 || gameType == 1 || gameType == 9 || gameType == 8 || gameType == 11) {
            builder.setIconUrl(userId);
        }

        saveStats(builder.build(), context);
    }
}
