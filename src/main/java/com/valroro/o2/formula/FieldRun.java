/*
 * Pairs a header or footer field code with the character index in the pending text where the field
 * sits, as set by HeaderFooterParser.addField.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class FieldRun extends BaseValue
{
	protected FunctionEnums.HeaderFooterCode field;
	protected int index;

	public FieldRun(FunctionEnums.HeaderFooterCode code, int idx)
	{
		field = FunctionEnums.HeaderFooterCode._hfot_page_number;
		index = 0;

		field = code;
		index = idx;
	}

	public void dispose()
	{
	}
}
