/*
 * Owns three IntPair values made with it; release disposes each one still present and nulls it, so
 * a second release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class NodeTriple extends BaseValue
{
	public IntPair first = null;
	public IntPair second = null;
	public IntPair third = null;

	public NodeTriple()
	{
		first = new IntPair();
		second = new IntPair();
		third = new IntPair();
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
		if (third != null)
		{
			third.dispose();
			third = null;
		}
	}
}
