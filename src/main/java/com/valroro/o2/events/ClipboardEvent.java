package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * A clipboard command from the copy/paste menu for the document view.
 */
public class ClipboardEvent extends Event<ClipboardEvent.Action>
{
	public enum Action
	{
		COPY,
		CUT,
		PASTE
	}

	public ClipboardEvent(Action action)
	{
		super(action);
	}

	@Override
	public String toString()
	{
		return createBuilder().toString();
	}
}
