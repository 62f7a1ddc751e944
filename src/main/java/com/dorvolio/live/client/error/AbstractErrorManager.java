/*
 * Base error manager: an AbstractClientFeature typed on ErrorListener and built for the given
 * client.
 */
package com.dorvolio.live.client.error;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

public abstract class AbstractErrorManager extends AbstractClientFeature<ErrorListener> implements ErrorManager {
	public AbstractErrorManager(Client c) {
		super(c);
	}
}
