package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * CHANGE carries the new document password to the data fragment; CHANGED reports that it was set.
 */
public class PasswordChangedEvent extends Event<EventAction>
{
	public final String password;

	public PasswordChangedEvent(EventAction action, String password)
	{
		super(action);
		this.password = password;
	}

	public PasswordChangedEvent(EventAction action)
	{
		this(action, null);
	}
}
