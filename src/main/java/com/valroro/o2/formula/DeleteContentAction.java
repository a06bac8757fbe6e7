package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Undoable deletion of the content between two cursors. savedRanges keeps the deleted runs, and
 * savedFields keeps the fields matched in order to their replaced nodes.
 */
class DeleteContentAction extends EditAction
{
	
	/**
	 * start of the range to delete
	 */
	public TextCursor startPosition;
	
	/**
	 * end of the range to delete
	 */
	public TextCursor endPosition;
	
	/**
	 * content copied from the range between startPosition and endPosition
	 */
	public NodeList savedRanges;
	
	/**
	 * saved fields, matched in order to the replaced nodes of the deleted runs
	 */
	public NodeList savedFields;
	
	public DeleteContentAction(DocumentEditor2 owner, TextCursor startPosition, TextCursor endPosition)
	{
		super(owner, ByteArrays.wrap(new MutableString("Delete Content"), null));
		
		// Both ends are copied to line start so the action owns its cursors; release disposes
		// them.
		this.startPosition = startPosition.copyAtLineStart();
		this.endPosition = endPosition.copyAtLineStart();
		
		this.savedRanges = ArchiveCodec.getDefaultState();
		this.savedFields = ArchiveCodec.getDefaultState();
		
	}
	
	/**
	 * Replaces node nodeId with newField in the saved positions, the saved runs
	 * and the saved fields.
	 */
	@Override
	public void onTextEdit(int nodeId, int newNodeId, BaseValue newField, boolean isSplitOp)
	{
		this.startPosition.replaceNode(nodeId, newNodeId, newField);
		this.endPosition.replaceNode(nodeId, newNodeId, newField);
		// The saved runs must follow node replacements too, or redo would paste runs whose
		// replaced nodes are stale.
		this.updateNestedItems(nodeId, newNodeId, newField, this.savedRanges);
		int count = ArchiveCodec.countItems2((ArrayValue) this.savedFields);
		for (int i = 0; i < count; i++)
		{
			HeaderFooterHolder item = (HeaderFooterHolder) ArchiveCodec.itemAt2(this.savedFields, i);
			if (item.getNodeId() == nodeId)
			{
				ArchiveCodec.setItem(this.savedFields, i, newField.retain());
			}
		}
	}
	
	/**
	 * Recursive walk: TextRun2 items are checked directly, and any other item is searched through
	 * its children.
	 */
	public void updateNestedItems(int nodeId, int newNodeId, BaseValue newField, NodeList list)
	{
		// replace the node in the runs of the list and of its nested lists
		int count = ArchiveCodec.countItems((ArrayValue) list);
		for (int i = 0; i < count; i++)
		{
			LayoutNode2 item = (LayoutNode2) ArchiveCodec.itemAt2(list, i);
			if (item instanceof TextRun2)
			{
				TextRun2 run = (TextRun2) item;
				LayoutNode2 node = run.getReplacedNode();
				if (node != null && node.getNodeId() == nodeId)
					run.setReplacedNode((HeaderFooterHolder) newField);
			}
			else
			{
				this.updateNestedItems(nodeId, newNodeId, newField, item.getChildren());
			}
		}
	}
	
	public void restoreFields(ArrayValue deleted, ArrayValue saved)
	{
		// fields in saved correspond in order to the replaced nodes of the runs
		// in deleted; remap the offsets of each saved field onto its replaced node
		if (ArchiveCodec.isZero(saved))
			return;
		
		// deleteIndex advances only for runs that have a replaced node, pairing the n-th such run
		// with the n-th saved field. Runs [A, B*, C*] map B to saved[0] and C to saved[1].
		int deleteIndex = 0;
		int deletedCount = ArchiveCodec.countItems(deleted);
		for (int i = 0; i < deletedCount; i++)
		{
			LayoutNode2 item = (LayoutNode2) ArchiveCodec.itemAt2(deleted, i);
			if (item instanceof TextRun2)
			{
				TextRun2 run = (TextRun2) item;
				LayoutNode2 deleteField = run.getReplacedNode();
				if (deleteField != null)
				{
					int nodeId = deleteField.getNodeId();
					// saved must hold at least as many entries as there are runs with a replaced
					// node.
					int newId = ((HeaderFooterHolder) ArchiveCodec.itemAt2(saved, deleteIndex)).getNodeId();
					propagateReplaced(newId, nodeId, deleteField, true);
					deleteIndex++;
				}
			}
		}
	}
	
	/**
	 * Links replace to the first run in the list, or in its nested lists,
	 * that has the same group id.
	 * @return true if such a run was found
	 */
	public boolean attachTo(LayoutNode2 replace, ArrayValue list)
	{
		int count = ArchiveCodec.countItems(list);
		for (int i = 0; i < count; i++)
		{
			LayoutNode2 item = (LayoutNode2) ArchiveCodec.itemAt2(list, i);
			// Selected items are searched through their children, and the first match anywhere
			// ends the search.
			if (item.isSelected())
			{
				if (this.attachTo(replace, item.getChildren()))
					return true;
			}
			else if (item.getGroupId() == replace.getGroupId())
			{
				TextRun2 run = (TextRun2) item;
				item.setReplacedNode(replace);
				// An existing listState on the run is kept; only a missing one is filled from a
				// copy of the replacement's.
				if (run.listLevel == null)
					run.listLevel = (ListLevelState) ((((HeaderFooterHolder) replace).listState == null) ? null : ((HeaderFooterHolder) replace).listState.copy());
				return true;
			}
		}
		return false;
	}
	
	public void attachSaved(LayoutNode2 replace)
	{
		// attach the node to the first matching run in the saved ranges
		this.attachTo(replace, this.savedRanges);
	}
	
	/**
	 * Reinserts the saved content at startPosition.
	 */
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		this.startPosition.release();
		// pasteContent's return value becomes the second bound of the recorded selection, after
		// the start position.
		int option = this.owner.editor.pasteContent(this.startPosition, this.savedRanges);
		if (undoStream != null)
		{
			int depth = this.startPosition.getPosition();
			undoStream.recordSelection(new TextRange(this.owner.editor, depth, option));
		}
		return true;
	}
	
	/* Starting at startPosition, delete up to endPosition. */
	@Override
	public boolean undo(UndoCookie undoStream)
	{
		this.startPosition.release();
		// The end is copied before prepare runs, so the range below uses the end as it stood when
		// undo began.
		TextCursor endTest = this.endPosition.copy();
	
		this.prepare();
	
		// collect the range into a temporary container, remap the saved fields,
		// and hand the nodes back to the document
		NodeList temporaryNodes = ArchiveCodec.getDefaultState();
		// The range is collected into a temporary list, its fields are remapped onto the saved
		// ones, and it is handed back to the document. The list is released afterwards.
		this.owner.editor.copyRangeInto(this.startPosition, endTest, temporaryNodes);
		this.restoreFields(temporaryNodes, this.savedFields);
		this.owner.editor.restoreContent(this, temporaryNodes);
		
		ArchiveCodec.releaseChildren(temporaryNodes);
		if (temporaryNodes != null)
		{
			temporaryNodes.dispose();
		}
		
		if (undoStream != null)
		{
			// The selection collapses to the end cursor's offset.
			undoStream.recordSelection(new TextRange(endTest.getNode(), endTest.getOffset(), endTest.getOffset()));
		}
		
		if (endTest != null)
		{
			endTest.dispose();
		}
		return true;
	}
	
	@Override
	public void saveState()
	{
		// Earlier saved runs are released first, so repeated saves do not pile up copies.
		ArchiveCodec.releaseChildren(this.savedRanges);
		
		// The tri-state is applied at both cursors before copying. The last argument is true for
		// the start and false for the end.
		this.owner.editor.applyTriState(this.startPosition, Constants.TriState._invalid_bool, true, true);
		this.owner.editor.applyTriState(this.endPosition, Constants.TriState._invalid_bool, true, false);
		
		// copy the content between the positions into savedRanges
		FlagSet flags = new FlagSet();
		// optionE is set only for this copy; the other copyRange calls pass no flags.
		flags.optionE = true;
		this.owner.editor.copyRange(this.startPosition, this.endPosition, this.savedRanges, flags);
		
		if (flags != null)
		{
			flags.dispose();
		}
	}
	
	@Override
	public void release()
	{
		if (this.startPosition != null)
		{
			this.startPosition.dispose();
			this.startPosition = null;
		}
		if (this.endPosition != null)
		{
			this.endPosition.dispose();
			this.endPosition = null;
		}
		
		ArchiveCodec.releaseChildren(this.savedRanges);
		if (this.savedRanges != null)
		{
			this.savedRanges.dispose();
			this.savedRanges = null;
		}
		
		ArchiveCodec.releaseChildren(this.savedFields);
		if (this.savedFields != null)
		{
			this.savedFields.dispose();
			this.savedFields = null;
		}
	}
}
