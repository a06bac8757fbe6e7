package com.pelvaro.binding.observable;

/**
 * The value never changes, so listeners are not kept and no subscription is added to a lifetime.
 */
public class ConstantValue<T> implements Observable<T> {
	private final T value;

	public ConstantValue(T value) {
		this.value = value;
	}

    @Override
	public T reset() {
		return value;
	}
	
    @Override
	public void bindTo(Lifetime lifetime, ValueListener<T> l) {
		// never sends updates so no need to register
	}

	@Override
	public void addListener(ValueListener<T> l) {
		// never sends updates so no need to register
	}

    @Override
    public void bindDispatched(DispatchingListener<T> l) {
        // nothing to do here
    }

    @Override
	public boolean getOverhang() {
		return value == null;
	}

}
