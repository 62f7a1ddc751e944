/*
 * Publishes firmware 3.1 for hardware uc-hw, then runs UserConfigTask on the test thread for
 * player uc-player, who reports version 3.0. The listener records only the member and config
 * callbacks. A run against the local backend must call both in that order, store no board
 * registration, and save a "boardupdatedata" JSON offering 3.1. With the base URL on a closed
 * port, no callback may fire.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.intro.productstatus.FirmwareInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localservers.FirmwareServer;
import localservers.LocalServers;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserConfigTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        // 3.1 is newer than the 3.0 that fetch reports, so an update should be offered.
        FirmwareServer.publish("uc-hw", "3.1", new byte[]{1});
    }

    private void fetch() {
        UserConfigTask task = new UserConfigTask(context, null, new Player().setPlayerId("uc-player"), "3.0", "uc-hw", "AA:BB",
                new UserConfigTask.UserConfigListener() {
                    @Override
                    public void showFwUpdateDialog(String message, String version) {
                    }

                    @Override
                    public void onMemberActivationDone(JSONObject member, JSONObject showStats, String planName) {
                        calls.add("member");
                    }

                    @Override
                    public void goForRegistration() {
                    }

                    @Override
                    public void onConfigSuccess(FirmwareInfo firmwareInfo) {
                        calls.add("config");
                    }
                });
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void newerReleaseIsStoredAsBoardUpdate() throws Exception {
        fetch();
        assertEquals(List.of("member", "config"), calls); // the free player's record, then the config
        // the board asked about was never registered
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isboardregistered", true));
        // The stored preference value is a JSON object text.
        JSONObject update = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString("boardupdatedata", null));
        assertTrue(update.getBoolean("has_update"));
        assertEquals("3.1", update.getString("firmware_version"));
    }

    @Test
    public void serverDownCallsNoListener() throws IOException {
        // Port 1 on loopback refuses connections, so the config request fails.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            fetch();
        } finally {
            LocalServers.start();
        }
        assertTrue(calls.isEmpty());
    }
}
