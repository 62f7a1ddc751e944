/*
 * Does the status screen's board and network work. It fetches a fresh Firebase ID token wrapped in
 * an AuthRequest, and rebuilds the connected board's details from the last BLE scan and the
 * default shared preferences. It also registers the board through AuthRequestTask and checks for
 * firmware updates. Results arrive asynchronously through UpdateCallback, which
 * ProductStatusViewModel implements. The update check branches on board name: GKS and KDS go
 * through UserConfigTask, and every other name queries the update endpoint with Volley.
 */
package com.selmetec.intro.productstatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.ui.registration.AuthRequestTask;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.intro.productintro.SelmetecProduct;
import com.quatelio.selmetec.model.AuthRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdater {
    /**
     * Null until the first requestUpdateCheck, then reused for every later request from this
     * instance.
     */
    private RequestQueue requestQueue;

    /**
     * Forces a token refresh with getIdToken(true). With no signed-in user nothing is requested
     * and the callback is never called. A null callback is tolerated in both outcomes.
     */
    public void fetchAuthToken(UpdateCallback callback) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                // On success the uid and the fresh token travel together in one
                                // AuthRequest, which ProductStatusViewModel passes on to
                                // registerBoard.
                                String idToken = task.getResult().getToken();
                                AuthRequest req = new AuthRequest();
                                req.setUid(user.getUid());
                                req.setAuthToken(idToken);

                                if(callback != null)callback.onAuthReady(req);
                            } else {
                                if(callback != null)callback.onAuthFailed();
                            }
                        }
                    });
        }
    }

    /**
     * The firmware version comes from the stored "version" string and the hardware version from
     * "hwversion". The MAC id is taken from the command CommandBase creates from that version
     * string. The board type prefers the code derived from the last scan result and falls back to
     * the stored "boardtype".
     */
    public SelmetecProduct readCachedBoardInfo(Context context){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String boardType = BoardUtils.getBoardCode(BleConnectionManager.getInstance().lastScanResult);
        String boardVersion = pref.getString("version", null) ;
        String hwVersion = pref.getString("hwversion", null) ;

        String macId = CommandBase.createCommand(boardVersion).getMacId();

        if (boardType == null) {
            boardType = pref.getString("boardtype",null);
        }

        if (macId == null) {
            macId = pref.getString("hwversion",null);
        }

        SelmetecProduct product = new SelmetecProduct();
        product.setName(boardType);
        product.setMacId(macId);
        product.setHwVersion(hwVersion);
        product.setSwVersion(boardVersion);

        return product;
    }

    /**
     * The name comparison is exact and case-sensitive, so only "GKS" and "KDS" take the
     * UserConfigTask path. On that path only onConfigSuccess with a non-null response reports
     * back, and always as no update; the other listener methods do nothing here.
     */
    void checkFirmwareUpdate(Context context, Activity activity, Player player, SelmetecProduct product, UpdateCallback callback) {
        if (product.getName().equals("GKS") || product.getName().equals("KDS")) {
            // String.valueOf turns a null hardware version into the text "null".
            new UserConfigTask(context, activity, player, product.getSwVersion(), String.valueOf(product.getHwVersion()), product.getMacId(), new UserConfigTask.UserConfigListener() {
                @Override
                public void onMemberActivationDone(JSONObject memberDetails, JSONObject selmetecDetails, String message) {

                }

                @Override
                public void onConfigSuccess(FirmwareInfo userConfigResponse) {
                    if (userConfigResponse != null) {
                        callback.onUpdateChecked(false);
                    }
                }

                @Override
                public void goForRegistration() {

                }

                @Override
                public void showFwUpdateDialog(String message, String version) {
                }
            }).execute();

        } else {
            // The app version sent is the fixed string 6.0.13.
            requestUpdateCheck(product.getMacId(), product.getSwVersion(), product.getName(), product.getHwVersion(), player.getPlayerId(), "6.0.13", context, callback);
        }
    }

    interface UpdateCallback{
        void onUpdateChecked(boolean available);
        void onAuthReady(AuthRequest req);
        void onAuthFailed();
    }

    /**
     * Registers the product's MAC id for the player, using the uid and token from fetchAuthToken;
     * the listener hears when the task finishes.
     */
    public void registerBoard(Player player, SelmetecProduct product, AuthRequestTask.AuthRequestListener listener, AuthRequest req){
        AuthRequestTask requestTask = new AuthRequestTask(player.getPlayerId(), product.getMacId(), listener, req );
        requestTask.execute();

    }

    /**
     * Sends a GET (Volley method 0) after passing the URL through NetworkHelper.resolveUrl. The
     * query parameters are board type, MAC id, firmware version, environment, player id, app
     * version and hardware version. A response of {"updateAvailable":true} yields
     * onUpdateChecked(true), and a network or HTTP error yields false.
     */
    public void requestUpdateCheck(String macId, String firmwareVersion, String boardType, String hwVersion, String playerId, String appVersion, Context context, UpdateCallback callback) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        ChessAppUtils.sendBleMessage("start request");
        String url = NetworkHelper.resolveUrl(String.format(
                "https://dfu.boardvendor.example/fetchUpdateTest?requestFrom=app" + "&app_os=android" + "&boardtype=%s&mac_id=%s&currentFW=%s&boardEnvironment=%s&player_id=%s&app_version=%s&hw_version=%s",
                boardType, macId, firmwareVersion, NetworkHelper.getEnvironment(), playerId, appVersion, hwVersion));
        StringRequest strRequest = new StringRequest(0, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            ChessAppUtils.sendBleMessage("request responce = " + response);
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean updateAvailable  = jsonResponse.getBoolean("updateAvailable");
                            callback.onUpdateChecked(updateAvailable);

                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks a boolean updateAvailable, is
                            // only logged, so no callback is made.
                            e.printStackTrace();
                            ChessAppUtils.sendBleMessage("request responce = " + response);
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ChessAppUtils.sendBleMessage("request error = " + error);
                    callback.onUpdateChecked(false);
                }
        });
        requestQueue.add(strRequest);
    }

}
