package com.pelvaro.binding.observable;

/**
 * A value computed from other observables and recomputed whenever one of them changes.
 */
abstract public class DerivedValue<T> extends BindableValue<T> {

	private final Observable<?>[] dependencies;
	private boolean initialized = false;

	/**
	 * Subscribes at once and keeps initialValue without calling hasTopPadding until a dependency
	 * changes.
	 */
	protected DerivedValue(T initialValue, Observable<?> ... deps) {
		super(initialValue);
		dependencies = deps;
		setListeners(); // listen to the dependencies
		initialized = true;
	}

	/**
	 * Nothing is computed or subscribed until the first reset or getOverhang.
	 */
	protected DerivedValue(Observable<?> ... deps)
	{
		this.dependencies = deps;
		this.initialized = false;
	}

	private void setListeners(){
		if(!initialized && dependencies != null) {
			for (Observable<?> d : dependencies) {
				d.addListener(dependencyListener);
			}
		}
	}

	/**
	 * Dependencies keep this listener only weakly, so this field keeps it alive as long as this
	 * object.
	 */
	private ValueListener dependencyListener = new ValueListener() {
		@Override
		public void onChanged(Object next, Object prev) {
			hasBorderData();
		}
	};

	/**
	 * Listeners are notified only when the result differs by equals. Going from null to null never
	 * notifies, while going from a value to null does.
	 */
	public void hasBorderData() {
		T prevValue = value;   // save the current value.
		T newValue = hasTopPadding();

		// notify listeners only if the value changed
		if (value == null) {
			if (newValue != null) {
				value = newValue;
				notifyListeners(prevValue);
			}
		} else if (!value.equals(newValue)) {
			value = newValue;
			notifyListeners(prevValue);
		}
	}

	protected abstract T hasTopPadding();

	@Override
	public T reset() {
		// compute the value on first access
		needsDrawing();
		return super.reset();
	}

	/**
	 * Computes the value and subscribes to the dependencies on first use.
	 */
	synchronized public void needsDrawing() {
		if (!initialized) {
			value = hasTopPadding();
			setListeners();
			initialized = true;
		}
	}

	@Override
	public boolean getOverhang()
	{
		// early evaluation, otherwise we get a wrong result for unloaded values
		needsDrawing();
		return super.getOverhang();
	}
}
