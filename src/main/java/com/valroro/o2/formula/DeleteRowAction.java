package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Undoable deletion of one row. savedRow holds a clone, and savedContents holds one content list
 * per cell in column order.
 */
class DeleteRowAction extends ScheduleEditAction
{
	/**
	 * index of the row to delete
	 */ 
	public int index;
	
	// the clone of the row to be removed
	public TableRow2 savedRow;
	
	// saved content of each cell in the row
	public NodeList savedContents;
	
	/**
	 * Deletes the row at index of the schedule
	 */
	public DeleteRowAction(DocumentEditor2 owner, Schedule schedule, int index)
	{
		super(owner, schedule, ByteArrays.wrap(new MutableString("Delete Row"), null));
		this.index = index;
		this.savedRow = null;
		this.savedContents = null;
	}
	
	@Override
	public void prepare()
	{
		// prepare runs on every undo, so earlier snapshots are disposed before new ones are taken.
		if (this.savedRow != null)
		{
			this.savedRow.dispose();
			this.savedRow = null;
		}
		
		ArchiveCodec.deleteTree(this.savedContents);
		if (this.savedContents != null)
		{
			this.savedContents.dispose();
			this.savedContents = null;
		}
		
		// save the contents of row at this.index
		TableRow2 row = (TableRow2) this.schedule.getChildAt(this.index);
		this.savedRow = (TableRow2) row.cloneWith(null);
		// The count comes from the clone, but cells are read from the live row; both must have the
		// same number of children.
		int count = this.savedRow.getChildCount();
		this.savedContents = ArchiveCodec.getDefaultState();
		// put the contents of the row at the specified index into savedContents
		for (int i = 0; i < count; i++)
		{
			CellRecord3 cell = (CellRecord3) row.getChildAt(i);
			
			TextCursor start = cell.createCursor();
			// The end cursor stops at length - 1, one position short of the cell length.
			TextCursor end = start.copyWithFlag(cell.getLength() - 1, Constants.TriState._invalid_bool);
			
			NodeList nodeState = ArchiveCodec.getDefaultState();
			this.owner.editor.copyRange(start, end, nodeState, null);
			ArchiveCodec.appendItem(this.savedContents, (BaseValue) nodeState, false);
			
			if (start != null)
			{
				start.dispose();
			}
			if (end != null)
			{
				end.dispose();
			}
		}
	}
	
	@Override
	public boolean redo(UndoCookie stream)
	{
		// reinsert the row
		int count = this.savedRow.getChildCount();
		// createRow builds count cells, and each is filled with the format, span and content saved
		// at the same index.
		TableRow2 row = this.schedule.createRowWithCells(this.index, count);
		for (int i = 0; i < count; i++)
		{
			CellRecord3 cell = (CellRecord3) row.getChildAt(i);
			CellRecord3 cloneCell = (CellRecord3) this.savedRow.getChildAt(i);
			cell.setFormat(cloneCell.getFormatCopy(), true);
			cell.setSpanIndex(cloneCell.getColumnSpan());
			
			// restore the override state of the saved cell
			if (cloneCell.isOverride())
			{
				// The override state is copied only when set; otherwise the new cell keeps the
				// state createRow gave it.
				cell.setState(true, cloneCell.isLocked(), cloneCell.getWidthTwips(), cloneCell.getFraction());
			}
			
			TextCursor start = cell.createCursor();
			NodeList nodeState = (NodeList) ArchiveCodec.itemAt2(this.savedContents, i);
			this.owner.editor.pasteContent(start, nodeState);
			
			if (start != null)
			{
				start.dispose();
			}
		}
		
		// The clone is appended after all contents have been pasted.
		row.appendChild(this.savedRow);
		
		if (stream != null)
		{
			int length = row.getLength();
			stream.recordSelection(new TextRange(row, 0, length));
		}
		
		return true;
	}
	
	@Override
	public boolean undo(UndoCookie stream)
	{
		// save the row before deleting it
		prepare();
	
		// delete the row at this.index
		this.schedule.removeRow(this.index);
	
		if (stream != null)
		{
			int count = this.schedule.getChildCount();
			// select the row after the removed row
			if (this.index < count)
			{
				TableRow2 row = (TableRow2) this.schedule.getChildAt(this.index);
				stream.recordSelection(new TextRange(row, 0, 0));
			}
			else
			{
				int length = this.schedule.getLength();
				stream.recordSelection(new TextRange(this.schedule, length, length));
			}
		}
						
		return true;
	}
	
	@Override
	public void release()
	{
		if (this.savedRow != null)
		{
			this.savedRow.dispose();
			this.savedRow = null;
		}
		
		ArchiveCodec.deleteTree(this.savedContents);
		if (this.savedContents != null)
		{
			this.savedContents.dispose();
			this.savedContents = null;
		}
	}
}
