package com.valroro.datetime;

/**
 * Equation whose value at a given rate is the periodic payment computed from the
 * values held by the base equation.
 */
public class InterpolatedFunction extends RateEquation
{

	@Override
	public double evaluate(double rate)
	{
		return ArchiveCodec.periodicPayment(rate, periodCount, presentValue, futureValue, paymentType);
	}
}
