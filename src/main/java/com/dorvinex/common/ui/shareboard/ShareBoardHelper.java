/*
 * Renders a board view into a bitmap scaled to a fixed width for sharing, and sets or clears a
 * left drawable on a text view. captureBoard changes the board's state only for the duration of
 * the capture: it swaps the background for a solid color, shows an optional text view, builds the
 * drawing cache and reads it, then restores the background and hides the text. setFedFlag always
 * clears the text view's drawables first, then looks up a drawable resource named after the
 * lowercased fed string.
 */
package com.dorvinex.common.ui.shareboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorvinex.common.ColorIds;

public class ShareBoardHelper {
	
	  public static Bitmap captureBoard(ParentShareBoardActivity shareBoardActivity, TextView textView, View boardView) {
	        Drawable backgroundDrawable = boardView.getBackground();
	        // The solid color is in place only while the cache is built, so the captured image
	        // gets it instead of the original drawable, which is put back right after the capture.
	        boardView.setBackgroundColor(shareBoardActivity.getResources().getColor(ColorIds.background));
	        // The text view is shown only for the capture; afterwards it is set to INVISIBLE
	        // whatever its earlier state was.
	        if (textView != null)  textView.setVisibility(View.VISIBLE);
	        boardView.setDrawingCacheEnabled(true); // Enable drawing cache
	        boardView.buildDrawingCache(); // Build the cache
	         Bitmap bitmap = boardView.getDrawingCache();
	        boardView.setBackground(backgroundDrawable);
	        // Scaling to a width of 640 pixels gives every shared image the same width, whatever
	        // size the view has on screen.
	        bitmap = com.sonyericsson.util.ScalingUtilities.scaleToWidth(bitmap, 640, true);
	        if (textView != null)   textView.setVisibility(View.INVISIBLE);
	        return bitmap;
	  }

    public static void setFedFlag(TextView fedView, String fed,Context context, boolean shareRated) {
        // Clearing first means that an empty fed, a true shareRated, a null context or an unknown
        // name all leave the view with no drawable.
        fedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (!TextUtils.isEmpty(fed) && !shareRated && context != null) {
            // getIdentifier returns 0 when no drawable of that name exists in this package; that
            // case is skipped silently.
            int fedFlagId = context.getResources().getIdentifier(fed.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
            if (fedFlagId != 0) {
                try {
                    Drawable d = context.getResources().getDrawable(fedFlagId);
                    d.setBounds(0, 0, 0, fedView.getMeasuredHeight());
                    fedView.setCompoundDrawablePadding(4);
                    fedView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                } catch (Resources.NotFoundException e) {
                    // A drawable that has an identifier but fails to load is reported to
                    // Crashlytics instead of being thrown, and the view keeps no drawable.
                    FirebaseCrashlytics.getInstance().recordException(new ParentShareBoardActivity.BoardNotFoundException("Resource not found for fed: " + fed));
                }
            }
        }
    }
}
