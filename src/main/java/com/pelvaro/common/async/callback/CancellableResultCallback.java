package com.pelvaro.common.async.callback;

import com.pelvaro.binding.observable.MutableValue;

/**
 * A {@link DelegatingCallback} whose cancel token watches the given cancelled flag.
 */
public class CancellableResultCallback<T> extends DelegatingCallback<T> {

    public CancellableResultCallback() {
    }

    public CancellableResultCallback(ResultListener<T> delegate, MutableValue<Boolean> cancelled) {
        super(delegate, cancelled);
    }
}
