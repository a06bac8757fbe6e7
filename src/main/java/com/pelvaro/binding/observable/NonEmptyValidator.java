/*
 * Valid when the value is a non-empty String.
 */
package com.pelvaro.binding.observable;

public class NonEmptyValidator extends ValidatedValue {
    @Override
    public boolean validate(Object value)
    {
        return isNonEmpty((String) value);
    }

    public boolean isNonEmpty(String value) {
        return value != null && ! value.isEmpty();
    }

    /**
     * Resets to null and marks invalid without notifying listeners.
     */
    public void clear() {
        if (value != null) {
            value = null;
            valid = false;
            isNonEmpty(null);
        }
    }
}
