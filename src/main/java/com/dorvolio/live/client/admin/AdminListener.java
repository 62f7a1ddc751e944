package com.dorvolio.live.client.admin;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.admin.AdminManager.AdminActionType;
import com.dorvolio.live.client.user.User;

/**
 * onAdminAction covers the five moderation actions. Shutdown, maintenance and hot-config commands
 * each have their own callback.
 */
public interface AdminListener extends ClientListener {

	void onAdminAction(AdminActionType actionType, AdminEvent event);
	void onPropertyChange(User sender, String property, String value);
	void onShutdown(User sender, String codeMessage);
	void onMaintenance(User sender, String codeMessage);
}
