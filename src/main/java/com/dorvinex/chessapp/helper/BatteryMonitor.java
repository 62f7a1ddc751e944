/*
 * Tracks the battery level of a connected board and pushes it to one listener. Levels come in two
 * ways: as text replies in local broadcasts, which parseBatteryMessage and parseBatteryLevel turn
 * into a percent, or read from BleConnectionManager's connection state on supported boards.
 * start() must run first, because it creates the handler and stores the listener that later calls
 * rely on. A Handler then re-polls every 600000 ms through message 2, and message 3 reads a
 * percent one second after a battery command. stop() cancels both messages and drops the listener.
 */
package com.dorvinex.chessapp.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ble.dfu.DeviceUtils;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;

import java.lang.ref.WeakReference;

public class BatteryMonitor {
    public static final String logTag = "b";
    private static final Integer chargeThreshold = 85;
    static BatteryMonitor instance;
    /**
     * Time of the last accepted reading. The disconnect broadcast resets it to 0, so the next
     * voltage request passes the elapsed-time check at once.
     */
    public long lastUpdateTime;
    public int batteryPercent;
    BatteryListener listener;
    BatteryHandler handler;
    /**
     * Set once a voltage command has been sent and never cleared in this class, so later fallbacks
     * depend on batteryPercent.
     */
    private boolean voltageRequested;
    /**
     * Loaded in start() from remote config. parseBatteryMessage compares the 6- and 22# values
     * against it.
     */
    private float baselineVoltage;

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                    // The text is trimmed before parsing. A reply that parseBatteryMessage rejects
                    // is retried as a 2- formatted level. If both parsers return -1,
                    // updateBatteryLevel treats that as out of range.
                    String values = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (values != null) {
                        values = values.trim();
                        if (isBatteryMessage(values)) {
                            int percent = parseBatteryMessage(values);
                            if (percent < 0)
                                percent = parseBatteryLevel(values);
                            updateBatteryLevel(percent);
                        }
                    }
                    break;
                case "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED":
                    lastUpdateTime = 0;
                    break;

                case "com.selmetec.batterylevel":
                    int percentage = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", 0);
                    break;
            }
        }

    };

    /**
     * Readings at or above 85 are shown as full. For example, 90 becomes 100, and 60 stays 60.
     */
    private Integer normalizePercent(Integer pct) {
        if (pct >= chargeThreshold)
            return 100;
        return pct;
    }

    /**
     * Maps a raw voltage onto just three levels: below 2000 gives 15, above 2400 gives 100, and
     * anything in between (including 2000 and 2400) gives 65.
     */
    private int voltageToPercent(double v) {
        if (v < 2000d)
            return 15;

        if (v > 2400d)
            return 100;

        return 65;
    }

    /**
     * Lazily creates one shared monitor on first call.
     */
    public static BatteryMonitor getInstance() {
        if (instance == null) instance = new BatteryMonitor();
        return instance;
    }

    /**
     * Ready means a manager exists, GATT is connected, and the last scanned board is not a swap or
     * neo board.
     */
    private boolean isDeviceReady() {
        return BleConnectionManager.getInstance() != null &&
                BleConnectionManager.getInstance().isGattConnected() &&
                !BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult);
    }

    /**
     * Matches on prefix only. Any message starting with "2" passes, including "22#" replies and
     * "2-" level replies.
     */
    public static boolean isBatteryMessage(String msg) {

        if(msg.startsWith("6-") || msg.startsWith("2") || msg.startsWith("4#"))
            return true;

        return false;
    }

    private boolean isDeviceConnected() {
        return BleConnectionManager.getInstance() != null || BleConnectionManager.getInstance().isGattConnected();
    }

    /**
     * Reads the percent from the connection state on pro boards when the BoardUtils setting is
     * off. It is scheduled as message 3 one second after refreshBattery sends a battery command.
     */
    private void readBatteryPercent() {

        if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)&&!BoardUtils.isSettingEnabled()) {

            Integer percent = BleConnectionManager.getInstance().getConnectionState();

            Log.d(logTag, "getBattery: load percent = " + percent);

            if(percent != null) {
                ErrorLog2.getInstance().log("battery percent = " + percent);
                batteryPercent = percent;
                listener.onBatteryLevelChanged(percent);
            }
        }
    }

    private void requestBatteryVoltage() {

        long elapsedTime = System.currentTimeMillis() - lastUpdateTime;

        // 599999 ms is just under the 10-minute poll interval. A stored percent below 1 forces a
        // request regardless of the time since the last reading.
        if((elapsedTime >= 599999 || batteryPercent < 1) && isDeviceReady()) {
            voltageRequested = true;

            CommandBase.createCommand(MainActivity.currentDeepLink)
                    .send(CommandBase.SystemCommand.battery_voltage);

        }
    }

    /**
     * Removes only messages 2 and 3, so no poll runs after stop even though the handler object
     * stays.
     */
    public void stop(Context context) {
        if (handler != null) {
            handler.removeMessages(2);
            handler.removeMessages(3);
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        listener = null;
    }

    /**
     * Returns early for unsupported boards. Otherwise it reschedules the 10-minute poll and uses a
     * non-zero connection-state percent when the setting is off. Failing that, on pro boards it
     * sends a battery command and reads the result a second later. The listener gets the raw value
     * (zero included) whenever it is not null.
     */
    public void refreshBattery() {
        boolean supported = BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult);
        if(!supported) return;

        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 600000);

        Integer percent = BleConnectionManager.getInstance().getConnectionState();
        if(percent != null && percent != 0 && !BoardUtils.isSettingEnabled()) {
            batteryPercent = percent;

        } else {
            if(BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                CommandBase.createCommand(MainActivity.currentDeepLink)
                        .send(CommandBase.SystemCommand.battery);
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        }

        if(listener != null && percent != null)
            listener.onBatteryLevelChanged(percent);
    }

    int getBatteryPercent() {
        return batteryPercent;
    }

    public void start(BatteryListener listener, Context context) {

        this.listener = listener;
        handler = new BatteryHandler(this);
        // Replacing the handler on each start means messages queued on a previous handler are not
        // removed by a later stop.
        baselineVoltage = RemoteConfigHelper.getMaxBatteryVoltage();

        if(BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {

            // Clears pending UART commands before any battery command from this start is queued.
            BleConnectionManager.getInstance().getUartService().commandQueue.clear();

            if (!BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {

                // Shows the cached level straight away on reconnect, normalized so 85 and above
                // read as 100, before any new reading arrives.
                if(batteryPercent > 0 && isDeviceReady()) {
                    Integer displayVal = normalizePercent(batteryPercent);
                    this.listener.onBatteryLevelChanged(displayVal);

                    if(isDeviceConnected())
                        handler.sendEmptyMessageDelayed(2, 600000);
                }

                // we should request periodic battery updates
                if (!voltageRequested)
                    requestBatteryVoltage();
                else if (batteryPercent == 0)
                        requestBatteryVoltage();
            } else {
                refreshBattery();
            }
        }
    }

    /**
     * For "4#2200*", both "4#" and every "*" are removed, leaving 2200, which voltageToPercent
     * maps to 65. For "6-" or "22#" values, only values at or above baselineVoltage give 100. A
     * lower value, a non-positive voltage, or an unparseable number returns -1, and the first two
     * also clear the UART command queue.
     */
    public int parseBatteryMessage(String value) {
        try {
            if(value.startsWith("4#")) {
                value = value.replace("4#", "");
                value = value.replace("*", "");

                double voltage = Double.parseDouble(value);
                if(voltage > 0)
                    return voltageToPercent(voltage);
                else
                    BleConnectionManager.getInstance().getUartService().commandQueue.clear();

            } else if(value.startsWith("6-") || value.startsWith("22#")) {
                value = value.replace("6-", "");
                value = value.replace("22#", "");
                value = value.replace("*", "");

                double percent = Double.parseDouble(value);

                if(percent >= baselineVoltage)
                    return 100;
                else
                    BleConnectionManager.getInstance().getUartService().commandQueue.clear();
            }

        } catch (Exception e) {
        }

        return -1;
    }

    public int parseBatteryLevel(String message) {
        // Accepts only trimmed text whose part before the first "-" is "2" and which DeviceUtils
        // classifies as 1. The substring then drops the "2-" prefix and the final character, so
        // "2-57*" yields 57.
        if (!(message == null || message.trim().isEmpty() || !message.trim().contains("-") || !message.trim().split("-")[0].equals("2"))
                && 1 == DeviceUtils.classifyResponse(message)) {
            message = message.trim();
            message = message.substring(2, message.length() - 1);
            try {
                return (int) Double.parseDouble(message);
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    public void registerReceiver(Context context) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.selmetec.batterylevel");
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Ignored once stop() has cleared the listener. A value from 0 to 100 is accepted only when
     * the device is ready. Accepting it stores the raw percent, stamps the time, notifies with the
     * normalized value and restarts the 10-minute poll. Any other value falls back to a voltage
     * request.
     */
    public void updateBatteryLevel(int percent) {

        if(listener != null) {
            if (percent <= 100 && percent >= 0 && isDeviceReady()) {
                batteryPercent = percent;
                lastUpdateTime = System.currentTimeMillis();
                listener.onBatteryLevelChanged(normalizePercent(percent));
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 600000);
            } else {
                if (!voltageRequested)
                    // we should request periodic battery updates
                    requestBatteryVoltage();
            }
        }
    }

    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
    }

    /**
     * Passes the value through without the 85 percent normalization.
     */
    public void notifyListener(int percent) {
        if(listener != null)
            listener.onBatteryLevelChanged(percent);
    }

    /**
     * Holds the monitor weakly so queued messages do not keep it alive. Built with the no-argument
     * Handler constructor, it runs on the Looper of the thread that called start().
     */
    private static class BatteryHandler extends Handler {

        private final WeakReference<BatteryMonitor> batteryMonitor;

        public BatteryHandler(BatteryMonitor batteryMonitor) {
            this.batteryMonitor = new WeakReference<>(batteryMonitor);
        }

        @Override
        public void handleMessage(Message message) {
            BatteryMonitor monitor = batteryMonitor.get();
            if (monitor == null) return;
            switch (message.what) {
                // Message 2 is the 10-minute poll. Pro boards with the setting off send both
                // battery commands and refresh. Other boards fall back to the voltage request,
                // which repeats only after the elapsed time or a zero level allows it.
                case 2:
                    if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()) {
                        CommandBase.createCommand(MainActivity.currentDeepLink).send(CommandBase.SystemCommand.battery_voltage);
                        CommandBase.createCommand(MainActivity.currentDeepLink).send(CommandBase.SystemCommand.battery);

                        monitor.refreshBattery();
                    } else {
                        monitor.requestBatteryVoltage();
                    }
                    break;

                case 3:
                    monitor.readBatteryPercent();
                    break;
            }
        }
    }

    public interface BatteryListener {
        void onBatteryLevelChanged(int percent);
    }
}
