/*
 * Base connection manager that holds client identity, endpoints, server-feature attributes and a
 * volatile ClientState. It translates transport callbacks into state changes and
 * ConnectionListener notifications. Subclasses supply the actual connect logic and
 * closeConnection, and the convenience connect methods here delegate to them with a null lag
 * period. setClientInfo and setFlag write into a concurrent attribute map that is exposed only as
 * read-only views. Construction also installs a process-wide HTTPS socket factory the first time
 * it succeeds.
 */
package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.admin.AdminEvent;
import com.dorvolio.live.client.lags.DefaultLag;
import com.dorvolio.live.client.server.ServerStats;
import com.dorvolio.live.client.user.UserProfile;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public abstract class AbstractConnectionManager extends AbstractClientFeature<ConnectionListener> implements
        ConnectionManager {

    /**
     * An unmodifiable view set by setEndpoints, so later changes to the caller's list still show
     * through.
     */
    private List<? extends ServerEndpoint> endpoints;
    private String clientName;
    private String clientVersion;
    private String clientId;
    private Long userId;
    private String sessionKey;
    /**
     * ConcurrentHashMap rejects null keys and values, so every put here throws
     * NullPointerException for a null value.
     */
    private final Map<ServerFeature, Object> attributes = new ConcurrentHashMap<>();
    private final Set<Object> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Volatile so that state changes made on transport threads are seen by isConnected and
     * getState callers; it starts as Created.
     */
    private volatile ClientState state = ClientState.Created;

    /**
     * Replaced wholesale by updateLagCalculator and null when no lag period was given.
     */
    private final AtomicReference<DefaultLag> lagCalculator = new AtomicReference<>();

    /**
     * Static, so trust managers built by the first successful initialisation are shared by every
     * instance.
     */
    private static TrustManager[] trustManagers;

    public AbstractConnectionManager(com.dorvolio.live.client.Client client) {
        super(client);
        // Runs before any subclass constructor body, so an override of initTrustManager cannot
        // rely on subclass fields.
        initTrustManager();
    }

    @Override
    public void setClientInfo(String clientName, String clientVersion, String clientId) {
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.clientId = clientId;
        // Stored as "name - version"; for example name "Desk" and version "2.1" give "Desk - 2.1",
        // and a null part appears as the text "null".
        setAttribute(ServerFeature.ClientName, getClientName() + " - " + getClientVersion());
        // A null clientId makes this put throw NullPointerException.
        setAttribute(ServerFeature.ClientId, getClientId());
    }

    @Override
    public void setEndpoints(List<? extends ServerEndpoint> endpoints) {
        Assert.assertNotNull(endpoints);
        // Endpoints must be non-null and non-empty.
        Assert.assertFalse(endpoints.isEmpty());
        this.endpoints = Collections.unmodifiableList(endpoints);
    }

    @Override
    public void setFlag(ServerFeature serverFeature, boolean enabled) {
        if (enabled) {
            attributes.put(serverFeature, Boolean.TRUE);
        } else {
            // A disabled flag is removed rather than stored as FALSE, so it no longer appears in
            // getAttributeKeys.
            attributes.remove(serverFeature);
        }
    }

    @Override
    protected void onLoggedOut(ClientState oldState) {
    }

    @Override
    protected void onConnectionClosed(ClientState oldState, LoginFailure loginFailed, Throwable error, boolean isDisconnect) {
        // Login info is read before the state change and close, so it describes the session as it
        // was.
        String connectionInfo = getLoginInfo();
        // Only a real login failure that is not a disconnect marks the client Invalid and closes
        // the connection. Listeners below are told in every case, and loginFailed may be null.
        if (loginFailed != null && !isDisconnect) {
            ClientState newState = ClientState.Invalid;
            setState(newState);
            closeConnection(false, false, false, "Authentication Failed" +
                    ": oldState=" + oldState +
                    ", newState=" + newState +
                    ", failureDetails=" + loginFailed);
        }
        for (ConnectionListener l : getFeatures()) {
            String loginInfo = "Connection/login error for the user: " + connectionInfo;
            l.onLoginFailed(getUser(), loginInfo, loginFailed, error);
        }
    }

    @Override
    public void onDisconnected(ClientState oldState) {
        // Reacts only when the previous state was Disconnected. It then sets Connected and
        // notifies listeners, and any other previous state is ignored.
        if (oldState == ClientState.Disconnected) {
            setState(ClientState.Connected);
            for (ConnectionListener l : getFeatures()) {
                l.onDisconnected(getUser());
            }
        }
    }

    @Override
    public void onUserUpdated(ClientState oldState, UserProfile userProfile, ServerStats stats) {
        ClientState newState = ClientState.Connected;
        setState(newState);
        // The first entry into Connected fires onConnected2, while an update arriving when already
        // Connected fires onSessionRestored. For example, Created leads to onConnected2 and
        // Connected leads to onSessionRestored.
        if (oldState != newState) {
            for (ConnectionListener l : getFeatures()) {
                l.onConnected2(getUser(), userProfile, stats);
            }
        } else {
            for (ConnectionListener l : getFeatures()) {
                l.onSessionRestored(getUser(), userProfile, stats);
            }
        }
    }

    @Override
    public void onError(ClientState oldState, Throwable error) {
        setState(ClientState.Disconnected);
        for (ConnectionListener l : getFeatures()) {
            String errorMessage = "Connection error: " + getLoginInfo();
            l.onError(getUser(), errorMessage, error);
        }
    }

    @Override
    public void onAdminMessage(ClientState oldState, AdminEvent adminEvent) {
        // State becomes Invalid before the close and the listener calls, so isConnected already
        // returns false while listeners run.
        setState(ClientState.Invalid);
        closeConnection(false, false, false, "User Kicked");
        for (ConnectionListener l : getFeatures())
            l.onKicked(getUser(), adminEvent);
    }

    @Override
    public void onDisconnect(ClientState oldState) {
        setState(ClientState.Invalid);
        closeConnection(false, false, false, "Other Client Entered");
        for (ConnectionListener l : getFeatures())
            l.onOtherClientEntered(getUser());
    }

    public Long getUserId() {
        return userId;
    }

    public Map<ServerFeature, Object> getAttributes() {
        // A read-only but live view that reflects later setAttribute and setFlag calls.
        return Collections.unmodifiableMap(attributes);
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public void connectWithToken(String token) {
        connectWithTokenAndPeriod(token, null);
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public List<? extends ServerEndpoint> getEndpoints() {
        return endpoints;
    }

    @Override
    public Set<ServerFeature> getAttributeKeys() {
        return Collections.unmodifiableSet(attributes.keySet());
    }

    public DefaultLag getLagCalculator() {
        return lagCalculator.get();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public Set<Object> getListeners() {
        return Collections.unmodifiableSet(listeners);
    }

    @Override
    public boolean isConnected() {
        // Only Connected counts; Created, Disconnected and Invalid all return false.
        return state == ClientState.Connected;
    }

    protected void updateLagCalculator(Period clientLagCalcPeriod) {
        // A non-null period always creates a fresh DefaultLag and drops the old one, and null
        // clears it.
        lagCalculator.set(clientLagCalcPeriod != null ? new DefaultLag(clientLagCalcPeriod) : null);
    }

    /**
     * Each caller in this class passes false for all three flags, together with a short reason
     * text.
     */
    protected abstract void closeConnection(boolean cancelAuth, boolean notifyTransport, boolean notifyClient, String info);

    protected void initTrustManager() {
        // Installs an SSL socket factory backed by the platform's default trust managers
        if (trustManagers == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                // This sets the default for every HttpsURLConnection created afterwards in the
                // JVM, not just for this client.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                // Failures are only logged and construction goes on. If the failure happens before
                // trustManagers is assigned, the next instance retries; if it happens afterwards,
                // no instance does.
                ClientConstants.logger.warn("initTrustManager: " + e.getClass().getName() + ": " + e.getMessage());
            }
        }
    }

    public void setAttribute(ServerFeature key, Object value) {
        attributes.put(key, value);
    }

    protected void setState(ClientState state) {
        // A plain write that notifies no listener; callers notify on their own.
        this.state = state;
    }

    @Override
    public ClientState getState() {
        return state;
    }

    @Override
    public void connectWithCredentials(String username, String password, String sessionTicket) {
        // The session ticket is passed in the token position, with a null lag period.
        connect(username, password, sessionTicket, null);
    }
}
