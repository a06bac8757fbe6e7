/*
 * Wraps one data validation element and builds its parts eagerly. The constructor calls load,
 * which makes an InputCell for sqref and one for each of the formula1 and formula2 children that
 * are present. propagate passes a sheet, row and column position with their deltas to both
 * formulas. containsCell puts the same question to the sqref cell, with the flag set and no sheet
 * name.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class DataValidation
	extends BaseValue
{
	public Element element_;
	public InputCell sqref;
	public InputCell formula1;
	public InputCell formula2;

	public DataValidation(Element element)
	{
		element_ = null;
		sqref = null;
		formula1 = null;
		formula2 = null;
		element_ = element;
		sqref = null;
		formula1 = null;
		formula2 = null;
		load();
	}

	public Element getElement()
	{
		return element_;
	}

	public void propagate(int sheet, int row, int column, int rowDelta, int columnDelta, int sheetDelta, boolean flag, MutableString sheetName)
	{
		if (formula1 != null)
		{
			formula1.refresh(sheet, row, column, rowDelta, columnDelta, sheetDelta, flag, sheetName);
		}
		if (formula2 != null)
		{
			formula2.refresh(sheet, row, column, rowDelta, columnDelta, sheetDelta, flag, sheetName);
		}
	}

	public boolean containsCell(int sheet, int row, int column, int rowDelta, int columnDelta, int sheetDelta)
	{
		// load always sets sqref from the constructor, so it is non-null here until dispose runs.
		return sqref.refresh(sheet, row, column, rowDelta, columnDelta, sheetDelta, true, null);
	}

	public void load()
	{
		// Built from the validation element itself, with the name sqref, rather than from a child.
		sqref = new InputCell(element_, new MutableString("sqref"), true);
		// Only the first child of each name (index 0) is used; a missing child leaves that formula
		// null, and propagate then skips it.
		Element first = element_.getChild("formula1", 0);
		if (first != null)
		{
			formula1 = new InputCell(first);
		}
		Element second = element_.getChild("formula2", 0);
		if (second != null)
		{
			formula2 = new InputCell(second);
		}
	}

	@Override
	public void dispose()
	{
		if (sqref != null)
		{
			sqref.release();
			sqref = null;
		}
		if (formula1 != null)
		{
			formula1.release();
			formula1 = null;
		}
		if (formula2 != null)
		{
			formula2.release();
			formula2 = null;
		}
	}
}
