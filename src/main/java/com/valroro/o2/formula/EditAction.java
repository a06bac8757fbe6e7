package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Undo entry of a deletion made through a DocumentEditor2. A node replaced in the document
 * reaches the action through onTextEdit.
 */
public abstract class EditAction extends UndoCommand
{
	public DocumentEditor2 owner = null;

	public EditAction(DocumentEditor2 owner, MutableString description)
	{
		super(description);
		this.owner = owner;
	}

	@Override
	public void onEvent(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
		onTextEdit(nodeId, newNodeId, node, isSplit);
	}

	public void onTextEdit(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
	}

	/** Does the deletion (again); the cookie records the range to select afterwards. */
	public boolean undo(UndoCookie cookie)
	{
		return false;
	}

	/** Puts back what the deletion took. */
	public boolean redo(UndoCookie cookie)
	{
		return false;
	}

	/**
	 * The history undoes an entry through accepts and redoes it through canAccept: a deletion is
	 * undone by its redo (which reinserts) and redone by its undo (which deletes).
	 */
	@Override
	public boolean accepts(Token token)
	{
		return redo(token instanceof UndoCookie ? (UndoCookie) token : null);
	}

	@Override
	public boolean canAccept(Token token)
	{
		return undo(token instanceof UndoCookie ? (UndoCookie) token : null);
	}

	/** Saves the state the command restores (see saveState). */
	public void prepare()
	{
		saveState();
	}

	public void saveState()
	{
	}

	/** Records the values the command replaces, before it is done. */
	public void captureState()
	{
	}
}
