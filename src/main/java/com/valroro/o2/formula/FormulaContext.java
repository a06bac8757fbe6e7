package com.valroro.o2.formula;

import com.valroro.datetime.DateFormatBase;

/**
 * Context of FormulaParser.parse's grammar: the sheet the formula is parsed for. The
 * sheet-qualified references (BorderFunction, PatternFunction) resolve their sheet names through
 * the workbook of that sheet.
 */
class FormulaContext extends DateFormatBase
{
	public Worksheet2 sheet = null;

	public FormulaContext(Worksheet2 sheet)
	{
		this.sheet = sheet;
	}

	/** The workbook that owns the sheet, or null without a sheet. */
	public WorkbookBuilder getWorkbook()
	{
		return (this.sheet != null ? this.sheet.getSheet() : null);
	}
}
