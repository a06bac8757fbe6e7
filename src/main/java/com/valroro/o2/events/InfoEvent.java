package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Shows, refreshes or dismisses the document info panel.
 */
public class InfoEvent extends Event<InfoEvent.Action>
{
	public enum Action
	{
		SHOW,
		REFRESH,
		DISMISS
	}

	public static final InfoEvent SHOW_INFO = new InfoEvent(Action.SHOW);
	/** The Info menu item's event: it shows the popover for the selection. */
	public static final InfoEvent DEFAULT = new InfoEvent(Action.SHOW);

	public InfoEvent(Action action)
	{
		super(action);
	}

	@Override
	public String toString()
	{
		return createBuilder().toString();
	}
}
