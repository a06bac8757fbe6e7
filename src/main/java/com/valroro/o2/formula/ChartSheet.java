/*
 * Worksheet created with the chart-sheet kind; release frees nothing of its own.
 */
package com.valroro.o2.formula;

class ChartSheet extends Worksheet
{
    public ChartSheet(WorkbookBuilder workbook)
    {
        super(workbook, XlsTypes.SheetKind._xls_chartsheet);
    }

    @Override
    public void release()
    {
    }
}
