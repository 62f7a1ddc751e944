/*
 * Signs in a free player, opens AppSettingsFragment, taps its theme button, and finds the
 * ThemeChooserSheet by its "choosetheme" tag among the child fragments. buy lays the sheet's list
 * out by hand, selects the DARK_KNIGHT row, presses its select button, and returns the text of the
 * toast that follows. The first attempt, on a freshly reset wallet, must be refused and leave
 * MODERN saved. After 5000 coins are rewarded through OpeningPositionScreenTest.wallet, the second
 * attempt must succeed and save DARK_KNIGHT.
 */
package com.selmetec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.MembershipGateTest;
import com.selmetec.positionsetup.OpeningPositionScreenTest;
import com.selmetec.wallet.WalletManager;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A free player's theme button (app settings) opens the sheet of themes bought with coins: a locked
 * theme is refused with too few coins, and bought once the wallet holds its price (coins rewarded).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeChooserSheetTest {

    private static String buy(AppCompatActivity activity, ThemeChooserSheet sheet) throws InterruptedException {
        // The list lives in the sheet's dialog, not in the fragment's own view tree.
        RecyclerView list = sheet.getDialog().findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand at 480 × 4000 so that its rows get view
        // holders; without a layout the lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The row position is the enum's ordinal, so the adapter is taken to list the themes in
        // BoardTheme declaration order.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(BoardTheme.DARK_KNIGHT.ordinal());
        row.itemView.performClick();
        // The row click's posted work runs before the select button is pressed.
        ShadowLooper.idleMainLooper();
        // Clearing old toasts makes the wait below stop only on the toast from this purchase.
        ShadowToast.reset();
        row.itemView.findViewById(R.id.selectbtn).performClick();
        // Waits at most 100 × 50 ms, about 5 s. If no toast appears, getTextOfLatestToast returns
        // null and the caller's assertEquals fails.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void themeIsBoughtWithEnoughCoins() throws Exception {
        LocalServers.start();
        AppHost.signedIn("themes@mail.example", "theme_player");
        MembershipGateTest.fetched(new Player().setPlayerId("theme_player").setEmail("themes@mail.example"));
        // The wallet manager is reset before the first attempt, with no coins yet credited.
        WalletManager.getInstance().reset();
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
        Fragment settings = new AppSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, settings).commitNow();
        settings.requireView().findViewById(R.id.choosethemebtn).performClick();
        ShadowLooper.idleMainLooper();
        ThemeChooserSheet sheet = (ThemeChooserSheet) settings.getChildFragmentManager().findFragmentByTag("choosetheme");
        assertNotNull(sheet);

        // With too few coins the refusal toast appears, and the saved theme stays MODERN.
        assertEquals(activity.getString(R.string.theme_not_enough_coins), buy(activity, sheet));
        assertEquals(BoardTheme.MODERN.name(), ThemePrefs.getSavedThemeName(activity));

        // The 5000 coins are credited on the server directly, not through WalletManager, which is
        // reset again before the second attempt.
        OpeningPositionScreenTest.wallet("addReward", "{\"player\":{\"playerId\":\"theme_player\"},\"type\":1,\"quantity\":5000}");
        WalletManager.getInstance().reset();
        // Buying the same row again now gives the success toast, and the saved theme becomes
        // DARK_KNIGHT.
        assertEquals(activity.getString(R.string.theme_purchase_success_msg), buy(activity, sheet));
        assertEquals(BoardTheme.DARK_KNIGHT.name(), ThemePrefs.getSavedThemeName(activity));
    }
}
