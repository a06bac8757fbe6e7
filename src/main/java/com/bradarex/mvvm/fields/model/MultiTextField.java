/*
 * Single-text model retyped as MULTI_TEXT, with its length limit raised from 255 to 63999 unless
 * the factory overrides it.
 */
package com.bradarex.mvvm.fields.model;

public class MultiTextField extends SingleTextField {
    public MultiTextField(String name, String internalName, String value, String defaultValue) {
        super(name, internalName, value, defaultValue);
        this.type = FieldType.MULTI_TEXT;
        this.maxLength = 64000 - 1;
    }
}
