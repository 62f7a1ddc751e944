/*
 * Keeps the two game clocks (index 0 white, index 1 black) and one action timer for inactivity and
 * delay, and reports their events through one GameEventCallbacks. init loads base time, increment,
 * readiness and clock type from a LocalClockConfig and the limits from RemoteConfigHelper.
 * setCallback has to come before any call that reports, since setClockTimes, resumeClock and the
 * timer handlers use the callback without a null check. takeAction handles a game update:
 * resumeClock stores the times and rebuilds the tick timer, then startClock or endClock acts on
 * it. getClock, getClocksWithIncrement, getClocksForPlayer and clockSummary return null unless
 * clockReady is 1.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.CountDownTimer;

import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.util.PgnUtils;
import com.selmetec.ble.message.ErrorLog2;

import java.util.ArrayList;
import java.util.List;

public class ClockManager {

    /**
     * Per-second countdown for the side to move. resumeClock replaces it, and only startClock
     * starts it.
     */
    private ClockCountdown tickTimer;

    /**
     * One slot shared by the inactivity-warning, inactivity-timeout and delay modes; starting a
     * new one cancels the previous one.
     */
    private ActionCountdown moveTimer;

    /**
     * Stays -1 until init copies it from a config. Readers require 1, while startMoveTimer and
     * startTimer refuse only -1.
     */
    private Integer clockReady = -1;

    private long timeoutMs;
    private static ClockManager instance;
    private GameEventListener.GameEventCallbacks callback;

    private boolean enabled;
    /**
     * Mode-1 duration; computeRemaining lowers it to the player's clock when that clock is at or
     * below it.
     */
    private int warnLimit;
    private long delayMs;
    private boolean autoStart;

    private Long increment;
    private Long baseTime;

    /**
     * White and black remaining times, null until stored; setClockTimes stores only positive
     * values.
     */
    private Long[] clockTimes = new Long[2];

    /**
     * Type 1 makes getClockList report baseTime for both sides and makes startMoveTimer do
     * nothing.
     */
    private int clockType;

    /**
     * Converts to whole seconds before formatting, e.g. 65400 ms becomes 65 s, then wraps the
     * result with PgnUtils.emtComment; null input gives null.
     */
    public static String formatSeconds(Long timeMs) {
        if (timeMs != null) {
            long sec = timeMs / 1000L;
            String time = PgnUtils.formatDuration(sec);
            return PgnUtils.emtComment(time);
        }
        return null;
    }
    /**
     * Lazily created on first call with no locking. reset clears it so the next call builds a new
     * manager.
     */
    public static ClockManager getInstance() {
        if (instance == null) {
             instance = new ClockManager();
         }
        return instance;
    }

    // mode: 0 = timeout, 1 = clock, 2 = delay
    private long computeRemaining(int position, int mode) {
        if (mode == 0) {
            return timeoutMs;
        }
        if (mode == 2) {
            return delayMs;
        }

        List<Long> clock1 = getClockList();
        long remaining = warnLimit;
        long baseTime = this.baseTime;
        if (clock1 != null && clock1.size() > 1) {
            if (position == 0) {
                baseTime = clock1.get(0) != null ? clock1.get(0) : baseTime;
            }
            else {
                baseTime = clock1.get(1) != null ? clock1.get(1) : baseTime;
            }
        }
        if (warnLimit >= baseTime) {
            remaining = baseTime;
        }

        return remaining;

    }

    /**
     * Hours are dropped by the modulo. For example, 3725000 ms is 3725 s, giving 125 % 60... that
     * is, 3725 % 3600 = 125 s, so minutes 2 and seconds 5, each padded by PgnUtils.
     */
    public static String formatClock(long remaining) {
        long seconds = remaining / 1000;
        long minsRemaining = seconds % 3600 / 60;

        long secondRemaining = seconds % 60;
        String time = PgnUtils.padTimerValue(minsRemaining) + ":" + PgnUtils.padTimerValue(secondRemaining);
        return time;
    }

    /**
     * Only positive times are stored. A zero or negative time keeps the old value and reports
     * onTimeOver (true for white, false for black, with 120). Requires a callback.
     */
    public void setClockTimes(long whiteTime, long blackTime) {

        if (whiteTime > 0) {
            clockTimes[0] = whiteTime;
        } else {
            callback.onTimeOver(true, 120);
        }
        if (blackTime > 0) {
            clockTimes[1] = blackTime;
        } else {
            callback.onTimeOver(false, 120);
        }
    }

    /**
     * Only the action timer is cancelled; the tick timer keeps running.
     */
    public void stopTimers() {

        if (moveTimer != null) {
            moveTimer.cancel();
        }
        if (callback != null) {
            callback.onMoveTimerStopped();
        }


    }

    /**
     * Each tick copies the remaining time into its own side's slot. Index 0 reports through
     * onWhiteTimeChanged and index 1 through onBlackTimeChanged.
     */
    private class ClockCountdown extends CountDownTimer {

        private final String tag = ClockCountdown.class.getSimpleName();
        private final int playerIndex;
        private final GameEventListener.GameEventCallbacks callback;

        public ClockCountdown(long millisInFuture, long countDownInterval, int playerIndex, GameEventListener.GameEventCallbacks callback) {
            super(millisInFuture, countDownInterval);
            this.playerIndex = playerIndex;
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            logClock("clock finished");

            if (playerIndex == 0) {
                // A 0 is never stored by setClockTimes. This routes to onTimeOver for the
                // side, whose stored time stays at the last tick.
                setClockTimes(0L, clockTimes[1]);
                // The side's display gets 0 after setClockTimes has raised onTimeOver.
                callback.onWhiteTimeChanged(0L);

            } else {

                setClockTimes(clockTimes[0], 0L);
                callback.onBlackTimeChanged(0L);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (playerIndex == 0) {
                // The display is updated before the tick value is stored. The tick is positive, so
                // setClockTimes keeps it.
                callback.onWhiteTimeChanged(millisUntilFinished);

                setClockTimes(millisUntilFinished, clockTimes[1]);

            } else {
                callback.onBlackTimeChanged(millisUntilFinished);
                setClockTimes(clockTimes[0], millisUntilFinished);
            }
        }
    }

    /**
     * Modes match computeRemaining. On finish, mode 0 reports the formatted mode-1 remaining time,
     * mode 1 reports the inactivity timeout (true for index 0), and mode 2 reports its end.
     * Only mode 1 reports ticks.
     */
    private class ActionCountdown extends CountDownTimer {

        private final String tag = ActionCountdown.class.getSimpleName();
        private final int playerIndex;
        private final GameEventListener.GameEventCallbacks callback;
        private final long timeoutMs;
        int mode;

        public ActionCountdown(int mode, long millisInFuture, long countDownInterval, int playerIndex, GameEventListener.GameEventCallbacks callback) {
            super(millisInFuture, countDownInterval);
            this.timeoutMs = millisInFuture;
            this.mode = mode;
            this.playerIndex = playerIndex;
            this.callback = callback;
        }

        @Override
        public void onFinish() {

            switch (mode) {

                case 0: {
                    // A warning reports how much the mode-1 timeout would allow for this player,
                    // e.g. a warnLimit of 60000 with a larger clock is formatted from 60000 ms.
                    String time = formatClock(computeRemaining(playerIndex, 1) );
                    ClockManager.this.callback.onInactivityWarning(playerIndex, time);
                }
                break;
                case 1: {
                    if (playerIndex == 0) {
                        // onFinish uses the manager's current callback, while onTick uses the one
                        // captured at construction.
                        ClockManager.this.callback.onInactivityTimeout(true);
                    } else {
                        ClockManager.this.callback.onInactivityTimeout(false);
                    }
                }
                break;
                case 2: {

                    ClockManager.this.callback.onDelayTimerFinished();
                }
                break;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mode == 1) {
                if (playerIndex == 0) {
                    callback.onInactivityTick("White", millisUntilFinished);
                } else {
                    callback.onInactivityTick("Black", millisUntilFinished);
                }
            }


        }
    }

    /**
     * Builds a new two-entry list each call. Entries may be null when clockType is not 1 and no
     * times have been stored yet.
     */
    public List<Long> getClockList() {
        List<Long> clockList = new ArrayList<>();
        if (clockType == 1) {
            clockList.add(baseTime);
            clockList.add(baseTime);
        } else {

            clockList.add(clockTimes[0]);
            clockList.add(clockTimes[1]);
        }
        return clockList;
    }

    /**
     * From ply 3 on with increment enabled, the increment is added to the side opposite the turn
     * flag. For example, white 295000, increment 2000, blackTurn true, ply 5 gives [297000,
     * black]. Stored times are not changed. If no white time is stored, both entries are baseTime.
     */
    public synchronized List<Long> getClocksWithIncrement(boolean incrementEnabled, boolean blackTurn, int ply) {

        if (clockReady != 1) {
            return null;
        }
        if (clockType == 1) {
            List<Long> clockList = getClockList();
            return clockList;
        }
        if (clockTimes[0] != null) {
            List<Long> freshClockList = new ArrayList<>();
            if (incrementEnabled && ply > 2) {
                if (blackTurn) {
                    freshClockList.add(0, clockTimes[0] + increment);
                    freshClockList.add(1, clockTimes[1]);
                } else {

                    freshClockList.add(0, clockTimes[0]);
                    freshClockList.add(1, clockTimes[1] + increment);
                }

            } else {
                freshClockList.add(0, clockTimes[0]);
                freshClockList.add(1, clockTimes[1]);
            }
            return freshClockList;
        } else {
            List<Long> clockList = new ArrayList<>();
            clockList.add(baseTime);
            clockList.add(baseTime);
            return clockList;

        }
    }

    /**
     * Same conversion as formatSeconds, e.g. 90500 ms becomes 90 s, but wrapped with
     * PgnUtils.clockComment.
     */
    public String formatDisplay(Long time) {
        if (time != null) {
            long sec = time / 1000L;
            String time1 = PgnUtils.formatDuration(sec);
            return PgnUtils.clockComment(time1);
        }
        return null;
    }

    /**
     * Before ply 3 the stored times are returned as they are, even for clock type 1. Later, index
     * 1 adds the increment to white and any other index adds it to black, but only when addInc is
     * positive. Returns null while the white time is unset.
     */
    public synchronized List<Long> getClocksForPlayer(boolean incrementEnabled, int index, int addInc, int plyCount) {
        if (clockReady != 1) {
            return null;
        }
        if (clockTimes[0] != null) {
            if (plyCount < 3) {
                List<Long> freshClockList = new ArrayList<>();
                freshClockList.add(0, clockTimes[0]);
                freshClockList.add(1, clockTimes[1]);
                return freshClockList;
            }
            if (clockType == 1) {
              List<Long> clockList = getClockList();
                return clockList;
            }
            if (clockTimes[0] != null) {
                List<Long> freshClockList = new ArrayList<>();
                if (incrementEnabled && addInc > 0) {
                    if (index == 1) {
                        freshClockList.add(0, clockTimes[0] + increment);
                        freshClockList.add(1, clockTimes[1]);
                    } else {

                        freshClockList.add(0, clockTimes[0]);
                        freshClockList.add(1, clockTimes[1] + increment);
                    }
                } else {
                    freshClockList.add(0, clockTimes[0]);
                    freshClockList.add(1, clockTimes[1]);
                }
                return freshClockList;
            }
        }
        return null;
    }

    /**
     * Integer division drops fractions, e.g. baseTime 300000 and increment 2000 give "300+2".
     */
    public String clockSummary() {
        if (clockReady != 1) {
            return null;
        }
        return String.valueOf(baseTime/1000) + "+" + increment/1000;
    }

    /**
     * Also returns null when the requested side's time has not been stored yet.
     */
    public synchronized Long getClock(boolean whiteTurn) {
        if (clockReady != 1) {
            return null;
        }
        if (whiteTurn) {
            return clockTimes[0];
        }
        else {
            return clockTimes[1];
        }
    }

    /**
     * A null config leaves the previous clock values in place, but the remote limits are still
     * reloaded. startMoveTimer and startTimer depend on the enabled flag set here.
     */
    public void init(LocalClockConfig clk) {

         if (clk != null) {
             baseTime = clk.basetime;
             increment = clk.increment;
             clockReady = clk.clockReady;
             clockType = clk.clockType;
         }
        logClock("init clk = " + clk);
        warnLimit = RemoteConfigHelper.getInactiveTimeoutValue();
        enabled = RemoteConfigHelper.isInactiveTimeoutEnabled();
        timeoutMs = RemoteConfigHelper.getAutoResignMsgDelay();
        delayMs = RemoteConfigHelper.getUserStatusClockDelay();
        autoStart = RemoteConfigHelper.isStatusClockEnabled();



    }

    private void logClock(String message) {
        String clogMessage = "ClkMagr " + message;
        ErrorLog2.getInstance().logEntry("A", "SO", clogMessage);
        ChessAppUtils.logError(clogMessage);
    }

    /**
     * Stores both values directly, with no positive check and no callback, then cancels the tick
     * timer but not the action timer.
     */
    public void setClocks(long whiteTime, long blackTime) {
         clockTimes[0] = whiteTime;
         clockTimes[1] = blackTime;
         endClock();
    }
    /**
     * Cancels this manager's timers and clears the singleton. Code still holding this object keeps
     * using its old state.
     */
    public void reset() {
        instance = null;
        if (moveTimer != null) {
            moveTimer.cancel();

        }
        if (tickTimer != null) {
            tickTimer.cancel();

        }
    }

    public void endClock() {
        logClock("end clock ");
        if (tickTimer != null) {
            tickTimer.cancel();
        }
    }

    /**
     * The clock list needs at least two non-null entries, because each is unboxed to long. This
     * only prepares the timer; startClock runs it. ack 0 counts down white's time as index 0, and
     * any other ack counts down black's.
     */
    public void resumeClock(List<Long> clock, int ack, int moveCount) {
        logClock("resumeClk clock ack = " + clock + " toplay = " + ack);

        if (clockReady != 1) {
            return;
        }
        if (clock != null) {
            long timeWhite = clock.get(0);
            long timeBlack = clock.get(1);
            setClockTimes(timeWhite, timeBlack);

            callback.onWhiteTimeChanged(timeWhite);
            callback.onBlackTimeChanged(timeBlack);

            if (tickTimer != null) {
                tickTimer.cancel();

            }
            // With moveCount of 1 or less, the previous timer is cancelled but not replaced.
            if (moveCount > 1) {

                if (ack == 0) {
                    tickTimer = new ClockCountdown(timeWhite, 1000, 0, callback);
                } else {
                    tickTimer = new ClockCountdown(timeBlack, 1000, 1, callback);
                }
            }

        }
    }

    public void setCallback(GameEventListener.GameEventCallbacks callback) {
        this.callback = callback;
    }

    public void startClock() {
        logClock("startClock:  = " + tickTimer);
        if (tickTimer != null) {
            tickTimer.start();
        }
    }
    /**
     * Duration comes from computeRemaining, e.g. mode 0 uses the auto-resign delay and mode 2 the
     * status-clock delay.
     */
    public void startMoveTimer(int playerIndex, int mode) {
        // check remote config to see if config is enabled
        if (!enabled || clockType == 1 || clockReady == -1) {
            return;
        }

        if (moveTimer != null) {
            moveTimer.cancel();
        }

        if (mode == 2) {
            // Delay mode runs only when the status clock is enabled. Otherwise the previous timer
            // is cancelled and nothing replaces it.
            if (autoStart) {
                moveTimer = new ActionCountdown(mode, computeRemaining(playerIndex, mode), 1000, playerIndex, callback);

                moveTimer.start();
            }
        } else {
            moveTimer = new ActionCountdown(mode, computeRemaining(playerIndex, mode), 1000, playerIndex, callback);

            moveTimer.start();
        }
    }

    /**
     * The caller supplies the duration. Unlike startMoveTimer, this also runs for clock type 1 and
     * ignores autoStart.
     */
    public void startTimer(int playerIndex, int mode, long timeoutMs) {
        if (!enabled || clockReady == -1) {
            return;
        }

        if (moveTimer != null) {
            moveTimer.cancel();
        }
        moveTimer = new ActionCountdown(mode, timeoutMs, 1000, playerIndex, callback);
        moveTimer.start();
    }

    public void cancelTimer() {
        if (moveTimer != null) {
            moveTimer.cancel();
        }
    }

    /**
     * resumeClock runs first and rebuilds the tick timer from toPlay. Past move 1, ack 1 also
     * stops moveTimer and reports it, and any positive ack then starts the clock. An ack of 0 or below
     * stops it.
     */
    public void takeAction(int toPlay, int ack, List<Long> clock, boolean hint, int moveCount) {
        logClock("takeActionon clock ack = " + ack + " clocks = " + clock + " toPlay = " + toPlay);

        resumeClock(clock, toPlay, moveCount);
        // check if movecount <= 1 escape
        if (moveCount > 1) {
            if (ack > 0) {
                if (ack == 1) {
                    stopTimers();
                }
                startClock();
            } else {
                endClock();
            }
        }
    }


}
