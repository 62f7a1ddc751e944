/*
 * Builds a typed HTTP client for a JSON web service, with one request class for each remote call.
 * A caller creates a Builder with a transport and a JSON factory, calls build, then calls a
 * factory method such as matchOver. Each factory method creates a request bound to this client,
 * runs initialize on it, and returns it unsent; the library's execute method on that request sends
 * it. Each request's @Key fields fill the {name} placeholders of its REST_PATH, and @Key fields
 * that appear in no placeholder travel as query parameters. Required path values are null-checked
 * when the request is built.
 */
package com.dorvinex.chessmoves;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
import com.dorvinex.chessmoves.model.BetaUserPojo;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ErrorLog;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.chessmoves.model.Stats;

import java.io.IOException;

/**
 * Service definition for ChessMoves (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class ChessMovesClient extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Requires google-api-client 1.15 or later.
  static {
    // Runs once when the class loads. If the library's major version is not exactly 1, or its
    // minor version is below 15, checkState throws IllegalStateException with the formatted
    // message, so the class fails to initialize and no client can be created.
    Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1
            && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. "
            + "You need at least version 1.15 of google-api-client to run version "
            + "1.25.0 of the chessmoves library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://chess-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "chessmoves/v1/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * @param builder builder
   */
  ChessMovesClient(Builder builder) {
    // Hands the builder to the library superclass, which reads the transport, JSON factory, URLs
    // and request initializer set on it.
    super(builder);
  }

  /**
   * Every factory method below passes its new request through here before returning it. This
   * override only delegates, so any request initializer set on the builder runs on every request,
   * and an IOException it throws reaches the factory's caller.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Builder for {@link ChessMovesClient}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy data wrapper, so request and response JSON bodies are
      // the model objects themselves rather than objects wrapped in an outer data field.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // The superclass constructor takes no batch path, so it is set afterwards. A caller may
      // still replace it, and the root URL and service path, through the setters below before
      // calling build.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link ChessMovesClient}. */
    public ChessMovesClient build() {
      return new ChessMovesClient(this);
    }

    /**
     * These setters only narrow the return type so calls can chain as Builder. The cast succeeds
     * because the superclass setter returns this.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }
  }

  /**
   * Builds the request, lets initialize apply client-wide settings, and returns it unsent; the
   * other factory methods follow the same steps. A null betakey or hash throws
   * NullPointerException here, before any network call. Sending it issues an HTTP DELETE with no
   * body.
   */
  public DeleteBetaUserRequest deleteBetaUser(String betakey, String hash) throws IOException {
    DeleteBetaUserRequest result = new DeleteBetaUserRequest(betakey, hash);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "deleteBetaUser".
   */
  public class DeleteBetaUserRequest extends ChessMovesRequest<Void> {

    private static final String REST_PATH = "betauser/{betakey}/{hash}";

    /**
     * @param betakey
     * @param hash
     */
    protected DeleteBetaUserRequest(String betakey, String hash) {
      // Because this is an inner class, ChessMovesClient.this ties the request to the client that
      // created it. A null content means no body is sent, and Void.class means no response body is
      // parsed.
      super(ChessMovesClient.this, "DELETE", REST_PATH, null, Void.class);
      this.betakey = Preconditions.checkNotNull(betakey, "Required parameter betakey must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    /**
     * Narrows the return type of the library's generic setter, which can also assign fields such
     * as betakey by their JSON name after construction; values assigned that way skip the
     * constructor's null checks.
     */
    @Override
    public DeleteBetaUserRequest set(String parameterName, Object value) {
      return (DeleteBetaUserRequest) super.set(parameterName, value);
    }

    @Key
    private String betakey;

    @Key
    private String hash;

  }

  /**
   * Sends a POST with no body. All five values go into the path, and the integers are written in
   * decimal, so isMoveOfP1 = 1 and subStatus = 0 give
   * hasOfferedDraw/{challengeId}/1/{playerId}/0/{hash}.
   */
  public HasOfferedDrawRequest hasOfferedDraw(String challengeId, Integer isMoveOfP1, String playerId, Integer subStatus, String hash) throws IOException {
    HasOfferedDrawRequest result = new HasOfferedDrawRequest(challengeId, isMoveOfP1, playerId, subStatus, hash);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "hasOfferedDraw".
   */
  public class HasOfferedDrawRequest extends ChessMovesRequest<Void> {

    private static final String REST_PATH = "hasOfferedDraw/{challengeId}/{isMoveOfP1}/{playerId}/{subStatus}/{hash}";

    /**
     * @param challengeId
     * @param isMoveOfP1
     * @param playerId
     * @param subStatus
     * @param hash
     */
    protected HasOfferedDrawRequest(String challengeId, Integer isMoveOfP1, String playerId, Integer subStatus, String hash) {
      super(ChessMovesClient.this, "POST", REST_PATH, null, Void.class);
      this.challengeId = Preconditions.checkNotNull(challengeId, "Required parameter challengeId must be specified.");
      this.isMoveOfP1 = Preconditions.checkNotNull(isMoveOfP1, "Required parameter isMoveOfP1 must be specified.");
      this.playerId = Preconditions.checkNotNull(playerId, "Required parameter playerId must be specified.");
      this.subStatus = Preconditions.checkNotNull(subStatus, "Required parameter subStatus must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public HasOfferedDrawRequest set(String parameterName, Object value) {
      return (HasOfferedDrawRequest) super.set(parameterName, value);
    }

    @Key
    private String challengeId;

    @Key
    private Integer isMoveOfP1;

    @Key
    private String playerId;

    @Key
    private Integer subStatus;

    @Key
    private String hash;

    /**
     * displayName has no placeholder in REST_PATH, so the library sends it as a query parameter
     * when it is non-null and leaves it out while it stays null.
     */
    @Key
    private String displayName;

    public HasOfferedDrawRequest setDisplayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

  }

  /**
   * inviteAccepted is a required Integer placed in the path, so a value such as 0 is sent as 0
   * rather than left out, while null throws NullPointerException.
   */
  public InviteResponseRequest inviteResponse(String challengeId, Integer inviteAccepted, String hash) throws IOException {
    InviteResponseRequest result = new InviteResponseRequest(challengeId, inviteAccepted, hash);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "inviteResponse".
   */
  public class InviteResponseRequest extends ChessMovesRequest<Void> {

    private static final String REST_PATH = "inviteResponse/{challengeId}/{inviteAccepted}/{hash}";

    /**
     * @param challengeId
     * @param inviteAccepted
     * @param hash
     */
    protected InviteResponseRequest(String challengeId, Integer inviteAccepted, String hash) {
      super(ChessMovesClient.this, "POST", REST_PATH, null, Void.class);
      this.challengeId = Preconditions.checkNotNull(challengeId, "Required parameter challengeId must be specified.");
      this.inviteAccepted = Preconditions.checkNotNull(inviteAccepted, "Required parameter inviteAccepted must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public InviteResponseRequest set(String parameterName, Object value) {
      return (InviteResponseRequest) super.set(parameterName, value);
    }

    @Key
    private String challengeId;

    @Key
    private Integer inviteAccepted;

    @Key
    private String hash;

  }

  /**
   * Posts the Challenge as the JSON body and parses the reply into Stats. Content is not
   * null-checked; passing null sends the POST without a body.
   */
  public MatchOverRequest matchOver(String hash, Challenge content) throws IOException {
    MatchOverRequest result = new MatchOverRequest(hash, content);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "matchOver".
   */
  public class MatchOverRequest extends ChessMovesRequest<Stats> {

    private static final String REST_PATH = "matchOver/{hash}";

    /**
     * @param hash
     * @param content the {@link Challenge}
     */
    protected MatchOverRequest(String hash, Challenge content) {
      super(ChessMovesClient.this, "POST", REST_PATH, content, Stats.class);
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public MatchOverRequest set(String parameterName, Object value) {
      return (MatchOverRequest) super.set(parameterName, value);
    }

    @Key
    private String hash;

    @Key
    private String playerid;

    public MatchOverRequest setPlayerid(String playerid) {
      this.playerid = playerid;
      return this;
    }

  }

  /**
   * Posts the BetaUserPojo under saveBetaUser/{hash} and parses the reply into a BetaUserPojo.
   */
  public SaveBetaUserRequest saveBetaUser(String hash, BetaUserPojo content) throws IOException {
    SaveBetaUserRequest result = new SaveBetaUserRequest(hash, content);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "saveBetaUser".
   */
  public class SaveBetaUserRequest extends ChessMovesRequest<BetaUserPojo> {

    private static final String REST_PATH = "saveBetaUser/{hash}";

    /**
     * @param hash
     * @param content the {@link com.dorvinex.chessmoves.model.BetaUserPojo}
     */
    protected SaveBetaUserRequest(String hash, BetaUserPojo content) {
      super(ChessMovesClient.this, "POST", REST_PATH, content, BetaUserPojo.class);
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public SaveBetaUserRequest set(String parameterName, Object value) {
      return (SaveBetaUserRequest) super.set(parameterName, value);
    }

    @Key
    private String hash;

  }

  /**
   * Posts the ErrorLog body under saveLog/{hash}. With Void.class, any response body is not
   * parsed.
   */
  public SaveLogRequest saveLog(String hash, ErrorLog content) throws IOException {
    SaveLogRequest result = new SaveLogRequest(hash, content);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "saveLog".
   */
  public class SaveLogRequest extends ChessMovesRequest<Void> {

    private static final String REST_PATH = "saveLog/{hash}";

    /**
     * @param hash
     * @param content the {@link com.dorvinex.chessmoves.model.ErrorLog}
     */
    protected SaveLogRequest(String hash, ErrorLog content) {
      super(ChessMovesClient.this, "POST", REST_PATH, content, Void.class);
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public SaveLogRequest set(String parameterName, Object value) {
      return (SaveLogRequest) super.set(parameterName, value);
    }

    @Key
    private String hash;

  }

  /**
   * The factory's first three arguments follow the path order deviceInfo, signInSource, hash. The
   * Player body is posted and the reply is parsed into a Player.
   */
  public SaveNewUserRequest saveNewUser(String deviceInfo, String signInSource, String hash, Player content) throws IOException {
    SaveNewUserRequest result = new SaveNewUserRequest(deviceInfo, signInSource, hash, content);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "saveNewUser".
   */
  public class SaveNewUserRequest extends ChessMovesRequest<Player> {

    private static final String REST_PATH = "saveNewUser/{deviceInfo}/{signInSource}/{hash}";

    /**
     * @param deviceInfo
     * @param signInSource
     * @param hash
     * @param content the {@link com.dorvinex.chessmoves.model.Player}
     */
    protected SaveNewUserRequest(String deviceInfo, String signInSource, String hash, Player content) {
      super(ChessMovesClient.this, "POST", REST_PATH, content, Player.class);
      this.deviceInfo = Preconditions.checkNotNull(deviceInfo, "Required parameter deviceInfo must be specified.");
      this.signInSource = Preconditions.checkNotNull(signInSource, "Required parameter signInSource must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public SaveNewUserRequest set(String parameterName, Object value) {
      return (SaveNewUserRequest) super.set(parameterName, value);
    }

    @Key
    private String deviceInfo;

    @Key
    private String signInSource;

    @Key
    private String hash;

    /**
     * ostype has no placeholder and no setter here, so it is sent as a query parameter only when
     * assigned through set("ostype", value).
     */
    @Key
    private Integer ostype;

  }

  /**
   * All five strings go into the path. Simple URI template expansion percent-encodes reserved
   * characters, so a regToken containing '/' stays a single path segment.
   */
  public SaveTokenRequest saveToken(String playerId, String regToken, String deviceInfo, String country, String hash) throws IOException {
    SaveTokenRequest result = new SaveTokenRequest(playerId, regToken, deviceInfo, country, hash);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "saveToken".
   */
  public class SaveTokenRequest extends ChessMovesRequest<Void> {

    /**
     * Argument order in the factory method matches the placeholder order here, but expansion is by
     * name, so reordering this template does not require reordering the fields.
     */
    private static final String REST_PATH = "saveToken/{playerId}/{regToken}/{deviceInfo}/{country}/{hash}";

    /**
     * @param playerId
     * @param regToken
     * @param deviceInfo
     * @param country
     * @param hash
     */
    protected SaveTokenRequest(String playerId, String regToken, String deviceInfo, String country, String hash) {
      super(ChessMovesClient.this, "POST", REST_PATH, null, Void.class);
      this.playerId = Preconditions.checkNotNull(playerId, "Required parameter playerId must be specified.");
      this.regToken = Preconditions.checkNotNull(regToken, "Required parameter regToken must be specified.");
      this.deviceInfo = Preconditions.checkNotNull(deviceInfo, "Required parameter deviceInfo must be specified.");
      this.country = Preconditions.checkNotNull(country, "Required parameter country must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public SaveTokenRequest set(String parameterName, Object value) {
      return (SaveTokenRequest) super.set(parameterName, value);
    }

    @Key
    private String playerId;

    @Key
    private String regToken;

    @Key
    private String deviceInfo;

    @Key
    private String country;

    @Key
    private String hash;

    /**
     * Like SaveNewUserRequest, this request sends ostype only when it is assigned through
     * set("ostype", value).
     */
    @Key
    private Integer ostype;

  }

  /**
   * Posts the Challenge under startChallenge/{hash}. Unlike matchOver, which takes the same body
   * type, it parses no response.
   */
  public StartChallengeRequest startChallenge(String hash, Challenge content) throws IOException {
    StartChallengeRequest result = new StartChallengeRequest(hash, content);
    initialize(result);
    return result;
  }

  /**
   * Request for the method "startChallenge".
   */
  public class StartChallengeRequest extends ChessMovesRequest<Void> {

    private static final String REST_PATH = "startChallenge/{hash}";

    /**
     * @param hash
     * @param content the {@link Challenge}
     */
    protected StartChallengeRequest(String hash, Challenge content) {
      super(ChessMovesClient.this, "POST", REST_PATH, content, Void.class);
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @Override
    public StartChallengeRequest set(String parameterName, Object value) {
      return (StartChallengeRequest) super.set(parameterName, value);
    }

    @Key
    private String hash;

  }

}
