/*
 * Sends analytics events to Firebase Analytics through one shared instance. Each logEvent overload
 * builds or forwards a Bundle and ends in sendEvent, which does nothing when the context is null.
 * The map overload converts its entries with putValue, which keeps only String, Boolean, Integer
 * and Long values.
 */
package com.dorvinex.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("MissingPermission")
public class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    private static class InstanceHolder {
        /**
         * The holder class delays creating the instance until getInstance first runs, and class
         * initialization makes sure it is created only once.
         */
        private static AnalyticsLogger INSTANCE = new AnalyticsLogger();
    }

    public static AnalyticsLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void putValue(Bundle params, Object value, String key) {
        // Null values, and values of any other type such as Double, are skipped silently.
        if (value != null) {
            if (value instanceof String) {
                params.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                params.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                params.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                params.putLong(key, (Long) value);
            }
        }
    }

    public void logEvent(Context context, String eventName) {
        // A null Bundle logs the event with no parameters.
        sendEvent(context, eventName, null);
    }

    public void logEvent(Context context, String eventName, Bundle params) {
        sendEvent(context, eventName, params);
    }

    public void logEvent(Context context, String eventName, String key, String value) {
        Bundle params = new Bundle();
        // A null key leaves the bundle empty, but the event is still logged.
        if (key != null) {
            params.putString(key, value);
        }

        sendEvent(context, eventName, params);
    }

    public void logEvent(Context context, String eventName, HashMap<String, Object> map) {
        Bundle params = new Bundle();
        if (map != null) {
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                putValue(params, entry.getValue(), entry.getKey());
            }
        }

        sendEvent(context, eventName, params);
    }

    void sendEvent(Context context, String eventName, Bundle params) {
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        }
    }
}
