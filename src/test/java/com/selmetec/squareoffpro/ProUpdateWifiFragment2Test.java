package com.selmetec.squareoffpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.DfuUpdateFragmentTest;
import com.selmetec.chess.R;
import com.selmetec.setting.BoardCenterFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.FirmwareServer;
import standin.StandInBoard;

/** A Neo's update from the board center over Bluetooth: the package goes to the board as a file, and the board comes back with it. */
@RunWith(RobolectricTestRunner.class)
public class ProUpdateWifiFragment2Test {

    private final StandInBoard board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:06", "AABBCCDDEE06", "2.4.0");

    @After
    public void release() {
        FirmwareServer.withdraw(board.hwVersion);
        BleConnectionManager.reset();
    }

    @Test
    public void theBoardTakesThePackageSentOverBluetooth() throws Exception {
        FirmwareServer.publishRelease(board.hwVersion, "2.5.0", false);
        AppHost host = BoardCenterFragmentTest.boardCenter(board);
        host.tap("firmwareupgraderow").settle(1000);
        host.tap("update_now");
        host.tap("bleupdate");
        // the screen shows the board once the update has ended: done, not failed
        DfuUpdateFragmentTest.until(host, () -> host.current().findViewById(R.id.board).isShown());
        assertEquals("2.5.0", board.version);
        assertEquals(View.GONE, host.current().findViewById(R.id.dfufailed).getVisibility());
        assertTrue(host.screenText(), host.find("dfusuccess").isShown());
        assertFalse(host.screenText(), host.current().findViewById(R.id.tryagain).isShown());
    }
}
