/*
 * Sets the decimal places of a cell format's number format through the setter for its current data
 * type: number, currency, accounting, percentage or scientific. Any other data type, such as
 * general or date, is left unchanged, so the places only take effect once one of those types is
 * set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Constants;

class NumericFormatModifier extends RecordModifier
{
    protected int decimalPlaces = 0;
    
    public NumericFormatModifier(int inDecimalPlaces)
    {
        decimalPlaces = inDecimalPlaces;
    }
    
    @Override
    public void applyTo(CellFormat2 inFormat) {
        
        FormatSpecEditor numberFormat = inFormat.getEditableNumberFormat();
        ValueTypes.DataType type = numberFormat.getType();
        // For example, with the format typed _dt_percentage and 3 places, only setPercentage(3) is
        // called; currency and accounting also receive currency_invalid as their currency.
        switch (type)
        {
            case _dt_number:
                numberFormat.setNumber(decimalPlaces,
                                       Constants.TriState._invalid_bool, ValueTypes.NegativeStyle._nfns_invalid);
                break;
            case _dt_currency:
            {
                numberFormat.setCurrency(decimalPlaces,
                                         Constants.CurrencyType.currency_invalid,
                                         ValueTypes.NegativeStyle._nfns_invalid);
            }
            break;
            case _dt_accounting:
            {
                numberFormat.setAccounting(decimalPlaces,
                                           Constants.CurrencyType.currency_invalid);
            }
            break;
            case _dt_percentage:
            {
                numberFormat.setPercentage(decimalPlaces);
            }
            break;
            case _dt_scientific:
            {
                numberFormat.setScientific(decimalPlaces);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void dispose() {
    }
}
