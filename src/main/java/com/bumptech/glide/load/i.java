/*
 * Holds a set of option-to-value pairs in values. It supports lookup with a per-option fallback,
 * bulk merge from another instance, chained puts, feeding every pair into a MessageDigest, and
 * equality and hashing based only on the stored pairs.
 */
package com.bumptech.glide.load;

import java.security.MessageDigest;

public final class i implements g {

    private final androidx.collection.a<h<?>, Object> values = new com.bumptech.glide.util.b<>();

    /**
     * The value is stored as Object, so it is cast back to the option's type T here before
     * option.g receives it.
     */
    private static <T> void f(h<T> option, Object value, MessageDigest digest) {
        option.g((T) value, digest);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // Pairs are visited by index position, and each key and value is passed to the digest in
        // that order.
        for (int index = 0; index < values.size(); index++) {
            h option = values.z(index);
            Object value = values.D(index);
            f(option, value, messageDigest);
        }
    }

    public <T> T c(h<T> option) {
        // The key is checked with containsKey instead of testing get's result, so option.c() is
        // the fallback only when the option was never stored.
        return values.containsKey(option) ? (T) values.get(option) : option.c();
    }

    public void d(i other) {
        values.A(other.values);
    }

    public <T> i e(h<T> option, T value) {
        // Returns this, so several puts can be chained on one instance.
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof i) {
            i other = (i) o;
            // equals and hashCode both depend only on values, so two instances holding equal pairs
            // compare equal and hash the same.
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }

}
