package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * A value operand of the formula tree (number, boolean, error, text): an Expression that
 * evaluates to itself and can be copied into another tree.
 */
public class CopyableValue extends Expression
{
	public CopyableValue(BaseValue parent)
	{
		super(parent);
	}

	public CopyableValue(BaseValue parent, Expression source)
	{
		super(parent, source);
	}

	/** A value evaluates to itself, with a reference the caller releases (as FormatNode's text does). */
	@Override
	public CopyableValue computeRefs(EvalContext context, NodeList preserve, FunctionContext scope)
	{
		return (CopyableValue) addRef();
	}

	public MutableString getText(EvalContext context, NodeList preserve, ErrorState errorOut)
	{
		return getTextValue(context, preserve, errorOut);
	}

	public double getNumber(EvalContext context, NodeList preserve, ErrorState errorOut)
	{
		return getNumberValue(context, preserve, errorOut);
	}

	public boolean getLogical(EvalContext context, NodeList preserve, ErrorState errorOut)
	{
		return getLogicalValue(context, preserve, errorOut);
	}
}
