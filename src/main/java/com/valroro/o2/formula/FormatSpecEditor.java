/*
 * Edits a FormatSpec in place. Most set methods switch the data type, fill in the settings that
 * type uses and then call refresh; setCustom uses setSource instead, and setDirect loads
 * everything through loadFrom. Arguments of -1 or an invalid enum value mean keep the current
 * setting, falling back to 2 places, minus negatives or the locale-specific currency when none is
 * set. setType maps a bare type change onto those set methods, and applyDefaultType re-applies the
 * current type with fixed values. CellFormat2 hands one of these out as its editable number
 * format.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;

class FormatSpecEditor extends FormatSpec {

    //! Creates an empty object.

    public FormatSpecEditor() {}

    //! Creates an object as a copy of the source format.

    public FormatSpecEditor( FormatSpec src ) {

        super(src);
        reset();
    }

    //! Configures the object for the Number data type; -1 and invalid values keep the current settings.

    public void setNumber(
            int places, Constants.TriState grouping, ValueTypes.NegativeStyle negStyle ) {

        this.type = ValueTypes.DataType._dt_number;

        // Example: with decimalPlaces 3, places -1 keeps 3; with decimalPlaces -1 it becomes 2.
        if( places == -1 ) {
            if( this.decimalPlaces != -1 ) places = this.decimalPlaces;
            else places = 2;
        }
        this.decimalPlaces = places;

        // _true turns grouping on, _false turns it off, and _invalid_bool keeps the current value.
        this.useGrouping = grouping != Constants.TriState._invalid_bool ? grouping == Constants.TriState._true : this.useGrouping;

        // An invalid style keeps the current one, or minus when the current one is also invalid.
        if( negStyle == ValueTypes.NegativeStyle._nfns_invalid ) {
            if( this.negativeStyle != ValueTypes.NegativeStyle._nfns_invalid ) negStyle = this.negativeStyle;
            else negStyle = ValueTypes.NegativeStyle._nfns_minus;
        }
        this.negativeStyle = negStyle;

        refresh();
    }

    //! Switches the object to the given data type unless it already has it.

    public void setType( ValueTypes.DataType dataType ) {

        // Nothing happens when the type is already dataType, so settings are not reset. Number and
        // currency are passed the minus style rather than the invalid keep value, so switching to
        // them sets minus negatives. Fraction always gets the up-to-two-digit mode, and date and
        // time get null, which clears any held output.
        if( this.type != dataType ) switch( dataType ) {

            case _dt_general:
                setGeneral();
                break;

            case _dt_number:
                setNumber(-1, Constants.TriState._invalid_bool, ValueTypes.NegativeStyle._nfns_minus);
                break;

            case _dt_currency:
                setCurrency(-1, Constants.CurrencyType.currency_invalid, ValueTypes.NegativeStyle._nfns_minus);
                break;

            case _dt_accounting:
                setAccounting(-1, Constants.CurrencyType.currency_invalid);
                break;

            case _dt_date:
                setDate(null);
                break;

            case _dt_time:
                setTime(null);
                break;

            case _dt_percentage:
                setPercentage(-1);
                break;

            case _dt_fraction:
                setFraction(ValueTypes.ColumnRef._ft_up_to_two_digit);
                break;

            case _dt_scientific:
                setScientific(-1);
                break;

            case _dt_text:
                setText();
                break;

            case _dt_custom:
                setCustom(null);
                break;

            default:
                break;
        }
    }

    /**
     * Accounting always uses grouping and bracketed negatives. Only places and currency follow the
     * keep-or-default rule; for example, currency_invalid keeps the current currency or picks the
     * locale-specific one.
     */
    public void setAccounting( int v, Constants.CurrencyType ct ) {

        this.type = ValueTypes.DataType._dt_accounting;

        this.useGrouping = true;

        if( v == -1 ) {
            if( this.decimalPlaces != -1 ) v = this.decimalPlaces;
            else v = 2;
        }

        this.decimalPlaces = v;

        if( ct == Constants.CurrencyType.currency_invalid ) {
            if( this.currencyStyle != Constants.CurrencyType.currency_invalid ) ct = this.currencyStyle;
            else ct = Constants.CurrencyType.currency_locale_specific;
        }
        this.currencyStyle = ct;

        this.negativeStyle = ValueTypes.NegativeStyle._nfns_brackets;

        refresh();
    }

    /**
     * Like setAccounting, but the negative style is taken from ns under the same keep rule instead
     * of being forced to brackets.
     */
    public void setCurrency( int v, Constants.CurrencyType ct, ValueTypes.NegativeStyle ns ) {

        this.type = ValueTypes.DataType._dt_currency;

        this.useGrouping = true;

        if( v == -1 ) {
            if( this.decimalPlaces != -1 ) v = this.decimalPlaces;
            else v = 2;
        }

        this.decimalPlaces = v;

        if( ct == Constants.CurrencyType.currency_invalid ) {
            if( this.currencyStyle != Constants.CurrencyType.currency_invalid ) ct = this.currencyStyle;
            else ct = Constants.CurrencyType.currency_locale_specific;
        }
        this.currencyStyle = ct;

        if( ns == ValueTypes.NegativeStyle._nfns_invalid ) {
            if( this.negativeStyle != ValueTypes.NegativeStyle._nfns_invalid ) ns = this.negativeStyle;
            else ns = ValueTypes.NegativeStyle._nfns_minus;
        }
        this.negativeStyle = ns;

        refresh();
    }

    /**
     * Only the type and fractionMode change; places, grouping and currency keep their values.
     */
    public void setFraction( ValueTypes.ColumnRef v ) {

        this.type = ValueTypes.DataType._dt_fraction;

        this.fractionMode = v;

        refresh();
    }

    /**
     * Percentage turns grouping off; places follow the -1 keep rule.
     */
    public void setPercentage( int v ) {

        this.type = ValueTypes.DataType._dt_percentage;

        if( v == -1 ) {
            if( this.decimalPlaces != -1 ) v = this.decimalPlaces;
            else v = 2;
        }

        this.decimalPlaces = v;

        this.useGrouping = false;

        refresh();
    }

    /**
     * Grouping is left as it was; only places follow the -1 keep rule.
     */
    public void setScientific( int v ) {

        this.type = ValueTypes.DataType._dt_scientific;

        if( v == -1 ) {
            if( this.decimalPlaces != -1 ) v = this.decimalPlaces;
            else v = 2;
        }

        this.decimalPlaces = v;

        refresh();
    }

    /**
     * Date and time share the output string. v is copied in, null clears it, and passing the held
     * object keeps it without a copy.
     */
    public void setDate( MutableString v ) {

        this.type = ValueTypes.DataType._dt_date;

        if( v != this.output ) {
            if( this.output != null ) {
                this.output.release();
                this.output = null;
            }
            this.output = v == null ? null : v.copy();
        }
        refresh();
    }

    public void setTime( MutableString v ) {

        this.type = ValueTypes.DataType._dt_time;

        if( v != this.output ) {
            if( this.output != null ) {
                this.output.release();
                this.output = null;
            }
            this.output = v == null ? null : v.copy();
        }
        refresh();
    }

    /**
     * Unlike the type setters, this calls setSource rather than refresh and then sets
     * localeResolved.
     */
    public void setCustom( MutableString v ) {

        this.type = ValueTypes.DataType._dt_custom;
        setSource(v);
        this.localeResolved = true;
    }

    //! Marks the display type as one the editor can't show; the type itself is kept.

    public void markDisplayTypeUnsupported() {
        this.displayTypeUnsupported = true;
    }

    /**
     * Set only by markDisplayTypeUnsupported; nothing in this class clears it, and the type
     * setters leave it alone.
     */
    protected boolean displayTypeUnsupported = false;

    /**
     * Loads the whole format from src through loadFrom; type is not set here directly.
     */
    public void setDirect( MutableString src ) {
        loadFrom(src);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Re-applies the current type with fixed values: 2 places, no grouping for number, minus
     * negatives and the locale-specific currency. Custom and any type not listed fall to default
     * and stay unchanged.
     */
    public void applyDefaultType() {

        switch( this.type ) {

            case _dt_general:
                setGeneral();
                break;

            case _dt_number:
                setNumber(2, Constants.TriState._false, ValueTypes.NegativeStyle._nfns_minus);
                break;

            case _dt_currency:
                setCurrency(2, Constants.CurrencyType.currency_locale_specific, ValueTypes.NegativeStyle._nfns_minus);
                break;

            case _dt_accounting:
                setAccounting(2, Constants.CurrencyType.currency_locale_specific);
                break;

            case _dt_date:
                setDate(null);
                break;

            case _dt_time:
                setTime(null);
                break;

            case _dt_percentage:
                setPercentage(2);
                break;

            case _dt_fraction:
                setFraction(ValueTypes.ColumnRef._ft_up_to_two_digit);
                break;

            case _dt_scientific:
                setScientific(2);
                break;

            case _dt_text:
                setText();
                break;

            default:
                break;
        }
    }

    /**
     * Only the type changes before refresh; the other settings keep their values, as in setText.
     */
    public void setGeneral() {

        this.type = ValueTypes.DataType._dt_general;

        refresh();
    }

    public void setText() {

        this.type = ValueTypes.DataType._dt_text;
        refresh();
    }

}
