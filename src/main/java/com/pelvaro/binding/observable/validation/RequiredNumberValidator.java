/*
 * Fails only for null; every other number passes, zero and NaN included.
 */
package com.pelvaro.binding.observable.validation;

/**
 * A number is required: null fails.
 */
public class RequiredNumberValidator implements ValidationRule<Double> {

    private final String error;

    public RequiredNumberValidator(String error) {
        this.error = error;
    }

    @Override
    public boolean validate(Double value) {
        // The min and max rules both let null through, so this is the rule that rejects a missing
        // number.
        return value != null;
    }

    @Override
    public String getError() {
        return error;
    }
}
