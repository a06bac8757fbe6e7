package com.valroro.o2.formula;

/**
 * Turns italic on or off in each cell's font (SheetModel.setRangeLocked, the view's italic).
 */
class ItalicModifier extends RecordModifier
{
	protected boolean italic = false;

	public ItalicModifier(boolean inItalic)
	{
		italic = inItalic;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableFont().setEnabled(italic);
	}

	@Override
	public void dispose() {
	}
}
