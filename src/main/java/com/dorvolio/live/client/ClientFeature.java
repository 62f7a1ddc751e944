package com.dorvolio.live.client;

import java.util.Collection;

/**
 * An interface that provides abilities to listen for and register 
 * listeners/handlers for various events
 */
public interface ClientFeature<CCL extends ClientListener> {
	/**
	 * The listeners registered with this feature; clear removes all of them.
	 */
	Collection<CCL> getFeatures();

	void clear();

	void addFeature(CCL feature);

}
