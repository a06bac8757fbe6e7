package com.pelvaro.binding.observable.validation;

/**
 * A text value is required: null and empty text fail.
 */
public class RequiredTextRule implements ValidationRule<String> {

    private final String error;

    public RequiredTextRule(String error) {
        this.error = error;
    }

    @Override
    public boolean validate(String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public String getError() {
        return error;
    }
}
