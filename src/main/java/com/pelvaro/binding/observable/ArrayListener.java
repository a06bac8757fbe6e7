package com.pelvaro.binding.observable;

/**
 * Recieves updates from an ObservableList when the list changes.
 * @param <T> The type of values stored in the list
 */
public interface ArrayListener<T> {
    /**
     * @param additions Will be null if no additions have occurred
     * @param removals Will be null if no removals have occurred
     */
    void onChanged(T[] additions, T[] removals);
}
