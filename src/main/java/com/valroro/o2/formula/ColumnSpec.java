package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * What accepting or rejecting tracked changes did at one place of the document, kept so it can be
 * undone (ApplyColumnsAction, ShapeMergeAction) and done again (reapply). blocks are the runs whose
 * revision went away: with enabled their (deleted) text was taken out, otherwise their insertion
 * mark (bottomBorder) was dropped and levelState is the mark to put back. items are the runs of a
 * reject: reversed runs were deletions whose text stays (their mark, topBorder, was dropped), the
 * others insertions whose text was taken out.
 */
class ColumnSpec extends BaseValue
{
	public DocumentEditor2 document = null;
	/** The document position the text was taken out at. */
	public int columnIndex = 0;
	public ArrayValue blocks = new ArrayValue();
	public ArrayValue items = new ArrayValue();
	/** The insertion mark the blocks had (not enabled) or the deletion mark of their text (enabled). */
	public ListLevelState levelState = null;
	public boolean enabled = false;
	public boolean reversed = false;

	public ColumnSpec(DocumentEditor2 document, int columnIndex)
	{
		this.document = document;
		this.columnIndex = columnIndex;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	/** A node the spec holds (by node id) was replaced in the document: the spec follows it. */
	public void adjust(int nodeId, int newNodeId, BaseValue node)
	{
		replaceNode(blocks, nodeId, node);
		replaceNode(items, nodeId, node);
	}

	private static void replaceNode(ArrayValue list, int nodeId, BaseValue node)
	{
		int count = ArchiveCodec.countItems2(list);
		for (int i = 0; i < count; i++)
		{
			BaseValue item = ArchiveCodec.itemAt2(list, i);
			if (item instanceof LayoutNode2 && ((LayoutNode2) item).getNodeId() == nodeId)
				ArchiveCodec.setItem(list, i, node != null ? node.retain() : null);
		}
	}

	/** Does the accept/reject again (redo): the text of the taken-out runs goes, the dropped marks go. */
	public void reapply()
	{
		if (document == null)
			return;
		ArrayValue list = (enabled || ArchiveCodec.countItems2(blocks) > 0) ? blocks : items;
		boolean remove = (list == blocks) ? enabled : !reversed;
		for (int i = ArchiveCodec.countItems2(list) - 1; i >= 0; i--)
		{
			LayoutNode2 run = (LayoutNode2) ArchiveCodec.itemAt2(list, i);
			if (run == null)
				continue;
			int start = run.getStart();
			int length = run.getLength();
			if (remove)
			{
				TextCursor from = new TextCursor(document.getEditor(), start);
				TextCursor to = new TextCursor(document.getEditor(), start + length);
				NodeList removed = ArchiveCodec.getDefaultState();
				document.deleteRange(from, to, removed);
				ArchiveCodec.releaseChildren(removed);
				if (removed != null) removed.release();
				from.release();
				to.release();
			}
			else if (list == items && run instanceof TextRunBase)
			{
				// A rejected deletion: its text is put back without a mark (the node keeps its
				// topBorder, which the undo marks the text with again).
				MutableString text = ((TextRunBase) run).getText();
				EditState state = document.getEditState();
				boolean wasEnabled = state.isEnabled();
				state.setEnabled(false);
				TextCursor from = new TextCursor(document.getEditor(), start);
				TextCursor to = new TextCursor(document.getEditor(), start + length);
				document.deleteRange(from, to, null);
				to.release();
				document.getEditor().insertText(from, text, true, null);
				from.release();
				state.setEnabled(wasEnabled);
			}
			else if (run instanceof ShapeContainer2)
			{
				// An accepted insertion: the mark goes, the text stays.
				ShapeContainer2 block = (ShapeContainer2) run;
				if (block.bottomBorder != null)
					block.bottomBorder.release();
				block.bottomBorder = null;
				if (run instanceof TextRun2)
					document.relayoutRun((TextRun2) run, start, length);
			}
		}
	}

	@Override
	public void dispose()
	{
		ArchiveCodec.releaseChildren(blocks);
		ArchiveCodec.releaseChildren(items);
		if (blocks != null) { blocks.release(); blocks = null; }
		if (items != null) { items.release(); items = null; }
		if (levelState != null) { levelState.release(); levelState = null; }
	}
}
