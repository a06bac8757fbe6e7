/*
 * Null passes, as does any value not above maxValue, compared as doubles; with maxValue 10, 10.0
 * passes and 10.5 fails.
 */
package com.pelvaro.binding.observable.validation;

/**
 * A number may be at most maxValue; no number passes.
 */
public class MaxValueValidator implements ValidationRule<Double> {

    private final String error;
    private final Double maxValue;

    public MaxValueValidator(String error, Double maxValue) {
        this.error = error;
        this.maxValue = maxValue;
    }

    @Override
    public boolean validate(Double value) {
        // maxValue must not be null, since it is unboxed here.
        return value == null || value.doubleValue() <= maxValue.doubleValue();
    }

    @Override
    public String getError() {
        return error;
    }
}
