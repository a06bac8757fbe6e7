/*
 * Wraps both outcomes of a ResultCallback in a Runnable and hands it to a FragmentActiveGuard
 * instead of running it directly. The guard's runIfActive therefore decides when, or whether,
 * handleResult or handleFailure runs. Subclasses must implement handleResult, and may override
 * handleFailure, which does nothing by default.
 */
package com.bradarex.mobile.v3.fragments;

import com.pelvaro.common.async.callback.ResultCallback;

public abstract class BindingCallback<T> extends ResultCallback<T> {
    private final FragmentActiveGuard bindingContext;

    public BindingCallback(FragmentActiveGuard bindingContext) {
        // A null guard is rejected here, so onComplete and onFailure can call it without checking.
        if (bindingContext == null) {
            throw new RuntimeException("NULL binding context (this should not happen).");
        }

        this.bindingContext = bindingContext;
    }

    @Override
    public void onComplete(final T result) {
        // result is captured as final so the Runnable can read it; handleResult runs only when the
        // guard executes the task, not at this point.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                handleResult(result);
            }
        };

        bindingContext.runIfActive(task);
    }

    public abstract void handleResult(T result);

    @Override
    public void onFailure(final int errorCode, final String errorMessage, final Exception exception) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                handleFailure(errorCode, errorMessage, exception);
            }
        };
        bindingContext.runIfActive(task);
    }

    /**
     * Failures are ignored unless a subclass overrides this.
     */
    public void handleFailure(int errorCode, String errorMessage, Exception exception) {

    }
}
