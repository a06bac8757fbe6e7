package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Posted by a document view when what is selected changes, so the host shows the toolbar for it.
 */
public class SelectionEvent extends Event<SelectionEvent.SelectionMode>
{
	public enum SelectionMode {
		HIDE, CHART, IMAGE, SHAPE, TABLE, TEXT_SELECTION, TEXT_INSERT
	}

	public SelectionEvent(SelectionMode mode)
	{
		super(mode);
	}

	public SelectionMode getSelectionMode()
	{
		return getAction();
	}
}
