/*
 * Callback contract for a long-running task: lifecycle events, total and current offset, status
 * text, indeterminate mode, and a cancellation query.
 */
package com.bradarex.mobile.shared.progress;

public interface ProgressListener {
    void onStart();

    void setTotal(long total);

    void setProgress(long offset);

    void setStatus(String text, String extra);

    void setIndeterminate(boolean flag);

    void onComplete();

    void onCancel();

    void onError();

    void onPause();

    void onResume();

    void onFinish();

    boolean isCancelled();
}
