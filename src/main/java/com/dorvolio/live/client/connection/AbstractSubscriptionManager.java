/*
 * Base subscription manager that passes each received message or event to every
 * SubscriptionListener returned by getFeatures. Its constructor gives null to
 * AbstractClientFeature, so no client is supplied.
 */
package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.AbstractClientFeature;

import java.util.Map;

public abstract class AbstractSubscriptionManager extends AbstractClientFeature<SubscriptionListener>
        implements SubscriptionManager {

    protected AbstractSubscriptionManager() {
        super(null);
    }

    public void notifyMessageReceived(ConnectionMessage message, Map<String, Object> data) {
        for (SubscriptionListener l : getFeatures()) {
            l.onMessage(message, data);
        }
    }

    public void notifyEventReceived(ConnectionMessage event) {
        for (SubscriptionListener l : getFeatures()) {
            l.onEvent(event);
        }
    }
}
