/*
 * Null passes, as does any value not below minValue, compared as doubles; with minValue 0, 0.0
 * passes and -0.5 fails.
 */
package com.pelvaro.binding.observable.validation;

/**
 * A number must be at least minValue; no number passes.
 */
public class MinValueValidator implements ValidationRule<Double> {

    private final String error;
    private final Double minValue;

    public MinValueValidator(String error, Double minValue) {
        this.error = error;
        this.minValue = minValue;
    }

    @Override
    public boolean validate(Double value) {
        // minValue must not be null, since it is unboxed here.
        return value == null || value.doubleValue() >= minValue.doubleValue();
    }

    @Override
    public String getError() {
        return error;
    }
}
