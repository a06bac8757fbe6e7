package com.bradarex.mvvm.item;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;

/**
 * An item whose work in progress can be watched.
 */
public interface ItemModel {

    /** True while the item is busy; an item that reports nothing is never busy. */
    default Observable<Boolean> getProgress() {
        return new ConstantValue<>(false);
    }
}
