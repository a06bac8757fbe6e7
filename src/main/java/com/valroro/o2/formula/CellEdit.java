package com.valroro.o2.formula;

/**
 * A format edit that SheetModel applies cell by cell. apply does the edit on a cell and its
 * format copy; createReverse gives the edit that undoes it, and getNext the edit that goes with
 * it on the neighbouring cell, if any.
 */
class CellEdit extends RecordModifier
{
	public CellEdit()
	{
	}

	/** Does nothing; subclasses change the cell or its format. */
	public void apply(FormulaCell3 inCell, CellFormat2 inFormat)
	{
	}

	@Override
	public void applyInContext(FormulaCell3 inCell, CellFormat2 inFormat)
	{
		apply(inCell, inFormat);
	}

	/** The edit that undoes this one; none for the base edit. */
	public CellEdit createReverse()
	{
		return null;
	}

	/** The edit for the neighbouring cell that goes with this one; none for the base edit. */
	public CellEdit getNext()
	{
		return null;
	}

	@Override
	public CellEdit copy()
	{
		return (CellEdit) super.copy();
	}

	@Override
	public CellEdit duplicate()
	{
		return copy();
	}
}
