package com.bradarex.mobile.shared.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows "count/limit", e.g. "12/140", and turns red once the count exceeds the limit.
 */
public class LimitCounterTextView extends TextView {
    private int maxCharLimit = 0;
    private int currentCharCount = 0;

    private ValidationHandler validationHandler;

    public LimitCounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitCounterTextView(Context context) {
        super(context);
    }

    public LimitCounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets a customized validator to be notified when the input is within the limit.
     */
    public void setInlineValidationHandler(ValidationHandler validationHandler) {
        this.validationHandler = validationHandler;
    }

    /**
     * Sets the max number of characters to be allowed.
     */
    public void setMaxCharLimit(int charsLimit) {
        // Resets the displayed count to 0. An attached field is not re-counted until its text
        // changes again.
        this.maxCharLimit = charsLimit;
        setCurrentCharCount(0);
    }

    /**
     * Sets the the current number of characters into the associated element
     */
    public void setCurrentCharCount(int charCount) {
        currentCharCount = charCount;
        LimitCounterTextView.this.setText(currentCharCount + "/" + maxCharLimit);
        // A count equal to the limit is still within it. The handler fires on every in-limit
        // update, not only when the count drops back under the limit.
        if(currentCharCount > maxCharLimit) {
            LimitCounterTextView.this.setTextColor(Color.RED);
        } else {
            if(validationHandler != null) {
                validationHandler.onWithinLimit();
            }

            LimitCounterTextView.this.setTextColor(Color.rgb(225, 225, 225));
        }
    }

    /**
     * Sets the EditText which should be watched for the current char count
     */
    public void watchEditText(EditText editText) {
        // A null EditText is ignored. Each call adds another listener, and none is ever removed.
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counts the UTF-16 chars of the whole text after each edit.
                    setCurrentCharCount(editText.getText().toString().length());
                }
            });
        }
    }

    public interface ValidationHandler {
        /**
         * Called when the character count does not exceed the limit.
         */
        void onWithinLimit();
    }
}
