// Stand-in for Firebase Auth (not served here): the sign-in methods an email is registered with.
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
