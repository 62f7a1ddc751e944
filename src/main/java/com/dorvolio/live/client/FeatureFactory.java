/*
 * Builds a feature of the requested type bound to a client. BaseClient.registerFeature calls it.
 */
package com.dorvolio.live.client;

public interface FeatureFactory {
	public <CCMI extends CCM, CCM extends ClientFeature<CCL>, CCL extends ClientListener> CCMI createFeature(Class<CCM> featureType, Client client);
}
