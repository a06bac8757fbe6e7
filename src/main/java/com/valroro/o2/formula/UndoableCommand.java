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
}
