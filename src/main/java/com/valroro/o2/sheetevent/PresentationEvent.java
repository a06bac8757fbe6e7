/*
 * Slide show commands are an enum of actions plus one shared ready-made event for every action
 * except REQUEST. requestStop posts the shared stop event on the bus singleton, and
 * SlideNavigationEvent.zoomOut calls it.
 */
package com.valroro.o2.sheetevent;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.sheet.event.SlideNavigationEvent;

/**
 * Slide show commands: play, stop and moving between slides.
 */
public class PresentationEvent extends SlideNavigationEvent
{
	public enum PresentationAction
	{
		PLAY,
		STOP,
		REQUEST,
		MOVE_FORWARD,
		MOVE_BACK,
		GO_TO_START,
		GO_TO_END
	}

	/**
	 * Each constant is a single shared instance. REQUEST has no constant, so its events come from
	 * the public constructor.
	 */
	public static final PresentationEvent PLAY_EVENT = new PresentationEvent(PresentationAction.PLAY);
	public static final PresentationEvent STOP_EVENT = new PresentationEvent(PresentationAction.STOP);
	public static final PresentationEvent NEXT_SLIDE = new PresentationEvent(PresentationAction.MOVE_FORWARD);
	public static final PresentationEvent PREVIOUS_SLIDE = new PresentationEvent(PresentationAction.MOVE_BACK);
	public static final PresentationEvent FIRST_SLIDE = new PresentationEvent(PresentationAction.GO_TO_START);
	public static final PresentationEvent LAST_SLIDE = new PresentationEvent(PresentationAction.GO_TO_END);

	public PresentationEvent(PresentationAction action)
	{
		super(action);
	}

	/** Asks the slide show to stop: posts STOP_EVENT on the bus. */
	public static void requestStop()
	{
		// getInstance gives the bus that SearchCallback also posts to, so every PresentationEvent
		// subscriber on it receives the stop.
		EventBus.getInstance().post(STOP_EVENT);
	}

	@Override
	public String toString()
	{
		return createBuilder().toString();
	}
}
