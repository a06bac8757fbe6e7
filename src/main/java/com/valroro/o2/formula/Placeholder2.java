/*
 * A ContainerNode3 built from a ListHolder; its dispose override releases nothing.
 */
package com.valroro.o2.formula;

public class Placeholder2 extends ContainerNode3
{
	public Placeholder2(ListHolder holder)
	{
		super(holder);
	}

	@Override
	public void dispose()
	{
	}

}
