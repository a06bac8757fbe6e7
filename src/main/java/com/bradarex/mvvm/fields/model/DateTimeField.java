package com.bradarex.mvvm.fields.model;

import com.bradarex.mvvm.DateFormats;

import java.util.Date;

public class DateTimeField extends BaseField<Date> {
    /**
     * MetadataFieldFactory passes the negation of its dateOnly flag as this argument.
     */
    protected boolean includeTime = false;

    public DateTimeField(String name, String internalName, Date value, Date defaultValue, boolean includeTime) {
        super(name, internalName, value, defaultValue, FieldType.DATE_TIME);
        this.includeTime = includeTime;
    }

    public boolean isIncludeTime() {
        return includeTime;
    }

    @Override
    public String getValueString() {
        Date value = getValue();

        // A null date gives "". When includeTime is true, DateFormats.dateTimeFormat is used.
        return value == null ? "" : includeTime ? DateFormats.dateTimeFormat.format(value) : DateFormats.dateFormat.format(value);
    }
}
