/*
 * The game board layout is inflated without an activity and bound to BoardScreenViews with a
 * listener that records each clicked view and a second listener that always returns true. Players
 * are then set with the user on black, and the test checks the shortened names on the cards and
 * the overlay, that the hint button and video overlay are hidden, and that undo and clock clicks
 * reach the recorder in order.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoardScreenViewsTest {

    @Test
    public void boardScreenBindsItsLayoutAndShowsThePlayersFromTheUsersSide() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.layout_game_board, null);
        List<View> clicked = new ArrayList<>();
        // Clicks land in the list in the order they happen, so the indexes below follow the order
        // of the performClick calls.
        BoardScreenViews views = new BoardScreenViews(clicked::add, v -> true);
        // The second argument is passed to bindViews as 2.
        views.bindViews(root, 2);

        LocalPlayer white = new LocalPlayer();
        white.displayName = "John Smith";
        white.photoUrl = "aiimage";
        LocalPlayer black = new LocalPlayer();
        black.displayName = "Ann Lee";
        // Black is passed before white; false places the user on black.
        views.setPlayers(black, white, false, context);

        // Card names keep the first name and add a comma and the last name's initial: "John Smith"
        // gives "John, S".
        assertEquals("John, S", views.whitePlayerName.getText().toString());
        assertEquals("Ann, L", views.blackPlayerName.getText().toString());
        // Playing black, the user's own card on the overlay shows black.
        assertEquals("Ann L", views.overlaySelfName.getText().toString());
        // The overlay uses the same shortening without the comma: "John S".
        assertEquals("John S", views.overlayOpponentName.getText().toString());
        // Hint and threat stay hidden until a screen shows them, but their clicks are wired.
        assertEquals(View.GONE, views.hintButton.getVisibility());
        assertEquals(View.GONE, views.videoOverlay.getVisibility());
        views.undoButton.performClick();
        views.clockButton.performClick();
        assertSame(views.undoButton, clicked.get(0));
        assertSame(views.clockButton, clicked.get(1));
    }
}
