package com.google.firebase.internal;

import com.google.android.gms.common.internal.Objects;

/**
 * Holds one token string. Equality and hash code use only that string, so two instances with the
 * same token compare equal.
 */
public class b {

    // 令牌字串
    private String a;

    public b(String token) {
        this.a = token;
    }

    public String a() {
        return a;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof b) {
            b other = (b) o;
            return Objects.equal(this.a, other.a);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("token", this.a)
                .toString();
    }
}
