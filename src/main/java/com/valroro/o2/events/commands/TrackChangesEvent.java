package com.valroro.o2.events.commands;

import com.valroro.eventbus.Event;

/**
 * Opens the track changes dialog, or accepts or rejects every tracked change.
 */
public class TrackChangesEvent extends Event<TrackChangesEvent.Action>
{
	public enum Action
	{
		TRACKCHANGES,
		ACCEPT_ALL,
		REJECT_ALL
	}

	public TrackChangesEvent(Action action)
	{
		super(action);
	}
}
