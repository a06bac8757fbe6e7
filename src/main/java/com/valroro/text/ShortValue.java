package com.valroro.text;

public class ShortValue
{
    private short value;

    public ShortValue(short value)
    {
        this.value = value;
    }

    public short get()
    {
        return value;
    }

    public short getValue()
    {
        return value;
    }

    public void set(short value)
    {
        this.value = value;
    }

    public void setValue(short value)
    {
        this.value = value;
    }
}
