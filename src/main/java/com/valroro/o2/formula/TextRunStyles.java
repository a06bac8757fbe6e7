package com.valroro.o2.formula;

import com.valroro.text.MutableString;

public class TextRunStyles extends DefaultSheetHandler {
    public WorkbookPackage workbook = null;

    public TextRunStyles(SheetHandle workbook) {
        super(workbook);
        this.workbook = null;
    }

    @Override
    public int getType() {
        return 7;
    }

    /**
     * All queries below dereference workbook without a null check, so it must be set before any of
     * them is called.
     */
    @Override
    public int getRowHeight(CellFormat7 rows) {
        SheetCollection cache = this.workbook.getSheetInfo();
        return cache.indexOfFormat(rows);
    }

    /**
     * Looks up the sheet named by the model in the default scope. The result is retained because
     * the cursor keeps it. The cursor gets null when no sheet matches.
     */
    @Override
    public Cursor2 getCellRange(SheetModel cache) {
        SheetEditor cursor = new SheetEditor(this, cache);
        SheetCollection cache2 = this.workbook.getSheetInfo();
        MutableString origName = cache.getName();
        WorksheetPart sheet = cache2.findSheet(origName, cache2.getDefaultScope());
        // A sheet the package doesn't have yet (a new workbook, an inserted sheet) is added to it.
        if (sheet == null) sheet = cache2.addSheet(origName);
        cursor.sheetModel = (WorksheetPart) (sheet == null ? null : sheet.retain());
        // The name is only needed for the lookup.
        if (origName != null) {
            origName.release();
        }
        return cursor;
    }

    /**
     * The incoming index is mapped through the sheet info before workbook is queried.
     */
    @Override
    public boolean isRowHidden(int nc) {
        SheetCollection cache = this.workbook.getSheetInfo();
        int nCell = cache.mapIndex(nc);
        return this.workbook.removeSheet(nCell);
    }

    @Override
    public boolean isCellEmpty(int row, int column) {
        SheetCollection cache = this.workbook.getSheetInfo();
        // Row and column are mapped separately through the same mapIndex.
        int nCell = cache.mapIndex(row);
        int cell = cache.mapIndex(column);
        return this.workbook.checkSheetFlag(nCell, cell);
    }

    @Override
    public boolean isColumnHidden(int column) {
        SheetCollection cache = this.workbook.getSheetInfo();
        int nColumn = cache.mapIndex(column);
        return this.workbook.hasSheet(nColumn);
    }

    @Override
    public void dispose() {
        if (this.workbook != null) {
            this.workbook.release();
            this.workbook = null;
        }
    }
}

;
