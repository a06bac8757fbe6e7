package com.valroro.o2.formula;

class IntClearSetter extends BorderLineEdit
{
	protected int index = 0;
	
	public IntClearSetter(int inIndex)
	{
		super(BOTTOM, true, inIndex);
		index = inIndex;
	}
	
	@Override
	public CellEdit createReverse()
	{
		// The reverse edit uses the same index.
		return new IntSetSetter(index);
	}
	
	@Override
	public void apply(FormulaCell3 inCell, CellFormat2 inFormat)
	{
		// The bottom border's color index of the cell's format (see BorderLineEdit; SheetModel's callers pair it
		// with the other sides' edits, and getNext gives the top side of the row below).
		super.apply(inCell, inFormat);
	}
	
	
    @Override
    public void dispose() {
    }
}
