package com.valroro.o2.sheet.event;

import com.valroro.eventbus.Event;
import com.valroro.o2.sheetevent.PresentationEvent;

/**
 * A gesture on the slide show: next or previous slide, or zoom out of the show. It is the slide show's
 * PresentationEvent under the gestures' name: its events are PresentationEvents, which the presentation view
 * listens to, and zooming out stops the show.
 */
public class SlideNavigationEvent extends Event<PresentationEvent.PresentationAction>
{
	public static final SlideNavigationEvent NEXT = new PresentationEvent(PresentationEvent.PresentationAction.MOVE_FORWARD);
	public static final SlideNavigationEvent PREVIOUS = new PresentationEvent(PresentationEvent.PresentationAction.MOVE_BACK);

	protected SlideNavigationEvent(PresentationEvent.PresentationAction action)
	{
		super(action);
	}

	/** Zooming out of the show stops it. */
	public static void zoomOut()
	{
		PresentationEvent.requestStop();
	}
}
