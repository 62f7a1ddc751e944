/*
 * Base implementation of Client that keeps one feature per feature class, built through a
 * FeatureFactory, and fans connection events out to all of them. User, state and connection
 * queries go through the ConnectionManager feature, which must be registered first. Each notify
 * method reads the state once and passes that value to every feature's hook. Some of them then
 * clear all listeners when the state has become Invalid.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.client.connection.ConnectionManager;
import com.dorvolio.live.client.error.ErrorListener;
import com.dorvolio.live.client.error.ErrorManager;
import com.dorvolio.live.client.error.ErrorType;
import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.tools.BuildInfo;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.util.TickTimer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseClient implements Client, ClientConstants {

	// Constants
	private static final AtomicLong ID_COUNTER;
	static {
		Log2.info(BuildInfo.getInstance().getShortBuildDescription());
		// Shared by all clients. incrementAndGet gives the first client id 1 and the next id 2,
		// with no duplicates across threads.
		ID_COUNTER = new AtomicLong();
	}

    // Instance data
    private final Map<Class<?>, ClientFeature<?>> featureMap = new ConcurrentHashMap<Class<?>, ClientFeature<?>>();
	private final Long clientId = BaseClient.ID_COUNTER.incrementAndGet();
	private final FeatureFactory featureFactory;

    // Construction
	protected BaseClient(FeatureFactory featureFactory) {
		this.featureFactory = featureFactory;
		TickTimer.start();
	}

    /* ************************************************************************
     * Methods
     */
    public void clear() {
		// Only empties each feature's listeners. The features themselves stay in the map.
		for (ClientFeature<?> feature : featureMap.values()) {
			feature.clear();
		}
	}


    /* ************************************************************************
     * Accessor methods
     */
    public AuthenticatedUser getUser() {
		// Needs a registered ConnectionManager: without one, getConnectionManager returns null and
		// this throws NullPointerException, as do getState and isConnected2.
		return getConnectionManager().getUser();
	}

	public <CCM extends ClientFeature<CCL>, CCL extends ClientListener> CCM getFeature(
			Class<CCM> featureType) {
		// The map is keyed by the exact class given to registerFeature, so the lookup must use
		// that same class. An unregistered class yields null, and the cast is unchecked.
		return (CCM) featureMap.get(featureType);
	}

	public String getLoginInfo() {
		AuthenticatedUser user = getUser();
		// With no user both parts print null, giving "username=null, authKey=null".
		return "username=" + (user != null ? user.getUsername() : null)
				+ ", authKey="	+ (user != null ? user.getAuthKey() : null);
	}

	public String getUsername() {
		User2 user = getUser();
		return user != null ? user.getUsername() : null;
	}

	/**
	 * A null or empty flag array skips every check, so a feature without server flags can be
	 * registered in any state. Registering with flags needs a ConnectionManager already in place.
	 */
	public <CCM extends ClientFeature<CCL>, CCL extends ClientListener>
	CCM registerFeature(Class<CCM> featureType, CCL initialFeature, ServerFeature... clientFeatures) {
		// Set requested features
		if (clientFeatures != null && clientFeatures.length > 0) {
			ConnectionManager connectionManager = getConnectionManager();
			if (connectionManager == null) {
				throw new IllegalStateException("A " + ConnectionManager.class.getSimpleName() + " should be registered first");
			}

			// In the order Created, LoggingIn, Connected, Disconnected, Invalid, only Created
			// passes. For example, Disconnected has ordinal 3, which is >= 1, so it is rejected.
			if (connectionManager.getState().ordinal() >= ClientState.LoggingIn.ordinal()) {
				throw new IllegalStateException("The current protocol allows to provide the Client Features only before connection");
			}

			// Flags are checked and set one at a time. Any flags set before a non-Boolean entry
			// stay set when the exception is thrown.
			for (ServerFeature clientFeature : clientFeatures) {
				if (clientFeature.getValueType() != Boolean.class) {
					throw new IllegalArgumentException("Non-Boolean Client Features not allowed: " + clientFeature + ".type=" + clientFeature.getValueType());
				}
				connectionManager.setFlag(clientFeature, true);
			}
		}

		// Register the feature itself
		ClientFeature<CCL> feature = featureFactory.createFeature(featureType, this);
		if (initialFeature != null) {
			feature.addFeature(initialFeature);
		}
		// This replaces any feature already registered under the same class, and that feature's
		// listeners are dropped with it.
		featureMap.put(featureType, feature);
		return (CCM) feature;
	}

	public void resetFeatures() {
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onReset();
		}
	}

	public ConnectionManager getConnectionManager() {
		return getFeature(ConnectionManager.class);
	}

    public ClientState getState() {
		return getConnectionManager().getState();
	}

	protected Map<Class<?>, ClientFeature<?>> getFeatureMap() {
		return featureMap;
	}

	public Long getId() {
		return clientId;
	}

	public boolean isConnected2() {
		return getConnectionManager().isConnected();
	}


    /* ************************************************************************
     * Notification methods
     */
    public void notifyStateChanged() {
		// The state is read once, so every feature sees the same value even if it changes during
		// the loop.
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onStateChanged(state);
		}
	}

	public void notifyConnectionClosed(com.dorvolio.live.client.connection.LoginFailure loginFailure, Throwable throwable, boolean notify) {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onConnectionClosed(state, loginFailure, throwable, notify);
		}

		// The state is read again after the hooks. If it is now Invalid, all listeners are
		// cleared.
		if (getState() == ClientState.Invalid) {
			clear();
		}
	}

	public void notifyDisconnected() {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onDisconnected(state);
		}
	}

	public void notifyUserUpdated(com.dorvolio.live.client.user.UserProfile userProfile, com.dorvolio.live.client.server.ServerStats serverStats) {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onUserUpdated(state, userProfile, serverStats);
		}
	}

	public void notifyError(Throwable throwable) {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onError(state, throwable);
		}
	}

	public void notifyErrorListeners(String error, Throwable throwable) {
		// Check if we have any error listeners
		ErrorManager em = getFeature(ErrorManager.class);
		// With no ErrorManager registered, the error is silently not reported.
		if (em != null) {
			// Notify all error listeners
			for (ErrorListener resultListener  : em.getFeatures()) {
				resultListener.onFailure(error, throwable);
			}
		}
	}

	public void notifyTypedErrorListeners(ErrorType errorType, String error, Throwable throwable) {
		// Check if we have any error listeners
		ErrorManager em = getFeature(ErrorManager.class);
		if (em != null) {
			// Notify all error listeners
			for (ErrorListener resultListener  : em.getFeatures()) {
				resultListener.onTypedError(errorType, error, throwable);
			}
		}
	}

	public void notifyAdminMessage(com.dorvolio.live.client.admin.AdminEvent adminEvent) {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onAdminMessage(state, adminEvent);
		}

		if (getState() == ClientState.Invalid) {
			clear();
		}
	}

	public void notifyDisconnect() {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onDisconnect(state);
		}
		if (getState() == ClientState.Invalid) {
			clear();
		}
	}

	public void notifyLoggedOut() {
		ClientState state = getState();
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			((AbstractClientFeature) feature).onLoggedOut(state);
		}
	}

	public com.dorvolio.live.client.connection.ConnectionMessage filterCommand(com.dorvolio.live.client.connection.ConnectionMessage command) {
		// filter commands by all features
		com.dorvolio.live.client.connection.ConnectionMessage result = command;
		for (ClientFeature<?> feature : getFeatureMap().values()) {
			// Each feature gets the original command, not the previous feature's output.
			com.dorvolio.live.client.connection.ConnectionMessage filtered = ((AbstractClientFeature<?>) feature).filterCommand(command);
			// This is a reference comparison, so an equal but new object counts as a change. If A
			// returns X and B returns the input, the result is X. If B also returns Y, the result
			// is whichever comes later in ConcurrentHashMap iteration order, which is not fixed.
			if (filtered != command) {
				result = filtered;
			}
		}
		return result;
	}
}
