/*
 * Static helpers shared across the chess app: they read and write values in the default
 * SharedPreferences, store the player as encrypted JSON and rebuild it together with stats from a
 * protobuf file, format times, percentages and names, check connectivity and device features, and
 * pass analytics and crash messages to singleton loggers. The class holds no mutable state, and
 * every method is static. loadPlayer can only read what savePlayer wrote under the key "p" with
 * the same cipher key, and it takes the elo from loadPlayerStats. isUnder13 builds on loadPlayer.
 * isUpdateRequired passes a remote-config firmware version into the digits-only comparison in
 * isVersionUpdateRequired.
 */
package com.dorvinex.chessapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.GameCount;
import com.dorvinex.chessapp.pojo.Stat;
import com.dorvinex.chessapp.shared.CustomTabHelper;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.aftergame.RequestCallback;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.util.AnalyticsLogger;
import com.dorvinex.common.util.CrashLogger;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.StringCipher;
import com.dorvinex.fed.FedVO;
import com.selmetec.ble.commands.StatusSender;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;
import com.selmetec.proto.SessionStatus;
import com.vallatec.analytics.AnalyticsConstants;
import com.quatelio.selmetec.model.AuthRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class ChessAppUtils {
    /**
     * Relative directory that ends with the separator, so the patterns below can append to it
     * directly.
     */
    public static final String GAMES_DIR = "games" + File.separator;
    /**
     * Format pattern with two %s slots. For example, String.format(MOVE_FILE_PATTERN, "a", "b")
     * gives "games/a/game/b/ms" where the separator is '/'. The inner "/game/" uses a literal
     * slash, not File.separator.
     */
    public static final String MOVE_FILE_PATTERN = GAMES_DIR + "%s/game/%s" + File.separator + "ms";
    /**
     * Same layout as MOVE_FILE_PATTERN, but the last path element is "gs" instead of "ms".
     */
    public static final String GAME_FILE_PATTERN = GAMES_DIR + "%s/game/%s" + File.separator + "gs";
    private static final char[] ABI_X86 = new char[]{'x', '8', '6'};
    private static final char[] ABI_ARMEABI_V7A = new char[]{'a', 'r', 'm', 'e', 'a', 'b', 'i', '-', 'v', '7', 'a'};
    private static final char[] ABI_MIPS = new char[]{'m', 'i', 'p', 's'};
    private static final char[] ABI_X86_64 = new char[]{'x', '8', '6', '_', '6', '4'};
    private static final char[] ABI_ARM64_V8A = new char[]{'a', 'r', 'm', '6', '4', '-', 'v', '8', 'a'};
    private static final char[] ABI_MIPS64 = new char[]{'m', 'i', 'p', 's', '6', '4'};
    private static final char[] ABI_ARMEABI = new char[]{'a', 'r', 'm', 'e', 'a', 'b', 'i'};
    private static final char[] CHMOD_COMMAND = new char[]{'c', 'h', 'm', 'o', 'd'};
    private static final char[] CHMOD_MODE_755 = new char[]{'7', '5', '5'};
    public static final char[] FIREBASE_APP_ID = new char[]{'Y', 'O', 'U', 'R', '_', 'A', 'P', 'P', '_', 'I', 'D'};
    public static final char[] GOOGLE_API_KEY = new char[]{'Y', 'O', 'U', 'R', '_', 'A', 'P', 'I', '_', 'K', 'E', 'Y'};
    public static final char[] FIREBASE_DATABASE_URL = new char[]{'h', 't', 't', 'p', 's', ':', '/', '/', 'c', 'h', 'e', 's', 's', '-', 'a', 'p', 'p', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'};


    public static void launchActivity(Activity fromActivity, String categoryName, Class<?> toActivityClass) {
    }

    /**
     * The only effect is to turn crash reporting back on through the CrashLogger singleton.
     */
    public static void clearCommonState() {
        CrashLogger.getInstance().enableCrashReporting();
    }

    /**
     * Raises any value below 5 to exactly 5 and returns larger values unchanged. For example, 3
     * gives 5 and 7 gives 7.
     */
    public static int clampToMinFive(int val) {
        return val < 5 ? 5 : val;
    }

    /**
     * Scales by densityDpi / 160, because 160 dpi is Android's baseline density. For example, 10
     * dp at 480 dpi gives 10 * 3.0 = 30.0 px. A null context gives 0 instead of throwing.
     */
    public static float dpToPixels(int dp, final Context context) {
        return context != null ? dp * (context.getResources().getDisplayMetrics().densityDpi / 160f) : 0f;
    }

    /**
     * Reads from the app-wide default SharedPreferences. A null context returns defValue without
     * touching storage.
     */
    public static int getIntPreference(final String prefKey, final Context com, final int defValue) {
        if (com != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(com);
            return prefs.getInt(prefKey, defValue);
        }
        return defValue;
    }

    /**
     * A null context is ignored and nothing is written. The write is committed through
     * PrefsCompat.apply, not by calling the editor directly.
     */
    public static void saveIntPreference(final String prefKey, final int prefValue, Context context) {
        if (context != null) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(prefKey, prefValue);
            PrefsCompat.apply(editor);
        }
    }

    /**
     * Same pattern as saveIntPreference but for strings, so the value can be read back with
     * getStringPreference.
     */
    public static void saveStringPreference(final String prefKey, final String prefValue, Context context) {
        if (context != null) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(prefKey, prefValue);
            PrefsCompat.apply(editor);
        }
    }


    /**
     * Boolean counterpart of the save helpers above, read back by getBooleanPreference or
     * getBooleanPreferenceOrDefault.
     */
    public static void saveBooleanPreference(final String prefKey, final boolean prefValue, Context context) {
        if (context != null) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(prefKey, prefValue);
            PrefsCompat.apply(editor);
        }
    }

    /**
     * Shows a long toast in the middle of the screen rather than at the default bottom position.
     */
    public static void showCenteredToast(String message, Context context) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns null both when the key is absent and when the context is null, so callers must check
     * for null.
     */
    public static String getStringPreference(final String prefKey, Context context) {
        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString(prefKey, null);
        }
        return null;
    }

    /**
     * Shortcut that uses false as the default for keys that were never saved.
     */
    public static boolean getBooleanPreference(final Context context, final String prefKey) {
        return getBooleanPreferenceOrDefault(context, prefKey, false);
    }


    public static boolean getBooleanPreferenceOrDefault(final Context context, final String prefKey, final boolean defValue) {
        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(prefKey, defValue);
        }
        return false;
    }

    /**
     * Deletes the key from the default preferences. Unlike the save helpers, it commits with
     * editor.apply directly.
     */
    public static void removePreference(String tag, Context context) {
        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove(tag);
            editor.apply();
        }
    }


    /**
     * Serialises the player with Gson, encrypts the JSON with StringCipher and stores it under the
     * key "p". Unlike the other preference helpers, this method needs a non-null context.
     */
    public static void savePlayer(final Context context, final Player player) {
        final Gson gson = new Gson();
        final String value = gson.toJson(player);
        // The cipher key must stay identical to the one in loadPlayer, or stored players can no
        // longer be read back.
        final StringCipher cipher = new StringCipher(new String(AppConstants.unusedCharsF));
        final String encryptedString = cipher.encrypt(value);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("p", encryptedString);
        editor.apply();
    }


    /**
     * Reverses savePlayer: it reads "p", decrypts it and parses it into a Player. It returns null
     * for a null context, a missing key, decrypted text without the "playerId" marker, or a parse
     * failure.
     */
    public static Player loadPlayer(final Context context) {
        if (context != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String value = prefs.getString("p", null);
            if (value != null) {
                StringCipher cipher = new StringCipher(new String(AppConstants.unusedCharsF));
                String decryptString = cipher.decrypt(value);
                // Decrypted text that lacks the "playerId" field name is treated as "no stored
                // player", so it never reaches the parser.
                if (decryptString.contains("playerId") == false) {
                    return null;
                }
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    // JSON written by Gson in savePlayer is read back here with Jackson, so Player
                    // must map to the same field names under both libraries.
                    final Player player = objectMapper.readValue(decryptString, Player.class);
                    // The elo comes from the stats file, not from the stored JSON, and userType is
                    // always forced to 1. A missing stats file leaves whatever elo an empty
                    // GameCount carries.
                    player.setElo(loadPlayerStats(context).elo);
                    player.setUserType(1);
                    return player;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Picks one of three outputs: a 12-hour time for today, "Yesterday" for the previous day, or a
     * full year/month/day date otherwise. Each format uses the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatTimestamp(long timeStamp) {
        if (DateUtils.isToday(timeStamp)) {
            return new SimpleDateFormat("hh:mm a").format(timeStamp);
        }
        // one day later is today, so the time stamp is from yesterday
        if (DateUtils.isToday(86400000L + timeStamp)) {
            return "Yesterday";
        }
        // Timestamps older than yesterday, and any timestamp later than today, fall through to the
        // full date form.
        return new SimpleDateFormat("yyyy/MM/dd").format(timeStamp);
    }

    /**
     * Fixed fallback profile with no photo and a 1600 rating. Its userType of 1 matches the value
     * loadPlayer assigns.
     */
    public static Player createAnonymousPlayer() {
        final Player player = new Player();
        player.setDisplayName("Anonymous");
        player.setPlayerId("6099991563075584");
        player.setPhotoUrl(null);
        player.setUserName("anonymous");
        player.setIsWithSqf(2);
        player.setElo(1600);
        player.setEmail("anonymous@player.example");
        player.setUserType(1);
        return player;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when no network
     * is active. The context must be non-null.
     */
    public static int getNetworkType(final Context context) {
        final NetworkInfo activeNetwork = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null ? activeNetwork.getType() : -1;
    }

    /**
     * Takes a whole-number percent and divides it by 100, because the percent formatter multiplies
     * by 100. For example, 42 becomes 0.42, which is shown as "42%" in a US locale. With zero
     * fraction digits, fractions are rounded away.
     */
    public static String formatPercent(int val) {

        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
        return percentFormat.format((double) val / 100);

    }

    /**
     * Parses playerstats.txt from the app's files directory as a protobuf SessionStatus and wraps
     * it in a GameCount. Any IOException, including a missing file or a protobuf parse error,
     * returns GameCount(null) instead.
     */
    public static GameCount loadPlayerStats(final Context context) {
        final GameCount gameCount = new GameCount(null);
        final String fileName = new File(context.getFilesDir(), "playerstats.txt").getPath();
        try (FileInputStream in = new FileInputStream(fileName)) {
            final SessionStatus stats = SessionStatus.parseFrom(in);
            return new GameCount(stats);
        } catch (IOException e) {
            return gameCount;
        }
    }

    /**
     * Totals wins, draws and games played across the Ai, Cc and So categories. For example, aiWon
     * 2, ccWon 1 and soWon 0 give wonCnt 3. A null stat returns a default GameCount.
     */
    public static GameCount toGameCount(Stat stat) {
        GameCount gameCount = new GameCount();
        if (stat != null) {
            gameCount.wonCnt = stat.getAiWon() + stat.getCcWon() + stat.getSoWon();
            gameCount.drawCnt = stat.getAiDrew() + stat.getCcDrew() + stat.getSoDrew();
            gameCount.drawCnt = stat.getAiDrew() + stat.getCcDrew() + stat.getSoDrew();
            gameCount.playedCnt = stat.getAiPlayed() + stat.getCcPlayed() + stat.getSoPlayed();
        }
        return gameCount;
    }

    /**
     * Maps result codes as 0 to a white win, 2 to a black win and 1 to a draw, matching
     * isDrawCode. Any other code returns null, which callers must handle.
     */
    public static StatusSender.GameEvent toGameResult(int statusCode) {
        if (statusCode == 0) {
            return StatusSender.GameEvent.white_win;
        } else if (statusCode == 2) {
            return StatusSender.GameEvent.black_win;
        } else if (statusCode == 1) {
            return StatusSender.GameEvent.draw;
        }
        return null;
    }

    /**
     * Case-sensitive check: only the lowercase substring "beta" in the version name counts.
     */
    public static boolean isBetaBuild(Context context) {
        final String verName = AppHelpers.getVersionName(context);
        if (verName.contains("beta")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports 1 or 0 instead of a boolean. A network that is still connecting counts as connected,
     * and a missing ConnectivityManager gives 0.
     */
    public static int isNetworkConnected(final Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasConnection = false;
        if (conMgr != null) {
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            hasConnection = (activeNetwork != null && activeNetwork
                    .isConnectedOrConnecting());
        }
        return hasConnection ? 1 : 0;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // DrawableCompat.wrap may return a different object, so the tint is applied to the wrapped
        // drawable and callers must use the return value.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Sends a "disappointed" analytics event. The value argument is stored under "reason" and the
     * disappointment argument under "value".
     */
    public static void logDisappointment(Context context, String value, String disappointment) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("reason", value);
        parameters.put("value", disappointment);
        logEventWithParams(context, "disappointed", parameters);

    }

    /**
     * Uses "dd MMM" followed by the time for other days and only the time for today. The time part
     * follows the user's 24-hour setting. For example, 14:05 in 12-hour mode gives "02:05 PM".
     */
    public static String formatDate(long timeStamp, Context context) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        String sdf = "dd MMM " + getTimeFormat(context);
        if (DateUtils.isToday(timeStamp)) {
            sdf = getTimeFormat(context);
        }
        return new SimpleDateFormat(sdf).format(timeStamp);
    }

    /**
     * Returns "1" for beta, "2" for other names containing "t", and "0" otherwise or when the name
     * is null. The beta check must come first, because "beta" also contains "t" and would
     * otherwise report "2".
     */
    public static String getBetaLevel(Context context) {
        final String verName = AppHelpers.getVersionName(context);
        if (verName != null) {
            if (verName.contains("beta")) {
                return "1";
            } else if (verName.contains("t")) {
                return "2";
            }
        }
        return "0";
    }

    public static void logAnalyticsEvent(Context context, String eventName) {
        AnalyticsLogger.getInstance().logEvent(context, eventName);
    }

    public static void showAgeRestricted(Context context) {
        Toast.makeText(context, R.string.age_restricted, Toast.LENGTH_LONG).show();
    }

    /**
     * Code 1 is the draw code, the same value that toGameResult maps to a draw.
     */
    public static boolean isDrawCode(int code) {
        if (code == 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds a custom tab with a white toolbar and slide animations, then hands it to
     * CustomTabHelper. The fallback opens the uri in any app that handles ACTION_VIEW. Both the
     * main path and the fallback turn ActivityNotFoundException into an error toast instead of a
     * crash.
     */
    public static void openCustomTab(Activity activity, String url) {
        final int customTabColor = activity.getResources().getColor(R.color.white);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(customTabColor);
        builder.setStartAnimations(activity, R.anim.right_slide_in, R.anim.left_side_out);
        builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        try {
            CustomTabHelper.openCustomTab(activity, builder.build(),
                    Uri.parse(url), new CustomTabHelper.CustomTabFallback() {
                        @Override
                        public void openUri(Activity activity,
                                            Uri uri) {
                            try {
                                activity.startActivity(new Intent(
                                        Intent.ACTION_VIEW, uri));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(
                                        activity.getApplicationContext(),
                                        R.string.error,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Colours the first five characters with the colour #fe6447. The text must be at least five
     * characters long, or setSpan throws IndexOutOfBoundsException.
     */
    public static SpannableString colorizeText(String text) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundSpan1 = new ForegroundColorSpan(Color.parseColor("#fe6447"));
        spannableString.setSpan(foregroundSpan1, 0, 5, 0);
        return spannableString;
    }

    /**
     * Logs the same hasEnabledSound parameter under "PlaysquareOff" when sqGame is true and under
     * "Playfriends" otherwise.
     */
    public static void logSoundSetting(Context context, String enableSound, boolean sqGame) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("hasEnabledSound", enableSound);
        if (sqGame) {
            logEventWithParams(context, "PlaysquareOff", parameters);
        } else {
            logEventWithParams(context, "Playfriends", parameters);
        }
    }

    public static void logError(String msg) {
        CrashLogger.getInstance().log(msg);
    }

    /**
     * The message is only passed to ErrorLog2's log; nothing here talks to a Bluetooth device.
     */
    public static void sendBleMessage(String msg) {
        ErrorLog2.getInstance().log(msg);
    }

    /**
     * Returns "HH:mm" when the user has chosen 24-hour time and "hh:mm a" otherwise. formatDate
     * uses this to follow the device setting.
     */
    private static String getTimeFormat(Context context) {
        String timeFormat;
        if (DateFormat.is24HourFormat(context)) {
            timeFormat = "HH:mm";
        } else {
            timeFormat = "hh:mm a";
        }
        return timeFormat;
    }

    /**
     * Linear scan for an exact, case-sensitive match against the allowed parameter keys from
     * AnalyticsConstants.
     */
    private static boolean isAllowedEvent(String key) {
        final String[] allowedEvents = AnalyticsConstants.EventParams.getAllowedEvents();
        for (int i = 0; i < allowedEvents.length; i++) {
            if (allowedEvents[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies into the Bundle only entries with a non-null value and an allowed key. A null map
     * logs nothing at all, while an empty or fully filtered map still logs the event with an empty
     * bundle.
     */
    public static void logEventBundle(Context context, String eventType, HashMap<String, Object> parameters) {
        if (parameters != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> e : parameters.entrySet()) {
                if (e.getValue() != null && isAllowedEvent(e.getKey())) {
                    AnalyticsLogger.getInstance().putValue(bundle, e.getValue(), e.getKey());
                }
            }
            AnalyticsLogger.getInstance().logEvent(context, eventType, bundle);
        }
    }

    public static void logUiAction(Context context, String eventAction, String eventLabel) {
        // Logs the action under the fixed category "Uiaction", with eventLabel as the label.
        AnalyticsLogger.getInstance().logEvent(context, eventAction, "Uiaction", eventLabel);
    }

    /**
     * Unlike logEventBundle, this passes the map to the logger unchanged, with no allowlist and no
     * null filtering.
     */
    public static void logEventWithParams(Context context, String eventType, HashMap<String, Object> parameters) {
        AnalyticsLogger.getInstance().logEvent(context, eventType, parameters);

    }

    public static void trackPlayerId(Context context, final String playerId) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("playerid", playerId);
    }

    /**
     * Checks the Bluetooth LE system feature. When the feature is absent, it shows a one-button
     * alert tagged "ble_not_support" on the activity's fragment manager before returning false.
     */
    public static boolean checkBleSupport(Context context, AppCompatActivity activity) {
        final boolean isOrHasBle = context
                .getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE);
        if (!isOrHasBle) {
            AppDialog dialog = AppDialog.newInstance(null, context.getString(R.string.alert), context.getString(R.string.ble_not_supported), R.string.btn_ok, -1, -1);
            dialog.show(activity.getSupportFragmentManager(), "ble_not_support");
        }
        return isOrHasBle;
    }

    // Versions are compared by their digits only.
    static boolean isVersionUpdateRequired(final String selectedVersion, final String nextVersion, final String dispStatus, final String currentVersion) {
        // All non-digits are stripped before parsing. For example, "1.2.3" becomes 123, and "1.10"
        // and "11.0" both become 110. A version with no digits, or one too large for an int,
        // throws NumberFormatException.
        final int cVersion = Integer.parseInt(currentVersion.replaceAll("[^0-9]", ""));
        final int minVersion = Integer.parseInt(selectedVersion.replaceAll("[^0-9]", ""));
        final int maxVersion = Integer.parseInt(nextVersion.replaceAll("[^0-9]", ""));
        // A null status always means an update is required. The check runs after parsing, so a
        // malformed version still throws first.
        if (dispStatus == null)
            return true;
        // When the current version equals the selected one, a status of "0", "1" or "2" means no
        // update is needed, and any other status means an update is required.
        if (minVersion == cVersion) {
            if (!("0".equals(dispStatus)
                            || "1".equals(dispStatus)
                            || "2".equals(dispStatus))
                    ) {
                return true;
            } else {
                return false;
            }
        }
        // Traces: current 120 with selected 110 gives true. Current 100 with selected 110 and next
        // 130 gives true. Current 100 with selected 110 and next 105 gives false.
        if (minVersion < cVersion) {
            return true;
        } else if (minVersion > cVersion && maxVersion > minVersion) {
            return true;
        }
        return false;
    }

    /**
     * Forces a token refresh, then passes an AuthRequest carrying the token and uid to the
     * callback from the task's completion listener. With no signed-in user, or if the task fails,
     * the callback is never called.
     */
    public static void sendAuthRequest(final RequestCallback requestCallback) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String tokenString = task.getResult().getToken();
                        AuthRequest authRequest = new AuthRequest();
                        authRequest.setAuthToken(tokenString);
                        authRequest.setUid(user.getUid());
                        requestCallback.onRequestReady(authRequest);
                    }
                }
            });
        }

    }

    /**
     * Levels above 70 show full, 41 to 70 show half, and 40 or below, including negative values,
     * show low. For example, 70 gives half.
     */
    public static int getBatteryIcon(int batLevel) {
        int imgId = R.drawable.battery_low;
        if (batLevel > 70) {
            imgId = R.drawable.battery_full;
        } else if (batLevel > 40) {
            imgId = R.drawable.battery_half;
        }
        return imgId;
    }

    /**
     * Reads a Java-serialised Hashtable of FedVO objects from an app asset. It returns null for a
     * null context or on any I/O or class-loading error. The cast is unchecked, so a wrong stored
     * type only fails later, when an entry is used.
     */
    public static Hashtable<String, FedVO> loadFedTable(Context context) {
        if (context == null)
            return null;
        ObjectInputStream objectInputStream = null;
        InputStream fis = null;
        Hashtable<String, FedVO> fedHash = null;
        try {
            fis = context.getAssets().open(new String("fedv7.dat"));
            objectInputStream = new ObjectInputStream(fis);
            fedHash = (Hashtable) objectInputStream.readObject();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed separately in finally, so a failed read or a failed close of
            // one stream does not skip the other.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fedHash;
    }

    /**
     * Reduces a full name to the first word plus the initial of the rest. For example, "Jane Doe"
     * becomes "Jane, D" with commaSeperated, or "Jane D" without it. A null or empty name, a name
     * with no space or a leading space, and "Board Bot" are returned unchanged.
     */
    public static String formatName(String name, boolean commaSeperated) {
        String formattedName = name;
        if (name != null && name.length() > 0 && !"Board Bot".equals(name)) {
            int startPoint = name.indexOf(' ');
            if (startPoint > 0) {
                String lastName = name.substring(startPoint + 1).trim();
                final String lastInitial = lastName.length() > 0 ? String.valueOf(lastName.charAt(0)) : "";
                formattedName = name.substring(0, startPoint);
                if (commaSeperated) {
                    formattedName += ", " + lastInitial;
                } else {
                    formattedName += " " + lastInitial;
                }
            }
        }
        return formattedName;
    }


    /**
     * Looking up the package info is the test: NameNotFoundException means the package is not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context != null) {
            try {
                context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares against the stable firmware version from remote config, through the digits-only
     * rules of isVersionUpdateRequired.
     */
    public static boolean isUpdateRequired(final String startVersion, final String endVersion, final String status) {
        String currentVersion = RemoteConfigHelper.getStableFirmwareVersion();
        return isVersionUpdateRequired(startVersion, endVersion, status, currentVersion);
    }

    public static int booleanToInt(final boolean value) {
        if (value)
            return 1;
        return 0;
    }

    /**
     * Tries the SIM country first. If that is not two letters, CDMA phones return the configured
     * locale's country as is, and other phones fall back to the network country or return "". Any
     * exception also gives "".
     */
    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = manager.getSimCountryIso();
            if (countryCode == null || countryCode.length() != 2) {
                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    return context.getResources().getConfiguration().locale.getCountry();
                }
                countryCode = manager.getNetworkCountryIso();
                if (countryCode == null || countryCode.length() != 2)
                    return "";
            }
            // Uses Locale.US so that uppercasing is not changed by locale-specific rules. For
            // example, "us" becomes "US".
            countryCode = countryCode.toUpperCase(Locale.US);
        } catch (Exception e) {
            countryCode = "";
        }
        return countryCode;
    }

    /**
     * True only when the stored player has an age from 1 to 12. A missing player, a null age, or
     * an age of 0 or below all give false.
     */
    public static boolean isUnder13(Context context) {
        final Player player = loadPlayer(context);
        if (player != null) {
            if (player.getAge() == null)
                return false;
            if (player.getAge() > 0 && player.getAge() < 13) {
                return true;
            }
        }
        return false;
    }

    // Encrypts the given value with the app signature hash as key.
    public static String deriveKey(Context context, char[] firebase) {
        // The key is the decimal text of the signature hash, so the same input encrypts
        // differently under a different signing certificate, or under the key "-1" when the lookup
        // fails.
        int hashcode = getSignatureHash(context);
        StringCipher cipher = new StringCipher(String.valueOf(hashcode));
        return cipher.encrypt(new String(firebase));
    }

    /**
     * Hashes only the first signing signature. It returns -1 for a null context, a package that
     * cannot be found, or an empty signature array.
     */
    private static int getSignatureHash(Context context) {
        if (context != null) {
            try {
                final String pkgName = context.getPackageName();
                final PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                final Signature[] signatures = info.signatures;
                if (signatures.length > 0) {
                    return signatures[0].hashCode();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
