/*
 * Chooses a directory for cached downloads and maps each url to a file in it.
 */
package com.dorvinex.common.loader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {
    private File cacheDir;

    /**
     * Uses a "logo" subdirectory of the external cache when external storage is mounted, otherwise
     * the internal cache dir, and creates it if missing.
     */
    public DiskCache(Context context) {
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getExternalCacheDir(), "logo");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File fileFor(String url) {
        // The file name is the decimal hash code of the url, so urls with equal hash codes share
        // one file.
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;

    }
}
