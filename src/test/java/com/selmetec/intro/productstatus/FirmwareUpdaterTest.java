/*
 * Tests FirmwareUpdater's update check against firmware published on the local firmware server,
 * recording each onUpdateChecked answer in checks. check starts one request and polls until a new
 * answer arrives, idling the main looper on each round so that answers posted there get delivered.
 */
package com.selmetec.intro.productstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatelio.selmetec.model.AuthRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localservers.FirmwareServer;
import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirmwareUpdaterTest {

    private final List<Boolean> checks = new ArrayList<>();

    private void check(String firmwareVersion) throws InterruptedException {
        int before = checks.size();
        new FirmwareUpdater().requestUpdateCheck("AA:BB", firmwareVersion, "neo", "ps-hw", "ps-player", "6.0.13",
                RuntimeEnvironment.getApplication(), new FirmwareUpdater.UpdateCallback() {
                    @Override
                    public void onUpdateChecked(boolean available) {
                        checks.add(available);
                    }

                    @Override
                    public void onAuthReady(AuthRequest req) {
                    }

                    @Override
                    public void onAuthFailed() {
                    }
                });
        // Polls at most 250 rounds of 20 ms, about five seconds; if no answer comes, checks keeps
        // its size and the final comparison fails.
        for (int i = 0; i < 250 && checks.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void updateOfferedOnlyBelowTheRelease() throws IOException, InterruptedException {
        LocalServers.start();
        // Publishes release 1.4.2 for ps-hw, the hardware string that check sends.
        FirmwareServer.publish("ps-hw", "1.4.2", new byte[]{1});
        check("1.4.1");
        check("1.4.2");
        // 1.4.1 is below the release and is offered an update, while 1.4.2 equals it and is not.
        assertEquals(List.of(true, false), checks);
    }
}
