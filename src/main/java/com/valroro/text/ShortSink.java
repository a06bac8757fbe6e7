/*
 * Takes a short through setShort and keeps only the latest one; this class has no getter for it.
 */
package com.valroro.text;

public class ShortSink
{
    private short value;

    public void setShort(short value)
    {
        this.value = value;
    }
}
