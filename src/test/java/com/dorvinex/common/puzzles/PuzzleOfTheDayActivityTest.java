/*
 * Solves the puzzle of the day through the accessibility tap entry point, one square tap after
 * another. After four moves the content panel is still hidden; after the sixth it shows and the
 * description is hidden.
 */
package com.dorvinex.common.puzzles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dorvinex.common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PuzzleOfTheDayActivityTest {

    /** Taps two squares as TalkBack's square taps do ("d3" style names, board not flipped). */
    private static void play(PuzzleOfTheDayActivity activity, String from, String to) {
        for (String square : new String[]{from, to}) {
            // Square index is (8 − rank) × 8 + file: "d3" gives (8 − 3) × 8 + 3 = 43, "h7" gives 1
            // × 8 + 7 = 15, so a8 is 0 and h1 is 63.
            activity.onAccClick((8 - (square.charAt(1) - '0')) * 8 + square.charAt(0) - 'a', false);
        }
        // Idling 600 ms of looper time runs tasks the activity delays after a move, before the
        // next move is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void userSolvesThePuzzleOfTheDayMoveByMove() {
        PuzzleOfTheDayActivity activity = Robolectric.buildActivity(PuzzleOfTheDayActivity.class).setup().get();
        play(activity, "d3", "h7");
        play(activity, "f3", "h5");
        play(activity, "e5", "g7");
        play(activity, "h5", "g6");
        assertEquals(View.GONE, activity.findViewById(ViewIds.CONTENT_PANEL).getVisibility());
        play(activity, "g7", "h6");
        play(activity, "g6", "f7");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.CONTENT_PANEL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.DESCRIPTION_VIEW).getVisibility());
    }
}
