/*
 * Builds ManageEnginesActivity and records how many engines its list shows. It then hands the
 * activity a granted storage permission so that it opens the file browser, and answers the browser
 * with the path of a small text file. After polling until the latest dialog closes, it checks that
 * the list count is unchanged and that no copy under the file's name is left in the app's files
 * folder.
 */
package com.selmetec.analysispro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.dorvinex.common.ui.FileBrowserActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Installing an engine: the file picked in the file browser is copied into the app and probed
 * with "uci"; a file that does not answer with its name is refused and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageEnginesActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void probeRefusesAFileThatIsNotAnEngine() throws Exception {
        File notAnEngine = tmp.newFile("notes.txt");
        // One plain line of text, so the file cannot answer the probe with an engine name.
        Files.write(notAnEngine.toPath(), "exit 0\n".getBytes());
        ManageEnginesActivity activity = Robolectric.buildActivity(ManageEnginesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(com.selmetec.chess.R.id.lstManageEngines);
        // Baseline count, compared after the refusal to show that nothing was added.
        int listed = list.getAdapter().getCount();

        // Request code 1 with a granted result makes the activity start the picker for a result.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), picker.getComponent().getClassName());
        // The picked path goes back under the "KEY_FILE_PATH" extra, as the file browser would
        // return it.
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("KEY_FILE_PATH", notAnEngine.getAbsolutePath()));
        // Polls the most recently shown dialog, up to 300 rounds of 50 ms (about fifteen seconds),
        // idling the main looper so the probe's result is delivered.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(listed, list.getAdapter().getCount());
        // The copy would carry the picked file's name, so its absence shows that the refused file
        // was removed.
        assertFalse(new File(activity.getFilesDir(), "notes.txt").exists());
    }
}
