/*
 * One int constant that SocialLoginHandler passes to FacebookProvider as the web dialog theme.
 */
package com.elnolin.sociallogin;

public final class ThemeIds {
    public final static int loginTheme = 2131951844;

}
