/*
 * Turns device tilt into discrete navigation events. Once start() finds an accelerometer, its
 * readings become a velocity. A static Handler applies that velocity to a wrapped 2D position on a
 * fixed tick. Each tick compares the new position with the previous one along a single axis and
 * calls the listener's list or game callback. The Handler reaches the scroller through a static
 * field set by the most recently constructed instance, and stop() ends both the sensor feed and
 * the tick loop.
 */
package com.dorvinex.common.controller;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.dorvinex.common.AppHelpers;

import java.util.List;

public class TiltScroller {
    PointF position; // Current position in the scrolling view
    PointF velocity; // Current velocity

    // Maximum boundaries for scrolling
    int maxX;
    int maxY;
    private final Context context;

    private final NavigationListener callback;

    // Timer values for regular scrolling updates
    static Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each tick steps the scroller and schedules the next one 700 ms later; once running
            // is false the message is not re-posted, so the loop dies out after stop().
            if (instance.running) {
                instance.step();
                tickHandler.sendEmptyMessageDelayed(1, 100 * 7);
            }
        }
    };
    private static TiltScroller instance;

    protected boolean running;
    /**
     * -999 marks that no previous tick position exists yet, so the first tick only records a
     * baseline.
     */
    protected float lastX = -999;
    protected float lastY = -999;

    public TiltScroller(Context context, NavigationListener callback, int maxX, int maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        position = new PointF();
        velocity = new PointF();
        this.callback = callback;
        this.context = context;
        instance = this;
    }

    /**
     * Moves by one velocity step and wraps around the 0..max range on each axis, e.g. maxX 100, x
     * 98 and velocity 4 gives 102, which wraps to 0.
     */
    private void step() {
        position.x += velocity.x;
        position.y += velocity.y;

        if (position.x > maxX) {
            position.x = 0;
        }
        if (position.y > maxY) {
            position.y = 0;
        }
        if (position.x < 0) {
            position.x = maxX;
        }
        if (position.y < 0) {
            position.y = maxY;
        }
        triggerAction();
    }

    private void triggerAction() {
        // A previous x of exactly 0, as right after a wrap to 0, is also treated as having no
        // baseline.
        if (lastX != -999 && lastX != 0) {
            float diff;
            // Portrait compares horizontal movement, landscape vertical; only a change above 3 per
            // tick counts, so a step of 4 fires onListChanged, a step of -4 fires onGameChanged
            // and a step of 2 fires nothing.
            if (AppHelpers.isPortrait(context)) {
                diff = position.x - lastX;
            } else {
                diff = position.y - lastY;
            }
            double absDiff = Math.abs(diff);
            if (absDiff > 3) {
                if (diff > 0) {
                    callback.onListChanged();
                } else {
                    callback.onGameChanged();
                }
            }
        }

        lastX = position.x;
        lastY = position.y;
    }

    // Sensor manager to access the accelerometer sensors
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    public void start() {
        // Start the accelerometer listener
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // don't do anything
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // The raw x reading is negated while y is used as is; these values become the
                // per-tick step that step() adds to the position.
                velocity.x = -event.values[0];
                velocity.y = event.values[1];
            }

        };
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and running stays false, so no tick is
        // ever scheduled.
        if (sensors != null && sensors.size() > 0) {
            sensorManager.registerListener(sensorListener, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
            // Any queued tick is removed before the first one is posted 400 ms out, so a repeated
            // start() does not run two tick chains.
            running = true;
            // Start the timer
            tickHandler.removeMessages(1);
            tickHandler.sendEmptyMessageDelayed(1, 400);
        }
    }

    public void stop() {
        running = false;
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

}
