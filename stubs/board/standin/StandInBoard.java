package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN BOARD: not the product's hardware. A plain Java stand-in for the electronic chess board,
 * reached by the app through Robolectric's Bluetooth shadows (adapter, LE scanner, device, GATT).
 * It advertises (each second until connected) a board name with the Nordic UART service, offers the UART, battery, device-info,
 * board (version report, commands), LED (move path, "ok" acks, status) and buzzer/Wi-Fi services the
 * app's handlers look up, answers the "1#*" handshake with "1#&lt;id&gt;*" and the lock "5#*" with "5#OK*", acks move paths with "ok",
 * keeps its own piece map from the position frames ("30#" + 64 squares a1..h8 + "*") it gets,
 * tells the app the pieces the player lifts and puts down ("e2u", "e4d", notified on the ack characteristic),
 * reports its squares (status characteristic) by itself at the rate the app sets ("30#500*", "30#2000*";
 * "14#3*" stops the reports, "30#R*" asks one), keeps the move its lights show ("M:e7e5"), and records
 * (and prints) every frame it receives. It answers the board-type request of the app's
 * x...z words ("xBOARDTYPEz") with "xBOARDTYPE:name:hardware:firmwarez", drops the app's link when
 * the app disconnects (and advertises again), and on "xDFUz" restarts into its bootloader
 * ({@link DfuBootloader}), after which it comes back with the firmware it was given. A firmware
 * package sent as a file on its write characteristic ("32#DBLEF*" deletes the old file, "36#OPEN*"
 * opens one, "35#*" ends it) is checked as the bootloader checks one and flashed. It finds no Wi-Fi
 * network ("33#SC*" is answered "33#fe*") and joins none ("34#TEST*": "34#WCNI*").
 */
public class StandInBoard {

    static UUID uuid(String s) {
        return UUID.fromString(s);
    }

    static final UUID UART = uuid("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID UART_RX = uuid("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID UART_TX = uuid("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = uuid("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY = uuid("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = uuid("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_INFO = uuid("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REV = uuid("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID BOARD = uuid("c8659210-af91-4ad3-a995-a58d6fd26145");
    static final UUID BOARD_WRITE = uuid("c8659211-af91-4ad3-a995-a58d6fd26145");
    static final UUID BOARD_VERSION = uuid("c8659212-af91-4ad3-a995-a58d6fd26145");
    static final UUID LED = uuid("3d0869ef-e8a4-4088-9459-5454e16820ac");
    static final UUID MOVE_PATH = uuid("f9664d70-93ff-4cfe-9bfe-b5866aa5bef2");
    static final UUID ACK = uuid("4496994f-2600-4e7e-81d5-e0f7b67ebd48");
    static final UUID STATUS = uuid("777ac5a4-6fa8-474b-841d-091bd57d28c4");
    static final UUID BUZZER = uuid("d804b643-6ce7-4e81-9f8a-ce0f699085eb");
    static final UUID BOARD_CONFIG = uuid("d804b650-6ce7-4e81-9f8a-ce0f699085eb");
    static final UUID BUZZER_WRITE = uuid("d804b644-6ce7-4e81-9f8a-ce0f699085eb");

    public final String name;
    public final String address;
    public final String id;
    /** The firmware version it runs and reports. */
    public String version;
    /** The hardware version the board reports with its firmware version. */
    public final String hwVersion = "1.0";
    public int battery = 80;
    /** Every frame received, in order (UART packets joined up to their closing '*' or a move path's closing '|', lettered commands whole). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The board's piece map: index 0 = a1 ... 63 = h8, '1' = piece. */
    public final char[] squares = new char[64];

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder partial = new StringBuilder();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private boolean off;
    private boolean connected;
    /** In its bootloader or restarting: the app's link is down, and a reconnect the app asks waits for the restart. */
    private boolean restarting;
    private boolean appWaiting;
    private final DfuBootloader bootloader;
    /** A file the app sends on the board's write characteristic, from "36#OPEN*" to "35#*" (null: none open). */
    private ByteArrayOutputStream file;
    /** How often its sensors report its squares, in ms, as the app last set it ("30#500*"; "14#3*" stops the reports). */
    private int reportEvery;
    /** The move its lights show, the last one the app sent it ("M:e7e5"); null before any. */
    public String lit;
    private final Runnable report = this::reportOnTimer;

    public StandInBoard(String name, String address, String id, String version) {
        this.name = name;
        this.address = address;
        this.id = id;
        this.version = version;
        String start = "1111111111111111000000000000000000000000000000001111111111111111";
        start.getChars(0, 64, squares, 0);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        buildServices();
        // the bootloader advertises at the board's address + 1, as a Nordic bootloader does
        int last = address.lastIndexOf(':') + 1;
        bootloader = new DfuBootloader(this, address.substring(0, last) + String.format("%02X", (Integer.parseInt(address.substring(last), 16) + 1) & 0xFF));
    }

    static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, boolean notify, byte[] value) {
        int props = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        if (value != null) c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    private void buildServices() {
        BluetoothGattService uart = service(UART);
        characteristic(uart, UART_RX, false, null);
        characteristic(uart, UART_TX, true, null);
        characteristic(service(BATTERY), BATTERY_LEVEL, true, new byte[]{(byte) battery});
        characteristic(service(DEVICE_INFO), FIRMWARE_REV, false, version.getBytes());
        BluetoothGattService board = service(BOARD);
        characteristic(board, BOARD_WRITE, false, null);
        characteristic(board, BOARD_VERSION, false, versionReport());
        BluetoothGattService led = service(LED);
        characteristic(led, MOVE_PATH, false, null);
        characteristic(led, ACK, true, null);
        characteristic(led, STATUS, true, null);
        BluetoothGattService buzzer = service(BUZZER);
        characteristic(buzzer, BOARD_CONFIG, false, "{\"buzzerconfig\":[1,1,1,1,1,1]}".getBytes());
        characteristic(buzzer, BUZZER_WRITE, false, null);
    }

    /** A dotted version as one number, two decimal digits a part after the first ("2.5.0" is 20500, "1.0" is 100), as the init packet holds it. */
    static long versionNumber(String version) {
        long number = 0;
        for (String part : version.split("\\.")) number = number * 100 + Long.parseLong(part);
        return number;
    }

    /** The version characteristic: one byte each for hardware major.minor, then firmware major.minor.patch. */
    private byte[] versionReport() {
        String[] parts = (hwVersion + "." + version).split("\\.");
        byte[] report = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) report[i] = Byte.parseByte(parts[i]);
        return report;
    }

    private final Runnable advertising = this::advertise;

    /** Shows the board to every LE scan that is running, now and each second until an app connects. */
    public void advertise() {
        handler.removeCallbacks(advertising);
        if (off || connected || restarting) return;
        handler.postDelayed(advertising, 1000);
        show(device, name, UART);
    }

    /** An advertisement (flags, name, a service) of the device, to every LE scan that is running. */
    static void show(BluetoothDevice device, String name, UUID service) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        byte[] n = name.getBytes();
        out.write(n.length + 1); out.write(0x09); out.write(n, 0, n.length);
        ByteBuffer u = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        u.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        out.write(17); out.write(0x07); out.write(u.array(), 0, 16);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(out.toByteArray()), -50, System.nanoTime());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        if (off) return;
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService s : services) shadow.addDiscoverableService(s);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        // the link comes up as the shadow's connection, so the app's disconnect() is answered
        handler.post(() -> shadow.notifyConnection(address));
    }

    /**
     * Sits between a GATT callback (the app's, the DFU library's) and the shadow GATT: what the
     * phone's stack reports back (reads, descriptor writes, services, MTU) reaches the callback later
     * on the main looper, as over a radio link.
     */
    abstract static class Relay extends BluetoothGattCallback {
        final Handler handler = new Handler(Looper.getMainLooper());

        abstract BluetoothGattCallback app();

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> app().onCharacteristicRead(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app().onDescriptorWrite(g, d, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app().onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> app().onMtuChanged(g, mtu, status));
        }
    }

    /** The app's link: reads what the app writes and answers later on the main looper. */
    private class Link extends Relay {
        @Override
        BluetoothGattCallback app() {
            return app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            String text = new String(c.getValue());
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
            if (UART_RX.equals(c.getUuid())) {
                partial.append(text);
                // a frame ends with '*' (a move path with '|', a word "x...z" with 'z'); a lettered command ("E:e2e5", "S:po") is one packet
                if (text.endsWith("*") || text.endsWith("|") || partial.charAt(0) == 'x' && text.endsWith("z")
                        || partial.length() == text.length() && text.matches("[A-Z]:.*")) {
                    String frame = partial.toString();
                    partial.setLength(0);
                    onFrame(frame);
                }
            } else if (BOARD_WRITE.equals(c.getUuid()) && file != null) {
                file.write(c.getValue(), 0, c.getValue().length);
            } else {
                received.add(text);
                if (MOVE_PATH.equals(c.getUuid())) notifyApp(ACK, "ok");
            }
        }

        /** The app connects (again) or disconnects: the board answers with the new state, and advertises while no app holds it. */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (restarting && newState == BluetoothProfile.STATE_CONNECTED) appWaiting = true;
            if ((off || restarting) && newState == BluetoothProfile.STATE_CONNECTED) return;
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
            if (!connected) handler.post(StandInBoard.this::advertise);
        }
    }

    private void onFrame(String frame) {
        received.add(frame);
        System.out.println("[StandInBoard] " + frame);
        if ("1#*".equals(frame)) {
            notifyApp(UART_TX, "1#" + id + "*");
        } else if ("5#*".equals(frame)) {
            notifyApp(UART_TX, "5#OK*");
        } else if ("xBOARDTYPEz".equals(frame)) {
            notifyApp(UART_TX, "xBOARDTYPE:" + name + ":" + hwVersion + ":" + version + "z");
        } else if ("xDFUz".equals(frame)) {
            // into the bootloader: the app's link drops, the bootloader advertises
            restarting = true;
            handler.post(() -> shadowOf(gatt).notifyDisconnection(address));
            bootloader.start();
        } else if ("33#SC*".equals(frame)) {
            // it has no Wi-Fi radio in reach of a network: its scan finds none, a network given can't be joined
            notifyApp(UART_TX, "33#fe*");
        } else if ("34#TEST*".equals(frame)) {
            notifyApp(UART_TX, "34#WCNI*");
        } else if ("32#DBLEF*".equals(frame)) {
            file = null;
        } else if ("36#OPEN*".equals(frame)) {
            file = new ByteArrayOutputStream();
        } else if ("35#*".equals(frame) && file != null) {
            installFile();
        } else if (frame.startsWith("30#") && frame.length() == 68) {
            frame.getChars(3, 67, squares, 0);
        } else if (frame.matches("30#\\d+\\*")) {
            reportEvery = Integer.parseInt(frame.substring(3, frame.length() - 1));
            handler.removeCallbacks(report);
            handler.postDelayed(report, reportEvery);
        } else if ("30#R*".equals(frame)) {
            reportSquares();
        } else if ("14#3*".equals(frame)) {
            handler.removeCallbacks(report);
        } else if (frame.matches("M:[a-h][1-8][a-h][1-8].*")) {
            lit = frame.substring(2, 6);
        }
    }

    private void notifyApp(UUID uuid, String text) {
        handler.post(() -> {
            for (BluetoothGattService s : services) {
                BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
                if (c != null) {
                    c.setValue(text.getBytes());
                    app.onCharacteristicChanged(gatt, c);
                    return;
                }
            }
        });
    }

    /**
     * The player moves a piece on the board, e.g. "e2e4": its sensors tell the app each piece lifted
     * ("e2u", a piece taken first) and the piece put down ("e4d").
     */
    public void playerMoves(String move) {
        String from = move.substring(0, 2), to = move.substring(2, 4);
        if (squares[index(to)] != '0') notifyApp(ACK, to + "u");
        notifyApp(ACK, from + "u");
        squares[index(to)] = squares[index(from)];
        squares[index(from)] = '0';
        notifyApp(ACK, to + "d");
    }

    /**
     * The file sent is a firmware package: a DFU package for its hardware with an intact image is
     * flashed and the board restarts with it (the app's link drops); anything else is refused and
     * it runs on.
     */
    private void installFile() {
        String newVersion;
        try {
            newVersion = DfuBootloader.installs(file.toByteArray(), hwVersion);
        } catch (IOException e) {
            newVersion = null;
        }
        file = null;
        if (newVersion == null) return;
        restarting = true;
        handler.post(() -> shadowOf(gatt).notifyDisconnection(address));
        restart(newVersion, () -> true);
    }

    /**
     * Out of the bootloader (or a flash): the board runs the new firmware (null: the old one) and reports its
     * version from now on; once booted (5 s of wall time after the link that flashed it is let go,
     * longer than the DFU library's own waits before it reports the update done, as a board's boot
     * is) it takes the app's link again if the app asked for it meanwhile, else advertises.
     */
    void restart(String newVersion, BooleanSupplier released) {
        if (newVersion != null) {
            version = newVersion;
            for (BluetoothGattService s : services) {
                if (s.getCharacteristic(BOARD_VERSION) != null) s.getCharacteristic(BOARD_VERSION).setValue(versionReport());
                if (s.getCharacteristic(FIRMWARE_REV) != null) s.getCharacteristic(FIRMWARE_REV).setValue(version.getBytes());
            }
        }
        Runnable booted = () -> {
            restarting = false;
            if (appWaiting) {
                appWaiting = false;
                shadowOf(gatt).notifyConnection(address);
            } else {
                advertise();
            }
        };
        Thread boot = new Thread(() -> {
            try {
                for (int i = 0; i < 300 && !released.getAsBoolean(); i++) Thread.sleep(100);
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            handler.post(booted);
        });
        boot.setDaemon(true);
        boot.start();
    }

    /** The board's battery level (percent), as its battery service reports it from now on. */
    public void setBattery(int level) {
        battery = level;
        for (BluetoothGattService s : services) {
            if (s.getCharacteristic(BATTERY_LEVEL) != null) s.getCharacteristic(BATTERY_LEVEL).setValue(new byte[]{(byte) level});
        }
    }

    /** The link drops, as when the board is switched off mid-game; it answers no reconnect. */
    public void powerOff() {
        off = true;
        handler.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** At the rate the app set, while the app holds the link: the squares, then the next report. */
    private void reportOnTimer() {
        if (off || !connected || restarting) return;
        reportSquares();
        handler.postDelayed(report, reportEvery);
    }

    /** The board's sensors report which squares hold a piece (notified on the status characteristic). */
    public void reportSquares() {
        notifyApp(STATUS, "30#" + occupancy() + "*");
    }

    public String occupancy() {
        return new String(squares);
    }

    public String lastFrame() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    static int index(String square) {
        return (square.charAt(1) - '1') * 8 + (square.charAt(0) - 'a');
    }

    @Override
    public String toString() {
        return name + " " + address + " " + Arrays.toString(received.toArray());
    }
}
