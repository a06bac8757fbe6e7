package com.valroro.o2.toolbar;

/**
 * A function picker that passes picks on to the listener set on it.
 */
public interface SelectionListenerHost extends SelectionListener
{
	void setSelectionListener(SelectionListener listener);
}
