/*
 * Tests the status screen of board onboarding for the Swap board. connect starts the servers,
 * signs a player in, advertises a StandInBoard and opens MainActivity with location denied, then
 * goes from the board button through the setup steps. It then allows location, optionally removes
 * the network, and taps connect. The tests read each status row's title and spinner through rows,
 * and check the START button and the fragment shown.
 */
package com.selmetec.intro.productstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;
import standin.StandInBoard;

/**
 * Board onboarding's status screen: the chosen board is found, connected, activated for the player
 * and its firmware checked, then START opens the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductStatusFragmentTest {

    private AppHost host;

    @After
    public void release() {
        BleConnectionManager.reset();
    }

    /** Home's board button with location off, the Swap board's setup steps, location allowed, then connect. */
    private void connect(String email, boolean online) throws Exception {
        LocalServers.start();
        BleConnectionManager.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.boardServices();
        // The part of the email before '@' becomes the player id.
        AppHost.signedIn(email, email.substring(0, email.indexOf('@')));
        RemoteConfigHelper.initRemoteConfig(app);
        new StandInBoard("Selmetec Swap", "AA:BB:CC:DD:EE:03", "AABBCCDDEE03", "2.4.0").advertise();
        // Denied before the app opens, so home's board button leads into onboarding.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host = new AppHost().open(new Intent(app, MainActivity.class));
        host.tap("connectbutton").settle(1000).tap("Swap").settle(500);
        // Granted only after the setup steps and before letsconnect, so the status screen finds
        // the permission allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!online) {
            // With a null active network, the app sees no connection, which the offline test
            // needs.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // Allows ten seconds for the scan, the connection and the server calls to finish.
        host.tap("letsconnect").settle(10000);
    }

    private Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Each status row's title, and whether it still shows its spinner. */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        ViewGroup list = (ViewGroup) host.find("recyclerview");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows the RecyclerView has laid out are read; " ..." marks a row whose
            // statusprocess spinner is still visible, e.g. "Activating the board ...".
            sb.append(((TextView) row.findViewById(R.id.processname)).getText())
                    .append(row.findViewById(R.id.statusprocess).getVisibility() == View.VISIBLE ? " ..." : "").append('\n');
        }
        return sb.toString();
    }

    @Test
    public void theBoardIsConnectedActivatedAndCheckedThenHomeOpens() throws Exception {
        connect("status@mail.example", true);
        assertTrue(shown() instanceof ProductStatusFragment);
        // Online, every step finishes: there are four rows and no spinner.
        assertEquals("Getting permissions\nConnected\nBoard activated\nLatest firmware available\n", rows());
        // With all steps done, START is enabled.
        assertTrue(host.find("startbtn").isEnabled());

        host.tap("startbtn").settle(1000);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void offlineTheBoardIsConnectedButNotActivated() throws Exception {
        connect("status_off@mail.example", false);
        // Offline, the connection succeeds, but activation keeps its spinner and the firmware row
        // still shows its checking title.
        assertEquals("Getting permissions\nConnected\nActivating the board ...\nChecking for firmware updates\n", rows());
        assertFalse(host.find("startbtn").isEnabled());
        // The no-internet dialog is shown as a child fragment tagged nointernet.
        assertTrue(shown().getChildFragmentManager().findFragmentByTag("nointernet") != null);
    }
}
