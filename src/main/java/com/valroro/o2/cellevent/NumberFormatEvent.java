/*
 * Carries a number format change: a display category plus optional decimal places, negative style,
 * currency, thousands separator, and date and time patterns, each null when not given. The static
 * helpers translate between this DataFormat and the formula layer's ValueTypes.DataType, and
 * toString appends only the fields that are non-null.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.formula.ValueTypes;
import com.valroro.datetime.Constants;

/**
 * Set Number Format Event
 * <p/>
 */
public class NumberFormatEvent extends Event<EventAction> {

    /**
     * Boxed types let a missing value (null) differ from 0 or false, and toString relies on that
     * difference to skip it.
     */
    public DataFormat dataType;
    public Integer places;
    public ValueTypes.NegativeStyle negative;
    public Constants.CurrencyType currency;
    public Boolean thousandsSeparator;
    public Constants.DefaultDatePattern dateFormat;
    public Constants.DefaultTimePattern timeFormat;

    public NumberFormatEvent(EventAction action, DataFormat dataType, Integer places, ValueTypes.NegativeStyle negative, Constants.CurrencyType currency, Boolean thousandsSeparator, Constants.DefaultDatePattern dateFormat, Constants.DefaultTimePattern timeFormat) {
        super(action);
        this.dataType = dataType;
        this.places = places;
        this.negative = negative;
        this.currency = currency;
        this.thousandsSeparator = thousandsSeparator;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;

    }

    /**
     * Starts from _dct_auto, so _dt_general and any DataType without a case both give _dct_auto,
     * and no DataType leads to _dct_date_time. A null argument throws NullPointerException from
     * the switch.
     */
    public static DataFormat fromDataType(ValueTypes.DataType dataType) {
        DataFormat ret;
        //Convert data type
        ret = DataFormat._dct_auto;
        switch (dataType) {
            case _dt_general:
                ret = DataFormat._dct_auto;
                break;
            case _dt_number:
                ret = DataFormat._dct_number;
                break;
            case _dt_currency:
                ret = DataFormat._dct_currency;
                break;
            case _dt_percentage:
                ret = DataFormat._dct_percentage;
                break;
            case _dt_date:
                ret = DataFormat._dct_date;
                break;
            case _dt_time:
                ret = DataFormat._dct_time;
                break;
            case _dt_text:
                ret = DataFormat._dct_text;
                break;
        }
        return ret;
    }

    /**
     * Both _dct_date and _dct_date_time map to _dt_date, so the combined form is lost:
     * _dct_date_time goes to _dt_date and comes back through fromDataType as _dct_date.
     */
    public static ValueTypes.DataType toDataType(DataFormat dataType) {
        // An unmatched constant keeps this _dt_general, and a null argument throws from the
        // switch.
        ValueTypes.DataType type = ValueTypes.DataType._dt_general;
        //Convert data type
        switch (dataType) {
            case _dct_auto:
                type = ValueTypes.DataType._dt_general;
                break;
            case _dct_number:
                type = ValueTypes.DataType._dt_number;
                break;
            case _dct_date:
                type = ValueTypes.DataType._dt_date;
                break;
            case _dct_time:
                type = ValueTypes.DataType._dt_time;
                break;
            case _dct_date_time:
                type = ValueTypes.DataType._dt_date;
                break;
            case _dct_text:
                type = ValueTypes.DataType._dt_text;
                break;
            case _dct_currency:
                type = ValueTypes.DataType._dt_currency;
                break;
            case _dct_percentage:
                type = ValueTypes.DataType._dt_percentage;
                break;
        }
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = beginString();

        if (dataType != null) {
            sb.append("::type=").append(dataType);
        }

        if (places != null) {
            sb.append("::places=").append(places);
        }

        if (thousandsSeparator != null) {
            sb.append("::thousandsSep=").append(thousandsSeparator);
        }

        if (negative != null) {
            sb.append("::negative=").append(negative);
        }

        // Currency and both pattern fields print by name, while the other fields print through
        // their own toString.
        if (currency != null) {
            sb.append("::currency=").append(currency.name());
        }

        if (dateFormat != null) {
            sb.append("::dateFormat=").append(dateFormat.name());
        }

        if (timeFormat != null) {
            sb.append("::timeFormat=").append(timeFormat.name());
        }

        return sb.toString();
    }

    /**
     * _dct_date_time is the one member that fromDataType never produces; it is only converted
     * outward by toDataType.
     */
    public enum DataFormat {
        _dct_auto,
        _dct_number,
        _dct_currency,
        _dct_percentage,
        _dct_date,
        _dct_time,
        _dct_date_time,
        _dct_text,

    }
}
