package com.dorvolio.live.client;

/**
 * Marker for every listener a client feature takes.
 */
public interface ClientListener {
}
