/*
 * Before each test, publishes a five-byte firmware for hardware "dl-hw" at version 2.10 on the
 * local firmware server. Each test then runs FirmwareDownloadTask on the test thread with a given
 * installed version. An older install must return 200 and leave the exact bytes in test.zip in the
 * files directory; an equal one must return 201.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.IOException;

import localservers.FirmwareServer;
import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Starts with the ZIP local file header signature, so the payload looks like a zip archive.
     */
    private final byte[] firmware = {'P', 'K', 3, 4, 42};

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        FirmwareServer.publish("dl-hw", "2.10", firmware);
    }

    @Test
    public void newerReleaseIsDownloaded() throws IOException {
        // 2.9 counts as older than 2.10 even though "2.9" sorts after "2.10" as text, so this must
        // download.
        FirmwareDownloadTask task = new FirmwareDownloadTask(null, context, "2.9", "app", "dl-player", "dl-hw", "AA:BB");
        assertEquals(200, (int) task.doInBackground());
        assertArrayEquals(firmware, java.nio.file.Files.readAllBytes(new java.io.File(context.getFilesDir(), "test.zip").toPath()));
    }

    @Test
    public void nothingNewerIsNoConnection() {
        FirmwareDownloadTask task = new FirmwareDownloadTask(null, context, "2.10", "app", "dl-player", "dl-hw", "AA:BB");
        // The installed version equals the published one, so no download happens and 201 comes
        // back.
        assertEquals(201, (int) task.doInBackground());
    }
}
