/*
 * A background job that posts the text from the "logs" extra to a URL built by ErrorLogger from
 * the application context. An IOException is printed and not rethrown, so the work simply ends.
 */
package com.dorvinex.common.util;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dorvinex.common.HttpUtils;

import java.io.IOException;

public class LogIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        final String url = ErrorLogger.buildUrl(getApplicationContext());
        String logs = intent.getStringExtra("logs");
        try {
            HttpUtils.postText(url, logs);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
