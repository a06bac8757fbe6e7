/*
 * A mutable short cell that must be given a starting value; getValue and value read the field that
 * setValue replaces.
 */
package com.valroro.text;

public class ShortHolder
{
    private short value;

    public ShortHolder(short value)
    {
        this.value = value;
    }

    public short getValue()
    {
        return value;
    }

    public short value()
    {
        return value;
    }

    public void setValue(short value)
    {
        this.value = value;
    }
}
