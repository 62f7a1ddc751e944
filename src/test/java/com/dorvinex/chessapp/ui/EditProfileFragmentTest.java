/*
 * Robolectric tests of the edit-profile screen, each starting the local servers, signing a user in
 * and reaching the screen through the main activity's profile and edit taps. The fragment is then
 * looked up by its "editprofile" tag and driven directly. One test feeds a picked image through
 * the crop activity and, after saving, checks that the backend's image store holds an entry named
 * after the signed-in id. The other saves with an e-mail lacking "@" and checks the error shown on
 * that field.
 */
package com.dorvinex.chessapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.host.AppHost;
import com.selmetec.chess.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import localservers.BackendServer;
import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    /** A picked photo goes through the crop screen to the profile, and saving uploads it to the backend. */
    @Test
    public void pickedPhotoIsCroppedAndUploaded() throws Exception {
        LocalServers.start();
        AppHost.signedIn("pia@mail.example", "p-pia");
        // Each settle gives the tapped screen time to appear, 2000 ms after the profile tab and
        // 1000 ms after edit, before the next step reads it.
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .tap("bottomprofile").settle(2000).tap("edit").settle(1000);
        // If the edit screen is not under that tag, edit is null and the first getView call below
        // fails.
        EditProfileFragment edit = (EditProfileFragment) ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag("editprofile");

        // the phone's picker answers with an image
        File picked = new File(host.app().getCacheDir(), "picked.png");
        // A real 64×48 bitmap is needed so the file decodes as an image in the crop screen; PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is delivered by calling the fragment's result hook directly, with
        // the file's URI as the data, as the system would after a pick.
        edit.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.settle(1000);
        assertTrue(host.current() instanceof CropImageActivity);
        // Tapping done in the crop screen must bring the main activity back, with the cropped
        // image held by the edit screen.
        host.tap("btn_done").settle(2000);
        assertTrue(host.current() instanceof MainActivity);

        ((EditText) edit.getView().findViewById(R.id.name)).setText("Pia");
        ((EditText) edit.getView().findViewById(R.id.username)).setText("pia22");
        ((EditText) edit.getView().findViewById(R.id.emailid)).setText("pia@mail.example");
        // Saving gets 3000 ms for the upload; the image is stored under the signed-in id plus
        // ".png", here "p-pia.png".
        host.tap("savechanges").settle(3000);
        assertNotNull(BackendServer.images.get("p-pia.png"));
    }

    /** Saving with a badly formed e-mail is refused with the field's error. */
    @Test
    public void badlyFormedEmailIsRefused() throws Exception {
        LocalServers.start();
        AppHost.signedIn("ria@mail.example", "p-ria");
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .tap("bottomprofile").settle(2000).tap("edit").settle(1000);
        EditProfileFragment edit = (EditProfileFragment) ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag("editprofile");

        ((EditText) edit.getView().findViewById(R.id.name)).setText("Ria");
        ((EditText) edit.getView().findViewById(R.id.username)).setText("ria22");
        EditText email = edit.getView().findViewById(R.id.emailid);
        // With no "@", the address fails the format check before anything is sent.
        email.setText("ria.mail.example");
        host.tap("savechanges").settle(1000);
        // getError returns a CharSequence; String.valueOf turns a missing error into "null", so
        // the assertion fails instead of throwing.
        assertEquals(host.app().getString(R.string.email_address_badly_formatted), String.valueOf(email.getError()));
    }
}
