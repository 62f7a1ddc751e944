/*
 * Checks that GameStateUpdateTask retries after a failed request and waits between attempts. A
 * local server answers the first request with 503 and every later one with 200, recording when
 * each arrives. doInBackground is run directly on the test thread and must succeed after exactly
 * two requests, at least 1900 ms apart.
 */
package com.selmetec.chessmove.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.selmetec.chessmove.pojo.CMGameState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application is used, so the app's own Application class does not run in this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameStateUpdateTaskTest {

    @Test
    public void retryWaitsBeforeTheSecondAttempt() throws Exception {
        // a server that fails the first request and records when each request came
        List<Long> times = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A CopyOnWriteArrayList holds the times because the handler runs on the server's
            // thread while the test thread reads the list.
            times.add(System.nanoTime());
            exchange.getRequestBody().readAllBytes();
            // times.size() is 1 only during the first request, so only that one fails.
            exchange.sendResponseHeaders(times.size() == 1 ? 503 : 200, -1);
            exchange.close();
        });
        server.start();
        // The previous override is saved and restored in finally, so other tests keep their base
        // URL.
        String saved = NetworkHelper.baseUrlOverride;
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            GameStateUpdateTask task = new GameStateUpdateTask("g1", new CMGameState(), RuntimeEnvironment.getApplication());
            assertTrue(task.doInBackground());
            assertEquals(2, times.size());
            // Dividing the nanoTime gap by 1,000,000 gives milliseconds; for example, a gap of
            // 2,000,000,000 ns is 2000 ms and passes.
            assertTrue((times.get(1) - times.get(0)) / 1_000_000 >= 1900);
        } finally {
            NetworkHelper.baseUrlOverride = saved;
            server.stop(0);
        }
    }
}
