package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * STAND-IN BOARD, DFU mode: not the product's hardware. The stand-in board's bootloader, which it
 * starts on the app's command to enter it: it advertises as "DfuTarg" at the board's address + 1 and
 * takes a firmware update as the Nordic DFU library's Secure DFU sends it (service FE59: control
 * point with select, create, packet receipts, checksum and execute; packet characteristic), with a
 * CRC32 of what it received for each checksum, objects of at most 4 KB, and the init packet (protobuf
 * InitCommand: firmware and hardware version, image size, SHA-256) checked: a release for another
 * hardware or an image that doesn't match its init packet is refused. After the last object it
 * restarts the board with the init packet's firmware version; a transfer left unfinished restarts
 * it with the old one.
 */
class DfuBootloader {

    static final UUID DFU = StandInBoard.uuid("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID CONTROL_POINT = StandInBoard.uuid("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID PACKET = StandInBoard.uuid("8ec90002-f315-4f60-9fb8-838830daea50");
    static final String NAME = "DfuTarg";

    private static final int COMMAND = 1, DATA = 2;
    private static final int CREATE = 0x01, RECEIPTS = 0x02, CHECKSUM = 0x03, EXECUTE = 0x04, SELECT = 0x06, RESPONSE = 0x60;
    private static final int SUCCESS = 0x01, INSUFFICIENT_RESOURCES = 0x04, INVALID_OBJECT = 0x05, EXTENDED_ERROR = 0x0B;
    private static final int HW_VERSION_FAILURE = 0x06, VERIFICATION_FAILED = 0x0C;
    private static final int MAX_COMMAND = 256, MAX_DATA = 4096;

    private final StandInBoard board;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advertising = this::advertise;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean running;

    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int selected = COMMAND;
    private int objectEnd;
    private int receipts;
    private int packets;
    private InitPacket init;
    private String newVersion;

    DfuBootloader(StandInBoard board, String address) {
        this.board = board;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        StandInBoard.characteristic(service, CONTROL_POINT, true, null);
        StandInBoard.characteristic(service, PACKET, false, null);
    }

    /** Starts the bootloader: no update received yet, advertising until the library connects. */
    void start() {
        running = true;
        command.reset();
        data.reset();
        init = null;
        newVersion = null;
        advertise();
    }

    private void advertise() {
        handler.removeCallbacks(advertising);
        if (!running || gatt != null) return;
        handler.postDelayed(advertising, 1000);
        StandInBoard.show(device, NAME, DFU);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        if (!running) return;
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** The library's link: its writes to the control point and the packet characteristic are answered later on the main looper. */
    private class Link extends StandInBoard.Relay {
        @Override
        BluetoothGattCallback app() {
            return app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
            handler.post(() -> {
                if (CONTROL_POINT.equals(c.getUuid())) onControl(value);
                else onPacket(value);
            });
        }

        /** The library connects, or drops the link (after an error): the bootloader gives up and the board restarts. */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
            if (newState == BluetoothProfile.STATE_DISCONNECTED && running) restart();
        }
    }

    private void onControl(byte[] request) {
        int op = request[0] & 0xFF;
        if (op == RECEIPTS) {
            receipts = (request[1] & 0xFF) | (request[2] & 0xFF) << 8;
            respond(op, SUCCESS);
        } else if (op == SELECT) {
            selected = request[1];
            ByteArrayOutputStream object = selected == COMMAND ? command : data;
            respond(op, SUCCESS, selected == COMMAND ? MAX_COMMAND : MAX_DATA, object.size(), crc(object));
        } else if (op == CREATE) {
            selected = request[1];
            int size = ByteBuffer.wrap(request, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (size > (selected == COMMAND ? MAX_COMMAND : MAX_DATA)) {
                respond(op, INSUFFICIENT_RESOURCES);
                return;
            }
            if (selected == COMMAND) command.reset();
            objectEnd = (selected == COMMAND ? 0 : data.size()) + size;
            packets = 0;
            respond(op, SUCCESS);
        } else if (op == CHECKSUM) {
            ByteArrayOutputStream object = selected == COMMAND ? command : data;
            respond(op, SUCCESS, object.size(), crc(object));
        } else if (op == EXECUTE) {
            execute();
        }
    }

    private void onPacket(byte[] packet) {
        ByteArrayOutputStream object = selected == COMMAND ? command : data;
        object.write(packet, 0, packet.length);
        packets++;
        if (receipts > 0 && packets % receipts == 0) respond(CHECKSUM, SUCCESS, object.size(), crc(object));
    }

    private void execute() {
        if (selected == COMMAND) {
            init = InitPacket.read(command.toByteArray());
            if (init == null) {
                respond(EXECUTE, INVALID_OBJECT);
            } else if (init.hwVersion != StandInBoard.versionNumber(board.hwVersion)) {
                respond(EXECUTE, EXTENDED_ERROR, HW_VERSION_FAILURE);
            } else {
                respond(EXECUTE, SUCCESS);
            }
        } else if (init == null || data.size() != objectEnd) {
            respond(EXECUTE, INVALID_OBJECT);
        } else if (data.size() < init.appSize) {
            respond(EXECUTE, SUCCESS);
        } else if (!init.matches(data.toByteArray())) {
            respond(EXECUTE, EXTENDED_ERROR, VERIFICATION_FAILED);
        } else {
            // the image is whole: the bootloader activates it and resets, which drops the link; the phone
            // hears the drop a while after the response (radio time: the library reads the response first)
            newVersion = init.version();
            respond(EXECUTE, SUCCESS);
            handler.postDelayed(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()), 500);
        }
    }

    /** Leaves DFU mode: the board starts the new firmware, or the old one after a transfer left unfinished. */
    private void restart() {
        running = false;
        BluetoothGatt library = gatt;
        shadowOf(library).removeDiscoverableService(service);
        gatt = null;
        board.restart(newVersion, () -> shadowOf(library).isClosed());
    }

    /** Notifies a control point response: op code, result, then each value as 4 bytes (little endian), or an extended error's code. */
    private void respond(int op, int result, int... values) {
        ByteBuffer response = ByteBuffer.allocate(3 + (result == EXTENDED_ERROR ? 1 : 4 * values.length)).order(ByteOrder.LITTLE_ENDIAN);
        response.put((byte) RESPONSE).put((byte) op).put((byte) result);
        if (result == EXTENDED_ERROR) response.put((byte) values[0]);
        else for (int v : values) response.putInt(v);
        BluetoothGattCharacteristic c = service.getCharacteristic(CONTROL_POINT);
        c.setValue(response.array());
        app.onCharacteristicChanged(gatt, c);
    }

    private static int crc(ByteArrayOutputStream object) {
        CRC32 crc = new CRC32();
        crc.update(object.toByteArray());
        return (int) crc.getValue();
    }

    /** An init packet: firmware version, hardware version, image size and its SHA-256. */
    static class InitPacket {
        long fwVersion, hwVersion, appSize;
        byte[] hash;

        /** Packet{1: Command | 2: SignedCommand{1: Command}}, Command{2: InitCommand{1 fw, 2 hw, 7 app size, 8 Hash{2 hash}}}; null if it isn't one. */
        static InitPacket read(byte[] packet) {
            byte[] cmd = field(packet, 1);
            if (cmd == null && field(packet, 2) != null) cmd = field(field(packet, 2), 1);
            byte[] init = cmd == null ? null : field(cmd, 2);
            if (init == null || varint(init, 7) < 0 || field(init, 8) == null || field(field(init, 8), 2) == null) return null;
            InitPacket p = new InitPacket();
            p.fwVersion = varint(init, 1);
            p.hwVersion = varint(init, 2);
            p.appSize = varint(init, 7);
            p.hash = field(field(init, 8), 2);
            return p;
        }

        boolean matches(byte[] image) {
            try {
                return image.length == appSize && Arrays.equals(hash, MessageDigest.getInstance("SHA-256").digest(image));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        String version() {
            return fwVersion / 10000 + "." + fwVersion / 100 % 100 + "." + fwVersion % 100;
        }
    }

    /**
     * The firmware version a DFU package (zip: manifest.json naming the application's image and
     * init packet) installs on a board of the hardware version, or null if the package is refused.
     */
    static String installs(byte[] zip, String hwVersion) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) entries.put(e.getName(), in.readAllBytes());
        }
        if (!entries.containsKey("manifest.json")) return null;
        String manifest = new String(entries.get("manifest.json"), StandardCharsets.UTF_8);
        Matcher bin = Pattern.compile("\"bin_file\"\\s*:\\s*\"([^\"]+)\"").matcher(manifest);
        Matcher dat = Pattern.compile("\"dat_file\"\\s*:\\s*\"([^\"]+)\"").matcher(manifest);
        if (!bin.find() || !dat.find() || entries.get(bin.group(1)) == null || entries.get(dat.group(1)) == null) return null;
        InitPacket init = InitPacket.read(entries.get(dat.group(1)));
        if (init == null || init.hwVersion != StandInBoard.versionNumber(hwVersion) || !init.matches(entries.get(bin.group(1)))) return null;
        return init.version();
    }

    /** The bytes of a length-delimited protobuf field, or null. */
    private static byte[] field(byte[] message, int number) {
        Object value = find(message, number);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /** A varint protobuf field, or -1. */
    private static long varint(byte[] message, int number) {
        Object value = find(message, number);
        return value instanceof Long ? (Long) value : -1;
    }

    private static Object find(byte[] message, int number) {
        int[] at = {0};
        while (at[0] < message.length) {
            long key = readVarint(message, at);
            int type = (int) (key & 7);
            Object value;
            if (type == 0) {
                value = readVarint(message, at);
            } else if (type == 2) {
                int length = (int) readVarint(message, at);
                value = Arrays.copyOfRange(message, at[0], at[0] + length);
                at[0] += length;
            } else {
                return null;
            }
            if (key >>> 3 == number) return value;
        }
        return null;
    }

    private static long readVarint(byte[] message, int[] at) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = message[at[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
    }
}
