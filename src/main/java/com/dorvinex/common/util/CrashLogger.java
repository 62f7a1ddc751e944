/*
 * Wraps Firebase Crashlytics behind one lazily created singleton, held in a nested holder class
 * that is loaded on the first getInstance call. Each method fetches
 * FirebaseCrashlytics.getInstance() and forwards one call to it, so the wrapper itself keeps no
 * state.
 */
package com.dorvinex.common.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashLogger {

    private static class SingletonHolder {
        private static CrashLogger INSTANCE = new CrashLogger();
    }

    public static CrashLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void enableCrashReporting() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public void setBoolKey(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void recordException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Same as setStringKey; both set a string custom key.
     */
    public void setKey(String key, String value) {
        setStringKey(key, value);
    }

    public void setStringKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private CrashLogger() {
    }
}
