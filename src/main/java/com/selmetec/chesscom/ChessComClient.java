/*
 * Talks to the chess server's REST API through one OkHttp client, turning each call into an HTTP
 * request and each reply into a Jackson-mapped response object. Requests that create seeks, log
 * in, list a user's games or submit moves are signed: the form body is serialized to text and
 * hashed together with the method, path and the key from ChessComSettings. The result is sent as
 * the "signed" query parameter. Callers get the single instance through getInstance and pass the
 * token returned by login into the other calls. Most calls return null or zero on a non-success
 * status, while login throws instead.
 */
package com.selmetec.chesscom;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParser;
import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;
import com.selmetec.chesscom.pojo.ErrorResponse;
import com.selmetec.chesscom.pojo.GameDataResponse;
import com.selmetec.chesscom.pojo.LoginResponse;
import com.selmetec.pojo.GameInfo;
import com.selmetec.pojo.Seek;

import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.jetty.http.HttpMethod;

public class ChessComClient {

    private OkHttpClient httpClient;
    /**
     * Shared Jackson mapper that parses every JSON reply here except the activity lookup, which
     * uses Gson.
     */
    ObjectMapper mapper = new ObjectMapper();

    /**
     * Created by getInstance on first use and reused afterwards; the constructor is private, so
     * getInstance is the only way to obtain a client.
     */
    private static ChessComClient instance;
    private ChessComClient(){
        initClient();
    }

    /**
     * Concatenates method, path, body (left out when null) and key, hashes the UTF-8 bytes with
     * SHA-1 and returns the 40-character lowercase hex digest. Example: a POST to
     * "/v1/users/login" with body "usernameOrEmail=a&password=b&deviceId=c" hashes
     * "POST/v1/users/loginusernameOrEmail=a&password=b&deviceId=c" followed by the key. Changing
     * the concatenation order changes every signature produced.
     */
    public static String hashRequest(String method, String relativeToRootPath, String body) {

        String hashPattern = body != null ? method + relativeToRootPath + body + ChessComSettings.getKey() : method + relativeToRootPath + ChessComSettings.getKey();
        char[] chars = Hex.encodeHex(DigestUtils.sha1(hashPattern));
        String hash = new String(chars);
        System.out.println("hash " + hash);

        return hash;
    }

    /**
     * The value sent is "SelmeTec1.0-" followed by the 40 hex digits.
     */
    private static String prefixVersion(String data){
        return "SelmeTec1.0-" + data;
    }

    /**
     * Returns the body text for any status code, including errors, so a caller cannot tell success
     * from failure by the result alone.
     */
    private String execute2(Request request) throws IOException {
        Response response = httpClient.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Every URL starts from the "api." subdomain of the configured host, passed through
     * NetworkHelper.resolveUrl; addPathSegments later splits the appended path on '/'.
     */
    private HttpUrl.Builder newUrlBuilder(){
        HttpUrl.Builder builder = HttpUrl.get(NetworkHelper.resolveUrl("https://api." + ChessComSettings.getHost() + "/")).newBuilder();
        return builder;
    }

    /**
     * Later calls return the same object, so all requests share one OkHttp client and its
     * connection pool.
     */
    public static ChessComClient getInstance(){
        if(instance == null){
            instance = new ChessComClient();
        }
        return instance;
    }

    /**
     * Takes the path without its leading slash, so "v1/games/seeks" is hashed as
     * "/v1/games/seeks". The path may carry a query string, as in getCurrentGames, and method is
     * the HTTP verb name such as "POST".
     */
    public static String signRequest(String body, String uri, String method) throws IOException {
        String signature = hashRequest(method, "/" + uri, body);
        return prefixVersion(signature);
    }

    /**
     * Writes the body into an in-memory buffer and reads it back as UTF-8, giving the form-encoded
     * text, e.g. "daysPerMove=1&userPosition=1&loginToken=t". The signature is therefore computed
     * over the same encoding the body is sent in.
     */
    public static String bodyToString(RequestBody body) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    /**
     * Thrown by login on a non-success status; its message is taken from the ErrorResponse parsed
     * out of the reply.
     */
    public static class LoginException extends Exception{

        public LoginException(String  message){
            super(message);
        }
    }

    private void logRequest(String msg){
    }

    /**
     * Posts a correspondence seek and returns the parsed ChallengeResponse on a success status, or
     * null otherwise. The body is read before the status check, so the response is consumed either
     * way.
     */
    public ChallengeResponse postSeek(Seek seek, String loginToken) throws URISyntaxException, IOException {
        HttpUrl.Builder urlBuilder = newUrlBuilder();
        String uri = "v1/games/seeks";
        urlBuilder.addPathSegments(uri);

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("daysPerMove", String.valueOf(seek.time.numOfDays));
        // With no opponent the field is left out of the form, so the seek is open and the
        // signature covers only the fields present.
        if (seek.opponent != null)
            bodyBuilder.add("opponent", seek.opponent);

        // The numeric color goes out as userPosition, e.g. 1 from
        // ChessComController.createSeekRequest.
        bodyBuilder.add("userPosition", String.valueOf(seek.color));
        bodyBuilder.add("loginToken", loginToken);

        FormBody requestBody = bodyBuilder.build();

        // Must follow the last add: the built body is serialized here, and the same requestBody
        // object is posted below, so the signed text and the sent body match.
        String body = bodyToString(requestBody);
        String hashed = signRequest(body, uri, HttpMethod.POST.name());

        urlBuilder.addQueryParameter("signed", hashed);
        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        Response response = httpClient.newCall(request).execute();

        String responseText = response.body().string();

        if (response.isSuccessful() ) {
            return mapper.readValue(responseText, ChallengeResponse.class);
        }

        return null;
    }

    /**
     * Lists the user's current games, with the token as a query parameter; returns null for a
     * non-success status or a missing body.
     */
    public AllGamesResponse getCurrentGames(String loginToken) throws URISyntaxException, IOException {
        HttpUrl.Builder builder = newUrlBuilder();
        String uri = "v1/games/current";
        builder.addPathSegments(uri);

        builder.addQueryParameter("loginToken", loginToken);
        // The hashed path includes the query string, "v1/games/current?loginToken=" plus the raw
        // token, and there is no body, so the token enters the hash through the path.
        String authentication = signRequest(null, uri + "?loginToken=" + loginToken, HttpMethod.GET.name());

        builder.addQueryParameter("signed", authentication);
        HttpUrl url = builder.build();

        Request request = new Request.Builder().url(url).build();
        Response response = httpClient.newCall(request).execute();

        AllGamesResponse allGamesResponse = null;
        if (response.isSuccessful() && response.body() != null) {
            allGamesResponse = mapper.readValue(response.body().string(), AllGamesResponse.class);
        }

        return allGamesResponse;
    }

    /**
     * Fetches one game's data without a signature; returns null on a non-success status.
     */
    public GameDataResponse getGame(String gameId, String loginToken) throws IOException {
        HttpUrl.Builder builder = newUrlBuilder();
        builder.addPathSegments(String.format("v1/games/%s", gameId));
        builder.addQueryParameter("loginToken", loginToken);

        HttpUrl url = builder.build();
        Request request = new Request.Builder().url(url).build();
        Response response = httpClient.newCall(request).execute();

        GameDataResponse gameDataResponse = null;
        if (response.isSuccessful()) {
            String res = response.body().string();
            gameDataResponse = mapper.readValue(res, GameDataResponse.class);
        }
        return gameDataResponse;
    }

    /**
     * Reads the "last_activity" field of the game's JSON with Gson and returns it as an int. No
     * token or signature is sent, and 0 is returned on a non-success status or a missing body.
     */
    public int getGameActivity(String gameId) throws URISyntaxException, IOException{
        HttpUrl.Builder builder = newUrlBuilder();
        builder.addPathSegments(String.format("int/game/%s", gameId));
        HttpUrl url = builder.build();

        Request request = new Request.Builder().url(url).build();
        Response response = httpClient.newCall(request).execute();

        int lastActivity = 0;
        if(response.isSuccessful() && response.body() != null){
            lastActivity = new JsonParser().parse(response.body().string()).getAsJsonObject().get("last_activity").getAsInt();
        }

        return lastActivity;
    }

    /**
     * Package-private so the OkHttp client can be replaced; the constructor calls it once.
     */
    void initClient(){
        this.httpClient = new OkHttpClient();
    }

    /**
     * Logs in with the form fields usernameOrEmail, password and deviceId, signed like the other
     * POSTs. On a success status the reply is parsed as LoginResponse; on any other status it is
     * parsed as ErrorResponse and its message is thrown as a LoginException.
     */
    public LoginResponse login(String usernameOrEmail, String password, String hexEncodedDeviceId, String key) throws URISyntaxException, IOException, LoginException {
        HttpUrl.Builder urlBuilder = newUrlBuilder();
        String uri = "v1/users/login";
        urlBuilder.addPathSegments(uri);

        FormBody requestBody = new FormBody.Builder()
                .add("usernameOrEmail", usernameOrEmail)
                .add("password", password)
                .add("deviceId",hexEncodedDeviceId)
                .build();
        String body = bodyToString(requestBody);
        String signature = signRequest(body, uri, HttpMethod.POST.name());
        urlBuilder.addQueryParameter("signed", signature);

        HttpUrl url = urlBuilder.build();
        logRequest("login: http url " + url + " signed " + signature);

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response httpResponse = httpClient.newCall(request).execute();
        String response = httpResponse.body().string();

        // The body text was read once above because both branches parse it, and a response body
        // can be consumed only once.
        if (!httpResponse.isSuccessful()) {
            String error = mapper.readValue(response, ErrorResponse.class).getMessage();
            throw new LoginException(error);
        }
        LoginResponse loginResponse = mapper.readValue(response, LoginResponse.class);
        return loginResponse;
    }

    /**
     * Sends a signed PUT to v1/games/{gameId}/actions with command SUBMIT, the game's timestamp
     * and one caller-chosen field, e.g. propName "newMove" from ChessComController.sendMove.
     * Returns the raw reply text for any status.
     */
    public String submitMove(GameInfo.ChessComGameInfo gameInfo, String loginToken, String propName, String propValue) throws URISyntaxException, IOException {
        HttpUrl.Builder builder = newUrlBuilder();
        builder.addPathSegments(String.format("v1/games/%s/actions", gameInfo.gameId));

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("loginToken", loginToken);
        bodyBuilder.add("command", "SUBMIT");
        bodyBuilder.add("timestamp", gameInfo.gameTimeStamp);
        bodyBuilder.add(propName, propValue);

        FormBody body = bodyBuilder.build();

        // The path is formatted again here rather than reused, so both format strings must stay
        // identical for the signed path to equal the requested one.
        String hashed = signRequest(bodyToString(body), String.format("v1/games/%s/actions", gameInfo.gameId), HttpMethod.PUT.name());
        builder.addQueryParameter("signed", hashed);

        Request request = new Request.Builder().url(builder.build()).put(body).build();
        String response = execute2(request);

        return response;
    }

}
