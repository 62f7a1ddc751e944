package com.dorvinex.chessapp.ui.howtouseboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.boardscreen.OfflineGameFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.chess.R;
import com.selmetec.play.EngineAnalysisService;
import com.selmetec.setting.BoardCenterFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import localservers.LocalServers;
import standin.StandInBoard;

/** The first engine game on a board of a model the app doesn't drive itself: how to make a move, then the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HowToUseFragmentTest {

    @After
    public void release() {
        BleConnectionManager.reset(); // no board left to the next test
    }

    @Test
    public void theFirstGameOnAClassicBoardShowsHowToMoveThenTheGame() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.boardServices();
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class);
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("ht_player").setEmail("ht@mail.example"));
        RemoteConfigHelper.initRemoteConfig(app);
        AppHost host = AppHost.connectedFromHome(new StandInBoard("Selmetec Classic", "AA:BB:CC:DD:EE:03", "AABBCCDDEE03", "2.4.0")).settle(BoardCenterFragmentTest.CONNECTION_SHEET);

        host.tap("playwithai").tap("sqfaibot").tap("select_white").tap("manualradio").tap("playgame").settle(3000);
        FragmentActivity activity = (FragmentActivity) host.current();
        assertTrue(screen(activity) instanceof HowToUseFragment);
        // one page (not a two-page board), so its button already reads done; the guide is not shown again
        assertEquals(app.getString(R.string.capital_done), ((Button) host.find("btn_done")).getText().toString());
        assertTrue(ChessAppUtils.getBooleanPreferenceOrDefault(app, "ishowtoplaydialogshown", false));

        host.tap("btn_done").settle(2000);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof OfflineGameFragment);
    }

    private static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }
}
