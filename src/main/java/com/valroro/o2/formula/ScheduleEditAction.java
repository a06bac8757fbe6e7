/*
 * Holds the table an edit works on, while EditAction keeps the owner and description; subclasses
 * supply the edit.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Deletion inside one table (a Schedule).
 */
public abstract class ScheduleEditAction extends EditAction
{
	public Schedule schedule = null;

	public ScheduleEditAction(DocumentEditor2 owner, Schedule schedule, MutableString description)
	{
		super(owner, description);
		this.schedule = schedule;
	}
}
