package com.valroro.o2.formula;

/**
 * The list of invalid cells of a table record: each entry is a row index and a field index,
 * 4 bytes each.
 */
class ProtectRecord extends IdListRecord
{
	public ProtectRecord()
	{
		super(2);
	}

	public int getRow(int index)
	{
		return values[index * 2];
	}

	public int getField(int index)
	{
		return values[index * 2 + 1];
	}
}
