package com.valroro.text;

/**
 * A span of length items from a start index. The string code names the start location and the
 * byte code names it start; both hold the same index. Integer.MAX_VALUE as the start means not found.
 */
public class Range
{
    public int location;
    public int start;
    public int length;

    public Range(int location, int length)
    {
        this.location = location;
        this.start = location;
        this.length = length;
    }
}
