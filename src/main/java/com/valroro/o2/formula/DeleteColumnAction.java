package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Undoable deletion of the column at startIndex in every row of the schedule. The saved cells and
 * saved contents each hold one entry per row, in row order.
 */
class DeleteColumnAction extends RowSelectionSaver
{
	/**
	 * snapshot of the cells of the column at index prior to deleting it
	 */
	public NodeList savedCells;
	
	/**
	 * snapshot of text contained in cells
	 */
	public NodeList savedContents;
	
	public DeleteColumnAction(DocumentEditor2 owner, Schedule table, int index)
	{
		super(owner, table, index, ByteArrays.wrap(new MutableString("Delete Column"), null));
		
		this.savedCells = null;
		this.savedContents = null;
	}

	
	@Override
	public void prepare()
	{
		// save selected column cells to saved cells
		// save cell contents to saved contents
	
		// this.startIndex is the column that needs to be removed
		
		captureValues();
		
		// prepare runs again on every undo, so the previous snapshots are released before new ones
		// are taken.
		ArchiveCodec.releaseChildren(this.savedCells);
		if (this.savedCells != null)
		{
			this.savedCells.dispose();
			this.savedCells = null;
		}
		
		ArchiveCodec.deleteTree(this.savedContents);
		if (this.savedContents != null)
		{
			this.savedContents.dispose();
			this.savedContents = null;
		}
		
		this.savedCells = ArchiveCodec.getDefaultState();
		this.savedContents = ArchiveCodec.getDefaultState();
		// save the cell at the column index of every row
		int count = this.schedule.getRowCount();
		for (int i = 0; i < count; i++)
		{
			CellRecord3 cell = this.schedule.findCellAbove(i, this.startIndex, false);
			// a row may be too short to have a cell at this column
			if (cell == null)
			{
				// Null placeholders keep both lists aligned with row indexes when a row has no
				// cell at this column. Redo skips those rows.
				ArchiveCodec.appendItem(this.savedCells, (BaseValue) null, false);
				ArchiveCodec.appendItem(this.savedContents, (BaseValue) null, false);
			}
			else
			{
				// clone cell, which leaves duplicate content and formatting
				CellRecord3 cloneRow = (CellRecord3) cell.cloneWith(null);
				ArchiveCodec.appendItem(this.savedCells, cloneRow, false);
				
				// select the entire content in the original cell
				TextCursor start = cell.createCursor();
				TextCursor end = start.copyWithFlag( cell.getLength() - 1, Constants.TriState._invalid_bool );
				
				
				NodeList nodeState = ArchiveCodec.getDefaultState();
				// copy the cell contents into a data container
				editor.copyRange( start, end, nodeState, null );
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
	}
	
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		// rebuild columns in each row with the specified column index
		int count = this.schedule.getRowCount();
		for (int i = 0; i < count; i++)
		{
			// The lists are indexed by row, so this relies on the row count still matching the
			// number of saved entries.
			CellRecord3 cell = (CellRecord3) ArchiveCodec.itemAt2(savedCells, i);
			if (cell != null)
			{
				TableRow2 row = (TableRow2) this.schedule.getChildAt(i);
				// The new cell is inserted at the saved cell's own offset. Span, format and
				// override state are copied from the clone before the content is pasted.
				CellRecord3 newCell = row.insertCell(cell.getOffset());
				newCell.setSpanIndex(cell.getColumnSpan());
				newCell.setFormat(cell.getCellBorders(), true);
				newCell.setState(cell.isOverride(), cell.isLocked(), cell.getWidthTwips(), cell.getFraction());
				
				TextCursor start = newCell.createCursor();
				
				NodeList nodeState = (NodeList) ArchiveCodec.itemAt2(this.savedContents, i);
				editor.pasteContent(start, nodeState);
				newCell.appendChild(cell);
				
				if (start != null)
				{
					start.dispose();
				}
			}
		}
		
		// The reset from RowSelectionSaver runs only after every row has been rebuilt.
		super.reset();
		
		if (undoStream != null)
			undoStream.recordSelection(new ScheduleRange(this.schedule, this.startIndex, this.startIndex));
			
		return true;
	}	
	
	@Override
	public boolean undo(UndoCookie undoStream)
	{
		// save the column, then delete it
		// select the column at the index, or the one before it if the last column was removed
		prepare();
	
		this.schedule.removeDay(this.startIndex);
		if (undoStream != null)
		{
			int columnCount = this.schedule.getDayCount();
			// The selection stays at the same column, or moves one left if the last column was
			// removed. For example, removing column 3 of 4 leaves 3 columns, so column 2 is
			// selected.
			int index = (this.startIndex < columnCount) ? this.startIndex : this.startIndex - 1;
			undoStream.recordSelection(new ScheduleRange(this.schedule, index, index));
		}
					
		return true;
	}
	
	@Override
	public void release()
	{
		// release saved cells and saved contents
		ArchiveCodec.releaseChildren(this.savedCells);
		if (this.savedCells != null)
		{
			this.savedCells.dispose();
			this.savedCells = null;
		}
		
		// Each saved content entry is itself a node list, so the whole tree is deleted. The saved
		// cells only release their children.
		ArchiveCodec.deleteTree(this.savedContents);
		if (this.savedContents != null)
		{
			this.savedContents.dispose();
			this.savedContents = null;
		}
	}
}
