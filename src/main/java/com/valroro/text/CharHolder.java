/*
 * A mutable char cell that must be given a starting value, which set later overwrites.
 */
package com.valroro.text;

public class CharHolder
{
    private char value;

    public CharHolder(char value)
    {
        this.value = value;
    }

    public char get()
    {
        return value;
    }

    public void set(char value)
    {
        this.value = value;
    }
}
