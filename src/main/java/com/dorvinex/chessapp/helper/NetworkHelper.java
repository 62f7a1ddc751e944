/*
 * Supplies the server URLs the app uses and performs simple HTTP GET and protobuf POST calls.
 * Every URL returned or opened here passes through resolveUrl, so setting baseUrlOverride
 * redirects all of them together.
 */
package com.dorvinex.chessapp.helper;

import android.net.Uri;

import com.dorvinex.common.HttpUtils;
import com.dorvinex.chessmoves.model.Player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class NetworkHelper {

    /**
     * Assembled into keyString once, when the class loads.
     */
    private final static char[] keyChars = new char[]{'A', 'P', 'I', '_', 'K', 'E', 'Y'};
    private static final String keyString = new String(keyChars);

    /**
     * Base URL (e.g. http://127.0.0.1:port) of local stand-in servers; when set, every server URL
     * the app builds goes to it in place of its scheme, host and port. Null in a normal run.
     */
    public static String baseUrlOverride;

    /**
     * The regex replaces a lowercase scheme plus host and port, up to the first "/" or "?", and
     * keeps the path and query. For ws URLs the override's leading "http" becomes "ws", so an
     * https override gives wss. A URL without a scheme is returned unchanged.
     */
    public static String resolveUrl(String url) {
        if (baseUrlOverride == null || url == null) {
            return url;
        }
        String base = url.startsWith("ws") ? baseUrlOverride.replaceFirst("^http", "ws") : baseUrlOverride;
        return url.replaceFirst("^[a-z]+://[^/?]+", base);
    }

    public static String getEnvironment() {
        return "production";
    }
    /**
     * Returns the fixed string built from keyChars. It takes no input and does not vary.
     */
    public static String getConversationId() {
        return keyString;
    }

    public static String getAppspotHost() {
        return "backend.example";
    }

    /**
     * The pid value is left as a %s placeholder for the caller to fill.
     */
    public static String getWebSocketUrl() {
        return resolveUrl("ws://p1.vendor.example:8080/api/sows?pid=%s");
    }

    public static String getServerBaseUrl() {
        return resolveUrl("https://backend.example");
    }

    /**
     * Email and display name are URI-encoded, while the player id and r_plus are inserted as they
     * are.
     */
    public static String getReferralUrl(Player player, String r_plus){
        return resolveUrl("https://vendor.example/refer/refer?player_id=" + player.getPlayerId() + "&email=" + Uri.encode(player.getEmail())
                + "&plus=" + r_plus + "&name=" + Uri.encode(player.getDisplayName()) + "&product_type=gks,kds,pro,swap,neo,black" + "&");
    }

    public static String getLeagueUrl(Player player) {
        return resolveUrl("https://vendor.example/app/league?player_id=" + player.getPlayerId() + "&email=" + Uri.encode(player.getEmail()));

    }

    public static String getLegacyServerUrl() {
        return resolveUrl("http://p1.vendor.example:8080");
    }

    public static String getP1ApiUrl() {
        return resolveUrl("https://p1.vendor.example/api/");
    }

    public static String getApiUrl() {
        return resolveUrl("https://vendor.example/api/");
    }

    /**
     * Returns the body stream only for status 200. Any other status or an IOException yields null.
     * The caller owns the returned stream, and the connection is not disconnected here.
     */
    public static InputStream openUrlStream(String path) {
        try {
            URL url = new URL(resolveUrl(path));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "SOA/6.0.13");
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. A null stream gives null, not an empty
     * array. The stream is left open.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];

        if (inputStream != null) {
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            return buffer.toByteArray();
        }

        return null;
    }

    /**
     * Headers are set only for non-null arguments: responseType becomes Content-Type and
     * responseLang becomes Accept. getInputStream completes the request and throws IOException on
     * an error status, which is rethrown. Other exceptions are swallowed, and the method returns
     * null.
     */
    public static String postToUrl(String urlStr, com.google.protobuf.GeneratedMessageLite pb, String cookie, String responseType, String responseLang) throws MalformedURLException, ProtocolException, IOException {
        String response = null;
        try {
            URL url = new URL(resolveUrl(urlStr));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("User-Agent", "SOA/6.0.13");
            if (responseLang != null) {
                conn.setRequestProperty("Accept", responseLang);
            }
            if (responseType != null) {
                conn.setRequestProperty("Content-Type", responseType);
            }
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }

            OutputStream ostream = conn.getOutputStream();

            pb.writeTo(ostream);

            InputStream istream = conn.getInputStream();

            response = HttpUtils.readStream(istream);

            conn.disconnect();

        } catch (IOException e) {
            throw e;
        } catch (Exception ignored) {
        }
        return response;
    }
}
