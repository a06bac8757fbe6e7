package com.pelvaro.common.async.callback;

/**
 * Receives the outcome of an asynchronous job: its result, an error, a cancellation or progress.
 */
public interface ResultListener<T> {

    void onSuccess(T result);

    void onError(int code, String message, Exception exception);

    void onCancel();

    void onProgress(int current, int total, String message);
}
