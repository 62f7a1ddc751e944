/*
 * Re-exposes four popup animation style ids from R: above, below, left-above and left-below.
 */
package com.dorvinex.common;

/**
 * Style ids of the popup window animations.
 */
public final class ResAnimations {
    public static final int popup_above = R.style.popup_above;
    public static final int popup_below = R.style.popup_below;
    public static final int popup_left_above = R.style.popup_left_above;
    public static final int popup_left_below = R.style.popup_left_below;
}
