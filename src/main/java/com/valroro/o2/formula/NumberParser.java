package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Numbers written in drawing XML attributes.
 */
class NumberParser
{
	/** The number the text holds; 0 for no text or text that is not a number. */
	public static double parse(MutableString text)
	{
		if (text == null)
			return 0;
		try
		{
			return Double.parseDouble(text.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static double parseNumber(MutableString text)
	{
		return parse(text);
	}
}
