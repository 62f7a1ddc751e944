/*
 * An empty final class with no fields or methods.
 */
package com.dorvolio.live.client.connection.cometd;

public final class CometDMarker {
}
