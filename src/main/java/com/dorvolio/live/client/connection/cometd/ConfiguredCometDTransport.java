/*
 * Extends a CometD endpoint with a connect timeout, a maximum message size and a sticky-reconnect
 * flag, and exposes them through TransportSettings. Both constructors end in the superclass
 * constructor, so URL normalization and the inherited fields are set there before the three new
 * fields. Equality, hashing and toString extend the parent's versions with these three fields.
 */
package com.dorvolio.live.client.connection.cometd;

public class ConfiguredCometDTransport extends CometDTransport implements TransportSettings {
    private final long connectTimeout;
    private final int maxMessageSize;
    private final boolean stickyReconnect;

    public ConfiguredCometDTransport(TransportType clientTransport, String url, long maxNetworkDelay,
                                     long connectTimeout, int maxMessageSize, boolean stickyReconnect,
                                     boolean reloadOnFailure) {
        // Convenience form that passes true for the assumeAuth flag and forwards every other
        // argument unchanged.
        this(clientTransport, url, true, maxNetworkDelay, connectTimeout, maxMessageSize, stickyReconnect,
                reloadOnFailure);
    }

    public ConfiguredCometDTransport(TransportType clientTransport, String url, boolean assumeAuth,
                                     long maxNetworkDelay, long connectTimeout, int maxMessageSize,
                                     boolean stickyReconnect, boolean reloadOnFailure) {
        super(clientTransport, url, assumeAuth, maxNetworkDelay, reloadOnFailure);
        this.connectTimeout = connectTimeout;
        this.maxMessageSize = maxMessageSize;
        this.stickyReconnect = stickyReconnect;
    }

    @Override
    public long getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public boolean isStickyReconnect() {
        return stickyReconnect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfiguredCometDTransport)) return false;
        // The parent check already compares the URL state, transport type and network delay, so
        // only the three fields added here remain to compare.
        if (!super.equals(o)) return false;

        ConfiguredCometDTransport that = (ConfiguredCometDTransport) o;

        if (connectTimeout != that.connectTimeout) {
            return false;
        }
        if (maxMessageSize != that.maxMessageSize) {
            return false;
        }
        if (stickyReconnect != that.stickyReconnect) {
            return false;
        }
        return true;
    }

    @Override
    public int getMaxMessageSize() {
        return maxMessageSize;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Starting from the parent's hash means every field used in equals also feeds the hash;
        // the long timeout is folded to an int by XORing its two 32-bit halves, and the boolean
        // becomes 1 or 0 in the next step.
        result = 31 * result + (int) (connectTimeout ^ (connectTimeout >>> 32));
        result = 31 * result + maxMessageSize;
        result = 31 * result + (stickyReconnect ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
        builder.append("{")
                .append("clientTransport=").append(getTransportType())
                .append(", url='").append(getUrl()).append('\'')
                .append(", maxNetworkDelay=").append(getMaxNetworkDelay())
                .append(", sslUsed=").append(isSslUsed())
                .append(", connectTimeout=").append(connectTimeout)
                .append(", maxMessageSize=").append(maxMessageSize)
                .append(", stickyReconnect=").append(stickyReconnect)
                .append('}');
        return builder.toString();
    }
}
