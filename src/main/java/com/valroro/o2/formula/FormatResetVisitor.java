/*
 * Makes every visited cell format release its cached derived values, while the entries stay in the
 * map.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellVisitor;
import com.valroro.text.BaseValue;

class FormatResetVisitor extends CellVisitor
{
    public FormatResetVisitor()
    {
    }

    @Override
    public void visitCell(long key, BaseValue value)
    {
        ResolvedCellFormat format = (ResolvedCellFormat) value;
        format.reset();
    }
}
