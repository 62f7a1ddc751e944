/*
 * Wraps Firebase Remote Config. initRemoteConfig stores a minimum fetch interval and the in-app
 * defaults, then starts fetchAndActivate without waiting for it. Each getter reads the active
 * value for one key at the moment it is called. Until an activation succeeds, the getters see the
 * defaults map. Numbers come back as long or double and are narrowed here, so initRemoteConfig
 * should run early, before these values are first needed.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.util.Log;

import com.dorvinex.chessapp.ui.aftergame.GameOverPresenter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config values the app reads, each with the default used until a fetch has been
 * activated.
 */
public class RemoteConfigHelper {
    private static final String TAG = "RemoteConfigHelper";
    /**
     * 3600 seconds, or one hour. A fetch asked for sooner than this is answered from the cached
     * values, not from the server.
     */
    private static final long FETCH_INTERVAL_SECONDS = 3600;

    /**
     * Parameter names must match the server keys exactly. A key the server does not define falls
     * back to the value in defaults().
     */
    private static final String BLE_FILTER = "use_ble_filter";
    private static final String LOGIN_CHESS_COM = "login_chess_com";
    private static final String SHOW_TEXTUAL_ANALYSIS = "show_textual_analysis";
    private static final String TEXTUAL_ANALYSIS_PLY_COUNT = "textual_analysis_ply_count";
    private static final String TEXTUAL_ANALYSIS_QUESTIONS = "textual_analysis_questions";
    private static final String TEXTUAL_ANALYSIS_KEY = "textual_analysis_key";
    private static final String LOW_BATTERY_PERCENT = "low_battery_percent";
    private static final String MAX_BATTERY_VOLTAGE = "max_battery_voltage";
    private static final String ENGINE_RANDOM_MOVE_FACTOR = "engine_random_move_factor";
    private static final String INACTIVE_TIMEOUT_ENABLED = "inactive_timeout_enabled";
    private static final String INACTIVE_TIMEOUT_VALUE = "inactive_timeout_value";
    private static final String AUTO_RESIGN_MSG_DELAY = "auto_resign_msg_delay";
    private static final String USER_STATUS_CLOCK_DELAY = "user_status_clock_delay";
    private static final String STATUS_CLOCK_ENABLED = "status_clock_enabled";
    private static final String BOARD_SKU_MISMATCH_CHECK = "board_sku_mismatch_check";
    private static final String STABLE_FIRMWARE_VERSION = "stable_firmware_version";
    private static final String BOARD_SPEED_SETTING = "board_speed_setting";
    private static final String BOARD_SCAN_TIME = "board_scan_time";
    private static final String WIFI_TEST_RETRY_ATTEMPTS = "wifi_test_retry_attempts";
    private static final String LEADER_LIMIT = "leader_limit";
    private static final String LIVE_GAMES_QUERY_LIMIT = "live_games_query_limit";
    private static final String GIFT_PRICE_MONEY = "gift_price_money";
    private static final String GIFT_PRICE_MONEY_PLUS = "gift_price_money_plus";

    /**
     * Builds a new map on each call. Booleans, numbers and strings are stored by type. For
     * example, 4.1 is later read with getDouble, and 3 with getLong.
     */
    private static Map<String, Object> defaults() {
        Map<String, Object> values = new HashMap<>();
        values.put(BLE_FILTER, false);
        values.put(LOGIN_CHESS_COM, false);
        values.put(SHOW_TEXTUAL_ANALYSIS, true);
        values.put(TEXTUAL_ANALYSIS_PLY_COUNT, 3);
        // The default question list comes from the COACH_PROMPTS constant, so questions exist even
        // before the first fetch.
        values.put(TEXTUAL_ANALYSIS_QUESTIONS, GameOverPresenter.COACH_PROMPTS);
        values.put(TEXTUAL_ANALYSIS_KEY, "");
        values.put(LOW_BATTERY_PERCENT, 20);
        values.put(MAX_BATTERY_VOLTAGE, 4.1);
        values.put(ENGINE_RANDOM_MOVE_FACTOR, 2);
        values.put(INACTIVE_TIMEOUT_ENABLED, true);
        values.put(INACTIVE_TIMEOUT_VALUE, 60000);
        values.put(AUTO_RESIGN_MSG_DELAY, 30000);
        values.put(USER_STATUS_CLOCK_DELAY, 10000);
        values.put(STATUS_CLOCK_ENABLED, true);
        values.put(BOARD_SKU_MISMATCH_CHECK, false);
        values.put(STABLE_FIRMWARE_VERSION, "0.0.0");
        // Kept as one comma-separated string. getBoardSpeedSetting returns it unsplit.
        values.put(BOARD_SPEED_SETTING, "3,2,1");
        values.put(BOARD_SCAN_TIME, 10);
        values.put(WIFI_TEST_RETRY_ATTEMPTS, 3);
        values.put(LEADER_LIMIT, 50);
        values.put(LIVE_GAMES_QUERY_LIMIT, 20);
        values.put(GIFT_PRICE_MONEY, 10);
        values.put(GIFT_PRICE_MONEY_PLUS, 5);
        return values;
    }

    /**
     * Sets the defaults, then fetches and activates the remote values in the background.
     */
    public static void initRemoteConfig(Context context) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // None of these three tasks is awaited. A getter that runs before activation finishes
        // returns the defaults, or the last values activated.
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(FETCH_INTERVAL_SECONDS).build());
        config.setDefaultsAsync(defaults());
        // The outcome is only logged. A failed fetch leaves the current values in place, with no
        // retry here.
        config.fetchAndActivate().addOnCompleteListener(task ->
                Log.d(TAG, "fetchAndActivate: " + task.isSuccessful()));
    }

    private static FirebaseRemoteConfig config() {
        return FirebaseRemoteConfig.getInstance();
    }

    public static boolean shouldUseBleFilter() {
        return config().getBoolean(BLE_FILTER);
    }

    public static boolean shouldLoginChessCom() {
        return config().getBoolean(LOGIN_CHESS_COM);
    }

    public static boolean shouldShowTextualAnalysis() {
        return config().getBoolean(SHOW_TEXTUAL_ANALYSIS);
    }

    public static int getGameplyCountForTextualAnalysis() {
        // getLong is cast to int, so the default 3 comes back as 3. A server value above the int
        // range would wrap.
        return (int) config().getLong(TEXTUAL_ANALYSIS_PLY_COUNT);
    }

    /**
     * A JSON array of coach questions, or null when it is empty.
     */
    public static String getTextualAnalysisQuestionList() {
        String questions = config().getString(TEXTUAL_ANALYSIS_QUESTIONS);
        // An empty string becomes null, so callers test for null. With the default prompts this
        // happens only when the server sets the key to an empty string.
        return questions.isEmpty() ? null : questions;
    }

    public static String getTextualAnalysisKey() {
        return config().getString(TEXTUAL_ANALYSIS_KEY);
    }

    public static int getLowBatteryPercent() {
        return (int) config().getLong(LOW_BATTERY_PERCENT);
    }

    public static float getMaxBatteryVoltage() {
        // The double is narrowed to float, so 4.1 comes back as the nearest float value.
        return (float) config().getDouble(MAX_BATTERY_VOLTAGE);
    }

    public static int getEngineRandomMoveFactor() {
        return (int) config().getLong(ENGINE_RANDOM_MOVE_FACTOR);
    }

    public static boolean isInactiveTimeoutEnabled() {
        return config().getBoolean(INACTIVE_TIMEOUT_ENABLED);
    }

    public static int getInactiveTimeoutValue() {
        return (int) config().getLong(INACTIVE_TIMEOUT_VALUE);
    }

    /**
     * Returned as a long with no cast, unlike the int getters. The same holds for
     * getUserStatusClockDelay.
     */
    public static long getAutoResignMsgDelay() {
        return config().getLong(AUTO_RESIGN_MSG_DELAY);
    }

    public static long getUserStatusClockDelay() {
        return config().getLong(USER_STATUS_CLOCK_DELAY);
    }

    public static boolean isStatusClockEnabled() {
        return config().getBoolean(STATUS_CLOCK_ENABLED);
    }

    public static boolean isBoardSkuMismatchCheckEnabled() {
        return config().getBoolean(BOARD_SKU_MISMATCH_CHECK);
    }

    public static String getStableFirmwareVersion() {
        // The version text is returned unparsed. Any comparison with board firmware is left to the
        // caller.
        return config().getString(STABLE_FIRMWARE_VERSION);
    }

    public static String getBoardSpeedSetting() {
        return config().getString(BOARD_SPEED_SETTING);
    }

    public static int getBoardScanTime() {
        return (int) config().getLong(BOARD_SCAN_TIME);
    }

    public static int getWifiTestRetryAttempts() {
        return (int) config().getLong(WIFI_TEST_RETRY_ATTEMPTS);
    }

    public static int getLeaderLimit() {
        return (int) config().getLong(LEADER_LIMIT);
    }

    public static int getLiveGamesQueryLimit() {
        // Narrowed to int like the other count limits. The value is read fresh on each call.
        return (int) config().getLong(LIVE_GAMES_QUERY_LIMIT);
    }

    public static int getGiftPriceMoney() {
        return (int) config().getLong(GIFT_PRICE_MONEY);
    }

    public static int getGiftPriceMoneyForPlus() {
        return (int) config().getLong(GIFT_PRICE_MONEY_PLUS);
    }
}
