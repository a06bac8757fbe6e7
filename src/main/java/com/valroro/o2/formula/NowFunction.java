/*
 * Defines the NOW spreadsheet function in the date-time group, returning a number cell typed as
 * time.
 */
package com.valroro.o2.formula;

public class NowFunction extends FunctionBase {

	public NowFunction() {
		super(FunctionEnums.FunctionGroup._fng_date_time, FunctionEnums.FunctionId._fn_now, new com.valroro.text.MutableString("NOW"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_time, 0, 0, new com.valroro.text.MutableString("The NOW() function returns the current date and time formatted as a date and time."));
	}

	@Override
	public FunctionBase duplicate() {
		return new NowFunction();
	}

	@Override
	public void evaluate(EvalContext cell, Expression arguments, com.valroro.text.MutableDouble value, int offset, int length, ArgList display, com.valroro.text.NodeList evaluator, ErrorState error) {
		// Arguments are ignored; the current date and time is converted to a serial number and
		// stored only when a value holder is given, so with a null value nothing is returned.
		com.valroro.text.DateTimeValue current = com.valroro.text.DateTimeValue.current();
		if (value != null) value.setValue(com.valroro.datetime.ArchiveCodec.toSerialNumber(current, false));
	}

}
