/*
 * A numeric text field that shows the model's formatted value on bind. Each time the field loses
 * focus, it parses the text into a Double, writes it to the model's value holder, and shows or
 * clears the holder's error. Gaining focus clears any error.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.ui.CurrencyEditText;
import com.bradarex.mvvm.fields.NumericViewModel;

/**
 * The subclass's initViews runs from this constructor and must assign layout and editText, which
 * bind uses.
 */
public abstract class NumberFieldView<M extends NumericViewModel> extends FieldView<M> {

    protected TextInputLayout layout;
    protected TextInputEditText editText;

    public NumberFieldView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void bind(final M model) {
        layout.setHint(model.getDisplayText());

        editText.setText(model.getFormattedValue());
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideError();
                } else {
                    Double value = null;
                    // Currency fields read the raw number from CurrencyEditText. Other text is
                    // trimmed and parsed, so blank or unparseable text leaves value null, and
                    // unparseable text is also logged.
                    if (model.isCurrency() && (editText instanceof CurrencyEditText)) {
                        value = ((CurrencyEditText) editText).getRawValue();
                    } else {
                        String inValue = editText.getText().toString().trim();
                        try {
                            if (!TextUtils.isEmpty(inValue)) {
                                value = Double.parseDouble(inValue);
                            }
                        } catch (NumberFormatException e) {
                            Log2.error("AbstractNumericEditView", "Field value is not a number", e);
                        }
                    }
                    // Percentages are stored as fractions, so typing 25 stores 0.25. A null value
                    // is stored as it is.
                    if (value != null && model.isPercentage()) {
                        model.valueHolder.setValue(value/100);
                    } else {
                        model.valueHolder.setValue(value);
                    }
                    // An error shows only when the field is required or holds a value and the
                    // holder reports it invalid, so an empty optional field clears any error.
                    if ((model.getModel().isRequired() || value != null) && !model.valueHolder.isValid()) {
                        showError(model.valueHolder.getErrorMessage());
                    } else {
                        hideError();
                    }
                }
            }
        });
    }

    protected void hideError() {
        layout.setErrorEnabled(false);
        layout.setError(null);
    }

    protected void showError(String errorMessage) {
        layout.setErrorEnabled(true);
        layout.setError(errorMessage);
    }
}
