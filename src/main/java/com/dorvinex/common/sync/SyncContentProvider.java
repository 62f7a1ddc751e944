/*
 * Exposes the app's default shared preferences and a SQLite database through one content provider,
 * picking the source by the UriMatcher code: 10 for preferences, 20 for a table. A code-10 query
 * returns one row of key, class name and string value for each key passed in selectionArgs, and a
 * code-10 update writes ContentValues into the preferences. Code 20 queries or updates the table
 * named by the URI's last path segment through dbHelper, which must be non-null before any such
 * call. delete, insert and getType do nothing and return 0 or null.
 */
package com.dorvinex.common.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinex.common.util.PrefsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncContentProvider extends ContentProvider {
	protected static String authority;
	public static final Uri prefUri = Uri.parse("content://" + authority + "/pref");
	public static final Uri dbUri = Uri.parse("content://" + authority + "/db");
	protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	protected SQLiteOpenHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Copies each entry into the preferences editor according to its runtime type; a value of any
	 * other type, or null, is skipped without error. All puts go into one editor and are written
	 * together after the loop.
	 */
	private void saveValues(ContentValues vals) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		Set<String> keys = vals.keySet();
		for (String key : keys) {
			Object val = vals.get(key);
			if (val instanceof Boolean) {
				editor.putBoolean(key, (Boolean) val);
			} else if (val instanceof Integer) {
				editor.putInt(key, (Integer) val);
			} else if (val instanceof String) {
				editor.putString(key, (String) val);
			} else if (val instanceof Float) {
				editor.putFloat(key, (Float) val);
			} else if (val instanceof Long) {
				editor.putLong(key, (Long) val);
			}
		}
		PrefsCompat.apply(editor);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Reads the whole preference map on every call; a null key or a key with no stored value gives
	 * null, which query logs and skips.
	 */
	Object getPreference(String key) {
		Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).getAll();
		if (key != null) {
			return prefs.get(key);
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case 10:
			// columns
			String[] cols = { "key", "class", "value" };
			MatrixCursor c = new MatrixCursor(cols);
			String key;
			// selectionArgs holds the preference keys to read and must not be null on this path.
			// Values are sent as strings with their class name, so an Integer 5 under key "k"
			// becomes the row "k", "java.lang.Integer", "5".
			for (int i = 0; i < selectionArgs.length; i++) {
				key = selectionArgs[i];
				Object pref = getPreference(key);
				if (pref != null) {
					List<String> row = new ArrayList<String>();
					String classs = pref.getClass().getName();
					row.add(key);
					row.add(classs);
					row.add(pref.toString());
					c.addRow(row);
				} else {
					Log.w("SyncContentProvider", "No preference with key " + key);
				}
			}
			cursor = c;
			break;
		case 20:
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// For a URI ending in ".../db/games" the table queried is "games"; grouping, having
			// and sort order are not applied.
			String tableName = uri.getLastPathSegment();
			System.out.println("table " + tableName + " project " + projection + " selection " + selection + " selectionargs " + selectionArgs);
			cursor = db.query(tableName, projection, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				System.out.println("count of rec " + cursor.getCount());
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		// Unlike query, an unmatched URI returns 0 instead of throwing, and a preference update
		// also returns 0 even though values were written.
		switch (uriMatcher.match(uri)) {
		case 10:
			saveValues(values);
			break;
		case 20:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String tableName = uri.getLastPathSegment();
			count = db.update(tableName, values, selection, selectionArgs);
			break;
		}
		return count;
	}

}
