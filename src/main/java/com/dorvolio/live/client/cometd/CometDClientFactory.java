package com.dorvolio.live.client.cometd;

import com.dorvolio.live.client.Client;
import com.dorvolio.live.client.ClientException;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.FeatureFactory;

/**
 * CometD specific client features factory.
 */
public class CometDClientFactory implements FeatureFactory {

    /**
     * Finds the implementation by naming convention:
     * com.dorvolio.live.client.chessgroup.ChessGroupSubscriber loads
     * com.dorvolio.live.client.chessgroup.cometd.CometDChessGroupSubscriber. That class needs a
     * public constructor taking CometDClientFacade, and the client must be of that type. Any
     * reflective failure, or an exception from the constructor, becomes a ClientException with the
     * cause attached.
     */
    @Override
    public <M extends F, F extends ClientFeature<L>, L extends ClientListener> M createFeature(
            Class<F> featureClass, Client client) {

        if (featureClass == null) {
            throw new NullPointerException("Class expected");
        }

        String packageName = featureClass.getPackage().getName();
        StringBuilder sb = new StringBuilder(packageName);
        sb.append(".cometd").append('.').append("CometD").append(featureClass.getSimpleName());
        String className = sb.toString();

        M feature;
        try {
            feature = (M) Class.forName(className).getConstructor(CometDClientFacade.class).newInstance(client);
        } catch (Exception e) {
            throw new ClientException(ClientFeature.class.getSimpleName() +
                    " creation error for " + featureClass.getName(), e);
        }

        return feature;
    }

}
