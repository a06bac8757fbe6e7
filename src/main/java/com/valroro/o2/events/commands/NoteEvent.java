package com.valroro.o2.events.commands;

import com.valroro.eventbus.Event;

/**
 * Inserts a new note at the cursor.
 */
public class NoteEvent extends Event<NoteEvent.Action>
{
	public enum Action
	{
		NEWNOTE
	}

	public NoteEvent(Action action)
	{
		super(action);
	}
}
