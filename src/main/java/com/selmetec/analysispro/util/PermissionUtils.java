package com.selmetec.analysispro.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utility class related to permissions
 */
public class PermissionUtils {

    /**
     * Checks if the app has storage (write) permission.
     *
     * @param context The application context.
     * @return True if the permission is granted, false otherwise.
     */
    public static boolean hasStoragePermission(final Context context) {
        // Any result other than granted, including denied, gives false.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
