/*
 * Builds request objects for a JSON REST service and returns them ready to execute. A client is
 * made through the nested Builder, which fixes the transport, JSON factory, root URL, service path
 * and batch path. Each factory method constructs one inner request class and then runs the
 * client's initialize on it. The constructor passes an HTTP method, a path template, an optional
 * JSON body and a response type to SelmeTecRequest, then null-checks its path values into @Key
 * fields. Nothing goes over the network until the caller executes the returned request, and every
 * request stays bound to the client that created it.
 */
package com.quatelio.selmetec;

import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.Challenge;
import com.quatelio.selmetec.model.ErrorResponse;
import com.quatelio.selmetec.model.InviteResponse;
import com.quatelio.selmetec.model.NotificationList;
import com.quatelio.selmetec.model.VideoSession;

import java.io.IOException;

/**
 * Client for the v1 endpoints service. Each factory method builds a request and initializes it
 * before returning it.
 */
public class SelmetecApi extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Requires google-api-client 1.15 or newer.
  static {
    // Runs once when the class loads, before any client can exist. It passes only for major
    // version 1 with minor version 15 or higher: 1.25 passes, while 1.14 and any 2.x fail. A
    // failure throws IllegalStateException with the formatted message. Because this happens during
    // class initialization, the JVM reports it as ExceptionInInitializerError and the class cannot
    // be used afterwards.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION
            .intValue() >= 15,
        "You are currently running with version %s of google-api-client. "
            + "You need at least version 1.15 of google-api-client to run version "
            + "1.25.0 of the boardgame library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The service path is joined to this root, so every REST_PATH below resolves under the root URL
   * plus "selmetec/v1/".
   */
  private static final String DEFAULT_ROOT_URL = "https://api.example/_ah/api/";

  /**
   * Joined after the root URL. The trailing slash lets each relative REST_PATH follow directly, so
   * acceptFriend with ids a and b resolves to the root, then selmetec/v1/acceptFriend/a/b.
   */
  private static final String DEFAULT_SERVICE_PATH = "selmetec/v1/";

  /**
   * The Builder constructor installs this path, so batched calls go to the root URL plus this path
   * rather than under the service path.
   */
  private static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * Package-private, so outside code gets a client only through Builder.build(). The builder is
   * handed to the superclass, which reads the transport, JSON factory and URLs from it.
   */
  SelmetecApi(Builder builder) {
    super(builder);
  }

  /**
   * Every factory method below calls this on the request it has just built. It adds nothing of its
   * own and defers to the superclass, which applies any client-level request initializer
   * configured on the builder. Setup added here would reach every endpoint at once.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Constructs the request, initializes it and returns it unsent. A null argument makes the
   * constructor throw NullPointerException, so initialize is never reached and no request object
   * is returned. Empty strings pass the check.
   */
  public AbandonedWarning abandonedWarning(String challengeId, String senderPlayerId,
      String receiverPlayerId, String timeoutInterval, String hash) throws IOException {
    AbandonedWarning result = new AbandonedWarning(challengeId, senderPlayerId, receiverPlayerId, timeoutInterval, hash);
    initialize(result);
    return result;
  }

  /**
   * A non-static inner class, so each request is bound to the SelmetecApi instance that created
   * it. It uses that client's root URL, service path and transport.
   */
  public class AbandonedWarning extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "abandonedWarning/{challengeId}/{senderPlayerId}/{receiverPlayerId}/{timeoutInterval}/{hash}";

    /**
     * Java requires the superclass call first. It passes POST, the template, a null body and Void
     * as the response type. The null checks run after it and store each value where the template
     * can read it. All five parameters are Strings, so swapping two arguments in the factory still
     * compiles and silently puts the values in the wrong segments.
     */
    protected AbandonedWarning(String challengeId, String senderPlayerId, String receiverPlayerId,
        String timeoutInterval, String hash) {
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.challengeId = com.google.api.client.util.Preconditions.checkNotNull(challengeId,
          "Required parameter challengeId must be specified.");
      this.senderPlayerId = com.google.api.client.util.Preconditions.checkNotNull(senderPlayerId,
          "Required parameter senderPlayerId must be specified.");
      this.receiverPlayerId = com.google.api.client.util.Preconditions.checkNotNull(receiverPlayerId,
          "Required parameter receiverPlayerId must be specified.");
      this.timeoutInterval = com.google.api.client.util.Preconditions.checkNotNull(timeoutInterval,
          "Required parameter timeoutInterval must be specified.");
      this.hash = com.google.api.client.util.Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @com.google.api.client.util.Key
    private String challengeId;

    @com.google.api.client.util.Key
    private String senderPlayerId;

    @com.google.api.client.util.Key
    private String receiverPlayerId;

    @com.google.api.client.util.Key
    private String timeoutInterval;

    @com.google.api.client.util.Key
    private String hash;

    @Override
    public AbandonedWarning set(String parameterName, Object value) {
      return (AbandonedWarning) super.set(parameterName, value);
    }
  }

  /**
   * Follows the same construct, check, initialize and return sequence. Both ids go into the path
   * and the POST carries no body.
   */
  public AcceptFriend acceptFriend(String currentPlayerId, String friendPlayerId)
      throws IOException {
    AcceptFriend result = new AcceptFriend(currentPlayerId, friendPlayerId);
    initialize(result);
    return result;
  }

  /**
   * Declares Void as the response type, so executing the request yields null rather than a parsed
   * object.
   */
  public class AcceptFriend extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "acceptFriend/{currentPlayerId}/{friendPlayerId}";

    /**
     * A null currentPlayerId or friendPlayerId throws NullPointerException carrying the matching
     * message, after the superclass constructor has already run.
     */
    protected AcceptFriend(String currentPlayerId, String friendPlayerId) {
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.friendPlayerId = com.google.api.client.util.Preconditions.checkNotNull(friendPlayerId,
          "Required parameter friendPlayerId must be specified.");
    }

    /**
     * The template looks values up by name, not by argument position, so this field must stay
     * spelled exactly as {currentPlayerId}.
     */
    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String friendPlayerId;

    @Override
    public AcceptFriend set(String parameterName, Object value) {
      return (AcceptFriend) super.set(parameterName, value);
    }
  }

  /**
   * Takes the same two-argument shape as acceptFriend, except that the second id fills a
   * {videoCallRequestId} segment instead of a player segment.
   */
  public AcceptVideoCall acceptVideoCall(String currentPlayerId, String videoCallRequestId)
      throws IOException {
    AcceptVideoCall result = new AcceptVideoCall(currentPlayerId, videoCallRequestId);
    initialize(result);
    return result;
  }

  public class AcceptVideoCall extends SelmeTecRequest<Void> {

    /**
     * Uses the same segment names as RejectVideoCall and EndVideoCall. The leading word differs,
     * and for EndVideoCall so does the HTTP method.
     */
    private static final String REST_PATH = "acceptVideoCall/{currentPlayerId}/{videoCallRequestId}";

    /**
     * Sends no body, so both ids reach the server only through the path.
     */
    protected AcceptVideoCall(String currentPlayerId, String videoCallRequestId) {
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.videoCallRequestId = com.google.api.client.util.Preconditions.checkNotNull(videoCallRequestId,
          "Required parameter videoCallRequestId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String videoCallRequestId;

    /**
     * Written with the qualified SelmetecApi.AcceptVideoCall name. This is the same type the other
     * overrides name in short form.
     */
    @Override
    public SelmetecApi.AcceptVideoCall set(String parameterName, Object value) {
      return (SelmetecApi.AcceptVideoCall) super.set(parameterName, value);
    }
  }

  /**
   * Unlike acceptFriend and rejectFriend, which take the same two ids, this endpoint declares
   * ErrorResponse as its response type. Executing the request returns the reply body parsed into
   * that model.
   */
  public AddFriend addFriend(String currentPlayerId, String friendPlayerId) throws IOException {
    AddFriend result = new AddFriend(currentPlayerId, friendPlayerId);
    initialize(result);
    return result;
  }

  public class AddFriend extends SelmeTecRequest<ErrorResponse> {

    private static final String REST_PATH = "addFriend/{currentPlayerId}/{friendPlayerId}";

    protected AddFriend(String currentPlayerId, String friendPlayerId) {
      // Uses the fully qualified model class. It names the same ErrorResponse that is imported at
      // the top.
      super(SelmetecApi.this, "POST", REST_PATH, null, com.quatelio.selmetec.model.ErrorResponse.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.friendPlayerId = com.google.api.client.util.Preconditions.checkNotNull(friendPlayerId,
          "Required parameter friendPlayerId must be specified.");
    }

    /**
     * Fills {currentPlayerId}. The paired friendPlayerId fills the second segment.
     */
    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String friendPlayerId;

    @Override
    public AddFriend set(String parameterName, Object value) {
      return (AddFriend) super.set(parameterName, value);
    }
  }

  /**
   * The POST has no body and its reply is not parsed. UnblockUser takes the same two-id shape
   * under a different path word.
   */
  public BlockUser blockUser(String currentPlayerId, String blockPlayerId) throws IOException {
    BlockUser result = new BlockUser(currentPlayerId, blockPlayerId);
    initialize(result);
    return result;
  }

  public class BlockUser extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "blockUser/{currentPlayerId}/{blockPlayerId}";

    /**
     * Both ids are required. Either one being null stops construction before the factory can
     * initialize anything.
     */
    protected BlockUser(String currentPlayerId, String blockPlayerId) {
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.blockPlayerId = com.google.api.client.util.Preconditions.checkNotNull(blockPlayerId,
          "Required parameter blockPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String blockPlayerId;

    @Override
    public BlockUser set(String parameterName, Object value) {
      return (BlockUser) super.set(parameterName, value);
    }
  }

  /**
   * The first factory here that sends a JSON body. auth_data becomes the request content, while
   * playerId and macId go into the path. auth_data itself is not null-checked.
   */
  public BoardActivationTime boardActivationTime(String playerId, String macId, AuthRequest auth_data)
      throws IOException {
    BoardActivationTime result = new BoardActivationTime(playerId, macId, auth_data);
    initialize(result);
    return result;
  }

  public class BoardActivationTime extends SelmeTecRequest<ErrorResponse> {

    /**
     * The server route word is boardActivationTimeWithMac, which differs from the class name.
     * Match server routes against this string.
     */
    private static final String REST_PATH = "boardActivationTimeWithMac/{playerId}/{macId}";

    protected BoardActivationTime(String playerId, String macId, AuthRequest auth_data) {
      // The fourth argument is the content object. Every factory that takes auth_data passes it
      // here, while the body-less endpoints pass null.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.macId = com.google.api.client.util.Preconditions.checkNotNull(macId, "Required parameter macId must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String macId;

    @Override
    public BoardActivationTime set(String parameterName, Object value) {
      return (BoardActivationTime) super.set(parameterName, value);
    }
  }

  /**
   * Takes the same two ids as deleteFriend but builds a CancelFriendRequest, which uses the
   * friendrequest path.
   */
  public CancelFriendRequest cancelFriendRequest(String currentPlayerId, String friendPlayerId)
      throws IOException {
    CancelFriendRequest result = new CancelFriendRequest(currentPlayerId, friendPlayerId);
    initialize(result);
    return result;
  }

  public class CancelFriendRequest extends SelmeTecRequest<Void> {

    /**
     * Pairs with DELETE instead of POST. DeleteFriend uses the same two ids and the same method,
     * but under friend/ instead of friendrequest/.
     */
    private static final String REST_PATH = "friendrequest/{currentPlayerId}/{friendPlayerId}";

    protected CancelFriendRequest(String currentPlayerId, String friendPlayerId) {
      super(SelmetecApi.this, "DELETE", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.friendPlayerId = com.google.api.client.util.Preconditions.checkNotNull(friendPlayerId,
          "Required parameter friendPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String friendPlayerId;

    @Override
    public CancelFriendRequest set(String parameterName, Object value) {
      return (CancelFriendRequest) super.set(parameterName, value);
    }
  }

  /**
   * The only factory with a single path value. The reply parses into InviteResponse.
   */
  public CreateInviteLink createInviteLink(String playerId) throws IOException {
    CreateInviteLink result = new CreateInviteLink(playerId);
    initialize(result);
    return result;
  }

  public class CreateInviteLink extends SelmeTecRequest<InviteResponse> {

    private static final String REST_PATH = "createInviteLink/{playerId}";

    protected CreateInviteLink(String playerId) {
      // Sends no body, so playerId in the path is the only input the server receives.
      super(SelmetecApi.this, "POST", REST_PATH, null, InviteResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @Override
    public CreateInviteLink set(String parameterName, Object value) {
      return (CreateInviteLink) super.set(parameterName, value);
    }
  }

  /**
   * Sends DELETE to friend/ with two ids. CancelFriendRequest sends DELETE with the same ids to
   * friendrequest/, so the two are easy to confuse when editing.
   */
  public DeleteFriend deleteFriend(String currentPlayerId, String friendPlayerId)
      throws IOException {
    DeleteFriend result = new DeleteFriend(currentPlayerId, friendPlayerId);
    initialize(result);
    return result;
  }

  public class DeleteFriend extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "friend/{currentPlayerId}/{friendPlayerId}";

    protected DeleteFriend(String currentPlayerId, String friendPlayerId) {
      // Uses the DELETE method, like CancelFriendRequest and EndVideoCall. Every other request
      // here is a POST.
      super(SelmetecApi.this, "DELETE", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.friendPlayerId = com.google.api.client.util.Preconditions.checkNotNull(friendPlayerId,
          "Required parameter friendPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String friendPlayerId;

    @Override
    public DeleteFriend set(String parameterName, Object value) {
      return (DeleteFriend) super.set(parameterName, value);
    }
  }

  /**
   * Completes the video-call set alongside makeVideoCall, acceptVideoCall and rejectVideoCall.
   * Only this one uses DELETE.
   */
  public EndVideoCall endVideoCall(String currentPlayerId, String videoCallRequestId)
      throws IOException {
    EndVideoCall result = new EndVideoCall(currentPlayerId, videoCallRequestId);
    initialize(result);
    return result;
  }

  public class EndVideoCall extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "videocall/{currentPlayerId}/{videoCallRequestId}";

    protected EndVideoCall(String currentPlayerId, String videoCallRequestId) {
      // Reuses the {currentPlayerId}/{videoCallRequestId} segments of AcceptVideoCall under the
      // videocall word.
      super(SelmetecApi.this, "DELETE", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.videoCallRequestId = com.google.api.client.util.Preconditions.checkNotNull(videoCallRequestId,
          "Required parameter videoCallRequestId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String videoCallRequestId;

    @Override
    public EndVideoCall set(String parameterName, Object value) {
      return (EndVideoCall) super.set(parameterName, value);
    }
  }

  /**
   * Uses POST so that auth_data can travel as the JSON body while playerId sits in the path. The
   * reply parses into NotificationList.
   */
  public GetNotificationList getNotificationList(String playerId, AuthRequest auth_data)
      throws IOException {
    GetNotificationList result = new GetNotificationList(playerId, auth_data);
    initialize(result);
    return result;
  }

  public class GetNotificationList extends SelmeTecRequest<NotificationList> {

    private static final String REST_PATH = "notificationlist/{playerId}";

    protected GetNotificationList(String playerId, AuthRequest auth_data) {
      // The only request here whose declared response type is NotificationList.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, NotificationList.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @Override
    public GetNotificationList set(String parameterName, Object value) {
      return (GetNotificationList) super.set(parameterName, value);
    }
  }

  /**
   * Returns a request whose executed reply parses into VideoSession. The acceptVideoCall,
   * rejectVideoCall and endVideoCall factories then take a videoCallRequestId.
   */
  public MakeVideoCall makeVideoCall(String currentPlayerId, String toPlayerId) throws IOException {
    MakeVideoCall result = new MakeVideoCall(currentPlayerId, toPlayerId);
    initialize(result);
    return result;
  }

  public class MakeVideoCall extends SelmeTecRequest<VideoSession> {

    private static final String REST_PATH = "makeVideoCall/{currentPlayerId}/{toPlayerId}";

    protected MakeVideoCall(String currentPlayerId, String toPlayerId) {
      // Has no body, so both player ids go to the server as path segments.
      super(SelmetecApi.this, "POST", REST_PATH, null, VideoSession.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.toPlayerId = com.google.api.client.util.Preconditions.checkNotNull(toPlayerId,
          "Required parameter toPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String toPlayerId;

    @Override
    public MakeVideoCall set(String parameterName, Object value) {
      return (MakeVideoCall) super.set(parameterName, value);
    }
  }

  /**
   * Takes six path values plus a JSON body. The three Integers are boxed, so a missing value
   * arrives as null and is caught by the constructor's check.
   */
  public PostGameReview postGameReview(String playerId, String gameId, Integer gameType,
      Integer isP1, Integer gRating, String gFeedback, AuthRequest auth_data) throws IOException {
    PostGameReview result = new PostGameReview(playerId, gameId, gameType, isP1, gRating, gFeedback, auth_data);
    initialize(result);
    return result;
  }

  public class PostGameReview extends SelmeTecRequest<ErrorResponse> {

    /**
     * Integer values render as decimal text and strings are escaped as path segments. For example,
     * gameType 2, isP1 1, gRating 5 and feedback "Good game" give .../2/1/5/Good%20game after the
     * two ids.
     */
    private static final String REST_PATH = "postGameReview/{playerId}/{gameId}/{gameType}/{isP1}/{gRating}/{gFeedback}";

    protected PostGameReview(String playerId, String gameId, Integer gameType, Integer isP1,
        Integer gRating, String gFeedback, AuthRequest auth_data) {
      // Values for the three Integer segments reach the server as text in the URL, not as JSON
      // numbers.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.gameId = com.google.api.client.util.Preconditions.checkNotNull(gameId, "Required parameter gameId must be specified.");
      this.gameType = com.google.api.client.util.Preconditions.checkNotNull(gameType,
          "Required parameter gameType must be specified.");
      this.isP1 = com.google.api.client.util.Preconditions.checkNotNull(isP1, "Required parameter isP1 must be specified.");
      this.gRating = com.google.api.client.util.Preconditions.checkNotNull(gRating,
          "Required parameter gRating must be specified.");
      this.gFeedback = com.google.api.client.util.Preconditions.checkNotNull(gFeedback,
          "Required parameter gFeedback must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String gameId;

    @com.google.api.client.util.Key
    private Integer gameType;

    /**
     * Sent as an Integer path segment, so 1 and 0 are the only values seen by the template as "1"
     * and "0" when those are passed. The field is not a boolean.
     */
    @com.google.api.client.util.Key
    private Integer isP1;

    @com.google.api.client.util.Key
    private Integer gRating;

    @com.google.api.client.util.Key
    private String gFeedback;

    @Override
    public PostGameReview set(String parameterName, Object value) {
      return (PostGameReview) super.set(parameterName, value);
    }
  }

  /**
   * Sends playerId and sku in the path and auth_data as the body, with an ErrorResponse reply.
   * purchasePosition has the identical shape under another path word.
   */
  public PurchaseBoardTheme purchaseBoardTheme(String playerId, String sku, AuthRequest auth_data)
      throws IOException {
    PurchaseBoardTheme result = new PurchaseBoardTheme(playerId, sku, auth_data);
    initialize(result);
    return result;
  }

  public class PurchaseBoardTheme extends SelmeTecRequest<ErrorResponse> {

    private static final String REST_PATH = "purchaseBoardTheme/{playerId}/{sku}";

    protected PurchaseBoardTheme(String playerId, String sku, AuthRequest auth_data) {
      // Passes auth_data as the content. Apart from the path word, the request is identical to
      // PurchasePosition.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.sku = com.google.api.client.util.Preconditions.checkNotNull(sku, "Required parameter sku must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String sku;

    @Override
    public PurchaseBoardTheme set(String parameterName, Object value) {
      return (PurchaseBoardTheme) super.set(parameterName, value);
    }
  }

  /**
   * Takes the same three arguments as purchaseBoardTheme. Only the purchasePosition route differs.
   */
  public PurchasePosition purchasePosition(String playerId, String sku, AuthRequest auth_data)
      throws IOException {
    PurchasePosition result = new PurchasePosition(playerId, sku, auth_data);
    initialize(result);
    return result;
  }

  public class PurchasePosition extends SelmeTecRequest<ErrorResponse> {

    private static final String REST_PATH = "purchasePosition/{playerId}/{sku}";

    protected PurchasePosition(String playerId, String sku, AuthRequest auth_data) {
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.sku = com.google.api.client.util.Preconditions.checkNotNull(sku, "Required parameter sku must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String sku;

    @Override
    public PurchasePosition set(String parameterName, Object value) {
      return (PurchasePosition) super.set(parameterName, value);
    }
  }

  /**
   * Sends POST with no body and no parsed reply, like acceptFriend, whose two ids it shares.
   */
  public RejectFriend rejectFriend(String currentPlayerId, String friendPlayerId)
      throws IOException {
    RejectFriend result = new RejectFriend(currentPlayerId, friendPlayerId);
    initialize(result);
    return result;
  }

  public class RejectFriend extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "rejectFriend/{currentPlayerId}/{friendPlayerId}";

    protected RejectFriend(String currentPlayerId, String friendPlayerId) {
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.friendPlayerId = com.google.api.client.util.Preconditions.checkNotNull(friendPlayerId,
          "Required parameter friendPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String friendPlayerId;

    @Override
    public RejectFriend set(String parameterName, Object value) {
      return (RejectFriend) super.set(parameterName, value);
    }
  }

  /**
   * Mirrors acceptVideoCall on the rejectVideoCall route, with a Void reply.
   */
  public RejectVideoCall rejectVideoCall(String currentPlayerId, String videoCallRequestId)
      throws IOException {
    RejectVideoCall result = new RejectVideoCall(currentPlayerId, videoCallRequestId);
    initialize(result);
    return result;
  }

  public class RejectVideoCall extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "rejectVideoCall/{currentPlayerId}/{videoCallRequestId}";

    protected RejectVideoCall(String currentPlayerId, String videoCallRequestId) {
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.videoCallRequestId = com.google.api.client.util.Preconditions.checkNotNull(videoCallRequestId,
          "Required parameter videoCallRequestId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String videoCallRequestId;

    @Override
    public RejectVideoCall set(String parameterName, Object value) {
      return (RejectVideoCall) super.set(parameterName, value);
    }
  }

  /**
   * The widest factory, with sixteen String path values plus an auth_data body. All sixteen are
   * Strings, so the order of this call, of the constructor and of the template must stay aligned
   * by hand. A swapped pair compiles and sends wrong data.
   */
  public RegisterBoard registerBoard(String playerId, String fName, String lName, String email,
      String country, String countryFed, String pincode, String orderNo, String deliveryDate,
      String serialNo, String macId, String fwVer, String boardType, String dob,
      String purchasedFrom, String partnerName, AuthRequest auth_data) throws IOException {
    // Arguments are forwarded in exactly the declaration order of the parameters above.
    RegisterBoard result = new RegisterBoard(playerId, fName, lName, email, country, countryFed,
        pincode, orderNo, deliveryDate, serialNo, macId, fwVer, boardType, dob, purchasedFrom,
        partnerName, auth_data);
    initialize(result);
    return result;
  }

  public class RegisterBoard extends SelmeTecRequest<ErrorResponse> {

    private static final String REST_PATH = "boardRegistration3/{playerId}/{fName}/{lName}/{email}/{country}/{countryFed}/{pincode}/{orderNo}/{deliveryDate}/{serialNo}/{macId}/{fwVer}/{boardType}/{dob}/{purchasedFrom}/{partnerName}";

    protected RegisterBoard(String playerId, String fName, String lName, String email,
        String country, String countryFed, String pincode, String orderNo, String deliveryDate,
        String serialNo, String macId, String fwVer, String boardType, String dob,
        String purchasedFrom, String partnerName, AuthRequest auth_data) {
      // Only auth_data goes into the body. Every other input is a path value that the null checks
      // below require.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.fName = com.google.api.client.util.Preconditions.checkNotNull(fName, "Required parameter fName must be specified.");
      this.lName = com.google.api.client.util.Preconditions.checkNotNull(lName, "Required parameter lName must be specified.");
      this.email = com.google.api.client.util.Preconditions.checkNotNull(email,
          "Required parameter email must be specified.");
      this.country = com.google.api.client.util.Preconditions.checkNotNull(country,
          "Required parameter country must be specified.");
      this.countryFed = com.google.api.client.util.Preconditions.checkNotNull(countryFed,
          "Required parameter countryFed must be specified.");
      this.pincode = com.google.api.client.util.Preconditions.checkNotNull(pincode,
          "Required parameter pincode must be specified.");
      this.orderNo = com.google.api.client.util.Preconditions.checkNotNull(orderNo,
          "Required parameter orderNo must be specified.");
      this.deliveryDate = com.google.api.client.util.Preconditions.checkNotNull(deliveryDate,
          "Required parameter deliveryDate must be specified.");
      this.serialNo = com.google.api.client.util.Preconditions.checkNotNull(serialNo,
          "Required parameter serialNo must be specified.");
      this.macId = com.google.api.client.util.Preconditions.checkNotNull(macId, "Required parameter macId must be specified.");
      this.fwVer = com.google.api.client.util.Preconditions.checkNotNull(fwVer, "Required parameter fwVer must be specified.");
      this.boardType = com.google.api.client.util.Preconditions.checkNotNull(boardType,
          "Required parameter boardType must be specified.");
      this.dob = com.google.api.client.util.Preconditions.checkNotNull(dob, "Required parameter dob must be specified.");
      this.purchasedFrom = com.google.api.client.util.Preconditions.checkNotNull(purchasedFrom,
          "Required parameter purchasedFrom must be specified.");
      this.partnerName = com.google.api.client.util.Preconditions.checkNotNull(partnerName,
          "Required parameter partnerName must be specified.");
    }

    /**
     * The first of sixteen fields whose names must equal the placeholders in REST_PATH character
     * for character.
     */
    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String fName;

    @com.google.api.client.util.Key
    private String lName;

    @com.google.api.client.util.Key
    private String email;

    @com.google.api.client.util.Key
    private String country;

    @com.google.api.client.util.Key
    private String countryFed;

    @com.google.api.client.util.Key
    private String pincode;

    @com.google.api.client.util.Key
    private String orderNo;

    @com.google.api.client.util.Key
    private String deliveryDate;

    @com.google.api.client.util.Key
    private String serialNo;

    @com.google.api.client.util.Key
    private String macId;

    @com.google.api.client.util.Key
    private String fwVer;

    @com.google.api.client.util.Key
    private String boardType;

    @com.google.api.client.util.Key
    private String dob;

    @com.google.api.client.util.Key
    private String purchasedFrom;

    @com.google.api.client.util.Key
    private String partnerName;

    @Override
    public RegisterBoard set(String parameterName, Object value) {
      return (RegisterBoard) super.set(parameterName, value);
    }
  }

  /**
   * Sends playerId, reviewType and the Integer reviewAction in the path and auth_data as the body.
   * The reply parses into ErrorResponse.
   */
  public ReportError reportError(String playerId, String reviewType, Integer reviewAction,
      AuthRequest auth_data) throws IOException {
    ReportError result = new ReportError(playerId, reviewType, reviewAction, auth_data);
    initialize(result);
    return result;
  }

  public class ReportError extends SelmeTecRequest<ErrorResponse> {

    /**
     * Uses the route word errorresponse, which matches neither the class name nor the factory
     * name.
     */
    private static final String REST_PATH = "errorresponse/{playerId}/{reviewType}/{reviewAction}";

    protected ReportError(String playerId, String reviewType, Integer reviewAction,
        AuthRequest auth_data) {
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.reviewType = com.google.api.client.util.Preconditions.checkNotNull(reviewType,
          "Required parameter reviewType must be specified.");
      // reviewAction is boxed, so the check catches a null Integer. Zero is accepted and renders
      // as "0".
      this.reviewAction = com.google.api.client.util.Preconditions.checkNotNull(reviewAction,
          "Required parameter reviewAction must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String reviewType;

    @com.google.api.client.util.Key
    private Integer reviewAction;

    @Override
    public ReportError set(String parameterName, Object value) {
      return (ReportError) super.set(parameterName, value);
    }
  }

  /**
   * Sends a Challenge object as the JSON body instead of an AuthRequest. Its reply type is Void.
   */
  public SendChallenge sendChallenge(String currentPlayerId, String toPlayerId, Challenge content)
      throws IOException {
    SendChallenge result = new SendChallenge(currentPlayerId, toPlayerId, content);
    initialize(result);
    return result;
  }

  public class SendChallenge extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "sendChallenge/{currentPlayerId}/{toPlayerId}";

    protected SendChallenge(String currentPlayerId, String toPlayerId, Challenge content) {
      // content is not null-checked, so only the two path ids are guaranteed present.
      super(SelmetecApi.this, "POST", REST_PATH, content, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.toPlayerId = com.google.api.client.util.Preconditions.checkNotNull(toPlayerId,
          "Required parameter toPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String toPlayerId;

    @Override
    public SendChallenge set(String parameterName, Object value) {
      return (SendChallenge) super.set(parameterName, value);
    }
  }

  /**
   * attemptedCount travels as a path segment, so a value of 4 puts /4 at the end of the URL after
   * the two text segments.
   */
  public SetFeaturesCount setFeaturesCount(String playerId, String featureName,
      Integer attemptedCount, AuthRequest auth_data) throws IOException {
    SetFeaturesCount result = new SetFeaturesCount(playerId, featureName, attemptedCount, auth_data);
    initialize(result);
    return result;
  }

  public class SetFeaturesCount extends SelmeTecRequest<ErrorResponse> {

    private static final String REST_PATH = "setFeaturesCount/{playerId}/{featureName}/{attemptedCount}";

    protected SetFeaturesCount(String playerId, String featureName, Integer attemptedCount,
        AuthRequest auth_data) {
      // Like the other auth_data endpoints, it declares ErrorResponse as the reply type.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.featureName = com.google.api.client.util.Preconditions.checkNotNull(featureName,
          "Required parameter featureName must be specified.");
      this.attemptedCount = com.google.api.client.util.Preconditions.checkNotNull(attemptedCount,
          "Required parameter attemptedCount must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String featureName;

    @com.google.api.client.util.Key
    private Integer attemptedCount;

    @Override
    public SetFeaturesCount set(String parameterName, Object value) {
      return (SetFeaturesCount) super.set(parameterName, value);
    }
  }

  /**
   * Puts free text such as question, requestSent and responseReceived into path segments, so each
   * is escaped and adds to the URL length. reaction is an Integer.
   */
  public SetGameBotAnalysis setGameBotAnalysis(String playerId, String gameId, String question,
      String requestSent, String responseReceived, Integer reaction, AuthRequest auth_data)
      throws IOException {
    SetGameBotAnalysis result = new SetGameBotAnalysis(playerId, gameId, question, requestSent,
        responseReceived, reaction, auth_data);
    initialize(result);
    return result;
  }

  public class SetGameBotAnalysis extends SelmeTecRequest<ErrorResponse> {

    private static final String REST_PATH = "setGameSqfBotAnalysis/{playerId}/{gameId}/{question}/{requestSent}/{responseReceived}/{reaction}";

    protected SetGameBotAnalysis(String playerId, String gameId, String question,
        String requestSent, String responseReceived, Integer reaction, AuthRequest auth_data) {
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.gameId = com.google.api.client.util.Preconditions.checkNotNull(gameId, "Required parameter gameId must be specified.");
      this.question = com.google.api.client.util.Preconditions.checkNotNull(question,
          "Required parameter question must be specified.");
      this.requestSent = com.google.api.client.util.Preconditions.checkNotNull(requestSent,
          "Required parameter requestSent must be specified.");
      this.responseReceived = com.google.api.client.util.Preconditions.checkNotNull(responseReceived,
          "Required parameter responseReceived must be specified.");
      // The last check, for reaction, is the only one here on an Integer. The five checks before
      // it are on Strings.
      this.reaction = com.google.api.client.util.Preconditions.checkNotNull(reaction,
          "Required parameter reaction must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String gameId;

    @com.google.api.client.util.Key
    private String question;

    @com.google.api.client.util.Key
    private String requestSent;

    @com.google.api.client.util.Key
    private String responseReceived;

    @com.google.api.client.util.Key
    private Integer reaction;

    @Override
    public SetGameBotAnalysis set(String parameterName, Object value) {
      return (SetGameBotAnalysis) super.set(parameterName, value);
    }
  }

  /**
   * Takes eight path strings, including dates and an activationKey, plus an auth_data body. All
   * eight are Strings, so call order must match the template exactly.
   */
  public SetMembershipData setMembershipData(String playerId, String planName, String planSKU,
      String duration, String startDate, String expiryDate, String appOS, String activationKey,
      AuthRequest auth_data) throws IOException {
    SetMembershipData result = new SetMembershipData(playerId, planName, planSKU, duration,
        startDate, expiryDate, appOS, activationKey, auth_data);
    initialize(result);
    return result;
  }

  public class SetMembershipData extends SelmeTecRequest<ErrorResponse> {

    /**
     * The eight placeholders appear in constructor order. The field names below must match them by
     * name for expansion to fill each segment.
     */
    private static final String REST_PATH = "setMembershipData/{playerId}/{planName}/{planSKU}/{duration}/{startDate}/{expiryDate}/{appOS}/{activationKey}";

    protected SetMembershipData(String playerId, String planName, String planSKU, String duration,
        String startDate, String expiryDate, String appOS, String activationKey,
        AuthRequest auth_data) {
      // Sends auth_data as the body and parses the reply into ErrorResponse.
      super(SelmetecApi.this, "POST", REST_PATH, auth_data, ErrorResponse.class);
      this.playerId = com.google.api.client.util.Preconditions.checkNotNull(playerId,
          "Required parameter playerId must be specified.");
      this.planName = com.google.api.client.util.Preconditions.checkNotNull(planName,
          "Required parameter planName must be specified.");
      this.planSKU = com.google.api.client.util.Preconditions.checkNotNull(planSKU,
          "Required parameter planSKU must be specified.");
      this.duration = com.google.api.client.util.Preconditions.checkNotNull(duration,
          "Required parameter duration must be specified.");
      this.startDate = com.google.api.client.util.Preconditions.checkNotNull(startDate,
          "Required parameter startDate must be specified.");
      this.expiryDate = com.google.api.client.util.Preconditions.checkNotNull(expiryDate,
          "Required parameter expiryDate must be specified.");
      this.appOS = com.google.api.client.util.Preconditions.checkNotNull(appOS, "Required parameter appOS must be specified.");
      this.activationKey = com.google.api.client.util.Preconditions.checkNotNull(activationKey,
          "Required parameter activationKey must be specified.");
    }

    @com.google.api.client.util.Key
    private String playerId;

    @com.google.api.client.util.Key
    private String planName;

    @com.google.api.client.util.Key
    private String planSKU;

    @com.google.api.client.util.Key
    private String duration;

    @com.google.api.client.util.Key
    private String startDate;

    @com.google.api.client.util.Key
    private String expiryDate;

    @com.google.api.client.util.Key
    private String appOS;

    @com.google.api.client.util.Key
    private String activationKey;

    @Override
    public SetMembershipData set(String parameterName, Object value) {
      return (SetMembershipData) super.set(parameterName, value);
    }
  }

  /**
   * Reverses blockUser with a POST on unblockUser. It does not use DELETE, unlike the friend and
   * video-call removals.
   */
  public UnblockUser unblockUser(String currentPlayerId, String unblockPlayerId)
      throws IOException {
    UnblockUser result = new UnblockUser(currentPlayerId, unblockPlayerId);
    initialize(result);
    return result;
  }

  public class UnblockUser extends SelmeTecRequest<Void> {

    private static final String REST_PATH = "unblockUser/{currentPlayerId}/{unblockPlayerId}";

    protected UnblockUser(String currentPlayerId, String unblockPlayerId) {
      // Sends no body and reads no reply, like BlockUser.
      super(SelmetecApi.this, "POST", REST_PATH, null, Void.class);
      this.currentPlayerId = com.google.api.client.util.Preconditions.checkNotNull(currentPlayerId,
          "Required parameter currentPlayerId must be specified.");
      this.unblockPlayerId = com.google.api.client.util.Preconditions.checkNotNull(unblockPlayerId,
          "Required parameter unblockPlayerId must be specified.");
    }

    @com.google.api.client.util.Key
    private String currentPlayerId;

    @com.google.api.client.util.Key
    private String unblockPlayerId;

    @Override
    public UnblockUser set(String parameterName, Object value) {
      return (UnblockUser) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link SelmetecApi}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Passes the default root URL and service path to the library builder. The trailing false
     * switches off the library's legacy data-wrapper handling of JSON. The batch path is then set,
     * so a fresh builder already targets the default server completely.
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer,
          false);
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /**
     * Returns a new client on each call, built from whatever the builder holds at that moment. Set
     * any overrides before calling it.
     */
    public SelmetecApi build() {
      return new SelmetecApi(this);
    }

    /**
     * Narrows the return type so that chained builder calls stay on Builder.
     */
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    /**
     * Overrides the batch path installed in the constructor. Call it after construction and before
     * build().
     */
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    /**
     * Replaces DEFAULT_ROOT_URL, for example to target another server. Every REST_PATH then
     * resolves under the new root plus the service path.
     */
    @Override
    public Builder setRootUrl(String value) {
      return (Builder) super.setRootUrl(value);
    }

    /**
     * Replaces the selmetec/v1/ prefix placed between the root URL and every REST_PATH.
     */
    @Override
    public Builder setServicePath(String value) {
      return (Builder) super.setServicePath(value);
    }

  }
}
