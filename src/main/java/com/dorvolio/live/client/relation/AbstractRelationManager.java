/*
 * Base for relation managers: ties the client feature machinery, with listeners of type
 * RelationListener, to the RelationContainer type, and passes the client straight to
 * AbstractClientFeature.
 */
package com.dorvolio.live.client.relation;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

/**
 * Abstract implementation of {@link RelationContainer}.
 */
public abstract class AbstractRelationManager extends AbstractClientFeature<RelationListener> implements RelationContainer {

    public AbstractRelationManager(Client client) {
        super(client);
    }
}
