package com.mimetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.selmetec.chess.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localservers.LocalServers;
import standin.StandInBoard;

/** Checkers on a connected board: the engine's moves go to the board as paths. */
@RunWith(RobolectricTestRunner.class)
public class CheckersBoardTest {

    @After
    public void release() {
        BleConnectionManager.reset(); // no board left to the next test
    }

    @Test
    public void theEnginesForcedCaptureGoesToTheBoardWithTheCapturedPieceParked() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.boardServices();
        AppHost.signedIn("ann@mail.example", "p-ann");
        RemoteConfigHelper.initRemoteConfig(app);
        StandInBoard board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:01", "AABBCCDDEE01", "2.4.0");

        // from the home screen: connect the board, play with AI, the checkers tab, play
        AppHost host = AppHost.connectedFromHome(board).tap("cancelicon"); // the connection sheet closed
        host.tap("playwithai").tap("sqfaibot").tap("Checkers").tap("send_challenge");
        CheckersFragment game = (CheckersFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);

        // the engine (white) can only answer the user's step by capturing it
        BoardRules.CheckersPiece[][] grid = game.gameController.getBoard().getGrid();
        for (BoardRules.CheckersPiece[] row : grid) {
            Arrays.fill(row, BoardRules.CheckersPiece.EMPTY);
        }
        grid[2][1] = BoardRules.CheckersPiece.WHITE;
        grid[4][3] = BoardRules.CheckersPiece.BLACK;
        grid[7][6] = BoardRules.CheckersPiece.BLACK;
        board.received.clear();
        assertEquals(BoardRules.MoveResult.COMPLETED, game.tryMove(new Move.Coordinate(4, 3), new Move.Coordinate(3, 2)));
        for (int i = 0; i < 40 && !game.gameController.userTurn; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(BoardRules.CheckersPiece.WHITE, grid[4][3]);
        assertEquals(BoardRules.CheckersPiece.EMPTY, grid[3][2]);
        // the captured man (row 3, column 2: "2,4") is carried off the board first, then the engine's man moves
        assertEquals(List.of("2,4:1,4:0,5:-1.08,5|1,5:3,3|"), board.received);
    }

    /** A Swap board connected from home, and the checkers setup dialog opened from Play with AI. */
    private static AppHost setupDialogOnASwapBoard(StandInBoard board) throws Exception {
        LocalServers.start();
        AppHost.boardServices();
        AppHost.signedIn("ann@mail.example", "p-ann");
        RemoteConfigHelper.initRemoteConfig(RuntimeEnvironment.getApplication());
        return AppHost.connectedFromHome(board).tap("cancelicon")
                .tap("playwithai").tap("sqfaibot").tap("Checkers").tap("send_challenge");
    }

    /** The player sets the men of the checkers start position on the board, which reports its squares. */
    private static void menSetUp(StandInBoard board) {
        "1010101001010101101010100000000000000000010101011010101001010101".getChars(0, 64, board.squares, 0);
        board.reportSquares();
    }

    @Test
    public void theMenSetUpOnASwapBoardStartOneGameAfterTheUserCameBack() throws Exception {
        StandInBoard board = new StandInBoard("Selmetec Swap", "AA:BB:CC:DD:EE:02", "AABBCCDDEE02", "2.4.0");
        AppHost host = setupDialogOnASwapBoard(board);
        FragmentActivity activity = (FragmentActivity) host.current();

        // the user leaves for another app and comes back
        Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        phone.callActivityOnPause(activity);
        phone.callActivityOnStop(activity);
        phone.callActivityOnRestart(activity);
        phone.callActivityOnStart(activity);
        phone.callActivityOnResume(activity);
        host.settle(200);

        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        menSetUp(board);
        host.settle(1000);

        assertEquals(screens + 1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof CheckersFragment);
    }

    @Test
    public void theMenSetUpOnASwapBoardAfterARotationDoNotCrashTheApp() throws Exception {
        StandInBoard board = new StandInBoard("Selmetec Swap", "AA:BB:CC:DD:EE:03", "AABBCCDDEE03", "2.4.0");
        AppHost host = setupDialogOnASwapBoard(board);

        host.current().recreate(); // the phone turned round
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        menSetUp(board);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
