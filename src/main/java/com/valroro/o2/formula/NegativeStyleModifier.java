package com.valroro.o2.formula;

import com.valroro.datetime.Constants;

/**
 * Sets the negative number style of each cell's number format (SheetModel.setRangeFill, the view's
 * negative format). Only number and currency formats have one; other types are left unchanged.
 */
class NegativeStyleModifier extends RecordModifier
{
	protected ValueTypes.NegativeStyle negativeStyle = ValueTypes.NegativeStyle._nfns_minus;

	public NegativeStyleModifier(ValueTypes.NegativeStyle inNegativeStyle)
	{
		negativeStyle = inNegativeStyle;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		FormatSpecEditor numberFormat = inFormat.getEditableNumberFormat();
		// Places -1 and the invalid grouping and currency keep the format's own settings.
		switch (numberFormat.getType())
		{
			case _dt_number:
				numberFormat.setNumber(-1, Constants.TriState._invalid_bool, negativeStyle);
				break;
			case _dt_currency:
				numberFormat.setCurrency(-1, Constants.CurrencyType.currency_invalid, negativeStyle);
				break;
			default:
				break;
		}
	}

	@Override
	public void dispose() {
	}
}
