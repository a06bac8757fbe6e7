/*
 * A mutable double cell that starts at 0.0 by default; get, getValue and value read one field, and
 * set and setValue both overwrite it.
 */
package com.valroro.text;

public class MutableDouble
{
    private double value;

    public MutableDouble()
    {
    }

    public MutableDouble(double value)
    {
        this.value = value;
    }

    public double get()
    {
        return value;
    }

    public double getValue()
    {
        return value;
    }

    public double value()
    {
        return value;
    }

    public void set(double value)
    {
        this.value = value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }
}
