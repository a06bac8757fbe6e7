/*
 * A mutable int cell that is zero when built without an argument; set overwrites what get returns.
 */
package com.valroro.text;

public class IntHolder
{
    private int value;

    public IntHolder()
    {
    }

    public IntHolder(int value)
    {
        this.value = value;
    }

    public int get()
    {
        return value;
    }

    public void set(int value)
    {
        this.value = value;
    }
}
