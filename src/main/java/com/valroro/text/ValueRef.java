/*
 * A mutable cell for any Object, null until set; get returns the stored reference itself.
 */
package com.valroro.text;

public class ValueRef
{
    private Object value;

    public Object get()
    {
        return value;
    }

    public void set(Object value)
    {
        this.value = value;
    }
}
