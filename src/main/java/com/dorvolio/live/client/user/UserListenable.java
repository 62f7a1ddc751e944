/*
 * A client feature that takes UserListener instances as its listeners.
 */
package com.dorvolio.live.client.user;

import com.dorvolio.live.client.ClientFeature;

public interface UserListenable extends ClientFeature<UserListener> {
}
