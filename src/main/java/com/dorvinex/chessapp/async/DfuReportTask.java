/*
 * Sends one firmware-update status report to a report endpoint as a JSON POST on a background
 * thread. The constructor captures the report fields, doInBackground hands them to postStatus, and
 * postStatus opens the connection, writes the body built by toJson, then reads the response code.
 * Any IOException is printed and swallowed, so the caller gets neither a result nor an error back.
 */
package com.dorvinex.chessapp.async;

import android.os.AsyncTask;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DfuReportTask extends AsyncTask<Void, Void, Void> {

    /**
     * Key names for the JSON body; toJson picks them by index, so this order must line up with the
     * put calls there.
     */
    public static final String[] paramKeys = new String[]{
            "playerid", "app_ver", "fw_ver", "os", "error_code", "reg_token", "hardware_ver", "mac_id"
    };

    private String playerId;
    private String appVersion;
    private String firmwareVersion;
    private int errorCode;
    private String regToken;
    private final String hardwareVersion;
    private final String macId;

    public DfuReportTask(
            String playerId,
            String appVersion,
            String firmwareVersion,
            int errorCode,
            String regToken,
            String hardwareVersion,
            String macId
    ) {
        super();
        this.playerId = playerId;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.errorCode = errorCode;
        this.regToken = regToken;
        this.hardwareVersion = hardwareVersion;
        this.macId = macId;
    }

    /**
     * The literal URL goes through NetworkHelper.resolveUrl, so the address actually contacted
     * depends on that helper.
     */
    private static String getEndpoint() {
        return NetworkHelper.resolveUrl("https://reports.example/api/dfustatus");
    }

    private static String toJson(
            String playerId,
            String appVersion,
            String firmwareVersion,
            int errorCode,
            String regToken,
            String hardwareVersion,
            String macId
    ) {
        // A HashMap is used, so the key order in the JSON text follows hash order, not the order
        // of paramKeys.
        HashMap<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put(paramKeys[0], playerId);
        jsonMap.put(paramKeys[1], appVersion);
        jsonMap.put(paramKeys[2], firmwareVersion);
        // The os entry is the constant 0, not one of the constructor's values.
        jsonMap.put(paramKeys[3], 0);
        jsonMap.put(paramKeys[4], errorCode);
        jsonMap.put(paramKeys[5], regToken);
        jsonMap.put(paramKeys[6], hardwareVersion);
        jsonMap.put(paramKeys[7], macId);

        return new Gson().toJson(jsonMap);
    }

    private static void postStatus(
            String playerId,
            String appVersion,
            String firmwareVersion,
            int errorCode, String regToken, String hardwareVersion, String macId) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(getEndpoint());
            conn = (HttpURLConnection) url.openConnection();
            // setDoOutput(true) must come before getOutputStream; with POST it makes the JSON the
            // request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "SOA/6.0.13");
            OutputStream os = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            // The finally block closes the writer and then the stream even if building or writing
            // the body throws; the flush beforehand pushes the buffered text out.
            try {
                String content = toJson(playerId, appVersion, firmwareVersion, errorCode, regToken, hardwareVersion, macId);

                writer.write(content);
                writer.flush();
            } finally {
                writer.close();
                os.close();
            }
            // Reading the response code waits for the server's reply, which completes the request;
            // the code is only printed.
            int responseCode = conn.getResponseCode();
            System.out.println(responseCode);
            conn.connect();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The connection is released on both the success and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        postStatus(playerId, appVersion, firmwareVersion, errorCode, regToken, hardwareVersion, macId);
        return null;
    }
}
