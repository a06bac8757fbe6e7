package com.bradarex.core;

/**
 * A platform job that runs an {@link AsyncTaskBase} off the calling thread.
 */
public interface FieldBlock<Params, Progress, Result> {

    void executeAsync(Params... params);
}
