/*
 * Stores serialized game statistics and analyses as blobs in two autoincrement tables of a local
 * SQLite database, separate from the provider's database. Callers pass the table name to each
 * read, write or delete, so the methods work on whichever table they are given, as long as it has
 * the expected columns. Each method opens the writable database itself through the helper.
 * deleteGames and saveGameStat close it before returning.
 */
package com.dorvinex.chessapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameStatsDatabase extends SQLiteOpenHelper {
    private final Context context;

    public GameStatsDatabase(Context context) {
        // Uses the database file squareoffdb at version 5. Opening an older file runs onUpgrade.
        super(context, "squareoffdb", null, 5);
        this.context = context;
    }

    /**
     * Uses create-if-not-exists, so running it on an existing table leaves that table and its rows
     * untouched.
     */
    public void createGameStatsTable(final SQLiteDatabase database) {
        final String createQuery = "create table if not exists " + "gamestatproto" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "gamestat" + " BLOB" + ") ";
        database.execSQL(createQuery);
    }

    public void createGameAnalysisTable(final SQLiteDatabase database) {
        final String createQuery = "create table if not exists " + "gameanalysisproto" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "gameanalysis" + " BLOB" + ") ";
        database.execSQL(createQuery);
    }

    /**
     * Deletes every row of tableName whose _id is in idList. The finally block closes the database
     * even if the statement throws.
     */
    public void deleteGames(final List<Long> idList, final String tableName) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            // Joins the ids as quoted values, so [3, 9] becomes '3','9' once the trailing comma is
            // dropped. An empty list leaves nothing to drop, and deleteCharAt(-1) throws.
            final StringBuilder ids = new StringBuilder();
            for (int i = 0; i < idList.size(); i++) {
                ids.append("'" + idList.get(i) + "',");
            }
            ids.deleteCharAt(ids.length() - 1);
            database.execSQL("delete from " + tableName + " where "
                    + "_id" + " IN (" + ids + ")");
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public Map<Long, byte[]> loadGameAnalyses(final String analysisTable) {
        final Map<Long, byte[]> map = new HashMap<>();
        if (analysisTable != null) {
            // Reads at most 10 rows in table order. A null table name skips the query and returns
            // an empty map.
            final String sql = "SELECT * FROM " + analysisTable + " LIMIT 10";
            final SQLiteDatabase database;
            database = getWritableDatabase();
            final Cursor c = database.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    // Keys the map by the row's _id and stores the raw gameanalysis blob as the
                    // value. The table needs both columns.
                    final byte[] byteArray = c.getBlob(c.getColumnIndex("gameanalysis"));
                    map.put(c.getLong(c.getColumnIndex("_id")), byteArray);
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            // The database is closed here only when no rows were read.
            if (map.size() == 0) {
                database.close();
            }
        }
        return map;
    }

    public Map<Long, byte[]> loadGameStats(final String gameStatTable) {
        final Map<Long, byte[]> map;
        map = new HashMap<>();
        // Performs the same 10-row read as loadGameAnalyses, but from the gamestat column and
        // without a null check on the table name.
        final String sql = "SELECT * FROM " + gameStatTable + " LIMIT 10";
        final SQLiteDatabase database;
        database = getWritableDatabase();
        final Cursor c;
        c = database.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                final byte[] byteArray = c.getBlob(c.getColumnIndex("gamestat"));
                map.put(c.getLong(c.getColumnIndex("_id")), byteArray);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        if (map.size() == 0) {
            database.close();
        }
        return map;
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        createGameStatsTable(database);
        createGameAnalysisTable(database);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Drops a table named gamestat. onCreate's create-if-not-exists statements then add any
        // missing tables and keep existing ones with their rows.
        database.execSQL("DROP TABLE IF EXISTS gamestat");
        onCreate(database);
    }

    /**
     * Stores one blob in the gamestat column of the given table. Returns the new row id, or -1 if
     * SQLite reports a failure.
     */
    public long saveGameStat(final byte[] bytes, final String gamestatTable) {
        final SQLiteDatabase database = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("gamestat", bytes);
        final long insert = database.insert(gamestatTable, null, contentValues);
        database.close();
        return insert;
    }
}
