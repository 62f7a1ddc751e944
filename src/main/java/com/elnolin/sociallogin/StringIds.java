/*
 * Two int constants with fixed literal values, loginHint and loginTitle.
 */
package com.elnolin.sociallogin;

public final class StringIds {
    public final static int loginHint = 2131558539;
    public final static int loginTitle = 2131558432;
}
