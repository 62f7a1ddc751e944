/*
 * Announcement callbacks, one for a whole list received at once and one for a single new
 * announcement.
 */
package com.dorvolio.live.client.announce;

import com.dorvolio.live.client.ClientListener;

import java.util.Collection;

public interface AnnounceListener extends ClientListener {

	void onAnnounceList(Collection<Announcement> announcements);
	void onAnnounce(Announcement announcement);
}
