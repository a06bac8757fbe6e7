package com.valroro.text;

/** A set of characters to search for, as in MutableString.rangeOfAny. */
public class CharacterSet
{
    public char[] chars;

    public CharacterSet(String chars)
    {
        this.chars = chars.toCharArray();
    }
}
