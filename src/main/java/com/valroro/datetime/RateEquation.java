package com.valroro.datetime;

import com.valroro.text.BaseValue;

/**
 * An equation in the interest rate over the terms of an annuity; a solver looks for the rate at
 * which evaluate gives the wanted value.
 */
public abstract class RateEquation extends BaseValue
{
    public double periodCount;
    public double presentValue;
    public double futureValue;
    /** 1 when payments fall at the start of each period, 0 at the end. */
    public int paymentType;

    public abstract double evaluate(double rate);
}
