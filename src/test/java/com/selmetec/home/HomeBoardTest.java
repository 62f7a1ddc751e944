/*
 * Tests the home screen with a StandInBoard connected. Setup starts board services and remote
 * config, saves a player, and connects a board set to 15% battery, and release resets
 * BleConnectionManager after each test. The tests read what home and its dialogs show, the
 * commands the board received and the connect button's drawable. texts flattens a view tree's text
 * so that dialog contents can be matched as one string.
 */
package com.selmetec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.BoardLockFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localservers.LocalServers;
import standin.StandInBoard;

/** The board from the home screen: scan, connect and the board's state shown there. */
@RunWith(RobolectricTestRunner.class)
public class HomeBoardTest {

    private StandInBoard board;
    private FragmentActivity activity;

    @Before
    public void connectFromHome() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the bound UART service, granted permissions and a signed-in player.
        AppHost.boardServices();
        Player player = new Player();
        player.setPlayerId("p1");
        player.setDisplayName("Ann");
        player.setEmail("ann@mail.example");
        ChessAppUtils.savePlayer(app, player);
        RemoteConfigHelper.initRemoteConfig(app); // as SplashActivity does before sign-in
        // These are the values this board reports, and later checks look for Neo in the sheet and
        // for the neo_img drawable.
        board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:01", "AABBCCDDEE01", "2.4.0");
        // Set before connecting, so the battery level is already in place when the board connects.
        board.setBattery(15);
        // current() is cast to FragmentActivity to reach its support fragment manager.
        activity = (FragmentActivity) AppHost.connectedFromHome(board).current();
    }

    @After
    public void release() {
        BleConnectionManager.reset(); // no board left to the next test
    }

    @Test
    public void theConnectedBoardAndItsBatteryAreShown() {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeScreen");
        DialogFragment sheet = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("dialog");
        // The board must have received this command during the connection.
        assertTrue(board.received.contains("1#*"));
        assertTrue(texts(sheet.getView()), texts(sheet.getView()).contains("Neo"));
        // getCreatedFromResId gives the resource the button's drawable was loaded from.
        assertEquals(R.drawable.neo_img, shadowOf(((ImageView) home.getView().findViewById(R.id.connectbutton)).getDrawable()).getCreatedFromResId());
        DialogFragment battery = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningCustomDialog");
        // This is a substring match, so a text reading 15% satisfies it.
        assertTrue(texts(battery.getDialog().getWindow().getDecorView()), texts(battery.getDialog().getWindow().getDecorView()).contains("5%"));
    }

    @Test
    public void aDisconnectIsShown() {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeScreen");
        board.powerOff();
        // Moves the main looper's clock one second ahead, so delayed work that follows the
        // power-off runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.connect_new_icon, shadowOf(((ImageView) home.getView().findViewById(R.id.connectbutton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theConnectedBoardIsLocked() {
        // commitNow shows the lock screen at once, so its lock_board button can be found and
        // clicked.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new BoardLockFragment()).commitNow();
        activity.findViewById(R.id.lock_board).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(board.received.contains("5#*"));
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main)
                .getChildFragmentManager().findFragmentByTag("dialog");
        assertTrue(texts(notice.getDialog().getWindow().getDecorView()).contains("Board Locked"));
    }

    /**
     * Walks the tree depth-first and puts each TextView's text on its own line, while other leaves
     * add nothing; for example, a group holding TextViews "A" and "B" gives "A\nB\n".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
