package com.valroro.o2.formula;

/**
 * Sets the vertical alignment of each cell's format (SheetModel.setRangeWrap, the view's vertical
 * align).
 */
class VerticalAlignModifier extends RecordModifier
{
	protected FunctionEnums.VertAlignKind align = null;

	public VerticalAlignModifier(FunctionEnums.VertAlignKind inAlign)
	{
		align = inAlign;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableAlignment().setVerticalAlign(align);
	}

	@Override
	public void dispose() {
	}
}
