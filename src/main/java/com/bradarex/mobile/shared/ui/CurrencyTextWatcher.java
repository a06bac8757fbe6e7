package com.bradarex.mobile.shared.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the text of a {@link CurrencyEditText} as a currency amount.
 */
class CurrencyTextWatcher implements TextWatcher {
    /**
     * Maximum number of digits, including fractional.
     */
    final int maxDigits = 15;

    /**
     * Maximum number of digits after the decimal point.
     */
    final int maxFractionDigits = 2;

    /**
     * The last known formatted value
     */
    private String lastFormatted;

    /**
     * Track if we are updating the value from within the TextWatcher.
     */
    private boolean updating;

    /**
     * Reference to the parent TextView that this {@link TextWatcher} is bound to
     */
    private CurrencyEditText editText;

    /**
     * Constructor
     */
    public CurrencyTextWatcher(CurrencyEditText list) {
        editText = list;
        // Empty until the first successful format, so an early format failure clears the field.
        lastFormatted = "";
        updating = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Removes only the last of several dots, e.g. "1.2.3" becomes "1.23". A single leading dot
     * gets a zero, so ".5" becomes "0.5".
     */
    private String normalizeDecimal(String str){
        String result;
        int indexOfDecimal = str.indexOf(".");
        if(indexOfDecimal != -1){
            int lastIndexOfDecimal = str.lastIndexOf(".");
            if(indexOfDecimal != lastIndexOfDecimal){
                //Remove the last inserted "."
                StringBuilder beforePointString = new StringBuilder(str);
                beforePointString.replace(lastIndexOfDecimal, lastIndexOfDecimal + 1, "");
                result = beforePointString.toString();
            }
            else{
                if(lastIndexOfDecimal == 0){
                    result = "0"+str;
                }
                else{
                    result = str;
                }
            }
        }
        else{
            result = str;
        }
        return result;
    }

    /**
     * True when the text should stay as typed. That is when it ends with a dot, or when its
     * fraction is within the allowed digits and ends in 0. With 2 digits, "1." and "1.50" are
     * true, while "1.5", "12" and "" are false.
     */
    private boolean hasAllowedDecimals(String str, int allowedDecimalPlaces) {
        boolean result = true;
        if(!str.endsWith(".")) {
            int lastIndexOfDecimal = str.lastIndexOf(".");
            if (lastIndexOfDecimal > -1) {
                String afterPointString = str.substring(lastIndexOfDecimal);
                if ((afterPointString.length() - 1) > allowedDecimalPlaces) {
                    result = false;
                } else if (afterPointString.endsWith("0")) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Guard against re-entry, because setText below fires this watcher again.
        if (!updating) {
            updating = true;

            // Normalize the decimal point and strip the characters that are not allowed.
            String val = normalizeDecimal(s.toString());
            if(editText.isAllowNegativeValues()){
                val = val.replaceAll("[^0-9.\\-]","");

            }
            else{
                // Without negatives, every non-digit except '.' is removed, including '-'.
                val = val.replaceAll("[^0-9.]","");
            }

            /** If the numbers after the fractional point are zeros so leave it as it is ***/
            if(hasAllowedDecimals(val, editText.getFractionDigits())) {
                // Left unformatted so the user can keep typing after the dot or zero.
                updating = false;

            } else {
                // Marks the values formatAmount rejects or Double.valueOf cannot read: empty, 15
                // or more chars, or a lone "-".
                boolean invalid = val.equals("") || val.length() >= maxDigits || val.equals("-");
                // Only evaluated for text that is not invalid, so Double.valueOf never sees "" or
                // "-".
                boolean unreadable = false;
                boolean zero = false;
                try {
                    zero = !invalid && Double.valueOf(val) == 0;
                } catch (NumberFormatException e) {
                    unreadable = true;
                }

                /**
                 * We have to look for wrong input like "0-" etc ; and use the last sane
                 * value set.
                 */
                if (unreadable) {
                    val = lastFormatted;
                } else if (!zero && !val.equals("")) {
                    try {
                        val =  CurrencyFormatter.formatAmount(val, editText.getCurrency(), editText.getLocale(), editText.getFractionDigits());
                    } catch (IllegalArgumentException e) {
                        val = lastFormatted;
                    }
                } else {
                    val = "";
                }

                // update the field.
                editText.setText(val);
                lastFormatted = val;

                // set the cursor at the end, or before a trailing non-digit part.
                final int maxPosition = editText.getText().length();

                int curPosition;
                // A trailing non-digit, such as a symbol after the number, puts the cursor two
                // places back. For "12,00 €" of length 7 this gives position 5.
                if (val.length() > 0 && !Character.isDigit(val.charAt(val.length() - 1)))
                    curPosition = maxPosition - 2;
                else
                    curPosition = maxPosition;

                // Falls back to the end when the text is shorter than two chars.
                editText.setSelection(curPosition >= 0 ? curPosition : maxPosition);
                updating = false;
            }
        }
    }
}
