package com.quatelio.selmetec;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.util.Key;

/**
 * Simple HTTP request using Google Client Library HTTP stack with JSON parsing.
 */
public abstract class SelmeTecRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * content is serialized as the JSON body, and the response is parsed into responseClass;
     * client must be a SelmetecApi.
     */
    public SelmeTecRequest(SelmetecApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * The cast always holds because the constructor accepts only a SelmetecApi client.
     */
    @Override
    public final SelmetecApi getAbstractGoogleClient() {
        return (SelmetecApi) super.getAbstractGoogleClient();
    }

    /**
     * Selector specifying which fields to include in a partial response.
     */
    @Key
    private String fields;

    /**
     * API key.
     */
    @Key
    private String key;

    /**
     * OAuth 2.0 token for the current user.
     */
    @Key("oauth_token")
    private String oauthToken;

    /**
     * Returns response with indentations and line breaks.
     */
    @Key
    private Boolean prettyPrint;

    /**
     * Available to use for quota purposes for server-side applications. Can be any arbitrary string
     * assigned to a user.
     */
    @Key
    private String quotaUser;

    /**
     * IP address of the site where the request originates.
     */
    @Key
    private String userIp;

    @Key
    private String alt;

    /**
     * Narrows the return type so chained set calls keep the request type.
     */
    @Override
    public SelmeTecRequest<T> set(String parameterName, Object value) {
        return (SelmeTecRequest<T>) super.set(parameterName, value);
    }


}
