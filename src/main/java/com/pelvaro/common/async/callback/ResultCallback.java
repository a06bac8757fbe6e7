package com.pelvaro.common.async.callback;

/**
 * A {@link ResultListener} whose methods may be overridden one by one. Callers name the result
 * onSuccess, onResult or onComplete and the error onError or onFailure; each name hands the call on
 * to the next one, so whichever name a subclass overrides receives it. Cancel and progress are
 * ignored unless overridden.
 */
public abstract class ResultCallback<T> implements ResultListener<T> {

    private int resultStart = -1;
    private int errorStart = -1;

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

    @Override
    public void onCancel() {
    }

    @Override
    public void onProgress(int current, int total, String message) {
    }

    /** Calls the next result name; stops when the call comes back to the name it started at. */
    private void relayResult(int from, T result) {
        if (resultStart == from) {
            return;
        }
        boolean first = resultStart < 0;
        if (first) {
            resultStart = from;
        }
        try {
            if (from == 0) {
                onResult(result);
            } else if (from == 1) {
                onComplete(result);
            } else {
                onSuccess(result);
            }
        } finally {
            if (first) {
                resultStart = -1;
            }
        }
    }

    private void relayError(int from, int code, String message, Exception exception) {
        if (errorStart == from) {
            return;
        }
        boolean first = errorStart < 0;
        if (first) {
            errorStart = from;
        }
        try {
            if (from == 0) {
                onFailure(code, message, exception);
            } else {
                onError(code, message, exception);
            }
        } finally {
            if (first) {
                errorStart = -1;
            }
        }
    }
}
