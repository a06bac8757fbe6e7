/*
 * Puts a date or time pattern into a cell format's number format, picking setDate or setTime from
 * its current data type; any other type ignores it, so the type must already be date or time.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class DateTimeFormatModifier extends RecordModifier
{
	protected MutableString dateTimeFormat = null;
	
	public DateTimeFormatModifier(MutableString inDateTimeFormat)
	{
		dateTimeFormat = inDateTimeFormat;
	}
	
	@Override
	public void applyTo(CellFormat2 inFormat) {
		
		FormatSpecEditor numberFormat = inFormat.getEditableNumberFormat();
		ValueTypes.DataType type = numberFormat.getType();
		if (type == ValueTypes.DataType._dt_date)
			numberFormat.setDate(dateTimeFormat);
		else if (type == ValueTypes.DataType._dt_time)
			numberFormat.setTime(dateTimeFormat);	
	}
	
    @Override
    public void dispose() {
    }

}
