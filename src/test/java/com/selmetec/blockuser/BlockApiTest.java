/*
 * Calls BlockApi's block, report, fetch and unblock requests against the local servers and checks
 * the JSON each callback returns. The await helper turns a callback into a return value by pumping
 * the main looper until a done flag is set. A second test points the client at an address where no
 * server answers and expects the callback to deliver null.
 */
package com.selmetec.blockuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvinex.chessapp.helper.NetworkHelper;

import java.io.IOException;
import java.util.function.Consumer;

import localservers.LocalServers;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlockApiTest {

    private final BlockApi api = BlockApi.getInstance();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    private static String await(Consumer<ReportCallback> call) throws InterruptedException {
        // The second slot marks that the callback ran, because a null result is itself a valid
        // answer and cannot show that on its own.
        String[] answer = {null, null};
        call.accept(result -> {
            answer[0] = result;
            answer[1] = "done";
        });
        // Up to 250 rounds of 20 ms, about five seconds; on timeout it returns whatever slot 0
        // holds, null if the callback never ran.
        for (int i = 0; i < 250 && answer[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void blocksAndReportsAreListedForBothSides() throws Exception {
        // b-1 blocks b-2, and the answer lists b-2 under "blocked".
        assertEquals("[\"b-2\"]", new JSONObject(await(c -> api.blockUser("b-1", "b-2", c))).get("blocked").toString());
        await(c -> api.reportUser("spam", "3", "b-1", "b-2", c));
        // From b-2's side, the same block shows under "blockby" and the report under "reportedby".
        JSONObject other = new JSONObject(await(c -> api.fetchBlockList("b-2", c)));
        assertEquals("[\"b-1\"]", other.get("blockby").toString());
        assertEquals("[\"b-1\"]", other.get("reportedby").toString());
        // After unblocking, b-1's "blocked" list is empty again.
        assertEquals("[]", new JSONObject(await(c -> api.unblockUser("b-1", "b-2", c))).get("blocked").toString());
    }

    @Test
    public void serverDownAnswersNull() throws Exception {
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            assertNull(await(c -> api.blockUser("b-5", "b-6", c)));
        } finally {
            // Runs even when the assert fails, so the servers are started again for later tests.
            LocalServers.start();
        }
    }
}
