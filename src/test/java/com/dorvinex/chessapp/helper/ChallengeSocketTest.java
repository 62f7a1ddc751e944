/*
 * Runs two seek scenarios against the local servers. The helper seek builds a challenge for one
 * player with a 300000 ms base time and opens a socket through AppHost.seek. Every line the
 * listener hears goes into one shared queue, prefixed with the seeker's id. One test checks that
 * two seeks are paired; the other checks that an unreachable server yields "failed".
 */
package com.dorvinex.chessapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.Player;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChallengeSocketTest {

    /**
     * Both sockets' callbacks write here and the tests read with timed polls, hence a blocking
     * queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    /** Opens a seek like the random challenge screen does: the challenge goes out once the socket is open. */
    private ChallengeSocket seek(String playerId) {
        Challenge challenge = new Challenge().setP1(new Player().setPlayerId(playerId));
        // 300000 ms is five minutes, the same as the time 5 passed to AppHost.seek.
        challenge.setClock(new ClockConfig().setBasetime(300000L));
        return AppHost.seek(5, challenge, heard -> events.add(playerId + " " + heard));
    }

    @Test
    public void seeksWithTheSameClockAreMatched() throws InterruptedException {
        ChallengeSocket first = seek("seeker-1");
        // Lets the first socket open and send its challenge before the second seek starts.
        Thread.sleep(300);
        ChallengeSocket second = seek("seeker-2");
        // Each poll waits up to 5 s. A message that never arrives leaves null, which then shows in
        // the assertion text.
        String a = events.poll(5, TimeUnit.SECONDS);
        String b = events.poll(5, TimeUnit.SECONDS);
        first.cancel();
        second.cancel();
        // Joining a and b checks that both seekers heard a message starting with "{", in either
        // order.
        assertTrue(a + " / " + b, (a + b).contains("seeker-1 got {") && (a + b).contains("seeker-2 got {"));
        // The line belonging to seeker-1 has to name seeker-2, which shows the two seeks were
        // paired with each other.
        assertTrue((a.startsWith("seeker-1") ? a : b).contains("seeker-2"));
    }

    @Test
    public void serverDownFails() throws Exception {
        // Nothing usually listens on port 1 of localhost, so the connection fails and onFailed
        // adds "lonely failed".
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            seek("lonely");
            assertEquals("lonely failed", events.poll(5, TimeUnit.SECONDS));
        } finally {
            // Sits in finally so the servers are started again even when the assertion fails.
            LocalServers.start();
        }
    }
}
