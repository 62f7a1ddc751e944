/*
 * Builds a named Firebase app from values in the application manifest's meta-data and hands out
 * the Realtime Database bound to that app. getDatabase is the entry point: it calls
 * buildFirebaseApp, which reads the project id, app id, API key, database URL and app name,
 * registers the app under that name the first time, and reuses the registered app afterwards.
 */
package com.selmetec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDatabaseProvider {

    private String tag = FirebaseDatabaseProvider.class.getSimpleName();

    public final static FirebaseDatabaseProvider instance = null;

    /**
     * instance is final and null, so each call returns a new provider; registration lives in
     * FirebaseApp's named registry, not in the provider.
     */
    public static FirebaseDatabaseProvider getInstance() {
        if (instance == null) {
            return new FirebaseDatabaseProvider();
        }
        return instance;
    }

    private FirebaseApp buildFirebaseApp(Context context) {
        FirebaseOptions options = null;
        FirebaseApp fireBaseApp = null;
        String instanceName = null;
        try {
            // Returns null when the package can't be found; a meta-data key that is absent leaves
            // that option null rather than failing here.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String projectId = ai.metaData.getString("chessmoves.CM_PROJECTID");
            String appID = ai.metaData.getString("chessmoves.CM_APP_ID");
            String apiKey = ai.metaData.getString("chessmoves.CM_API_KEY");
            instanceName = ai.metaData.getString("chessmoves.CM_NAME");
            String databaseUrl = ai.metaData.getString("chessmoves.CM_DB_URL");
            options = new FirebaseOptions.Builder().setProjectId(projectId).setApplicationId(appID).setApiKey(apiKey).setDatabaseUrl(databaseUrl).build();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // FirebaseApp.getInstance throws when no app with this name is registered, so the catch
        // acts as a first-time check; on later calls the registered app is kept and the newly
        // built options go unused.
        try {
            FirebaseApp.getInstance(instanceName);
        } catch (Exception e) {
            // No app registered under this name yet
            FirebaseApp.initializeApp(context, options, instanceName);
        }
        fireBaseApp = FirebaseApp.getInstance(instanceName);
        return fireBaseApp;

    }

    /**
     * Each call re-reads the manifest and resolves the same named app, so repeated calls reach the
     * database of that one app.
     */
    public FirebaseDatabase getDatabase(Context context) {

        return FirebaseDatabase.getInstance(buildFirebaseApp(context));
    }
}
