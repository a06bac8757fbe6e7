package com.valroro.o2.events.cell;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;

/**
 * Freezes or unfreezes the panes at the selection; null when only the state is asked for.
 */
public class FreezeEvent extends Event<EventAction>
{
	public final Boolean frozen;

	public FreezeEvent(EventAction action, Boolean frozen)
	{
		super(action);
		this.frozen = frozen;
	}

	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		if (frozen != null)
			b.append("::frozen=").append(frozen);
		return b.toString();
	}
}
