package com.valroro.o2.formula;

/**
 * Sets the line style or the color index of one border side of each cell's format. The edge a
 * cell shares with its neighbour is drawn from both sides, so copy and getNext give the edit for
 * the neighbouring cell: the opposite side with the same value (a bottom line of one row is the
 * top line of the row below). SheetModel's range, row and column border setters apply the edit
 * and its copy to the cells on each side of the edge.
 */
class BorderLineEdit extends CellEdit
{
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int BOTTOM = 2;
	public static final int RIGHT = 3;

	protected int side = TOP;
	protected boolean color = false;
	protected int value = 0;

	/**
	 * @param inSide	TOP, LEFT, BOTTOM or RIGHT
	 * @param inColor	true sets the color index, false the line style
	 * @param inValue	the line style (0 draws no line) or the color index
	 */
	public BorderLineEdit(int inSide, boolean inColor, int inValue)
	{
		side = inSide;
		color = inColor;
		value = inValue;
	}

	@Override
	public void apply(FormulaCell3 inCell, CellFormat2 inFormat)
	{
		BorderFormat borders = inFormat.getEditableBorder();
		CellBorderStyle line;
		switch (side)
		{
			case LEFT:
				line = borders.getLeftOverride();
				break;
			case BOTTOM:
				line = borders.getBottomOverride();
				break;
			case RIGHT:
				line = borders.getRightOverride();
				break;
			default:
				line = borders.getTopOverride();
				break;
		}
		// An explicit color index also turns the automatic color off.
		if (color)
			line.setColorIndex(value);
		else
			line.setStyle(value);
	}

	/** The side facing this one on the neighbouring cell. */
	public int getOppositeSide()
	{
		return (side + 2) % 4;
	}

	@Override
	public CellEdit getNext()
	{
		return new BorderLineEdit(getOppositeSide(), color, value);
	}

	@Override
	public CellEdit copy()
	{
		return getNext();
	}

	@Override
	public void dispose() {
	}
}
