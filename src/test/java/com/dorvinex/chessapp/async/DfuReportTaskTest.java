/*
 * Runs a DfuReportTask directly on the test thread against the local report server, and checks
 * that the newest stored report carries the player id, error code and firmware version given to
 * the constructor.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.io.IOException;

import localservers.LocalServers;
import localservers.ReportServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DfuReportTaskTest {

    @Test
    public void failedUpdateIsReported() throws IOException {
        LocalServers.start();
        new DfuReportTask("dfu-player", "6.0.13", "1.2", 133, "token", "hw3", "AA:BB").doInBackground();
        // Takes the last entry, so reports sent earlier in the same run do not disturb the check.
        JsonObject report = ReportServer.dfuReports.get(ReportServer.dfuReports.size() - 1);
        assertEquals("dfu-player", report.get("playerid").getAsString());
        assertEquals(133, report.get("error_code").getAsInt());
        assertEquals("1.2", report.get("fw_ver").getAsString());
    }
}
