/*
 * Stores the whole engine list as one serialized blob in a single-column SQLite table, driven by
 * SQLiteOpenHelper's create and upgrade callbacks. A new database gets the table and one row
 * holding a two-entry default list. loadEngines turns the first row's blob back into a list, and
 * saveEngines writes a newly serialized list over every row. Most upgrade steps drop and rebuild
 * the table, which resets it to the defaults.
 */
package com.selmetec.analysispro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.common.AppHelpers;
import com.selmetec.analysispro.EngineInfo;
import com.selmetec.analysispro.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to load engine details from DB
 */

public class EngineDatabaseHelper extends SQLiteOpenHelper {
    // database name
    private static final String DATABASE_NAME = "board.db";
    // db version
    private static final int DATABASE_VERSION = 18;
    // table name for engine
    public static final String TABLE_ENGINE = "engines";
    // field in DB
    public static final String FIELD_ENGINE_DETAILS = "engine_details";
    /**
     * Kept only so markDefaultEnginesSeeded, which runs inside onUpgrade, can reach the default
     * shared preferences.
     */
    private final Context context;

    /**
     * Constructor using default values
     */
    public EngineDatabaseHelper(Context context) {
        // The framework compares DATABASE_VERSION with the version stored in the file and calls
        // onCreate for a new file or onUpgrade with the old number for an older one.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates engine table
     */
    private void createTable(SQLiteDatabase db) {
        // The table has one BLOB column and no key, so the entire engine list lives in one row;
        // "if not exists" lets this run on a database that already has the table.
        StringBuilder query = new StringBuilder();

        query.append("create table if not exists ");
        query.append(TABLE_ENGINE);
        query.append(" (");

        query.append(FIELD_ENGINE_DETAILS);
        query.append(" BLOB");


        query.append(") ");
        db.execSQL(query.toString());
    }
    /**
     * Drops the table and calls onCreate, so the table is rebuilt and re-seeded and any stored
     * engine list is replaced by the defaults.
     */
    private void recreateEnginesTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE " + TABLE_ENGINE);
        onCreate(db);
    }

    /**
     * Inserts the default engines into database
     */
    private void insertDefaultEngines(SQLiteDatabase db) {
        // The first default entry takes its library name from EngineUtil at runtime, and the
        // second uses a fixed file name; the numeric arguments are passed to EngineInfo as given.
        String libName = EngineUtil.getEngineLibName();
        // list to send to serialize
        List<EngineInfo> engines = new ArrayList<>();

        // stockfishNN
        engines.add(new EngineInfo("StockfishNN 12", libName, 1, 0, 1));
        engines.add(new EngineInfo("Critter 1.6a", "libcritter.so", 0, 0, 1));

        ContentValues values = new ContentValues();
        // The list is serialized as a whole, which is why a single row can hold every engine.
        byte[] detailsArray = AppHelpers.serializeObject(engines);
        values.put(FIELD_ENGINE_DETAILS, detailsArray);

        // Called only from onCreate right after the table is created, so a fresh table ends up
        // with exactly one row.
        db.insert(TABLE_ENGINE, "", values);
    }

    /**
     * Returns the list from the first row, or null when the table is empty or reading or
     * deserializing throws, so callers must handle null; the cursor is closed in finally on every
     * path.
     */
    public static List<EngineInfo> loadEngines(SQLiteDatabase db) {
        List<EngineInfo> engineList = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_ENGINE, null, null, null, null, null, null);
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    engineList = (List<EngineInfo>) AppHelpers.deserializeObject(cursor.getBlob(cursor
                            .getColumnIndex(FIELD_ENGINE_DETAILS)));
                }
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Some error occurred while reading from database");
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return engineList;
    }

    /**
     * Sets the "6beu" flag in default preferences; EngineInstallService removes the same key after
     * a default install succeeds.
     */
    private void markDefaultEnginesSeeded() {
        android.content.SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("6beu", true);
        com.dorvinex.common.util.PrefsCompat.apply(ed);
    }

    /**
     * Updates with no where clause, so every row gets the same blob, and an empty table gets no
     * row at all. The database is closed in finally, so the caller's handle is closed once this
     * returns.
     */
    public static void saveEngines(List<EngineInfo> engines, SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            byte[] detailsArray = AppHelpers.serializeObject(engines);
            values.put(FIELD_ENGINE_DETAILS, detailsArray);
            // no where clause
            db.update(TABLE_ENGINE, values, null, null);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Some error occurred while saving engine details to database");
            e.printStackTrace();
        }finally {
            db.close();
        }
    }

    /**
     * Runs saveEngines on a new thread and returns at once, so the save may still be in progress
     * when the caller continues.
     */
    public static void saveEnginesInBackground(final List<EngineInfo> engines, final Context context, final SQLiteDatabase db) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                saveEngines(engines, db);
            }
        };

        thread.start();
    }

    /**
     * The table must exist before insertDefaultEngines runs, hence this order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        insertDefaultEngines(db);

    }

    /**
     * The checks are cumulative, since each one applies to every old version below its threshold.
     * For example, a version-11 database is rebuilt twice, its freshly seeded list is rewritten by
     * the version-14 step, and it is then rebuilt again at the later steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 12) {
            recreateEnginesTable(db);
        }
        if (oldVersion < 13) {
            recreateEnginesTable(db);
        }
        if (oldVersion < 14) {
            // Changes the file name of the first entry whose name starts with the given prefix and
            // writes the whole list back. It runs only when the list loaded and its second entry
            // is non-null.
            List<EngineInfo> engineInfos = loadEngines(db);
            if (engineInfos != null && engineInfos.get(1) != null) {
                for (EngineInfo engineInfo : engineInfos) {
                    if (engineInfo.fileName != null && engineInfo.fileName.startsWith("libkomodo")) {
                        engineInfo.fileName = "/data/data/com.komodochess.komodo" + File.separator + "lib" + File.separator;
                        break;
                    }
                }
                ContentValues values = new ContentValues();
                values.put(FIELD_ENGINE_DETAILS, AppHelpers.serializeObject(engineInfos));
                db.update(TABLE_ENGINE, values, null, null);
            }
        }
        if (oldVersion < 15) {
            // process update for v15
            // drop existing and recreate for old versions
            recreateEnginesTable(db);
        }
        if (oldVersion < 16) {
            // process update for v16
            // drop existing and recreate for old versions
            recreateEnginesTable(db);
        }
        // Runs only when AppUtils.is64BitAbi() returns true, and it changes preferences, not the
        // table.
        if (oldVersion < 17 && AppUtils.is64BitAbi()) {
            markDefaultEnginesSeeded();
        }
        // Every upgrade starts below 18, so every upgrade ends here with a rebuilt table holding
        // only the default engines.
        if (oldVersion < 18) {
            // process update for v18
            // drop existing and recreate for old versions
            recreateEnginesTable(db);
        }
    }
}
