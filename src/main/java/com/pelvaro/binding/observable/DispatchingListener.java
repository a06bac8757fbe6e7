/*
 * Forwards value changes to onDispatched through a dispatcher. The dispatcher is also the lifetime
 * that bindDispatched registers with.
 */
package com.pelvaro.binding.observable;

public abstract class DispatchingListener<T> implements ValueListener<T> {
    private final Dispatcher dispatcher;

    public DispatchingListener(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public abstract void onDispatched(T newValue, T oldValue);

    @Override
    public void onChanged(final T newValue, final T oldValue)
    {
        // Posts only when isOnThread is true at notification, and the posted work calls
        // onDispatched only if isOnThread is true again when it runs.
        if (dispatcher.isOnThread()) {
            Runnable work = new Runnable() {
                @Override
                public void run() {
                    if (dispatcher.isOnThread()) {
                        onDispatched(newValue, oldValue);
                    }
                }
            };
            dispatcher.post(work);
        }
    }
}
