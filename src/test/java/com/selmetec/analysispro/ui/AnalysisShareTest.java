/*
 * Drives the analysis fragment's two share options inside a bare host activity and checks what
 * each option starts. Before each test, setUp starts the local servers and clears FileProvider's
 * cached roots. It then registers AnalysisService with AppHost and attaches a fragment loaded with
 * GAME. The image test follows the started intent into ShareBoardActivity and decodes the file
 * that the shared URI names. The link test reads the link from the tagged dialog and counts the
 * server's stored games to show that a second share reuses the first upload. waitFor pumps the
 * main looper between short sleeps until a condition holds or its time runs out.
 */
package com.selmetec.analysispro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.host.AppHost;
import com.selmetec.analysispro.AnalysisService;
import com.selmetec.chess.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localservers.LocalServers;
import localservers.ReportServer;

/**
 * Sharing from the analysis screen (the share sheet's options): the board as an image drawn on the
 * share-board screen, and the game as a link from the share server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisShareTest {

    /**
     * Headers plus three half-moves; the link test expects the move text "1. e4 e5 2. Nf3" to
     * appear in what the report server stores.
     */
    private static final String GAME = "[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n1. e4 e5 2. Nf3 *\n";

    private AppCompatActivity activity;
    private AnalysisFragment fragment;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // FileProvider keeps each authority's roots for the process; each test has its own files folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so access must be forced; get(null) reads it without an
        // instance, which only works because the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppHost.engineServices(AnalysisService.class);
        fragment = AnalysisFragment.newInstance(GAME);
        // commitNow attaches the fragment synchronously, so its views exist before the wait below
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The condition is never true, so this only pumps the main looper for about one second and
        // lets the fragment's startup work run.
        waitFor(() -> false, 1000);
    }

    @After
    public void tearDown() {
        // Stops the engines the fragment started, through the helper of AnalysisPagerFragmentTest.
        AnalysisPagerFragmentTest.stopEngines();
    }

    @Test
    public void sharesTheBoardAsAnImage() throws Exception {
        fragment.onOptionSelected(R.id.tvSharePositionImage);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareBoardActivity.class.getName(), open.getComponent().getClassName());
        // Building the activity from the recorded intent keeps the extras the fragment passed, and
        // visible() lays it out so the board has a size to draw at.
        ShareBoardActivity share = Robolectric.buildActivity(ShareBoardActivity.class, open).setup().visible().get();
        shadowOf(share).clickMenuItem(R.id.menu_share);

        // The share menu starts a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selmetec.chess.provider", image.getAuthority());
        // the file the link stands for: the captured board
        Bitmap bitmap = BitmapFactory.decodeFile(new File(share.getExternalFilesDir(null), image.getLastPathSegment()).getPath());
        assertNotNull(bitmap);
        assertTrue(bitmap.getWidth() > 0);
    }

    @Test
    public void sharesTheGameAsALinkAndReusesIt() {
        // Counted first, so the final check looks for exactly one new entry no matter what other
        // tests stored.
        int stored = ReportServer.sharedGames.size();
        fragment.onOptionSelected(R.id.tvShareGameLink);
        String link = linkShown();
        // The game id is whatever follows the last slash of the link.
        String gameId = link.substring(link.lastIndexOf('/') + 1);
        assertTrue(link, ReportServer.sharedGames.get(gameId).contains("1. e4 e5 2. Nf3"));
        // dismissNow removes the dialog at once, so the next linkShown cannot find the old dialog
        // still showing.
        dialog().dismissNow();

        // the same game shared again gives the same link without a new upload
        fragment.onOptionSelected(R.id.tvShareGameLink);
        assertEquals(link, linkShown());
        // Exactly one more stored game after two shares means the second share did not upload
        // again.
        assertEquals(stored + 1, ReportServer.sharedGames.size());

        // and the dialog's share button hands the link to the apps that share text
        ((AlertDialog) dialog().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's result runs as work posted to the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private DialogFragment dialog() {
        // Returns null until the fragment has been added under this tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlgshgmlnk");
    }

    /** The link the share-link dialog shows once the upload has answered. */
    private String linkShown() {
        // Each null check guards the next call, because the dialog fragment exists before its
        // Dialog does; waits up to ten seconds for the upload.
        waitFor(() -> dialog() != null && dialog().getDialog() != null && dialog().getDialog().isShowing(), 10000);
        Dialog shown = dialog().getDialog();
        return shown.<android.widget.TextView>findViewById(android.R.id.message).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition, long ms) {
        // Wall-clock deadline; the condition is checked before each pass, so a condition that
        // already holds returns without any idling.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the loop carries on until the condition or the
                // deadline ends it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
