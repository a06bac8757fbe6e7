package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** One list level record of a bullet/numbering table: its id and three flag words. */
public class ListLevelInfo extends BaseValue
{
	public int id = 0;
	public int flagsA = 0;
	public int flagsB = 0;
	public int flagsC = 0;

	public ListLevelInfo()
	{
	}
}
