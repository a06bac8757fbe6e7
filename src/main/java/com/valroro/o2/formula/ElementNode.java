package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The styles part of a workbook, with the workbook it belongs to. The style records read from it
 * (cell styles, borders, fills, fonts, number formats, table styles) keep it as their source.
 */
class ElementNode extends StyleBuilder
{
	public BaseValue owner;

	public ElementNode(BaseValue owner)
	{
		this.owner = owner;
	}
}
