/*
 * Binds a real UartService under Robolectric and creates a StandInBoard with a name, address, id
 * and firmware version. Before each test, the BleConnectionManager singleton is reset and made to
 * scan for that board and connect to it. The callback records matches, board info and reconnects,
 * and connects whenever a device matches. Tests then act through the board (a move, power off) or
 * send commands through CommandBase. They check what the board received, the broadcasts sent,
 * preferences, the log buffer and the manager's state. idle() drains the main looper five times in
 * a row, so work posted while draining also runs.
 */
package com.dorvinex.chessapp.ble.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.squareoffpro.FenCommandEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import standin.StandInBoard;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {

    private StandInBoard board;
    private BleConnectionManager manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void connectBoard() {
        Application app = RuntimeEnvironment.getApplication();
        UartService service = Robolectric.setupService(UartService.class);
        // Makes a bindService call for UartService's component return this service's binder, so
        // the manager talks to the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UartService.class), service.onBind(new Intent()));
        // The id is the address without colons; 2.4.0 is the firmware version the board reports.
        board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:01", "AABBCCDDEE01", "2.4.0");

        // reset() runs before getInstance() in every setup, so each test works on the instance
        // taken after it.
        BleConnectionManager.reset();
        manager = BleConnectionManager.getInstance();
        manager.setCallback(callback);
        // The saved address the scan has to match for onDeviceMatched to fire.
        manager.setDeviceId(board.address);
        manager.startService(app);
        idle();
        // The scan is started before the board advertises, so the advertisement arrives while
        // scanning.
        manager.startScan(8000L, true);
        board.advertise();
        idle();
    }

    private void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanConnectsTheSavedBoardAndShakesHands() {
        assertTrue(events.contains("matched " + board.address));
        // "1#*" is among the frames the board received during the handshake.
        assertTrue(board.received.contains("1#*"));
        assertTrue(manager.isBoardConnected());
        // The GATT handler reports the board's id, the colonless form, not the address.
        assertEquals(board.id, manager.getUartService().gattHandler.getDeviceAddress());
        // After connecting, the connection state holds the board's battery value.
        assertEquals(Integer.valueOf(board.battery), manager.getConnectionState());
        // the version report (hardware 1.0, firmware 2.4.0) reaches the screens and the preferences
        assertTrue(events.toString(), events.contains("info 2.4.0 1.0 " + board.id));
        assertEquals("1.0", ChessAppUtils.getStringPreference("hwversion", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aMoveOnTheBoardReachesTheApp() {
        List<String> moves = new ArrayList<>();
        // Collects the data extra of every "on.move.action" broadcast.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                moves.add(intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA"));
            }
        }, new IntentFilter("on.move.action"));
        board.playerMoves("e2e4");
        idle();
        // the piece lifted, then put down
        assertEquals("e2u", moves.get(0));
        // The lift must be the first broadcast, but the put-down only has to appear somewhere.
        assertTrue(moves.toString(), moves.contains("e4d"));
    }

    @Test
    public void aPositionIsSentAsOneFrame() {
        // Only kings and a white rook, with white to move and king-side castling allowed.
        String fen = "4k3/8/8/8/8/8/8/4K2R w K - 0 1";
        CommandBase.createCommand(null).sendRawCommand(FenCommandEncoder.getInstance().encodeFen(fen));
        idle();
        // The whole encoded position must arrive as the board's last single frame.
        assertEquals(FenCommandEncoder.getInstance().encodeFen(fen), board.lastFrame());
        // Decoding the board's occupancy gives back the same encoding that was sent.
        assertEquals(FenCommandEncoder.getInstance().encodeFen(fen),
                FenCommandEncoder.getInstance().parseBoardStatus(board.occupancy()));
    }

    @Test
    public void aWifiNetworkIsSentToTheBoard() {
        CommandBase.createCommand("2.3.5").sendWifiCredentials("home", "secret");
        idle();
        // The credentials frame format is "24#", then the network name and password separated by a
        // comma, then "*".
        assertEquals("24#home,secret*", board.lastFrame());
        // The log goes out with error reports: no password in it, nor in a long one's later packets.
        CommandBase.createCommand("2.3.5").sendWifiCredentials("home", "a much longer secret");
        idle();
        assertEquals("24#home,a much longer secret*", board.lastFrame());
        // Both passwords contain "secret", so one check covers the short and the long sending.
        assertFalse(BleConnectionManager.getInstance().logBuffer.toString().contains("secret"));
    }

    @Test
    public void aBoardSwitchedOffMidGameIsReconnected() {
        board.powerOff();
        idle();
        assertFalse(manager.isBoardConnected());
        assertTrue(events.contains("reconnecting"));
    }

    /**
     * Records only matches, board info and reconnects. On a match it calls manager.connect, which
     * is what connects the board in setup. isServiceReady always answers true.
     */
    private final BleConnectionManager.BoardCallback callback = new BleConnectionManager.BoardCallback() {
        @Override public void onDeviceMatched(ScanResult result) {
            events.add("matched " + result.getDevice().getAddress());
            manager.connect(result);
        }
        @Override public void requestEnableBluetooth() { }
        @Override public boolean isServiceReady() { return true; }
        @Override public void onScanStarted() { }
        @Override public void onConnecting(ScanResult result) { }
        @Override public void requestLocationPermission() { }
        @Override public void onBoardInfo(String version, String hwVersion, String macId, String boardCode) {
            events.add("info " + version + " " + hwVersion + " " + macId);
        }
        @Override public void onBoardRestart() { }
        @Override public void onReconnecting() { events.add("reconnecting"); }
        @Override public void onDescriptorWritten(ScanResult device) { }
        @Override public void onVersionReceived(String version) { }
        @Override public void onBluetoothOn() { }
        @Override public void onBluetoothOff() { }
        @Override public void onScanEmpty() { }
        @Override public void onServiceConnected2() { }
        @Override public void onScanResults(List<ScanResult> devices) { }
    };
}
