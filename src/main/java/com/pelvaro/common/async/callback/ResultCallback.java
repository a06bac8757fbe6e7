package com.pelvaro.common.async.callback;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.ValueListener;

/**
 * A {@link ResultListener} whose methods may be overridden one by one. Callers name the result
 * onSuccess, onResult or onComplete and the error onError or onFailure; each name hands the call on
 * to the next one, so whichever name a subclass overrides receives it. When no override takes the
 * call it ends in {@link #deliverResult} or {@link #deliverError}, which do nothing here and forward
 * in the adapting subclasses. Cancel and progress are ignored unless overridden.
 */
public abstract class ResultCallback<T> implements ResultListener<T> {

    /** Watches a cancelled flag, e.g. a progress dialog's. */
    public static class CancelToken {
        public final MutableValue<Boolean> cancelled;

        public CancelToken(MutableValue<Boolean> cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return Boolean.TRUE.equals(cancelled.reset());
        }

        /** The listener is called when the flag changes. */
        public void register(ValueListener<Boolean> listener) {
            cancelled.addListener(listener);
        }
    }

    /** Jobs check this token and register what stops them on it. */
    public final CancelToken cancelToken;

    private int resultStart = -1;
    private int errorStart = -1;

    public ResultCallback() {
        this(new MutableValue<>(false));
    }

    protected ResultCallback(MutableValue<Boolean> cancelled) {
        cancelToken = new CancelToken(cancelled);
    }

    /** Reports that the job stopped because the token was cancelled. */
    public void cancel() {
        onCancel();
    }

    @Override
    public void onSuccess(T result) {
        relayResult(0, result);
    }

    public void onResult(T result) {
        relayResult(1, result);
    }

    public void onComplete(T result) {
        relayResult(2, result);
    }

    @Override
    public void onError(int code, String message, Exception exception) {
        relayError(0, code, message, exception);
    }

    public void onFailure(int code, String message, Exception exception) {
        relayError(1, code, message, exception);
    }

    /** Where a result ends that no override took. */
    protected void deliverResult(T result) {
    }

    /** Where an error ends that no override took. */
    protected void deliverError(int code, String message, Exception exception) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onProgress(int current, int total, String message) {
    }

    /**
     * Calls the next result name, unless that is the name the call came in by: so a subclass's
     * override is reached once, also when it calls super, and the result is then delivered.
     */
    private void relayResult(int from, T result) {
        boolean first = resultStart < 0;
        if (first) {
            resultStart = from;
        }
        int next = (from + 1) % 3;
        try {
            if (next == resultStart) {
                deliverResult(result);
                return;
            }
            if (next == 0) {
                onSuccess(result);
            } else if (next == 1) {
                onResult(result);
            } else {
                onComplete(result);
            }
        } finally {
            if (first) {
                resultStart = -1;
            }
        }
    }

    private void relayError(int from, int code, String message, Exception exception) {
        boolean first = errorStart < 0;
        if (first) {
            errorStart = from;
        }
        int next = (from + 1) % 2;
        try {
            if (next == errorStart) {
                deliverError(code, message, exception);
                return;
            }
            if (next == 0) {
                onError(code, message, exception);
            } else {
                onFailure(code, message, exception);
            }
        } finally {
            if (first) {
                errorStart = -1;
            }
        }
    }
}
