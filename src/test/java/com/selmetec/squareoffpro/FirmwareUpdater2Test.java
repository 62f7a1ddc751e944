/*
 * Drives FirmwareUpdater2.logUpdate for one player, board and version pair with status 0 and then
 * status 2, and checks that both calls report the same non-null update id. The listener only
 * collects the ids passed to onUpdationIdReceived. The log helper waits for each id, because the
 * server reply comes back asynchronously.
 */
package com.selmetec.squareoffpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirmwareUpdater2Test {

    private final List<String> ids = new ArrayList<>();
    private FirmwareUpdater2 updater;

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        // The updater gets the Robolectric application as its context. Only onUpdationIdReceived
        // records anything.
        updater = new FirmwareUpdater2(new FirmwareUpdater2.FirmwareUpdateListener() {
            @Override
            public void onProgress(double perc) {
            }

            @Override
            public void onUpdationIdReceived(String updationId) {
                ids.add(updationId);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void showStages(List<ProUpdate2> s) {
            }

            @Override
            public void onProgressComplete() {
            }

            @Override
            public void refreshStages() {
            }
        }, RuntimeEnvironment.getApplication());
    }

    /**
     * expected is the running total of ids wanted; the loop stops as soon as it is reached, or
     * after 250 × 20 ms, about 5 s.
     */
    private void log(int status, int expected) throws InterruptedException {
        updater.logUpdate("fw-player", "AA:BB", "pro", "1.0", "1.1", status);
        for (int i = 0; i < 250 && ids.size() < expected; i++) {
            Thread.sleep(20);
            // Idling the main looper runs callbacks posted there, which is where the id is
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void laterStatusesKeepTheUpdateLogId() throws InterruptedException {
        log(0, 1);
        // The second status is logged only after the first id has arrived, so the id it returns
        // can be compared with the first one.
        log(2, 2);
        assertNotNull(ids.get(0));
        // The later status must reuse the id that the first log returned.
        assertEquals(ids.get(0), ids.get(1));
    }
}
