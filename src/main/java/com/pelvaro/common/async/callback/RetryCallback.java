package com.pelvaro.common.async.callback;

/**
 * Answer to a failed request that may be tried again.
 */
public interface RetryCallback {

    void onRetry();

    void onCancel();
}
