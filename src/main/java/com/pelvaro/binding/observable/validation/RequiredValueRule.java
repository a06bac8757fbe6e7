/*
 * Fails only for null, whatever T is; an empty string or list still passes, unlike the text and
 * list rules.
 */
package com.pelvaro.binding.observable.validation;

/**
 * A value is required: null fails.
 */
public class RequiredValueRule<T> implements ValidationRule<T> {

    private final String error;

    public RequiredValueRule(String error) {
        this.error = error;
    }

    @Override
    public boolean validate(T value) {
        return value != null;
    }

    @Override
    public String getError() {
        return error;
    }
}
