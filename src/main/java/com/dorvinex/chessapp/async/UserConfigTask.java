/*
 * Requests the user configuration for the connected board and player, then on the main thread
 * stores its settings and drives the listener. doInBackground builds a query URL from the
 * firmware, hardware and MAC values, plus the player id and country when a player is given. It
 * returns the response text, or null. onPostExecute reads the same text twice: once with Jackson
 * into FirmwareInfo, and once as a JSONObject read key by key. The nested firmware object,
 * together with the board type and GATT state held by BleConnectionManager, decides whether to
 * offer an update dialog or registration.
 */
package com.dorvinex.chessapp.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.AccountChecks;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.HttpUtils;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.positionsetup.PositionUtil;
import com.selmetec.setting.ThemePrefs;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task which fetches the user configuration for the board and player, stores it in
 * the preferences and notifies the listener
 */
public class UserConfigTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final UserConfigListener listener;
    private final Player player;
    private final Activity activity;
    private String fwVersion;
    private String hwVersion;
    private String macId;

    public UserConfigTask(Context context, Activity activity, Player player, String fwVersion, String hwVersion, String macId, UserConfigListener listener) {
        this.context = context;
        this.activity = activity;
        this.player = player;
        this.fwVersion = fwVersion;
        this.hwVersion = hwVersion;
        this.macId = macId;
        this.listener = listener;
    }

    /**
     * Writes every value through one editor, and the final apply is chained to the last put so all
     * earlier puts are included. hasboardupdate is written only when the last scanned board is not
     * a supported board, so for supported boards the stored flag keeps its earlier value. The
     * review link is written only when non-empty. Nothing is written when the context is null.
     */
    private void saveUserConfig(boolean isBoardRegistered, boolean isAmzUser, boolean showBoardCentre,
                                boolean hasBoardUpdate, int amzReviewStatus, String iChessLink, String amzReviewLink, String boardUpdate,
                                String planName) {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("isboardregistered", isBoardRegistered);
            editor.putBoolean("showBoardCentre", showBoardCentre);
            editor.putBoolean("is_amz_user", isAmzUser);
            editor.putInt("amzreviewstatus", amzReviewStatus);
            editor.putString("ichesslink", iChessLink);
            editor.putString("plan_name", planName);
            if(!BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult))
            editor.putBoolean("hasboardupdate", hasBoardUpdate);
            if (amzReviewLink != null && amzReviewLink.length() > 0) {
                editor.putString("amzreviewlink", amzReviewLink);
            }
            // boardUpdate comes from JSONObject.getString, which throws instead of returning null,
            // so toString always has a value here.
            editor.putString("boardupdatedata", boardUpdate.toString()).apply();
        }
    }

    /**
     * An update dialog is offered only when has_update is true, isProBoard and isSwapOrNeoBoard
     * are both false, and GATT is connected. Otherwise, an unregistered board with GATT connected
     * triggers goForRegistration. Example: has_update true on a Pro board that is unregistered and
     * connected leads to registration. A missing key throws JSONException, which is printed, and
     * no callback is made.
     */
    public void handleFirmwareUpdate(JSONObject jsonObject, boolean isRegistered) {
        if (jsonObject != null) {
            try {
                boolean hasUpdate = jsonObject.getBoolean("has_update");
                boolean proBoard = BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult);
                boolean isSwapOrNeo = BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult);
                if (hasUpdate && !proBoard && ! isSwapOrNeo) {
                    // Both keys are read before the connection check, so if either is missing the
                    // method throws even when no dialog would be shown.
                    String message = jsonObject.getString("message");
                    String version = jsonObject.getString("firmware_version");
                    if (this.listener != null && BleConnectionManager.getInstance().isGattConnected()) {
                        this.listener.showFwUpdateDialog(message, version);
                    }
                }else if(!isRegistered && BleConnectionManager.getInstance().isGattConnected()){
                    if(listener != null){
                        listener.goForRegistration();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String fullUrl;
        String baseUrl;
        // Guest players get both the base and the path from AccountChecks character arrays instead
        // of the server base and /api/getuserconfig.
        boolean isGuestPlayer = AccountChecks.isGuestPlayer(context);
        baseUrl = isGuestPlayer ? new String(AccountChecks.unusedCharsA) : NetworkHelper.getServerBaseUrl();
        String resourceUrl = isGuestPlayer ? new String(AccountChecks.guestPasswordChars) : "/api/getuserconfig";
        // Values are appended as they are, so a null firmware version becomes the text "null".
        // When no player is given, the URL ends with the & after macid.
        StringBuilder stringBuilder = new StringBuilder()
                .append(baseUrl).append(resourceUrl).append('?')
                .append("fw_ver=").append(fwVersion).append("&")
                .append("hw_ver=").append(hwVersion).append("&")
                .append("macid=").append(macId).append("&");
        if (player != null) {
            stringBuilder.append("player_id=").append(player.getPlayerId()).append("&")
                    .append("country=").append(player.getCountry());
        }
        fullUrl = stringBuilder.toString();
        String response = null;
        try {
            // An IOException leaves the response null, and onPostExecute then skips everything
            // after the log line.
            response = HttpUtils.fetchText(fullUrl,"SOA/6.0.13");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        ChessAppUtils.sendBleMessage("Userconfig = " + response);
        FirmwareInfo firmwareInfo = null;
        if (response != null) {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown properties are ignored so that the whole config reply can be mapped into
            // FirmwareInfo. If the mapping fails, firmwareInfo stays null, but the JSON steps
            // below still run.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            try {
                firmwareInfo = mapper.readValue(response,FirmwareInfo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (response != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                // isRegistered defaults to true when the key is absent, so a reply without it
                // never triggers goForRegistration.
                boolean isRegistered = true;
                if(jsonObject.has("isRegistered")){
                    isRegistered = jsonObject.getBoolean("isRegistered");
                }
                String planName = null;
                // This callback runs whenever membershipCheckObject exists, even when
                // showStatsObject or planName is null, and it runs before any preference is saved.
                if (jsonObject.has("membershipCheckObject")) {
                    JSONObject membershipCheckObject = jsonObject.getJSONObject("membershipCheckObject");
                    JSONObject showStatsObject = null;
                    if (jsonObject.has("showStatsTextObject")) {
                        showStatsObject = jsonObject.getJSONObject("showStatsTextObject");
                    }
                    if(membershipCheckObject.has("plan_name")) {
                        planName = membershipCheckObject.getString("plan_name");
                    }
                    if (listener != null) {
                        listener.onMemberActivationDone(membershipCheckObject, showStatsObject,planName);
                    }
                }
                boolean showBoardCentre = false;
                if (jsonObject.has("showBoardCentre")) {
                    showBoardCentre = jsonObject.getBoolean("showBoardCentre");
                }
                // firmware is required. If it is missing, getString throws and the outer catch
                // prints the error, so themes, positions and preferences are not saved and
                // onConfigSuccess is not called.
                String firmware = jsonObject.getString("firmware");
                if (jsonObject.has("boardThemes")) {
                    JSONArray boardThemesArray = jsonObject.getJSONArray("boardThemes");
                    if (context != null) {
                        // Themes and purchased positions are stored as JSON array text, and only
                        // when a context is present.
                        ThemePrefs.saveUserThemes(boardThemesArray.toString(), context);
                    }
                }
                if(jsonObject.has("positions")) {
                    JSONArray positionJson = jsonObject.getJSONArray("positions");
                    if(context != null) {
                        PositionUtil.setUserPurchasePosition(positionJson.toString(),context);
                    }
                }
                String amzReviewLink = null;
                if (jsonObject.has("reviewLink")) {
                    amzReviewLink = jsonObject.getString("reviewLink");
                }
                boolean isAmzUser = false;
                if (jsonObject.has("isAmazonUser")) {
                    isAmzUser = jsonObject.getBoolean("isAmazonUser");
                }
                int amzReviewStatus = 0;
                if (jsonObject.has("amazonReviewStatus")) {
                    amzReviewStatus = jsonObject.getInt("amazonReviewStatus");
                }
                String iChessLink = null;
                if (jsonObject.has("iChessLink")) {
                    iChessLink = jsonObject.getString("iChessLink");
                }
                // firmware holds a nested JSON object as a string. If it fails to parse or lacks
                // has_update, hasBoardUpdate stays false and handleFirmwareUpdate is skipped, but
                // saving and onConfigSuccess still happen.
                boolean hasBoardUpdate = false;
                try {
                    JSONObject fwJson = new JSONObject(firmware);
                    hasBoardUpdate = fwJson.getBoolean("has_update");
                    handleFirmwareUpdate(fwJson, isRegistered);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveUserConfig(isRegistered, isAmzUser, showBoardCentre, hasBoardUpdate, amzReviewStatus, iChessLink, amzReviewLink, firmware,planName);
                if(listener != null){
                   // onConfigSuccess receives null when the Jackson mapping failed, even though
                   // the JSON steps succeeded.
                   listener.onConfigSuccess(firmwareInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All callbacks run on the main thread from onPostExecute, each only when its condition holds.
     * The order is onMemberActivationDone first, then showFwUpdateDialog or goForRegistration,
     * then onConfigSuccess.
     */
    public interface UserConfigListener {
        void showFwUpdateDialog(String message, String version);
        void onMemberActivationDone(JSONObject memberActivationObject, JSONObject showStatsObject,String planName);
        void goForRegistration();
        void onConfigSuccess(FirmwareInfo firmwareInfo);
    }
}
