package com.valroro.text;

/** A short that can be read back; as a ShortSink it takes the value lookups write out. */
public class ShortValue extends ShortSink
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

    @Override
    public void setShort(short value)
    {
        this.value = value;
    }
}
