/*
 * A numeric field that formats values as currency for a numeric locale id. Setting the id looks up
 * a Locale and builds a currency NumberFormat, limited to the field's decimal places when those
 * are set. When no format could be built, format falls back to the plain Double text.
 */
package com.bradarex.mvvm.fields.model;

import com.bradarex.common.LocaleUtils;
import com.bradarex.core.log.Log2;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyField extends NumericField {

    private int localeId;
    private Locale locale;
    private NumberFormat numberFormat;

    public CurrencyField(String name, String internalName, Double value, Double defaultValue, Integer decimalPlaces, Integer localeId) {
        super(name, internalName, value, defaultValue);

        // NumericField's constructor sets NUMERIC, so the type is overwritten here; this is what
        // makes isCurrency return true.
        this.type = FieldType.CURRENCY;

        // Decimal places are applied before the locale because updateFormat reads them while
        // building numberFormat.
        if (decimalPlaces != null) {
            setDecimalPlaces(decimalPlaces);
        }

        // With a null id, localeId stays 0 and no format is built, so format returns
        // value.toString(), e.g. 12.5 gives "12.5".
        if (localeId != null) {
            setLocaleId(localeId);
        }
    }


    public int getLocaleId() {
        return localeId;
    }

    public void setLocaleId(int localeId) {
        this.localeId = localeId;
        // The locale is cleared and then looked up again by updateFormat for the new id.
        this.locale = null;
        updateFormat();
    }

    public Locale getLocale() {
        return locale;
    }

    public String format(Double value) {
        return value == null ? null : numberFormat != null ? numberFormat.format(value) : value.toString();
    }

    /**
     * When no locale matches the id, an error is logged and numberFormat is left as it was.
     */
    protected void updateFormat() {
        locale = LocaleUtils.getLocaleForLcid(getLocaleId());
        if (locale != null) {
            try {
                numberFormat = NumberFormat.getCurrencyInstance(locale);
                if (getDecimalPlaces() != null) {
                    numberFormat.setMaximumFractionDigits(getDecimalPlaces());
                }
            } catch (Exception e) {
                Log2.error("CurrencyField", "Unable to create Currency for locale: " + locale.toString(), e);
            }
        } else {
            Log2.errorWithThrowable("CurrencyField", new Exception("Unable find locale for SharePoint LCID : " + getLocaleId()));
        }
    }
}
