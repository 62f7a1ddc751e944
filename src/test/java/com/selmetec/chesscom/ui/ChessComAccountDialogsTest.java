/*
 * Tests the chess.com sign-in and sign-out dialogs, shown as children of a Parent fragment that
 * records the codes passed to its onActivityResult. Before each test, freshProcess is run on
 * ChessComLiveManager and a new FragmentActivity hosts the parent. The sign-in test types
 * credentials, clicks sign in and waits for three things together: request code 11, a live
 * connection and the dialog closing. It then checks the saved preferences. The sign-out test
 * checks the dialog text and that confirming sends RESULT_OK with the request code passed to
 * newInstance.
 */
package com.selmetec.chesscom.ui;

import static com.selmetec.lichess.lichessui.LichessScreensTest.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChessComAccountDialogsTest {

    /**
     * Public and static so the fragment manager can instantiate it; keeps only the last codes
     * delivered to it.
     */
    public static class Parent extends Fragment {
        int requestCode, resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    private FragmentActivity activity;
    private Parent parent;

    @Before
    public void hostParent() throws ReflectiveOperationException {
        freshProcess(ChessComLiveManager.class);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        parent = new Parent();
        // Added without a view under the tag "parent"; the dialogs are shown through its child
        // fragment manager, so their results reach it.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
    }

    @Test
    public void signInOnLoginScreenConnectsLiveAndClosesThenSignOutForgetsAccount() throws Exception {
        LocalServers.start();
        ChessComLoginFragment login = ChessComLoginFragment.newInstance(null);
        login.show(parent.getChildFragmentManager(), "login");
        ShadowLooper.idleMainLooper();
        // getDialog is only set once the show transaction has run, which is why the looper is
        // idled first.
        Dialog dialog = login.getDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("screen_user");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.findViewById(R.id.sign_in).performClick();

        ChessComLiveManager manager = ChessComLiveManager.getInstance(activity);
        // Waits up to 200 rounds of 50 ms (about 10 s), idling the main looper each time so posted
        // callbacks run, until all three conditions hold; the asserts below then report any that
        // did not.
        for (int i = 0; i < 200 && !(parent.requestCode == 11 && manager.isConnected() && !login.isAdded()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(11, parent.requestCode);
        assertTrue(manager.isConnected());
        // the dialog closes by itself on the legacy server's answer of the chess.com user's rating
        assertFalse(login.isAdded());
        // The rating saved under cc_userrating is the value the local server answers with.
        assertEquals("1200", ChessAppUtils.getStringPreference("cc_userrating", activity));
        assertNotNull(ChessAppUtils.getStringPreference("chesscomusername", activity));

        // logout must clear the saved chess.com username.
        manager.logout();
        assertNull(ChessAppUtils.getStringPreference("chesscomusername", activity));
    }

    @Test
    public void signOutConfirmedToParent() {
        // The argument 1 is the request code the parent receives when the sign-out is confirmed.
        ChessComSignOutFragment dialog = ChessComSignOutFragment.newInstance(1);
        dialog.show(parent.getChildFragmentManager(), "signout");
        ShadowLooper.idleMainLooper();

        TextView text = dialog.getDialog().findViewById(R.id.signoutfromtext);
        // The expected text is built from the same sign_out_from format with chess_com as its
        // argument.
        assertEquals(activity.getString(R.string.sign_out_from, activity.getString(R.string.chess_com)), text.getText().toString());
        dialog.getDialog().findViewById(R.id.signout).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, parent.requestCode);
        assertEquals(Activity.RESULT_OK, parent.resultCode);
    }
}
