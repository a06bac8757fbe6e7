/*
 * A text field base that shows the formatted value on bind. When focus leaves the field, it trims
 * the text, stores it in the model's value holder, and shows the holder's error if the value is
 * invalid. Gaining focus clears the error.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;

import com.bradarex.mvvm.fields.TextFieldViewModel;
import com.bradarex.mvvm.fields.model.BaseField;

public abstract class StringFieldView<M extends TextFieldViewModel> extends FieldView<M> {

    protected TextInputLayout layout;
    protected TextInputEditText editText;

    /**
     * The subclass's initViews runs from this constructor and must set layout and editText, which
     * bind uses.
     */
    public StringFieldView(Context context) {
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
                    String text = editText.getText().toString().trim();
                    // Blank input is stored as an empty string, not null.
                    model.valueHolder.setValue(text);
                    // Errors show only for required fields or non-empty text, so leaving an
                    // optional field empty clears any error. isRequired is read through a cast of
                    // getModel() to BaseField.
                    if ((((BaseField) model.getModel()).isRequired() || !TextUtils.isEmpty(text)) && !model.valueHolder.isValid()) {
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
