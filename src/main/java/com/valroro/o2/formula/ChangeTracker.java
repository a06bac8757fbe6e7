package com.valroro.o2.formula;

import com.valroro.text.DateTimeValue;

/**
 * Revision data of a tracked change in a word package: the revision id (w:id) and the time of the
 * change (w:date) that the change marks are written with.
 */
public class ChangeTracker
{
	public int id = 0;
	public DateTimeValue date = null;

	public ChangeTracker()
	{
	}

	public ChangeTracker(int id, DateTimeValue date)
	{
		this.id = id;
		this.date = date;
	}
}
