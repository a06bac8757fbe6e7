package com.valroro.o2.formula;

/**
 * Turns strikethrough on or off in each cell's font (SheetModel.setRangeHidden, the view's
 * strikethrough).
 */
class StrikethroughModifier extends RecordModifier
{
	protected boolean strikethrough = false;

	public StrikethroughModifier(boolean inStrikethrough)
	{
		strikethrough = inStrikethrough;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableFont().setLocked(strikethrough);
	}

	@Override
	public void dispose() {
	}
}
