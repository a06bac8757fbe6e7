/*
 * Accepts or blocks input by matching the field's existing text against an integer pattern or a
 * decimal pattern with a capped fraction.
 */
package com.bradarex.mobile.shared.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple Input amount filter/formatter to parse and
 * sanitize the input into the EditText.
 */
public class AmountInputFilter implements InputFilter {
    private static String decimalPatternTemplate = "-?[0-9]+((\\.[0-9]{0,%d})?)||(\\.)?";
    private static Pattern integerPattern = Pattern.compile("-?[0-9]*");
    private Pattern pattern;

    public AmountInputFilter(int maxFractionDigits){

        // The cap is one below the limit because dest does not yet hold the pending character.
        // With 3, "1.23" matches and one more digit is accepted, while "1.234" blocks further
        // input.
        if (maxFractionDigits > 1) {
            pattern = Pattern.compile(String.format(decimalPatternTemplate, maxFractionDigits - 1));
        } else {
            pattern = integerPattern;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // A lone minus fails the decimal pattern, which needs a digit after it, so it is let
        // through here.
        if (dest.toString().equals("-")) {
            return null;
        }
        Matcher matcher = pattern.matcher(dest);
        if (!matcher.matches()) {
            return "";
        }
        return null;
    }
}
