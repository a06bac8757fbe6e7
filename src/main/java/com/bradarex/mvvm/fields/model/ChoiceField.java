package com.bradarex.mvvm.fields.model;

/*
    Single-value choice field (Value type = String), created for
    drop-down, radio button and managed choice tags.
 */
public class ChoiceField extends BaseField<String> {
    /**
     * Off by default. MetadataFieldFactory sets it from the tag's allowUserInput.
     */
    private boolean allowUserInput = false;

    public ChoiceField(String name, String internalName, String value, String defaultValue) {
        super(name, internalName, value, defaultValue, FieldType.CHOICE);
    }

    public boolean isAllowUserInput() {
        return allowUserInput;
    }

    public void setAllowUserInput(boolean allowUserInput) {
        this.allowUserInput = allowUserInput;
    }
}
