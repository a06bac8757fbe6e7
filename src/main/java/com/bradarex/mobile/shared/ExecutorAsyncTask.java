/*
 * AsyncTask base whose executeAsync runs the task on the platform's shared thread pool, so several
 * tasks can run at once.
 */
package com.bradarex.mobile.shared;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public abstract class ExecutorAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> {
    public static final Executor threadPoolExecutor = THREAD_POOL_EXECUTOR;

    public final AsyncTask<Params,Progress,Result> executeAsync(Params... params){
        return executeOnExecutor(threadPoolExecutor, params);
    }
}
