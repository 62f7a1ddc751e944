/*
 * Fetches the opening book in a background job. enqueueWork schedules the job, and onHandleWork
 * returns at once when the book already exists. Otherwise it streams the download into a part file
 * and renames it only after the whole stream was copied, so the final name appears only for a
 * complete file.
 */
package com.selmetec.analysispro.polyglot;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.dorvinex.common.HttpUtils;
import com.selmetec.analysispro.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the opening book "komodo.bin" into the app's files directory, where the auto-analysis
 * looks for it. The file is written under a temporary name and renamed once complete.
 */
public class BookDownloadService extends JobIntentService {

    private static final String TAG = "BookDownloadService";

    public static void enqueueWork(Context context) {
        // JobIntentService needs one fixed job id per service class; the Intent carries no data.
        JobIntentService.enqueueWork(context, BookDownloadService.class, 1002, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        File book = new File(getFilesDir(), "komodo.bin");
        if (book.exists()) {
            return;
        }
        File part = new File(getFilesDir(), "komodo.bin.part");
        try (InputStream in = HttpUtils.openStream(AppUtils.komodoFileName);
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.d(TAG, "book download failed: " + e.getMessage());
            // On a failed download the partial file is removed, so a later run starts from
            // scratch.
            part.delete();
            return;
        }
        part.renameTo(book);
    }
}
