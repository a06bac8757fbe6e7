package com.valroro.o2.events.cell;

import com.valroro.eventbus.Event;

/**
 * Shows the sum of the selected cells.
 */
public class SumEvent extends Event<SumEvent.Type>
{
	public enum Type
	{
		SHOW
	}

	public SumEvent(Type type)
	{
		super(type);
	}

	@Override
	public String toString()
	{
		return createBuilder().toString();
	}
}
