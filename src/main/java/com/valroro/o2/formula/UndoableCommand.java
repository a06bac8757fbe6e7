package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Undo entry bound to the DocumentEditor2 it was made on. A node replaced in the document reaches
 * the command through propagateNode.
 */
public abstract class UndoableCommand extends UndoCommand
{
	public DocumentEditor2 model = null;
	public DocumentEditor3 editor = null;

	public UndoableCommand(DocumentEditor2 model, MutableString label)
	{
		super(label);
		this.model = model;
		this.editor = model != null ? model.getEditor() : null;
	}

	public DocumentEditor2 getEditor()
	{
		return model;
	}

	@Override
	public void onEvent(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
		propagateNode(nodeId, newNodeId, node, isSplit);
	}

	public void propagateNode(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
	{
	}

	/** Does the command (again); the cookie records the range to select afterwards. */
	public boolean undo(UndoCookie cookie)
	{
		return false;
	}

	/** Takes the command back. */
	public boolean redo(UndoCookie cookie)
	{
		return false;
	}

	/**
	 * The history undoes an entry through accepts and redoes it through canAccept: as in EditAction,
	 * the first commit's commands take their edit back in redo and do it in undo.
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
