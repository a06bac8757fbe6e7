/*
 * Stores values only when isValueValid accepts them, reporting errors through the callback.
 */
package com.pelvaro.binding.observable;

public abstract class ValidatingValue<T> extends BindableValue<T> implements AsyncValidator<T> 
{
	public ValidatingValue() {}
	public ValidatingValue(T initialValue) {
		super(initialValue);
	}
	
	@Override
	public void setIfValid(T newValue, ValidationCallback<Boolean> vc)
	{
		// Stores and notifies even if the new value equals the current one.
		if (isValueValid(newValue, vc)) {
			T prevValue = value;
			value = newValue;
			notifyListeners(prevValue);
        }
    }
}
