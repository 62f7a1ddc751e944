package com.dorvinex.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Resolves the file path behind a uri: the path of a file uri, or the data column of a content uri.
 */
public class UriUtils {
    private static final String TAG = UriUtils.class.getSimpleName();

    /**
     * Returns null when the uri names no readable file path.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getFileName: no data column for " + uri + " " + e.getMessage());
        }
        return path;
    }
}
