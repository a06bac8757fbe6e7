package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.FunctionGroup;

/**
 * One group of the worksheet functions, as the function picker lists them.
 */
public class FunctionDescriptor
{
	private final FunctionGroup group;

	public FunctionDescriptor(FunctionGroup group)
	{
		this.group = group;
	}

	public FunctionGroup getGroup()
	{
		return group;
	}
}
