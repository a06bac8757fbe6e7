/*
 * Common read-only view of a metadata field's identity, values, display text and required flag,
 * tagged with one of seven FieldType kinds.
 */
package com.bradarex.mvvm.fields.model;

public interface Field2<T> {
    String getName();
    String getInternalName();
    T getValue();
    T getDefaultValue();
    String getValueString();
    FieldType getType();
    boolean isRequired();

    enum FieldType {
        SINGLE_TEXT,
        MULTI_TEXT,
        NUMERIC,
        CURRENCY,
        DATE_TIME,
        CHOICE,
        CHOICE_MULTI
    }
}
