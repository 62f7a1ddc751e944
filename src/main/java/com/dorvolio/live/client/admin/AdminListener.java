/*
 * Callback contract for admin notifications. AdminHandlers calls onAdminAction for warn, mute,
 * kick, ban and suspect messages, and calls the other three methods for hot-config, shutdown and
 * maintenance messages.
 */
package com.dorvolio.live.client.admin;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.admin.AdminManager.AdminActionType;
import com.dorvolio.live.client.user.User2;

public interface AdminListener extends ClientListener {

	void onAdminAction(AdminActionType actionType, AdminEvent event);
	void onPropertyChange(User2 sender, String property, String value);
	void onShutdown(User2 sender, String codeMessage);
	void onMaintenance(User2 sender, String codeMessage);
}
