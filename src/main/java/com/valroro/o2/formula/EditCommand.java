package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Undo entry of an edit made through a DocumentEditor2. A node replaced in the document reaches
 * the command through onReplaced and adjust.
 */
public abstract class EditCommand extends UndoCommand
{
	public DocumentEditor2 document = null;
	public DocumentEditor3 editor = null;

	public EditCommand(DocumentEditor2 document, MutableString description)
	{
		super(description);
		this.document = document;
		this.editor = document != null ? document.getEditor() : null;
	}

	@Override
	public void onEvent(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
		onReplaced(nodeId, newNodeId, node, isSplit);
		adjust(nodeId, newNodeId, node, isSplit);
	}

	public void onReplaced(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
	}

	public void adjust(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
	}

	/** Undoes the command; the cookie records the range to select afterwards. */
	public boolean undo(UndoCookie cookie)
	{
		return false;
	}

	/** Does the command again after an undo. */
	public boolean redo(UndoCookie cookie)
	{
		return false;
	}

	/** The history undoes an entry through accepts and redoes it through canAccept. */
	@Override
	public boolean accepts(Token token)
	{
		return undo(token instanceof UndoCookie ? (UndoCookie) token : null);
	}

	@Override
	public boolean canAccept(Token token)
	{
		return redo(token instanceof UndoCookie ? (UndoCookie) token : null);
	}

	/** The document's revision state (see DocumentEditor2.getEditState). */
	public EditState getEditState()
	{
		return document != null ? document.getEditState() : null;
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
