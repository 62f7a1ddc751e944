/*
 * Adds nothing to AbstractSubscriptionManager; it only gives that base class a concrete type in
 * this package.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.connection.AbstractSubscriptionManager;

public class CometDConnectionSettings extends AbstractSubscriptionManager {
}
