/*
 * Wraps a NumericField, or a subclass such as CurrencyField, for editing a Double value. The
 * constructor attaches a validator to valueHolder for each constraint the model carries: required,
 * maximum and minimum. The value text is shown with the model's percentage scaling applied.
 */
package com.bradarex.mvvm.fields;

import android.text.TextUtils;

import com.pelvaro.binding.observable.validation.MaxValueValidator;
import com.pelvaro.binding.observable.validation.MinValueValidator;
import com.pelvaro.binding.observable.validation.RequiredNumberValidator;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.fields.model.NumericField;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class NumericViewModel <M extends NumericField> extends AbstractFieldViewModel<Double, M> {
    public NumericViewModel(M field) {
        super(field);

        // Each check runs only when the model sets that constraint; a null bound adds no
        // validator, so the value is unbounded on that side.
        if (field.isRequired()) {
            valueHolder.addListener(new RequiredNumberValidator(ServiceLocator2.getInstance().getString(Resources2.Strings.strValueRequired)));
        }

        if (field.getMaximumValue() != null) {
            Double maxValue = field.getMaximumValue();
            // The bound is inserted into the localized message through String.format, so the
            // message includes the limit itself.
            String error = String.format(ServiceLocator2.getInstance().getString(Resources2.Strings.strMaxValueError), maxValue);
            valueHolder.addListener(new MaxValueValidator(error, maxValue));
        }

        if (field.getMinimumValue() != null) {
            Double minValue = field.getMinimumValue();
            String error = String.format(ServiceLocator2.getInstance().getString(Resources2.Strings.strMinValueError), minValue);
            valueHolder.addListener(new MinValueValidator(error, minValue));
        }
    }

    @Override
    public int getInputType() {
        return 2;
    }

    @Override
    public String getFormattedValue() {
        // Empty text is returned unchanged. Otherwise it is parsed and scaled by applyPercentage:
        // with percentage on, "0.25" becomes "25.0". Text that does not parse is logged and
        // returned as typed.
        String value = getValueText();
        if (!TextUtils.isEmpty(value)) {
            try {
                Double result = model.applyPercentage(Double.parseDouble(value));
                if (result != null) {
                    value = result.toString();
                }
            } catch (NumberFormatException e) {
                Log2.debug("NumericViewModel", "Value could not be parsed as Double: " + value);
            }
        }
        return value;
    }

    public Integer getDecimalPlaces() {
        return model.getDecimalPlaces();
    }

    public boolean isPercentage() {
        return model.isPercentage();
    }

    public boolean isCurrency() {
        return model.isCurrency();
    }
}
