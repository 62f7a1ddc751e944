/*
 * Uploads a player's profile changes, with an optional photo, to an image-upload endpoint and
 * returns the stored player updated with them. uploadPhoto encodes the bitmap as Base64 PNG, sends
 * the profile fields as query parameters of a POST and writes the encoded photo as the body. On
 * HTTP 200 it merges the sent fields into the player loaded from storage. onPostExecute then calls
 * onSuccess with that player, or onFailure when the result is null, on the main thread.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class ProfileUploadTask extends AsyncTask<Void, Void, Player> {
    private Bitmap photo;
    private final Player player;
    private final String dateOfBirth;
    private final Context context;
    private PhotoUploadCallback callback;

    public ProfileUploadTask(Bitmap photo, Player player, String dateOfBirth, Context context, PhotoUploadCallback callback) {
        this.photo = photo;
        this.player = player;
        this.dateOfBirth = dateOfBirth;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns null without any request when there is no photo, no user name and no display name.
     * It also returns null on a non-200 reply or on any exception inside the request block.
     */
    private Player uploadPhoto() throws IOException {
        String photoPath = null;
        String photoEncoded = null;
        if (photo != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The upload file name is the
            // player id plus .png, so each player has one fixed photo name.
            photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            photoEncoded = com.google.api.client.util.Base64.encodeBase64String(photoBytes);
            Random random = new Random();

            photoPath = player.getPlayerId() + ".png";
        }

        // At least one of these must be present, or no request is made at all.
        if (photoPath != null || player.getUserName() != null || player.getDisplayName() != null) {
            String urlString = null;
            Uri.Builder builder = (new Uri.Builder()).
                    scheme("https").
                    authority(NetworkHelper.getAppspotHost()).
                    appendPath("api").
                    appendPath("imageupload");
            // Each optional field becomes a query parameter only when it is set; playerid is
            // always added.
            if (photoPath != null)
                builder.appendQueryParameter("filename", photoPath);

            if (player.getUserName() != null)
                builder.appendQueryParameter("username", player.getUserName());

            if (player.getDisplayName() != null)
                builder.appendQueryParameter("displayname", player.getDisplayName());

            if (player.getAge() != null)
                builder.appendQueryParameter("age", String.valueOf(player.getAge()));

            if (player.getCountry() != null)
                builder.appendQueryParameter("country", player.getCountry());

            if (dateOfBirth != null)
                builder.appendQueryParameter("dob", dateOfBirth);

            builder.appendQueryParameter("playerid", player.getPlayerId());
            urlString = builder.build().toString();
            URL url = new URL(NetworkHelper.resolveUrl(urlString));
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "SOA/6.0.13");
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                OutputStream os = null;
                // A body is written only when there is a photo; otherwise the POST carries the
                // fields in the query string alone. Base64 text is ASCII, so its byte count
                // matches the UTF-8 bytes that are written.
                if (photoEncoded != null) {
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(photoEncoded.getBytes().length));
                    os = new BufferedOutputStream(urlConnection.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(photoEncoded);
                    writer.flush();
                    writer.close();
                }
                // Reading the response code sends the request and waits for the reply.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The update starts from the player in local storage, not from the passed
                    // player, so any field that was not sent keeps its stored value. The photo URL
                    // is built from the same host and file name used for the upload.
                    Player p = ChessAppUtils.loadPlayer(context);
                    if (photo != null)
                        p.setPhotoUrl(NetworkHelper.resolveUrl("https://storage.googleapis.com/" + NetworkHelper.getAppspotHost() + "/images/" + photoPath));
                    if (player.getDisplayName() != null)
                        p.setDisplayName(player.getDisplayName());
                    if (player.getUserName() != null)
                        p.setUserName(player.getUserName());
                    if (player.getAge() != null)
                        p.setAge(player.getAge());
                    if (player.getCountry() != null)
                        p.setCountry(player.getCountry());
                    return p;
                } else {
                    if (os != null)
                        os.close();
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                // a failed upload ends in the null result below
            } finally {
                // Runs on every exit, including the early return of p.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected Player doInBackground(Void... voids) {
        try {
            // Only the URL construction outside the inner try can throw IOException here, and that
            // ends in a null result as well.
            return uploadPhoto();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Player updatedPlayer) {
        if (updatedPlayer != null) {
            callback.onSuccess(updatedPlayer);
        } else {
            callback.onFailure(context);
        }
    }

    /**
     * Both methods are called on the main thread from onPostExecute.
     */
    public interface PhotoUploadCallback {
        void onSuccess(Player player);

        void onFailure(Context context);
    }
}
