/*
 * Runs a caller-supplied TaskCallback off the main thread on AsyncTask's shared thread pool, then
 * passes its return value to onResult on the main thread.
 */
package com.dorvinex.common.util;

import android.os.AsyncTask;

public class CallbackTask extends AsyncTask {

    private final TaskCallback callback;

    private CallbackTask(TaskCallback callback) {
        this.callback = callback;
    }

    public static void execute(TaskCallback callback, Object... params) {
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing them behind
        // one another.
        new CallbackTask(callback).executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A null callback makes the task do nothing and yield null.
        return callback != null ? callback.runInBackground(params) : null;
    }

    @Override
    protected void onPostExecute(Object dbGame) {
        if (callback != null) {
            callback.onResult(dbGame);
        }
    }

    public interface TaskCallback {

        Object runInBackground(Object... params);

        void onResult(Object result);

    }

}
