package com.valroro.o2.formula;

/**
 * Sets the font size of each cell's format (SheetModel.setRangeNumber, the view's font size).
 */
class FontSizeModifier extends RecordModifier
{
	protected double fontSize = 0;

	public FontSizeModifier(double inFontSize)
	{
		fontSize = inFontSize;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableFont().setNumValue(fontSize);
	}

	@Override
	public void dispose() {
	}
}
