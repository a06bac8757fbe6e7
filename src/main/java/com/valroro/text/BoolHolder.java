/*
 * Holds one boolean passed by reference, so a callee can set a flag that the caller reads back;
 * every getter and setter reaches the same field.
 */
package com.valroro.text;

public class BoolHolder
{
    private boolean value;

    /**
     * The value starts false.
     */
    public BoolHolder()
    {
    }

    public BoolHolder(boolean value)
    {
        this.value = value;
    }

    public boolean get()
    {
        return value;
    }

    public boolean getValue()
    {
        return value;
    }

    public boolean value()
    {
        return value;
    }

    public void set(boolean value)
    {
        this.value = value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    /**
     * True only while the stored value is true.
     */
    public boolean isSet()
    {
        return value;
    }
}
