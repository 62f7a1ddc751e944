/*
 * Plays Connect Four through the real screen under Robolectric. It starts the local servers, signs
 * in, opens MainActivity and puts BoardFragment in the content pane. It then taps columns until
 * the controller reports the game inactive, and checks that the side named in the status text has
 * four in a row. After each tap, waitForReply advances the main looper and real time so the AI's
 * disc lands before the next tap.
 */
package com.calberia.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calberia.Board2;
import com.calberia.Connect4Controller;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.LocalServers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoardFragmentTest {

    /** Waits (main looper and real time for the AI thread) until the AI's disc has dropped. */
    private static void waitForReply(Connect4Controller controller) throws InterruptedException {
        // Gives up after 600 rounds of 100 ms looper time plus 10 ms real sleep. It stops early
        // when the game ends, or when red and yellow counts are equal with red to move, meaning
        // the AI has answered. For example, after the user's first disc red is 1 and yellow 0, so
        // it keeps waiting; once the AI drops, it is 1 to 1 with red to move.
        for (int i = 0; i < 600 && controller.isActive() && !(discs(controller, Board2.RED) == discs(controller, Board2.YELLOW)
                && controller.getCurrentPlayer() == Board2.RED); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Counts the grid cells holding the given player's value.
     */
    private static int discs(Connect4Controller controller, int player) {
        int count = 0;
        for (int[] row : controller.getGrid()) {
            for (int cell : row) {
                count += cell == player ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void userPlaysTheAiUntilFourInARowEndsTheGame() throws Exception {
        LocalServers.start();
        AppHost.signedIn("ann@mail.example", "p-ann");
        AppHost host = new AppHost();
        MainActivity activity = (MainActivity) host.open(new Intent(host.app(), MainActivity.class)).current();
        BoardFragment fragment = new BoardFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        Connect4Controller controller = activity.getConnect4Controller();
        View board = fragment.getView().findViewById(R.id.c4_animation);

        int moves = 0;
        // The cap of 64 taps matches the 64 cells of the 8 by 8 grid.
        while (controller.isActive() && moves < 64) {
            // Cycles through columns 0, 1, 2, moving right past any column whose row-0 cell is
            // taken, that is, a full column.
            int column = moves % 3;
            while (controller.getGrid()[0][column] != 0) {
                column++;
            }
            // Touch x at the centre of the column: for column 2 on an 800 px view with 8 columns,
            // 2.5 * 800 / 8 = 250.
            float x = (column + 0.5f) * board.getWidth() / controller.getColumnCount();
            long now = SystemClock.uptimeMillis();
            // Only an ACTION_UP is dispatched, at y 10, with no preceding DOWN.
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
            moves++;
            waitForReply(controller);
        }
        assertFalse(controller.isActive());
        String status = ((TextView) fragment.getView().findViewById(R.id.c4_status)).getText().toString();
        // A status of exactly "You" means the user (red) won; any other text is taken as a yellow
        // win.
        int winner = status.equals("You") ? Board2.RED : Board2.YELLOW;
        boolean four = false;
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 8; column++) {
                // Any cell of the winner's colour that starts a four-in-row sets the flag.
                four |= controller.getGrid()[row][column] == winner && controller.isFourInRow(row, column);
            }
        }
        // The status text is the failure message, so a failing run shows who was named.
        assertTrue(status, four);
    }
}
