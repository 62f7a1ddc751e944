/*
 * Exposes one int constant, themeAttr, whose value comes from R.anim.fade_in.
 */
package com.elnolin.sociallogin;

import com.selmetec.chess.R;

public final class AttrIds {
    public final static int themeAttr = R.anim.fade_in;
}
