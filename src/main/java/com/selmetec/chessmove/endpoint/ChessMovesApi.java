/*
 * Sends requests to a chess-moves HTTP API and returns or prints the server's text reply. Each
 * endpoint method builds a URL from a fixed path plus its arguments, turns any model object into
 * JSON with Gson, and passes everything through request to sendRequest, which performs the
 * blocking HttpURLConnection exchange. The endpoint methods print the body and the reply to
 * standard output and keep nothing, so all state is local to each call. Any IOException reaches
 * the caller; the task classes in this package make these calls from doInBackground, off the main
 * thread.
 */
package com.selmetec.chessmove.endpoint;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.google.gson.Gson;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.chessmove.pojo.CMGameState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class ChessMovesApi {

    /**
     * Reads the stream line by line with the platform default charset and adds "\n" after every
     * line. The reader, and with it the stream, is closed in every case. An IOException partway
     * through prints a stack trace and returns whatever was read before it, so this method never
     * throws.
     */
    public static String readAll(InputStream inputStream){
        BufferedReader bufferedReader;
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuffer = new StringBuilder();
        String current;

        try {
            while ((current = bufferedReader.readLine()) != null){
                stringBuffer.append(current+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The trim drops the newline added after the last line, along with any whitespace at
        // either end: "a\nb\n" becomes "a\nb", and an empty stream gives "".
        return stringBuffer.toString().trim();
    }

    /**
     * Gson reads the fields directly, so the JSON keys match CMChallenge's field names, and by
     * default fields holding null are left out of the JSON. The POST reply is only printed.
     */
    public static void matchOver(CMChallenge challenge) throws IOException {

        String body = new Gson().toJson(challenge);
        System.out.println("body: "+body);

        String responce = request("https://api.example/_ah/api/chessmoves/v1/matchOver/"
                + "YOUR_API_KEY?prettyPrint=false", body, "application/json", "POST");

        System.out.println("startChallenge: responce + "+responce);

    }


    /**
     * Same as sendRequest, but no Authorization header is set.
     */
    public static String request(String url, String data, String contentType, String method) throws IOException {
        return sendRequest(url, data, contentType, null, method);
    }

    /**
     * Returns the full reply body with '\n' after each line, untrimmed, unlike readAll. The body
     * is written before the reply is read, so an empty data string still sends an empty body.
     */
    public static String sendRequest(String url, String data, String contentType, String authorization, String method) throws IOException {
        HttpURLConnection connection = null;
        StringBuffer result = new StringBuffer();
        try {
            URL urlObj = new URL(NetworkHelper.resolveUrl(url));
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            connection.setRequestProperty("Content-Type", contentType);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // The body is encoded as UTF-8, and the response below is decoded as UTF-8 as well.
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), Charset.forName("UTF-8"));
            wr.write(data);
            // Closing the writer flushes the body, and must happen before getInputStream reads the
            // reply.
            wr.close();

            // HttpURLConnection throws IOException here when the status is 400 or above, which
            // sends control to the catch below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // drain the error stream, if the server sent one
            if (connection != null) {
                // The text read from the error stream is not kept. The same IOException is then
                // rethrown, so the caller's retry or error handling still runs.
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    ChessMovesApi.readAll(errorStream);
                }
            }
            throw e;
        } finally {
            // This runs on both success and failure, so the connection is released even when the
            // exception is rethrown.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * All four arguments go into the URL path in order, and the body is the empty string. For
     * example, gameid "abc", moveCount 12, lastMove "m" and playerIndex 1 give
     * ".../hasOfferedDraw/abc/12/m/1/" followed by the key segment.
     */
    public static void hasOfferedDraw(String gameid,int moveCount,String lastMove,int playerIndex) throws IOException {

        String responce = request("https://api.example/_ah/api/chessmoves/v1/hasOfferedDraw/"
                + gameid + "/"+moveCount+"/"+lastMove+"/"+playerIndex+"/YOUR_API_KEY?prettyPrint=false","", "application/json", "POST");
        System.out.println("startChallenge: responce + "+responce);

    }

    /**
     * Works like matchOver but posts to the startChallenge path.
     */
    public static void startChallenge(CMChallenge challenge) throws IOException {

        String body = new Gson().toJson(challenge);
        System.out.println("body: "+body);

        String responce = request("https://api.example/_ah/api/chessmoves/v1/startChallenge/"
                + "YOUR_API_KEY?prettyPrint=false", body, "application/json", "POST");

        System.out.println("startChallenge: responce + "+responce);

    }

    /**
     * The game id goes in the path, and the game state is sent as the JSON body with PUT rather
     * than POST.
     */
    public static void voidGame(String gameId, CMGameState gameState) throws IOException {

        String urlStr = "https://api.example/_ah/api/chessmoves/v1/void/"
                + gameId + "/YOUR_API_KEY?prettyPrint=false";
        String body = new Gson().toJson(gameState);
        System.out.println("body: "+body);
        String responce = request(urlStr, body, "application/json", "PUT");
        System.out.println("startChallenge: responce + "+responce);

    }

}
