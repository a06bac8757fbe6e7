package com.valroro.o2.formula;

/**
 * Fills each cell with a solid color (SheetModel.setRangeColor, the view's fill colour; the color
 * has already been turned into the stored order). The renderer reads it back as the fill's
 * background color.
 */
class FillColorModifier extends RecordModifier
{
	protected int color = 0;

	public FillColorModifier(int inColor)
	{
		color = inColor;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		FillFormat fill = inFormat.getEditableFill();
		fill.setPattern(CellEnums.FillPattern._spt_solid);
		fill.setBackgroundColor(color);
	}

	@Override
	public void dispose() {
	}
}
