package com.valroro.o2.formula;

class IntClearSetter extends CellEdit
{
	protected int index = 0;
	
	public IntClearSetter(int inIndex)
	{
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
		// Clears that index in the flags of the target resolved from the cell and format.
		resolveTarget(inCell, inFormat).getIndexFlags().clear(index);
	}
	
	
    @Override
    public void dispose() {
    }
}
