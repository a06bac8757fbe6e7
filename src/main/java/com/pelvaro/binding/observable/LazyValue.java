package com.pelvaro.binding.observable;

/**
 * A value that is loaded the first time the getter is called.
 */
abstract public class LazyValue<T> extends BindableValue<T> implements Settable<T> {

	protected boolean loaded = false;

	/**
	 * Load the value for the first time.
	 * @return The loaded value.
	 */
	protected abstract T load();

    @Override
    public T reset() {
        ensureLoaded();
        return super.reset();
    }

    @Override
    public boolean getOverhang() {
        ensureLoaded();
        return super.getOverhang();
    }

    /**
     * Setting a value before the first read marks it loaded, so load() is never called.
     */
    @Override
	public synchronized void set(T newValue) {
		if (!loaded)
			loaded = true;

        if (value == null && newValue == null)
            return;

		if (value == null || !value.equals(newValue))
		{
            T prevValue = value;
			value = newValue;
			notifyListeners(prevValue);
		}
	}

	/**
	 * A null returned from load still counts as loaded and is not retried.
	 */
	public synchronized void ensureLoaded() {
		if (!loaded) {
			set(load());
		}
	}
}
