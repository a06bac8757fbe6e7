package com.pelvaro.binding.observable.validation;

import java.util.List;

/**
 * At least one item must be chosen: null and empty lists fail.
 */
public class RequiredListValidator<T> implements ValidationRule<List<T>> {

    private final String error;

    public RequiredListValidator(String error) {
        this.error = error;
    }

    @Override
    public boolean validate(List<T> value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public String getError() {
        return error;
    }
}
