package com.valroro.o2.formula;

/**
 * Handed to an undo or redo command, which records in it the range to select once the command
 * has run. The cookie owns the recorded range; a later record replaces and releases the earlier.
 */
public class UndoCookie extends Token
{
	public TextRange selectionRange = null;
	/** The floating drawing to select once the command has run (the views find its shape's frame); null for none. */
	public DrawingProps shapeRef = null;

	public UndoCookie()
	{
	}

	public void recordSelection(TextRange range)
	{
		if (selectionRange != null && selectionRange != range)
			selectionRange.release();
		selectionRange = range;
	}

	public void setSelection(TextRange range)
	{
		recordSelection(range);
	}

	public void record(TextRange range)
	{
		recordSelection(range);
	}

	public void addRange(TextRange range)
	{
		recordSelection(range);
	}
}
