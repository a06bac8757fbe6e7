/*
 * Turns server metadata tags into typed Field2 models. createFields walks the tags, skips hidden
 * ones, and keeps each field that createField could build. createField chooses a builder from the
 * tag's field type. Each builder copies name, internal name, value, default, required and hidden
 * flags, then the settings for its kind. Text values are converted as they are copied: to Double
 * for numbers and currency, to Date for dates, and to a comma-split list for multi-choice. Tags
 * the switch does not handle give null.
 */
package com.bradarex.mvvm.fields.model;

import android.text.TextUtils;

import com.pelvaro.sharefile.api.e.b_2;
import com.pelvaro.sharefile.api.models.SFMetadataTag;
import com.pelvaro.sharefile.api.models.SFMetadataTagType;
import com.bradarex.core.log.Log2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetadataFieldFactory {
    /**
     * Both patterns are month/day/four-digit year; the second adds a 12-hour time with minutes and
     * an AM/PM marker.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/d/yyyy h:mm a");

    /**
     * tags must be non-null, since its size is logged before the loop. The output keeps the input
     * order minus skipped tags, so it may be shorter or empty.
     */
    public static List<Field2> createFields(List<SFMetadataTag> tags) {
        Log2.debug("MetadataFieldFactory", "convertTagsToFields - tags.size()=" + tags.size());

        List<Field2> fields = new ArrayList<>();
        Field2 field;
        for(SFMetadataTag tag: tags) {
            // Hidden tags never reach createField here, so fields built through this method always
            // get hidden set to false.
            if (tag.getIsHidden()) {
                Log2.debug("MetadataFieldFactory", "Skipping hidden tag: " + tag.getName());
                continue;
            }

            field = createField(tag);
            if(field == null) {
                Log2.debug("MetadataFieldFactory", "Did not create Field for MetadataTag: " + tag.getName() + tag.toString());
            } else {
                Log2.debug("MetadataFieldFactory", "Add field for tag: " + tag.getName());
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns null when the tag has no field type, for File tags, and for any type the switch does
     * not handle. Three single-choice variants share ChoiceField, and the checkbox and
     * multi-managed variants share MultiChoiceField.
     */
    public static Field2 createField(SFMetadataTag tag) {
        Field2 field = null;
        b_2<SFMetadataTagType> fieldType = tag.getFieldType();
        if (fieldType != null) {
            switch (fieldType.b()) {
                case Text:
                    field = createSingleTextField(tag);
                    break;
                case File:
                    // Not supported
                    break;
                case Number:
                    field = createNumericField(tag);
                    break;
                case Note:
                    field = createMultiTextField(tag);
                    break;
                case Currency:
                    field = createCurrencyField(tag);
                    break;
                case ChoiceDropdown:
                    // Fall-through
                case ChoiceRadio:
                    // Fall-through
                case ChoiceManaged:
                    field = createChoiceField(tag);
                    break;
                case ChoiceCheckbox:
                    // Fall-through
                case ChoiceMultiManaged:
                    field = createMultiChoiceField(tag);
                    break;
                case Date:
                    field = createDateField(tag);
                    break;
                default:
                    Log2.debug("MetadataFieldFactory", "Unknown field type is SFMetadatTagType");
                    break;
            }
        }
        return field;
    }

    private static SingleTextField createSingleTextField(SFMetadataTag tag) {
        SingleTextField field = new SingleTextField(tag.getName(), tag.getInternalName(), tag.getValue(), tag.getDefaultValue());
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        // The tag's length replaces the 255 default only when the tag supplies one.
        if (tag.getMaxLength() != null) {
            field.setMaxLength(tag.getMaxLength());
        }
        return field;
    }

    private static MultiTextField createMultiTextField(SFMetadataTag tag) {
        MultiTextField field = new MultiTextField(tag.getName(), tag.getInternalName(), tag.getValue(), tag.getDefaultValue());
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        // Without a tag length the MultiTextField limit of 63999 stays in place.
        if (tag.getMaxLength() != null) {
            field.setMaxLength(tag.getMaxLength());
        }
        return field;
    }

    private static NumericField createNumericField(SFMetadataTag tag) {
        // Missing or unparsable numbers become null, and a null maximum or minimum means
        // NumericViewModel adds no validator for that bound.
        Double value = parseDouble(tag.getValue());
        Double defaultValue = parseDouble(tag.getDefaultValue());
        NumericField field = new NumericField(tag.getName(), tag.getInternalName(), value, defaultValue);
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        field.setMaximumValue(parseDouble(tag.getMaximumValue()));
        field.setMinimumValue(parseDouble(tag.getMinimumValue()));
        if (tag.getDecimalPlaces() != null) {
            field.setDecimalPlaces(tag.getDecimalPlaces());
        }
        // The null check comes before the value is read, so an absent percentage flag leaves
        // percentage off instead of failing on unboxing.
        if (tag.getIsPercentage() != null && tag.getIsPercentage()) {
            field.setPercentage(true);
        }
        return field;
    }

    private static CurrencyField createCurrencyField(SFMetadataTag tag) {
        Double value = parseDouble(tag.getValue());
        Double defaultValue = parseDouble(tag.getDefaultValue());
        // Decimal places and locale id go through the constructor so the currency format is built
        // with both; the percentage flag is not copied for currency.
        CurrencyField field = new CurrencyField(tag.getName(), tag.getInternalName(), value, defaultValue, tag.getDecimalPlaces(), tag.getLocaleId());
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        field.setMaximumValue(parseDouble(tag.getMaximumValue()));
        field.setMinimumValue(parseDouble(tag.getMinimumValue()));
        return field;
    }

    private static ChoiceField createChoiceField(SFMetadataTag tag) {
        ChoiceField field = new ChoiceField(tag.getName(), tag.getInternalName(), tag.getValue(), tag.getDefaultValue());
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        field.setAllowUserInput(tag.getAllowUserInput());
        return field;
    }

    private static MultiChoiceField createMultiChoiceField(SFMetadataTag tag) {
        // Stored text such as "Red,Blue" becomes [Red, Blue]; a null or empty string becomes an
        // empty list.
        List<String> value = splitValues(tag.getValue());
        List<String> defaultValue = splitValues(tag.getDefaultValue());
        MultiChoiceField field = new MultiChoiceField(tag.getName(), tag.getInternalName(), value, defaultValue);
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        field.setAllowUserInput(tag.getAllowUserInput());
        return field;
    }

    private static DateTimeField createDateField(SFMetadataTag tag) {
        // Any date format other than "DateTime", compared ignoring case, is treated as date-only;
        // the tag's date format must be non-null.
        boolean dateOnly = !tag.getDateFormat().equalsIgnoreCase("DateTime");

        Date value = null;
        String valueAsString = tag.getValue();
        // Null or empty text leaves the date null; text that fails its pattern also ends up null
        // through the parse helpers.
        if (!TextUtils.isEmpty(valueAsString)) {
            value = dateOnly ? parseDate(valueAsString) : parseDateTime(valueAsString);
        }

        Date defaultValue = null;
        String defaultValueAsString = tag.getDefaultValue();
        if (!TextUtils.isEmpty(defaultValueAsString)) {
            defaultValue = dateOnly ? parseDate(defaultValueAsString) : parseDateTime(defaultValueAsString);
        }

        // The negation of dateOnly is passed as the includeTime argument.
        DateTimeField field = new DateTimeField(tag.getName(), tag.getInternalName(), value, defaultValue, !dateOnly);
        field.setRequired(tag.getIsRequired());
        field.setHidden(tag.getIsHidden());
        return field;
    }

    /**
     * A string that does not match the pattern gives null after its stack trace is printed;
     * createDateField screens out null and empty text before calling.
     */
    public static Date parseDate(String dateAsString) {
        Date result = null;
        try {
            result = dateFormat.parse(dateAsString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Date parseDateTime(String dateTimeAsString) {
        Date result = null;
        try {
            result = dateTimeFormat.parse(dateTimeAsString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Double parseDouble(String doubleAsString) {
        Double result = null;
        // Unset values arrive as null and simply have no number
        if (doubleAsString == null) {
            return result;
        }
        try {
            // "12.5" gives 12.5, while "abc" or "" are logged and give null.
            result = Double.parseDouble(doubleAsString);
        } catch (NumberFormatException e) {
            Log2.debug("MetadataFieldFactory", "Value not a Double: " + doubleAsString);
        }
        return result;
    }

    public static List<String> splitValues(String values) {
        List<String> result = new ArrayList<>();
        // Parts are not trimmed and String.split drops trailing empty parts, so "a, b," gives
        // ["a", " b"]. Text with no comma becomes a single element.
        if (!TextUtils.isEmpty(values)) {
            if (!values.contains(",")) {
                result.add(values);
            } else {
                String[] parts = values.split(",");
                for(String part : parts) {
                    result.add(part);
                }
            }
        }
        return result;
    }
}
