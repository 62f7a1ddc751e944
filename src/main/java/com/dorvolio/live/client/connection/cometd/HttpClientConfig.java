/*
 * Holds the settings for building a Jetty HttpClient and its thread pool: sharing of the client
 * and the pool, connection and thread limits, idle timeout, daemon threads and SSL. Values are set
 * in the constructor and only read through getters. equals and hashCode cover all seven fields, so
 * two configs compare as values.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;

/**
 * <code>HttpClientConfig</code> config of a new or shared cometd client.
 *
 */
public class HttpClientConfig implements ClientConstants {

    /**
     * When true, HttpClientFactory returns one static client instead of building a new one.
     */
    private boolean shared;
    private int maxConnectionsPerAddress;
    /**
     * Passed to HttpClient.setIdleTimeout, which takes milliseconds.
     */
    private long idleTimeout;

    /**
     * When true, the factory reuses one static thread pool whose size and daemon flag come from
     * whichever config created it first.
     */
    private boolean threadPoolShared;
    private int threadPoolMaxThreads;
    private boolean threadPoolDaemon;

    /**
     * Selects an HttpClient built with an SslContextFactory instead of a plain one.
     */
    private boolean sslUsed;

    public HttpClientConfig(boolean shared, int maxConnectionsPerAddress, long idleTimeout,
                            boolean threadPoolShared, int threadPoolMaxThreads, boolean threadPoolDaemon, boolean sslUsed) {
        this.shared = shared;
        this.maxConnectionsPerAddress = maxConnectionsPerAddress;
        this.idleTimeout = idleTimeout;

        this.threadPoolShared = threadPoolShared;
        this.threadPoolMaxThreads = threadPoolMaxThreads;
        this.threadPoolDaemon = threadPoolDaemon;

        this.sslUsed = sslUsed;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public int getMaxConnectionsPerAddress() {
        return maxConnectionsPerAddress;
    }

    public int getThreadPoolMaxThreads() {
        return threadPoolMaxThreads;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isSslUsed() {
        return sslUsed;
    }

    public boolean isThreadPoolDaemon() {
        return threadPoolDaemon;
    }

    public boolean isThreadPoolShared() {
        return threadPoolShared;
    }

    /**
     * Compares all seven settings field by field; the classes must match exactly, so a subclass
     * instance does not equal a base instance.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpClientConfig that = (HttpClientConfig) o;

        return !(idleTimeout != that.idleTimeout || maxConnectionsPerAddress != that.maxConnectionsPerAddress ||
                shared != that.shared || threadPoolDaemon != that.threadPoolDaemon ||
                threadPoolMaxThreads != that.threadPoolMaxThreads || threadPoolShared != that.threadPoolShared ||
                sslUsed != that.sslUsed);

    }

    /**
     * Example: idleTimeout 5000 contributes 5000, because its upper 32 bits are zero and the XOR
     * leaves it unchanged; booleans count as 1 or 0.
     */
    public int hashCode() {
        int result = shared ? 1 : 0;
        result = 31 * result + maxConnectionsPerAddress;
        result = 31 * result + (int) (idleTimeout ^ (idleTimeout >>> 32));
        result = 31 * result + (threadPoolShared ? 1 : 0);
        result = 31 * result + threadPoolMaxThreads;
        result = 31 * result + (threadPoolDaemon ? 1 : 0);
        result = 31 * result + (sslUsed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        //this class does not have its own super class at the moment
        return this.getClass().getSimpleName() + "{" +
                "shared=" + shared +
                ", maxConnectionsPerAddress=" + maxConnectionsPerAddress +
                ", idleTimeout=" + idleTimeout +
                ", threadPoolShared=" + threadPoolShared +
                ", threadPoolMaxThreads=" + threadPoolMaxThreads +
                ", sslUsed=" + sslUsed +
                '}';
    }
}
