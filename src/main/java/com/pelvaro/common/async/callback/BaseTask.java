package com.pelvaro.common.async.callback;

/**
 * A job step that receives an A and produces the B its listener waits for: {@link #process} does
 * the work and reports to the listener it is given.
 */
public abstract class BaseTask<A, B> extends CallbackAdapter<A, B> {

    public BaseTask(ResultListener<B> listener) {
        super(listener);
    }

    protected abstract void process(A item, ResultListener<B> listener);

    @Override
    protected void convert(A item, ResultListener<B> listener) {
        process(item, listener);
    }
}
