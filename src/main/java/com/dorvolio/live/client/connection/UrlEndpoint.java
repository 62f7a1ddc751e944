/*
 * Immutable ServerEndpoint holding a URL and an SSL flag, with the URL's scheme optionally
 * rewritten through TransportType at construction. Equality and hashing both use the URL and the
 * flag.
 */
package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.connection.cometd.TransportType;

public class UrlEndpoint implements ServerEndpoint {
    private final String url;
    private final boolean sslUsed;

    public UrlEndpoint(String url, boolean checkProtocol, boolean sslUsed) {
        // The URL is normalised only when checkProtocol is true; otherwise it is stored exactly as
        // given, including null.
        this.url = checkProtocol ? normalizeUrl(url) : url;
        this.sslUsed = sslUsed;
    }

    @Override
    public boolean isSslUsed() {
        return sslUsed;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UrlEndpoint that = (UrlEndpoint) o;

        if (sslUsed != that.sslUsed) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        // Combines the URL hash with the SSL flag, so endpoints that differ only in SSL usually
        // hash differently.
        result = 31 * result + (sslUsed ? 1 : 0);
        return result;
    }

    protected String normalizeUrl(String url) {
        // The URL needs at least one "://", or parts[1] throws ArrayIndexOutOfBoundsException, and
        // a null URL throws NullPointerException. For "x :// y", "x" is trimmed and looked up in
        // TransportType, and "y" is trimmed and appended. Any text after a second "://" is
        // dropped.
        String[] parts = url.split("://");
        return TransportType
                .fromName(parts[0].trim())
                .getScheme() + "://" + parts[1].trim();
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
                .append("{url=").append(url)
                .append(", sslUsed=").append(sslUsed)
                .append('}')
                .toString();
    }
}
