package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

/**
 * Argument state of one function call: the function and its argument expressions. Functions
 * that keep more state between arguments extend it.
 */
public class ArgList extends BaseValue
{
	public FunctionBase function;
	public ArrayValue args;

	public ArgList(FunctionBase function, ArrayValue args)
	{
		super();
		this.function = function;
		this.args = args;
	}
}
