package com.valroro.o2.events.cell;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;
import com.valroro.spreadsheet.Selection;

/**
 * The value text of the cells in region.
 */
public class CellValueEvent extends Event<EventAction>
{
	public final Selection region;

	public final String value;

	public CellValueEvent(EventAction action, Selection region, String value)
	{
		super(action);
		this.region = region;
		this.value = value;
	}

	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		if (value != null)
			b.append("::value=").append(value);
		return b.toString();
	}
}
