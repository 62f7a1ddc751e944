/*
 * Client connection states. BaseClient compares their ordinals, so the declaration order matters.
 */
package com.dorvolio.live.client;

public enum ClientState {
	Created,
	LoggingIn,
	Connected,
	Disconnected,
	Invalid
}
