package com.bradarex.mvvm.fields;

import com.bradarex.mvvm.fields.model.CurrencyField;

import java.util.Locale;

public class LocaleFieldViewModel extends NumericViewModel<CurrencyField> {

    public LocaleFieldViewModel(CurrencyField model) {
        super(model);
    }

    @Override
    public int getInputType() {
        return 3;
    }

    @Override
    public String getFormattedValue() {
        if(valueHolder.isEmpty()){
            return null;
        }else{
            return model.format(valueHolder.getValue());
        }
    }

    public Locale getLocale() {
        return model.getLocale();
    }

    /** Same as {@link #getLocale()}: the locale the amount is entered in. */
    public Locale loadInitialValue() {
        return getLocale();
    }

    /** The field's decimal places; null when the field sets none. */
    public Integer getFractionDigits() {
        return model.getDecimalPlaces();
    }
}
