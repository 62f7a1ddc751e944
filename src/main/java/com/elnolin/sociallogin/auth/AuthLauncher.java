/*
 * Starts a login from an activity and later receives that activity's result.
 */
package com.elnolin.sociallogin.auth;

import android.app.Activity;
import android.content.Intent;

public interface AuthLauncher {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void start(Activity activity);
}
