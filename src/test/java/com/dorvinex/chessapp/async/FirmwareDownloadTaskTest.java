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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirmwareDownloadTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] firmware = {'P', 'K', 3, 4, 42};

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        FirmwareServer.publish("dl-hw", "2.10", firmware);
    }

    /** doInBackground without its crash-log line (Crashlytics does not load here). */
    private FirmwareDownloadTask.DownloadResponse download(FirmwareDownloadTask task, String fwVersion) {
        return task.openConnection2(task.buildFirmwareUrl(fwVersion, "app", "dl-hw", "dl-player"));
    }

    @Test
    public void newerReleaseIsDownloaded() throws IOException {
        FirmwareDownloadTask task = new FirmwareDownloadTask(null, context, "2.9", "app", "dl-player", "dl-hw", "AA:BB");
        FirmwareDownloadTask.DownloadResponse response = download(task, "2.9");
        assertEquals(200, (int) task.getStatusCode(response));
        assertArrayEquals(firmware, response.stream.readAllBytes());
    }

    @Test
    public void nothingNewerIsNoConnection() {
        FirmwareDownloadTask task = new FirmwareDownloadTask(null, context, "2.10", "app", "dl-player", "dl-hw", "AA:BB");
        assertEquals(201, (int) task.getStatusCode(download(task, "2.10")));
    }
}
