/*
 * Exposes two int constants whose values come from fields of R.attr.
 */
package com.elnolin.sociallogin;

import com.selmetec.chess.R;

public final class ColorIds {
    public final static int colorAccent = R.attr.socialLoginLogo;
    public final static int colorPrimary = R.attr.socialLoginClientId;
}
