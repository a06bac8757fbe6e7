package com.valroro.o2.events.commands;

import com.valroro.eventbus.Event;

/**
 * Turns a view option on or off. Option ordinal i is entry i of R.array.o2__view_options.
 */
public class ViewOptionEvent extends Event<ViewOptionEvent.Option>
{
	public enum Option
	{
		WRAP_TO_SCREEN,
		RULER,
		PARAGRAPH_MARKERS,
		WORD_COUNT
	}

	public final boolean enabled;

	public ViewOptionEvent(Option option, boolean enabled)
	{
		super(option);
		this.enabled = enabled;
	}

	@Override
	public String toString()
	{
		return createBuilder().append("::enabled=").append(enabled).toString();
	}
}
