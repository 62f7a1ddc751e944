/*
 * Checks and requests Android runtime permissions. One storage permission is handled on its own,
 * and a fixed set of three others is checked and requested together.
 */
package com.dorvinex.common.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtil {

    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static boolean hasStoragePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Stops at the first permission that is not granted, so true means every entry in
     * requiredPermissions is held.
     */
    public static boolean hasAllPermissions(Context context) {

        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, requiredPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * TargetApi only silences lint, because the platform requestPermissions call exists from API
     * 23. The result arrives in the activity's onRequestPermissionsResult under requestCode.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(AppCompatActivity activity, int requestCode) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Results come back to the fragment's onRequestPermissionsResult with the given requestCode.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Fragment fragment, int requestCode) {

        fragment.requestPermissions(requiredPermissions, requestCode);
    }
}
