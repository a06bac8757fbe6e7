package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A merged cell range of a sheet: its top-left cell and how many further columns and rows it
 * covers (leftCol 2 with colSpan 3 covers columns 2 through 5).
 */
class MergedRegion extends BaseValue
{
	public int leftCol;
	public int topRow;
	public int colSpan;
	public int rowSpan;

	public MergedRegion(int leftCol, int topRow, int colSpan, int rowSpan)
	{
		this.leftCol = leftCol;
		this.topRow = topRow;
		this.colSpan = colSpan;
		this.rowSpan = rowSpan;
	}
}
