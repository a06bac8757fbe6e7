package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Undoable change of one day's width of a schedule (Schedule.setDayMinutesWithUndo). It is made
 * before the change and keeps the width the day had then; undo and redo each swap the kept width
 * with the current one.
 */
class SetRowHeightCommand extends TableCommand
{
	/** The day whose width changes. */
	public int index;

	/** The other width, in the zoomed units of Schedule.getDayWidth. */
	public int savedWidth;

	public SetRowHeightCommand(DocumentEditor2 owner, Schedule schedule, int index)
	{
		super(owner, schedule, ByteArrays.wrap(new MutableString("Set Row Height"), null));
		this.index = index;
		this.savedWidth = schedule.getDayWidth(index);
	}

	/** The command, handed over to the history that records it (see autorelease). */
	public BaseValue build()
	{
		return autorelease();
	}

	public void swapWidth()
	{
		int current = this.schedule.getDayWidth(this.index);
		this.schedule.setRowHeight(this.index, this.savedWidth, true);
		this.schedule.recalculateDurations();
		this.savedWidth = current;
	}

	@Override
	public boolean undo(UndoCookie cookie)
	{
		swapWidth();
		return true;
	}

	@Override
	public boolean redo(UndoCookie cookie)
	{
		swapWidth();
		return true;
	}
}
