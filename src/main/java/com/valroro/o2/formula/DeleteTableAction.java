package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

/**
 * Undoable deletion of a whole table. Undo snapshots and deletes it; redo inserts an empty table
 * of the saved size and appends the clone.
 */
class DeleteTableAction extends ScheduleEditAction
{
	public Schedule savedTable;
		
	/**
	 * Position at which the table is re-inserted
	 */
	public TextCursor position;
	
	/**
	 * Cached column count for table
	 */
	public int columnCount;
	
	/**
	 * Cached row count for table
	 */
	public int rowCount;
	
	/**
	 * Constructor
	 */
	public DeleteTableAction(DocumentEditor2 owner, Schedule table)
	{
		super(owner, table, ByteArrays.wrap(new MutableString("Delete Table"), null));
		this.position = null;
		this.columnCount = 0;
		this.rowCount = 0;
		this.savedTable = null;
	}
	
	/**
	 * Save the entire table, its position and its dimensions
	 */
	@Override
	public void prepare()
	{
		if (this.savedTable != null)
		{
			this.savedTable.dispose();
			this.savedTable = null;
		}
		
		if (this.position != null)
		{
			this.position.dispose();
			this.position = null;
		}
		
		this.savedTable = (Schedule) this.schedule.cloneWith(null);
		
		// position within this schedule
		this.position = this.schedule.createCursor();
		// The cursor index is the depth count minus one before raising to root; a depth count of 3
		// gives index 2.
		int depth = this.schedule.getDepthCount() - 1;
		this.position.setIndex(depth);
		this.position.ascendToRoot();
		
		
		TableRow2 borderRow = (TableRow2) this.schedule.getChildAt(0);
		// Columns are counted from the first row only, and a table with no rows gives 0.
		this.columnCount = borderRow == null ? 0 : borderRow.getChildCount();
		this.rowCount = this.schedule.getChildCount();
	}
	
	/**
	 * Inserts an empty table and restores the saved table into it
	 */
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		// insert an empty table
		this.position.release();
		Schedule insertedTable = this.owner.editor.insertTable(this.position, this.columnCount, this.rowCount);
		
		// replace the reference to the old table with the inserted table
		if (this.schedule != null)
		{
			this.schedule.dispose();
			this.schedule = null;
		}
		// schedule now refers to the inserted table, so the next undo snapshots and deletes the
		// table that is actually in the document.
		this.schedule = (Schedule) (insertedTable != null ? insertedTable.copy() : null);
		this.schedule.appendChild(this.savedTable);
		
		
		if (undoStream != null)
		{
			undoStream.recordSelection(new TextRange(insertedTable, 0, insertedTable.getLength()));
		}
		
		return true;
	}
	
	@Override
	public boolean undo(UndoCookie undoStream)
	{
		// save the table, then delete it
		this.prepare();
		
		this.owner.editor.deleteTable(this.schedule);
		
		return true;
	}
	
	
	@Override
	public void release()
	{
		if (this.savedTable != null)
		{
			this.savedTable.dispose();
			this.savedTable = null;
		}
		
		if (this.position != null)
		{
			this.position.dispose();
			this.position = null;
		}
	}
}
