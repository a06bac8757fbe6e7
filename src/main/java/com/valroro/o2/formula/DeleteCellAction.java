package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Undoable deletion of one cell in a row. Undo clones the cell at index and removes it, and redo
 * inserts a cell at index and rebuilds it from the clone and the saved content.
 */
class DeleteCellAction extends DelegateSwapper
{
	/**
	 * column position for cell to delete
	 */
	public int index;
	/**
	 * clone of cell to delete
	 */
	public CellRecord3 savedCell;
	/**
	 * saved cell content
	 */
	public NodeList savedContent;
	
	/**
	 * Constructor
	 * @param parent Table row containing cell
	 * @param index Column index for cell to delete
	 */
	public DeleteCellAction( DocumentEditor2 owner, TableRow2 parent, int index )
	{
		super(owner, parent, ByteArrays.wrap(new MutableString("Delete Cell"), null));
		this.index = index;
		savedCell = null;
		savedContent = null;
		
	}
	
	@Override
	public void prepare()
	{
		// clone the cell at index and save its content
		CellRecord3 cell = (CellRecord3) this.delegate.getChildAt(this.index);
		
		// first, clone cell, which leaves duplicate content and formatting
		this.savedCell = (CellRecord3) cell.cloneWith(null);
		
		// second, select the entire content of the cell
		TextCursor start = cell.createCursor();
		// The end cursor sits at length - 1, so the copied range stops one position short of the
		// cell length. For a cell of length 5 it ends at offset 4.
		TextCursor end = start.copyWithFlag( cell.getLength() - 1, Constants.TriState._invalid_bool );
		
		// third, copy data of cell into a data container
		this.savedContent = ArchiveCodec.getDefaultState();
		
		// The content is kept apart from the clone so redo can paste it into the fresh cell the
		// row creates.
		this.editor.copyRange( start, end, savedContent, null );
		
		if (start != null)
		{
			start.dispose();
		}
		if (end != null)
		{
			end.dispose();
		}
	}
	
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		// insert a new cell into the row at index
		CellRecord3 cell = this.delegate.insertCellAt(index);
		
		// assign formatting from saved cloned cell
		cell.setFormat(savedCell.getCellBorders(), true);
		if (this.savedCell.isOverride())
		{
		}
		
		// assign content from saved cloned cell
		TextCursor start = cell.createCursor();
		this.editor.pasteContent( start, savedContent );
		
		// The clone is appended to the new cell only after its content has been pasted.
		cell.appendChild(savedCell);
		
		if (undoStream != null)
		{
			int length = cell.getLength();
			undoStream.recordSelection(new TextRange(cell, 0, length));
		}
		
		if (start != null)
		{
			start.dispose();
		}
		return true;
	}
	
	@Override
	public boolean undo(UndoCookie undoStream)
	{
		// clone cell at index, then remove it from the row
		if (this.savedCell != null)
		{
			this.savedCell.dispose();
			this.savedCell = null;
		}
		// Undo takes a fresh clone each time, so the next redo restores the cell as it was at this
		// undo. The earlier clone is disposed above, before it is replaced.
		this.savedCell = (CellRecord3) ((CellRecord3) this.delegate.getChildAt(this.index)).cloneWith(null);
		
		this.delegate.removeCell(this.index);
		return true;
	}
	
	@Override
	public void release()
	{
		// dispose cloned cell
		// dispose saved content
		if (this.savedCell != null)
		{
			this.savedCell.dispose();
			this.savedCell = null;
		}
		
		ArchiveCodec.releaseChildren(this.savedContent);
		if (this.savedContent != null)
		{
			this.savedContent.dispose();
			this.savedContent = null;
		}
	}
}
