package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Border set of a table row. Shared by reference (retain/release) between a row and the copies
 * made of it for undo.
 */
public class TableBorders extends BaseValue
{
	public TableBorders()
	{
	}
}
