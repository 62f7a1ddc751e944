/*
 * Runs ThemePurchaseTask synchronously and collects each callback response in a list. It calls
 * doInBackground and passes its result to onPostExecute on the test thread. The only test points
 * NetworkHelper at an address where no server answers and expects the first response to carry no
 * message.
 */
package com.selmetec.async;

import static org.junit.Assert.assertNull;


import com.dorvinex.chessapp.helper.NetworkHelper;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemePurchaseTaskTest {

    private static final String OPENING = "com.selmetec.position.opening";
    /**
     * Filled by the task's callback through responses::add, so index 0 is the first response
     * delivered.
     */
    private final List<ErrorResponse> responses = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    private void buyPosition() {
        ThemePurchaseTask task = new ThemePurchaseTask("tp-player", OPENING, new AuthRequest(), responses::add, 2);
        // Calling both steps directly skips the executor, so the response is already in the list
        // when this returns.
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void serverDownGivesAnEmptyResponse() throws IOException {
        // A static override that affects every later request in the process.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            buyPosition();
        } finally {
            // Sits in finally, so the servers are started again even when the purchase throws.
            LocalServers.start();
        }
        assertNull(responses.get(0).getMessage());
    }
}
