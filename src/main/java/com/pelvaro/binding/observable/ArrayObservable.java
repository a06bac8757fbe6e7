package com.pelvaro.binding.observable;

/**
 * Represents an array of items that can be listened to.
 * 
 * @param <T> The type of values stored in the array.
 */
public interface ArrayObservable<T> {

    /**
     * Request updates for changes to this list. This is for subscriptions that have a clear lifetime, modelled with a
     * {@link DisposeBag}.
     * 
     * @param bag The bag to store the subscription
     * @param l Receives updates for the array
     */
    public void bindTo(Lifetime bag, ArrayListener<T> l);

    /**
     * For caller managed subscriptions.
     * 
     * @param l Receives updates for the array
     */
    public void addListener(ArrayListener<T> l);
}
