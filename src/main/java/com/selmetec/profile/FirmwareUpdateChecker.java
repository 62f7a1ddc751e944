/*
 * Reads UART data broadcasts, joins the chunks into frames that end in "*", and sorts them. Frames
 * starting with "29S#" or "29P#" go into lists. Any other frame goes to battery parsing unless it
 * starts with "29", in which case it is dropped. When the count of S frames since the last P frame
 * reaches three, it reports one or several devices through UpdateCallback and sets
 * MainActivity.sessionCounter. Separately, requestUpdateInfo queries a firmware server with
 * Volley, turns the JSON reply into a ProUpdate, can block on a SKU mismatch, and reports through
 * the same callback. The shared hasUpdate field links the two paths, because the HTTP reply copies
 * whatever value the UART path last left in it. registerReceiver must be called before any UART
 * data is seen.
 */
package com.selmetec.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.BatteryMonitor;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.squareoffpro.ProUpdate;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateChecker {

    private static final String REQUEST_TAG = "a";
    private final Context context;
    ProUpdate updateInfo;
    private String buffer = "";
    /**
     * Frame bodies with the prefix and the trailing "*" removed, one list per prefix.
     */
    private ArrayList<String> sEntries = new ArrayList<>();
    private ArrayList<String> pEntries = new ArrayList<>();
    /**
     * Counts S frames since the last P frame. A P frame resets it to zero.
     */
    private int sCount = 0;
    public String newFirmwareUrl = null;
    public boolean hasUpdate = false;

    private RequestQueue requestQueue;
    public FirmwareUpdateChecker(Context context, UpdateCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    private final UpdateCallback listener;

    public interface UpdateCallback {
        void onSingleDevice();

        void onMultipleDevices();

        void onUpdateAvailable(String url, String message);

        void onNoUpdate(String version, String message);

        void onRequestError();

        void onSkuMismatch(String sku_server);
    }

    /**
     * Each trimmed chunk is appended, and the buffer is processed once it ends with "*". A chunk
     * that is exactly "29S#" or "29P#" restarts the buffer and drops any earlier partial data. For
     * example, "xx" followed by "29S#" leaves "29S#", and a later "abc*" completes the frame
     * "29S#abc*".
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                if (data != null) {
                    final String trimmed = data.trim();
                    buffer = buffer + trimmed;
                    if (buffer.endsWith("*")) {
                        processBuffer();
                    } else if (trimmed.equals("29S#") || trimmed.equals("29P#")) {
                        //start new buffer
                        buffer = trimmed;
                    }
                }
            }
        }
    };

    /**
     * Example: "29S#abc*" raises sCount, and replace() strips the prefix to leave "abc*". Its
     * length of 4 is more than 2, so the last character is cut and "abc" is stored. "29S#a*"
     * leaves "a*", which is too short to store but is still counted.
     */
    private void processBuffer() {
        // A frame of two characters or fewer goes to battery parsing, as does any frame not
        // starting with "29". A frame starting with "29" but with neither prefix matches no branch
        // and is only cleared.
        if (buffer.length() > 2 && buffer.startsWith("29")) {
            if (buffer.startsWith("29P#")) {
                sCount = 0;
                buffer = buffer.replace("29P#", "");
                if (buffer.length() > 2) {
                    buffer = buffer.substring(0, buffer.length() - 1);
                    pEntries.add(buffer);
                }
            } else if (buffer.startsWith("29S#")) {
                sCount++;
                buffer = buffer.replace("29S#", "");

                if (buffer.length() > 2) {
                    buffer = buffer.substring(0, buffer.length() - 1);
                    sEntries.add(buffer);
                }
            }
        } else {
            //check for battery
            int percentage = BatteryMonitor.getInstance().parseBatteryMessage(buffer);
            // Zero means no battery reading was found. A nonzero percentage is also written to the
            // UART service's scanPeriod.
            if (percentage != 0) {
                BleConnectionManager.getInstance().getUartService().scanPeriod = percentage;
                //notify battery listener
                BatteryMonitor.getInstance().notifyListener(percentage);
            }
        }
        //clear buffer
        buffer = "";

        // Dispatches only when the count is exactly three, so a fourth or later S frame before the
        // next P frame triggers nothing.
        if (sCount == 3) {
            dispatchResult();
        }
    }

    /**
     * hasUpdate is recomputed from the stored S entries on each dispatch, and is true when any S
     * entry is stored. sessionCounter becomes 1 in that case and 0 otherwise.
     */
    private void dispatchResult() {
        hasUpdate = false;
        if (sEntries.size() > 0) {
            hasUpdate = true;
        }
        if (sEntries.size() > 1) {
            hasUpdate = true;
        }
        if (sEntries.size() > 2) {
            hasUpdate = true;
        }

        if (!hasUpdate) {
            //single device
            MainActivity.sessionCounter = 0;
            listener.onSingleDevice();
        } else {
            //multiple device
            MainActivity.sessionCounter = 1;
            listener.onMultipleDevices();
        }
    }

    public void checkForUpdate(final String boradId, String version, String board_type, final String hw_Version, String player_id, String app_version) {

        requestUpdateInfo(boradId, version, board_type, hw_Version, player_id, app_version);
    }

    /**
     * Clears only the S entries. pEntries and sCount keep their values. The method always returns
     * false.
     */
    public boolean requestWifiRead() {
        sEntries.clear();
        CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCommand(CommandBase.WifiCommand.read_wifi);
        return false;
    }

    /**
     * Both getters return null when the preference was never stored.
     */
    public String getVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("version", null);
    }

    /**
     * Wraps the URL as a board command. For example, "abc" becomes "2#abc*".
     */
    String formatCommand(String url) {
        //sending firmware request
        StringBuffer buffer = new StringBuffer();
        buffer.append("2#");
        buffer.append(url);
        buffer.append("*");
        return buffer.toString();
    }

    public String getHwVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("hwversion", null);
    }

    public ProUpdate getUpdateInfo() {
        return updateInfo;
    }

    public void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        if (requestQueue!=null){
            requestQueue.cancelAll(REQUEST_TAG);
        }
    }

    public void requestUpdateInfo(final String boardId, final String version, final String boardType, final String hw_Version, final String playerId, final String app_version) {
        // The queue is built on the first call and reused. Its requests carry no tag, so
        // unregisterReceiver's cancelAll leaves a running check to answer.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // The seven %s placeholders are filled in this order: board type, board id, version,
        // environment, player id, app version, hardware version. The format arguments below follow
        // the same order.
        String url = "https://firmware.example/fetchUpdateTest?requestFrom=app&app_os=android&boardtype=%s&mac_id=%s&currentFW=%s&boardEnvironment=%s&player_id=%s&app_version=%s&hw_version=%s";

        String environment = NetworkHelper.getEnvironment();

        String url2 = NetworkHelper.resolveUrl(String.format(url, boardType, boardId, version, environment, playerId, app_version, hw_Version));
        ChessAppUtils.sendBleMessage("start request url = " + url2);
        StringRequest stringRequest = new StringRequest(
                0, url2, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // A null response produces no callback at all.
                if (response != null) {
                    try {
                        ChessAppUtils.sendBleMessage("request responce = " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // getString and getBoolean throw on a missing key, so a response lacking
                        // any of these five fields is reported as a request error. actualSku
                        // alone is optional.
                        String newFirmwareUrl = jsonObject.getString("newFWURL");
                        boolean updateAvailable = jsonObject.getBoolean("updateAvailable");
                        String updateDescription = jsonObject.getString("fw_description");
                        String currentFWVersion = jsonObject.getString("currentFWVersion");
                        String newFWVersion = jsonObject.getString("newFWVersion");
                        String actualSku = null;
                        if (jsonObject.has("actualSku")) {
                            actualSku = jsonObject.getString("actualSku");
                        }

                        updateInfo = new ProUpdate();
                        updateInfo.description = updateDescription;
                        updateInfo.newFwUrl = newFirmwareUrl;
                        updateInfo.oldVersion = currentFWVersion;
                        updateInfo.newVersion = newFWVersion;
                        // wifiCred comes from the UART entries, not from the server's
                        // updateAvailable.
                        updateInfo.wifiCred = hasUpdate?1:0;

                        //check for sku mismatch
                        boolean proceedUpdate = true;
                        // The check runs only when the remote flag is on, a SKU is present and is
                        // not the text "null", and boardType is set. Only the SKU is lowercased
                        // before the contains test. For example, SKU "ABC-NEO" with board type
                        // "neo" passes as "abc-neo". With board type "swap" it fails, so
                        // onSkuMismatch fires and no other callback follows.
                        if (RemoteConfigHelper.isBoardSkuMismatchCheckEnabled() && actualSku != null && !actualSku.equals("null")&&boardType!=null) {
                            if (!actualSku.toLowerCase().contains(boardType)) {
                                //firmware device mismatch don't call updates
                                if ((boardType.contains("swap") || (boardType.contains("neo")))) {
                                    proceedUpdate = false;
                                    listener.onSkuMismatch(actualSku);
                                }
                            }
                        }

                        if (proceedUpdate) {
                            //check for update
                            if (updateAvailable) {

                                // The public field keeps the raw URL, while the listener gets it
                                // already wrapped by formatCommand.
                                FirmwareUpdateChecker.this.newFirmwareUrl = newFirmwareUrl;
                                listener.onUpdateAvailable(formatCommand(newFirmwareUrl), updateDescription);

                            } else {
                                listener.onNoUpdate(currentFWVersion, "1");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ChessAppUtils.sendBleMessage("request responce = " + response);
                        listener.onRequestError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures reach the same callback as a JSON parse failure.
                listener.onRequestError();
                ChessAppUtils.sendBleMessage("request responce error = " + error.getLocalizedMessage());
            }
        });

        // Volley runs the request asynchronously and, by default, delivers the listeners on the
        // main thread.
        requestQueue.add(stringRequest);
    }

}
