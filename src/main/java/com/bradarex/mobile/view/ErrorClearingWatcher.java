/*
 * Text watcher that wipes a TextInputLayout's error as soon as its text changes; callers obtain it
 * through create and attach it to the field.
 */
package com.bradarex.mobile.view;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error shown by a TextInputLayout whenever its text changes.
 */
public class ErrorClearingWatcher implements TextWatcher {
    TextInputLayout layout;

    private ErrorClearingWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including changes made by setText; disabling the error also
        // removes the error view, not just its text.
        layout.setError(null);
        layout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    public static TextWatcher create(TextInputLayout layout) {
        return new ErrorClearingWatcher(layout);
    }
}
