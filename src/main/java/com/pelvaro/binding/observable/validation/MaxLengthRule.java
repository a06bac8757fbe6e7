package com.pelvaro.binding.observable.validation;

/**
 * A text may be at most maxLength characters long; no text passes.
 */
public class MaxLengthRule implements ValidationRule<String> {

    private final String error;
    private final int maxLength;

    public MaxLengthRule(String error, int maxLength) {
        this.error = error;
        this.maxLength = maxLength;
    }

    @Override
    public boolean validate(String value) {
        return value == null || value.length() <= maxLength;
    }

    @Override
    public String getError() {
        return error;
    }
}
