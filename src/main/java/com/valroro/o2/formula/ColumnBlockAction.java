/*
 * Base for commands that act on a retained ColumnSpec, recording its column index at construction.
 * adjust passes its first three arguments to the spec and ignores the fourth, and dispose releases
 * the spec.
 */
package com.valroro.o2.formula;

class ColumnBlockAction extends EditCommand
{

	public ColumnBlockAction(DocumentEditor2 owner, ColumnSpec action)
	{
		super(owner, null);
		this.columns = (ColumnSpec) ((action != null) ? action.retain() : null);
		this.columnIndex = action.getColumnIndex();
		return;
	}

	@Override
	public void dispose()
	{
		if (this.columns != null)
		{
			this.columns.release();
			this.columns = null;
		}
	}

	@Override
	public void adjust(int writer, int start, com.valroro.text.BaseValue matcher, boolean shift)
	{
		this.columns.adjust(writer, start, matcher);
		return;
	}

	public ColumnSpec columns = null;
	public int columnIndex = 0;
}
