/*
 * Shared Field2 implementation that stores the name, internal name, current and default values and
 * type given to its constructor. The required and hidden flags start false and are set afterwards,
 * as MetadataFieldFactory does. type is protected so that subclasses such as CurrencyField and
 * MultiTextField can overwrite it after calling super.
 */
package com.bradarex.mvvm.fields.model;

public abstract class BaseField<T> implements Field2<T> {
    protected String name;
    protected String internalName;

    protected T value;
    protected T defaultValue;
    protected Field2.FieldType type;

    protected boolean required = false;
    protected boolean hidden = false;

    public BaseField(String name, String internalName, T value, T defaultValue, FieldType type) {
        this.name = name;
        this.internalName = internalName;

        this.value = value;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * A null value gives null, not an empty string; NumericField and DateTimeField override this
     * formatting.
     */
    @Override
    public String getValueString() {
        T value = getValue();
        return value == null ? null : value.toString();
    }

    @Override
    public FieldType getType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
