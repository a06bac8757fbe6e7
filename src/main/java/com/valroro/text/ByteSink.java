/*
 * Holds one char that a callee can write and its caller read back; every getter and setter reaches
 * the same field.
 */
package com.valroro.text;

public class ByteSink
{
    /**
     * Zero until set, when made with the no-argument constructor.
     */
    private char value;

    public ByteSink()
    {
    }

    public ByteSink(char value)
    {
        this.value = value;
    }

    public char get()
    {
        return value;
    }

    public char getValue()
    {
        return value;
    }

    public char value()
    {
        return value;
    }

    public void set(char value)
    {
        this.value = value;
    }

    public void setValue(char value)
    {
        this.value = value;
    }

    public void put(char value)
    {
        this.value = value;
    }
}
