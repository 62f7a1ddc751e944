package com.dorvolio.live.client.connection;

/**
 * Wrapper over a message used by the connection transport.
 */
public interface ConnectionMessage {
}
