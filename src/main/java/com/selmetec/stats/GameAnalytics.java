/*
 * Collects one game's statistics into a single shared StatsRecord builder. getInstance lazily
 * creates the holder; setBoardAnalytics, setOnlineAnalytics and setClockAnalytics each write
 * fields onto that same builder, so a later call overwrites values from an earlier one. endSession
 * hands off to StatsReporter and then drops the holder, so the next getInstance starts from an
 * empty builder. Board setup also emits analytics events for some game modes.
 */
package com.selmetec.stats;

import android.content.Context;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.StatsReporter;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;

import java.util.HashMap;

public class GameAnalytics {

    /**
     * Shared holder; null until the first getInstance and again after clearInstance.
     */
    private static GameAnalytics instance;

    public StatsRecord.Builder analytics;

    private GameAnalytics() {
        analytics = StatsRecord.newBuilder();
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the current holder, creating one with an empty builder if none exists or the last
     * was cleared.
     */
    public static GameAnalytics getInstance() {
        if (instance == null) {
            instance = new GameAnalytics();
        }
        return instance;
    }

    public void endSession(Context context, int case_) {
        new StatsReporter(case_).collectStats(context);
        // Clearing after reporting means the next getInstance begins a new, empty record.
        clearInstance();
    }

    public void setBoardAnalytics(GamePlay gamePlay, Context context) {

        ChessAppUtils.logError("BF setBoardAnalytics");
        HashMap<String, Object> params = new HashMap<>();

        // Pan records whether the user is player one; mode 7 below overrides it to 1.
        int v = gamePlay.isUserP1 ? 1 : 0;
        analytics.setPan(v);
        // Quality is 1 when isUserP1 and isUserWhite agree and 0 otherwise: player one as white
        // gives 1, player two as white gives 0, player two as black gives 1.
        if (gamePlay.isUserP1) { // user is p1
            if (gamePlay.isUserWhite) {
                analytics.setQuality(1);
            } else {
                analytics.setQuality(0);
            }
        } else {
            if (gamePlay.isUserWhite) {
                analytics.setQuality(0);
            } else {
                analytics.setQuality(1);
            }
        }

        if (gamePlay.isUserWhite) {
            params.put("isWhite", 1);
        } else {
            params.put("isWhite", 0);
        }

        // Connection state decides both the coverUrl flag and the hasSqOff event parameter; the
        // deep-link command value is stored only when non-null, with colons removed, lowercased
        // and trimmed.
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            String deeplink = CommandBase.createCommand(MainActivity.currentDeepLink).getValue();
            if (deeplink != null) {
                deeplink = deeplink.replaceAll(":", "");
                analytics.setUrl(deeplink.toLowerCase().trim());
            }
            analytics.setCoverUrl("true");
            params.put("hasSqOff", 1);
        } else {
            params.put("hasSqOff", 0);
            analytics.setCoverUrl("false");
        }

        analytics.setChannels(gamePlay.gametype);

        // Reset to 0 first so only mode 6 leaves minimum at 1 for this call.
        analytics.setMinimum(0);

        // Modes 2, 14 and 5 log Playfriends, 7 logs LiveGame and 1 logs PlaysquareOff, each with
        // the isWhite and hasSqOff params; modes 6, 8 and 9 only set record fields, and other
        // modes do neither.
        int mode = gamePlay.mode;
        if (2 == mode || 14 == mode) {
            ChessAppUtils.logEventWithParams(context, "Playfriends", params);
        } else if (6 == mode) {
            analytics.setMinimum(1);
        }  else if (5 == mode) {
            ChessAppUtils.logEventWithParams(context, "Playfriends", params);
        } else if (7 == mode) {
            analytics.setPan(1);
            ChessAppUtils.logEventWithParams(context, "LiveGame", params);
        } else if (8 == mode) {
            analytics.setWeight(2);
        } else if (9 == mode) {
            analytics.setPosition(1);
        } else if (1 == mode) {
            ChessAppUtils.logEventWithParams(context, "PlaysquareOff", params);
        }
    }

    /**
     * Only OnlineGamePlay instances contribute; otherwise the builder is untouched. The challenge
     * subtype replaces any position set by mode 9, and clock and status are written only when
     * present.
     */
    public void setOnlineAnalytics(GamePlay gamePlay) {
        if (gamePlay instanceof OnlineGamePlay) {
            LocalChallenge challenge = ((OnlineGamePlay)gamePlay).challenge;

            analytics.setCodec(challenge.p2.playerId);

            analytics.setIconUrl(challenge.p1.playerId);

            analytics.setPosition(challenge.challengeSubType);

            if (challenge.clockConfig != null) {
                setClockAnalytics(challenge.clockConfig);
            }

             if (challenge.gameState != null) {
                 analytics.setPriority(challenge.gameState.status);
            }
        }
    }

    /**
     * Formats the clock, stores it in genre with the clock type in bonus, and returns it; a null
     * config returns null and writes nothing. Type 1 shows whole seconds of base time, e.g. 30000
     * gives "30"; other types show whole minutes plus increment seconds, e.g. 300000 and 2000 give
     * "5+2", and a zero increment gives "5". Integer division truncates, so 90000 shows "1".
     */
    public String setClockAnalytics(LocalClockConfig config) {
        String clock = null;
        if (config != null && config.clockType == 1) {
            clock = String.valueOf((int)(config.basetime/1000));
        } else if (config != null) {
            int base = (int) (config.basetime/60000);
            int incr = (int)(config.increment/1000);
            if (incr > 0) {
                clock = base + "+" + incr;
            } else {
                clock = String.valueOf((base));
            }
        }

        if (clock != null) {
            analytics.setGenre(clock);
            analytics.setBonus((config.clockType));
        }
        return clock;
    }
}
