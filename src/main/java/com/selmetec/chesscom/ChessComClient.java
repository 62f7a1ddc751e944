package com.selmetec.chesscom;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.q;
import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;
import com.selmetec.chesscom.pojo.ErrorResponse;
import com.selmetec.chesscom.pojo.GameDataResponse;
import com.selmetec.chesscom.pojo.LoginResponse;
import com.selmetec.pojo.GameInfo;
import com.selmetec.pojo.Seek;

import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.a0;
import okhttp3.b0;
import okhttp3.p;
import okhttp3.s;
import okhttp3.w;
import okhttp3.z;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.jetty.http.f;

public class ChessComClient {

    private w httpClient;
    ObjectMapper mapper = new ObjectMapper();

    private static ChessComClient instance;
    private ChessComClient(){
        initClient();
    }

    public static String hashRequest(String method, String relativeToRootPath, String body) {

        String hashPattern = body != null ? method + relativeToRootPath + body + ChessComSettings.getKey() : method + relativeToRootPath + ChessComSettings.getKey();
        char[] chars = Hex.encodeHex(DigestUtils.sha1(hashPattern));
        String hash = new String(chars);
        System.out.println("hash " + hash);

        return hash;
    }

    private static String prefixVersion(String data){
        return "SelmeTec1.0-" + data;
    }

    private String execute2(z request) throws IOException {
        b0 response = httpClient.b(request).execute();
        return response.c().s();
    }

    private s.a newUrlBuilder(){
        s.a builder = new s.a();
        builder.v("https").i("api." + ChessComSettings.getHost());
        return builder;
    }

    public static ChessComClient getInstance(){
        if(instance == null){
            instance = new ChessComClient();
        }
        return instance;
    }

    public static String signRequest(String body, String uri, String method) throws IOException {
        String signature = hashRequest(method, "/" + uri, body);
        return prefixVersion(signature);
    }

    public static String bodyToString(a0 body) throws IOException {
        okio.c buffer = new okio.c();
        body.g(buffer);
        return buffer.Z();
    }

    public static class LoginException extends Exception{

        public LoginException(String  message){
            super(message);
        }
    }

    private void logRequest(String msg){
    }

    public ChallengeResponse postSeek(Seek seek, String loginToken) throws URISyntaxException, IOException {
        s.a urlBuilder = newUrlBuilder();
        String uri = "v1/games/seeks";
        urlBuilder.b(uri);

        p.a bodyBuilder = new p.a();
        bodyBuilder.a("daysPerMove", String.valueOf(seek.time.numOfDays));
        if (seek.opponent != null)
            bodyBuilder.a("opponent", seek.opponent);

        bodyBuilder.a("userPosition", String.valueOf(seek.color));
        bodyBuilder.a("loginToken", loginToken);

        p requestBody = bodyBuilder.c();

        String body = bodyToString(requestBody);
        String hashed = signRequest(body, uri, f.POST.name());

        urlBuilder.d("signed", hashed);
        s url = urlBuilder.e();

        z request = new z.a().k(url).f(requestBody).b();
        b0 response = httpClient.b(request).execute();

        String str = response.c().s();

        if (response.i() ) {
            ChallengeResponse challengeResponse = mapper.readValue(str, ChallengeResponse.class);
            return challengeResponse;
        }

        return null;
    }

    public AllGamesResponse getCurrentGames(String loginToken) throws URISyntaxException, IOException {
        s.a builder = newUrlBuilder();
        String uri = "v1/games/current";
        builder.b(uri);

        builder.d("loginToken", loginToken);
        String authentication = signRequest(null, uri + "?loginToken=" + loginToken, f.GET.name());

        builder.d("signed", authentication);
        s url = builder.e();

        z request = new z.a().k(url).b();
        b0 response = httpClient.b(request).execute();

        AllGamesResponse allGamesResponse = null;
        if (response.i() && response.c() != null) {
            allGamesResponse = mapper.readValue(response.c().s(), AllGamesResponse.class);
        }

        return allGamesResponse;
    }

    public GameDataResponse getGame(String gameId, String loginToken) throws IOException {
        s.a builder = newUrlBuilder();
        builder.b(String.format("v1/games/%s", gameId));
        builder.d("loginToken", loginToken);

        s url = builder.e();
        z request = new z.a().k(url).b();
        b0 response = httpClient.b(request).execute();

        GameDataResponse gameDataResponse = null;
        if (response.i()) {
            String res = response.c().s();
            gameDataResponse = mapper.readValue(res, GameDataResponse.class);
        }
        return gameDataResponse;
    }

    public int getGameActivity(String gameId) throws URISyntaxException, IOException{
        s.a builder = newUrlBuilder();
        builder.b(String.format("int/game/%s", gameId));
        s url = builder.e();

        z request = new z.a().k(url).b();
        b0 response = httpClient.b(request).execute();

        int lastActivity = 0;
        if(response.i() && response.c() != null){
            lastActivity = new q().a(response.c().s()).d().t("last_activity").b();
        }

        return lastActivity;
    }

    void initClient(){
        this.httpClient = new w();
    }

    public LoginResponse login(String usernameOrEmail, String password, String hexEncodedDeviceId, String key) throws URISyntaxException, IOException, LoginException {
        s.a urlBuilder = newUrlBuilder();
        String uri = "v1/users/login";
        urlBuilder.b(uri);

        p requestBody = new p.a()
                .a("usernameOrEmail", usernameOrEmail)
                .a("password", password)
                .a("deviceId",hexEncodedDeviceId)
                .c();
        String body = bodyToString(requestBody);
        String signature = signRequest(body, uri, f.POST.name());
        urlBuilder.d("signed", signature);

        s url = urlBuilder.e();
        logRequest("login: http url " + url + " signed " + signature);

        z request = new z.a().k(url).f(requestBody).b();

        b0 httpResponse = httpClient.b(request).execute();
        String response = httpResponse.c().s();

        if (!httpResponse.i()) {
            String error = mapper.readValue(response, ErrorResponse.class).getMessage();
            throw new LoginException(error);
        }
        LoginResponse loginResponse = mapper.readValue(response, LoginResponse.class);
        return loginResponse;
    }

    public String submitMove(GameInfo.ChessComGameInfo gameInfo, String loginToken, String propName, String propValue) throws URISyntaxException, IOException {
        s.a builder = newUrlBuilder();
        builder.b(String.format("v1/games/%s/actions", gameInfo.gameId));

        p.a bodyBuilder = new p.a();
        bodyBuilder.a("loginToken", loginToken);
        bodyBuilder.a("command", "SUBMIT");
        bodyBuilder.a("timestamp", gameInfo.gameTimeStamp);
        bodyBuilder.a(propName, propValue);

        p body = bodyBuilder.c();

        String hashed = signRequest(bodyToString(body), String.format("v1/games/%s/actions", gameInfo.gameId), f.POST.name());
        builder.d("signed", hashed);

        z request = new z.a().k(builder.e()).g(body).b();
        String response = execute2(request);

        return response;
    }

}
