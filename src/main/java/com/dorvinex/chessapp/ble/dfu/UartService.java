/*
 * Bound Android service that owns the Bluetooth LE GATT connection to a board exposing the Nordic
 * UART service. Clients bind through LocalBinder, call initialize to get the adapter and then call
 * connect. The GATT callbacks update connectionState, send local broadcasts and pass events to a
 * GattHandler that is chosen from scanResult on each connection. A successful MTU change starts
 * service discovery; the service then enables TX notifications and informs the handler, and
 * writeBytes sends data to the RX characteristic. The service also manages the foreground
 * notification and reacts to Bluetooth being switched on or off.
 */
package com.dorvinex.chessapp.ble.dfu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selmetec.ble.BleIconIds;
import com.selmetec.ble.BleStringIds;
import com.selmetec.ble.handler.GattHandler;
import com.selmetec.ble.handler.CommandQueue;
import com.selmetec.ble.handler.HandlerSelector;
import com.selmetec.ble.message.ErrorLog2;

import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

@SuppressLint("MissingPermission")
public class UartService extends Service {
    private static final String TAG = UartService.class.getSimpleName();

    public static final UUID txPowerServiceUuid = UUID
            .fromString("00001804-0000-1000-8000-00805f9b34fb");
    public static final UUID txPowerLevelUuid = UUID
            .fromString("00002a07-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns on notifications on the device.
     */
    public static final UUID clientConfigUuid = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    public static final UUID firmwareRevisionUuid = UUID
            .fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInfoServiceUuid = UUID
            .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Nordic UART service: the app writes to the RX characteristic and receives notifications from
     * the TX characteristic.
     */
    public static final UUID uartServiceUuid = UUID
            .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID rxCharUuid = UUID
            .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID txCharUuid = UUID
            .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Replaced on every STATE_CONNECTED event. The read, write, descriptor and discovery callbacks
     * call it directly, so they assume a connection has already set it.
     */
    public GattHandler gattHandler;
    /** Shared with BleConnectionManager, which fills and drains it. */
    public CommandQueue commandQueue = new CommandQueue();
    public int scanPeriod;
    private boolean wifiConfigured;
    /**
     * Set by connect and by the connection-state callback; connect sets STATE_CONNECTING before
     * the system reports the outcome.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothGatt bluetoothGatt;
    public boolean autoReconnect = true;
    /**
     * Passed to HandlerSelector on each connection to choose the GattHandler.
     */
    public ScanResult scanResult;
    public int state;
    /**
     * Address of the device behind the current GATT; closeGatt clears it, so the next connect
     * builds a fresh GATT.
     */
    private String deviceAddress;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The system calls these methods on a Binder thread, not on the main thread.
     */
    private final BluetoothGattCallback _bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            gattHandler.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is dropped without notice; only successful reads reach the handler,
            // and the write and descriptor callbacks below do the same.
            if (status != BluetoothGatt.GATT_SUCCESS) {
            } else
                gattHandler.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
            } else {
                gattHandler.onCharacteristicWrite(gatt, characteristic, status);
            }

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            log("UA connstate chg =  " + newState);

            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
                connectionState = BluetoothProfile.STATE_CONNECTED;
                broadcastAction(intentAction);

                // A new handler is chosen on each connection, so state held by the previous
                // handler is not carried over.
                gattHandler = HandlerSelector.selectHandler(scanResult, getBaseContext(), null);
                gattHandler.init(gatt, getBaseContext());
                gattHandler.onDisconnected(gatt);

                log(gattHandler.toString());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                log("UA Dictd frm GAT sver.");
                broadcastAction(intentAction);
                // Guarded because a disconnect can arrive before any connection has set the
                // handler.
                if (gattHandler != null)
                    gattHandler.onGattClosed(gatt);

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            log("onDiscr Write status =" + status + " uuid = "
                    + descriptor.getUuid());

            if (status != BluetoothGatt.GATT_SUCCESS) {
            } else {
                gattHandler.onDescriptorWrite(gatt, descriptor, status);
            }

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Service discovery starts only after a successful MTU change; a failed change leaves
            // discovery unstarted.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "Services discovered status: " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The descriptor write that enables notifications is started before the handler
                // hears of the discovery; its result comes back through onDescriptorWrite.
                enableTxNotifications();
                log("serv discovered success = " + status);
                gattHandler.onServicesDiscovered(gatt, status);
            } else {
                log("serv discovered fail = " + status);
            }
        }
    };

    private UartService.LocalBinder binder = new UartService.LocalBinder();
    /**
     * Listens for the adapter being switched on or off; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // ERROR is the fallback when the extra is missing. That value and the turning-on
                // and turning-off states match no case and are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        broadcastAction("com.nordicsemi.nrfUART.BLE_ON");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        broadcastAction("com.nordicsemi.nrfUART.BLE_TERN_OFF");
                        // Switching Bluetooth off ends the foreground state and leaves a
                        // notification with the message text that opens the app.
                        stopForegroundNotification(BleStringIds.messageResId, false, createActivityIntent());
                        break;
                }
            }
        }
    };

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        // Local broadcasts reach only receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * From Android 12 (S) a PendingIntent must declare whether it is mutable, so FLAG_IMMUTABLE is
     * used there; older versions get FLAG_UPDATE_CURRENT.
     */
    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void reportError(String s) {

    }

    /**
     * Writes a "D" entry with a "UART " prefix to the shared ErrorLog2 instance instead of Logcat.
     */
    private void log(String s) {
        final String log = "UART " + s;
        ErrorLog2.getInstance().logEntry("D", "__", log);
    }

    /**
     * Frees the GATT and clears the address, so a later connect to the same device creates a new
     * GATT instead of reusing this one. Once the GATT is null, further calls return at once.
     */
    public void closeGatt() {
        if (bluetoothGatt == null) {
            return;
        }
        log("mBluetoothGatt closed");
        deviceAddress = null;
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Returns true when a connection attempt has started, not when it has succeeded; the result
     * arrives in onConnectionStateChange. If initialize has not set the adapter, it returns false.
     */
    public boolean connect(final String address, boolean autoReconnect) {

        log("connect to = " + address + " mBluetoothGatt " + bluetoothGatt);
        if (bluetoothAdapter == null || address == null) {
            log("bleAdap not init or unspecified address.");
            return false;
        }


        // The existing GATT is reused only for the same address; calling connect() on it retries
        // the link.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            log("Trying to use an existing gatt for conn.");
            if (bluetoothGatt.connect()) {
                connectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            log("Dev not found. Unable to connect.");
            return false;
        }

        // The autoReconnect parameter, not the field, is passed as the autoConnect flag: true lets
        // the system connect whenever the device becomes available instead of trying once
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(this, autoReconnect,
                    _bluetoothGattCallback, 2);
        } else {
            bluetoothGatt = device.connectGatt(this, autoReconnect,
                    _bluetoothGattCallback);
        }
        log("Trying to create a new connection.");
        // The address is stored before the link is up, so a repeat call for the same address takes
        // the reuse path above.
        deviceAddress = address;
        connectionState = BluetoothProfile.STATE_CONNECTING;

        return true;
    }

    /**
     * Only asks for the disconnect. The GATT stays open for reuse until closeGatt is called, and
     * the outcome arrives as STATE_DISCONNECTED.
     */
    public void disconnect() {
        log("UART disconnect");


        if (bluetoothAdapter == null || bluetoothGatt == null) {
            log("BluetoothAdapter not initialized");
            return;
        }
        log("disconnect gatt");

        bluetoothGatt.disconnect();
    }

    /**
     * Logs whether discovery started; the results arrive in onServicesDiscovered.
     */
    public void discoverServices() {
        if (bluetoothGatt != null)
            log("discoverServices = " + bluetoothGatt.discoverServices());
        else
            log("US dS: mGatt is null");
    }

    /**
     * Needs a non-null bluetoothGatt with services already discovered, which is why it is called
     * from onServicesDiscovered. A missing UART service or TX characteristic is broadcast as
     * DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public void enableTxNotifications() {

        final BluetoothGattService rxService = bluetoothGatt
                .getService(uartServiceUuid);
        if (rxService == null) {
            reportError("Rx service not found!");
            log("Rx service not found!");
            broadcastAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }
        BluetoothGattCharacteristic txChar = rxService
                .getCharacteristic(txCharUuid);
        if (txChar == null) {
            log("Tx charateristic not found!");
            reportError("Tx charateristic not found!");
            broadcastAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }



        // Notifications need both this local flag and the descriptor write to the device; the
        // local call alone does not make the board send anything.
        bluetoothGatt.setCharacteristicNotification(txChar, true);

        BluetoothGattDescriptor descriptor = txChar
                .getDescriptor(clientConfigUuid);
        descriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);


    }

    public PendingIntent createActivityIntent() {
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Using the current time as the request code gives each PendingIntent its own identity, so
        // a new one is created instead of an earlier one being matched.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
                notificationIntent, getPendingIntentFlags());
        return intent;
    }

    /**
     * Must succeed before connect, which otherwise returns false. The manager is fetched once and
     * kept, while the adapter is read again on every call.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                log("Unable to initialize bleMgr.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log("Unable to obtain a BleAdap.");
            return false;
        }

        return true;
    }

    public void setWifiConfigured(boolean wifiConfigured) {
        this.wifiConfigured = wifiConfigured;
    }

    /** Queues a text message for the board behind the commands already waiting. */
    public void sendMessage(String message) {
        BleConnectionManager.getInstance().sendPacketized(message);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void startForegroundNotification(PendingIntent intent) {

        String CHANNEL_ID = "selmetec_bt";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(BleIconIds.iconResId)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentTitle(getString(BleStringIds.titleResId));


        // Notification id 1 is shared with stopForegroundNotification, so the notification posted
        // there replaces this one.
        startForeground(1, builder.build());
    }

    /**
     * register with this service to get data from it
     */
    @Override
    public IBinder onBind(Intent arg0) {
        log("onBind mBinder " + binder);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log("unbind uart");
        // onUnbind runs when the last client has unbound, so the link is closed when nobody is
        // using the service anymore.
        closeGatt();
        return super.onUnbind(intent);
    }

    public void stopForegroundNotification(int messageResource, boolean playSound, PendingIntent intent) {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "selmetec_bt";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(BleIconIds.iconResId)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentTitle(getString(messageResource));

        // stopForeground(true) also removes the foreground notification. The notification posted
        // next with the same id 1 then stays as an ordinary notification.
        stopForeground(true);
        mNotificationManager.notify(1, builder.build());

    }

    /**
     * Sends the bytes as a single write to the RX characteristic. The result goes to
     * onCharacteristicWrite, which passes only successful writes on to the handler.
     */
    public void writeBytes(byte[] bytes) {
        if (bluetoothGatt != null) {
            BluetoothGattService rxService = bluetoothGatt
                    .getService(uartServiceUuid);
            if (rxService == null) {
                reportError("Rx service not found!");
                log("Rx service not found");
                broadcastAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
                return;
            }
            BluetoothGattCharacteristic rxChar = rxService
                    .getCharacteristic(rxCharUuid);
            if (rxChar == null) {
                reportError("Rx charateristic not found!");
                log("Rx charateristic not found!");
                broadcastAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
                return;
            }
            rxChar.setValue(bytes);
            bluetoothGatt.writeCharacteristic(rxChar);

        } else {
            log("mBluetooth Gatt is null");
        }

    }

    public void writeString(String str) {
        // Uses the platform default charset, which is UTF-8 on Android.
        byte[] val = str.getBytes();
        writeBytes(val);
    }

    /**
     * Returned from onBind so that clients in the same process can call getService and use the
     * service directly.
     */
    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

}
