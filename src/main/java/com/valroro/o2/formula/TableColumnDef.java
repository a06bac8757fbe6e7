package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetEnums.TableStyleType;
import com.valroro.text.BaseValue;

/**
 * One element of a table style as the sheet engine uses it: the part of the table it styles, its
 * stripe size and the differential format applied there.
 */
class TableColumnDef extends BaseValue
{
	protected FormulaBundle format;
	protected TableStyleType type;
	protected int size;

	public TableColumnDef(FormulaBundle format, TableStyleType type, int size)
	{
		this.format = format;
		this.type = type;
		this.size = size;
	}

	public FormulaBundle getFormat()
	{
		return format;
	}

	public TableStyleType getType()
	{
		return type;
	}

	public int getSize()
	{
		return size;
	}

	@Override
	public void onRelease()
	{
		if (format != null)
		{
			format.release();
			format = null;
		}
	}
}
