package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * An entry of a document's undo history (DualStack): the described, undoable change of a command.
 */
abstract class UndoCommand extends CursorState2
{
	public UndoCommand(MutableString description)
	{
		super(description);
	}
}
