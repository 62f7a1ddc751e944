package com.selmetec.intro.productstatus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;
import standin.StandInBoard;

@RunWith(RobolectricTestRunner.class)
public class ProductStatusFragmentTest {

    @After
    public void release() {
        BleConnectionManager.reset();
    }

    @Test
    public void theBoardConnectsThenTheNextScreenOpens() throws Exception {
        LocalServers.start();
        BleConnectionManager.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.boardServices();
        AppHost.signedIn("status@mail.example", "status_player");
        RemoteConfigHelper.initRemoteConfig(app);
        StandInBoard board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:03", "AABBCCDDEE03", "2.4.0");
        board.advertise();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost host = new AppHost().open(new Intent(app, MainActivity.class));
        host.tap("connectbutton").settle(1000).tap("Neo").settle(500);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.tap("letsconnect").settle(10000);
        System.out.println(host.screenText());
        System.out.println(BleConnectionManager.getInstance().logBuffer);
        System.out.println(board);
        System.out.println(((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main));
        System.out.println("enabled " + host.find("startbtn").isEnabled());
        host.tap("startbtn").settle(2000);
        System.out.println(((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main));
        System.out.println(host.screenText());
    }
}
