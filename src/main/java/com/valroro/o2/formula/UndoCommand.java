package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * An entry of the document's undo stack (DualStack). The stack undoes an entry through accepts
 * and redoes it through canAccept; both hand over the UndoCookie that records the range to select
 * afterwards. When the entry is added, before its change is applied, the stack resets it: that is
 * when the entry saves the state it restores on undo (prepare, captureState or saveState, as each
 * command names it).
 */
public abstract class UndoCommand extends CursorState2
{
	public UndoCommand(MutableString description)
	{
		super(description);
	}

	@Override
	public void reset()
	{
		prepare();
		captureState();
		saveState();
	}

	public void prepare()
	{
	}

	public void captureState()
	{
	}

	public void saveState()
	{
	}

	public boolean undo(UndoCookie cookie)
	{
		return false;
	}

	public boolean redo(UndoCookie cookie)
	{
		return false;
	}

	@Override
	public boolean accepts(Token cookie)
	{
		return undo((UndoCookie) cookie);
	}

	@Override
	public boolean canAccept(Token cookie)
	{
		return redo((UndoCookie) cookie);
	}
}
