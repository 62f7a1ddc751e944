/*
 * A CountDownTimer that ignores ticks and calls the listener's onTimeout once the time runs out;
 * the listener must be non-null by then.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.CountDownTimer;

public class TimeoutTimer extends CountDownTimer {

    TimeoutListener listener;

    public TimeoutTimer(long millisInFuture, long countDownInterval, TimeoutListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        listener.onTimeout();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
