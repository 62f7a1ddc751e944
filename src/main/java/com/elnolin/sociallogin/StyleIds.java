/*
 * Two int constants passed to getString as format strings for ProvidersSuccessListener's toasts.
 */
package com.elnolin.sociallogin;

public final class StyleIds {
    public final static int loginStyle = 2131887127;
    public final static int signupStyle = 2131887128;
}
