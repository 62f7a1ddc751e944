/*
 * Picks the first installed browser that both handles a view intent for the uri and offers the
 * Custom Tabs connection service, then launches the tab in that browser. When no browser
 * qualifies, the caller's fallback gets the uri; with a null fallback nothing opens.
 */
package com.dorvinex.chessapp.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Opens a page in a browser that supports Custom Tabs, or hands it to the fallback when no such
 * browser is installed.
 */
public class CustomTabHelper {

    /**
     * Called only when no Custom Tabs browser was found, with the same activity and uri.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = null;
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Browsers are checked in the order the package manager returns them, and the first one
        // that also resolves the Custom Tabs service wins.
        List<ResolveInfo> browsers = activity.getPackageManager().queryIntentActivities(viewIntent, 0);
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (activity.getPackageManager().resolveService(serviceIntent, 0) != null) {
                packageName = info.activityInfo.packageName;
                break;
            }
        }
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package makes the tab open in the browser that was just checked, so the
            // system does not pick one itself.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
