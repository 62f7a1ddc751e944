/*
 * Opens the board theme screen with preset extras and taps the second entry of the colour list. It
 * then checks that the frame around the sample board takes that entry's border colour from
 * AppConstants.BORDER_COLORS. The main looper is idled after setup and again after the click, so
 * posted layout and click work has run before each lookup.
 */
package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The board theme screen, as the settings' colour chooser opens it: the tapped colour is shown
 * with its own border colour around the sample board.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardThemeActivityTest {

    @Test
    public void aChosenColourIsFramedInItsBorderColour() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardThemeActivity.class)
                .putExtra("key_color", 2)
                .putExtra("key_sq_highlight", 0)
                .putExtra("isp", true);
        BoardThemeActivity activity = Robolectric.buildActivity(BoardThemeActivity.class, intent)
                .setup().visible().get();
        // Idling lets the RecyclerView lay out its rows; until then
        // findViewHolderForAdapterPosition returns null and the click below would fail.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView colours = activity.findViewById(ViewIds.color_list);
        // Adapter position 1 is the second entry, which is why the assertion reads index 1 of
        // BORDER_COLORS.
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View frame = activity.findViewById(ViewIds.board_frame);
        // The background is cast to ColorDrawable, so the test holds only while the frame is
        // painted as a plain colour; parseColor turns the stored colour string into the ARGB int
        // that is compared.
        assertEquals(Color.parseColor(AppConstants.BORDER_COLORS[1]),
                ((ColorDrawable) frame.getBackground()).getColor());
    }
}
