/*
 * Editable border line built on CellSignature: the copying constructor goes through the
 * superclass, and the setters write the style, automatic flag and color index directly.
 */
package com.valroro.o2.formula;

/*
	Editable border line attributes: line style, automatic flag and
	color index.
*/
class CellBorderStyle
extends CellSignature
{
	public CellBorderStyle()
		 /*---------------------*/
	{
	}

	public CellBorderStyle
		(CellSignature fmt)
		/*-------------------------*/
	{

		super(fmt);
	}

	public void setStyle
		(int val)
		/*-----------------------*/
	{
		this.style = val;
	}

	public void setAutomatic
		(boolean val)
		/*-------------------------*/
	{
		this.automatic = val;
	}

	public void setColorIndex
		(int index)
		/*-------------------------*/
	{
		// Choosing an explicit color index always turns the automatic flag off.
		this.colorIndex = index;
		this.automatic = false;
	}

	@Override
	public void dispose()
		 /*------------------*/
	{
	}

}
