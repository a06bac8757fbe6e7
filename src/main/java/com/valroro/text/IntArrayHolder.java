/*
 * Holds one int array reference, null until set; get returns that same array, not a copy.
 */
package com.valroro.text;

public class IntArrayHolder
{
    private int[] value;

    public int[] get()
    {
        return value;
    }

    public void set(int[] value)
    {
        this.value = value;
    }
}
