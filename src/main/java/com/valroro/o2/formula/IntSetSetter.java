package com.valroro.o2.formula;

class IntSetSetter extends CellEdit
{
	protected int index = 0;
	
	public IntSetSetter(int inIndex)
	{
		index = inIndex;
	}
	
	@Override
	public CellEdit createReverse()
	{
		// The reverse edit uses the same index.
		return new IntClearSetter(index);
	}
	
	@Override
	public void apply(FormulaCell3 inCell, CellFormat2 inFormat)
	{
		// Sets that index in the flags of the target resolved from the cell and format.
		resolveTarget(inCell, inFormat).getIndexFlags().set(index);
	}
	
    @Override
    public void dispose() {
    }
}
