package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Undoable command on one table row.
 */
public abstract class DelegatingBase extends UndoableCommand
{
	public DelegatingBase(DocumentEditor2 model, MutableString label)
	{
		super(model, label);
	}
}
