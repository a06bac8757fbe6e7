package com.valroro.o2.sheet.event;

import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;

/**
 * A gesture on the slide show: next or previous slide, or zoom out to the slide list.
 */
public class SlideNavigationEvent extends Event<SlideNavigationEvent.Action>
{
	public enum Action
	{
		NEXT,
		PREVIOUS,
		ZOOM_OUT
	}

	public static final SlideNavigationEvent NEXT = new SlideNavigationEvent(Action.NEXT);
	public static final SlideNavigationEvent PREVIOUS = new SlideNavigationEvent(Action.PREVIOUS);

	public SlideNavigationEvent(Action action)
	{
		super(action);
	}

	/** Posts a zoom-out event on the bus. */
	public static void zoomOut()
	{
		EventBus.getInstance().post(new SlideNavigationEvent(Action.ZOOM_OUT));
	}

	@Override
	public String toString()
	{
		return createBuilder().toString();
	}
}
