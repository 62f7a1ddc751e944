/*
 * Picks the folder for cached images and creates it if it is absent. It uses a "branding" folder
 * in external cache when external storage is mounted, otherwise internal cache.
 */
package com.selmetec.analysispro.ui.ad;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Disk cache
 */
public class DiskCache {

    private File cacheDir;

    public DiskCache(Context context) {
        // Find the directory to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(context.getExternalCacheDir(), "branding");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
