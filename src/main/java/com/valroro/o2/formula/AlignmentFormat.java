package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionEnums.HorizAlignKind;
import com.valroro.o2.formula.FunctionEnums.VertAlignKind;

/*
	Editable cell alignment: horizontal and vertical alignment,
	text wrapping and indent.
*/
class AlignmentFormat
extends AlignmentImport
{
	public AlignmentFormat()
		 /*----------------*/
	{
	}

	public AlignmentFormat
		(AlignmentImport fmt)
		/*------------------*/
	{

		super(fmt);
		// reset() runs after copying fmt, so it acts on the copied state.
		reset();
	}

	public void setHorizontalAlign
		(HorizAlignKind param)
		/*--------------------------*/
	{
		// an indent only applies to left or right alignment
		if (this.indent != 0 &&
			param != HorizAlignKind._cf_ha_left &&
			param != HorizAlignKind._cf_ha_right)
		{
			// A later switch back to left or right does not restore the cleared indent.
			this.indent = 0;
		}
		this.hAlign = param;
	}

	public void setVerticalAlign
		(VertAlignKind param)
		/*---------------------------*/
	{
		this.vAlign = param;
	}

	public void setWrapText
		(boolean param)
		/*------------------------*/
	{
		this.wrapText = param;
	}

	/**
	 * Owns nothing of its own to release.
	 */
	@Override
	public void dispose()
		 /*------------------*/
	{
	}
}
