/*
 * Base class for client features. It holds a concurrent set of listeners and gives empty hooks
 * that BaseClient's notify, reset and filter loops call on every registered feature, so each of
 * those loops requires its features to extend this class. Subclasses override only the hooks they
 * need. They reach the owning client's login info and user name through the stored client.
 */
package com.dorvolio.live.client;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractClientFeature<CFL extends ClientListener> 
	implements ClientFeature<CFL>, ClientConstants {

    // Instance data
    private final ConcurrentMap<CFL, CFL> features = new ConcurrentHashMap<CFL, CFL>();
    private final Client client;

	// Construction
	protected AbstractClientFeature(Client client) {
		this.client = client;
	}


    /* ****************************************************************************
	 * Methods
	 */
    public Collection<CFL> getFeatures() {
		// Returns a live view of the map's values, so later adds and clears show up in it.
		// Iteration is weakly consistent and does not fail while the map changes concurrently.
		return features.values();
	}

	/**
	 * Called by BaseClient.resetFeatures and does nothing here.
	 */
	public void onReset() {
	}


    /* ****************************************************************************
	 * Accessor methods
	 */
    public Client getClient() {
		return client;
	}

	protected String getLoginInfo() {
		return client.getLoginInfo();
	}

	protected String getUsername() {
		return client.getUsername();
	}


    /* ****************************************************************************
	 * Notification methods
	 */
    protected void onStateChanged(ClientState state) {
	}

	protected void onConnectionClosed(ClientState state, com.dorvolio.live.client.connection.LoginFailure loginFailure, Throwable throwable, boolean notify) {
	}

	protected void onDisconnected(ClientState state) {
	}

	public void onUserUpdated(ClientState state, com.dorvolio.live.client.user.UserProfile userProfile, com.dorvolio.live.client.server.ServerStats serverStats) {
	}

	protected void onError(ClientState state, Throwable throwable) {
	}

	public void onAdminMessage(ClientState state, com.dorvolio.live.client.admin.AdminEvent adminEvent) {
	}

	public void onDisconnect(ClientState state) {
	}

	protected void onLoggedOut(ClientState state) {
	}

	public com.dorvolio.live.client.connection.ConnectionMessage filterCommand(com.dorvolio.live.client.connection.ConnectionMessage command) {
		// Returning the same reference tells BaseClient.filterCommand that this feature made no
		// change.
		return command;
	}



    /* ****************************************************************************
	 * ClientFeature interface
	 */
    public void clear() {
		features.clear();
	}

	public void addFeature(CFL feature) {
		// The map uses each listener as both key and value, so adding an equal listener twice
		// keeps one entry. The null check is needed because ConcurrentHashMap rejects null keys.
		if (feature != null) {
			features.put(feature, feature);
		}
	}
}
