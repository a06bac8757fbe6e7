package com.valroro.o2.formula;

class BooleanFlagModifier extends RecordModifier
{
	protected boolean flag = false;
	
	public BooleanFlagModifier(boolean inFlag)
	{
		flag = inFlag;
	}
	
	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		// The flag is the cells' wrap-text setting (SheetModel.setRangeFlag, the view's wrap; read
		// back by isWrapped from the alignment).
		inFormat.getEditableAlignment().setWrapText(flag);
	}

    @Override
    public void dispose() {
    }
}
