package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

/** A group of list entries: the cell references that belong to one list. */
public class ListEntryGroup extends BaseValue
{
	public ArrayValue cellRefs = ArchiveCodec.getDefaultState();

	public ListEntryGroup()
	{
	}
}
