/*
 * Robolectric tests that drive the app's screens on a 360 x 640 dp phone and check what reaches
 * the phone and the backend: a tap on a disabled send button, uploaded game stats, a PGN download
 * with the storage permission allowed or denied, auto-analysis results and a picked profile photo.
 * setUp clears JobIntentService's static enqueuer map, starts the local servers, installs the
 * native engine, signs a player in and opens MainActivity. leave pauses, stops and destroys that
 * activity after each test. finishedEngineGame takes several tests to the game-over screen, and
 * until polls the host on conditions the backend fills later.
 */
package com.dorvinex.chessapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.challenge.FriendChallengeTest;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.lichess.lichessui.LichessScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localservers.BackendServer;
import localservers.LocalServers;

/** What the phone does for the app (its touch rules, permission dialog, picker, services and jobs), through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {PhoneServices.Services.class, PhoneServices.Jobs.class})
public class PhoneTest {
    // Built anew in setUp for each test; the tests and leave all act on its current activity.
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new process: JobIntentService keeps no work enqueuer (with its job scheduler) of an earlier test's application.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so reflection reads it with a null receiver once it is
        // made accessible.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // nor the chess.com seek of an earlier test, which would come up over the game-over screen
        LichessScreensTest.freshProcess(ChessComLiveManager.class);
        // The servers and the engine must be in place before sign-in and before MainActivity
        // opens.
        LocalServers.start();
        NativeEngineInstaller.install(RuntimeEnvironment.getApplication());
        // The second argument is the player id that later tests look up on BackendServer, as the
        // key 2001 for stats and 2001.png for the photo.
        AppHost.signedIn("ann@mail.example", "2001");
        host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void leave() {
        // as when the user leaves: the screens' cleanup unbinds the engines' services, which quit their engines
        Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Pause, stop and destroy are called in the lifecycle's order, so the screens run each of
        // their handlers as on a real exit.
        phone.callActivityOnPause(host.current());
        phone.callActivityOnStop(host.current());
        phone.callActivityOnDestroy(host.current());
        // The short settle lets work posted by the destroy callbacks run before the next test's
        // setUp.
        host.settle(100);
    }

    // Polls the condition and settles the host 200 ms between checks. It fails with the screen's
    // text once 60 s of wall-clock time have passed, and it returns at once without settling if
    // the condition already holds.
    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on\n" + host.screenText(), System.currentTimeMillis() < end);
            host.settle(200);
        }
    }

    /** Play with AI as white, 1. e4 and the engine's answer, then resigned from the board screen's menu: the game-over screen. */
    private AppHost finishedEngineGame() {
        // Taps take view id names; the two 3 s settles give the game screen time to load and the
        // engine time to answer 1. e4 before the menu is used.
        host.tap("playwithai").tap("sqfaibot").tap("select_white").tap("manualradio").tap("playgame").settle(3000).move("e2e4").settle(3000);
        // Returns the host so callers can chain further taps from the game-over screen.
        return host.tap("powerbtn").tap("resign_game").settle(2000);
    }

    @Test
    public void aTapOnADisabledViewDoesNothing() {
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ChatFragment.newInstance(
                ConversationManager.buildChallenge(ChessAppUtils.loadPlayer(host.app()), FriendChallengeTest.player("2002", "Bob")), 60, true)).commitNow();
        // blanks only: the chat keeps its send button disabled, so the tap sends nothing
        host.type("messageEditText", "  ").tap("sendButton");
        // The test passes only while the field still holds the two blanks, so a send that cleared
        // or changed the text would fail it.
        assertEquals("  ", ((EditText) host.find("messageEditText")).getText().toString());
    }

    @Test
    public void finishedEngineGameUploadsItsStats() {
        finishedEngineGame();
        // The stats are uploaded in the background, so the test polls the backend's map, keyed by
        // the player id signed in at setUp, instead of asserting at once.
        until(() -> BackendServer.gameStats.containsKey("2001"));
    }

    @Test
    public void pgnDownloadAllowedSavesTheGame() throws Exception {
        // The download menu item is found by its string resource text, not by an id.
        finishedEngineGame().tap("analyzebtn").settle(3000).tap("menubtn").tap(host.app().getString(R.string.download)).settle(1000);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        // named <white>_vs_<black>_<result><seconds>.pgn
        assertTrue(saved[0].getName(), saved[0].getName().matches(".+_vs_engine_0_1\\d+\\.pgn"));
        // The PGN header must carry the same result inside the file.
        assertTrue(Files.readString(saved[0].toPath()).contains("[Result \"0-1\"]"));
        assertEquals(host.app().getString(R.string.find_the_file_in_the_downloads_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pgnDownloadDeniedSavesNothing() {
        // The permission is denied before the game is played, so the dialog raised by the download
        // answers no.
        host.deny("WRITE_EXTERNAL_STORAGE");
        finishedEngineGame().tap("analyzebtn").settle(3000).tap("menubtn").tap(host.app().getString(R.string.download)).settle(1000);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // listFiles returns null when the folder does not exist, so an absent folder and an empty
        // one both count as nothing saved.
        assertTrue(saved == null || saved.length == 0);
        // Confirms that the denial still holds after the download attempt.
        assertEquals(PackageManager.PERMISSION_DENIED, host.app().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
    }

    @Test
    public void autoAnalysisShowsTheCommentedMoves() {
        finishedEngineGame().tap("analyzebtn").settle(3000).tap(host.app().getString(R.string.advance_analysis)).settle(1000)
                .tap("autoanalysisicon").tap("startanalysis").tap("chkBoxWithCommentary").tap("start");
        RecyclerView results = host.current().findViewById(R.id.analysisrecyclerview);
        // Waits until the list is visible and has an adapter, since the analysis produces its
        // results later.
        until(() -> results.isShown() && results.getAdapter() != null);
        // Expects exactly one result row for the short game that finishedEngineGame plays.
        assertEquals(1, results.getAdapter().getItemCount());
    }

    @Test
    public void profilePhotoPickedCroppedAndUploaded() throws Exception {
        // pick hands photo.png to the picker the app opened, and btn_done confirms the crop before
        // the profile edits are saved.
        host.tap("bottomprofile").settle(1000).tap("edit").settle(1000).tap("profileImg").pick("photo.png").tap("btn_done").settle(2000)
                .type("username", "annk").type("name", "Ann").tap("savechanges");
        // The image is stored under the player id set in setUp plus the png extension.
        until(() -> BackendServer.images.containsKey("2001.png"));
    }
}
