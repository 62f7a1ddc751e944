/*
 * Describes a CometD server endpoint: the URL and flags held by UrlEndpoint, plus a transport type
 * and a maximum network delay. The URL is rewritten through normalizeUrl so that its scheme comes
 * from the transport type. Equality, hashing and the text form all add the two new fields to the
 * inherited state.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.connection.UrlEndpoint;

public class CometDTransport extends UrlEndpoint implements CometDConnectionConfig {
	private final TransportType clientTransport;
	private final long maxNetworkDelay;

	public CometDTransport(TransportType clientTransport, String url, boolean assumeAuth, long maxNetworkDelay,
						   boolean reloadOnFailure) {
		super(url, assumeAuth, reloadOnFailure);
		this.clientTransport = clientTransport;
		this.maxNetworkDelay = maxNetworkDelay;
	}

	@Override
	protected String normalizeUrl(String url) {
		// The URL must contain "://"; without it, parts has a single element and reading parts[1]
		// throws. The text before the separator is read as a transport name and replaced by that
		// type's scheme, and both sides are trimmed of whitespace.
		String[] parts = url.split("://");
		return TransportType.fromName(parts[0].trim()).getScheme() + "://" + parts[1].trim();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CometDTransport)) return false;
		if (!super.equals(o)) return false;

		CometDTransport that = (CometDTransport) o;

		if (maxNetworkDelay != that.maxNetworkDelay) {
			return false;
		}
		if (clientTransport != that.clientTransport) {
			return false;
		}

		return true;
	}

	@Override
	public long getMaxNetworkDelay() {
		return maxNetworkDelay;
	}

	@Override
	public TransportType getTransportType() {
		return clientTransport;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + clientTransport.hashCode();
		result = 31 * result + (int) (maxNetworkDelay ^ (maxNetworkDelay >>> 32));
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
		builder.append("{")
				.append("clientTransport=").append(clientTransport)
				.append(", url='").append(getUrl()).append('\'')
				.append(", maxNetworkDelay=").append(maxNetworkDelay)
				.append(", sslUsed=").append(isSslUsed())
				.append("}");
		return builder.toString();
	}
}
