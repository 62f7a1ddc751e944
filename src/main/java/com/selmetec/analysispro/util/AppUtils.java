/*
 * Static helpers shared across the app: build and package checks, CPU ABI lookup, marking a file
 * executable through chmod, store and browser launching, and Firebase analytics and sign-in
 * queries. Apart from two constants computed at class load the class holds no state, and
 * preferences come from the default SharedPreferences. Analytics events go through
 * FirebaseAnalytics; reportDisappointment delegates to logEventWithParams, while trackScreen sets
 * the current screen directly.
 */
package com.selmetec.analysispro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.util.ErrorLogger;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.chess.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Computed once at class load from isDebugBuild, so it keeps that method's value for the life
     * of the process.
     */
    public static final boolean debugMode = isDebugBuild();

    public static final char[] encodedUrlChars = new char[]{'h', 't', 't', 'p', 's', ':', '/', '/',
            'f', 'i', 'l', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
            '/', 'e', 'n', 'g', 'i', 'n', 'e', 's', '/'};
    /**
     * The char array becomes a String once at class load and "komodo.bin" is appended, so the full
     * value is fixed for the process.
     */
    public static final String komodoFileName = new String(encodedUrlChars) + "komodo.bin";

    public static void reportEvent(String category, String action, String label, MyApplication myApplication,
                                   String ver_name) {
    }

    /**
     * Runs chmod as a child process and blocks until it exits; exec itself may throw IOException,
     * and an interrupt while waiting destroys the process and is rethrown as an IOException.
     */
    private static void makeExecutable(String file) throws IOException {
        int exitValue = 1;
        Process process;
        process = Runtime.getRuntime().exec(new String[]{"chmod", "777",
                file});
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException("chmod failed");
        }
        // Logs only when debugMode is set.
        if (debugMode)
            ErrorLogger.getInstance().logMessage("chms " + exitValue);
    }

    /**
     * Passes Build.CPU_ABI through only when it is one of six known names; anything else, for
     * example "armeabi" itself or an unlisted value, yields "armeabi".
     */
    public static String getAbi() {
        String abi = Build.CPU_ABI;
        if (abi.equals("x86") || abi.equals("armeabi-v7a") || abi.equals("mips") || abi.equals("x86_64")
                || abi.equals("arm64-v8a") || abi.equals("mips64")) {
            return abi;
        }
        return "armeabi";
    }

    public static Uri getStoreUri(String packageName) {
        return AppHelpers.isAmazonStore() ?
                Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName)
                : Uri.parse("market://details?id=" + packageName);
    }

    /**
     * Returns null when no token has ever been saved under "regtkn".
     */
    public static String getRegistrationToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("regtkn", null);
    }

    public static String getUserAgent() {
        return "ATAndroid/6.0.13";
    }

    /**
     * A plain substring test: "arm64-v8a", "x86_64" and "mips64" all contain "64", while
     * "armeabi-v7a" and "x86" do not.
     */
    public static boolean is64BitAbi() {
        return Build.CPU_ABI.contains("64");
    }

    /**
     * Whether debug logging is on; always false here.
     *
     * @return false
     */
    public static boolean isDebugBuild() {
        return false;
    }

    /**
     * True only when the running package matches the primary package name and
     * MyApplication.debugEnabled is false.
     */
    public static boolean isOfficialBuild(Context context) {
        return isPackageA(context) && !isDevBuild();
    }

    /**
     * Whether the user's membership is active; it unlocks the advanced analysis tools.
     */
    public static boolean isPremium(Context context) {
        return PlusFeatureManager.getInstance().isMembershipActive();
    }

    /**
     * Auto replay and threats are held back without a membership.
     */
    public static boolean isRestricted(Context context) {
        return !isPremium(context);
    }

    /**
     * Signed in means FirebaseAuth has a current user; no server check is made.
     */
    public static boolean isSignedIn(Context context) {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Compares the running package name with AppConstants.primaryPackageName; isPackageB does the
     * same with the secondary name.
     */
    public static boolean isPackageA(Context context) {
        return context.getPackageName().equals(new String(AppConstants.primaryPackageName));
    }

    public static boolean isPackageB(Context context) {
        return context.getPackageName().equals(new String(AppConstants.secondaryPackageName));
    }

    /**
     * Reads MyApplication.debugEnabled, which is separate from the debugMode constant above.
     */
    public static boolean isDevBuild() {
        return MyApplication.debugEnabled;
    }

    /**
     * A simple wrapper around ErrorLogger.getInstance().logMessage()
     * that logs only when logs are enabled in MyApplication.
     *
     * @param message
     */
    public static void logIfEnabled(String message) {
        if (MyApplication.logsEnabled)
            ErrorLogger.getInstance().logMessage(message);
    }

    /**
     * Reports screenName to FirebaseAnalytics, using the class's simple name as the screen class.
     */
    public static void trackScreen(Activity activity, String screenName, Class activityCls) {
        {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(activity);
            fa.setCurrentScreen(activity, screenName, activityCls.getSimpleName());
        }
    }

    /**
     * Passes the absolute path so chmod does not depend on the process's working directory.
     */
    public static void setFileExecutable(File file) throws IOException {
        makeExecutable(file.getAbsolutePath());
    }

    /**
     * Offers a chooser limited to installed web-link handlers, leaving out packages whose name
     * starts with the app's own prefix; if none remain nothing opens, and a missing activity is
     * ignored.
     */
    public static void openInBrowser(Context context, Uri uri) {
        try {
            // Create a browser intent so that other apps don't get picked up
            List<Intent> intentList = new ArrayList<Intent>();
            final Intent baseIntent = new Intent(Intent.ACTION_VIEW);
            // This http URI only serves the query for activities that handle web links; the real
            // uri is set on each per-app intent below.
            baseIntent.setData(Uri.parse("http://app.example"));
            for (final ResolveInfo resInfo : context.getPackageManager().queryIntentActivities(baseIntent, 0)) {
                final String packageName = resInfo.activityInfo.packageName;
                // Skip this app's own activities
                if (!packageName.startsWith("com.example.analysis")) {
                    final String activityName = resInfo.activityInfo.targetActivity;
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // An explicit component sends each intent to that one browser activity rather
                    // than to any matching app.
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intentList.add(intent);
                }
            }
            if (intentList.size() > 0) {
                // The first intent is taken out of the list to be the chooser's main target, and
                // the rest become extra initial choices, so no browser shows twice.
                Intent chooser = Intent.createChooser(intentList.remove(0), context.getString(R.string.open_in_browser));
                // convert intentList to array
                chooser.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                // NEW_TASK allows starting from a Context that is not an Activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(chooser);
            }
        } catch (ActivityNotFoundException anf) {
        }
    }

    /**
     * Opens this package's store page; if no app can handle the link, a long toast says so instead
     * of throwing.
     */
    public static void openInStore(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setData(AppUtils.getStoreUri(context.getPackageName()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(context, context.getString(R.string.app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs a "Disappointed" event in which the "reason" key carries category and the "value" key
     * carries reason.
     */
    public static void reportDisappointment(Context context, String category, String reason) {
        logEventWithParams(context, "Disappointed", new String[]{"reason", "value"}, new Object[]{category, reason});
    }

    /**
     * Builds a Bundle by pairing keys[i] with values[i]; a null keys array gives an event with an
     * empty bundle.
     */
    public static void logEventWithParams(Context context, String eventName, String[] keys, Object[] values) {
        Bundle bundle = new Bundle();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                // values must be at least as long as keys, or indexing it throws.
                Object value = values[i];
                // Null values are skipped, so their keys are absent from the event.
                if (value != null) {
                    String key = keys[i];
                    // Only String, Boolean and Integer are stored; any other type, such as a Long
                    // or Double, is dropped silently.
                    if (value instanceof String)
                        bundle.putString(key, (String) value);
                    else if (value instanceof Boolean)
                        bundle.putBoolean(key, (Boolean) value);
                    else if (value instanceof Integer)
                        bundle.putInt(key, (Integer) value);
                }
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }
}
