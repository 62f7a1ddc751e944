/*
 * Plays checkers through the whole app up to the game-over screen. startCheckers starts the local
 * servers, signs a user in and opens the main activity. It then shows the engine-game tabs, turns
 * the pager to its second page and clicks send_challenge, which leaves a CheckersFragment in
 * content_main. Each test empties the live grid and places two men so the outcome is forced, then
 * plays with tryMove. It advances the looper until a GameOverFragment replaces the game and checks
 * that its "gameoverpojo" argument carries userResult 1.
 */
package com.mimetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.selmetec.chess.R;
import com.selmetec.gamesetting.EngineGameTabsFragment;
import com.selmetec.home.HomePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.LocalServers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckersGameTest {

    /**
     * Advances the main looper's clock by ms, running every message due within that time,
     * including delayed ones such as the engine's reply.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The order matters: servers first, then the signed-in account, then the activity. The 200 ms
     * idles let each transaction or page change settle before the next step uses its views.
     */
    private static MainActivity startCheckers() throws Exception {
        LocalServers.start();
        AppHost.signedIn("ann@mail.example", "p-ann");
        AppHost host = new AppHost();
        MainActivity activity = (MainActivity) host.open(new Intent(host.app(), MainActivity.class)).current();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, EngineGameTabsFragment.newInstance(null, false, HomePresenter.newDefaultGamePlay(), false)).commitNow();
        idle(200);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(200);
        activity.findViewById(R.id.send_challenge).performClick();
        idle(200);
        return activity;
    }

    @Test
    public void checkersFromTheGameTabsIsPlayedToTheGameOverScreen() throws Exception {
        MainActivity activity = startCheckers();
        CheckersFragment game = (CheckersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // an end position where every move is forced: the engine draws at random among equal moves, and a game
        // from the opening can end in kings chasing each other past any turn limit (the rules know no draw)
        BoardRules.CheckersPiece[][] grid = game.gameController.getBoard().getGrid();
        // These writes go into the array getGrid returns, which is the board the game then plays
        // on, so clearing it removes every opening man.
        for (BoardRules.CheckersPiece[] row : grid) {
            Arrays.fill(row, BoardRules.CheckersPiece.EMPTY);
        }
        // The user's man is BLACK on (6,3) and the engine's is WHITE on (3,0); from here each side
        // has only forced moves until the user captures.
        grid[3][0] = BoardRules.CheckersPiece.WHITE;
        grid[6][3] = BoardRules.CheckersPiece.BLACK;

        // the user (moving first) plays the first legal move each turn, the engine answers, the user takes its last man
        for (int turn = 0; turn < 200 && activity.getSupportFragmentManager().findFragmentById(R.id.content_main) == game; turn++) {
            // The user's candidate moves are BLACK's legal moves, matching the man placed on
            // (6,3).
            List<Move> moves = game.gameController.getBoard().getLegalMoves(Player2.Color2.BLACK);
            // The user moves only on the user's turn and only when a move exists; otherwise the
            // round just waits for the engine.
            if (!moves.isEmpty() && game.gameController.userTurn) {
                Move move = moves.get(0);
                assertTrue(game.tryMove(move.getStart(), move.getEnd()) != null);
            }
            // Each round gives 1500 ms of looper time, enough for the engine's delayed reply, as
            // in the fragment test.
            idle(1500);
        }
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(shown instanceof GameOverFragment);
        assertEquals(View.VISIBLE, shown.getView().getVisibility());
        // A userResult of 1 is the value both tests expect after the user takes the engine's last
        // man.
        assertEquals(1, ((GameOverPojo) shown.getArguments().getParcelable("gameoverpojo")).userResult);
    }

    @Test
    public void takingTheLastManWithACrowningJumpEndsTheGame() throws Exception {
        MainActivity activity = startCheckers();
        CheckersFragment game = (CheckersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        BoardRules.CheckersPiece[][] grid = game.gameController.getBoard().getGrid();
        for (BoardRules.CheckersPiece[] row : grid) {
            Arrays.fill(row, BoardRules.CheckersPiece.EMPTY);
        }
        // BLACK on (2,1) jumps WHITE on (1,2) and lands on (0,3) in row 0. The same move therefore
        // captures the last man and crowns, giving PROMOTION_COMPLETED_CAPTURE.
        grid[2][1] = BoardRules.CheckersPiece.BLACK;
        grid[1][2] = BoardRules.CheckersPiece.WHITE;

        // the user's man jumps the engine's last man and lands on the far side, crowned
        assertEquals(BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE, game.tryMove(new Move.Coordinate(2, 1), new Move.Coordinate(0, 3)));
        // No engine move is possible after the capture, so 1500 ms is enough for the game-over
        // screen to replace the game.
        idle(1500);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(shown instanceof GameOverFragment);
        assertEquals(1, ((GameOverPojo) shown.getArguments().getParcelable("gameoverpojo")).userResult);
    }
}
