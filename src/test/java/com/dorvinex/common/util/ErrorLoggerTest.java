/*
 * Checks ErrorLogger's sending against a local report server started by LocalServers. setUp leaves
 * exactly one message in the singleton's buffer. One test sends it and expects the buffer emptied
 * and the message stored on the server; the other points the network base URL at a closed port and
 * expects the message kept.
 */
package com.dorvinex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvinex.chessapp.helper.NetworkHelper;

import java.io.IOException;

import localservers.LocalServers;
import localservers.ReportServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ErrorLogger logger = ErrorLogger.getInstance();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        logger.clearLog();
        logger.logMessage("board lost");
    }

    @Test
    public void sentLogReachesServerAndIsCleared() throws InterruptedException {
        logger.sendLog(context);
        // Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper so the send's
        // result callback can run and clear the buffer.
        for (int i = 0; i < 250 && logger.logBuffer.length() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, logger.logBuffer.length());
        assertTrue(ReportServer.errorLogs.get(context.getPackageName()).toString().contains(" - board lost|"));
    }

    @Test
    public void serverDownKeepsTheLog() throws IOException {
        // Port 1 on localhost has nothing listening, so the request fails; calling runInBackground
        // and then onResult directly runs the send synchronously on the test thread.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            logger.onResult(logger.runInBackground(ErrorLogger.buildUrl(context), logger.logBuffer.toString()));
        } finally {
            // LocalServers.start() sits in finally so it runs even if the send throws.
            LocalServers.start();
        }
        // The message still ends the buffer in its " - message|" form, followed by a newline.
        assertTrue(logger.logBuffer.toString().endsWith(" - board lost|\n"));
    }
}
