package com.valroro.datetime;

import com.valroro.text.BaseValue;

/**
 * Comparator for two model objects; the base comparison treats them as equal.
 */
public class ModelComparator extends BaseValue
{

	/**
	 * Returns 0 for every pair unless a subclass overrides it.
	 */
	public int compare(BaseValue lValue, BaseValue rValue)
	{
		return 0;
	}
}
