package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

/**
 * The arguments of the time-value-of-money functions (FV, PV, NPER, RATE) as they are read one by
 * one: rate, number of periods, present value, payment, future value, whether payments fall at
 * the start of each period, and RATE's guess. Omitted trailing arguments keep these starting
 * values (future value 0, payments at the end, guess 10%).
 */
class FvState extends ArgList
{
	public double rate = 0.0;
	public double nper = 0.0;
	public double pv = 0.0;
	public double pmt = 0.0;
	public double fv = 0.0;
	public boolean type = false;
	public double guess = 0.1;

	public FvState(FunctionBase function, ArrayValue args)
	{
		super(function, args);
	}
}
