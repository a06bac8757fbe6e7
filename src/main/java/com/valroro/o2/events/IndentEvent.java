package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Moves the paragraph indent of the selection in or out by amount steps.
 */
public class IndentEvent extends Event<IndentEvent.Action>
{
	public enum Action
	{
		INCREMENT,
		DECREMENT
	}

	public final int amount;

	public IndentEvent(Action action, int amount)
	{
		super(action);
		this.amount = amount;
	}

	@Override
	public String toString()
	{
		return createBuilder().append("::amount=").append(amount).toString();
	}
}
