/*
 * The x14 form of a data validation, built eagerly from the constructor. load wraps the first
 * xm:sqref child as an InputCell, and likewise the xm:f child inside each of x14:formula1 and
 * x14:formula2. propagate forwards a position and its deltas to whichever formulas exist, and
 * containsCell checks against the sqref range.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ExtendedDataValidation
	extends BaseValue
{
	public Element element_;
	public InputCell sqrange;
	public InputCell formula1;
	public InputCell formula2;

	public ExtendedDataValidation(Element element)
	{
		element_ = null;
		sqrange = null;
		formula1 = null;
		formula2 = null;
		element_ = element;
		sqrange = null;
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
		// Precondition: the element had an xm:sqref child, because sqrange is only set in that
		// case.
		return sqrange.refresh(sheet, row, column, rowDelta, columnDelta, sheetDelta, true, null);
	}

	public void load()
	{
		Element sqrefElement = element_.getChild("xm:sqref", 0);
		if (sqrefElement != null)
		{
			sqrange = new InputCell(sqrefElement);
		}
		Element first = element_.getChild("x14:formula1", 0);
		if (first != null)
		{
			// The formula text sits one level down, in xm:f, so a wrapper without xm:f leaves that
			// formula null; the plain DataValidation wraps formula1 directly instead.
			Element firstFormula = first.getChild("xm:f", 0);
			if (firstFormula != null)
			{
				formula1 = new InputCell(firstFormula);
			}
		}
		Element second = element_.getChild("x14:formula2", 0);
		if (second != null)
		{
			Element secondFormula = second.getChild("xm:f", 0);
			if (secondFormula != null)
			{
				formula2 = new InputCell(secondFormula);
			}
		}
	}

	@Override
	public void dispose()
	{
		if (sqrange != null)
		{
			sqrange.release();
			sqrange = null;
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
