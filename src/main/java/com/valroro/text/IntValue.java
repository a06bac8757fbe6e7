package com.valroro.text;

/**
 * An int kept as a list item. of gives a new value that no list owns yet, so a list that keeps
 * it takes its own reference.
 */
public class IntValue extends BaseValue
{
    private final int value;

    public IntValue(int value)
    {
        this.value = value;
    }

    public static IntValue of(int value)
    {
        return new IntValue(value);
    }

    public static IntValue valueOf(int value)
    {
        return of(value);
    }

    public int getValue()
    {
        return value;
    }

    public int intValue()
    {
        return value;
    }
}
