/*
 * Model for a plain text field with a length limit that defaults to 255. The factory may replace
 * it from the tag, and MultiTextField raises it.
 */
package com.bradarex.mvvm.fields.model;

public class SingleTextField extends BaseField<String> {
    protected int maxLength = 255;

    public SingleTextField(String name, String internalName, String value, String defaultValue) {
        super(name, internalName, value, defaultValue, FieldType.SINGLE_TEXT);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
