package com.valroro.o2.formula;

import com.valroro.datetime.Constants;

/**
 * Turns the thousands separator of each cell's number format on or off (the flag
 * getThousandSeparatorFlag and hasThousandSeparator read back).
 */
class BoolRangeModifier extends RecordModifier
{
	protected boolean grouping = false;

	public BoolRangeModifier(boolean inGrouping)
	{
		grouping = inGrouping;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		// Places -1 and _nfns_invalid keep the format's own decimal places and negative style;
		// only the grouping changes, and the format becomes a number format.
		inFormat.getEditableNumberFormat().setNumber(-1,
				grouping ? Constants.TriState._true : Constants.TriState._false,
				ValueTypes.NegativeStyle._nfns_invalid);
	}

	@Override
	public void dispose() {
	}
}
