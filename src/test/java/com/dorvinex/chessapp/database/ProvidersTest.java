/*
 * Two Robolectric tests of the app's content providers. One registers DatabaseProvider under its
 * authority and sends a game's PGN through the ContentResolver, inserting it and then querying it
 * back. The other creates AppFileProvider from its manifest entry, whose authority is the package
 * name plus ".provider". It then checks the content URI and display name the provider gives for a
 * file in the cache directory.
 */
package com.dorvinex.chessapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Test
    public void myGamesAreStoredAndQueriedThroughTheResolver() {
        // Registration has to come before the resolver calls, or the resolver finds no provider
        // for MY_GAMES_URI.
        Robolectric.setupContentProvider(DatabaseProvider.class,
                "com.dorvinex.chessapp.database.DatabaseProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("pgn", "1. e4 e5 *");
        Uri added = resolver.insert(DatabaseProvider.MY_GAMES_URI, values);
        // The insert has to answer with a row URI, which is MY_GAMES_URI followed by a slash.
        assertTrue(added.toString().startsWith(DatabaseProvider.MY_GAMES_URI + "/"));

        Cursor cursor = resolver.query(DatabaseProvider.MY_GAMES_URI, new String[]{"pgn"}, null, null, null);
        // Expects only the one row inserted above, so the table must start empty.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("1. e4 e5 *", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void fileProviderServesAppFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".provider";
        AppFileProvider provider = Robolectric.buildContentProvider(AppFileProvider.class)
                .create(context.getPackageManager().resolveContentProvider(authority, 0)).get();
        File file = new File(context.getCacheDir(), "board.png");
        new FileOutputStream(file).close();
        // FileProvider maps only files under its configured roots. A file in the cache directory
        // comes out under the "cache" path segment.
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        assertEquals("content://com.selmetec.chess.provider/cache/board.png", uri.toString());
        Cursor cursor = provider.query(uri, null, null, null, null);
        cursor.moveToFirst();
        // A FileProvider query answers with OpenableColumns, where DISPLAY_NAME is the file's
        // name.
        assertEquals("board.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        cursor.close();
    }
}
