package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Shows or dismisses the info popover.
 */
public class PopoverEvent extends Event<PopoverEvent.PopoverAction>
{
	public enum PopoverAction
	{
		SHOW,
		DISMISS
	}

	public static final PopoverEvent SHOW_INFO = new PopoverEvent(PopoverAction.SHOW, false);
	public static final PopoverEvent DISMISSED = new PopoverEvent(PopoverAction.DISMISS, false);
	/** Dismissed because the configuration changed (e.g. rotation), not by the user. */
	public static final PopoverEvent DISMISSED_ON_CONFIG_CHANGE = new PopoverEvent(PopoverAction.DISMISS, true);

	public final boolean configChange;

	public PopoverEvent(PopoverAction action, boolean configChange)
	{
		super(action);
		this.configChange = configChange;
	}

	@Override
	public String toString()
	{
		return createBuilder().append("::configChange=").append(configChange).toString();
	}
}
