package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Sets the font name of each cell's format (SheetModel.setRangeText, the view's font face).
 */
class FontNameModifier extends RecordModifier
{
	protected MutableString fontName = null;

	public FontNameModifier(MutableString inFontName)
	{
		// The string is stored as passed; the font keeps its own copy.
		fontName = inFontName;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableFont().setText(fontName);
	}

	@Override
	public void dispose() {
	}
}
