/*
 * Sends the error log once with ErrorLogTask against the local servers. It then logs a new line
 * through the ErrorLog2 singleton and polls until error.log in the app's files folder holds that
 * line. The player and await helpers come from FriendChallengeTest.
 */
package com.selmetec.ble.message;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorvinex.chessapp.async.ErrorLogTask;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.util.ChessAppUtils;

import java.io.File;
import java.nio.file.Files;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After the game-over report has sent the log, new lines go to the app's error.log again. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLog2Test {

    @Test
    public void linesLoggedAfterTheReportAreWrittenToTheFile() throws Exception {
        LocalServers.start();
        new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        // A saved player is in place before the task runs, as it would be at the end of a game.
        ChessAppUtils.savePlayer(context, player("9811", "Ann"));
        // as GameOverPresenter.syncRemote sends it at the end of a game
        new ErrorLogTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();

        ErrorLog2.getInstance().log("board lost");
        File log = new File(context.getFilesDir(), "error.log");
        // The match needs a space before the text and a newline after it, so the line must end
        // with the logged message; a read error counts as not yet written.
        await(() -> {
            try {
                return log.exists() && new String(Files.readAllBytes(log.toPath())).contains(" board lost\n");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }
}
