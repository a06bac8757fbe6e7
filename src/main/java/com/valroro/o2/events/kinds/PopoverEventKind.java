package com.valroro.o2.events.kinds;

/**
 * The actions of a PopoverEvent, for subscribing by key.
 */
public enum PopoverEventKind
{
	SHOW,
	DISMISS
}
