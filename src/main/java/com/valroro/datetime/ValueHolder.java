/*
 * A mutable single-slot box for one BaseValue; the three getters return the same field, which is
 * null until set.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

public class ValueHolder
{
    private BaseValue value;

    public BaseValue get()
    {
        return value;
    }

    public BaseValue getValue()
    {
        return value;
    }

    public BaseValue getElement()
    {
        return value;
    }

    public void set(BaseValue value)
    {
        this.value = value;
    }
}
