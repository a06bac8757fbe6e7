package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Base of the rule settings that carry a count or a toggle (CountFlags, ToggleState). They hold no
 * formula of their own, so they give no formula bundle.
 */
class CountBase extends BaseValue
{
	public FormulaBundle getFormulaBundle()
	{
		return null;
	}
}
