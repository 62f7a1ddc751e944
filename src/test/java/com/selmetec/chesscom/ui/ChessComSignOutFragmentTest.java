package com.selmetec.chesscom.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChessComSignOutFragmentTest {

    public static class Parent extends Fragment {
        int requestCode, resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    @Test
    public void signOutConfirmedToParent() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Parent parent = new Parent();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        ChessComSignOutFragment dialog = ChessComSignOutFragment.newInstance(1);
        dialog.show(parent.getChildFragmentManager(), "signout");
        ShadowLooper.idleMainLooper();

        TextView text = dialog.getDialog().findViewById(R.id.signoutfromtext);
        assertEquals(activity.getString(R.string.sign_out_from, activity.getString(R.string.chess_com)), text.getText().toString());
        dialog.getDialog().findViewById(R.id.signout).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, parent.requestCode);
        assertEquals(Activity.RESULT_OK, parent.resultCode);
    }
}
