package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * The numbering a list format was written as. DrawingConverter.copyNumberedContent creates it once
 * per level set from the NumberingLevel that createNumbering returns, keeps it as the levels'
 * parent, and gives the paragraphs of the range its w:num id.
 */
class NumberingReference extends TextRunParent
{
	/** The w:numId value (the level's format) the paragraphs of this list refer to. */
	public MutableString startValue;

	public NumberingReference(NumberingLevel level)
	{
		MutableString numId = level != null ? level.getFormat() : null;
		startValue = numId != null ? numId.copy() : null;
	}

	@Override
	public void release()
	{
		if (startValue != null)
		{
			startValue.release();
			startValue = null;
		}
	}
}
