/*
 * Owns two IntPair values made with it; release disposes each one still present and nulls it, so a
 * second release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class NodePair extends BaseValue
{
	public IntPair first = null;
	public IntPair second = null;

	public NodePair()
	{
		first = new IntPair();
		second = new IntPair();
	}

	@Override
	public void release()
	{
		if (first != null)
		{
			first.dispose();
			first = null;
		}
		if (second != null)
		{
			second.dispose();
			second = null;
		}
	}
}
