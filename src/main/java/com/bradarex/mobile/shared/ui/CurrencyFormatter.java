package com.bradarex.mobile.shared.ui;

import com.bradarex.core.log.Log2;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * A util class to provide a help to format currency value.
 */
public final class CurrencyFormatter {

    /**
     * Formats the given amount using the passed {@link Locale} and fraction-digits.
     *
     * @param amount           that needs to be formatted. This is EXPECTED to be a VALID NUMBER
     * @param fractionDigits   that needs to be used to format the amount.
     * @return formatted amount.
     * @throws {@link IllegalArgumentException} if the amount is empty or has 15 or more characters
     */
    public static String formatAmount(String amount, Currency currency, Locale locale, int fractionDigits) {

        /** If negative, the '-' character is sent here for formatting.
         * So no need to process ***/
        if(amount.equals("-")){
            // A lone "-" is returned unformatted so a negative amount can be started.
            return amount;
        }

        DecimalFormat df = null;
        try {
            // If the format cannot be created, df stays null and the plain Double text is
            // returned, e.g. "12.0".
            df = ((DecimalFormat) DecimalFormat.getCurrencyInstance(locale));
            if (currency != null) {
                df.setCurrency(currency);
            }
            df.setMaximumFractionDigits(fractionDigits);
        } catch (IllegalArgumentException e) {
            // We don't have a valid currency for the given locale.
            Log2.warn("CurrencyTextFormatter", "Unable to find DecimalFormat.getCurrencyInstance for locale : " +
                    locale.getCountry() + "-" +
                    locale.getLanguage());
        }

        // The limit of 15 matches maxDigits in CurrencyTextWatcher.
        if (amount.equals("") || amount.length() >= 15) {
            throw new IllegalArgumentException("Invalid amount of digits found (either zero or too many) in argument val");
        }

        // Non-numeric text throws NumberFormatException, which is an IllegalArgumentException, so
        // callers catching the latter also catch it.
        double parsed = Double.valueOf(amount);

        return df != null ? df.format(parsed) : String.valueOf(parsed);
    }
}
