/*
 * Contract shared by form fields: naming, the wrapped Field2, value text, logging, errors,
 * modification state and input type.
 */
package com.bradarex.mvvm.fields;

import com.bradarex.mvvm.fields.model.Field2;

import java.util.List;

public interface FieldViewModel<T extends Field2> {
    String getName();

    String getLabel();

    T getModel();

    String getValueText();

    void logValue();

    List<String> getErrors();

    boolean isModified();

    int getInputType();
}
