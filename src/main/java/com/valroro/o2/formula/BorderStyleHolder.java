/*
 * A method fills value through set, and its caller reads the result back afterwards with get or
 * the public field.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.DocumentEnums.BorderStyle;

/**
 * Out-parameter holding one BorderStyle.
 */
public class BorderStyleHolder
{
	public BorderStyle value;

	public BorderStyleHolder(BorderStyle value)
	{
		this.value = value;
	}

	public BorderStyle get()
	{
		return value;
	}

	public void set(BorderStyle value)
	{
		this.value = value;
	}
}
