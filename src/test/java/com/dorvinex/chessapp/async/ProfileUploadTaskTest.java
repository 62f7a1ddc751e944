/*
 * Saves a local player "me" named "old", then runs ProfileUploadTask on the test thread with a 2x2
 * bitmap and the same id under the name "New Name". The callback records the display name on
 * success or "failed" on failure, and keeps the returned photo URL. The success test fetches that
 * URL and compares it with the server's stored me.png. The failure test puts the backend on a
 * closed port.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import localservers.BackendServer;
import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileUploadTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    /**
     * Set only by onSuccess; it stays null when the upload fails.
     */
    private String photoUrl;
    private final ProfileUploadTask.PhotoUploadCallback callback = new ProfileUploadTask.PhotoUploadCallback() {
        @Override
        public void onSuccess(Player player) {
            answers.add(player.getDisplayName());
            photoUrl = player.getPhotoUrl();
        }

        @Override
        public void onFailure(Context context) {
            answers.add("failed");
        }
    };

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        ChessAppUtils.savePlayer(context, new Player().setPlayerId("me").setDisplayName("old"));
    }

    private void upload() {
        // The smallest useful image: 2 by 2 pixels, 4 bytes each.
        Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ProfileUploadTask task = new ProfileUploadTask(photo, new Player().setPlayerId("me").setDisplayName("New Name"), null, context, callback);
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void uploadUpdatesServerAndLocalPlayer() throws IOException {
        upload();
        // Exactly one success, carrying the name sent in the upload.
        assertEquals(List.of("New Name"), answers);
        // the photo is fetched back from the URL the app keeps for it
        try (InputStream in = new URL(photoUrl).openStream()) {
            assertArrayEquals(BackendServer.images.get("me.png"), in.readAllBytes());
        }
        // 0x89 is the first byte of the PNG signature. The & 0xff mask turns the signed byte -119
        // into 137, so it compares equal to 0x89.
        assertEquals(0x89, BackendServer.images.get("me.png")[0] & 0xff);
    }

    @Test
    public void serverDownFails() throws IOException {
        // Port 1 on loopback refuses connections, so the upload fails.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            upload();
        } finally {
            LocalServers.start();
        }
        assertEquals(List.of("failed"), answers);
    }
}
