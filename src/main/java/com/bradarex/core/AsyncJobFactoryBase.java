package com.bradarex.core;

/**
 * Makes the platform jobs that run {@link AsyncTaskBase} tasks.
 */
public abstract class AsyncJobFactoryBase<Params, Progress, Result> {

    public abstract FieldBlock<Params, Progress, Result> createJob(AsyncTaskBase<Params, Progress, Result> callback);
}
