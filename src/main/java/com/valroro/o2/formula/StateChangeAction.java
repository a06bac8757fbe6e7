package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Undoable change of a node's state (see LayoutNode2.changeState). The action keeps the node and
 * the node's own state from before the change; redo (the history's undo, see EditAction) sets the
 * opposite state on the node and its children and gives the node its own state back, undo sets
 * the state again.
 */
class StateChangeAction extends EditAction
{
	public LayoutNode2 node = null;
	public boolean value = false;
	public TriState previous = TriState._invalid_bool;

	public StateChangeAction(DocumentEditor2 owner, LayoutNode2 node, boolean value)
	{
		super(owner, ByteArrays.wrap(new MutableString("Change State"), null));
		this.node = node != null ? (LayoutNode2) node.retain() : null;
		this.value = value;
		this.previous = node != null ? node.state : TriState._invalid_bool;
	}

	/** A node replaced in the document (split or merged) is followed to its replacement. */
	@Override
	public void onTextEdit(int nodeId, int newId, BaseValue newRecord, boolean isSplitOp)
	{
		if (node != null && node.getNodeId() == nodeId && newRecord instanceof LayoutNode2)
		{
			node.release();
			node = (LayoutNode2) newRecord.retain();
		}
	}

	@Override
	public boolean redo(UndoCookie cookie)
	{
		if (node != null)
		{
			node.updateState(!value);
			node.setState(previous);
		}
		return true;
	}

	@Override
	public boolean undo(UndoCookie cookie)
	{
		if (node != null)
			node.updateState(value);
		return true;
	}

	@Override
	public void dispose()
	{
		if (node != null)
		{
			node.release();
			node = null;
		}
	}
}
