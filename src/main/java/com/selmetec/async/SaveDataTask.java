/*
 * Runs GameServerApi.sendNotice off the main thread and gives nothing back. An IOException is
 * printed and dropped, so the caller never learns whether the notice reached the server.
 */
package com.selmetec.async;

import android.content.Context;
import android.os.AsyncTask;

import com.selmetec.util.GameServerApi;

import java.io.IOException;

/**
 * Passes the key, name, value and path to {@link GameServerApi#sendNotice} in the background.
 */
public class SaveDataTask extends AsyncTask<Void, Void, Void> {

    private final String key, name, value, path;
    /**
     * Held for as long as the task object lives, and passed through unchanged to sendNotice.
     */
    Context context;

    public SaveDataTask(String key, String name, String value, String path, Context context){
        this.key = key;
        this.name = name;
        this.value = value;
        this.path = path;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            GameServerApi.sendNotice(key, name, value, path, context);
        } catch (IOException e) {
            // The failure is swallowed here. onPostExecute is not overridden, so nothing reacts to
            // it.
            e.printStackTrace();
        }

        return null;
    }
}
