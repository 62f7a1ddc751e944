package com.selmetec.setting;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.wallet.WalletManager;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A locked board theme bought with a wallet holding too few coins is refused; the theme stays as it was. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeChooserSheetTest {

    @Test
    public void purchaseWithTooFewCoinsIsRefused() throws Exception {
        LocalServers.start();
        PlusFeatureManager.Companion.clearInstance();
        WalletManager.getInstance().reset();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChessAppUtils.savePlayer(activity, new Player().setPlayerId("poor_player").setEmail("poor@mail.example"));
        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        ThemeChooserSheet sheet = new ThemeChooserSheet();
        sheet.show(parent.getChildFragmentManager(), "themes");
        ShadowLooper.idleMainLooper();

        RecyclerView list = sheet.getDialog().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(BoardTheme.DARK_KNIGHT.ordinal());
        row.itemView.performClick();
        ShadowLooper.idleMainLooper();
        row.itemView.findViewById(R.id.selectbtn).performClick();

        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.theme_not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(BoardTheme.MODERN.name(), ThemePrefs.getSavedThemeName(activity));
    }
}
