package com.pelvaro.common.async.callback;

import com.pelvaro.binding.observable.MutableValue;

/**
 * A {@link CancellableResultCallback} that is also told when the job starts.
 */
public abstract class ResultCallbackAdapter<T> extends CancellableResultCallback<T> {

    public ResultCallbackAdapter(ResultListener<T> delegate, MutableValue<Boolean> cancelled) {
        super(delegate, cancelled);
    }

    public void onStart() {
    }
}
