package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

/** A run decoration of a paragraph: its kind character and its tags. */
public class ParaRun extends BaseValue
{
	public char kind = 0;
	public ArrayValue tags = null;

	public ParaRun()
	{
	}
}
