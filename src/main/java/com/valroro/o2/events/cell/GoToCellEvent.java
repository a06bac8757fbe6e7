package com.valroro.o2.events.cell;

import com.valroro.eventbus.Event;

/**
 * Shows the go-to-cell dialog, or selects the cell at column and row.
 */
public class GoToCellEvent extends Event<GoToCellEvent.Type>
{
	public enum Type
	{
		SHOW,
		GOTO
	}

	public final int column;

	public final int row;

	public GoToCellEvent(Type type)
	{
		this(type, 0, 0);
	}

	public GoToCellEvent(Type type, int column, int row)
	{
		super(type);
		this.column = column;
		this.row = row;
	}

	@Override
	public String toString()
	{
		return createBuilder().append("::column=").append(column).append("::row=").append(row).toString();
	}
}
