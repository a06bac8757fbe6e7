/*
 * Orders two values as MutableString, passing compareValue results of 1 and -1 through and mapping
 * any other result to 0. Both arguments must be MutableString, or the cast throws.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ModelComparator;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class StringComparator extends ModelComparator
{
	@Override
	public int compare(final BaseValue _1, final BaseValue _2)
	{
		int result = ((MutableString)_1).compareValue((MutableString)_2);

		if (result == 1)
		{
			return 1;
		}
		else if (result == -1)
		{
			return -1;
		}

		return 0;
	}
}
