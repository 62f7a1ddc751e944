// Stand-in for Twitter Kit (not served here): base of auth tokens.
package com.twitter.sdk.android.core;

public abstract class AuthToken {
}
