package com.dorvolio.live.tools;

/**
 * Generic handler.
 *
 */
public interface Handler2<T> {
    /**
     * The interface declares no methods, so implementing it requires nothing.
     */
    ;
}
