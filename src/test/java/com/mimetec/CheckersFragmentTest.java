/*
 * Tests the checkers fragment inside a bare host activity. startGame saves a player with id "p1",
 * then builds a game in which the user plays white against the engine at depth 2. It commits the
 * fragment into the host's content frame and idles the main looper, so every test starts from a
 * fragment that has a view. Each test calls tryMove directly and then advances the looper's clock
 * so the engine's delayed reply can run. It then checks the userTurn flag and the board grid.
 */
package com.mimetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckersFragmentTest {

    /**
     * Minimal activity whose only view is a FrameLayout with the id R.id.content_main, the
     * container that startGame's replace transaction targets.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate, because AppCompat components fail to
            // inflate without an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content_main);
            setContentView(content);
        }
    }

    /**
     * Builds a game-side player with the given display name and a fixed photo value; only the
     * display name differs between the two sides.
     */
    private static LocalPlayer player(String name) {
        LocalPlayer p = new LocalPlayer();
        p.displayName = name;
        p.photoUrl = "aiimage";
        return p;
    }

    private CheckersFragment startGame() {
        Player user = new Player();
        user.setPlayerId("p1");
        // The player is saved in the app's storage before the fragment is created.
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), user);
        CheckersGamePlay play = new CheckersGamePlay();
        play.white = player("You");
        play.black = player("Engine");
        play.isUserWhite = true;
        play.depth = 2;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CheckersFragment fragment = CheckersFragment.newInstance(play);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitNow();
        // commitNow attaches the fragment synchronously, and idling the main looper runs the work
        // it posted, so getView is not null by the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getView());
        return fragment;
    }

    @Test
    public void userMoveOnScreenGetsTheEngineReply() {
        CheckersFragment fragment = startGame();
        // A one-row diagonal step from (5,0) to (4,1) is legal on the opening board, so tryMove
        // returns COMPLETED and the turn passes to the engine at once.
        assertEquals(BoardRules.MoveResult.COMPLETED,
                fragment.tryMove(new Move.Coordinate(5, 0), new Move.Coordinate(4, 1)));
        assertFalse(fragment.gameController.userTurn);
        // 1500 ms of simulated time lets the engine's reply run. The turn is then back with the
        // user, and the user's man still sits at (4,1) as BLACK on the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(fragment.gameController.userTurn);
        assertEquals(BoardRules.CheckersPiece.BLACK, fragment.gameController.getBoard().getGrid()[4][1]);
    }

    @Test
    public void illegalMoveIsRefusedAndTheTurnStays() {
        CheckersFragment fragment = startGame();
        // From (5,0) to (3,2) is a two-row jump with nothing to capture, so tryMove returns null.
        // Even after the same 1500 ms, the turn stays with the user and the man stays on (5,0).
        assertNull(fragment.tryMove(new Move.Coordinate(5, 0), new Move.Coordinate(3, 2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(fragment.gameController.userTurn);
        assertEquals(BoardRules.CheckersPiece.BLACK, fragment.gameController.getBoard().getGrid()[5][0]);
    }
}
