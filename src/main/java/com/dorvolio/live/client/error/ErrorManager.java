/*
 * A ClientFeature typed on ErrorListener, with no members of its own.
 */
package com.dorvolio.live.client.error;

import com.dorvolio.live.client.ClientFeature;

public interface ErrorManager extends ClientFeature<ErrorListener> {
}
