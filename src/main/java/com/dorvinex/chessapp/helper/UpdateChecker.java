/*
 * Reads an update notice cached as JSON in default shared preferences and passes it to an
 * UpdateListener according to its "type" field. checkForUpdate picks the preference key from
 * hwVersion and parses the JSON object. handleUpdate then requires a message and checks a version
 * condition before calling the listener. A missing entry or a missing message ends the check
 * silently.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.AppHelpers;

public class UpdateChecker {

    private final Context context;
    private final UpdateListener listener;

    public interface UpdateListener {
        void showBoardUpdate(int updateType, String message);
        void onUpdateAction(String updateJson);
        void showAppUpdate(String message, int importance);
    }

    public UpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void checkForUpdate(String hwVersion) {
        com.google.gson.JsonObject updateJson = loadUpdateJson(hwVersion);
        if (updateJson != null) {
            handleUpdate(updateJson, hwVersion);
        }
    }

    private com.google.gson.JsonObject loadUpdateJson(String hwVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String updateData = null;

        // hwVersion selects the source: an empty string reads "promojson", a non-empty one prefers
        // the notification board update over "boardupdatedata", and null reads "appupdatedata".
        if (hwVersion != null && hwVersion.equals(""))
            updateData = prefs.getString("promojson", null);
        else if (!TextUtils.isEmpty(hwVersion)) {
            // check latest update from notification first
            updateData = prefs.getString("board_update_via_notif", null);
            if (updateData == null){
                updateData = prefs.getString("boardupdatedata", null);
            }
        }else
            updateData = prefs.getString("appupdatedata", null);

        if (updateData != null) {
            // Stored text that is not a JSON object fails the cast with a ClassCastException.
            return (com.google.gson.JsonObject) new com.google.gson.JsonParser().parse(updateData);
        }

        return null;
    }

    private void handleUpdate(com.google.gson.JsonObject jsonObj, String hwVersion) {
        // "type" and "force" must be present, because JsonObject.get returns null for a missing
        // key and the getAsInt call then throws.
        int type = jsonObj.get("type").getAsInt();
        int importance = jsonObj.get("force").getAsInt();

        String message = null;
        if (jsonObj.has("message")) {
            message = jsonObj.get("message").getAsString();
        } else if (jsonObj.has("msg")) {
            message = jsonObj.get("msg").getAsString();
        }

        ChessAppUtils.logError("update action  = "+jsonObj.toString());

        if (message == null) {
            return; // No message, nothing to do
        }

        // Type 2 shows a board update when ChessAppUtils.isUpdateRequired judges one needed from
        // the given, offered and stored hardware versions.
        if (type == 2) {
            String version = jsonObj.get("version").getAsString();
            String installedVersion =
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("hwversion", null);

            if (ChessAppUtils.isUpdateRequired(hwVersion, version, installedVersion)) {
                listener.showBoardUpdate(1, message);
            }

        } else if (type == 5) {
            // Type 5 shows an app update only when "versionint" exceeds the installed version
            // code, for example 120 against 118; a missing "versionint" or a null context skips
            // it.
            if (context != null &&
                    jsonObj.has("versionint") &&
                    jsonObj.get("versionint").getAsInt() > AppHelpers.getVersionCode(context)) {
                listener.showAppUpdate(message, importance);
            }
        } else if (type == 4) {
            // Type 4 hands the whole JSON text to the listener; any type other than 2, 4 and 5
            // does nothing.
            String action = jsonObj.toString();
            listener.onUpdateAction(action);
        }
    }
}
