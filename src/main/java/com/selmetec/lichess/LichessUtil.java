/*
 * Keeps the Lichess access and refresh tokens in the app's default SharedPreferences and supplies
 * the client id and secret. saveTokens writes both tokens under short keys, and the getters read
 * them back, returning null when a key is absent. removeLichessToken deletes both keys, so later
 * reads return null. The client getters return the PROD constants.
 */
package com.selmetec.lichess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.lichess.login.Token;

public class LichessUtil {

    public static final String CLIENT_ID = "YOUR_LICHESS_CLIENT_ID";
    public static final String CLIENT_ID_PROD = "YOUR_LICHESS_CLIENT_ID_PROD";
    public static final String CLIENT_SECRET = "YOUR_LICHESS_CLIENT_SECRET";
    public static final String CLIENT_SECRET_PROD = "YOUR_LICHESS_CLIENT_SECRET_PROD";
    private static final String PREF_LICHESS_ACCESS_TOKEN = "li_ac_to";
    private static final String PREF_LICHESS_REFRESH_TOKEN = "li_re_to";
    private static final String TAG = "LichessUtil";

    public static String getAccessTokenFromPreference(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LICHESS_ACCESS_TOKEN,null);
    }
    public static String getRefreshTokenFromPreference(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LICHESS_REFRESH_TOKEN,null);
    }
    /**
     * A null token makes putString remove that key. apply() updates memory at once and writes to
     * disk in the background, so the getters see the new values immediately.
     */
    public static void saveTokens(Context context, Token tokens){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_LICHESS_ACCESS_TOKEN,tokens.getAccessToken());
        editor.putString(PREF_LICHESS_REFRESH_TOKEN,tokens.getRefreshToken());
        editor.apply();

        Log.d(TAG, "saved tokens");
    }
    public static void removeLichessToken(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(PREF_LICHESS_ACCESS_TOKEN);
        editor.remove(PREF_LICHESS_REFRESH_TOKEN);
        // The removal goes through PrefsCompat instead of calling editor.apply directly.
        PrefsCompat.apply(editor);
    }
    public static String getClientId(){
        return CLIENT_ID_PROD;
    }
    public static String getClientSecret(){
        return CLIENT_SECRET_PROD;
    }
}
