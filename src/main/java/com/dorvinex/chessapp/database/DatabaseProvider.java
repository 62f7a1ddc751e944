/*
 * Exposes two SQLite tables, mygames and gameanalytics, through a content provider that supports
 * only inserts and queries. The static URI matcher gives each table a code for the whole table and
 * another for a single row addressed by numeric id. onCreate opens one writable database through
 * the inner helper and keeps it in a field that insert and query share, so both rely on onCreate
 * having run first. Delete and update return 0 unconditionally, and getType returns null.
 */
package com.dorvinex.chessapp.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DatabaseProvider extends ContentProvider {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    public static final Uri MY_GAMES_URI =
            Uri.parse("content://com.dorvinex.chessapp.database.DatabaseProvider/mygames");
    public static final Uri GAME_ANALYTICS_URI =
            Uri.parse("content://com.dorvinex.chessapp.database.DatabaseProvider/gameanalytics");
    static final UriMatcher URI_MATCHER;
    private static HashMap<String, String> projectionMap;

    // Static initializer block to pre-build the UriMatcher instance
    static {
        // Codes: 1 is all of mygames, 2 is one mygames row, 3 is all of gameanalytics and 4 is one
        // gameanalytics row. Any other path matches NO_MATCH.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.dorvinex.chessapp.database.DatabaseProvider", "mygames", 1);
        URI_MATCHER.addURI("com.dorvinex.chessapp.database.DatabaseProvider", "mygames/#", 2);
        URI_MATCHER.addURI("com.dorvinex.chessapp.database.DatabaseProvider", "gameanalytics", 3);
        URI_MATCHER.addURI("com.dorvinex.chessapp.database.DatabaseProvider", "gameanalytics/#", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Disable deletion operation
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays 0 when the URI is a single-row path or unmatched, so those cases end in the
        // SQLException below. SQLiteDatabase.insert returns -1 on failure, which also fails the id
        // > 0 test.
        long id = 0;
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                id = database.insert("mygames", null, values);
                break;
            }
            case 3: {
                id = database.insert("gameanalytics", null, values);
                break;
            }
        }

        // If operation is successful
        if (id > 0) {
            // Builds the new row's URI: inserting into .../mygames and getting row id 12 returns
            // .../mygames/12.
            Uri addedUri = ContentUris.withAppendedId(uri, id);
            return addedUri;
        }

        // If operation is unsuccessful, throw an exception
        throw new SQLException("Fail to add a new record into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Opens the database file gamedb at version 2. A file created at version 1 goes through
        // onUpgrade below.
        dbHelper = new DatabaseHelper(this.getContext(), "gamedb", null, 2);
        // Opens, and if needed creates or upgrades, the database once. insert and query reuse this
        // handle.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                sqLiteQueryBuilder.setTables("mygames");
                sqLiteQueryBuilder.setProjectionMap(projectionMap);
                break;
            }
            case 2: {
                sqLiteQueryBuilder.setTables("mygames");
                // Restricts the query to the row named in the path, so .../mygames/7 adds the
                // condition _id=7. This is combined with any selection the caller passes.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            }
            case 3: {
                sqLiteQueryBuilder.setTables("gameanalytics");
                sqLiteQueryBuilder.setProjectionMap(projectionMap);
                break;
            }
            case 4: {
                sqLiteQueryBuilder.setTables("gameanalytics");
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            }
            // Unlike insert, query rejects unknown URIs with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // No grouping or having clauses are used. The caller's projection, selection and sort
        // order pass straight through.
        cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * Inner helper that owns the schema. Both tables store an integer _id key and an untyped pgn
     * column.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE mygames(_id INTEGER PRIMARY KEY,pgn )");
            db.execSQL("CREATE TABLE gameanalytics(_id INTEGER PRIMARY KEY,pgn )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading to version 2 adds the gameanalytics table. A fresh install gets that table
            // from onCreate instead.
            if (newVersion == 2) {
                db.execSQL("CREATE TABLE gameanalytics(_id INTEGER PRIMARY KEY,pgn )");
            }
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        // Disable update operation
        return 0;
    }
}
