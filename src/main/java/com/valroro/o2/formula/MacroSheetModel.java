/*
 * Worksheet variant built with the macro-sheet kind, and its destroy releases nothing.
 */
package com.valroro.o2.formula;

class MacroSheetModel extends Worksheet {
    public MacroSheetModel(WorkbookBuilder workbook) {
        super(workbook, XlsEnums.SheetKind._xls_macrosheet);
    }

    @Override
    public void destroy() {
    }
}
