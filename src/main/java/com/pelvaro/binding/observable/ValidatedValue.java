/*
 * Value that is stored only when the subclass's validate accepts it.
 */
package com.pelvaro.binding.observable;

abstract public class ValidatedValue<T> extends BindableValue<T> implements Validated<T> {

    protected boolean valid;

    public boolean isValid() {
        return valid;
    }

	@Override
	public boolean trySet(T newValue) {
		// Records the outcome even when rejected, so isValid reflects the last attempt.
		this.valid = validate(newValue);

		if (valid) {
			// Equal valid values still notify, with the current value as old.
			if (value != null && value.equals(newValue)) {
				notifyListeners(value);
			} else 	if ((value == null && newValue != null) || (value != null && !value.equals(newValue))) {
				T prevValue = value;
				value = newValue;
                notifyListeners(prevValue);
			}
		}

		return valid;
	}

	protected abstract boolean validate(T data);
}
