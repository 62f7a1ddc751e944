package com.dorvinex.chessapp.ui;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.MatchOverTask;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game history screen lists the games the game server stored when they ended. */
@RunWith(RobolectricTestRunner.class)
public class GameHistoryFragmentTest {

    @Test
    public void aFinishedGameShowsInThePlayersHistory() throws Exception {
        LocalServers.start();
        new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        LocalChallenge game = new LocalChallenge();
        game.challengeId = "gh-game";
        game.isWhite = 1;
        game.p1 = new LocalPlayer();
        game.p1.playerId = "9501";
        game.p1.displayName = "Ann";
        game.p2 = new LocalPlayer();
        game.p2.playerId = "9502";
        game.p2.displayName = "Bob";
        game.gameState = new LocalGameState();
        game.gameState.result = 1;
        game.pgn = "1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0";
        // the game-over screen reports the finished game
        new MatchOverTask(game, "9501", context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> ChessAppUtils.getStringPreference("usergamestat", context) != null);

        ChessAppUtils.savePlayer(context, player("9501", "Ann"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameHistoryFragment history = GameHistoryFragment.newInstance(1, "9501", context.getString(R.string.you), false, false);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, history).commitNow();

        RecyclerView list = history.requireView().findViewById(R.id.gamehistory);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("gh-game", ((HistoryAdapter) list.getAdapter()).items.get(0).challengeId);
    }
}
