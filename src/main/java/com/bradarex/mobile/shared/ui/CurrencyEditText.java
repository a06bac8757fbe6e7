package com.bradarex.mobile.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.AppResources;

import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A customized EditText that help maintain currency values(formatted)
 */
public class CurrencyEditText extends TextInputEditText {

    /**
     * {@link Locale} used to format value.
     */
    private Locale locale;

    /**
     * {@link Currency} instance.
     */
    private Currency currency;

    /**
     * {@link TextWatcher} instance
     */
    private CurrencyTextWatcher watcher;

    /**
     * Number of decimal places allowed to display amount.
     */
    private Integer fractionDigits = null;

    /**
     * Flag used to provide decision to enable/disable default hint for the enclosed {@link TextView}.
     */
    private boolean defaultHintEnabled = true;

    /**
     * Flag used to indicate whether negative values are allowed or not.
     * Default value is <code>false</code>.
     */
    private boolean allowNegative = false;

    /**
     * Customized hint tracker.
     */
    private String customHint = null;

    /**
     * Simple pattern to match number
     */
    private Pattern numberPattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Create a new customized EditText with the given {@link Context}
     * and {@link AttributeSet}.
     */
    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Numeric keyboard with sign and decimal point. The watcher or filter installed next
        // decides what text is kept.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Runs before readAttributes so the default hint can use the resolved currency. locale is
        // still null here, so this installs AmountInputFilter with 2 fraction digits and the
        // default hint is empty.
        updateFormat();
        readAttributes(context, attrs);
    }

    /**
     * To update the formatter and the relevant {@link TextWatcher} being used to format the Edit Text.
     */
    private void updateFormat() {
        resolveCurrency();
        updateFilters();
    }

    /**
     * To identify the valid {@link Currency} instance for this Edit Text.
     * The {@link Currency} is resolved from the {@link Locale}; without a
     * {@link Locale} no {@link Currency} is associated.
     */
    private void resolveCurrency() {
        if (locale == null) {
            resetCurrency();
        } else {
            try {
                // Currency.getInstance throws IllegalArgumentException for a locale without a
                // supported country, such as a language-only locale.
                currency = Currency.getInstance(locale);
                // An explicit fractionDigits wins over the currency default, e.g. 2 for the US
                // dollar and 0 for the yen.
                if (fractionDigits == null) {
                    fractionDigits = currency.getDefaultFractionDigits();
                }
            } catch (IllegalArgumentException e) {
                // We don't have a valid currency for the given locale.
                Log2.warn("CurrencyEditText", "Currency not available for locale : " +
                        locale.getCountry() + "-" +
                        locale.getLanguage() +
                        ", so using not using any locale");
                resetCurrency();
            }
        }
    }

    /**
     * Reset the {@link Currency} for this Edit Text. i.e. no {@link Currency} will be associated.
     */
    private void resetCurrency() {
        // Clearing locale also makes updateFilters choose the input-filter path.
        locale = null;
        currency = null;
        // Without a currency, 2 fraction digits are assumed unless a value was set explicitly.
        if (fractionDigits == null) {
            fractionDigits = 2;
        }
    }

    /**
     * To update the {@link InputFilter} or {@link TextWatcher} for this Edit Text.
     */
    private void updateFilters() {
        // Remove the previous watcher so two watchers never format the same edit.
        if (watcher != null) {
            removeTextChangedListener(watcher);
        }

        // clear out any filters to continue the necessary formatter part.
        setFilters(new InputFilter[]{});
        // Live currency formatting through the watcher and plain input filtering are exclusive. A
        // locale selects the watcher.
        if (locale != null) {
            watcher = new CurrencyTextWatcher(this);
            this.addTextChangedListener(watcher);
        } else {
            setFilters(new InputFilter[]{new AmountInputFilter(fractionDigits)});
        }
    }

    /**
     * To enable the default hint for this Edit Text.
     */
    public void setDefaultHintEnabled(boolean enabled) {
        this.defaultHintEnabled = enabled;
    }

    /**
     * Check whether to default hint needs to be enabled or not.
     *
     * @return <code>true</code> to enable the default hint.
     */
    public boolean getDefaultHintEnabled() {
        return this.defaultHintEnabled;
    }

    /**
     * Flag to control whether negative values need to be displayed or not.
     * <p>
     * This also controls whether users(UI) are allowed to enter any negative
     * values as input to this edit text.
     */
    public void setAllowNegativeValues(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    /**
     * Flag check whether negative values are allowed or not.
     *
     * @return {@code true} if negative values are allowed.
     */
    public boolean isAllowNegativeValues() {
        return allowNegative;
    }

    /**
     * Get the raw-value associated by this EditText.
     *
     * @return the parsed value, or 0 if it cannot be parsed.
     */
    public double getRawValue() {
        double rval = 0;
        try {
            String val = getText().toString();
            // Takes the first run of digits with an optional leading minus and an optional fraction, e.g. "$12.50" parses as
            // 12.5. With no match the whole text is tried, and a parse failure, including empty
            // text, returns 0.
            Matcher matcher = numberPattern.matcher(val); // to avoid formatting issues... we are using regex to strip off non-numeric data.
            val = matcher.find() ? matcher.group(0) : val;
            rval = Double.parseDouble(val);
        } catch (NumberFormatException e) {
            // invalid value entered.
        }
        return rval;
    }

    /**
     * Return the {@link Locale} used to format the value displayed.
     *
     * @return <code>null<code/> is the {@link Locale} was not set.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * To set {@link Locale} and the number of fraction digits.
     */
    public void setLocaleAndFractionDigits(Locale locale, Integer fractionDigits) {
        // A null fractionDigits lets resolveCurrency use the currency default. A null locale drops
        // the currency and uses 2 digits.
        this.locale = locale;
        this.fractionDigits = fractionDigits;
        updateFormat();
        updateHint();
    }

    /**
     * Sets the currency and refreshes the format; the currency is then
     * resolved again from the {@link Locale}.
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
        updateFormat();
        updateHint();
    }

    /**
     * Get the {@link Currency} used to format the displayed value.
     *
     * @return <code>null<code/> is the {@link Currency} was not set.
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Update the Hint.
     */
    private void updateHint() {
        // A hint from the layout always wins over the currency symbol.
        if (customHint != null) {
            setHint(customHint);
        } else if (defaultHintEnabled) {
            setHint(getDefaultHintValue());
        }
    }

    /**
     * Reads the style attributes and configures the formatter.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.ResourceStyles.CurrencyEditText);

        // The default hint is enabled and negatives are disallowed unless the attributes say
        // otherwise.
        configureHint(ta.getBoolean(AppResources.ResourceStyles.CurrencyEditText_enable_default_hint, true));
        setAllowNegativeValues(ta.getBoolean(AppResources.ResourceStyles.CurrencyEditText_allow_negative_values, false));

        // TypedArray instances are pooled and must be recycled once read.
        ta.recycle();
    }

    /**
     * To configure the hint for this EditText.
     * <p>
     * Note : if a static hint is set, then it will be chosen always
     * and the config param for default hint will be ignored.
     */
    private void configureHint(boolean defaultHintEnabled) {
        // A hint from the layout is saved as customHint so later locale changes in updateHint do
        // not replace it.
        if (hasHint()) {
            setDefaultHintEnabled(false);
            customHint = getHint().toString();
        } else {
            setDefaultHintEnabled(defaultHintEnabled);
            if (getDefaultHintEnabled()) {
                setHint(getDefaultHintValue());
            } else {
                Log2.info("CurrencyEditText", "configureHint: Default Hint disabled; ignoring request.");
            }
        }
    }

    /**
     * Check if this {@link TextView} has any visible hint.
     *
     * @return {@code true} if hint was set.
     */
    private boolean hasHint() {
        return !TextUtils.isEmpty(getHint());
    }

    /**
     * Returns the default hint to be set against this {@link TextView}.
     *
     * @return the currency symbol, or an empty string without a currency.
     */
    private String getDefaultHintValue() {
        // Empty when there is no currency, so filter-only mode shows a blank default hint.
        return currency != null ? currency.getSymbol() : "";
    }

    /**
     * Unboxing is safe after construction: every path through updateFormat fills a null
     * fractionDigits, with the currency default or 2.
     */
    public int getFractionDigits() {
        return fractionDigits;
    }
}
