package com.valroro.o2.formula;

/**
 * Sets the horizontal alignment of each cell's format (SheetModel.setRangeCellMode, the view's
 * horizontal align).
 */
class HorizontalAlignModifier extends RecordModifier
{
	protected FunctionEnums.HorizAlignKind align = null;

	public HorizontalAlignModifier(FunctionEnums.HorizAlignKind inAlign)
	{
		align = inAlign;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableAlignment().setHorizontalAlign(align);
	}

	@Override
	public void dispose() {
	}
}
