/*
 * Checks that starting a firmware update from a zip file starts DfuService with the board's
 * address and the file's path as extras. The test reads these back from Robolectric's record of
 * the services the application started.
 */
package com.dorvinex.chessapp.ble.dfu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

@RunWith(RobolectricTestRunner.class)
public class DfuControllerTest {

    @Test
    public void anUpdateFromAFileStartsTheDfuService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice board = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        File zip = new File(app.getFilesDir(), "fw.zip");
        // The file is created empty. Only its path is compared, so its contents do not matter.
        zip.createNewFile();

        new DfuController().startDfuWithFile(board, app, zip);

        // Takes the first start-service intent not yet read. If none was started this is null, and
        // the next line throws.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(board.getAddress(), started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }
}
