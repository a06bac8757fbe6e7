/*
 * Base format modifier: applyTo does nothing here and applyInContext forwards to it without using
 * the cell, so subclasses override whichever one they need.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class RecordModifier extends BaseValue
{
	public RecordModifier()
	{
	}

	public void applyTo(CellFormat2 inFormat)
	{
	}

	public void applyInContext(FormulaCell3 inCell, CellFormat2 inFormat)
	{
		applyTo(inFormat);
	}

    @Override
    public void dispose() {
    }
}
