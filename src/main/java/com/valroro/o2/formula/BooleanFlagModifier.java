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
		// getEditableBorder must return a non-null border.
		inFormat.getEditableBorder().setFlag(flag);
	}

    @Override
    public void dispose() {
    }
}
