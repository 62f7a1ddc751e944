/*
 * Wraps a single token string with value semantics. equals and hashCode both depend only on the
 * token, so two results with equal tokens behave as the same key in sets and maps.
 */
package com.google.firebase.internal;

import com.google.android.gms.common.internal.Objects;

public class InternalTokenResult {

    // 令牌字串
    private String token;

    public InternalTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof InternalTokenResult) {
            InternalTokenResult other = (InternalTokenResult) o;
            // Objects.equal treats two null tokens as equal.
            return Objects.equal(this.token, other.token);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("token", this.token)
                .toString();
    }
}
