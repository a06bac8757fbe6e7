package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Inserts a break or tab into the text document at the cursor.
 */
public class InsertEvent extends Event<InsertEvent.Action>
{
	public enum Action
	{
		TAB,
		TAB_STOP,
		PAGE,
		COLUMN,
		SECTION_NEXT_PAGE,
		SECTION_CONTINUOUS
	}

	public InsertEvent(Action action)
	{
		super(action);
	}

	@Override
	public String toString()
	{
		return createBuilder().toString();
	}
}
