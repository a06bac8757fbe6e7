package com.valroro.o2.formula;

/**
 * Sets the text color of each cell's font (SheetModel.applyIntOption, the view's text colour; the
 * color has already been turned into the stored order).
 */
class TextColorModifier extends RecordModifier
{
	protected int color = 0;

	public TextColorModifier(int inColor)
	{
		color = inColor;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableFont().setIndex2(color);
	}

	@Override
	public void dispose() {
	}
}
