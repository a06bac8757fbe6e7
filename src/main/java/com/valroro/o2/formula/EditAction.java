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
}
