package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.util.Period;

import java.util.List;
import java.util.Set;

/**
 * A feature to handle the connection and login of the client.
 */
public interface ConnectionManager extends ClientFeature<ConnectionListener> {

    /**
     * Sets the client info.
     *
     * @param clientName client name
     * @param clientVersion client version
     * @param clientId client persistent ID
     */
    void setClientInfo(String clientName, String clientVersion, String clientId);

    /**
     * Sets endpoints for this client.
     *
     * @param endpoints the endpoints for this client
     * @see ServerEndpoint
     */
    void setEndpoints(List<? extends ServerEndpoint> endpoints);

    /**
     * Returns the keys of all attributes. The set is unmodifiable.
     *
     * @return all attribute keys. The set is unmodifiable.
     */
    Set<ServerFeature> getAttributeKeys();

    /**
     * Sets or clears the specified server feature flag.
     *
     * @param serverFeature the server feature flag
     * @param enabled true, if the flag is to be set
     */
    void setFlag(ServerFeature serverFeature, boolean enabled);

    /**
     * Connects this client with specified token.
     *
     * @param token the user security token to be used for this client
     */
    void connectWithToken(String token);

    /**
     * Connects this client with specified credentials. See {@link #connect(String, String, String, Period)} for more
     * details.
     *
     * @param username      the user username
     * @param password      the user password
     * @param sessionTicket the session ticket or null
     */
    void connectWithCredentials(String username, String password, String sessionTicket);

    /**
     * Connects this client with specified token and lag period.
     *
     * @param token        the user security token
     * @param lagCalcrated the client lag calculation period, may be null
     */
    void connectWithTokenAndPeriod(String token, Period lagCalcrated);

    /**
     * Connects this client with specified credentials, token and lag period.
     *
     * @param username     the user username
     * @param password     the user password
     * @param token        the user security token
     * @param lagCalcrated the client lag calculation period, may be null
     */
    void connect(String username, String password, String token, Period lagCalcrated);

    /**
     * Checks whether the client is Connected to the server or not.
     *
     * @return true, if the client is Connected to the server
     */
    boolean isConnected();

    /**
     * Returns current Client state. See {@link ClientState}.
     *
     * @return current Client state
     */
    ClientState getState();

    /**
     * Enables or disables auto reconnection for this client.
     *
     * @param autoReconnect true, if the client is to re-connect automatically
     */
    void setAutoReconnect(boolean autoReconnect);

    /**
     * Enables or disables the sending of outgoing messages for this client.
     *
     * @param sendingEnabled true, if the outgoing messages need to be sent
     */
    void setSendingEnabled(boolean sendingEnabled);

    /**
     * Returns the user of this client. AbstractConnectionManager passes it to every
     * ConnectionListener callback, including the login-failure, error, kick and disconnect paths,
     * so it is read outside successful logins too.
     */
    AuthenticatedUser getUser();
}
