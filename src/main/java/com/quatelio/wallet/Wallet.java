package com.quatelio.wallet;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
import com.quatelio.wallet.model.Balance;
import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.TransactionBatch;

import java.io.IOException;

/**
 * Service definition for Wallet (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class Wallet extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  // Fails fast when an incompatible google-api-client version is on the classpath.
  static {
    // This check runs once, when the class is first loaded. If it fails, it throws
    // IllegalStateException, so no Wallet can be created at all.
    Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1
            && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the wallet library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /** The encoded root URL of the service. */
  private static final String DEFAULT_ROOT_URL = "https://wallet-dev.example/_ah/api/";

  /** The encoded service path of the service. */
  private static final String DEFAULT_SERVICE_PATH = "wallet/v1/";

  /**
   * This constructor is package-private, so outside code gets a Wallet only through
   * Builder.buildWallet().
   */
  Wallet(Builder builder) {
    super(builder);
  }

  /**
   * Every request factory below calls this before returning its request, so anything added here
   * applies to all four calls.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest)
      throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "addReward".
   *
   * @param content the {@link com.quatelio.wallet.model.RewardRequest}
   * @return the request
   */
  public AddReward addReward(RewardRequest content) throws IOException {
    // Client-level settings are applied to the request before it is returned, so callers always
    // receive a request that is ready to execute.
    AddReward result = new AddReward(content);
    initialize(result);
    return result;
  }

  /**
   * Sends a RewardRequest body by POST to the "addReward" path, relative to the service path, and
   * parses the reply as a Balance.
   */
  public class AddReward extends WalletRequest<Balance> {

    private static final String REST_PATH = "addReward";

    /**
     * Create a request for the method "addReward".
     *
     * @param content the {@link com.quatelio.wallet.model.RewardRequest}
     */
    protected AddReward(RewardRequest content) {
      // Wallet.this ties the request to the enclosing client, which supplies the root URL, the
      // service path and the transport.
      super(Wallet.this, "POST", REST_PATH, content, Balance.class);
    }

    @Override
    public AddReward set(String parameterName, Object value) {
      // The cast only narrows the return type, so chained set calls keep the AddReward type.
      return (AddReward) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "deductReward".
   *
   * @param content the {@link com.quatelio.wallet.model.RewardRequest}
   * @return the request
   */
  public DeductReward deductReward(RewardRequest content) throws IOException {
    DeductReward result = new DeductReward(content);
    initialize(result);
    return result;
  }

  public class DeductReward extends WalletRequest<Balance> {

    private static final String REST_PATH = "deductReward";

    /**
     * Create a request for the method "deductReward".
     *
     * @param content the {@link com.quatelio.wallet.model.RewardRequest}
     */
    protected DeductReward(RewardRequest content) {
      // This differs from AddReward only in its path; the body and reply types are the same.
      super(Wallet.this, "POST", REST_PATH, content, Balance.class);
    }

    @Override
    public DeductReward set(String parameterName, Object value) {
      return (DeductReward) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getWallet".
   *
   * @return the request
   */
  public GetWallet getWallet(String playerId, String email) throws IOException {
    GetWallet result = new GetWallet(playerId, email);
    initialize(result);
    return result;
  }

  public class GetWallet extends WalletRequest<Balance> {

    private static final String REST_PATH = "wallet/{playerId}/{email}";

    /**
     * Create a request for the method "getWallet".
     */
    protected GetWallet(String playerId, String email) {
      // A GET request has no body, so content is null.
      super(Wallet.this, "GET", REST_PATH, null, Balance.class);
      // A missing id or email throws NullPointerException here, when the request is built, before
      // any network call.
      this.playerId = Preconditions.checkNotNull(playerId, "Required parameter playerId must be specified.");
      this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
    }

    @Override
    public GetWallet set(String parameterName, Object value) {
      return (GetWallet) super.set(parameterName, value);
    }

    @Key
    private String playerId;

    @Key
    private String email;

  }

  /**
   * Create a request for the method "putWallet".
   *
   * @param content the {@link com.quatelio.wallet.model.TransactionBatch}
   * @return the request
   */
  public PutWallet putWallet(TransactionBatch content) throws IOException {
    PutWallet result = new PutWallet(content);
    initialize(result);
    return result;
  }

  public class PutWallet extends WalletRequest<Balance> {

    private static final String REST_PATH = "wallet";

    /**
     * Create a request for the method "putWallet".
     *
     * @param content the {@link com.quatelio.wallet.model.TransactionBatch}
     */
    protected PutWallet(TransactionBatch content) {
      // PUT sends the whole TransactionBatch as the body, to the "wallet" path.
      super(Wallet.this, "PUT", REST_PATH, content, Balance.class);
    }

    @Override
    public PutWallet set(String parameterName, Object value) {
      return (PutWallet) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link Wallet}.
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
      // The final false turns off the legacy "data" wrapper, so JSON bodies are read and written
      // as bare objects.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // The batch path is resolved against the root URL.
      setBatchPath("batch");
    }

    /** Builds a new instance of {@link Wallet}. */
    public Wallet buildWallet() {
      return new Wallet(this);
    }

    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setServicePath(String value) {
      return (Builder) super.setServicePath(value);
    }

    @Override
    public Wallet build() {
      return buildWallet();
    }
  }
}
