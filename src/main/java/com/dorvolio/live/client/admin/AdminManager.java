/*
 * Admin feature contract whose AdminActionType names double as CommandType names in
 * AbstractAdminActionHandler.
 */
package com.dorvolio.live.client.admin;

import com.dorvolio.live.client.ClientFeature;

public interface AdminManager extends ClientFeature<AdminListener> {

	enum AdminActionType {Warn, Mute, Kick, Ban, Suspect}
}
