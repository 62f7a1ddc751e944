/*
 * Builds a handler that wraps a given Handler2 and stores the wrapper in place of the original.
 */
package com.dorvolio.live.tools;

/**
 * Wraps a handler into a delegating handler.
 *
 */
public class Delegator<R> {

    private Handler2<R> delegate;

    public Delegator(Handler2<R> delegate) {
        // The field holds the Wrapper, not the handler passed in.
        this.delegate = new Wrapper(delegate);
    }

    private class Wrapper implements Handler2<R> {
        private final Handler2<R> delegate;

        private Wrapper(Handler2<R> delegate) {
            this.delegate = delegate;
        }
    }
}
