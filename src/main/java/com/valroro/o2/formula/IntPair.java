/*
 * Holds a start and end int, both 0 on creation; release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class IntPair extends BaseValue
{
	public int start = 0;
	public int end = 0;

	public IntPair()
	{
		start = 0;
		end = 0;
	}

	@Override
	public void release()
	{
	}
}
