package com.valroro.o2.formula.util;

import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * The text a number or date format code is rendered into, one character or piece at a time.
 */
public class FormatBuffer extends TextBuilder
{
	public FormatBuffer()
	{
	}

	public void append(char ch)
	{
		append(String.valueOf(ch));
	}

	/** The text rendered so far, as a new string the caller owns whatever the flag. */
	public MutableString toText(boolean retained)
	{
		return new MutableString(toString());
	}
}
