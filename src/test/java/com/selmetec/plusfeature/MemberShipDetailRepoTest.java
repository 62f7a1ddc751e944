/*
 * Checks MemberShipDetailRepo against the local backend in two cases: saving plan data for a key
 * that was never issued, and activating a key when no server answers. Both tests share one
 * callback that records onResponse values as strings and releases a one-count latch from
 * onResponse or onMembershipActivated, so the test waits up to 10 s for the first answer. The
 * first test then runs UserConfigTask for the same player and checks that the fetched record
 * carries no plan.
 */
package com.selmetec.plusfeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.intro.productstatus.FirmwareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localservers.LocalServers;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Saving the plan of a plus key the vendor never issued leaves the player without membership. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberShipDetailRepoTest {

    private final List<String> answers = new ArrayList<>();
    /**
     * A count of one means only the first callback releases the wait, and later ones pass through
     * without blocking.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private final MemberShipDetailRepo repo = new MemberShipDetailRepo(new MemberShipDetailRepo.PlusKeyCallback() {
        @Override
        public void onResponse(String response) {
            // String.valueOf turns a null response into "null", the value serverDownAnswersNull
            // expects.
            answers.add(String.valueOf(response));
            answered.countDown();
        }

        @Override
        public void onWebResponce(String response) {
        }

        @Override
        public void onMembershipActivated() {
            // Activation releases the wait without adding to answers, so the list holds only
            // responses.
            answered.countDown();
        }
    });

    @Test
    public void planOfAKeyNeverIssuedIsNotSaved() throws Exception {
        LocalServers.start();
        repo.setMembershipData("plan_player", "plus", "plus_yearly", "12", "2026-01-01", "2027-01-01", "Android", "ABCD-EFGH-IJKL");
        assertTrue(answered.await(10, TimeUnit.SECONDS));

        UserConfigTask task = new UserConfigTask(RuntimeEnvironment.getApplication(), null, new Player().setPlayerId("plan_player"),
                null, null, null, new UserConfigTask.UserConfigListener() {
                    @Override
                    public void showFwUpdateDialog(String message, String version) {
                    }

                    @Override
                    public void onMemberActivationDone(JSONObject member, JSONObject showStats, String planName) {
                        answers.add("member " + planName);
                    }

                    @Override
                    public void goForRegistration() {
                    }

                    @Override
                    public void onConfigSuccess(FirmwareInfo firmwareInfo) {
                        answers.add("config");
                    }
                });
        task.execute();
        // Up to 200 passes of 50 ms, about 10 s, idling the main looper each time so callbacks
        // posted there run.
        for (int i = 0; i < 200 && !answers.contains("config"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the free player's record, with no plan
        assertEquals(List.of("member null", "config"), answers);
    }

    @Test
    public void serverDownAnswersNull() throws Exception {
        // Points requests at port 1 of the loopback address so the activation call reaches no
        // server.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            repo.activatePlusKey("plan_player", "ABCD-EFGH-IJKL", "plan@mail.example", RuntimeEnvironment.getApplication());
            assertTrue(answered.await(10, TimeUnit.SECONDS));
        } finally {
            // Restarts the local servers whether or not the wait succeeded.
            LocalServers.start();
        }
        // Exactly one response, and it was null.
        assertEquals(List.of("null"), answers);
    }
}
