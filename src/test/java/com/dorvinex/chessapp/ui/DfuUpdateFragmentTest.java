package com.dorvinex.chessapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.host.PhoneServices;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.google.gson.JsonObject;
import com.selmetec.setting.BoardCenterFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import localservers.FirmwareServer;
import localservers.ReportServer;
import no.nordicsemi.android.dfu.DfuBaseService;
import standin.StandInBoard;

/**
 * A classic board's firmware update from the board center, with a release the vendor published:
 * the board goes into its bootloader and takes the firmware over the Nordic DFU service, or
 * refuses a broken package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneServices.Services.class})
public class DfuUpdateFragmentTest {

    private final StandInBoard board = new StandInBoard("Selmetec Classic", "AA:BB:CC:DD:EE:04", "AABBCCDDEE04", "2.4.0");

    @After
    public void release() {
        FirmwareServer.withdraw(board.hwVersion);
        BleConnectionManager.reset();
    }

    /** The board connected from home (its update dialog put off: Later), its board center's firmware upgrade tapped, the host run until done holds. */
    private AppHost upgrade(boolean damagedPackage, BooleanSupplier done) throws Exception {
        FirmwareServer.publishRelease(board.hwVersion, "2.5.0", damagedPackage);
        AppHost host = BoardCenterFragmentTest.boardCenter(board, "later");
        host.tap("firmwareupgraderow");
        return until(host, done);
    }

    /** Runs the host until done holds (30 s at most). */
    public static AppHost until(AppHost host, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.settle(100);
        return host;
    }

    @Test
    public void theBoardTakesTheNewFirmwareAndReportsIt() throws Exception {
        int reports = ReportServer.dfuReports.size();
        AppHost host = upgrade(false, () -> ReportServer.dfuReports.size() > reports && "2.5.0".equals(ChessAppUtils.getStringPreference("version", RuntimeEnvironment.getApplication())));
        assertTrue(host.screenText(), host.find("dfusuccess").isShown());
        // the update info (release, "Your board is up to date") has given way to the progress
        assertFalse(host.screenText(), host.current().findViewById(com.selmetec.chess.R.id.version).isShown());
        JsonObject report = ReportServer.dfuReports.get(reports);
        assertEquals(0, report.get("error_code").getAsInt());
        assertEquals("2.4.0", report.get("fw_ver").getAsString());
        // done: home, and the board center shows the version the board reports now
        host.tap("dfudone").settle(1000);
        host.tap("connectbutton");
        assertTrue(host.screenText(), host.screenText().contains("Firmware Upgrade(2.5.0)"));
    }

    @Test
    public void aBrokenPackageIsRefusedAndTheBoardKeepsItsFirmware() throws Exception {
        int reports = ReportServer.dfuReports.size();
        AppHost host = upgrade(true, () -> ReportServer.dfuReports.size() > reports);
        // the board's bootloader finds the image unlike its init packet (extended error: verification failed)
        assertEquals(DfuBaseService.ERROR_REMOTE_TYPE_SECURE_EXTENDED | 0x0C, ReportServer.dfuReports.get(reports).get("error_code").getAsInt());
        assertTrue(host.screenText(), host.screenText().contains("CONTACT US"));
        assertEquals("2.4.0", board.version);
    }
}
