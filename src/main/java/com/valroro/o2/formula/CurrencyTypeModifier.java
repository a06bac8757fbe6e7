/*
 * Changes the currency of a cell format's number format, choosing the action by the format's
 * current data type: accounting formats take the new currency, currency formats take it too or,
 * with currency_none, become plain number formats, and every other data type is left unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Constants;

class CurrencyTypeModifier extends RecordModifier
{
	protected Constants.CurrencyType currencyType = Constants.CurrencyType.currency_invalid;
	
	public CurrencyTypeModifier(Constants.CurrencyType inCurrencyType)
	{
		currencyType = inCurrencyType;
	}
	
	@Override
	public void applyTo(CellFormat2 inFormat) {
		
		FormatSpecEditor numberFormat = inFormat.getEditableNumberFormat();
		ValueTypes.DataType type = numberFormat.getType();
		switch (type)
		{
			case _dt_accounting:
			{
				numberFormat.setAccounting(-1, currencyType);
			}
			break;
			case _dt_currency:
			{
				if (currencyType == Constants.CurrencyType.currency_none)
				{
					numberFormat.setNumber(-1, Constants.TriState._invalid_bool, ValueTypes.NegativeStyle._nfns_invalid);
				}
				else
				{
					numberFormat.setCurrency(-1, currencyType, ValueTypes.NegativeStyle._nfns_invalid);
				}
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
