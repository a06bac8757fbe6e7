/*
 * Model for a Double-valued field with optional minimum, maximum and decimal places and a
 * percentage flag. The factory sets these from the tag, and NumericViewModel turns the bounds into
 * validators. CurrencyField extends it and retypes it as CURRENCY.
 */
package com.bradarex.mvvm.fields.model;

public class NumericField extends BaseField<Double> {
    protected Double minimumValue;
    protected Double maximumValue;
    protected Integer decimalPlaces;
    protected boolean percentage;

    public NumericField(String name, String internalName, Double value, Double defaultValue) {
        super(name, internalName, value, defaultValue, FieldType.NUMERIC);
    }


    public Double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(Double minimumValue) {
        this.minimumValue = minimumValue;
    }

    public Double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(Double maximumValue) {
        this.maximumValue = maximumValue;
    }

    public Integer getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(Integer decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    /**
     * True only when a subclass has overwritten type, as CurrencyField does; a plain NumericField
     * is always NUMERIC.
     */
    public boolean isCurrency() {
        return getType().equals(FieldType.CURRENCY);
    }

    /**
     * Percentage values are stored as fractions and shown scaled: 0.25 becomes 25.0. A null input
     * is returned unchanged.
     */
    public Double applyPercentage(Double value) {
        // Apply percentage
        if (isPercentage() && value != null) {
            value = value * 100;
        }

        return value;
    }

    @Override
    public String getValueString() {
        Double result = getValue();
        // The display text uses the scaled value, so a percentage field holding 0.5 shows "50.0".
        return result == null ? null : applyPercentage(result).toString();
    }

}
