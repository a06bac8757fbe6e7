package com.pelvaro.common.async.callback;

/**
 * Converts the result of one job (A) into the result another listener waits for (B); errors,
 * cancellation and progress pass through unchanged.
 */
public abstract class CallbackAdapter<A, B> extends ResultCallback<A> {

    private final ResultListener<B> target;

    public CallbackAdapter(ResultListener<B> target) {
        this.target = target;
    }

    /** Delivers the converted value (or an error) to callback. */
    protected abstract void convert(A result, ResultListener<B> callback);

    @Override
    protected void deliverResult(A result) {
        convert(result, target);
    }

    @Override
    protected void deliverError(int code, String message, Exception exception) {
        target.onError(code, message, exception);
    }

    @Override
    public void onCancel() {
        target.onCancel();
    }

    @Override
    public void onProgress(int current, int total, String message) {
        target.onProgress(current, total, message);
    }
}
