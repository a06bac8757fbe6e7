package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.o2.engine.drawing.DrawingEnums;

/**
 * The arrow heads at the start and end of the selected line; a null end is left as it is.
 */
public class ArrowHeadEvent extends Event<EventAction>
{
	public final DrawingEnums.ArrowType startArrow;

	public final DrawingEnums.ArrowType endArrow;

	public ArrowHeadEvent(EventAction action, DrawingEnums.ArrowType startArrow, DrawingEnums.ArrowType endArrow)
	{
		super(action);
		this.startArrow = startArrow;
		this.endArrow = endArrow;
	}

	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		if (startArrow != null)
			b.append("::start=").append(startArrow);
		if (endArrow != null)
			b.append("::end=").append(endArrow);
		return b.toString();
	}
}
