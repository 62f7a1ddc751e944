/*
 * Marks a client feature whose listeners are RelationListener instances; it adds no members.
 */
package com.dorvolio.live.client.relation;

import com.dorvolio.live.client.ClientFeature;

public interface RelationContainer extends ClientFeature<RelationListener> {

}
