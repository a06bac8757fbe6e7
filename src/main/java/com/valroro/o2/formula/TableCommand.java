package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Undoable command on one table (a Schedule).
 */
public abstract class TableCommand extends UndoableCommand
{
	public Schedule schedule = null;

	public TableCommand(DocumentEditor2 model, Schedule schedule, MutableString label)
	{
		super(model, label);
		this.schedule = schedule;
	}
}
