/*
 * One section of a number format: its style text, color, comparison operator and threshold, with
 * matches testing a value against that threshold.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class FormatCondition extends BaseValue
{
	protected MutableString style = null;
	protected int color = 0xFFFFFF00;
	protected ValueTypes.ConditionOp operator = ValueTypes.ConditionOp._nfo_none;
	protected double threshold = 0;

	public FormatCondition(MutableString xxxString, int xxxColor, ValueTypes.ConditionOp xxxOperator, double xxxThreshold)
	{
		// The string is stored without retain, yet release drops a reference, so this object takes
		// over the caller's reference.
		style = xxxString;
		color = xxxColor;
		operator = xxxOperator;
		threshold = xxxThreshold;
		return;
	}

	public MutableString getStyle()
	{
		return style;
	}

	/**
	 * _nfo_none matches any value, while _nfo_text and unknown operators match none. A NaN value
	 * fails every comparison except _nfo_not_equal, since NaN != threshold is true.
	 */
	public boolean matches(double xxxValue)
	{
		boolean xxxMatch = true;
		switch (operator)
		{
			case _nfo_greater_than:
				if (!(xxxValue > threshold))
					xxxMatch = false;
				break;
			case _nfo_less_than:
				if (!(xxxValue < threshold))
					xxxMatch = false;
				break;
			case _nfo_greater_than_or_equal:
				if (!(xxxValue >= threshold))
					xxxMatch = false;
				break;
			case _nfo_less_than_or_equal:
				if (!(xxxValue <= threshold))
					xxxMatch = false;
				break;
			case _nfo_equal:
				if (!(xxxValue == threshold))
					xxxMatch = false;
				break;
			case _nfo_not_equal:
				if (!(xxxValue != threshold))
					xxxMatch = false;
				break;
			case _nfo_none:
				break;
			case _nfo_text:
				xxxMatch = false;
				break;
			default:
				xxxMatch = false;
				break;
		}
		return xxxMatch;
	}

	public int getColor()
	{
		return color;
	}

	public ValueTypes.ConditionOp getOperator()
	{
		return operator;
	}

	@Override
	public void release()
	{
		if (style != null)
		{
			style.releaseRef();
			style = null;
		}

	}

}
