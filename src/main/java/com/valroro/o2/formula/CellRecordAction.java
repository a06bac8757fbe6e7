package com.valroro.o2.formula;

/**
 * Undoable change to one table cell (a CellRecord3), made without a label of its own.
 */
public abstract class CellRecordAction extends CellReplaceCommand
{
	public CellRecordAction(DocumentEditor2 model, CellRecord3 cell)
	{
		super(model, cell, null);
	}
}
