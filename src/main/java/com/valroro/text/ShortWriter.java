/*
 * Keeps the last short passed to write, overwriting the one before; nothing in this class reads
 * it.
 */
package com.valroro.text;

public class ShortWriter
{
    private short value;

    public void write(short value)
    {
        this.value = value;
    }
}
