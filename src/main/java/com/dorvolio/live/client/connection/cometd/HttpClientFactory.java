/*
 * Builds Jetty HttpClient instances from an HttpClientConfig, optionally starts them, and gives
 * each one an executor from getThreadPool. A shared client and a shared thread pool are kept in
 * static fields and created lazily under the class lock, so the first config to ask fixes the
 * settings that later shared callers get. Unshared requests create a fresh client or pool on each
 * call.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.ClientException;
import com.dorvolio.live.tools.log.Log2;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class HttpClientFactory implements ClientConstants {

    private static HttpClient sharedHttpClient;
    private static org.eclipse.jetty.util.thread.QueuedThreadPool sharedThreadPool;

    /**
     * In constructor order: shared client, 40000 connections per destination, 5000 ms idle
     * timeout, shared pool, 5000 max threads, daemon threads, SSL.
     */
    public static final HttpClientConfig DEFAULT_CONFIG =
            new HttpClientConfig(true, 40000, 5000, true, 5000, true, true);

    /**
     * Wraps any exception from construction, pool creation or start in a ClientException, so
     * callers handle one type. With start false, the client is returned configured but not
     * started.
     */
    private static HttpClient createHttpClient(HttpClientConfig config, boolean start) throws ClientException {
        try {
            HttpClient httpClient;

            if (config.isSslUsed()) {
                // certificates are verified against the default trust store
                httpClient = new HttpClient(new SslContextFactory(false));
            } else {
                httpClient = new HttpClient();
            }

            httpClient.setMaxConnectionsPerDestination(config.getMaxConnectionsPerAddress());
            httpClient.setIdleTimeout(config.getIdleTimeout());

            httpClient.setExecutor(getThreadPool(config));

            if (start) {
                httpClient.start();
            }
            Log2.info("HttpClient created: " + config);

            return httpClient;
        } catch (Exception e) {
            throw new ClientException("Unable to initialize HttpClient", e);
        }
    }

    /**
     * The pool is started here, before any client uses it, whatever start flag was passed to
     * createHttpClient.
     */
    private static org.eclipse.jetty.util.thread.QueuedThreadPool createThreadPool(HttpClientConfig config) throws Exception {
        org.eclipse.jetty.util.thread.QueuedThreadPool threadPool = new org.eclipse.jetty.util.thread.QueuedThreadPool(config.getThreadPoolMaxThreads());
        threadPool.setDaemon(config.isThreadPoolDaemon());
        threadPool.start();
        return threadPool;
    }

    public static HttpClient getHttpClient(HttpClientConfig config, boolean start) throws ClientException {
        HttpClient httpClient;

        if (config.isShared()) {
            // Once set, sharedHttpClient is returned for every shared request, whatever config or
            // start flag is passed later; a first call with start false leaves the shared client
            // unstarted for later callers too.
            synchronized (HttpClientFactory.class) {
                if (sharedHttpClient == null) {
                    sharedHttpClient = createHttpClient(config, start);
                }
                httpClient = sharedHttpClient;
            }
        } else {
            httpClient = createHttpClient(config, start);
        }

        return httpClient;
    }

    private static org.eclipse.jetty.util.thread.QueuedThreadPool getThreadPool(HttpClientConfig config) throws Exception {
        org.eclipse.jetty.util.thread.QueuedThreadPool threadPool;

        if (config.isThreadPoolShared()) {
            // Uses the same class lock as the shared client; Java monitors are reentrant, so
            // reaching here from inside getHttpClient's synchronized block does not deadlock.
            synchronized (HttpClientFactory.class) {
                if (sharedThreadPool == null) {
                    sharedThreadPool = createThreadPool(config);
                }
                threadPool = sharedThreadPool;
            }
        } else {
            threadPool = createThreadPool(config);
        }

        return threadPool;
    }

}
