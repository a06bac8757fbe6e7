/*
 * Gathers text in a StringBuilder and copies it out as a new MutableString, leaving the gathered
 * text in place for further appends.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/** Collects text piece by piece and hands it out as one string. */
public class TextAccumulator extends BaseValue
{
    private final StringBuilder text;

    public TextAccumulator(int capacity)
    {
        // A negative capacity becomes zero, since StringBuilder rejects negatives.
        text = new StringBuilder(Math.max(capacity, 0));
    }

    public void append(MutableString s)
    {
        // A null piece is skipped.
        if (s != null) {
            text.append(s.toString());
        }
    }

    public void appendChar(char ch)
    {
        text.append(ch);
    }

    public MutableString toMutableString(boolean unused)
    {
        return new MutableString(text.toString());
    }
}
