package com.valroro.o2.formula;

/**
 * Sets the underline type of each cell's font (SheetModel.setRangeUnderline and setUnderline).
 */
class UnderlineModifier extends RecordModifier
{
	protected ValueTypes.UnderlineType underline = ValueTypes.UnderlineType._ut_none;

	public UnderlineModifier(ValueTypes.UnderlineType inUnderline)
	{
		underline = inUnderline;
	}

	@Override
	public void applyTo(CellFormat2 inFormat)
	{
		inFormat.getEditableFont().setKind(underline);
	}

	@Override
	public void dispose() {
	}
}
