package com.pelvaro.common.async.callback;

import com.pelvaro.binding.observable.MutableValue;

/**
 * Hands every call on to another listener; subclasses override what they handle themselves
 * (mostly onSuccess, under any of its names). Without a listener the calls are dropped.
 */
public abstract class DelegatingCallback<T> extends ResultCallback<T> {

    private final ResultListener<T> delegate;

    public DelegatingCallback() {
        this(null);
    }

    public DelegatingCallback(ResultListener<T> delegate) {
        this.delegate = delegate;
    }

    protected DelegatingCallback(ResultListener<T> delegate, MutableValue<Boolean> cancelled) {
        super(cancelled);
        this.delegate = delegate;
    }

    @Override
    protected void deliverResult(T result) {
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }

    @Override
    protected void deliverError(int code, String message, Exception exception) {
        if (delegate != null) {
            delegate.onError(code, message, exception);
        }
    }

    @Override
    public void onCancel() {
        if (delegate != null) {
            delegate.onCancel();
        }
    }

    @Override
    public void onProgress(int current, int total, String message) {
        if (delegate != null) {
            delegate.onProgress(current, total, message);
        }
    }
}
