/*
 * Runtime checks that throw an unchecked RuntimeException, so they apply whatever the JVM's -ea
 * setting and callers need no throws clause.
 */
package com.dorvolio.live.tools;

public final class Assert {

    public static void assertFalse(boolean condition) {
        if (condition)
            throw new RuntimeException("Assertion failed.");
    }

    public static void assertNotNull(Object object) {
        if (object == null)
            throw new RuntimeException("Assertion failed (object is null).");
    }

    public static void assertTrue(boolean condition) {
        if (!condition)
            throw new RuntimeException("Assertion failed.");
    }

    /**
     * Throws on every call.
     */
    public static void fail() {
        throw new RuntimeException("Assertion failed.");
    }
}
