/*
 * Two view-animation helpers: a circular reveal of a board view from its center, and an activity
 * transition override that uses two resource IDs from CommonAttrIds.
 */
package com.dorvinex.common.util;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.dorvinex.common.CommonAttrIds;
import com.dorvinex.common.views.BaseBoardView;

import static java.lang.Math.hypot;

public class AnimationUtils2 {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularReveal(BaseBoardView boardView) {
        int cx = boardView.getWidth() / 2;
        int cy = boardView.getHeight() / 2;
        // The end radius is the distance from the center to a corner, so the circle covers the
        // whole view; for example, a 600×400 view gives hypot(300, 200) ≈ 360.6.
        float finalRadius = (float) hypot(cx, cy);
        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(boardView, cx, cy, 0, finalRadius);
        anim.setDuration(450);
        // make the view visible and start the animation
        boardView.setVisibility(View.VISIBLE);
        anim.start();
    }

    public static void overrideTransition(Activity activity) {
        activity.overridePendingTransition(CommonAttrIds.attrAccent, CommonAttrIds.attrSecondary);
    }
}
